/*
 * Full-screen prompt for the recover message held by AppUpdateRecoverManager. Each time it is
 * created or gets a new intent, it rereads the message, fills the views and logs a show. It closes
 * itself instead when the message is missing or hadRecover is false. The click handler reports the
 * click, then sends the user to the target app, a store page or a download link.
 */
package com.common.lib.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.gpmanager.DownloadAppManager;
import com.common.lib.update.message.RecoverMessage;
import com.valrinor.filemanager.R;

import java.util.HashMap;
import java.util.Map;

public final class RecoverActivity extends Activity {

    public static final String FLAG_FROM_NOTIFICATION = "from_notification";

    public TextView mTitleTv;
    public TextView mContentTv;
    public Button mActionBtn;
    public ImageView mRecoverImg;
    public RecoverMessage mRecoverMessage;
    /**
     * Taken from the intent extra in initData and passed with both the show and click reports.
     */
    public boolean fromNotification;

    public static void luanchActivity(Context context) {
        Intent intent = new Intent(context, RecoverActivity.class);
        // NEW_TASK lets the screen start from a context that is not an Activity, such as the
        // application or a receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recover);
        initView();
        initData();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes initData read the new from_notification extra instead
        // of the first one.
        setIntent(intent);
        initData();
    }

    private void initView() {
        mTitleTv = (TextView)findViewById(R.id.tv_recovery_title);
        mContentTv = (TextView)findViewById(R.id.tv_recovery_content);
        mActionBtn = (Button)findViewById(R.id.btn_recovery_action);
        mRecoverImg = (ImageView)findViewById(R.id.recover_img);
    }

    private void initData() {
        final Intent intent = getIntent();
        fromNotification = ((intent != null) && intent.getBooleanExtra(FLAG_FROM_NOTIFICATION, false));
        mRecoverMessage = AppUpdateRecoverManager.getInstance().getRecoverMessage(this);

        // Otherwise the views are filled and the show is logged on every run, including each new
        // intent.
        if(mRecoverMessage != null && mRecoverMessage.hadRecover(this)){
            mTitleTv.setText(mRecoverMessage.getTitle());
            mContentTv.setText(mRecoverMessage.getInfo());
            mActionBtn.setText(mRecoverMessage.getActionText());
            if(mRecoverMessage.getImgBitmap() != null) {
                mRecoverImg.setImageBitmap(mRecoverMessage.getImgBitmap());
            }
            //打点
            Map<String, String> extra = new HashMap<>();
            extra.put(FLAG_FROM_NOTIFICATION, String.valueOf(fromNotification));
            StatisticalCompatApi.sendEvent(this, "lib_recovery_show", extra);
            AppUpdateRecoverManager.getInstance().onRecoverGuideShow(mRecoverMessage, fromNotification);
        }else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The back key is reported as unhandled and super is skipped, so Activity's own
            // back-key handling in onKeyDown does not run.
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 处理按钮点击事件
     */
    public void onActionClick(View v) {
        // Repeats the initData check, so a click does nothing once the message is gone or
        // hadRecover is false.
        if(mRecoverMessage == null || !mRecoverMessage.hadRecover(this)) return;
        AppUpdateRecoverManager.getInstance().onRecoverGuideClick(mRecoverMessage, fromNotification);
        StatisticalCompatApi.sendEvent(this, "lib_recovery_click", null);

        // Targets are tried in order. First the installed app is launched. When Google Play is the
        // default, its gp_url is opened, then its package page. After that comes the download url,
        // and finally the package page. Example: no app installed, Play not default, an empty
        // download url and a package name set lead to DownloadAppManager for that package.
        String recoverPkg = mRecoverMessage.getRecoverPkg();
        //如果有应用先尝试启动应用
        if(!TextUtils.isEmpty(recoverPkg) && UpdateUtils.isAppInstalled(this, recoverPkg)) {
            //直接启动应用；
            UpdateUtils.launchApp(this, recoverPkg);
            return;
        }
        //如果默认应用商店是Google Play，优先打开GP主页链接，其次按包名打开应用商店
        if (UpdateUtils.isGooglePlayDefault(this)) {
            if(!TextUtils.isEmpty(mRecoverMessage.getGpUrl())) {
                // 直接打开GP链接对应的页面
                try {
                    startActivity(UpdateUtils.getActionIntent(this, mRecoverMessage.getGpUrl(),
                            "recovery"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each branch returns after its attempt even when the start throws, so a failed
                // store page never falls back to the download url.
                return;
            }
            if(!TextUtils.isEmpty(recoverPkg)) {
                //打开这个包名对应的市场主页
                try {
                    DownloadAppManager.getInstance().downloadApp(this, recoverPkg, "recovery");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // Reached when Google Play is not the default, or when it is but both gp_url and the
        // package name are empty.
        if (!TextUtils.isEmpty(mRecoverMessage.getDownloadUrl())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mRecoverMessage.getDownloadUrl()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(recoverPkg)) { // 下载链接不存在，且默认应用商店不是Google Play的情况，打开这个包名的主页
            try {
                DownloadAppManager.getInstance().downloadApp(this, recoverPkg, "recovery");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
