/*
 * Callbacks for a two-button dialog's negative and positive clicks.
 */
package com.pririvo.mvp.ui.dialog;

public interface OnActionListener {

    void onNegativeClick();

    void onPostiveClick();

}
