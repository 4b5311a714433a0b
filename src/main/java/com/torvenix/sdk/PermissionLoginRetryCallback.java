package com.torvenix.sdk;

import joke.plugin.BackListener;

/**
 * Behaves the same as PermissionLoginCallback: bmProxyLogin runs whatever the result is.
 */
public class PermissionLoginRetryCallback implements BackListener {
    public final PermissionRequestCallback requestCallback;

    public PermissionLoginRetryCallback(PermissionRequestCallback permissionRequestCallback) {
        this.requestCallback = permissionRequestCallback;
    }

    @Override
    public void onResult(Object obj) {
        requestCallback.api.bmProxyLogin(requestCallback.context, requestCallback.listener);
    }
}
