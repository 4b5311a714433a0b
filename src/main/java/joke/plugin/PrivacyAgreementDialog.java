/*
 * A modal dialog inflated from bm_host_dialog_privacy, which ResourceLoader finds by file name.
 * Its confirm and cancel views, found by tag, each dismiss the dialog and pass true or false to
 * the BackListener. Back and outside touches can't cancel it, so only one of the two buttons can
 * answer.
 */
package joke.plugin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * The privacy agreement: agree tells the listener true, decline false.
 */
public class PrivacyAgreementDialog extends Dialog {
    public final BackListener<Boolean> callback;

    public PrivacyAgreementDialog(Context context, BackListener<Boolean> callback) {
        super(context);
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Views are looked up by resource name and tag, not by generated ids, because the SDK's
        // resources merge into the game's package.
        ResourceLoader loader = ResourceLoader.from(context);
        View rootView = loader.loadView("bm_host_dialog_privacy.xml");
        setContentView(rootView);
        loader.findViewByTag(rootView, "joke_host_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        loader.findViewByTag(rootView, "joke_host_cacel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    /**
     * Dismisses before the callback runs, so the listener sees the dialog already closed.
     */
    public final void answer(boolean agree) {
        dismiss();
        callback.onResult(agree);
    }
}
