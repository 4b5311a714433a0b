/*
 * Handles the reply to the plugin update check. When the reply has status 1 and its content
 * carries a packageUrl, the UpdateInfo singleton is filled and 0 goes to the callback, leaving the
 * download to the caller. Every other reply, including a parse error, loads the cached plugin. A
 * network error instead requests the domain list, whose handler reads this object's fields.
 */
package joke.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

public class VersionCheckCallback extends HttpCallbacks.HttpCallback {

    /**
     * DomainFallbackCallback reads these four fields through its parent reference to keep the same
     * load target and listener.
     */
    public final PluginLoader loader;
    public final Context context;
    public final File cacheFile;
    public final BackListener callback;

    public VersionCheckCallback(PluginLoader loader, Context context, File cacheFile, BackListener callback) {
        this.loader = loader;
        this.context = context;
        this.cacheFile = cacheFile;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object response) {
        String result = (String) response;
        Log.i("com.torvenix.bm", "HTTPIP+http " + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Log.i("com.torvenix.bm", "HTTPIP+http json" + jsonObject.toString());
                if (jsonObject.has("status")) {
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        if (jsonObject.has("content")) {
                            // content is read as a string and parsed again, so it may arrive as a
                            // nested object or as JSON text.
                            JSONObject contentObj = new JSONObject(jsonObject.getString("content"));
                            Log.i("com.torvenix.bm", "contentObj.toString : " + contentObj.toString());
                            // Only keys present in this reply are written, so fields left over
                            // from an earlier reply stay in the shared instance.
                            UpdateInfo bean = UpdateInfo.getInstance();

                            boolean isUpdate = false;
                            if (contentObj.has("packageUrl")) {
                                bean.packageUrl = contentObj.getString("packageUrl");
                                isUpdate = true;
                                if (contentObj.has("mD5")) {
                                    bean.mD5 = contentObj.getString("mD5");
                                }
                                if (contentObj.has("packageSize")) {
                                    bean.packageSize = contentObj.getInt("packageSize");
                                }
                                if (contentObj.has("updateContent")) {
                                    bean.updateContent = contentObj.getString("updateContent");
                                }
                                if (contentObj.has("updateType")) {
                                    bean.updateType = contentObj.getInt("updateType");
                                }
                                if (contentObj.has("packageVersionName")) {
                                    bean.packageVersionName = contentObj.getString("packageVersionName");
                                }
                            }

                            // 0 tells the caller an update package is available. No plugin is
                            // loaded, and the loading dialog is not dismissed here.
                            if (isUpdate) {
                                if (callback != null) {
                                    callback.onResult(0);
                                }
                                Log.i("com.torvenix.bm", "bean.toString : " + bean.toString());
                                return;
                            } else {
                                Log.i("com.torvenix.bm", "插件加载9");
                                loader.loadPluginApk(context, cacheFile, callback);
                                return;
                            }
                        } else {
                            Log.i("com.torvenix.bm", "插件加载7");
                        }
                    } else {
                        Log.i("com.torvenix.bm", "插件加载6");
                    }
                } else {
                    Log.i("com.torvenix.bm", "插件加载5");
                }
                // Reached when status is missing, not 1, or content is missing; each of these
                // loads the cached plugin.
                loader.loadPluginApk(context, cacheFile, callback);
            } catch (Exception exception) {
                Log.i("com.torvenix.bm", "插件加载4：" + exception.getMessage());
                loader.loadPluginApk(context, cacheFile, callback);
            }
        } else {
            Log.i("com.torvenix.bm", "插件加载3");
            loader.loadPluginApk(context, cacheFile, callback);
        }
    }

    @Override
    public void onError(int code, String errorMsg) {
        Log.i("com.torvenix.bm", "插件加载2:" + code + "->" + errorMsg);
        // The domain list replaces the default host: DomainFallbackCallback takes hosts from it,
        // or loads the cached plugin when it is unusable.
        Log.i("com.torvenix.bm", "开始请求SS请求yuming/bmdomains");
        String url = "https://dl.sdk-mirror.example/yuming/bmdomains.txt";
        HttpClient.request(url, null, null, new DomainFallbackCallback(this));
    }
}
