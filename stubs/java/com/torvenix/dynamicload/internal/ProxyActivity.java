/*
 * Replacement, in stubs/, for the dynamic APK loader: the host activity, declared in the SDK's
 * manifest, that creates a plugin activity from its package's class loader and runs it.
 */
package com.torvenix.dynamicload.internal;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

public class ProxyActivity extends Activity {
    public static final String EXTRA_PACKAGE = "dl.extra.package";
    public static final String EXTRA_CLASS = "dl.extra.class";
    public static final String EXTRA_VERTICAL = "dl.extra.vertical";
    public PluginActivity plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getBooleanExtra(EXTRA_VERTICAL, true)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        DLPluginPackage pluginPackage = DLPluginManager.getInstance(this).getPackage(getIntent().getStringExtra(EXTRA_PACKAGE));
        try {
            plugin = (PluginActivity) pluginPackage.classLoader.loadClass(getIntent().getStringExtra(EXTRA_CLASS)).newInstance();
        } catch (Exception e) {
            Log.e("com.torvenix.bm", "plugin activity can't be created: " + e);
            finish();
            return;
        }
        plugin.onCreate(this, getIntent().getExtras());
    }
}
