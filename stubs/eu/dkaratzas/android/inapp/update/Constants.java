// Stand-in for android-inapp-update's Constants (eu.dkaratzas:android-inapp-update, not served here).
package eu.dkaratzas.android.inapp.update;

public class Constants {

    public enum UpdateMode {
        FLEXIBLE,
        IMMEDIATE
    }
}
