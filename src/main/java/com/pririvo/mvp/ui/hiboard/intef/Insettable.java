package com.pririvo.mvp.ui.hiboard.intef;

import android.graphics.Rect;

/**
 * An interface which allows setting insets
 */
public interface Insettable {

    /**
     * Called with the inset for each edge held in the Rect.
     */
    void setInsets(Rect insets);
}
