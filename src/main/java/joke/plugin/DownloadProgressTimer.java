package joke.plugin;

import android.os.Handler;

/**
 * While it runs, sends message -100 to the handler once every PERIOD_MS: each is one slow
 * attempt of the silent plugin download.
 */
public class DownloadProgressTimer implements Runnable {
    public static final long PERIOD_MS = 5000;
    public final Handler handler;

    public DownloadProgressTimer(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        // The first -100 arrives one PERIOD_MS after start, not at once.
        handler.postDelayed(this, PERIOD_MS);
    }

    public void stop() {
        // Only this runnable's pending post is removed; a -100 message already queued is still
        // delivered.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(-100);
        // The runnable reposts itself on every run, so only stop() ends the series.
        handler.postDelayed(this, PERIOD_MS);
    }
}
