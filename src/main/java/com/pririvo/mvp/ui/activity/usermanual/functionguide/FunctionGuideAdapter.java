/*
 * Holds a constructor that takes a Context and does nothing with it.
 */
package com.pririvo.mvp.ui.activity.usermanual.functionguide;

import android.content.Context;

/**
 * 功能指引
 */

public class FunctionGuideAdapter {
    public FunctionGuideAdapter(Context context) {
    }
}
