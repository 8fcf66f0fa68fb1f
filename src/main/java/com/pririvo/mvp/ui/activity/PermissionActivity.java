/*
 * Shows four permission rows (accessibility with overlay, usage access, storage and notification
 * access) and switches each row to its granted look once its permission is found. initView checks
 * every permission once on creation. Tapping a row's grant text starts the matching request, and
 * onActivityResult or the storage callback then rechecks that row. The accessibility row runs an
 * access step followed by an overlay step, and queues delayed checks on a PermissionCheckHandler
 * that onDestroy clears. A granted row hides its grant text, so its request can no longer be
 * started from this screen.
 */
package com.pririvo.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pririvo.cleaner.PermissionCheckHandler;
import com.pririvo.cleaner.StepCheckAccessPermission;
import com.pririvo.cleaner.StepCheckOverlayPermission;
import com.pririvo.cleaner.StepCheckUsagePermission;
import com.pririvo.cleaner.base.PermissionBaseActivity;
import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.constant.TrackEvent;
import com.obtazo.talent.permissions.PermissionCallbacks;
import com.obtazo.talent.permissions.PermissionsDog;
import com.obtazo.talent.permissions.Request;
import com.valrinor.filemanager.R;

import java.util.List;

public class PermissionActivity extends PermissionBaseActivity implements View.OnClickListener {

    public ImageView mAccessImg;
    public ImageView mUsageImg;
    public ImageView mAccessGrantedImg; //授权确认icon
    public ImageView mUsageGrantedImg;
    public ImageView mStoreageImg;
    public ImageView mStoreageGrantedImg;
    public TextView mAccessGrantTv;
    public TextView mUsageGrantTv;
    public TextView mStoreageGrantTv;
    public TextView mAccessTitleTv;
    /**
     * Created lazily by updatePermissionHandler and reused after that; it stays null until the
     * accessibility row is tapped, which onDestroy allows for.
     */
    public PermissionCheckHandler checkHandler;
    public ConstraintLayout mNotificationPermissionLayout;
    public ImageView mNotifyImg;
    public TextView mNotifyGrantTv;
    public ImageView mNotifyGrantImg;

