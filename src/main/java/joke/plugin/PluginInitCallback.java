/*
 * Acts on the first result of plugin loading and branches into the rest of the callback chain. A
 * result of 1 initializes the plugin and starts the login. A result of 0 means the server reported
 * an update: with updateType 1 it shows UpdateDialog, and otherwise it starts a background
 * download with a progress timer. Any other value ends with a failure toast. The three final
 * fields are read by the downstream callbacks through their parent references.
 */
package joke.plugin;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.torvenix.sdk.BMApi;
import com.torvenix.sdk.BMLoginCallbackListener;

public class PluginInitCallback implements BackListener {
    public final BMApi api;
    public final Context context;
    public final BMLoginCallbackListener loginListener;

    public PluginInitCallback(BMApi api, Context context, BMLoginCallbackListener loginListener) {
        this.api = api;
        this.context = context;
        this.loginListener = loginListener;
    }

    @Override
    public void onResult(Object data) {
        final int result = (Integer) data;
        Log.i("com.torvenix.bm","myApp.initPlugin onBack " + result);
        if (result == 1) {
            api.httpStartTime = 0;
            Log.i("com.torvenix.bm","cp:"+BMApi.cpGameId);
           BMApi.initBmPlugin(context,BMApi.cpGameId,"","");
            api.login280Proxy(loginListener, context);
        } else if (result == 0) {
            //版本更新
            if(UpdateInfo.getInstance().updateType == 1) {
                // The dialog is kept on the BMApi instance, so a second result of 0 while it is
                // open does not stack another one; UpdateDialogCallback sets it back to null once
                // the user answers.
                if (api.updateDialog == null) {
                    //防止重复弹出
                    api.updateDialog = new UpdateDialog(context, new UpdateDialogCallback(this));
                    api.updateDialog.show();
                }
            } else {
                api.lastRequestTime = System.currentTimeMillis();
                api.downloadTimer = new DownloadProgressTimer(api.mSpeedHandler);
                BMApi.httpAndDownloadApkTime = 0;
                api.downloadTimer.start();

                Log.i("com.torvenix.bm","downloadAppStartTime:"+api.lastRequestTime);
                Log.i("com.torvenix.bm","网络请求时间："+(api.lastRequestTime-api.httpStartTime)+" ms");
                String url = UpdateInfo.getInstance().packageUrl;
                String md5 = UpdateInfo.getInstance().mD5;
                PluginLoader.getInstance().downloadPlugin(url, md5, context, new DownloadApkCallback(this), false);
            }
        } else {
            api.httpStartTime = 0;
            Log.i("com.torvenix.bm","sdk插件加载失败-直接失败");
            Toast.makeText(context, "sdk插件加载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
