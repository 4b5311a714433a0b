/*
 * Runs one request on its own bm-http thread. The constructor makes sure HttpInit has a
 * main-thread handler. run builds the URL or form body and opens an HttpURLConnection with the
 * shared timeouts. It then posts onSuccess or onError to the main thread. The caller must start
 * the thread; HttpClient does so for GET. The body comes back as a UTF-8 String, or is written to
 * the FileCallback's file and returned as that File.
 */
package joke.plugin;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request, made by its thread once started: GET with the params in the query, POST with
 * them as a form. A FileCallback gets the body saved to its file.
 */
public class HttpTask implements Runnable {
    public final String method;
    public final String url;
    public final Map<String, String> params;
    public final Map<String, String> headers;
    public final HttpCallbacks.HttpCallback callback;
    public final Thread thread;

    public HttpTask(String method, String url, Map<String, String> params, Map<String, String> headers, HttpCallbacks.HttpCallback callback) {
        // Must come before the thread starts, since run and deliverError post to
        // HttpInit.mainHandler; initialize is synchronized and creates the handler only once.
        HttpInit.initialize();
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
        // Created but not started; the caller decides when to call thread.start().
        this.thread = new Thread(this, "bm-http");
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            String form = encode(params);
            boolean post = "POST".equals(method);
            // GET appends the form to the query, with & if the URL already has a ? and with ?
            // otherwise: url a/b?x=1 with params y=2 becomes a/b?x=1&y=2. POST and empty params
            // leave the URL as it is.
            String target = post || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(HttpInit.TIMEOUT_MS);
            connection.setReadTimeout(HttpInit.TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // For POST the body is the same encoded form; setDoOutput must be set before
            // getOutputStream, or the connection refuses to write.
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getResponseCode sends the request. Any status outside 200 to 299, e.g. 304 or 404,
            // goes to onError with the status and its reason, and no body is read.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                deliverError(code, connection.getResponseMessage());
                return;
            }
            InputStream in = connection.getInputStream();
            Object result;
            if (callback instanceof HttpCallbacks.FileCallback) {
                HttpCallbacks.FileCallback fileCallback = (HttpCallbacks.FileCallback) callback;
                File file = new File(fileCallback.dir, fileCallback.fileName);
                // Overwrites any file of that name, and copy closes both streams. The dir must
                // already exist, or FileOutputStream throws and onError gets -1.
                copy(in, new FileOutputStream(file));
                result = file;
            } else {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                // Decoded as UTF-8 whatever charset the server declares.
                result = body.toString("UTF-8");
            }
            final Object response = result;
            HttpInit.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                }
            });
        } catch (IOException e) {
            // Connection, timeout, write and file errors all land here. They are logged under
            // com.torvenix.bm and reported with -1, which HttpCallback documents as meaning no
            // status.
            Log.i("com.torvenix.bm", "http " + method + " " + url + " : " + e);
            deliverError(-1, e.toString());
        } finally {
            // Runs on every path, including the early return after an error status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Posts to the main thread so that onError never runs on the bm-http thread.
     */
    public final void deliverError(final int code, final String msg) {
        HttpInit.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Joins key=value pairs with &, each side URL-encoded as UTF-8: a value "a b" becomes a+b, and
     * a null value gives key=. Pairs follow the map's iteration order, and null params give an
     * empty string.
     */
    public static String encode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }

    /**
     * Copies up to end of stream and then closes both streams, so neither can be reused
     * afterwards.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }
}
