/*
 * Receives the result of the plugin package download that PluginInitCallback starts, closes out
 * its timing state, then either starts the plugin or falls back. It reads and resets the timing
 * fields and the progress timer kept on the parent's BMApi instance, and a failed download goes to
 * DownloadRetryCallback.
 */
package joke.plugin;

import android.util.Log;

import com.torvenix.sdk.BMApi;

public class DownloadApkCallback implements BackListener {
    public final PluginInitCallback parent;

    public DownloadApkCallback(PluginInitCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object data) {
        int result = (Integer) data;
        Log.i("com.torvenix.bm","myApp.downloadApk onBack " + result);
        parent.api.lastDownloadTime = System.currentTimeMillis();
        Log.i("com.torvenix.bm","downloadAppEndTime:"+parent.api.lastDownloadTime);
        // The total is measured from httpStartTime and the download-only time from
        // lastRequestTime, which PluginInitCallback sets just before calling downloadPlugin.
        Log.i("com.torvenix.bm","网络请求时间+下载包的总时间："+(parent.api.lastDownloadTime-parent.api.httpStartTime)+"ms");
        Log.i("com.torvenix.bm","下载包的时间："+(parent.api.lastDownloadTime-parent.api.lastRequestTime)+"ms");

        parent.api.httpStartTime = 0;
        BMApi.httpAndDownloadApkTime = -100;
        if (parent.api.downloadTimer != null) {
            parent.api.downloadTimer.stop();
        }
        if (result == 1) {
            Log.i("com.torvenix.bm","cp:"+BMApi.cpGameId);
            BMApi.initBmPlugin(parent.context,BMApi.cpGameId,"","");
            parent.api.login280Proxy(parent.loginListener, parent.context);
        } else {
            PluginLoader.getInstance().loadPlugin(parent.context, new DownloadRetryCallback(this));
        }
    }
}
