/*
 * Invocation handler for java.lang.reflect.Proxy that keeps the object passed at construction in
 * mBase.
 */
package com.pririvo.mvp.ui.hiboard.hook;

import com.pririvo.mvp.ui.notification.NotificationUiService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ProxyInvokeHandler implements InvocationHandler {

    public final Object mBase;

    /**
     * Fully qualified class name of NotificationUiService, taken from its class literal.
     */
    public static final String PROXY_SERVICE_NAME = NotificationUiService.class.getName();

    public ProxyInvokeHandler(Object base) {
        mBase = base;
    }

    @Override
    public Object invoke(Object proxy, Method method, final Object[] args) {
        return null;
    }
}
