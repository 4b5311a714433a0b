package com.torvenix.sdk;

import joke.plugin.BackListener;

/**
 * Behaves the same as PermissionLoginCallback: bmProxyLogin runs whatever the Boolean result is,
 * and the cast fails on a non-Boolean.
 */
public class PermissionLoginRetryCallback implements BackListener {
    public final PermissionRequestCallback requestCallback;

    public PermissionLoginRetryCallback(PermissionRequestCallback permissionRequestCallback) {
        this.requestCallback = permissionRequestCallback;
    }

    @Override
    public void onResult(Object obj) {
        Boolean result = (Boolean) obj;
        PermissionRequestCallback permissionRequestCallback = this.requestCallback;
        permissionRequestCallback.api.bmProxyLogin(permissionRequestCallback.context, this.requestCallback.listener);
    }
}
