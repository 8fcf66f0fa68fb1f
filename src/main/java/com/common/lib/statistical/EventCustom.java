/*
 * Describes a custom event that carries a type bitmask and a callback. Builder stamps each
 * instance with the next value of a static counter as its id. Equality and hashing use only that
 * id, so instances from separate build calls are never equal. onSendEvent forwards to the callback
 * with itself and the given backend, and does nothing when either is null.
 */
package com.common.lib.statistical;

import android.content.Context;
import android.os.Bundle;

public final class EventCustom implements Cloneable {

    public static int EVENT_CUSTOM_ID = 0;

    public OnEventCustomSend mOnEventCustomSend;
    public int mEventId;
    public int mTypes;

    private EventCustom(){}

    public int getEventId() {
        return mEventId;
    }

    public int getTypes() {
        return mTypes;
    }

    public void onSendEvent(Context context, AbsEventAble eventAble, Bundle bundle) {
        if(mOnEventCustomSend != null && eventAble != null) {
            mOnEventCustomSend.onEvent(context, this, eventAble, bundle);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof EventCustom) {
            return this.equals((EventCustom)obj);
        }
        return false;
    }

    public boolean equals(EventCustom eventCustom) {
        return eventCustom != null && eventCustom.mEventId == this.mEventId;
    }

    @Override
    public int hashCode() {
        return mEventId ;
    }

    public interface OnEventCustomSend {
        /**
         *
         * @param context
         * @param eventCustom 这里是 eventCustom 本身.
         * @param eventAble 是 设置当前EventCustom 的事件
         */
        void onEvent(Context context, EventCustom eventCustom, AbsEventAble eventAble, Bundle extra);
    }

    public static final class Builder {

        public EventCustom custom;

        public Builder() {
            custom = new EventCustom();
        }

        public Builder addType(int type) {
            // Types are ORed together, so addType(1) then addType(4) gives 5; adding the same bit
            // twice changes nothing.
            custom.mTypes |= type;
            return this;
        }

        public Builder setAction(OnEventCustomSend action) {
            custom.mOnEventCustomSend = action;
            return this;
        }

        public synchronized EventCustom build() {
            synchronized (EventCustom.class) {
                // The class lock guards the shared counter across all Builder instances, because
                // build's own synchronized locks only one builder. Ids start at 0 and go up by one
                // per build.
                custom.mEventId = EVENT_CUSTOM_ID++;
            }
            return custom;
        }


    }


}
