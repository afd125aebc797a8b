/*
 * Stand-in for Unity's player, which only a Unity app has: not Unity. It holds the members that
 * UnityCommon uses, and prints each message sent to Unity as one line on standard output.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + " " + method + " " + message);
    }
}
