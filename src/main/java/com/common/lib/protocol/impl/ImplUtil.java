/*
 * Finds and caches one implementation object per requested class by a naming rule: the simple name
 * gains an "Impl" suffix. The class is loaded through this class's loader and built with its
 * no-argument constructor, even a private one. Results go into a synchronized map, so later calls
 * return the same object. When loading fails, the default call throws a RuntimeException, while
 * the suppressing call caches and returns null.
 */
package com.common.lib.protocol.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImplUtil {
    /**
     * Keys are the requested classes. A value can be null after a suppressed failure, which is why
     * lookups test containsKey rather than checking for null.
     */
    public static final Map<Class, Object> sMap = Collections.synchronizedMap(new HashMap<>());

    public ImplUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> c) {
        return getInstance(c, false);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> c, boolean supressException) {
        if (sMap.containsKey(c)) {
            return (T) sMap.get(c);
        } else {
            // Locks on the requested class so different classes resolve in parallel. It then
            // checks the map again, so two racing threads build only one instance.
            synchronized (c) {
                if (sMap.containsKey(c)) {
                    return (T) sMap.get(c);
                } else {
                    String className = c.getName();
                    String simpleName = c.getSimpleName();
                    // For com.x.IFoo this loads com.x.IFooImpl; replace changes every occurrence
                    // of the simple name within the full name.
                    className = className.replace(simpleName, simpleName + "Impl");
                    T instance = null;
                    Exception exception = null;

                    try {
                        Class cls = ImplUtil.class.getClassLoader().loadClass(className);
                        Constructor constructor = cls.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        instance = (T) constructor.newInstance();
                    } catch (ClassNotFoundException e) {
                        exception = e;
                    } catch (IllegalAccessException e) {
                        exception = e;
                    } catch (InstantiationException e) {
                        exception = e;
                    } catch (NoSuchMethodException e) {
                        exception = e;
                    } catch (InvocationTargetException e) {
                        exception = e;
                    }

                    if (exception != null) {
                        exception.printStackTrace();
                    }

                    // With supressException true, a null instance is still cached, so later calls
                    // return null without trying to load again.
                    if (instance == null && !supressException) {
                        throw new RuntimeException(simpleName + "Impl获取失败", exception);
                    } else {
                        synchronized (sMap) {
                            sMap.put(c, instance);
                        }

                        return instance;
                    }
                }
            }
        }
    }
}
