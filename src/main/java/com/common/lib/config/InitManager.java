package com.common.lib.config;

/**
 * Hook that GlobalConfig.init runs once the process-wide context is set: it records that the library was
 * initialised.
 */
public final class InitManager {

    public static final InitManager sInstance = new InitManager();

    public boolean mInited;

    public static InitManager getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        mInited = true;
    }
}
