/*
 * Shows a full-screen, non-cancelable update prompt. Its layout and background are loaded by file
 * name through ResourceLoader, and its views are found by tag. The constructor sizes the window to
 * the display and builds the view, then finds the views, attaches the click listeners and fills
 * the texts, in that order, because each later step uses fields set by the one before. Either
 * button dismisses the dialog and reports true for confirm or false for cancel to the
 * BackListener, so the caller learns the choice only through that callback.
 */
package joke.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenix.sdk.BMUser;

public class UpdateDialog extends Dialog {
    public BackListener<Boolean> callback;
    public View rootView;
    public TextView titleView, contentView, cancelView, confirmView, versionView;
    public int screenWidth, screenHeight;

    public UpdateDialog(Context context, BackListener<Boolean> callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        screenWidth = disp.getWidth();
        screenHeight = disp.getHeight();
        Log.i("com.torvenix.bm",screenWidth + "::" + screenHeight);
        params.width = screenWidth; // 宽度设置
        params.height = screenHeight;
        window.setAttributes(params);
        this.callback = callback;
        rootView = ResourceLoader.from(context).loadView("bm_host_dialog_updata.xml");

        final Drawable drawable = ResourceLoader.from(context).loadDrawable("bm_host_joke_dialog_bg.xml");
        if (drawable != null) {
            rootView.setBackground(drawable);
        }

        // With cancel disabled and outside touches ignored, the user can close the dialog only
        // through the two buttons, and each button reports to the callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(rootView);
        findViews();
        setListeners();
        updateTexts();
    }

    public final void updateTexts() {
        // A landscape screen keeps the title on one line, while portrait inserts a line break near
        // its end; a BMUser.BMID of 1 picks the first of the two titles.
        if(screenWidth >screenHeight){
            titleView.setText(BMUser.BMID==1?"青柚SDK服务更新提醒":"远山SDK服务更新提醒");
        }else{
            titleView.setText(BMUser.BMID==1?"青柚SDK服务更新\n提醒":"远山SDK服务更新\n提醒");
        }
        // An empty version name leaves whatever the layout's version view already shows.
        if (!TextUtils.isEmpty(UpdateInfo.getInstance().packageVersionName)) {
            versionView.setText("V" + UpdateInfo.getInstance().packageVersionName);
        }
        if (!TextUtils.isEmpty(UpdateInfo.getInstance().updateContent)) {
            // updateContent is rendered as HTML, so markup from the update response is shown
            // formatted.
            contentView.setText(Html.fromHtml(UpdateInfo.getInstance().updateContent));
        } else {
            contentView.setText("");
        }
    }

    public final void findViews() {
        //版本号更新标题
        titleView = (TextView) ResourceLoader.from(getContext()).findViewByTag(rootView, "joke_host_title");
        //取消监听的View
        cancelView = (TextView) ResourceLoader.from(getContext()).findViewByTag(rootView, "joke_host_cacel");
        //确定监听的View
        confirmView = (TextView) ResourceLoader.from(getContext()).findViewByTag(rootView, "joke_host_confirm");
        contentView = (TextView) ResourceLoader.from(getContext()).findViewByTag(rootView, "joke_host_content");
        versionView = (TextView) ResourceLoader.from(getContext()).findViewByTag(rootView, "joke_host_version");

        cancelView.setText("下次再说");
        // The content area is sized from the screen. On a 1920x1080 landscape display it gets
        // 960x360. On a 1080x1920 portrait display it gets 1080/5*4 = 864 wide and 1920/4 = 480
        // tall, with integer division rounding down before the multiply.
        if(screenWidth >screenHeight){
            contentView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/2,screenHeight/3));
        }else{
            contentView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/5 * 4,screenHeight/4));
        }
    }

    public final void setListeners() {
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
}
