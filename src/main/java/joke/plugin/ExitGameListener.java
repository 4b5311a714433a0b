package joke.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Process;

import com.torvenix.sdk.BMApi;

/**
 * The 退出游戏 button of the dialog shown when the plugin can't start: closes the game.
 */
public class ExitGameListener implements DialogInterface.OnClickListener {
    public final BMApi api;

    public ExitGameListener(BMApi api) {
        this.api = api;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The Activity is finished only when appContext is one.
        if (BMApi.appContext instanceof Activity) {
            ((Activity) BMApi.appContext).finish();
        }
        // The process is killed in every case, because finishing the Activity alone would leave
        // the process alive.
        Process.killProcess(Process.myPid());
    }
}
