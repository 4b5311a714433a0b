package com.torvenix.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torvenix.bamenshenqi.hostandpluginnews.BmNews280Manange;
import com.torvenix.bamenshenqi.hostandpluginnews.BmNewsManange;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.MyCrashHandler;
import com.torvenix.dynamicload.internal.DLPluginManager;
import com.torvenix.dynamicload.internal.ProxyActivity;
import com.torvenix.utils.BmResourceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import joke.plugin.PluginLoader;
import joke.plugin.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What the tests share: a fresh SDK state, a game Activity, and a server on 127.0.0.1 that answers
 * the SDK's fixed https addresses (a URLStreamHandlerFactory sends each one there that a test
 * routes, and the others to a closed port, so that they fail as an unreachable server does).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    /**
     * This is the plugin's package name, used to find its loaded package.
     */
    public static final String PLUGIN = "com.torvenix.bamenshenqi.pluginpaysdk";
    /** Path to {status, body}; a null body holds the answer until the test releases it. */
    public static final Map<String, Object[]> routes = new ConcurrentHashMap<>();
    /** "path?query body" of each request that arrived. */
    public static final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Held requests wait on this monitor, and releaseServer wakes them.
     */
    public static final Object release = new Object();
    /**
     * There is one server per JVM, started once and shared by all tests.
     */
    public static HttpServer server;

    public Activity game;

    /**
     * The SDK singletons and static listeners are cleared so that no plugin, instance or callback
     * carries over from an earlier test.
     */
    @Before
    public void resetSdk() throws IOException {
        startServer();
        routes.clear();
        received.clear();
        BMApi.instance = null;
        BMApi.appContext = null;
        BMApi.permissionPrefs = null;
        BMApi.httpAndDownloadApkTime = 0;
        PluginLoader.instance = null;
        PluginLoader.pluginLoaded = false;
        DLPluginManager.instance = null;
        UpdateInfo.instance = null;
        MyCrashHandler.instance = null;
        BmNews280Manange.loginListener = null;
        BmNews280Manange.switchAccountListener = null;
        BmNewsManange.payListener = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Any request still held is let go here, so server threads don't sit out the 20 s.
     */
    @After
    public void releaseServer() {
        synchronized (release) {
            release.notifyAll();
        }
    }

    public static synchronized void startServer() throws IOException {
        if (server != null) {
            return;
        }
        // Port 0 takes any free port, and local() reads the port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            in.transferTo(body);
            String query = exchange.getRequestURI().getRawQuery();
            // A request is recorded before it is answered, so unrouted and held requests still
            // show up.
            received.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query) + " " + body);
            Object[] answer = routes.get(exchange.getRequestURI().getPath());
            if (answer == null) {
                answer = new Object[]{404, new byte[0]};
            }
            // A held answer waits at most 20 s, then sends its status with an empty body.
            if (answer[1] == null) {
                synchronized (release) {
                    try {
                        release.wait(20000);
                    } catch (InterruptedException ignored) {
                    }
                }
                answer = new Object[]{answer[0], new byte[0]};
            }
            byte[] bytes = answer[1] instanceof String ? ((String) answer[1]).getBytes("UTF-8") : (byte[]) answer[1];
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
            // one.
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // A pooled executor keeps a held request from blocking the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            // Only https is redirected. Returning null leaves http to the default handler. The
            // factory can be set only once per JVM, so a second attempt throws an Error.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Nothing listens on port 1, so an unrouted address is refused like an
                    // unreachable server. getFile keeps the path and query.
                    int port = routes.containsKey(url.getPath()) ? server.getAddress().getPort() : 1;
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM
        }
    }

    /** The local server's address for a path, as an http URL. */
    public static String local(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main thread until the condition holds, while the SDK's requests finish. */
    public static void await(BooleanSupplier condition) {
        // The 20 s limit matches the longest a held request waits.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs the callbacks the SDK posted, and the sleep lets its background threads
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Does Android's part once the SDK has started the plugin activity: launches the proxy. */
    public void launchPluginActivity() {
        // Robolectric only records a started activity, so the proxy has to be built from that
        // intent here.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(ProxyActivity.class, intent).setup();
    }

    /** A login through bmLogin280Dialog, with the plugin activity launched; the account it gave. */
    public Bundle login(BMApi api) {
        Bundle[] account = new Bundle[1];
        api.bmLogin280Dialog(game, bundle -> account[0] = bundle);
        launchPluginActivity();
        return account[0];
    }

    /** A static field of a plugin class, as the plugin loaded from its APK holds it. */
    public static Object pluginField(String className, String field) throws Exception {
        Class clazz = BmResourceUtils.getClass(DLPluginManager.instance.getPackage(PLUGIN), className);
        return clazz.getField(field).get(null);
    }
}
