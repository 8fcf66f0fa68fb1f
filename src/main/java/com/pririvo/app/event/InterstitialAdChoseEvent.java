/*
 * A holder for one public unit-id string set by its constructor; the annotation silences
 * unused-member warnings.
 */
package com.pririvo.app.event;

@SuppressWarnings("unused")
public class InterstitialAdChoseEvent {

    public String unitAdId;

    public InterstitialAdChoseEvent(String unitAdId) {
        this.unitAdId = unitAdId;
    }
}
