/*
 * Shows the user's linked cloud storage accounts in a list and lets them add, open, clear the
 * cache of, or remove one. The activity is the view for CloudPresenter, which stores accounts and
 * hands lists back through refreshListAccount. CloudApiCenter, held as cloudCenter, performs login
 * and logout, and successful logins come back through onSuccess. A picker dialog offers four
 * account types: picking one already stored asks to log out and log in again, otherwise login
 * starts directly. Permission results, activity results and resume events are forwarded to
 * cloudCenter.
 */
package com.valrinor.filemanager.ui.cloud;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.ClearCacheTask;
import com.valrinor.filemanager.controller.CloudApiCenter;
import com.valrinor.filemanager.controller.CloudCenter;
import com.valrinor.filemanager.filemanager.listener.OnMenuClickListener;
import com.valrinor.filemanager.models.UserAccount;
import com.valrinor.filemanager.ui.base.BaseActivity;
import com.valrinor.filemanager.ui.cloud.adapter.AccountAdapter;
import com.valrinor.filemanager.ui.cloud.presenter.CloudPresenter;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.StringUtils;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

/**
 * Serves as the click listener for its own buttons, for the picker dialog's rows and, through
 * onItemClick, for the adapter's list items.
 */
public class CloudActivity extends BaseActivity implements View.OnClickListener,CloudMvp,OnMenuClickListener{

    public Context mContext;
    public AlertDialog alertDialog;
    /**
     * Built on the first showDialogCloud call and reused afterwards; the login branches and the
     * logout confirmation close it.
     */
    public Dialog dialogCloud;
    public View btnBackCloud;
    public ListView lvAccountCloud;
    /**
     * Replaced whole by refreshListAccount; positions passed to onItemClick and the popup menu
     * index into it, so it must be the same list the adapter shows.
     */
    public List<UserAccount> listAccount;
    public LinearLayout llAdsContainer,llAddCloud;
    public ImageView ivAddCloud,ivAddCenterCloud;

