package com.pririvo.app.event;

/**
 * Tells the home cleaner page that a job finished: 0 clean, 1-4 the card types of HiboardFragment.
 */
public class ChangeHomePageToAdPageEvent {
    public int type;

    public ChangeHomePageToAdPageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
