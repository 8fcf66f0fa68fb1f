/*
 * A small holder for one public status string, set by the constructor and returned unchanged by
 * the getter.
 */
package com.pririvo.app.event;

public class AdCloseStartAnimEvent {


    public String adStatus;

    public AdCloseStartAnimEvent(String adStatus) {

        this.adStatus = adStatus;
    }

    public String getAdStatus() {
        return adStatus;

    }
}
