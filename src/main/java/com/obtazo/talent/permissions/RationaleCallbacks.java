package com.obtazo.talent.permissions;

/**
 * Accepted runs before the system request is made. Denied runs before the request finishes as
 * denied.
 */
public interface RationaleCallbacks {

    /**
     * When User Accept Given Rationale Permission
     *
     * @param chain Chain
     */
    void onRationaleAccepted(Chain chain);

    /**
     * When User Denied Given Rationale Permission
     *
     * @param chain Chain
     */
    void onRationaleDenied(Chain chain);
}
