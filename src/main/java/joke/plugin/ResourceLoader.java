/*
 * Finds SDK resources by file name at run time in the game's own package, then inflates layouts,
 * loads drawables and finds views by tag. Each call builds a fresh loader around the given
 * context.
 */
package joke.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks the SDK's resources up by file name, since they merge into the game's package.
 */
public class ResourceLoader {
    public final Context context;

    public ResourceLoader(Context context) {
        this.context = context;
    }

    public static ResourceLoader from(Context context) {
        return new ResourceLoader(context);
    }

    /**
     * Drops the last extension and looks the rest up in the game's package:
     * bm_host_dialog_privacy.xml becomes bm_host_dialog_privacy. A dot at position 0 is kept, so
     * .x stays .x, and the result is 0 when nothing matches.
     */
    public int getId(String name, String type) {
        int dot = name.lastIndexOf('.');
        String entry = dot > 0 ? name.substring(0, dot) : name;
        return context.getResources().getIdentifier(entry, type, context.getPackageName());
    }

    public View loadView(String name) {
        // Inflated with no parent. An id of 0 is not checked, so a missing layout makes inflate
        // throw.
        return LayoutInflater.from(context).inflate(getId(name, "layout"), null);
    }

    public Drawable loadDrawable(String name) {
        int id = getId(name, "drawable");
        // 0 means no such drawable, so the method returns null instead of throwing.
        if (id == 0) {
            return null;
        }
        return context.getResources().getDrawable(id, context.getTheme());
    }

    public View findViewByTag(View root, String tag) {
        return root.findViewWithTag(tag);
    }
}
