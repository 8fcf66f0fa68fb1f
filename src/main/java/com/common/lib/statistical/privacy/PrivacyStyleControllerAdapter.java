/*
 * Style controller that changes nothing: both colour getters return null, which the dialog takes
 * as keeping its default colours, and every view hook is empty.
 */
package com.common.lib.statistical.privacy;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 使用默认配置的{@link PrivacyStyleController}
 */
public class PrivacyStyleControllerAdapter implements PrivacyStyleController {

    @Override
    public String getPrivacyTextColor() {
        return null;
    }

    @Override
    public String getPrivacyTextURLColor() {
        return null;
    }

    /**
     * Subclasses can override just the hooks they need, and the rest leave the views as the dialog
     * built them.
     */
    @Override
    public void onControllerBg(View bg) {

    }

    @Override
    public void onControllerIcon(ImageView icon) {

    }

    @Override
    public void onControllerName(TextView name) {

    }

    @Override
    public void onControllerPrivacyInfo(TextView info) {

    }

    @Override
    public void onControllerAction(Button action) {

    }
}
