package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine, which is not rebuilt here: it logs each message it is sent.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unity would deliver this to the named object's method; this stub only logs it.
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
