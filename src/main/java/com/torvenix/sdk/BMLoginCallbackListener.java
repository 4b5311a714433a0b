package com.torvenix.sdk;

import android.os.Bundle;

/**
 * Told of the signed-in account: com.torvenix.sdk.code, com.torvenix.sdk.UID, isAuthenticated
 * and birthday.
 */
public interface BMLoginCallbackListener {
    /**
     * The bundle keys are those named in the class comment. UID is an int, and code and birthday
     * are strings.
     */
    void onLoginSuccess(Bundle bundle);
}
