/*
 * Stand-in for the login and payment plugin (a sign-in and billing service, not rebuilt): keeps
 * what the host initialises it with and what the game reports.
 */
package com.torvenix.plugin.mvp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class BmPluginInIt {
    public static int gameId;
    public static String initData;
    public static Map<String, String> params;
    public static boolean netUrl;
    public static Bundle gameUserInfo;
    public static String serviceInfo;

    public void init(Context context, int gameId, String initData, Map<String, String> params, boolean netUrl) {
        BmPluginInIt.gameId = gameId;
        BmPluginInIt.initData = initData;
        BmPluginInIt.params = params;
        BmPluginInIt.netUrl = netUrl;
        Log.i("com.torvenix.bm", "plugin init: gameId=" + gameId + " params=" + params);
    }

    public static void reportGameUserInfo(Bundle bundle) {
        gameUserInfo = bundle;
        Log.i("com.torvenix.bm", "plugin reportGameUserInfo: " + bundle);
    }

    public static void reportServiceInfo(String service) {
        serviceInfo = service;
        Log.i("com.torvenix.bm", "plugin reportServiceInfo: " + service);
    }
}
