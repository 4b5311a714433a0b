/*
 * Stand-in for the login and payment plugin (a sign-in and billing service, not rebuilt): signs a
 * stand-in account in and tells the host through the login listener.
 */
package com.torvenix.plugin.mvp.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torvenix.bamenshenqi.hostandpluginnews.BmNews280Manange;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BaseEntity;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BmNewInfoEntity;
import com.torvenix.dynamicload.internal.PluginActivity;

public class BmLoginActiivty implements PluginActivity {
    public static final int STAND_IN_UID = 10001;

    @Override
    public void onCreate(Activity proxy, Bundle extras) {
        BmNewInfoEntity account = new BmNewInfoEntity("standin-" + STAND_IN_UID, STAND_IN_UID, true, "2000-01-01");
        if (BmNews280Manange.loginListener != null) {
            BmNews280Manange.loginListener.onSccueess(new BaseEntity(256, account));
        }
        proxy.finish();
    }
}
