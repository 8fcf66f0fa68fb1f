/*
 * Declares the permission check as a replaceable hook, plus a static Factory that routes every
 * check through one shared AndroidOSProxy instance, so callers use Factory.checkSelfPermission
 * instead of holding their own proxy.
 */
package com.obtazo.talent.permissions.proto;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obtazo.talent.permissions.impls.AndroidOSProxy;

/**
 * 系统接口代理，方便模拟
 *
 */
public interface OSCheckerProxy {

    /**
     * 对应 {@link ContextCompat#checkSelfPermission(Context, String)}
     *
     * @param target     上下文
     * @param permission 权限
     */
    int checkSelfPermission(@NonNull Context target, @NonNull String permission);

    class Factory {
        /**
         * Created once when Factory is first loaded; the reference is final, so it cannot be
         * swapped afterward.
         */
        public static final OSCheckerProxy sProxy = new AndroidOSProxy();

        public static int checkSelfPermission(@NonNull Context target, @NonNull String permission) {
            return sProxy.checkSelfPermission(target, permission);
        }
    }
}
