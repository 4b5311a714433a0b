/*
 * Handles the result of the download the user accepted in UpdateDialog: a result of 1 initializes
 * the plugin with an empty URL and MD5 and starts the login, while any other value logs and shows
 * a short failure toast.
 */
package joke.plugin;

import android.util.Log;
import android.widget.Toast;

import com.torvenix.sdk.BMApi;

public class ForceUpdateCallback implements BackListener {
    public final UpdateDialogCallback parent;

    public ForceUpdateCallback(UpdateDialogCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(Object data) {
        int result = (Integer) data;
        if (result == 1) {
            Log.i("com.torvenix.bm","cp:"+BMApi.cpGameId);
            BMApi.initBmPlugin(parent.parent.context, BMApi.cpGameId,"","");
            parent.parent.api.login280Proxy(parent.parent.loginListener, parent.parent.context);
        } else {
            Log.i("com.torvenix.bm","sdk插件加载失败-强更失败");
            Toast.makeText(parent.parent.context, "sdk插件加载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
