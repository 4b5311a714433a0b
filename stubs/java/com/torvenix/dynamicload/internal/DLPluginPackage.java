/*
 * Replacement, in stubs/, for the dynamic APK loader: a loaded plugin APK.
 */
package com.torvenix.dynamicload.internal;

import android.content.pm.PackageInfo;

public class DLPluginPackage {
    public final String packageName;
    public final ClassLoader classLoader;
    public final PackageInfo packageInfo;

    public DLPluginPackage(String packageName, ClassLoader classLoader, PackageInfo packageInfo) {
        this.packageName = packageName;
        this.classLoader = classLoader;
        this.packageInfo = packageInfo;
    }
}
