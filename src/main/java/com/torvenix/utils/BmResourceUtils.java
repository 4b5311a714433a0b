package com.torvenix.utils;

import com.torvenix.dynamicload.internal.DLPluginPackage;

/**
 * Classes of a loaded plugin.
 */
public class BmResourceUtils {

    /** The class from the plugin's class loader, or null when there is no plugin or no class. */
    public static Class getClass(DLPluginPackage pluginPackage, String className) {
        // With no plugin loaded the result is null rather than an exception, so callers must check
        // for null.
        if (pluginPackage == null) {
            return null;
        }
        try {
            return pluginPackage.classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            // A class missing from the plugin also gives null.
            return null;
        }
    }
}
