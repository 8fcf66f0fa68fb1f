// Stand-in for android-inapp-update's InAppUpdateManager (eu.dkaratzas:android-inapp-update, not served here; the
// real one asks the Play Store through Play Core). There is no Play Store here: checkForAppUpdate() reports to the
// handler that no update is available, and nothing is downloaded or installed.
package eu.dkaratzas.android.inapp.update;

import androidx.appcompat.app.AppCompatActivity;

public class InAppUpdateManager {
    private static InAppUpdateManager instance;

    private InAppUpdateHandler handler;

    private InAppUpdateManager(AppCompatActivity activity, int requestCode) {
    }

    public static InAppUpdateManager Builder(AppCompatActivity activity, int requestCode) {
        if (instance == null) instance = new InAppUpdateManager(activity, requestCode);
        return instance;
    }

    // update mode, resuming and notification style only matter for a download, and none happens here
    public InAppUpdateManager mode(Constants.UpdateMode mode) {
        return this;
    }

    public InAppUpdateManager resumeUpdates(boolean resumeUpdates) {
        return this;
    }

    public InAppUpdateManager useCustomNotification(boolean useCustomNotification) {
        return this;
    }

    public InAppUpdateManager handler(InAppUpdateHandler handler) {
        this.handler = handler;
        return this;
    }

    public void checkForAppUpdate() {
        if (handler != null) handler.onInAppUpdateStatus(new InAppUpdateStatus());
    }

    public interface InAppUpdateHandler {
        void onInAppUpdateError(int code, Throwable error);

        void onInAppUpdateStatus(InAppUpdateStatus status);
    }
}
