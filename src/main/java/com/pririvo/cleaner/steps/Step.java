package com.pririvo.cleaner.steps;

import android.content.Context;
import android.text.TextUtils;

import com.pririvo.cleaner.CleanerManager;
import com.pririvo.constant.TrackEvent;

/**
 * A singly linked chain: each step's doAction either finishes or calls doNext to run its
 * successor.
 */
public abstract class Step {
    public Step mNext;

    /**
     * Returns the step it was called on, not next, so chained calls all set this same step's
     * successor.
     */
    public Step setNext(Step next) {
        mNext = next;
        return this;
    }

    /**
     * At the end of the chain mNext is null and nothing happens.
     */
    public void doNext() {
        if (mNext != null) {
            mNext.doAction();
        }
    }

    public abstract void doAction();

    /**
     * For example, task type 3 with tag "usage" and errorId "1" gives "boost_usage_1". Any other
     * task type, or an empty comeFrom, sends nothing.
     */
    public void sendSuccessOrFailedEvent(Context context, String tag, String errorId) {
        String comeFrom = CleanerManager.getInstance().getComeFrom();
        int taskType = CleanerManager.getInstance().getTaskType();
        String eventId = null;
        if (taskType == 3) {
            eventId = "boost" + "_" + tag + "_" + errorId;
        } else if (taskType == 2) {
            eventId = "saver" + "_" + tag + "_" + errorId;
        } else if (taskType == 4) {
            eventId = "cooler" + "_" + tag + "_" + errorId;
        }
        if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(comeFrom)) {
            return;
        }
        TrackEvent.sendSensitivityEvent(context, eventId, "from", comeFrom);
    }
}
