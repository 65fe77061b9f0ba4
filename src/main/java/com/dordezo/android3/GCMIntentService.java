/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread and reads the
 * matchId, type, title and message fields from data messages. When no Unity activity exists, or
 * the AndroidNativeBridge activity reports that it is not in the foreground, it posts a status-bar
 * notification through sendCustomNotification. When the app is in the foreground, it instead
 * passes the extras text to the Unity object RequestContainer through PushNotificationCallBack.
 * Send-error and deleted messages are only logged. Every intent, including one with empty extras,
 * ends with completeWakefulIntent.
 */
package com.dordezo.android3;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.androidnative.AndroidNativeBridge;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

public class GCMIntentService extends IntentService {

    public static final String TAG = "GCMIntentService";
    public static final String RECEIVE_NOTIFY = "com.dordezo.android2.RECEIVE_NOTIFY";

    /**
     * Every notification is posted under this one ID, so a second message replaces the first
     * instead of stacking. For example, two background messages leave only the second title and
     * text showing.
     */
    public static final int MATCH_NOTIFICATION_ID = 1;

	NotificationCompat.Builder builder;
	
    /**
     * IntentService uses this name for its worker thread.
     */
    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    public void onDestroy()
    {
    	Log.d(TAG, "onDestroy");
    	super.onDestroy();
    }
    
    @Override
    public void onCreate() 
    {
    	super.onCreate();
    	Log.d(TAG, "onCreate");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) 
    {
        // IntentService queues intents and calls this method for each one, one after another, off
        // the main thread.
        Log.d(TAG, "onHandleIntent");
        Bundle extras = intent.getExtras();
                
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
        	   Log.d(TAG, "extras is not empty");
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             * */
        	 if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                     .equals(messageType)) {
                 Log.d(TAG, "MESSAGE_TYPE_SEND_ERROR: " + extras.toString());
             } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                     .equals(messageType)) {
                 Log.d(TAG, "MESSAGE_TYPE_DELETED: " + extras.toString());
             }
        	 else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                     .equals(messageType)){
        		 String matchId = extras.getString("matchId");
        		 Log.d(TAG, "Received matchId: " +matchId);
        		 String type = extras.getString("type");
        		 Log.d(TAG, "Received type: " +type);
        		 String title = extras.getString("title");
        		 Log.d(TAG, "Received title: " +title);
        		 String message = extras.getString("message");
        		 Log.d(TAG, "Received message: " +message);
        	 
        		 // A null currentActivity means no Unity activity is running, so a system
        		 // notification is the only way to show the message.
        		 if(UnityPlayer.currentActivity==null)
        		 {
        			 Log.d(TAG, "APP CLOSED ");
        			 
        		     sendCustomNotification(title,message);
        		 }
        		 else 
        		 {
                 	// The activity's own foreground flag decides whether Unity handles the message
                 	// in-app or the user gets a status-bar notification.
                 	if(((AndroidNativeBridge)UnityPlayer.currentActivity).isAppRunningInForeGround)
                 	{
                	 
                 		Log.d(TAG, "APP IN FOREGROUND ");
                 		
                 		// notify Unity about it
                 		UnityPlayer.UnitySendMessage("RequestContainer","PushNotificationCallBack",extras.toString());
                 	}
                 	else
                 	{
                	 
                 		Log.d(TAG, "APP IN BACKGROUND ");

                 		// notify user
                		sendCustomNotification(title,message);
                 	}	
                }
        	 }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
        Log.d(TAG, "handled intent");
    }

    private NotificationManager mNotificationManager;
    
    
    private void sendCustomNotification(String title,String description)
    {
	    // The manager is fetched again on each call. The field keeps only the latest reference.
	    mNotificationManager =
	            (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    Log.d(TAG, "sendCustomNotification()");
	    
	    Intent intent = new Intent(this, AndroidNativeBridge.class);
	    intent.putExtra("notification", true);
	    intent.putExtra("displayHome", true);
	    
	    // If the activity is already at the top of its task, SINGLE_TOP delivers this intent to
	    // the existing instance through onNewIntent. CLEAR_TOP closes any activities stacked above
	    // it.
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    
	    // With request code 10 and FLAG_UPDATE_CURRENT, later calls reuse the same PendingIntent
	    // and only replace its extras.
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 10,intent,PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    
	    Resources res = getResources();
	    // The drawable is looked up by name at runtime. The same ID is then used for both the
	    // small icon and the decoded large icon.
	    int resIconId = res.getIdentifier("app_icon", "drawable", getPackageName());
	    
	    
	    
	    NotificationCompat.Builder mBuilder =
	            new NotificationCompat.Builder(this)
	    .setContentTitle(title)
	    .setSmallIcon(resIconId)
	    .setLargeIcon(BitmapFactory.decodeResource(getResources(), resIconId))
	    .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
	    .setContentText(description);
	    
	    
	    mBuilder.setContentIntent(contentIntent);
	    
	    Notification notification = mBuilder.build();
	    // Auto-cancel removes the notification once it is tapped. DEFAULT_ALL adds the system
	    // default sound, vibration and lights.
	    notification.flags |=Notification.FLAG_AUTO_CANCEL;
	    notification.defaults |= (Notification.DEFAULT_ALL);

	    // Post a notification to be shown in the status bar. If a notification with
	    // the same ID has already been posted, it will be updated.
	    mNotificationManager.notify(MATCH_NOTIFICATION_ID, notification);
 }

}
