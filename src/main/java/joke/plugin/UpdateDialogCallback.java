/*
 * Acts on the user's answer in UpdateDialog. It clears the timing start and the stored dialog, so
 * that a later update result can show a new one. It then either downloads the update, calling
 * downloadPlugin with a final argument of true and ForceUpdateCallback, or loads the plugin at
 * hand with UpdateLaterCallback.
 */
package joke.plugin;

public class UpdateDialogCallback implements BackListener {
    public final PluginInitCallback parent;

    public UpdateDialogCallback(PluginInitCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(final Object data) {
        boolean result = (Boolean) data;

        parent.api.httpStartTime = 0;
        parent.api.updateDialog = null;
        if (result) {
            //下载更新
            String url = UpdateInfo.getInstance().packageUrl;
            String md5 = UpdateInfo.getInstance().mD5;
            PluginLoader.getInstance().downloadPlugin(url, md5, parent.context, new ForceUpdateCallback(this), true);
        } else {
            PluginLoader.getInstance().loadPlugin(parent.context, new UpdateLaterCallback(this));
        }
    }
}
