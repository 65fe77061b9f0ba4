/*
 * Checks each outcome of the push service through DeliverPush's helpers: a push of string extras
 * is sent through the receiver, handled, and then the posted notification, the lines logged under
 * Unity's tag and the wake lock are inspected. Each test sets the game state first. After every
 * test the wake lock from the receiver must have been released, so a test that leaves it held
 * fails.
 */
package com.dordezo.android3;

import static com.dordezo.android3.DeliverPush.broadcast;
import static com.dordezo.android3.DeliverPush.handle;
import static com.dordezo.android3.DeliverPush.postedNotification;
import static com.dordezo.android3.DeliverPush.setGame;
import static com.dordezo.android3.DeliverPush.wakeLockHeld;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.androidnative.AndroidNativeBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Each job of the push service, driven from the push broadcast as the start command does. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    /**
     * Arguments alternate key, value; their count must be even, else reading the last key's value
     * runs past the array.
     */
    static Bundle push(String... keysAndValues)
    {
        Bundle push = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return push;
    }

    /**
     * Concatenates every message the game got; an empty string means nothing was sent.
     */
    static String sentToGame()
    {
        StringBuilder sent = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            sent.append(item.msg);
        }
        return sent.toString();
    }

    /**
     * Runs after every test, so each test must end with the service having handled the intent it
     * started.
     */
    @After
    public void wakeLockIsReleased()
    {
        assertFalse(wakeLockHeld());
    }

    @Test
    public void receiverHoldsWakeLockAndStartsService()
    {
        setGame("closed");
        Intent started = broadcast(push("title", "Hi", "message", "Your turn"));
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("Hi", started.getStringExtra("title"));
        // The lock is held between receiver and service; handle then lets the @After check find it
        // released.
        assertTrue(wakeLockHeld());
        handle(started);
    }

    @Test
    public void closedGameGetsNotificationThatOpensGame()
    {
        setGame("closed");
        handle(broadcast(push("matchId", "7", "title", "Hi", "message", "Your turn")));
        Notification notification = postedNotification();
        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your turn", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Your turn", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Application app = RuntimeEnvironment.getApplication();
        // The drawable is looked up by name, and 0 would mean it is absent, hence the check before
        // comparing icons.
        int appIcon = app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName());
        assertTrue(appIcon != 0);
        assertEquals(appIcon, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Masking checks that every default (sound, vibration, lights) is on, whatever other bits
        // are set.
        assertEquals(Notification.DEFAULT_ALL, notification.defaults & Notification.DEFAULT_ALL);
        // With the game closed, the push only becomes a notification.
        assertEquals("", sentToGame());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(AndroidNativeBridge.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("notification", false));
        assertTrue(tap.getBooleanExtra("displayHome", false));
        // Exactly these flags: an existing game activity is brought to the top and reused rather
        // than stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());

        // A second push without matchId replaces the first, since both are posted under the same
        // id: one notification remains, titled Again.
        handle(broadcast(push("title", "Again", "message", "Next turn")));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Again", postedNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void foregroundGameGetsWholePushAndNoNotification()
    {
        setGame("foreground");
        handle(broadcast(push("matchId", "7", "type", "turn", "title", "Hi", "message", "Your turn")));
        String sent = sentToGame();
        // The whole Bundle arrives through its toString, so each extra is checked as key=value, in
        // whatever order it is printed.
        assertTrue(sent, sent.startsWith("UnitySendMessage(RequestContainer, PushNotificationCallBack, Bundle[{"));
        for (String extra : new String[] {"matchId=7", "type=turn", "title=Hi", "message=Your turn"}) {
            assertTrue(sent, sent.contains(extra));
        }
        assertNull(postedNotification());
    }

    @Test
    public void backgroundGameGetsNotification()
    {
        // A paused game still has currentActivity set but is not in the foreground, and gets a
        // notification like a closed one.
        setGame("background");
        handle(broadcast(push("title", "Hi", "message", "Your turn")));
        assertEquals("Hi", postedNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("", sentToGame());
    }

    @Test
    public void sendErrorAndDeletedPushesAreOnlyLogged()
    {
        setGame("foreground");
        // The game is in the foreground so that any forwarded message would show up in sentToGame.
        handle(broadcast(push("message_type", "send_error", "title", "Hi", "message", "Your turn")));
        handle(broadcast(push("message_type", "deleted_messages", "title", "Hi", "message", "Your turn")));
        assertNull(postedNotification());
        assertEquals("", sentToGame());
        // Each type is logged exactly once under the service's tag, prefixed with its constant's
        // name.
        assertEquals(1, ShadowLog.getLogsForTag(GCMIntentService.TAG).stream()
                .filter(item -> item.msg.startsWith("MESSAGE_TYPE_SEND_ERROR: ")).count());
        assertEquals(1, ShadowLog.getLogsForTag(GCMIntentService.TAG).stream()
                .filter(item -> item.msg.startsWith("MESSAGE_TYPE_DELETED: ")).count());
    }

    @Test
    public void emptyBundleHandedToServiceIsSkipped()
    {
        setGame("closed");
        // Bypasses the receiver with an intent that has no action and empty extras, so no wake
        // lock is taken and the @After check holds.
        handle(new Intent().putExtras(new Bundle()));
        assertNull(postedNotification());
        assertEquals("", sentToGame());
        // The service still logs that it handled the intent, even though it skipped it.
        assertTrue(ShadowLog.getLogsForTag(GCMIntentService.TAG).stream().anyMatch(item -> item.msg.equals("handled intent")));
    }
}
