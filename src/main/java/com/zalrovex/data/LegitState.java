package com.zalrovex.data;

/**
 * Verdict on an app's signing certificates. NetworkUtils.parseLegitResults keeps the state with the
 * lowest ordinal over all certificates, so the order is: not legit beats legit beats unknown.
 */
public enum LegitState {
    NOT_LEGIT(0),
    LEGIT(1),
    UNKNOWN(999);

    public final int value;

    LegitState(int value) {
        this.value = value;
    }

    /**
     * Unlisted values, and 999 (the server's "null"), give UNKNOWN.
     */
    public static LegitState getLegitStateFromValue(int value) {
        for (LegitState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
