/*
 * Holds the analytics event names for recovery; the update manager sends the notify name when it
 * posts a recovery notification.
 */
package com.common.lib.update;

public class EventNames {

    /**提示*/
    public static final String EVENT_NAME_LIB_RECOVERY_SHOW = "lib_recovery_show";

    /**通知*/
    public static final String EVENT_NAME_LIB_RECOVERY_NOTIFY = "lib_recovery_notify";

    /**点击*/
    public static final String EVENT_NAME_LIB_RECOVERY_CLICK = "lib_recovery_click";

}
