/*
 * Uses reflection on hidden Android framework fields to reach the process-wide IActivityManager
 * singleton and wrap it in a dynamic proxy built with ProxyInvokeHandler.
 * hookActivityManagerNative reads the static ActivityManagerNative.gDefault, pulls the real
 * instance out of its Singleton.mInstance field and writes the proxy back in its place.
 * hookActivityManagerService starts from ActivityManager.IActivityManagerSingleton instead.
 */
package com.pririvo.mvp.ui.hiboard.hook;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

public class ServiceProxy {

    public static void hookActivityManagerNative() throws ClassNotFoundException,
            IllegalAccessException, NoSuchFieldException {
        Field fieldDefault = Class.forName("android.app.ActivityManagerNative")
                .getDeclaredField("gDefault");
        // gDefault is not public, so access must be opened first; get(null) works because the
        // field is static.
        fieldDefault.setAccessible(true);
        Object singleTon = fieldDefault.get(null);

        Field fieldMInstance = Class.forName("android.util.Singleton")
                .getDeclaredField("mInstance");
        fieldMInstance.setAccessible(true);
        // mInstance is an instance field, so it is read from the gDefault singleton object rather
        // than statically.
        Object rawIActivityManager = fieldMInstance.get(singleTon);

        Class<?> IActivityManagerClz = Class.forName("android.app.IActivityManager");
        // The proxy implements only IActivityManager, loaded by name, and is defined in the
        // current thread's context class loader.
        Object proxy = Proxy.newProxyInstance(
                Thread.currentThread().getContextClassLoader(),
                new Class<?>[]{IActivityManagerClz},
                new ProxyInvokeHandler(rawIActivityManager));

        //把gDefault的值替换成我们的动态代理对象
        fieldMInstance.set(singleTon, proxy);
    }

    public static void hookActivityManagerService() throws ClassNotFoundException,
            IllegalAccessException, NoSuchFieldException {

        Field iActivityManagerSingletonField = Class.forName("android.app.ActivityManager").getDeclaredField(
                "IActivityManagerSingleton");
        iActivityManagerSingletonField.setAccessible(true);
        // Static field, so it is read with a null receiver, like gDefault above.
        Object singleton = iActivityManagerSingletonField.get(null);
        Class<?> IActivityManager = Class.forName("android.app.IActivityManager");
        // The proxy is created but not installed into the singleton
        Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class<?>[] { IActivityManager },
                new ProxyInvokeHandler(singleton));

        Field mInstance = Class.forName("android.util.Singleton").getDeclaredField("mInstance");
        mInstance.setAccessible(true);
    }

    public static final String EXTRA_TARGET_INTENT = "extra_target_intent";
}
