package com.common.lib.statistical.privacy;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 对需要显示的样式（icon/name/privacy/action）进行控制
 */
public interface PrivacyStyleController {

    /**
     * 获取当前显示的信息的字体颜色
     * @return color String，如："#FFFFFF", 为空表示使用默认的颜色
     */
    String getPrivacyTextColor();

    /**
     * 获取当前显示的信息中链接的字体颜色
     * @return color String，如："#FFFFFF", 为空表示使用默认的颜色，{@link #getPrivacyTextColor()}
     */
    String getPrivacyTextURLColor();

    /**
     * 对背景进行控制，如不需要修改，则不进行调用
     * @param bg view
     */
    void onControllerBg(View bg);

    /**
     * 对icon进行控制，如不需要修改，则不进行调用
     * @param icon image view
     */
    void onControllerIcon(ImageView icon);

    /**
     * 对名字进行控制，如不需要修改，则不进行调用
     * @param name 名字
     */
    void onControllerName(TextView name);

    /**
     * 对隐私信息进行控制，如不需要修改，则不进行调用
     * @param info 隐私提示
     */
    void onControllerPrivacyInfo(TextView info);

    /**
     * 对点击的动作按钮进行控制，如不需要修改，则不进行调用
     * @param action 需要点击的按钮
     */
    void onControllerAction(Button action);

}
