/*
 * Drives ExampleGameActivity end to end under Robolectric. It builds the activity and taps agree
 * on the privacy dialog. It then pumps the main looper and launches each activity the game starts,
 * until a payment callback sets done or 30 seconds pass. Last, it prints the plugin's report log
 * lines and fails if no payment answer came.
 */
package com.torvenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torvenix.dynamicload.internal.ProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric as the Android host of ExampleGameActivity: the player taps agree, and each activity
 * that the SDK starts is launched as Android would launch it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws InterruptedException {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("joke_host_confirm").performClick();
        long end = System.currentTimeMillis() + 30000;
        while (!game.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric does not start activities by itself, so each queued intent is built here
            // as a ProxyActivity; without this the plugin screens never run and done stays false.
            Intent started = shadowOf(game).getNextStartedActivity();
            if (started != null) {
                Robolectric.buildActivity(ProxyActivity.class, started).setup();
            }
            Thread.sleep(10);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.torvenix.bm")) {
            if (item.msg.startsWith("plugin report")) {
                System.out.println("插件收到上报: " + item.msg);
            }
        }
        // The loop can also end on the timeout, which is the only way done is still false here.
        if (!game.done) {
            throw new AssertionError("no payment answer");
        }
    }
}
