/*
 * Turns each push broadcast into a service start: the received intent itself, extras included, is
 * pointed at GCMIntentService in this app's package and passed to the wakeful starter.
 */
package com.dordezo.android3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Takes each push that Google's push service delivers and hands it to GCMIntentService as a wakeful
 * intent: the wake lock taken here is held until the service calls completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    public static final String TAG = "GCMBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d(TAG, "onReceive");
        // The component is built from getPackageName, so the target follows whatever package the
        // app is installed under.
        ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
