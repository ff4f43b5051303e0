// Stand-in for the Unity engine's player (the host that loads this plug-in): it holds the game's
// activity and logs each message that the plug-in sends to the game instead of delivering it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /** Set by the host to the game's activity. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unity would deliver this to the named method on the named GameObject; this stub only
        // writes an info log under tag Unity, formatted "GameObject.Method: message".
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
