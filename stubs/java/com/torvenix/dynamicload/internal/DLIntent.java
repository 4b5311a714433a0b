/*
 * Replacement, in stubs/, for the dynamic APK loader: an Intent for an activity of a plugin.
 */
package com.torvenix.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    public final String pluginPackage;
    public final String pluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        this.pluginPackage = pluginPackage;
        this.pluginClass = pluginClass;
    }
}
