/*
 * A class with no fields and only an empty constructor, so its instances carry no payload.
 */
package com.pririvo.app.event;

public class FinishGuideFinishEvent {

    public FinishGuideFinishEvent() {
    }
}
