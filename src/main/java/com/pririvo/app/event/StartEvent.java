package com.pririvo.app.event;

public class StartEvent {

    /**
     * Has no fields, so only the event type reaches receivers.
     */
    public StartEvent() {
    }
}
