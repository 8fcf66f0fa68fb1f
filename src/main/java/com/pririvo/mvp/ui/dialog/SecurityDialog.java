/*
 * Guide dialog offering a security scan: showing it logs a page event, the skip view dismisses it
 * and the scan view starts the scan flow. startScanVirus logs a click, then opens the cloud scan
 * activity when the network is available or the main activity otherwise, tagging either one with a
 * pageguide source. The dialog is dismissed after the activity starts in both cases.
 */
package com.pririvo.mvp.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pririvo.constant.TrackEvent;
import com.pririvo.mvp.ui.activity.MainActivity;
import com.pririvo.mvp.ui.hiboard.antivirus.SimpleCloudScanActivity;
import com.pririvo.mvp.ui.hiboard.utils.NetWorkUtil;
import com.valrinor.filemanager.R;

public class SecurityDialog extends BaseDialog {

    public View security_guide_skip;
    public View security_guide_scan;

    /**
     * The theme resource is passed straight to BaseDialog.
     */
    public SecurityDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_security_guide);
        TrackEvent.sendSensitivityEvent(getContext(),"pageguide_security");
        security_guide_skip = findViewById(R.id.security_guide_skip);
        security_guide_skip.setOnClickListener(view -> SecurityDialog.this.dismiss());
        security_guide_scan = findViewById(R.id.security_guide_scan);
        security_guide_scan.setOnClickListener(view -> startScanVirus(getContext()));
    }

    private void startScanVirus(Context context) {
        TrackEvent.sendSensitivityEvent(getContext(),"pageguide_security_click");
        if (NetWorkUtil.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, SimpleCloudScanActivity.class);
            intent.putExtra("come_from", "pageguide");
            // Along with come_from, the scan launch carries its start time and a FROM source tag.
            intent.putExtra("come_start_time",System.currentTimeMillis());
            intent.putExtra("FROM", "hiboard_click");
            context.startActivity(intent);
        } else {
            // Without a network the main activity is opened with only come_from set.
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("come_from", "pageguide");
            context.startActivity(intent);
        }
        dismiss();
    }
}
