/*
 * Carries a single public boolean outcome flag, set once by the constructor.
 */
package com.pririvo.app.event;

public class PurchaseSuccessEvent {

    public boolean isSuccess;

    public PurchaseSuccessEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

}
