package com.common.lib.statistical.privacy;

import android.app.Activity;
import android.content.Context;

import com.common.lib.protocol.impl.ImplUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 隐私协议的管理器：统计的控制处理的接口。
 * 由隐私控制判断是否允许发送数据。
 */
public abstract class PrivacyManager {

    //region MODEL:Level/Status/IPrivacyDialogListener

    /**
     * 设定当前隐私等级记录
     *
     */
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.CLASS)
    public @interface Level {
        /** 默认同意 */
        int DEFAULT_AGREE = 1;
        /** 必须进行选择 */
        int AGREE_OR_REFUSED = 2;
    }

    /**
     * 最后的选择记录
     *
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface Status {
        /** 没有选择记录 */
        int NULL_PRIVACY = 0;

        /** 拒绝隐私保护 */
        int REFUSED_PRIVACY = 1;

        /** 同意隐私保护 */
        int AGREE_PRIVACY = 2;
    }

    /**
     * 隐私协议消息监听器
     *
     */
    public interface IPrivacyDialogListener {
        /**
         * 在隐私窗口弹出时反馈
         */
        void onShow();

        /**
         * 窗口关闭时反馈当前的隐私等级与选择记录
         */
        void onDismissed(int level, int status);
    }
    //endregion MODEL

    public static PrivacyManager getInstance() {
        // Returns whatever instance ImplUtil supplies for this class. This class keeps no instance
        // itself. Level values are ordered: PrivacyManagerImpl treats any level at or above
        // AGREE_OR_REFUSED as needing explicit agreement. The Status values reach listeners only
        // through onDismissed. The @Level marker does not limit which ints the compiler accepts.
        return ImplUtil.getInstance(PrivacyManager.class);
    }


    /**
     * 设置当前需要进行的隐私等级
     * @param context 上下文，不为空
     * @param level 操作的等级，如欧洲地区，等级为<code>{@link Level#AGREE_OR_REFUSED}</code>
     */
    public abstract PrivacyManager setPrivacyLevel(Context context, @Level int level);

    /**
     * 获取当前的设定
     * @param context 上下文，若不传，则选择默认
     * @return  当前应该执行的操作等级，<code>{@link Level}</code>
     */
    public abstract int getPrivacyLevel(Context context);

    /**
     * 判断当前是否需要显示隐私窗口
     * 用户既未同意也未拒绝时需要显示
     * @param context 上下文
     * @return true表示需要显示，否者false
     */
    public abstract boolean needShowPrivacyDialog(Context context);

    /**
     * 手动触发界面显示的接口，默认提供的窗口
     * @param iPrivacyDialogListener 窗口关闭的消息触发返回器，不建议为空
     */
    public abstract void showPrivacyDialog(Activity activity, IPrivacyDialogListener iPrivacyDialogListener);

    /**
     * 手动触发界面显示的接口，支持本地化显示效果
     * @param iPrivacyDialogListener 窗口关闭的消息触发返回器，不建议为空
     * @param iPrivacyStyleController 控制样式的接口，可为空，实际为不进行变换
     */
    public abstract void showPrivacyDialog(Activity activity, IPrivacyDialogListener iPrivacyDialogListener, PrivacyStyleController iPrivacyStyleController);

    /**
     * 显示的接口：弹出窗口，显示Privacy Policy（隐私协议）
     * @param iPrivacyDialogListener 窗口关闭的消息触发返回器，不建议为空
     */
    public abstract void showDescOfPrivacyDialog(Activity activity, IPrivacyDialogListener iPrivacyDialogListener);

    /**
     * 显示的接口：弹出窗口，显示 Terms of Use（使用协议）
     * @param iPrivacyDialogListener 窗口关闭的消息触发返回器，不建议为空
     */
    public abstract void showDescOfTermsDialog(Activity activity, IPrivacyDialogListener iPrivacyDialogListener);


    /**
     * 初始化一些变量
     * @param context 上下文
     */
    public abstract PrivacyManager init(Context context);

    /**
     * 是否可以发送数据
     * @param context 上下文，若传入空，则选择默认
     * @param willCheckPrivacy 是否对隐私权限检查
     * @return true可以，否者false
     */
    public abstract boolean canSendEvent(Context context, boolean willCheckPrivacy);

    /**
     * 设置用户是否同意数据收集
     * @param context 上下文
     */
    public abstract void setUserAgreeAuthorizeDataCollection(Context context, boolean isUserAgree);

    /**
     * 用户是否已同意数据收集
     * @param context 上下文，若不传，则选择默认
     * @return true表示已同意，false表示未同意
     */
    public abstract boolean isUserAgreeAuthorizeDataCollection(Context context);

    /**
     * 设置用户是否拒绝数据收集
     * @param context 上下文
     */
    public abstract void setUserRefusedAuthorizeDataCollection(Context context, boolean isUserRefused);

    /**
     * 用户是否已拒绝数据收集
     * @param context 上下文，若不传，则选择默认
     * @return true表示已拒绝，false表示未拒绝
     */
    public abstract boolean isUserRefusedAuthorizeDataCollection(Context context);

    /**
     * 获取当前隐私策略的版本
     */
    public abstract int getPrivacyVersion();

    /**
     * 设置当前的版本号
     * @param version 当前需要设置的协议版本
     */
    public abstract PrivacyManager setPrivacyVersion(int version);

    /**
     * 获取当前的隐私策略的地址
     */
    public abstract String getPrivacyUrl();

    /**
     * 设置当前的隐私策略地址
     * @param url 当前地址
     */
    public abstract PrivacyManager setPrivacyUrl(String url);

    /**
     * 获取当前的使用协议的地址
     */
    public abstract String getTermsOfUse();

    /**
     * 设置当前的使用协议地址
     * @param url 当前地址
     */
    public abstract PrivacyManager setTermsOfUse(String url);


    /**
     * 获取当前使用的 icon id
     */
    public abstract int getIconRes();

    /**
     * 设置当前的隐私策略的对应 icon id
     * @param iconRes 当前的 icon id
     */
    public abstract PrivacyManager setIconRes(int iconRes);


    /**
     * 获取当前的名字id
     */
    public abstract int getNameRes();

    /**
     * 设置当前的隐私策略的对应 Name id
     * @param nameRes 当前的Name id
     */
    public abstract PrivacyManager setNameRes(int nameRes);

}
