/*
 * Parses the plugin update check response and decides between an update and loading the plugin at
 * hand. On a network error it moves PluginLoader's pluginUrlIndex to the next address in
 * pluginUrls and repeats the request there, so addresses are tried in order until one answers or
 * the list runs out. A reply with status 1 and a content object holding packageUrl fills the
 * UpdateInfo singleton and reports 0 to the callback. Every other reply, and any exception while
 * parsing, goes to loadPluginApk with the same cache file and callback.
 */
package joke.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

public class PluginRequestCallback extends HttpCallbacks.HttpCallback {
    public final PluginLoader loader;
    public final Context context;
    public final File cacheFile;
    public final BackListener callback;

    public PluginRequestCallback(PluginLoader loader, Context context, File cacheFile, BackListener callback) {
        this.loader = loader;
        this.context = context;
        this.cacheFile = cacheFile;
        this.callback = callback;
    }

    @Override
    public void onError(int errorCode, String msg) {
        Log.i("com.torvenix.bm","插件加载网络请求SS+http ---失败" + msg);
        // The index is advanced before the bounds check: with three addresses and an index of 2,
        // it becomes 3, a length of 3 is not greater, and the chain ends in loadPluginApk.
        loader.pluginUrlIndex++;
        if (loader.pluginUrls != null && loader.pluginUrls.length() > loader.pluginUrlIndex) {
            try {
                String ip = loader.pluginUrls.getString(loader.pluginUrlIndex);
                // The same loader object is passed, so the repeated request works from the index
                // advanced above.
                PluginLoader.requestUpdateCheck(loader, ip, context, cacheFile, callback);

            } catch (Exception e) {
                Log.i("com.torvenix.bm","插件加载网络请求SS+http ---递归获取ipArrays 出错");
                loader.loadPluginApk(context, cacheFile, callback);
            }
        } else {
            Log.i("com.torvenix.bm","插件加载网络请求SS+http ---递归完结" + loader.pluginUrlIndex);
            loader.loadPluginApk(context, cacheFile, callback);
        }
    }

    @Override
    public void onSuccess(Object data) {
        String result = (String) data;
        Log.i("com.torvenix.bm","插件加载网络请求SS+http " + result);

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resultJson = new JSONObject(result);
                Log.i("com.torvenix.bm","插件加载网络请求SS+http json" + resultJson.toString());
                if (resultJson.has("status")) {
                    int status = resultJson.getInt("status");
                    if (status == 1) {
                        if (resultJson.has("content")) {
                            // The content value is taken as a string and parsed as its own JSON
                            // object; if that parse fails, the catch below loads the plugin at
                            // hand.
                            JSONObject contentObj = new JSONObject(resultJson.getString("content"));
                            Log.i("com.torvenix.bm","插件加载网络请求SS contentObj.toString : " + contentObj.toString());
                            UpdateInfo bean = UpdateInfo.getInstance();
                            // packageUrl is the one required field; when any of the other fields
                            // is absent, its previous value in the singleton stays.
                            if (contentObj.has("packageUrl")) {
                                bean.packageUrl = contentObj.getString("packageUrl");
                                if (contentObj.has("mD5"))
                                    bean.mD5 = contentObj.getString("mD5");
                                if (contentObj.has("packageSize"))
                                    bean.packageSize = contentObj.getInt("packageSize");
                                if (contentObj.has("updateContent"))
                                    bean.updateContent = contentObj.getString("updateContent");
                                if (contentObj.has("updateType"))
                                    bean.updateType = contentObj.getInt("updateType");
                                if (contentObj.has("packageVersionName"))
                                    bean.packageVersionName = contentObj.getString("packageVersionName");
                                // A result of 0 is the update signal that PluginInitCallback
                                // branches on.
                                if (callback != null)
                                    callback.onResult(0);
                                Log.i("com.torvenix.bm","bean.toString : " + bean.toString());
                            } else {
                                Log.i("com.torvenix.bm","插件加载网络请求SS ->插件加载9");
                                loader.loadPluginApk(context, cacheFile, callback);
                            }

                        } else {
                            Log.i("com.torvenix.bm","插件加载网络请求SS->插件加载7");
                            loader.loadPluginApk(context, cacheFile, callback);
                        }
                    } else {
                        Log.i("com.torvenix.bm","插件加载网络请求SS->插件加载6");
                        loader.loadPluginApk(context, cacheFile, callback);
                    }
                } else {
                    Log.i("com.torvenix.bm","插件加载网络请求SS->插件加载5");
                    loader.loadPluginApk(context, cacheFile, callback);
                }
            } catch (Exception e) {
                Log.i("com.torvenix.bm","插件加载网络请求SS->插件加载4："+e.getMessage());
                loader.loadPluginApk(context, cacheFile, callback);
            }
        } else {
            Log.i("com.torvenix.bm","插件加载网络请求SS->插件加载3");
            loader.loadPluginApk(context, cacheFile, callback);
        }
    }
}
