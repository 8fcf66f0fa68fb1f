/*
 * Base for a fallback controller that claims every event, so subclasses decide only whether to
 * send.
 */
package com.common.lib.statistical.firebase.extra;

import android.content.Context;

import com.common.lib.statistical.firebase.EventController;

/**
 * 默认的控制，对所有 Event 都进行控制
 */
abstract public class DefaultEventController extends EventController {

    @Override
    public final boolean needController(Context context, String eventName) {
        return true;
    }
}
