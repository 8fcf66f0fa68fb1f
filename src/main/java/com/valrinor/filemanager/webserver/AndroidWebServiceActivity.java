/*
 * Shows the screen that starts and stops the phone-to-PC web server and displays its address. In
 * onResume it binds to AndroidWebService and registers for the service's broadcasts, and in
 * onPause it undoes both, so mService can be used only while mBound is true. The start/stop button
 * sends an action intent to the service. The service's EVENT_START and EVENT_STOP broadcasts then
 * come back to webserverBroadcastReceiver, which updates the views. EVENT_REQUEST_SDCARD shows an
 * introduction overlay, then the document-tree picker, and the chosen tree URI is stored under
 * "TREE_URI".
 */
package com.valrinor.filemanager.webserver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.core.utils.CommonUtils;

import com.google.android.material.snackbar.Snackbar;
import com.valrinor.filemanager.R;
import com.valrinor.filemanager.controller.local.FileUtils;
import com.valrinor.filemanager.ui.base.BaseActivity;
import com.valrinor.filemanager.ui.main.introduction.IntroductionSDCardView;
import com.valrinor.filemanager.utils.Advertisements;
import com.valrinor.filemanager.utils.ConstAdsMob;

public class AndroidWebServiceActivity extends BaseActivity {
    
    //region FIELD
    public LinearLayout ll_step_connect;
    public LinearLayout ll_show_ip_address;
    public CardView startStopButton;
    public TextView tvStartStopButton;
    public TextView tv_ip_address_wifi;
    public Toolbar toolbar_PC;
    public LinearLayout ll_banner_transfer;
    /**
     * Set in onServiceConnected. onPause and onServiceDisconnected only clear mBound and leave
     * this reference in place, so callers must check mBound before using it.
     */
    public AndroidWebService mService;
    public boolean mBound = false;
    public View rootView;
    public BroadcastReceiver broadcastReceiverNetworkState;
    public IntroductionSDCardView introductionSDCardView;
    /**
     * Set to true when the SD card overlay is added and back to false in the overlay's done()
     * callback. While it is true, onBackPressed ignores the back key.
     */
    public boolean isIntroductionShowing;

    /**
     * Request code used to match the document-tree picker result in onActivityResult.
     */
    private static final int REQUEST_SDCARD_ACCESS = 1006;

    public ActionWithFileHelperServer mActionWithFileHelper;

    //endregion
    // onChange listener for button to start and stop server
    public View.OnClickListener startStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // do nothing while the service is not bound
            if (!mBound) return;

