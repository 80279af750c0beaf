/*
 * Checks under Robolectric that VKLogin's initSDK and logout each report code 0 and success at
 * once, since Callbacks.take reads what was recorded without waiting.
 */
package com.renrovan.sdk.auth.vk;

import static org.junit.Assert.assertEquals;

import com.renrovan.Callbacks;
import com.renrovan.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VKLoginTest {

    @Test
    public void initAndLogoutReportSuccess() {
        Callbacks callbacks = new Callbacks();
        VKLogin.initSDK(Host.activity(), callbacks);
        VKLogin.logout();
        assertEquals("initCallback(0, success)", callbacks.take("initCallback"));
        assertEquals("logoutCallback(0, success)", callbacks.take("logoutCallback"));
    }
}
