/*
 * A holder for a single public boolean flag set by its constructor.
 */
package com.pririvo.app.event;

public class CleanInAppEvent {

    public boolean isAutoClean;

    public CleanInAppEvent(boolean isAutoClean) {
        this.isAutoClean = isAutoClean;
    }

}
