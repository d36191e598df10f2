package jalvomex.weddingmoviemaker.gcm_notification;

import android.content.Intent;

import com.google.android.gms.iid.b;

public class InstanceIdListenerService extends b {

    @Override
    public void b() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
