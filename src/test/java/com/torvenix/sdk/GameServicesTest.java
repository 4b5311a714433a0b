/*
 * Robolectric tests of BMApi's game-facing calls. They use SdkTestSupport's game activity, login
 * helper, fake HTTP routes and log of received requests. The tests cover payment through the
 * loaded plugin and the order field checks, then role and server reports and the account switch
 * listener. They also cover newInstance keeping one instance and chaining the crash handler, and
 * crash reports being saved and uploaded on the next login. The last tests check the enableJoke
 * switches with their preference files and the privacy dialog.
 */
package com.torvenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;

import com.torvenix.bamenshenqi.hostandpluginnews.BmNews280Manange;
import com.torvenix.bamenshenqi.hostandpluginnews.bean.MyCrashHandler;
import com.torvenix.dynamicload.internal.DLPluginManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import joke.plugin.PluginLoader;
import joke.plugin.PrivacyAgreementDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GameServicesTest extends SdkTestSupport {
    /**
     * The plugin class whose static fields pluginField reads, to see what the reports delivered.
     */
    static final String PLUGIN_INIT = "com.torvenix.plugin.mvp.BmPluginInIt";

    /**
     * Fills the four order keys that bmPay280Activity checks.
     */
    Bundle order(String productName, long totalAmount, String gameOrderNo, String roleName) {
        Bundle bundle = new Bundle();
        bundle.putString(BMApi.PRODUCT_NAME, productName);
        bundle.putLong(BMApi.TOTAL_AMOUNT, totalAmount);
        bundle.putString(BMApi.GAME_ORDER_NO, gameOrderNo);
        bundle.putString(BMApi.USER_ROLE_NAME, roleName);
        return bundle;
    }

    /**
     * Records each answer as text such as success 0 A2, so the whole sequence is compared in one
     * assertion; returns the same list.
     */
    List<String> pay(Bundle order, List<String> answers) {
        BMApi.bmPay280Activity(order, new BMPaymentCallbackListener() {
            @Override
            public void onPaymentSuccess(int code, String msg, String paymentSn) {
                answers.add("success " + code + " " + paymentSn);
            }

            @Override
            public void onPaymentError(int code, String msg, String paymentSn) {
                answers.add("error " + code + " " + paymentSn);
            }

            @Override
            public void onPayCancel(String paymentSn) {
                answers.add("cancel " + paymentSn);
            }
        });
        return answers;
    }

    @Test
    public void paymentRunsThroughThePluginToEachCallback() throws Exception {
        login(BMApi.newInstance(game, 1001, ""));
        List<String> answers = new ArrayList<>();
        pay(order("金币", 600, "A1", "勇者"), answers);
        // The payment only starts an activity; launchPluginActivity runs it so the plugin answers.
        // Before nextCode is set, this first order is answered with error -1.
        launchPluginActivity();
        // PayActivity lives in the plugin's class loader, so it is reached through
        // DLPluginManager; its static nextCode chooses the code of the next answer.
        Class payActivity = Class.forName("com.torvenix.paysdk.PayActivity", true,
                DLPluginManager.instance.getPackage(PLUGIN).classLoader);
        payActivity.getField("nextCode").setInt(null, 0);
        pay(order("金币", 600, "A2", "勇者"), answers);
        launchPluginActivity();
        payActivity.getField("nextCode").setInt(null, -400);
        pay(order("金币", 600, "A3", "勇者"), answers);
        launchPluginActivity();
        // The order numbers show each code reached its callback: -1 went to onPaymentError, 0 to
        // onPaymentSuccess and -400 to onPayCancel.
        assertEquals(List.of("error -1 A1", "success 0 A2", "cancel A3"), answers);
    }

    /**
     * A refused order shows the given toast and starts no activity.
     */
    void assertRefused(Bundle order, String toast) {
        pay(order, new ArrayList<>());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void paymentChecksLoginAndEachOrderField() {
        BMApi.newInstance(game, 1001, "");
        // Before login, an order is refused whatever its fields.
        assertRefused(order("金币", 1, "A1", "勇者"), "请先登录");
        login(BMApi.instance);
        // The upper bounds are 64 characters for the name, 100 for the order number and 80 for the
        // role. Each check below empties one field or makes it one character too long, while the
        // others stay at their limits.
        String name = "n".repeat(64);
        String orderNo = "o".repeat(100);
        String role = "r".repeat(80);
        assertRefused(order("", 1, orderNo, role), "商品名称为空或长度超限");
        assertRefused(order(name + "n", 1, orderNo, role), "商品名称为空或长度超限");
        assertRefused(order(name, -1, orderNo, role), "商品价格不能为负数");
        assertRefused(order(name, 1, null, role), "订单号为空或长度超限");
        assertRefused(order(name, 1, orderNo + "o", role), "订单号为空或长度超限");
        assertRefused(order(name, 1, orderNo, ""), "游戏角色名称为空或长度超限");
        assertRefused(order(name, 1, orderNo, role + "r"), "游戏角色名称为空或长度超限");
        // All three strings at their limits and an amount of 0 pass, so the bounds are inclusive
        // and zero is allowed; the started intent carries 1001 in its paysdk bundle.
        Bundle longest = order(name, 0, orderNo, role);
        pay(longest, new ArrayList<>());
        assertEquals(1001, shadowOf(game).getNextStartedActivity().getBundleExtra("paysdk").getInt("cpGameId"));
    }

    @Test
    public void reportsReachThePluginOnlyAfterLogin() throws Exception {
        BMApi.newInstance(game, 1001, "");
        Bundle role = new Bundle();
        role.putString(BMApi.REPORT_GAME_ROLE, "勇者");
        // Before login, a report is refused with a toast.
        BMApi.reportGameUserInfo(role);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        login(BMApi.instance);
        BMApi.reportGameUserInfo(role);
        BMApi.reportServiceInfo("一区");
        // After login, the plugin holds the very Bundle that was passed in, and the server string.
        assertSame(role, pluginField(PLUGIN_INIT, "gameUserInfo"));
        assertEquals("一区", pluginField(PLUGIN_INIT, "serviceInfo"));
    }

    @Test
    public void accountSwitchListenerIsWhereThePluginCallsIt() {
        Bundle[] switched = new Bundle[1];
        // bmAccountSwitch280 stores the listener in BmNews280Manange, where the plugin calls it;
        // the Bundle arrives unchanged.
        BMApi.bmAccountSwitch280(bundle -> switched[0] = bundle);
        Bundle account = new Bundle();
        BmNews280Manange.switchAccountListener.onSwitchAccountSuccess(account);
        assertSame(account, switched[0]);
    }

    @Test
    public void newInstanceKeepsOneInstanceChainsTheCrashHandlerAndForcesReload() {
        // The default handler is JVM-wide state, so it is saved here and restored in finally for
        // the other tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> previous = new ArrayList<>();
        // Installed before newInstance, so the test can see the SDK's handler pass crashes on to
        // the handler it replaced.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
        try {
            // The check request has a route, so both logins reach it and the count below is exact.
            routes.put(LoginTest.CHECK, new Object[]{200, "{\"status\":0}"});
            BMApi api = BMApi.newInstance(game, 1001, "");
            login(api);
            // A second newInstance returns the same object but marks the plugin unloaded, so the
            // next login checks again: two check requests in all.
            assertSame(api, BMApi.newInstance(game, 1001, ""));
            assertFalse(PluginLoader.pluginLoaded);
            login(api);
            assertEquals(2, received.stream().filter(r -> r.startsWith(LoginTest.CHECK)).count());

            // The SDK's handler is now the default; one crash reaches the previous handler once
            // and writes the report file.
            assertSame(MyCrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
            RuntimeException crash = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), previous);
            File report = new File(MyCrashHandler.getCrashDir(game), "bmlogparent.txt");
            // Deleted so that the next crash, a NullPointerException with no message, must write
            // the file again.
            assertTrue(report.delete());
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new NullPointerException());
            assertTrue("a crash without a message is saved too", report.exists());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /**
     * Installs a silent default handler so the crash doesn't reach the test runner, and saves a
     * crash report before login. It then creates the plugin's own bmlog.txt when asked, logs in
     * and returns the report file.
     */
    File crashAndLogin(boolean pluginLoggedItsOwn) throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
        try {
            routes.put(LoginTest.REPORT, new Object[]{200, "{}"});
            BMApi api = BMApi.newInstance(game, 1001, "");
            MyCrashHandler.instance.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            File report = new File(MyCrashHandler.getCrashDir(game), "bmlogparent.txt");
            assertTrue(report.exists());
            if (pluginLoggedItsOwn) {
                assertTrue(new File(MyCrashHandler.getCrashDir(game), "bmlog.txt").createNewFile());
            }
            login(api);
            return report;
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void savedCrashIsPostedOnTheNextLoginAndDeleted() throws Exception {
        File report = crashAndLogin(false);
        // The upload is asynchronous, so await polls the received log. The posted form must carry
        // errorCode 4, gameId 1001, userId -1 (no login when it crashed) and the message.
        await(() -> received.stream().anyMatch(r -> r.startsWith(LoginTest.REPORT) && r.contains("errorCode=4")
                && r.contains("gameId=1001") && r.contains("userId=-1") && r.contains("boom")));
        // Once uploaded, the saved file is removed.
        assertFalse(report.exists());
    }

    @Test
    public void crashIsKeptBackWhenThePluginLoggedItsOwn() throws Exception {
        File report = crashAndLogin(true);
        // With bmlog.txt present, the parent report is deleted and never posted.
        assertFalse(report.exists());
        assertFalse(received.stream().anyMatch(r -> r.startsWith(LoginTest.REPORT)));
    }

    @Test
    public void switchesKeepTheirDefaultsAndFiles() {
        // Defaults: APPLIST is on and RED_AND_WRITE is off; MAC, checked below, is on.
        assertTrue(BMApi.getEnableJoke(game, BMApi.ENABLE_APPLIST));
        assertFalse(BMApi.getEnableJoke(game, BMApi.ENABLE_RED_AND_WRITE));
        BMApi.enableJoke(game, BMApi.ENABLE_APPLIST, false);
        BMApi.enableJoke(game, BMApi.ENABLE_RED_AND_WRITE, true);
        assertFalse(BMApi.getEnableJoke(game, BMApi.ENABLE_APPLIST));
        assertTrue(BMApi.getEnableJoke(game, BMApi.ENABLE_MAC));
        assertTrue(BMApi.getEnableJoke(game, BMApi.ENABLE_RED_AND_WRITE));
        assertTrue(BMApi.getPermissionFlag(game, "host_per_k"));
        // Pins the stored form: enableJoke_1 holds false in jokeSDKFile, enableJoke_4 is absent,
        // and host_per_k is stored true in host_sp_permission.
        assertFalse(game.getSharedPreferences("jokeSDKFile", 0).getBoolean("enableJoke_1", true));
        assertFalse(game.getSharedPreferences("jokeSDKFile", 0).contains("enableJoke_4"));
        assertTrue(game.getSharedPreferences("host_sp_permission", 0).getBoolean("host_per_k", false));
    }

    /**
     * Taps the view with this tag in the dialog's window, as a player would.
     */
    void click(Dialog dialog, String tag) {
        dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    @Test
    public void privacyAgreementShowsUntilAccepted() {
        List<Boolean> answers = new ArrayList<>();
        // With the application context the dialog can't load: only a toast appears and the
        // listener gets no answer.
        BMApi.privacyAgreementDialog(RuntimeEnvironment.getApplication(), answers::add);
        assertEquals("隐私协议弹窗无法加载", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        BMApi.privacyAgreementDialog(game, answers::add);
        Dialog declined = ShadowDialog.getLatestDialog();
        assertTrue(declined instanceof PrivacyAgreementDialog && declined.isShowing());
        // Declining answers false and closes the dialog, so the next call shows a new dialog.
        click(declined, "joke_host_cacel");
        assertFalse(declined.isShowing());
        BMApi.privacyAgreementDialog(game, answers::add);
        Dialog accepted = ShadowDialog.getLatestDialog();
        assertTrue(accepted != declined && accepted.isShowing());
        click(accepted, "joke_host_confirm");
        // After acceptance no new dialog appears and the listener is told true at once, so the
        // answers end as false, true, true.
        BMApi.privacyAgreementDialog(game, answers::add);
        assertSame(accepted, ShadowDialog.getLatestDialog());
        assertEquals(List.of(false, true, true), answers);
    }
}
