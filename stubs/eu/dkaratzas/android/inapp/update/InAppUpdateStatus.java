// Stand-in for android-inapp-update's InAppUpdateStatus (not served here): the status handed to the app's
// handler; there is no Play Store to offer an update, so it carries nothing.
package eu.dkaratzas.android.inapp.update;

public class InAppUpdateStatus {
}
