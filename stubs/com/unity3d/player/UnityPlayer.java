/*
 * Messages reach no GameObject, unlike real Unity.
 */
package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity player, which is not served and whose engine is not rebuilt here: it
 * only logs each message under the tag "UnityPlayer".
 */
public class UnityPlayer {

    public static void UnitySendMessage(String objectName, String methodName, String parameter) {
        Log.i("UnityPlayer", objectName + "." + methodName + "(" + parameter + ")");
    }
}
