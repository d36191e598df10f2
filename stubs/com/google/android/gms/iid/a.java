// Stands in for com.google.android.gms.iid.a, the obfuscated InstanceID: c(Context) gives the
// instance, a(authorizedEntity, scope, extras) the token (getToken). The token is made here from
// a random UUID kept for this app instance (no Google service is reached).
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class a {
    private static a instance;
    private final String id = UUID.randomUUID().toString();

    public static synchronized a c(Context context) {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** getToken */
    public String a(String authorizedEntity, String scope, Bundle extras) {
        return id;
    }
}
