/*
 * Resumes login once the storage permission request ends. Both answers prepare the plugin and then
 * report saved crashes for BMApi.cpGameId. They differ only in the callback that continues login:
 * PermissionLoginCallback when granted, PermissionLoginRetryCallback when denied. The three fields
 * carry the BMApi, the context and the game's listener on to those callbacks.
 */
package com.torvenix.sdk;

import android.content.Context;

import com.torvenix.permissions.OnPermissionCallback;

import java.util.List;

import joke.plugin.PluginLoader;

/**
 * Answer to the storage permission request of bmLogin280Dialog: granted or denied, the plugin is
 * prepared and login goes on.
 */
public class PermissionRequestCallback implements OnPermissionCallback {
    public final BMApi api;
    public final Context context;
    public final BMLoginCallbackListener listener;

    public PermissionRequestCallback(BMApi api, Context context, BMLoginCallbackListener listener) {
        this.api = api;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onGranted(List<String> granted) {
        PluginLoader.preparePlugin(context, new PermissionLoginCallback(this));
        PluginLoader.reportCrash(BMApi.cpGameId);
    }

    @Override
    public void onDenied(List<String> denied, List<String> granted) {
        PluginLoader.preparePlugin(context, new PermissionLoginRetryCallback(this));
        PluginLoader.reportCrash(BMApi.cpGameId);
    }
}
