package com.torvenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;

public class LoginTest extends SdkTestSupport {

    @Test
    public void loginWithoutServerLoadsBundledPluginAndSignsIn() throws Exception {
        BMApi api = BMApi.newInstance(game, 1001, "open");
        Bundle account = login(api);
        assertNotNull(account);
        assertEquals(10001, account.getInt("com.torvenix.sdk.UID"));
        assertTrue(account.getBoolean("isAuthenticated"));
        assertEquals(1001, pluginField("com.torvenix.plugin.mvp.BmPluginInIt", "gameId"));
        assertTrue(new java.io.File(game.getFilesDir(), "BmPlugin.apk").exists());

        Bundle again = login(api);
        assertEquals(10001, again.getInt("com.torvenix.sdk.UID"));
    }
}
