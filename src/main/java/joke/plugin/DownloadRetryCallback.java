/*
 * Handles the result of loading the plugin already at hand after a fresh download failed; it
 * reaches the context, the BMApi instance and the login listener through DownloadApkCallback and
 * then PluginInitCallback.
 */
package joke.plugin;

import android.util.Log;
import android.widget.Toast;

import com.torvenix.sdk.BMApi;

public class DownloadRetryCallback implements BackListener {
    public final DownloadApkCallback parent;

    public DownloadRetryCallback(DownloadApkCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object data) {
        int result = (Integer) data;

        if (result == 1) {
            Log.i("com.torvenix.bm","cp:"+BMApi.cpGameId);
            // Passes the package URL and MD5 stored in UpdateInfo, rather than the empty strings
            // used after a successful download.
            BMApi.initBmPlugin(parent.parent.context,BMApi.cpGameId,UpdateInfo.getInstance().packageUrl,UpdateInfo.getInstance().mD5);
            parent.parent.api.login280Proxy(parent.parent.loginListener, parent.parent.context);
        } else {
            Log.i("com.torvenix.bm","sdk插件加载失败-下次再说");
            Toast.makeText(parent.parent.context, "sdk插件加载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