    public CloudCenter cloudCenter;
    public CloudPresenter cloudPresenter;
    public AccountAdapter accountAdapter;
    /**
     * Holds only the most recently opened item popup, which onStop dismisses.
     */
    public PopupMenu popupMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_drive);
        mContext = this;
        initViews();

        cloudPresenter = new CloudPresenter(mContext);
        // Attached before initData, so any view callback triggered by loading the data reaches
        // this activity.
        cloudPresenter.attachView(this);
        cloudPresenter.initData();

        // Created after the presenter because its callbacks into this activity (onSuccess) use
        // cloudPresenter to save accounts.
        cloudCenter = new CloudApiCenter(mContext,this,null);
        eventView();
    }

    /**
     * Exceptions from dismiss are swallowed so that onStop cannot fail here.
     */
    private void dismissPopup() {
        if (popupMenu != null) {
            try {
                popupMenu.dismiss();
            } catch (Exception e) {}
        }
    }

    private void eventView() {
        ivAddCloud.setOnClickListener(this);
        ivAddCenterCloud.setOnClickListener(this);
        btnBackCloud.setOnClickListener(this);
    }

    private void initViews() {
        btnBackCloud = findViewById(R.id.btn_back_cloud);
        lvAccountCloud = (ListView)findViewById(R.id.lv_account_cloud);
        llAdsContainer = (LinearLayout) findViewById(R.id.ll_ads_container);

        llAddCloud = (LinearLayout) findViewById(R.id.ll_add_cloud);
        ivAddCloud = (ImageView) findViewById(R.id.iv_add_cloud);
        ivAddCenterCloud = (ImageView) findViewById(R.id.iv_add_center_cloud);

        Toolbar toolBar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        // Throws at once if no action bar was set, which lets the next line call
        // getSupportActionBar without a check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.txt_cloud_drive);
        loadAdvertisements();
    }

    private void loadAdvertisements() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back_cloud:
                finish();
                break;
            case R.id.iv_add_cloud:
                showDialogCloud();
                break;
            case R.id.iv_add_center_cloud:
                showDialogCloud();
                break;
            // Each picker row follows the same steps. Without a network it shows a toast and
            // leaves the picker open. If an account of that type is already stored, it shows the
            // logout confirmation. Otherwise it starts login and closes the picker. Example:
            // tapping Dropbox while a Dropbox account is saved opens the confirmation on top of
            // the still-visible picker.
            case R.id.ll_google_clound:
                if (!Utils.isNetworkConnect(mContext)){
                    CommonUtils.AppUtils.toast(mContext,mContext.getString(R.string.txt_network_not_found));
                    return;
                }
                if (cloudPresenter.isAccountTypeExist("GOOGLE_DRIVE")){
                    showDialogAlertCloudExist("GOOGLE_DRIVE");
                } else {
                    if (cloudCenter != null) {
                        cloudCenter.login("GOOGLE_DRIVE");
                    }
                    // dialogCloud is non-null here because listeners for these rows are attached
                    // only in showDialogCloud.
                    dialogCloud.dismiss();
                }
                break;
            case R.id.ll_dropbox_cloud:
                if (!Utils.isNetworkConnect(mContext)){
                    CommonUtils.AppUtils.toast(mContext,mContext.getString(R.string.txt_network_not_found));
                    return;
                }
                if (cloudPresenter.isAccountTypeExist("DROPBOX")){
                    showDialogAlertCloudExist("DROPBOX");
                } else {
                    if (cloudCenter != null) {
                        cloudCenter.login("DROPBOX");
                    }
                    dialogCloud.dismiss();
                }
                break;
            case R.id.ll_one_drive_cloud:
                if (!Utils.isNetworkConnect(mContext)){
                    CommonUtils.AppUtils.toast(mContext,mContext.getString(R.string.txt_network_not_found));
                    return;
                }
                if (cloudPresenter.isAccountTypeExist("ONE_DRIVE")){
                    showDialogAlertCloudExist("ONE_DRIVE");
                } else {
                    if (cloudCenter != null) {
                        cloudCenter.login("ONE_DRIVE");
                    }
                    dialogCloud.dismiss();
                }
                break;
            case R.id.ll_box_cloud:
                if (!Utils.isNetworkConnect(mContext)){
                    CommonUtils.AppUtils.toast(mContext,mContext.getString(R.string.txt_network_not_found));
                    return;
                }
                if (cloudPresenter.isAccountTypeExist("BOX")){
                    showDialogAlertCloudExist("BOX");
                } else {
                    if (cloudCenter != null) {
                        cloudCenter.login("BOX");
                    }
                    dialogCloud.dismiss();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_cloud_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Does the same thing as both add buttons.
            case R.id.menu_add:
                showDialogCloud();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDialogCloud() {
        // Returns early when the picker is already on screen, so repeated taps do not show it
        // twice.
        if (dialogCloud != null && dialogCloud.isShowing()){
            return;
        }

        if (dialogCloud == null) {
            dialogCloud = new Dialog(CloudActivity.this);
            // remove dialog border
            dialogCloud.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root view's XML layout params are not applied;
            // the annotation silences that lint warning.
            @SuppressLint("InflateParams") View Viewlayout = mInflater.inflate(R.layout.dialog_account_cloud, null);
            // Must run before setContentView, because Android rejects feature requests once
            // content has been added.
            dialogCloud.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogCloud.setContentView(Viewlayout);
        }

        LinearLayout llGoogledrive = (LinearLayout) dialogCloud.findViewById(R.id.ll_google_clound);
        LinearLayout llDropbox = (LinearLayout) dialogCloud.findViewById(R.id.ll_dropbox_cloud);
        LinearLayout llOnedrive = (LinearLayout) dialogCloud.findViewById(R.id.ll_one_drive_cloud);
        LinearLayout llBox = (LinearLayout) dialogCloud.findViewById(R.id.ll_box_cloud);
        // Listeners are set again on every call, which is harmless because each one is the same
        // activity instance.
        llGoogledrive.setOnClickListener(this);
        llDropbox.setOnClickListener(this);
        llOnedrive.setOnClickListener(this);
        llBox.setOnClickListener(this);

        int sdk = Build.VERSION.SDK_INT;
        // The Dropbox row is forced visible every time the picker opens.
        llDropbox.setVisibility(View.VISIBLE);
        dialogCloud.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (cloudCenter != null) {
            // Forwarded first so cloudCenter can act on permissions it requested before the base
            // class handles them.
            cloudCenter.handlePermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not examined here; data is handed to processLogin as it is.
        switch (requestCode) {
            case Constants.REQUEST_CODE_LOGIN_GOOGLE:
                cloudCenter.processLogin("GOOGLE_DRIVE", data);
                break;
            // This request code starts Google Drive login again instead of processing a result.
            case 1010:
                cloudCenter.login("GOOGLE_DRIVE");
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        if (cloudCenter != null) {
            // Lets cloudCenter act when the activity returns to the foreground, for example after
            // an external login screen.
            cloudCenter.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // Dismisses the item popup so it is not left attached to a stopped activity.
        dismissPopup();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Detaches so the presenter no longer calls back into this activity once it is destroyed.
        cloudPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onItemClick(View viewItem, final int position) {
        switch (viewItem.getId()){
            case R.id.view_item_account:
                if (!Utils.isNetworkConnect(mContext)){
                    Utils.showAlertDialog(mContext,mContext.getString(R.string.txt_network_not_found));
                    return;
                }
                String titleCloud = listAccount.get(position).type;
                String nameCloud = listAccount.get(position).name;
                Intent intent = new Intent(CloudActivity.this,DetailsCloudActivity.class);
                intent.putExtra("KEY_TITLE_CLOUD",titleCloud);
                intent.putExtra("KEY_NAME_CLOUD",nameCloud);
                startActivity(intent);
                break;
            case R.id.iv_menu_cloud:
                showMenu(position,viewItem.findViewById(R.id.iv_menu_cloud));
                break;
        }
    }

    //show popup menu of item cloud
    @SuppressLint("RestrictedApi")
    private void showMenu(final int position, View view) {
        // Applies the PopupMenuWhite style to the popup.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.PopupMenuWhite);
        popupMenu = new PopupMenu(contextThemeWrapper, view);
        // use java reflection to force pop-up menu display icon
        try {
            // Reads PopupMenu's private mPopup field through reflection so icons can be forced on.
            // If the field is missing or of another type, the exception is logged and the menu
            // still opens, only without forced icons.
            @SuppressLint("PrivateApi") Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper menuPopupHelper = (MenuPopupHelper) field.get(popupMenu);
            menuPopupHelper.setForceShowIcon(true);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        android.view.MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_cloud_account_action, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Closed before the chosen action runs, so a dialog opened by the action is not
                // covered.
                popupMenu.dismiss();
                switch (item.getItemId()){
                    case R.id.clear_cache_cloud:
                        // The cache task is identified by the account type string, not by the list
                        // position.
                        new ClearCacheTask(CloudActivity.this).execute(listAccount.get(position).type);
                        break;
                    case R.id.delete_cloud:
                        if (!Utils.isNetworkConnect(mContext)){
                            CommonUtils.AppUtils.toast(mContext,mContext.getString(R.string.txt_network_not_found));
                        } else {
                            // Logs out with no listener, then removes the stored entry by position
                            // right away, without waiting for the logout result. Without a network
                            // only the toast appears and nothing is removed.
                            logOutAccount(listAccount.get(position).type);
                            cloudPresenter.deleteAccount(position);
                        }
                        break;
                }
                return true;
            }
        });
        popupMenu.show();

    }

    @Override
    public void refreshListAccount(List<UserAccount> list) {
        listAccount = list;
        // A null or empty list hides the list view and shows the add placeholder; any other list
        // does the reverse.
        if (listAccount == null || listAccount.size() == 0){
            lvAccountCloud.setVisibility(View.GONE);
            llAddCloud.setVisibility(View.VISIBLE);
        } else {
            lvAccountCloud.setVisibility(View.VISIBLE);
            llAddCloud.setVisibility(View.GONE);
        }

        // A new adapter is built on every refresh, with this activity as its item listener.
        accountAdapter = new AccountAdapter(mContext,R.layout.item_list_account,list,this);
        lvAccountCloud.setAdapter(accountAdapter);
    }

    @Override
    public void onSuccess(UserAccount info) {
        /* save current account */
        Utils.dismissCurrentDialog();
        if (info != null){
            AppLogger.log("account_type: "+ info.type);
            cloudPresenter.saveAccount(info);
            cloudPresenter.refreshListAccount();
        }
    }

    @Override
    public void onFail() {
        AppLogger.log("");
    }

    public void showDialogAlertCloudExist(final String account_type) {
        // Returns early while a confirmation is already showing, so repeated taps do not stack
        // alerts.
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        alertDialog = new AlertDialog.Builder(mContext)
                .setMessage(String.format("%s " + mContext.getString(R.string.lbl_confirm_logout_cloud_exist), StringUtils.getCloudName(mContext,account_type)))
                .setNegativeButton(mContext.getString(R.string.txt_logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logOut(account_type);
                        dialogCloud.dismiss();
                    }
                })
                .setPositiveButton(mContext.getString(R.string.cancel), null)
                .create();

        alertDialog.show();
    }

    /* logout cloud */
    private void logOut(final String account_type) {
        if (cloudCenter != null){
            if (account_type.equals("ONE_DRIVE")){
                cloudCenter.logout(account_type, new CloudApiCenter.LogoutListener() {
                    @Override
                    public void onSuccess() {
                        cloudPresenter.deleteAccount(account_type);
                        cloudCenter.login(account_type);
                    }

                    @Override
                    public void onFailed() {
                        CommonUtils.AppUtils.toast(mContext,mContext.getString(R.string.lbl_logout_failed));
                    }
                });
            } else if (account_type.equals("BOX")) {
                cloudCenter.logout(account_type, new CloudApiCenter.LogoutListener() {
                    @Override
                    public void onSuccess() {
                        cloudPresenter.deleteAccount(account_type);
                        cloudCenter.login(account_type);
                    }

                    @Override
                    public void onFailed() {
                        CommonUtils.AppUtils.toast(mContext,mContext.getString(R.string.lbl_logout_failed));
                    }
                });
            } else {
                cloudPresenter.deleteAccount(account_type);
                cloudCenter.logout(account_type, null);
                cloudCenter.login(account_type);
            }
        }
    }

    @Override
    public void logOutAccount(String account_type) {
        AppLogger.log("account_type: "+account_type);
        if (cloudCenter != null){
            cloudCenter.logout(account_type,null);
        }
    }
}
