/*
 * Stand-in for the Unity engine's player, which has no served package: only the members that the app
 * calls. A message for the game is logged, one line with the object, the method and the message.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "Unity";

    /** The game's activity while it exists, else null. */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
