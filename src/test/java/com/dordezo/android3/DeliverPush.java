/*
 * Builds a push from system properties, puts the game in the asked state, sends the push through
 * the receiver and the service, then prints the logs, the posted notification, the messages to the
 * game and the wake lock state. GCMIntentServiceTest reuses the helpers in the same order: setGame
 * first, then broadcast, whose returned intent goes to handle.
 */
package com.dordezo.android3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.androidnative.AndroidNativeBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The start: plays the host's part, Google's push service delivering one push, and prints what came of
 * it. Run as the README says, with -Dgame=closed|foreground|background and a -Dpush.KEY=VALUE for each
 * of the push's extras.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliverPush {

    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** Sets the game's state: closed leaves no game activity, foreground resumes it, background also pauses it. */
    static void setGame(String state)
    {
        // Reset first, so a closed game keeps no activity from an earlier run; creating the
        // activity sets it again.
        UnityPlayer.currentActivity = null;
        if (!state.equals("closed")) {
            // setup runs the activity through create and resume, so the stub sets currentActivity
            // and marks itself in the foreground.
            ActivityController<AndroidNativeBridge> game = Robolectric.buildActivity(AndroidNativeBridge.class).setup();
            if (state.equals("background")) {
                // Pausing clears the foreground flag, while currentActivity still points at the
                // activity.
                game.pause();
            }
        }
    }

    /**
     * Sends the push as Google's push service does: an ordered broadcast that only apps holding the
     * C2D_MESSAGE permission receive. Returns the intent that the app's receiver started its service with.
     */
    static Intent broadcast(Bundle push)
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent broadcast = new Intent(RECEIVE).addCategory(app.getPackageName()).putExtras(push);
        // Only receivers holding C2D_MESSAGE get it; if none does, no service is started and
        // getNextStartedService below gives null.
        app.sendOrderedBroadcast(broadcast, Manifest.permission.C2D_MESSAGE);
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Has the service handle the intent it was started with, as its worker thread does. */
    static void handle(Intent started)
    {
        // Only create is run on the service, so onHandleIntent is called directly rather than
        // through a start command.
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
    }

    static Notification postedNotification()
    {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads back the one id the service posts under; null when nothing was posted.
        return shadowOf(manager).getNotification(GCMIntentService.MATCH_NOTIFICATION_ID);
    }

    static boolean wakeLockHeld()
    {
        // Gives false when no wake lock was ever created, as well as when the latest one was
        // released.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        return wakeLock != null && wakeLock.isHeld();
    }

    @Test
    public void run()
    {
        Bundle push = new Bundle();
        // Each -Dpush.KEY=VALUE becomes the string extra KEY, e.g. -Dpush.title=Hi gives title=Hi.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("push.")) {
                push.putString(key.substring("push.".length()), System.getProperty(key));
            }
        }
        // Without -Dgame the game counts as closed.
        String game = System.getProperty("game", "closed");
        setGame(game);
        // Clearing after setGame keeps the activity's setup logs out of what is printed.
        ShadowLog.clear();
        handle(broadcast(push));

        System.out.println("push " + push + ", game " + game);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Messages to the game are held back and printed after the notification, under their
            // own label.
            if (!item.tag.equals(UnityPlayer.TAG)) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
        Notification notification = postedNotification();
        if (notification != null) {
            // The saved intent of the notification's pending intent is what a tap would start.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            System.out.println("notification: title " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ", text " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + "; a tap opens " + tap.getComponent().getClassName() + " with " + tap.getExtras());
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("to the game: " + item.msg);
        }
        // Printed only when the push produced neither a notification nor a message to the game.
        if (notification == null && ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty()) {
            System.out.println("nothing shown, nothing sent to the game");
        }
        // Still true after handle means the lock taken by the receiver was not released.
        System.out.println("wake lock held: " + wakeLockHeld());
    }
}
