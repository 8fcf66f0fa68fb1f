/*
 * Describes one permission request and assembles it through a fluent Builder. Builder setters
 * record the permissions, callbacks, retry and rationale limits, UI bundles and a bit set of
 * flags. build() checks the permissions and context, clamps the retry count, ORs in flags computed
 * by PermissionsDog, and hands the builder to a new Request. The Request keeps the context,
 * callbacks and pre-grant runnable itself and passes everything else to a Chain built from the
 * builder. request() submits the result to the PermissionsDog singleton, and
 * runOnGrantedBeforeRequest() either runs the stored action or reports every requested permission
 * as granted.
 */
package com.obtazo.talent.permissions;

import android.content.Context;
import android.os.Bundle;

import com.obtazo.talent.permissions.impls.DefaultUIFactory;
import com.obtazo.talent.permissions.proto.PermissionObserver;

import common.support.logging.util.LogMessageBuilder;

import java.util.Arrays;

/**
 *
 * 该类为发起一次权限请求的辅助类，可链式调用并设置一些请求属性，包括:<p/>
 * 1、设置请求的权限列表 {@link Builder#requestPermissions(String...)}，以及允许的回调，{@link Builder#callback(PermissionCallbacks)}和
 * {@link Builder#rationCallbacks(RationaleCallbacks)}<p/>
 *
 * 2、设置允许的重试次数 {@link Builder#maxRetryCount(int)} <p/>
 *
 * 3、设置允许的弹窗次数 {@link Builder#maxRationCount(int)} <p/>
 *
 * 4、设置请求权限UI相关以及一些特定的场景下UI辅助提示，具体见注释<p/>
 *
 */
public final class Request {

    /**
     * Zero flag value; passing it to setFlags clears every flag, including the two that a new
     * Builder sets by default.
     */
    public static final int FLAG_NONE = 0;

    /**
     * 权限集合中存在特殊权限，由 {@link Builder#build()} 自动标记
     */
    public static final int FLAG_FEATURE_PERMISSIONS = 0x00000001;

    /**
     * 适配Android系统版本低于Android 6.0时的请求权限问题
     */
    public static final int FLAG_ACCESS_LOW_API = 0x00000002;

    /**
     * The only method named after this flag, accurateCompatEnable, leaves mFlag unchanged, so the
     * bit is set only through setFlags or addFlags, and both of those strip it.
     */
    public static final int FLAG_ACCURATE_COMPAT = 0x00000004;

    /**
     * Its value covers bits 0x1 and 0x4, so the masks in setFlags and addFlags also strip
     * FLAG_FEATURE_PERMISSIONS and FLAG_ACCURATE_COMPAT.
     */
    public static final int FLAG_IGNORE_PROTOCOL = 0x00000005;

    /**
     * 上下文无效时，{@link Builder#build()} 不抛出异常
     */
    public static final int FLAG_IGNORE_EXCEPTIONS = 0x00000008;

    /**
     * Set in every new Builder; noticeOnDeniedPermanently(false) clears it.
     */
    public static final int FLAG_NOTICE_DENIED_PERMANENTLY = 0x00000010;

    /**
     * Set in every new Builder; showRationAutomic(false) clears it.
     */
    public static final int FLAG_RATIONAL_AUTO_MODE = 0x00000020;

    /**
     * No dedicated setter; it can only be set through setFlags or addFlags.
     */
    public static final int FLAG_RATIONAL_NEW_FIRST = 0x00000040;

    // 全局上下文
    public final Context mTarget;
    // 最终回调，可能为 null
    public final PermissionCallbacks mCallbacks;
    // 拒绝后的提示回调
    public final RationaleCallbacks mRationCallbacks;
    // 指示特殊处理的情况下要在请求发起前运行的代码
    public final Runnable mOnGrantedBeforeRunnable;
    // 请求责任链
    public final Chain mChain;

    /**
     * private默认构造，使用 {@link Request#asBuilder(Context)}
     * 进行构造
     */
    private Request(Builder builder) {
        mTarget = builder.mContext;
        // The Chain receives the whole builder, so flags, counts, permissions and bundles reach
        // the request only through the Chain. The other fields copy just the callbacks and the
        // runnable.
        mChain = new Chain(builder);
        mCallbacks = builder.mCallbacks;
        mRationCallbacks = builder.mRationCallbacks;
        mOnGrantedBeforeRunnable = builder.mOnGrantedBeforeRunnable;
    }