    /**
     * Expects an Activity context, because the intent carries no FLAG_ACTIVITY_NEW_TASK, which is
     * needed to start it from other contexts.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PermissionActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        initView();


    }

    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.toolbar_title);
        titleTv.setText(R.string.permission_title);
        mNotificationPermissionLayout = (ConstraintLayout) findViewById(R.id
                .notification_permission_layout);
        mAccessGrantTv = (TextView) findViewById(R.id.permission_accessect_tv);
        mStoreageGrantTv = (TextView) findViewById(R.id.permission_storeage_tv);
        mUsageGrantTv = (TextView) findViewById(R.id.permission_usage_tv);
        mAccessImg = (ImageView) findViewById(R.id.img_permission_access);
        mAccessGrantedImg = (ImageView) findViewById(R.id.permission_access_grant_state);
        mStoreageImg = (ImageView) findViewById(R.id.img_permission_storeage);
        mStoreageGrantedImg = (ImageView) findViewById(R.id.permission_storeage_grant_state);

        mUsageImg = (ImageView) findViewById(R.id.img_permission_usage);
        mUsageGrantedImg = (ImageView) findViewById(R.id.permission_usage_grant_state);
        mNotifyImg = (ImageView) findViewById(R.id.img_permission_notification);
        mNotifyGrantImg = (ImageView) findViewById(R.id.permission_notification_grant_state);
        mAccessTitleTv = (TextView) findViewById(R.id.permission_acces_title_tv);
        mNotifyGrantTv = (TextView) findViewById(R.id.permission_notification_tv);
        // The two strings are joined with no separator added between them.
        mAccessTitleTv.setText(getString(R.string.clean_permission_accessibility) + getString(R
                .string.permission_accessibility_etc));
        // Rows start in their not-granted look from the layout. Each check below moves a row to
        // granted by swapping the icon, hiding the grant text and showing the tick.
        if (SystemUtils.isAllPermissionGranted(this)) {
            mAccessImg.setImageResource(R.mipmap.ic_permission_access_granted);
            mAccessGrantTv.setVisibility(View.GONE);
            mAccessGrantedImg.setVisibility(View.VISIBLE);
        }

        if (SystemUtils.isUsagePermissionSet(this)) {
            mUsageImg.setImageResource(R.mipmap.ic_permission_usage_granted);
            mUsageGrantTv.setVisibility(View.GONE);
            mUsageGrantedImg.setVisibility(View.VISIBLE);
        }

        // A false result from shouldRequestPermission is taken to mean both storage permissions
        // are held.
        if (!PermissionsDog.getDefault().shouldRequestPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE")) {
            mStoreageImg.setImageResource(R.mipmap.ic_permission_storeage_granted);
            mStoreageGrantTv.setVisibility(View.GONE);
            mStoreageGrantedImg.setVisibility(View.VISIBLE);
        }


        if (SystemUtils.isNotificationServiceEnabled(this)) {
            mNotifyImg.setImageResource(R.mipmap.ic_permission_notification_granted);
            mNotifyGrantTv.setVisibility(View.GONE);
            mNotifyGrantImg.setVisibility(View.VISIBLE);
        }


        mAccessGrantTv.setOnClickListener(this);
        mStoreageGrantTv.setOnClickListener(this);
        mUsageGrantTv.setOnClickListener(this);
        mNotifyGrantTv.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001: overlay permission, 1002: accessibility permission
        if (requestCode == 1001 || requestCode == 1002) {
            if (SystemUtils.isAllPermissionGranted(this)) {
                mAccessGrantedImg.setVisibility(View.VISIBLE);
                mAccessGrantTv.setVisibility(View.GONE);
                mAccessImg.setImageResource(R.mipmap.ic_permission_access_granted);
            }
        } else if (requestCode == 1003) {
            if (SystemUtils.isUsagePermissionSet(this)) {
                mUsageImg.setImageResource(R.mipmap.ic_permission_usage_granted);
                mUsageGrantTv.setVisibility(View.GONE);
                mUsageGrantedImg.setVisibility(View.VISIBLE);
            }

        } else if (requestCode == 1004) {
            if (SystemUtils.isNotificationServiceEnabled(this)) {
                mNotifyImg.setImageResource(R.mipmap.ic_permission_notification_granted);
                mNotifyGrantTv.setVisibility(View.GONE);
                mNotifyGrantImg.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.permission_accessect_tv) {
            // Clears earlier result listeners before a new step chain is built.
            removeResultListers();
            StepCheckAccessPermission accessPermission = new StepCheckAccessPermission(this);
            StepCheckOverlayPermission stepCheckOverlayPermission = new
                    StepCheckOverlayPermission(this);
            // The overlay check is linked to run after the access check, and then delayed checks
            // for both are queued on checkHandler.
            accessPermission.setNext(stepCheckOverlayPermission).doAction();
            updatePermissionHandler();
        } else if (id == R.id.permission_storeage_tv) {
            checkToGetStorgePermission(this);
        } else if (id == R.id.permission_usage_tv) {
            removeResultListers();
            StepCheckUsagePermission usagePermission = new StepCheckUsagePermission(this);
            usagePermission.doAction();
        } else if (id == R.id.permission_notification_tv) {
            grantNotifiyPermission();
        }
    }

    private void grantNotifiyPermission() {
        // Whatever result the settings screen returns, onActivityResult rechecks the notification
        // row under code 1004.
        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 1004);
    }

    private void checkToGetStorgePermission(Context context) {
        // A request is made only while the permissions are still needed; otherwise this method
        // does nothing.
        if (PermissionsDog.getDefault().shouldRequestPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE")) {
            PermissionsDog.getDefault().newChain(context).requestPermissions(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE")
                    .maxRetryCount(0)
                    .showRationAutomic(false)
                    .maxRationCount(0)
                    .rationaleBundle(context.getString(R.string.permission_requested), context
                            .getString(R.string.permission_float_btn), context.getString(R
                            .string.permission_allow), context.getString(R.string
                            .clean_permission_description), 0)
                    .appSettingsBundle(context.getString(R.string.permission_requested), context
                            .getString(R.string.permission_float_btn), context.getString(R.string
                            .permission_forcee_stop), context.getString(R.string
                            .clean_permission_disable_description), 0)
                    .addFlags(Request.FLAG_IGNORE_EXCEPTIONS)
                    .addFlags(Request.FLAG_NOTICE_DENIED_PERMANENTLY)
                    .callback(new PermissionCallbacks() {
                        @Override
                        public void onFinishPermissionRequest(int permissionState) {
                            super.onFinishPermissionRequest(permissionState);
                        }

                        @Override
                        public void onPermissionGranted(int requestCode, List<String>
                                permissions, boolean allPermissionGranted) {
                            // Only this callback updates the storage row, so after a denial the
                            // row is unchanged and its grant text stays tappable.
                            TrackEvent.sendSensitivityEvent(context, "permission_fileaccess_successed");
                            mStoreageImg.setImageResource(R.mipmap.ic_permission_storeage_granted);
                            mStoreageGrantTv.setVisibility(View.GONE);
                            mStoreageGrantedImg.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPermissionDenied(int requestCode, List<String> permissions,
                                                       List<String> permanentlyDeniedPermissions) {

                        }
                    }).build().request();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both check messages that updatePermissionHandler may have queued, so none is
        // handled after destruction; checkHandler is null if the accessibility row was never
        // tapped.
        if (checkHandler != null) {
            checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_ACCES);
            checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_OVELAY);
        }
    }

    /**
     * Clears any queued checks first, so repeated taps don't stack messages. It then queues a
     * check 200 ms later for each of accessibility and overlay that is still off. With
     * accessibility on and overlay off, only the overlay message is queued; with both on, nothing
     * is.
     */
    public void updatePermissionHandler() {
        if (checkHandler == null) {
            checkHandler = new PermissionCheckHandler(this);
        }
        checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_ACCES);
        checkHandler.removeMessages(PermissionCheckHandler.CHECK_PERMISSION_OVELAY);
        if (!SystemUtils.isAccessibilitySettingsOn(this)) {
            checkHandler.sendEmptyMessageDelayed(PermissionCheckHandler.CHECK_PERMISSION_ACCES, 200);
        }
        if (!SystemUtils.isOverlayOn(this)) {
            checkHandler.sendEmptyMessageDelayed(PermissionCheckHandler.CHECK_PERMISSION_OVELAY,
                    200);
        }
    }


}
