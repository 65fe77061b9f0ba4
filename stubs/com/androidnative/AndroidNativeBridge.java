/*
 * Stand-in for the game's activity from its Android plug-in, which has no served package: it becomes
 * UnityPlayer.currentActivity when created, as the engine's player does, and is in the foreground
 * between onResume and onPause.
 */
package com.androidnative;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class AndroidNativeBridge extends Activity {

    public boolean isAppRunningInForeGround;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        isAppRunningInForeGround = true;
    }

    @Override
    protected void onPause()
    {
        isAppRunningInForeGround = false;
        super.onPause();
    }
}