    /**
     * The only way to obtain a Builder, because the Builder constructor is private.
     */
    public static Builder asBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * 获取设置的最终回调，可能为null
     */
    public PermissionCallbacks getCallbacks() {
        return mCallbacks;
    }

    /**
     * 获取当前请求的责任链
     */
    public Chain getChain() {
        return mChain;
    }

    /**
     * 获取当前请求的上下文
     */
    public Context getContext() {
        return mTarget;
    }

    /**
     * 获取当前设置的拒绝后的提示回调，可能为null
     */
    public RationaleCallbacks getRationCallbacks() {
        return mRationCallbacks;
    }

    /**
     * 发起请求，交由 {@link PermissionsDog} 执行
     */
    public void request() {
        // Delegates the whole flow to the shared PermissionsDog instance; the Request holds no
        // state that tracks progress.
        PermissionsDog.getDefault().apply(this);
    }

    /**
     * 权限已授予时执行：设置了 {@link Builder#runOnGrantedBeforeRequest(Runnable)} 则只运行该动作，
     * 否则通知回调全部权限已授予并结束请求
     */
    public final void runOnGrantedBeforeRequest() {
        Runnable runnable = mOnGrantedBeforeRunnable;
        // A stored action replaces the callback path entirely, so in that case neither callback
        // method is called.
        if (runnable != null) {
            runnable.run();
            return;
        }
        PermissionObserver callbacks = mCallbacks;
        if (callbacks != null) {
            // Reports the full permission array held by the chain as granted, not a filtered
            // subset. PermissionObserver is a supertype of PermissionCallbacks, so the same object
            // receives both calls.
            callbacks.onPermissionGranted(0, Arrays.asList(getChain().getPermissions()), true);
            mCallbacks.onFinishPermissionRequest(1);
        }
    }

    /**
     * All fields are public and mutable, and build() writes back to mFlag and mMaxRetryCount, so a
     * builder that is reused keeps the normalised values.
     */
    public static class Builder {

        public final Context mContext;
        public String[] requestPermissions;

        /**
         * Default is 0x10 | 0x20 = 0x30, which means permanent-denial notice plus automatic
         * rationale mode.
         */
        public int mFlag =
                  FLAG_NOTICE_DENIED_PERMANENTLY
                | FLAG_RATIONAL_AUTO_MODE
                ;

        // 流程控制相关
        public int mMaxRetryCount = 0;
        /**
         * Unlike mMaxRetryCount, this value is not clamped in build(), so a negative value passes
         * through unchanged.
         */
        public int mMaxShowRationCount = 1;

        public RationaleCallbacks mRationCallbacks;
        public PermissionCallbacks mCallbacks;
        public Runnable mOnGrantedBeforeRunnable;

        // UI引导相关
        public Bundle mRationaleBundle;
        /**
         * Filled by the appSettingsBundle overloads. The rationale overloads fill
         * mRationaleBundle.
         */
        public Bundle mGuideBundle;

        private Builder(Context context) {
            this.mContext = context;
        }

        /**
         * 设置或清除 {@link #FLAG_ACCESS_LOW_API}
         */
        @Deprecated
        public Builder accessBelowApi23(boolean flag) {
            // Toggles a single bit and leaves the other flags untouched.
            if (flag) {
                mFlag |= FLAG_ACCESS_LOW_API;
            } else {
                mFlag &= ~FLAG_ACCESS_LOW_API;
            }
            return this;
        }

        /**
         * 添加标志位，其中 {@link #FLAG_FEATURE_PERMISSIONS} 和 {@link #FLAG_IGNORE_PROTOCOL} 的位会被忽略
         */
        public Builder addFlags(int flags) {
            // Merges with the existing flags after masking. For example, addFlags(0x45) with the
            // default 0x30 gives 0x45 & ~0x5 = 0x40, and 0x40 | 0x30 = 0x70.
            mFlag = flags & ~(FLAG_FEATURE_PERMISSIONS | FLAG_IGNORE_PROTOCOL)
                    | mFlag;
            return this;
        }

