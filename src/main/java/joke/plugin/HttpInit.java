package joke.plugin;

import android.os.Handler;
import android.os.Looper;

/**
 * The once-only set-up that every request shares: the handler that brings results to the main
 * thread.
 */
public class HttpInit {
    /**
     * The limit applies to the connect wait and to each read wait separately.
     */
    public static final int TIMEOUT_MS = 15000;
    public static Handler mainHandler;

    /**
     * Synchronized, so tasks created at the same time on different threads share one handler.
     */
    public static synchronized void initialize() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }
}
