/*
 * A class with only an empty constructor, so instances carry no data.
 */
package com.pririvo.app.event;

public class CleanStartEvent {

    public CleanStartEvent() {
    }
}