        /**
         * 独立设置引导参数
         *
         * @see Builder#appSettingsBundle(Bundle)
         */
        public Builder appSettingsBundle(String rtn, String rtm) {
            // The String overloads build a bundle with DefaultUIFactory and route it through
            // appSettingsBundle(Bundle), so mGuideBundle is the only field they set.
            return appSettingsBundle(DefaultUIFactory.toDefaultRationBundle(rtn, rtm));
        }

        /**
         * 独立设置引导参数
         *
         * @see Builder#appSettingsBundle(Bundle)
         */
        public Builder appSettingsBundle(String rtn, String rtm, String positiveText) {
            // Passes null for the third text and 0 for drawRes, matching the five-argument
            // overload.
            return appSettingsBundle(DefaultUIFactory.toDefaultRationBundle(rtn, rtm, null, positiveText, 0));
        }

        /**
         * 独立设置引导参数
         *
         * @see Builder#appSettingsBundle(Bundle)
         */
        public Builder appSettingsBundle(String rtn, String rtm, String rtmm, String positiveText, int drawRes) {
            return appSettingsBundle(DefaultUIFactory.toDefaultRationBundle(rtn, rtm, rtmm, positiveText, drawRes));
        }

        /**
         * 设置应用设置页引导的参数
         *
         * @see Builder#rationaleBundle
         */
        public Builder appSettingsBundle(Bundle guideBundle) {
            this.mGuideBundle = guideBundle;
            return this;
        }

        /**
         * Step order matters. Validation comes first, then feature detection, then the compat
         * flags, which are computed from an mFlag that already carries the feature bit.
         */
        public Request build() {
            // 权限集合不能为空
            if (null == requestPermissions || requestPermissions.length <= 0) {
                throw new IllegalArgumentException("request permissions can not be null or empty");
            }

            // With FLAG_IGNORE_EXCEPTIONS set, an invalid or null context does not stop the build,
            // and the Request is created holding it.
            if (!Predictions.isValidateContext(mContext)
                    && (mFlag & FLAG_IGNORE_EXCEPTIONS) == 0) {
                throw new IllegalArgumentException(LogMessageBuilder.begin("can not request permission when context ")
                        .append(mContext == null ? ("=null") : ("is finish or destroyed")).toString());
            }

            // Only negative retry counts are corrected. For example, maxRetryCount(-3) becomes 0,
            // and 5 stays 5.
            if (0 > mMaxRetryCount) {
                mMaxRetryCount = 0;
            }

            // 检测集合中是否存在特殊权限集合，有则标记
            if (PermissionsDog.getDefault().isFeaturePermission(mContext, requestPermissions)) {
                mFlag |= FLAG_FEATURE_PERMISSIONS;
            }
            // The compat result may add bits but cannot add FLAG_FEATURE_PERMISSIONS, so only
            // isFeaturePermission decides that bit. ORing also means no flag that is already set
            // can be cleared here.
            mFlag |= (PermissionsDog.getDefault().compatPermissionCharacteristics(mContext, requestPermissions, mFlag) & ~FLAG_FEATURE_PERMISSIONS);

            return new Request(this);
        }

        /**
         * 权限处理后需要通知结果的观察者
         */
        public Builder callback(PermissionCallbacks callbacks) {
            this.mCallbacks = callbacks;
            return this;
        }

        /**
         * 获取当前标志位集合
         */
        public int getFlags() {
            return mFlag;
        }

        /**
         * 获取 open setting
         */
        public Bundle getGuideBundle() {
            return mGuideBundle;
        }

        /**
         * 获取 show ration max count
         */
        public int getMaxRationaleCount() {
            return mMaxShowRationCount;
        }

        /**
         * 获取余次重试
         */
        public int getMaxRetryCount() {
            return mMaxRetryCount;
        }

        /**
         * 获取 ration
         */
        public Bundle getRationaleBundle() {
            return mRationaleBundle;
        }

        /**
         * 返回当前请求集合
         */
        public String[] getRequestPermissions() {
            return requestPermissions;
        }

        /**
         * @see #FLAG_IGNORE_EXCEPTIONS
         */
        @Deprecated
        public Builder ignoreExceptions() {
            mFlag |= FLAG_IGNORE_EXCEPTIONS;
            return this;
        }

