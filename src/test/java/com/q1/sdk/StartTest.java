package com.q1.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.q1.survival.Q1OverseaSDK;

import org.junit.Test;

public class StartTest extends SdkTestBase {
    @Test
    public void gameStartsSdkAndLoginShowsPage() throws Exception {
        launchGame();
        assertTrue(Q1OverseaSDK.getInstance().init("SDKManager", "OnMessage"));
        Q1OverseaSDK.getInstance().login();
        idle();
        assertEquals(true, topPage().isShowing());
    }
}
