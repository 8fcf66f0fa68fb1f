/*
 * Drives the app manager screen. It loads installed non-system apps off the UI thread, sizes them,
 * sorts them by name and hands them to the view. It opens the system uninstall screen for each app
 * and shows a confirm dialog for batches. The Activity it holds serves both as context and as host
 * for startActivityForResult, whose request codes tie results back to PkgModels.
 */
package com.pririvo.mvp.ui.toolkit.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.pririvo.app.utils.AppSizeUtils;
import com.pririvo.mvp.model.PkgModel;
import com.pririvo.mvp.ui.hiboard.cleaner.SizeFormatter;
import com.pririvo.mvp.ui.toolkit.dialog.ConfimDialog;
import com.valrinor.filemanager.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppManagerPresenter implements AppManagerContract.Presenter {
    public Activity mContext;
    public AppManagerContract.View mAppManagerView;

    public AppManagerPresenter(Activity context, AppManagerContract.View view) {
        this.mContext = context;
        this.mAppManagerView = view;
    }

    @Override


    public void loadAllApps() {
        // Scanning and sizing run on a background thread; only the final callback is posted with
        // runOnUiThread, because appsLoaded touches views.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
               PackageManager pm = mContext.getPackageManager();
               ArrayList<PkgModel> list =new ArrayList<>();
               List<PackageInfo> packages = pm.getInstalledPackages(0);
               for (int i = 0; i < packages.size(); i++) {
                   ApplicationInfo info = packages.get(i).applicationInfo;
                   // Skips entries without ApplicationInfo, system-flagged apps and this app
                   // itself.
                   if (info == null || (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                           || info.packageName.equals(mContext.getPackageName())) {
                       continue;
                   }
                   PkgModel pkgModel = new PkgModel();
                   pkgModel.setPkgName(info.packageName);
                   pkgModel.setAppName(info.loadLabel(pm).toString());
                   pkgModel.setAppIcon(info.loadIcon(pm));
                   pkgModel.setInstallTime(packages.get(i).firstInstallTime);
                   // The request code is the index in the full installed list, so it stays unique
                   // despite skipped entries; if index 0 is a system app, the first kept app gets
                   // code 1.
                   pkgModel.setRequestCode(i);
                   try {
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                           SizeFormatter.UnitSize unitSize = SizeFormatter.format(AppSizeUtils.getAppSizeO(mContext, info));
                           pkgModel.setSize(unitSize.size + unitSize.unit);
                       } else {
                           // Below O the size is filled in later through PkgSizeObserver, so the
                           // row can reach the view before its size text is set.
                           queryPacakgeSize(info.packageName, pkgModel, pm);
                       }
                   } catch (Exception e) {
                       // without the stats (no usage access) the size stays empty
                   }
                   list.add(pkgModel);
               }
               Collections.sort(list, new NameComparator());
               mContext.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       mAppManagerView.appsLoaded(list);
                   }
               });
            }
        });
    }

    /**
     * Reaches getPackageSizeInfo by reflection, with IPackageStatsObserver as its parameter type. Any
     * failure is printed and rethrown. A null name does nothing.
     */
    public void queryPacakgeSize(String pkgName, PkgModel pkgModel, PackageManager pm) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (pkgName != null) {
            try {
                Method getPackageSizeInfo = pm.getClass().getDeclaredMethod(
                        "getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                // Integer division by 100000 keeps the Android user id part of the uid; 1010045
                // gives 10.
                int userId = android.os.Process.myUid() / 100000;
                getPackageSizeInfo.invoke(pm, pkgName, userId, new PkgSizeObserver(pkgModel));
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    public class PkgSizeObserver extends IPackageStatsObserver.Stub {
        public PkgModel appInfo;

        public PkgSizeObserver(PkgModel appInfo) {
            this.appInfo = appInfo;
        }

        /**
         * Adds cache, data and code byte counts (10 + 20 + 70 gives 100) and stores the formatted
         * size followed by its unit.
         */
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            long totalSize = pStats.cacheSize + pStats.dataSize + pStats.codeSize;
            SizeFormatter.UnitSize unitSize = SizeFormatter.format(totalSize);
            appInfo.setSize(unitSize.size + unitSize.unit);
        }

    }

    @Override
    public void showConfimDialog(List<PkgModel> pkgModels) {
        if (pkgModels == null || pkgModels.size() == 0) {
            return;
        }
        int count = pkgModels.size();
        String unitTxt;
        // The singular unit is used only for exactly one app; for three apps the title is
        // formatted with "3 " followed by the plural unit.
        if (count == 1) {
            unitTxt = mContext.getString(R.string.app_unit);
        } else {
            unitTxt = mContext.getString(R.string.apps_units);
        }
        String sumUp = String.format(mContext.getString(R.string.appmanager_uninstall_confim_title), count + " " + unitTxt);
        ConfimDialog confimDialog = new ConfimDialog(mContext, sumUp, mContext.getString(R.string.appmanager_uninstall));
        confimDialog.setOnConfimCallBack(new ConfimDialog.OnConfimCallBack() {
            @Override
            public void onConfim() {

                // Confirming passes the same list object, so it uninstalls whatever the list holds
                // at that moment.
                uninstallApps(pkgModels);
            }
        });
        confimDialog.show();
    }

    @Override
    public void uninstallApps(List<PkgModel> pkgModels) {
        if (pkgModels != null) {
            for (PkgModel pkgModel : pkgModels) {
                // Each app gets its own DELETE intent with a package: URI; its request code lets
                // onActivityResult find the row to reset.
                Uri packageUri = Uri.parse("package:".concat(pkgModel.getPkgName()));
                Intent uninstallIntent = new Intent("android.intent.action.DELETE");
                uninstallIntent.setData(packageUri);
                mContext.startActivityForResult(uninstallIntent, pkgModel.getRequestCode());
                // Rows are marked as deleting right away, and the single notifyData after the loop
                // redraws them with progress bars.
                pkgModel.setDeleting(true);
            }
            mAppManagerView.notifyData();
        }
    }
}
