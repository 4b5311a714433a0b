package joke.plugin;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Makes the loading dialog that PluginLoader shows while it checks or downloads the plugin.
 */
public class LoadingDialogFactory {

    public static AlertDialog create(Context context, String text) {
        // The dialog is only created; the caller shows and dismisses it.
        return new AlertDialog.Builder(context).setMessage(text).create();
    }
}
