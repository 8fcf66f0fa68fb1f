/*
 * Scans for leftover files off the main thread and reports each leftover entry through
 * JunkScanCallback. loadResidualBeans opens database "d" into the shared sqLiteDatabase field and
 * reads table c rows whose b value is a storage path key. scanJunk encodes every installed package
 * name, and queryMatchedKeys, reusing that open database, returns the table a keys whose c value
 * is among them. Entries whose dirs hit such a key are skipped. The rest are emitted once per
 * package name with path and size, and onPostExecute closes the database.
 */
package com.soldedor.residual;

import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.soldedor.cache.FileUtils2;
import com.soldedor.ad.DatabaseUtils2;
import com.soldedor.task.JunkCleanManager;
import com.soldedor.task.JunkScanCallback;
import com.soldedor.tools.SqlListUtils;
import com.soldedor.tools.SDCardTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ResidualScanTask extends AsyncTask<Void, ResidualBean, Boolean> {
    public SQLiteDatabase sqLiteDatabase;
    public JunkScanCallback junkScanCallback;

    public ResidualScanTask(JunkScanCallback junkScanCallback) {
        this.junkScanCallback = junkScanCallback;
    }

    /**
     * Returns false when no package name was encoded, which happens when the app context is null
     * or listing packages failed. Otherwise it returns true, even when the key query failed and
     * nothing was emitted.
     */
    private Boolean scanJunk() {
        HashMap<String, String> pathMap = SDCardTools.getFirstSecondPath();
        ArrayList<ResidualBean> beans = this.loadResidualBeans(pathMap);
        ArrayList<String> encodedPackages = new ArrayList<String>();
        try {
            if(JunkCleanManager.getAppContext() != null) {
                List<PackageInfo> installedPackages = JunkCleanManager.getAppContext().getPackageManager().getInstalledPackages(0);
                int index = 0;
                while(index < installedPackages.size()) {
                    encodedPackages.add(PackageNameCodec.encodePackageName(installedPackages.get(index).packageName));
                    ++index;
                }
            }
        }
        catch(Exception e) {
            // The failure is reported with code 5001, but the scan carries on with whatever names
            // were collected.
            this.junkScanCallback.error(5001, e);
            e.printStackTrace();
        }

        if(encodedPackages.size() == 0) {
            return false;
        }

        ArrayList<String> matchedKeys = this.queryMatchedKeys(encodedPackages);
        if(matchedKeys == null) {
            return true;
        }

        // residual entries that still belong to an installed app
        HashSet<String> installedOwners = new HashSet<String>();
        // getDirs holds a comma-separated key list, for example "12,40". One key found among
        // matchedKeys marks every entry with that owner as installed.
        Iterator<ResidualBean> iterator = beans.iterator();
        while(iterator.hasNext()) {
            ResidualInfo info = iterator.next();
            String[] keys = info.getDirs().split(",");
            for(String key : keys) {
                if(matchedKeys.contains(key)) {
                    installedOwners.add(info.getPackageName());
                    break;
                }
            }
        }

        // Guards against rows that share a package name: only the first such bean is emitted, so
        // its desc and category are the ones shown.
        HashSet<String> handled = new HashSet<String>();
        Iterator<ResidualBean> beanIterator = beans.iterator();
        while(beanIterator.hasNext()) {
            ResidualBean bean = beanIterator.next();
            if(installedOwners.contains(bean.getPackageName()) || handled.contains(bean.getPackageName())) {
                continue;
            }

            try {
                handled.add(bean.getPackageName());
                // getPackageName came from column b, filtered against pathMap keys, so the lookup normally
                // finds a path.
                bean.setPath(pathMap.get(bean.getPackageName()));
                File file = new File(bean.getPath());
                // A path that does not exist is still emitted, with size left at zero.
                if(file.exists()) {
                    bean.setSize(FileUtils2.getSize(file));
                }

                // Each bean travels to onProgressUpdate on the main thread.
                this.publishProgress(bean);
            }
            catch(Exception e) {
                this.junkScanCallback.error(5002, e);
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Column b is read as an int and turned into a decimal string, so 40 becomes "40" and compares
     * equal to the split entries of getDirs. Column c is selected but not read. Returns null on
     * any failure after reporting error code 0.
     */
    private ArrayList<String> queryMatchedKeys(ArrayList<String> encodedPackages) {
        try {
            ArrayList<String> keys = new ArrayList<String>();
            String inClause = SqlListUtils.toSqlList(encodedPackages);
            Cursor cursor = this.sqLiteDatabase.rawQuery("select b,c from a where c in " + inClause, null);
            try {
                while(true) {
                    if(!cursor.moveToNext()) {
                        break;
                    }

                    keys.add(cursor.getInt(0) + "");
                }
            }
            finally {
                cursor.close();
            }

            return keys;
        }
        catch(Exception e) {
            this.junkScanCallback.error(0, e);
            return null;
        }
    }

    /**
     * Must run before queryMatchedKeys, because this is the method that opens the database and
     * stores it in sqLiteDatabase.
     */
    private ArrayList<ResidualBean> loadResidualBeans(HashMap<String, String> pathMap) {
        this.sqLiteDatabase = DatabaseUtils2.openDatabase("d");
        ArrayList<ResidualBean> beans = new ArrayList<ResidualBean>();
        String inClause = SqlListUtils.toSqlList(pathMap.keySet());
        Cursor cursor = this.sqLiteDatabase.rawQuery("select b,d,a,c,e from c where b in " + inClause, null);
        try {
            while(cursor.moveToNext()) {
                ResidualBean bean = new ResidualBean();
                // Query columns are b=0, d=1, a=2, c=3, e=4. So category takes c, type takes a,
                // packageName takes b, desc takes d (or "Other" when it is empty), and dirs takes e.
                bean.setCategory(cursor.getInt(3));
                bean.setType(cursor.getInt(2));
                bean.setPackageName(cursor.getString(0));
                if(!TextUtils.isEmpty(cursor.getString(1))) {
                    bean.setDesc(cursor.getString(1));
                }
                else {
                    bean.setDesc("Other");
                }

                bean.setDirs(cursor.getString(4));
                beans.add(bean);
            }

            return beans;
        }
        catch(Exception e) {
            this.junkScanCallback.error(0, e);
            e.printStackTrace();
            // A row that throws ends the read early. The beans read so far are still returned, and
            // the finally block closes the cursor.
            return beans;
        }
        finally {
            cursor.close();
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        return this.scanJunk();
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        this.junkScanCallback.onResidualJunkSucceed();
        if(this.sqLiteDatabase != null && this.sqLiteDatabase.isOpen()) {
            this.sqLiteDatabase.close();
        }
    }

    @Override
    public void onProgressUpdate(ResidualBean... beans) {
        // publishProgress is always called with a single bean, so only index 0 is read.
        super.onProgressUpdate(beans);
        this.junkScanCallback.onResidualEmitOne(beans[0]);
    }
}
