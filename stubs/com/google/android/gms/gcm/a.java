// Stands in for com.google.android.gms.gcm.a, the obfuscated GoogleCloudMessaging: a(Context) gives
// the instance, a(Intent) the message type of a received intent (getMessageType).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class a {
    private static a instance;

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** getMessageType: "gcm" for a plain message, null for an intent that is no message */
    public String a(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
