/*
 * Shared bundle keys, an action string and notification timing values in seconds. The timings
 * depend on the test flag.
 */
package com.pririvo.constant;

public class Constants {
    public static final String BUNDLE_KEY_START_TIME = "come_start_time";
    public static final String BUNDLE_KEY_FROM = "come_from";
    public static final String BUNDLE_KEY_REMOVE_PKG = "remove_pkg";
    public static final String BUNDLE_KEY_RANDOM_CLEANSIZE = "random_cleansize";
    public static final String APP_ACTION = "com.pririvo.oneboost";

    public static final String PIXALATE_URL = "https://config.app.example";

    /**
     * These flags are mutable, but the final intervals below are computed once when the class
     * initializes. Changing NOTIFICTION_TEST_TIME later does not alter them.
     */
    public static boolean NOTIFICTION_TEST_TIME = false;
    public static boolean NOTIFICATION_VISIBLE = false;

    // Intervals in seconds; shortened when NOTIFICTION_TEST_TIME is set
    public static final long ONEHOUR = NOTIFICTION_TEST_TIME ? 5 * 60 : 60 * 60;
    /**
     * For example, ONEHOUR is 3600 seconds normally and 300 with the flag set. TENMIN is 600 or
     * 120.
     */
    public static final long TENMIN = NOTIFICTION_TEST_TIME ? 2 * 60 : 10 * 60;
    public static final long ONEDAY = NOTIFICTION_TEST_TIME ? 10 * 60 : 24 * 60 * 60;
    public static int REMIND_TIME = 10;

    /**
     * HALFHOUR, FOURTYMIN and FOURHOURS ignore the test flag and are always 1800, 2400 and 14400
     * seconds.
     */
    public static final long HALFHOUR = 30 * 60;
    public static final long FOURTYMIN = 40 * 60;
    public static final long SIXHOURS = NOTIFICTION_TEST_TIME ? 6 * 60 : 6 * 60 * 60;
    public static final long THREEDAYS = NOTIFICTION_TEST_TIME ? 12 * 60 : 3 * 24 * 60 * 60;
    public static final long FOURHOURS = 4 * 60 * 60;

}
