package com.torvenix.sdk;

import joke.plugin.BackListener;

/**
 * Calls bmProxyLogin once the permission request finishes. The result is not read, so a denial
 * still leads to login.
 */
public class PermissionLoginCallback implements BackListener {
    public final PermissionRequestCallback requestCallback;

    public PermissionLoginCallback(PermissionRequestCallback permissionRequestCallback) {
        this.requestCallback = permissionRequestCallback;
    }

    @Override
    public void onResult(Object obj) {
        requestCallback.api.bmProxyLogin(requestCallback.context, requestCallback.listener);
    }
}
