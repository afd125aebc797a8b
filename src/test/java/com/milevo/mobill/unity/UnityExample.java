/*
 * Robolectric test playing Unity's side: it sets the activity UnityPlayer exposes, turns on the
 * purchase plugin's debug mode and registers the userId system property before any event is sent.
 */
package com.milevo.mobill.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does Unity's part: hands each line of the file -Devents to onUnityEvent. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        InAppPurchasePlugin.getInstance().setDebugMode(true);
        InAppPurchasePlugin.getInstance().registerUserId(System.getProperty("userId"));

        for (String line : Files.readAllLines(Paths.get(System.getProperty("events")))) {
            System.out.println("Unity > " + line);
            try {
                IAPUnityPlugin.getInstance().onUnityEvent(line);
            } catch (Exception e) {
                // A failing event is printed and the run goes on with the next line.
                System.out.println(e);
            }
            // Each round idles the main looper and then sleeps 10 ms, so 200 rounds give each
            // event about 2 s for posted callbacks to run before the next line is sent.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }
}
