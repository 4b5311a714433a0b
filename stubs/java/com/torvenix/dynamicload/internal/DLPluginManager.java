/*
 * Replacement, in stubs/, for the dynamic APK loader: loads a plugin APK at run time and starts
 * its activities in ProxyActivity. On the JVM a URLClassLoader over the file stands where a dex
 * class loader stands on a device.
 */
package com.torvenix.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

public class DLPluginManager {
    public static final int START_OK = 0;
    public static final int START_NO_PACKAGE = 1;
    public static final int START_NO_CLASS = 2;
    public static final int START_NOT_PLUGIN_ACTIVITY = 3;

    public static DLPluginManager instance;
    public Context context;
    public final HashMap<String, DLPluginPackage> packages = new HashMap<>();
    public boolean vertical = true;

    /** The one manager; it works with the application of the latest caller. */
    public static synchronized DLPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new DLPluginManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** The loaded package, or null when the file is missing or no APK. */
    public DLPluginPackage loadApk(String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info == null) {
            Log.i("com.torvenix.bm", "loadApk: no package in " + path);
            return null;
        }
        try {
            ClassLoader loader = new URLClassLoader(new URL[]{new File(path).toURI().toURL()}, DLPluginManager.class.getClassLoader());
            DLPluginPackage pluginPackage = new DLPluginPackage(info.packageName, loader, info);
            packages.put(info.packageName, pluginPackage);
            return pluginPackage;
        } catch (MalformedURLException e) {
            Log.i("com.torvenix.bm", "loadApk: " + e);
            return null;
        }
    }

    public void removeLoadApk() {
        packages.clear();
    }

    public DLPluginPackage getPackage(String packageName) {
        return packages.get(packageName);
    }

    /** Portrait (true) or landscape for the plugin activities started from now on. */
    public void setVer(boolean vertical) {
        this.vertical = vertical;
    }

    /** START_OK once ProxyActivity is started for the plugin activity, otherwise why not. */
    public int startPluginActivity(Context context, DLIntent dlIntent) {
        DLPluginPackage pluginPackage = getPackage(dlIntent.pluginPackage);
        if (pluginPackage == null) {
            return START_NO_PACKAGE;
        }
        Class<?> clazz;
        try {
            clazz = pluginPackage.classLoader.loadClass(dlIntent.pluginClass);
        } catch (ClassNotFoundException e) {
            return START_NO_CLASS;
        }
        if (!PluginActivity.class.isAssignableFrom(clazz)) {
            return START_NOT_PLUGIN_ACTIVITY;
        }
        Intent intent = new Intent(dlIntent);
        intent.setClass(context, ProxyActivity.class);
        intent.putExtra(ProxyActivity.EXTRA_PACKAGE, dlIntent.pluginPackage);
        intent.putExtra(ProxyActivity.EXTRA_CLASS, dlIntent.pluginClass);
        intent.putExtra(ProxyActivity.EXTRA_VERTICAL, vertical);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return START_OK;
    }
}