        /**
         * 最大显示引导次数
         *
         * @see #rationCallbacks(RationaleCallbacks)
         */
        public Builder maxRationCount(int maxShowRationCount) {
            // Stored as given, with no range check.
            this.mMaxShowRationCount = maxShowRationCount;
            return this;
        }

        /**
         * 重试的最大循环次数，负数在构建时按 0 处理
         */
        public Builder maxRetryCount(int count) {
            this.mMaxRetryCount = count;
            return this;
        }

        /**
         * @see #FLAG_NOTICE_DENIED_PERMANENTLY
         * @see Builder#setFlags(int)
         */
        public Builder noticeOnDeniedPermanently(boolean flag) {
            if (flag) {
                mFlag |= FLAG_NOTICE_DENIED_PERMANENTLY;
            } else {
                mFlag &= ~FLAG_NOTICE_DENIED_PERMANENTLY;
            }
            return this;
        }

        /**
         * 权限被拒绝时的提示回调
         * @see #requestPermissions(String...)
         * @see #maxRetryCount(int)
         */
        public Builder rationCallbacks(RationaleCallbacks rationaleCallbacks) {
            this.mRationCallbacks = rationaleCallbacks;
            return this;
        }

        /**
         * 拒绝后的自定义UI引导参数
         */
        public Builder rationaleBundle(Bundle bundle) {
            this.mRationaleBundle = bundle;
            return this;
        }

        /**
         * 独立设置拒绝后的引导参数
         *
         * @see Builder#rationaleBundle(Bundle)
         */
        public Builder rationaleBundle(String rtn, String rtm) {
            mRationaleBundle = DefaultUIFactory.toDefaultRationBundle(rtn, rtm);
            return this;
        }

        /**
         * 独立设置拒绝后的引导参数
         *
         * @see Builder#rationaleBundle(Bundle)
         */
        public Builder rationaleBundle(String rtn, String rtm, String positiveText) {
            mRationaleBundle = DefaultUIFactory.toDefaultRationBundle(rtn, rtm, null, positiveText, 0);
            return this;
        }

        /**
         * 独立设置拒绝后的引导参数
         *
         * @see Builder#rationaleBundle(Bundle)
         */
        public Builder rationaleBundle(String rtn, String rtm, String rtmm, String positiveText, int drawRes) {
            mRationaleBundle = DefaultUIFactory.toDefaultRationBundle(rtn, rtm, rtmm, positiveText, drawRes);
            return this;
        }

        /**
         * 设置请求的权限集合
         */
        public Builder requestPermissions(String... permissions) {
            // Replaces the array reference on each call rather than appending, so only the last
            // call counts.
            requestPermissions = permissions;
            return this;
        }

        /**
         * 设置 {@link Request#runOnGrantedBeforeRequest()} 时执行的动作，设置后替代默认的授权回调
         */
        public Builder runOnGrantedBeforeRequest(Runnable action) {
            this.mOnGrantedBeforeRunnable = action;
            return this;
        }

        /**
         * 设置标志位，其中 {@link #FLAG_FEATURE_PERMISSIONS} 和 {@link #FLAG_IGNORE_PROTOCOL} 的位会被忽略
         */
        public Builder setFlags(int flags) {
            // Overwrites all flags, including the defaults. For example, setFlags(0x40) leaves
            // 0x40 and drops 0x30.
            this.mFlag = flags & ~(FLAG_FEATURE_PERMISSIONS | FLAG_IGNORE_PROTOCOL);
            return this;
        }

        /**
         * 设置或清除 {@link #FLAG_RATIONAL_AUTO_MODE}
         */
        public Builder showRationAutomic(boolean flag) {
            // Toggles only the automatic rationale bit.
            if (flag) {
                mFlag |= FLAG_RATIONAL_AUTO_MODE;
            } else {
                mFlag &= ~FLAG_RATIONAL_AUTO_MODE;
            }
            return this;
        }

        /**
         * 已废弃，不做任何处理
         *
         * @see #FLAG_ACCURATE_COMPAT
         */
        @Deprecated
        public Builder accurateCompatEnable(boolean flag) {
            // The flag is ignored and mFlag is not touched.
            return this;
        }
    }
}
