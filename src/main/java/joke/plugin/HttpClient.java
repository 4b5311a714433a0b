package joke.plugin;

import java.util.Map;

/**
 * Starts a GET, or a download when the callback is a FileCallback.
 */
public class HttpClient {

    /**
     * This returns at once, and the result reaches the callback later on the main thread. The
     * method is always GET.
     */
    public static void request(String url, Map<String, String> params, Map<String, String> headers, HttpCallbacks.HttpCallback callback) {
        new HttpTask("GET", url, params, headers, callback).thread.start();
    }
}
