package com.pririvo.mvp.ui.hiboard.hook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceProxyTest {

    @Test
    public void activityManagerServiceHookReadsThePrivateSingleton() throws Exception {
        // the platform has IActivityManagerSingleton; reading it must not be refused
        ServiceProxy.hookActivityManagerService();
    }
}
