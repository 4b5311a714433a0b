/*
 * Replacement, in stubs/, for the dynamic APK loader: what a plugin activity implements so that
 * ProxyActivity can run it.
 */
package com.torvenix.dynamicload.internal;

import android.app.Activity;
import android.os.Bundle;

public interface PluginActivity {
    /** Runs the plugin activity inside the proxy, with the extras the host gave. */
    void onCreate(Activity proxy, Bundle extras);
}
