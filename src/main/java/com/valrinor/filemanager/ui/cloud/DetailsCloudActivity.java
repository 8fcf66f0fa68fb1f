/*
 * Hosts one cloud-provider fragment for the account named in the intent extras and passes events
 * on to it. onCreate reads the type and name, sets up the toolbar, and registers a connectivity
 * receiver and a list-refresh receiver. It then creates the fragment that matches the type and
 * pushes it. Network changes, refresh broadcasts, grid/list toggles, back presses and resumes are
 * all forwarded to that fragment, and both receivers are unregistered in onDestroy.
 */
package com.valrinor.filemanager.ui.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.utils.CommonUtils;

import com.valrinor.filemanager.R;
import com.valrinor.filemanager.ui.base.BaseActivity;
import com.valrinor.filemanager.ui.cloud.fragment.BaseCloudFragment;
import com.valrinor.filemanager.ui.cloud.fragment.CloudBoxFragment;
import com.valrinor.filemanager.ui.cloud.fragment.CloudDropBoxFragment;
import com.valrinor.filemanager.ui.cloud.fragment.CloudGoogleFragment;
import com.valrinor.filemanager.ui.cloud.fragment.CloudOneDriveFragment;
import com.valrinor.filemanager.utils.Constants;
import com.valrinor.filemanager.utils.Utils;

import debug.log.AppLogger;

public class DetailsCloudActivity extends BaseActivity implements View.OnClickListener {

    public TextView tvTitleDetails;
    public View btnBackCloudDetails;
    public LinearLayout llAdsContainer;
    public BaseCloudFragment fragment;
    public String mCloudType;
    public String mAccountName;

    /**
     * Becomes true 100 ms after onCreate. Until then receiverConnection ignores broadcasts,
     * including one delivered right at registration.
     */
    public boolean initDone = false;
    public MenuItem gridMenuItem;
    public MenuItem listMenuItem;

    public Context mContext;

    /**
     * Chosen per provider in addFragmentCloud; showFileChooser uses it as its request code.
     */
    public int REQUEST_CODE_CHOOSE_FILE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_details);
        mContext = this;

        // initData has to run first, because init and addFragmentCloud read mAccountName and
        // mCloudType. The intent must carry KEY_TITLE_CLOUD, since addFragmentCloud calls equals
        // on the type.
        initData();
        init();
        eventView();

        registerReceiver(receiverConnection, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(receiverUpdate, new IntentFilter("com.valrinor.filemanager.RECEIVER_REFRESH_LIST_FILE_CLOUD"));

        addFragmentCloud();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initDone = true;
            }
        }, 100);
    }

    /**
     * The type is matched by separate ifs. With no match, fragment stays null and
     * REQUEST_CODE_CHOOSE_FILE stays 0, and any exception from pushFragment is caught and dropped.
     */
    private void addFragmentCloud() {
        if (mCloudType.equals("GOOGLE_DRIVE")) {
            REQUEST_CODE_CHOOSE_FILE = Constants.REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_GOOGLE_DRIVE;
            fragment = new CloudGoogleFragment(mAccountName);
        }
        if (mCloudType.equals("DROPBOX")) {
            REQUEST_CODE_CHOOSE_FILE = Constants.REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_DROPBOX;
            fragment = new CloudDropBoxFragment();
        }
        if (mCloudType.equals("ONE_DRIVE")) {
            REQUEST_CODE_CHOOSE_FILE = Constants.REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_ONE_DRIVER;
            fragment = new CloudOneDriveFragment();
        }
        if (mCloudType.equals("BOX")) {
            REQUEST_CODE_CHOOSE_FILE = Constants.REQUEST_CODE_CHOOSE_FILE_TO_UPLOAD_BOX;
            fragment = new CloudBoxFragment();
        }
        try {
            pushFragment(R.id.fr_container_details, fragment, null, false);
        } catch (Exception e) {

        }
    }

    private void init() {
        tvTitleDetails = findViewById(R.id.toolbar_title);
        tvTitleDetails.setText(mAccountName);
        btnBackCloudDetails = findViewById(R.id.toolbar_back);
        llAdsContainer = findViewById(R.id.ll_ads_container_cloud_details);

        btnBackCloudDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void eventView() {}

    private void initData() {
        if (getIntent().getExtras() != null) {
            mCloudType = getIntent().getExtras().getString("KEY_TITLE_CLOUD");
            mAccountName = getIntent().getExtras().getString("KEY_NAME_CLOUD");
        }
    }

    /**
     * Once setup is done and a fragment exists, it tells the fragment whether the network is up,
     * and also shows a toast when it is down.
     */
    public BroadcastReceiver receiverConnection = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment != null && initDone) {
                if (Utils.isNetworkConnect(context)) {
                    fragment.onNetworkConnected();
                } else {
                    fragment.onNetworkDisconnected();
                    CommonUtils.AppUtils.toast(context,
                            context.getString(R.string.txt_network_not_found));
                }
            }
        }
    };

    /**
     * Handles both keys when one broadcast carries both: a full list update from the bundle, then
     * a plain adapter refresh.
     */
    public BroadcastReceiver receiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("REFRESH_LIST_FILE")) {
                    fragment.updateFileList(bundle);
                }
                if (bundle.containsKey("NOTIFY_DATA_SET_CHANGED")){
                    fragment.notifyDataSetChangedAdapter();
                }

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 1003, an empty result or a denied first permission shows the
        // storage-denied toast; every result is still passed to super.
        if (requestCode == 1003) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                CommonUtils.AppUtils.toast(getAppContext(),
                        getApplicationContext().getString(R.string.lbl_alert_storage_permission_denied));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiverConnection);
        unregisterReceiver(receiverUpdate);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The fragment decides: false ends the back press here, and true lets the default handling
        // close the activity.
        boolean state = fragment.onBackPressed();
        if (!state) return;
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_cloud, menu);
        gridMenuItem = menu.findItem(R.id.grid_view);
        listMenuItem = menu.findItem(R.id.list_view);
        setIconViewType();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.grid_view:
                // Both items pass the opposite of the current mode to changeViewType, tell the
                // fragment the mode isGridView now reports, and swap which icon is shown.
                changeViewType(!isGridView());
                if (fragment != null) {
                    fragment.changeViewType(isGridView());
                }
                setIconViewType();
                break;

            case R.id.list_view:
                changeViewType(!isGridView());
                if (fragment != null) {
                    fragment.changeViewType(isGridView());
                }
                setIconViewType();
                break;

            case android.R.id.home:
                AppLogger.log("press back!");
                // The toolbar's home button closes the activity only when the fragment returns
                // true.
                boolean state = fragment.onBackPressed();
                if (state) {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Shows the item for switching to the inactive mode. Both items are found in
     * onCreateOptionsMenu, so this must not run before the menu exists.
     */
    private void setIconViewType() {
        if (!isGridView()) {
            gridMenuItem.setVisible(true);
            listMenuItem.setVisible(false);
        } else {
            gridMenuItem.setVisible(false);
            listMenuItem.setVisible(true);
        }
    }

    /**
     * Lets the user pick any openable content of any MIME type. The result comes back under the
     * provider's request code, and onActivityResult here only passes it to super.
     */
    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(
                Intent.createChooser(intent, getAppContext().getString(R.string.lbl_select_file_to_upload)),
                REQUEST_CODE_CHOOSE_FILE);
    }

    @Override
    public void onResume() {
        // Passes the resume to the fragment before the activity's own onResume.
        if (fragment != null) {
            fragment.onResume();
        }
        super.onResume();
    }
}
