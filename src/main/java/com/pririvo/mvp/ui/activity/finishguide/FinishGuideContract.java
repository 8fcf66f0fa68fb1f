/*
 * Defines the contract between the finish-guide screen and its presenter: the view receives an
 * inflated billing view, and the presenter loads guide cards, starts the permission flow and
 * schedules permission checks.
 */
package com.pririvo.mvp.ui.activity.finishguide;

import android.widget.TextView;

public interface FinishGuideContract {
    interface View {
        void onBillingViewLoaded(android.view.View billingView);
    }

    interface Presenter {
        void getBatteryApps(TextView textView);

        void grantPermission(FinishGuideActivity finishGuideActivity);

        void loadBigFileGuide();

        void loadBillingView();

        void loadSimilarPictureGuide();

        void removeAllPermissionHandler();

        void removePermissionHandler(int handlerCode);

        void updatePermissionHandler();
    }
}
