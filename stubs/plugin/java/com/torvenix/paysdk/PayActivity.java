/*
 * Stand-in for the login and payment plugin (a sign-in and billing service, not rebuilt): answers
 * an order unpaid (-1), unless a test has set nextCode to pay (0) or cancel (-400) first.
 */
package com.torvenix.paysdk;

import android.app.Activity;
import android.os.Bundle;

import com.torvenix.bamenshenqi.hostandpluginnews.BmNewsManange;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BaseEntity;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.BmPayEntity;
import com.torvenix.dynamicload.internal.PluginActivity;

public class PayActivity implements PluginActivity {
    public static int nextCode = -1;

    @Override
    public void onCreate(Activity proxy, Bundle extras) {
        Bundle order = extras.getBundle("paysdk");
        int code = nextCode;
        nextCode = -1;
        String msg = code == 0 ? "支付成功" : code == -400 ? "取消支付" : "未支付";
        if (BmNewsManange.payListener != null) {
            BmNewsManange.payListener.onSccueess(new BaseEntity(512, new BmPayEntity(code, order.getString("gameOrderNo"), msg)));
        }
        proxy.finish();
    }
}
