// Stands in for com.google.android.gms.iid.InstanceID: getInstance(Context) gives the instance,
// getToken(authorizedEntity, scope, extras) the token. The token is made here from a random UUID
// kept for this app instance (no Google service is reached).
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private static InstanceID instance;
    private final String id = UUID.randomUUID().toString();

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) {
        return id;
    }
}
