package com.torvenix.sdk;

import joke.plugin.BackListener;

/**
 * Calls bmProxyLogin once the permission request finishes. The Boolean result is cast but not
 * used, so a denial still leads to login.
 */
public class PermissionLoginCallback implements BackListener {
    public final PermissionRequestCallback requestCallback;

    public PermissionLoginCallback(PermissionRequestCallback permissionRequestCallback) {
        this.requestCallback = permissionRequestCallback;
    }

    @Override
    public void onResult(Object obj) {
        Boolean result = (Boolean) obj;
        PermissionRequestCallback permissionRequestCallback = this.requestCallback;
        permissionRequestCallback.api.bmProxyLogin(permissionRequestCallback.context, this.requestCallback.listener);
    }
}
