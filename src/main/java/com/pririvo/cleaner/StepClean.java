package com.pririvo.cleaner;

import android.content.Intent;

import com.pririvo.cleaner.base.PermissionBaseActivity;
import com.pririvo.cleaner.steps.Step;

/**
 * Last step of the chain: every permission is granted, so the accessibility service force-stops
 * CleanerManager's target apps one after another behind the CleanUI overlay.
 */
public class StepClean extends Step {
    public PermissionBaseActivity mActivity;

    public StepClean(PermissionBaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void doAction() {
        Intent startIntent = new Intent(mActivity, CleanMasterAccessbilityService.class);
        startIntent.setAction(CleanMasterAccessbilityService.ACTION_START);
        mActivity.startService(startIntent);
    }
}
