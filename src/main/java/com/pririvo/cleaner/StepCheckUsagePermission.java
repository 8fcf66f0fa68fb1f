/*
 * Checks usage-access permission as one step in a chain, and either moves straight on or sends the
 * user to the system usage-access settings screen. When the permission is missing, it registers
 * itself as a result listener on the host activity. It starts the settings screen with request
 * code 1003 and schedules a guide over it. onActivityResult only posts a back event and shows a
 * toast. The chain advances only through onRestart, which calls afterSetting.
 */
package com.pririvo.cleaner;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import app.core.utils.CommonUtils;

import com.pririvo.cleaner.base.PermissionBaseActivity;
import com.pririvo.cleaner.steps.Step;
import com.pririvo.cleaner.utils.SystemUtils;
import com.pririvo.cleaner.view.GuideView;
import com.pririvo.locker.PermissionActivityBackEvent;
import com.valrinor.filemanager.R;

import org.greenrobot.eventbus.EventBus;

public class StepCheckUsagePermission extends Step implements PermissionBaseActivity.IPActivityListener {

	public static final String TAG = "StepCheckUsagePermission";
	public PermissionBaseActivity mActivity;
	private boolean mAdvanced;

	public StepCheckUsagePermission(PermissionBaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public void doAction() {
		if (SystemUtils.isUsagePermissionSet(mActivity)) {
			doNext();
		} else {
			// Reset on every new attempt so a later return from settings can advance the chain
			// again.
			mAdvanced = false;
			mActivity.addResultListener(this);
			try {
				// If no activity handles this intent, the guide is skipped and only the failure
				// toast appears; the listener stays registered.
				mActivity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 1003);
				GuideView guideView = new GuideView(mActivity, 1003);
				guideView.showGuideTip();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(mActivity, mActivity.getString(R.string.clean_permissioin_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void afterSetting() {
		// Guards against repeated onRestart calls, so doNext runs at most once per attempt even if
		// the host restarts several times after the grant.
		if (!mAdvanced && SystemUtils.isUsagePermissionSet(mActivity)) {
			mAdvanced = true;
			doNext();
		}
	}

	@SuppressLint("WrongConstant")
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for any other request code and true for 1003, whether or not the
		// permission was granted.
		if (requestCode != 1003) {
			return false;
		}
		EventBus.getDefault().post(new PermissionActivityBackEvent());
		if (SystemUtils.isUsagePermissionSet(mActivity)) {
			CommonUtils.AppUtils.toast(mActivity, mActivity.getString(R.string.grant_success));
			return true;
		}
		Toast.makeText(mActivity, mActivity.getString(R.string.clean_permissioin_failed), Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onRestart() {
		afterSetting();
	}

}