            // Only start/stop the server if the device is connected via WiFi
            if (mService.isConnectedInWifi()) {
                // if the server is not started before, then start the server
                if (!AndroidWebService.isStarted) {
                    // The button does not change the views itself. The intent reaches the
                    // service's onStartCommand, and the views change only when the EVENT_START or
                    // EVENT_STOP broadcast comes back.
                    Intent intent = new Intent(AndroidWebServiceActivity.this, AndroidWebService.class);
                    intent.setAction(AndroidWebService.ACTION_START);
                    startService(intent);
                } else {    // if the server is launched before, then stop the server
                    Intent intent = new Intent(AndroidWebServiceActivity.this, AndroidWebService.class);
                    intent.setAction(AndroidWebService.ACTION_STOP);
                    startService(intent);
                }
            } else {
                // if the device is not connected to WiFi, notify the user and do nothing
                Snackbar.make(rootView, getString(R.string.wifi_message), Snackbar
                        .LENGTH_LONG).show();
            }
        }
    };
    
    /**
     * Init broadcast Receiver for listen state open network changed of mobile
     */
    private void initBroadcastReceiverNetworkStateChanged() {
        // Both WiFi actions lead to the same handler, so enabling, disabling or reconnecting WiFi
        // all refresh the shown address.
        final IntentFilter filters = new IntentFilter();
        filters.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filters.addAction("android.net.wifi.STATE_CHANGE");
        broadcastReceiverNetworkState = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Has no effect until the service is bound, because setIpAccess returns early when
                // mBound is false.
                setIpAccess();
            }
        };
        //Register
        super.registerReceiver(broadcastReceiverNetworkState, filters);
    }
    
    private void loadAdvertisements() {
        Advertisements.addBannerAdsToContainer(ll_banner_transfer, ConstAdsMob.BANNER_AD);
    }

    /**
     * BroadcastReceiver for handling EVENT_START, EVENT_STOP and EVENT_REQUEST_SDCARD.
     **/
    public BroadcastReceiver webserverBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than these three is ignored. The filter built in onCreate lists
            // only these three.
            switch (intent.getAction()) {
                case AndroidWebService.EVENT_START:
                    showViewConnectStarted();
                    break;
                case AndroidWebService.EVENT_STOP:
                    showViewConnectStoped();
                    break;
                case AndroidWebService.EVENT_REQUEST_SDCARD:
                    showIntroductionSDCard();
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Example: if the user picks a directory in the picker, resultCode is RESULT_OK and the
        // URI is checked. If the user backs out, nothing is stored, and the next call to
        // requestSDCardAccessPermission will show the overlay again.
        if (requestCode == REQUEST_SDCARD_ACCESS) {
            if (resultCode == Activity.RESULT_OK) {
                Uri treeUri = resultData.getData();
                // A URI that is not a tree URI is not saved, and the user gets a toast asking them
                // to choose the SD card root.
                boolean isTreeUri = FileUtils.isTreeUri(treeUri.toString());
                if (isTreeUri) {
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    grantUriPermission(getPackageName(), treeUri, takeFlags);
                    // A persistable grant keeps read and write access after the app restarts. The
                    // saved string is what requestSDCardAccessPermission checks to skip asking
                    // again.
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    //save this uri
                    CommonUtils.AppUtils.put(this, "TREE_URI", treeUri.toString());
                } else {
                    CommonUtils.AppUtils.toast(this, getString(R.string.txt_alert_choose_root_sdcard));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onBackPressed() {
        // While the overlay is up, the user can leave it only through its done() callback, which
        // also opens the picker.
        if (isIntroductionShowing) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_control);

        rootView = findViewById(R.id.root_view);
        // set up the button listener
        startStopButton = (CardView) findViewById(R.id.btn_start_stop);
        tvStartStopButton = (TextView) findViewById(R.id.tv_btn_start_stop);
        startStopButton.setOnClickListener(startStopListener);

        ll_step_connect = (LinearLayout) findViewById(R.id.ll_step_by_connect);
        ll_show_ip_address = (LinearLayout) findViewById(R.id.ll_show_ip_address);
        tv_ip_address_wifi = (TextView) findViewById(R.id.tv_ip_address_wifi);
        ll_banner_transfer = (LinearLayout) findViewById(R.id.ll_banner_transfer);
        toolbar_PC = (Toolbar) findViewById(R.id.tool_bar_store);
        setSupportActionBar(toolbar_PC);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.txt_pc_file_transfer);
        
        // Here mBound is still false, so this call does nothing. The address is filled in later,
        // through checkConnectWebServer after binding or through the network-state receiver.
        setIpAccess();
        loadAdvertisements();
        initBroadcastReceiverNetworkStateChanged();

        // create a new IntentFilter and subscribe to any events of interest
        webserverIntentFilter = new IntentFilter();
        webserverIntentFilter.addAction(AndroidWebService.EVENT_START);
        webserverIntentFilter.addAction(AndroidWebService.EVENT_STOP);
        webserverIntentFilter.addAction(AndroidWebService.EVENT_REQUEST_SDCARD);
    }

    public IntentFilter webserverIntentFilter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This receiver lives for the whole activity, from onCreate to onDestroy, unlike
        // webserverBroadcastReceiver, which is active only between onResume and onPause.
        if (broadcastReceiverNetworkState != null) {
            unregisterReceiver(broadcastReceiverNetworkState);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregister the webserverBroadcastReceiver receiver handling the following:
        // EVENT_START, EVENT_STOP and EVENT_REQUEST_SDCARD events
        unregisterReceiver(webserverBroadcastReceiver);
        // Pairs with the bindService call in onResume. Every resume binds again, and
        // onServiceConnected brings the views back in line with the server state.
        unbindService(mConnection);
        mBound = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // check if the server started or stopped
        // (to change the text of the startStopButton and change the visibility of "click to start" message)
        // register to all the events indicated in the webserverIntentFilter

        registerReceiver(webserverBroadcastReceiver, webserverIntentFilter, Context.RECEIVER_NOT_EXPORTED);

        Intent intent = new Intent(this, AndroidWebService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. That only binds to it: the
        // HTTP server starts only when ACTION_START is sent.
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Check if webservice is started it change the view button to stopped...
     */
    private void checkConnectWebServer() {
        if (!mBound) return;
        // isStarted is static on the service. Reading it here catches a start or stop that
        // happened while this activity was paused and not receiving broadcasts.
        if (AndroidWebService.isStarted) {
            showViewConnectStarted();
        } else {
            showViewConnectStoped();
        }
    }
    
    /**
     * set Ip access
     */
    private void setIpAccess() {
        if (!mBound) return;
        if (tv_ip_address_wifi != null)
            tv_ip_address_wifi.setText(mService.getIpAccess());
    }
    
    // declare the ServiceConnection
    public ServiceConnection mConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to AndroidWebService, cast the IBinder and get AndroidWebService instance
            AndroidWebService.LocalBinder binder = (AndroidWebService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            // Broadcasts sent while the activity was paused were missed, so the button and address
            // views are synced from the service state right after binding.
            checkConnectWebServer();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };
    
    private void showIntroductionSDCard() {
        // A view that still has a parent cannot be added again, because Android throws
        // IllegalStateException. It is detached first so that addContentView can reattach it.
        if (introductionSDCardView != null && introductionSDCardView.getParent() != null) {
            ((ViewGroup)introductionSDCardView.getParent()).removeView(introductionSDCardView);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT
        );
        // A new view is added as it is. A reused view is added again and then has start() called
        // on it.
        if (introductionSDCardView == null) {
            introductionSDCardView = new IntroductionSDCardView(this);
            addContentView(introductionSDCardView, params);
        }
        else {
            addContentView(introductionSDCardView, params);
            introductionSDCardView.start();
        }
        IntroductionSDCardView.IntroductionListener introductionListener = new IntroductionSDCardView.IntroductionListener() {
            @Override
            public void done() {
                isIntroductionShowing = false;
                ((ViewGroup)introductionSDCardView.getParent()).removeView(introductionSDCardView);
                introductionSDCardView = null;

                // Opens the system directory picker. The chosen URI comes back to onActivityResult
                // with REQUEST_SDCARD_ACCESS.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, REQUEST_SDCARD_ACCESS);
            }
        };
        introductionSDCardView.setIntroductionListener(introductionListener);
        isIntroductionShowing = true;
    }

    
    /**
     * Change view if connect is started
     */
    private void showViewConnectStarted() {
        ll_step_connect.setVisibility(View.INVISIBLE);
        ll_show_ip_address.setVisibility(View.VISIBLE);
        tvStartStopButton.setText(getString(R.string.cancel));
        // The button turns red with the "cancel" label while the server runs, and blue with the
        // "start" label when it is stopped (see showViewConnectStoped).
        startStopButton.setCardBackgroundColor(Color.parseColor("#CE6362"));
        setIpAccess();
    }
    
    /**
     * Change view if connect is stoped
     */
    private void showViewConnectStoped() {
        ll_step_connect.setVisibility(View.VISIBLE);
        ll_show_ip_address.setVisibility(View.GONE);
        tvStartStopButton.setText(getString(R.string.txt_start));
        startStopButton.setCardBackgroundColor(Color.parseColor("#2A8CBD"));
    }
    
    
    public void requestSDCardAccessPermission() {
        // The empty default means no URI was ever saved. Any stored value, checked or not, skips
        // the prompt.
        String treeUri = CommonUtils.AppUtils.get(this, "TREE_URI", "");
        if (!treeUri.isEmpty()) {
            //we already have access
            return;
        }
        // Posted to the UI thread, so the overlay's view work runs there whichever thread calls
        // this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showIntroductionSDCard();
            }
        });
    }

}
