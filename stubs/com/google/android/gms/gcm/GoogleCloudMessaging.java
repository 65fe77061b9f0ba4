/*
 * Stand-in for Google's push client, which has no served package: only the members that the app calls.
 * A push's type is its message_type extra; a plain message has none.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    public static GoogleCloudMessaging getInstance(Context context)
    {
        // Returns a new instance on every call, unlike the real client, which keeps one shared
        // instance.
        return new GoogleCloudMessaging();
    }

    public String getMessageType(Intent intent)
    {
        String messageType = intent.getStringExtra("message_type");
        return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
    }
}
