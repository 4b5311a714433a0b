/*
 * Handles the reply to the domain-list request made after an update check fails. A non-empty JSON
 * array is stored on the loader, and the check is repeated against the entry at pluginUrlIndex. An
 * empty body, an empty array, a parse error or a network error instead loads the cached plugin
 * file through the parent's fields.
 */
package joke.plugin;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;

public class DomainFallbackCallback extends HttpCallbacks.HttpCallback {
    /**
     * Supplies the loader, context, cache file and listener, so every fallback reaches the same
     * loadPluginApk call as the first check.
     */
    public final VersionCheckCallback parent;

    public DomainFallbackCallback(VersionCheckCallback versionCheckCallback) {
        this.parent = versionCheckCallback;
    }

    @Override
    public void onSuccess(Object response) {
        String result = (String) response;
        if (!TextUtils.isEmpty(result)) {
            Log.i("com.torvenix.bm", "插件加载网络请求SS:成功");
            try {
                JSONArray jsonArray = new JSONArray(result);
                // An empty list leaves no other host to ask, so the cached plugin is loaded
                // directly.
                if (jsonArray.length() == 0) {
                    parent.loader.loadPluginApk(parent.context, parent.cacheFile, parent.callback);
                    return;
                }
                parent.loader.pluginUrls = jsonArray;
                // getString throws when the index is past the end of the array, and the catch
                // below then loads the cached plugin.
                String pluginUrl = parent.loader.pluginUrls.getString(parent.loader.pluginUrlIndex);
                PluginLoader.requestUpdateCheck(parent.loader, pluginUrl, parent.context, parent.cacheFile, parent.callback);
            } catch (Exception e) {
                Log.i("com.torvenix.bm", "插件加载网络请求SS:成功-解析失败" + e);
                parent.loader.loadPluginApk(parent.context, parent.cacheFile, parent.callback);
            }
        } else {
            Log.i("com.torvenix.bm", "插件加载网络请求SS:失败没有数据");
            parent.loader.loadPluginApk(parent.context, parent.cacheFile, parent.callback);
        }
    }

    @Override
    public void onError(int code, String errorMsg) {
        Log.i("com.torvenix.bm", "插件加载网络请求SS:失败" + errorMsg);
        parent.loader.loadPluginApk(parent.context, parent.cacheFile, parent.callback);
    }
}
