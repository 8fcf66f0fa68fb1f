/*
 * Defines a mutable push-stage record: identity, status, code and message accessors, plus a
 * string-extra store whose mutators return the same object for chaining. It also names the extra
 * keys that the builder setters write under.
 */
package com.common.lib.flow.callback;

import android.os.Bundle;

import java.util.Map;

public interface ICallbackInfo {

    String EXTRA_ACTION_TIME = "action_time";

    String EXTRA_DEFAULT_GP = "is_google_play_default";

    String EXTRA_HAS_GP = "has_google_play";

    String EXTRA_HAS_ICON = "has_icon";

    String EXTRA_HAS_IMAGE = "has_big_img";

    String EXTRA_MSG_GID = "msg_gid";

    String EXTRA_MSG_ID = "msg_id";

    String EXTRA_NET_TYPE = "net";

    String EXTRA_NOTIFICATION_ENABLED = "has_permission";

    String EXTRA_RETRY_COUNT = "retry_count";

    String EXTRA_SHOW_TIME = "show_time";


    ICallbackInfo addExtra(String key, String info);

    /**
     * Takes one of the Status values; the annotation is checked only at compile time.
     */
    ICallbackInfo changeStatus(@Status int status);

    ICallbackInfo changeStatusCode(int code);

    ICallbackInfo changeStatusMsg(String msg);

    boolean containsExtraKey(String key);

    Map<String, String> extraToMap();

    String getChannelId();

    Bundle getExtra();

    String getExtraValue(String key);

    @Status
    int getStatus();

    int getStatusCode();

    String getStatusMsg();

    String getUniqueId();

    ICallbackInfo removeExtra(String key);

    String toString();
}
