// Stand-in for android-inapp-update's InAppUpdateStatus (not served here): there is no Play Store to offer an
// update, so no update is ever available.
package eu.dkaratzas.android.inapp.update;

public class InAppUpdateStatus {

    public boolean isUpdateAvailable() {
        return false;
    }
}
