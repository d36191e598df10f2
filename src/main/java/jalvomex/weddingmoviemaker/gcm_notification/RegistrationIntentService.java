/*
 * Fetches the instance ID token, keeps it in default preferences and AppData, and registers it
 * with the push server. Progress is tracked in a "gm" flag in the package-named preferences: ""
 * means unset, "0" means pending and "1" means registered. A changed token clears "gm", so it is
 * posted again. Afterwards, sentTokenToServer is recorded and "registrationComplete" is broadcast
 * locally, even after failure.
 */
package jalvomex.weddingmoviemaker.gcm_notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;

public class RegistrationIntentService extends IntentService {

    private static final String[] topics = {"global"};

    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

    String appName;
    int retryCount = 0;
    String gmState;

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String token = sharedPreferences.getString("device_token", null);
            AppData.deviceToken = token;
            // a refreshed instance id token replaces the stored one and is registered again
            com.google.android.gms.iid.InstanceID instanceID = com.google.android.gms.iid.InstanceID.getInstance(this);
            // This is a blocking network call. Any exception jumps to the catch, which records
            // sentTokenToServer as false.
            String current = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            if (token == null || !token.equals(current)) {
                token = current;
                sharedPreferences.edit().putString("device_token", token).apply();
                AppData.deviceToken = token;
                // Removing "gm" returns it to "", which makes registerAppName set "0" and post the
                // new token.
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("gm").commit();
            }

            registerToken(token);
            // The result is true only if "gm" ended as "1". For example, a 200 reply gives "1" and
            // true, while being offline leaves "0" and false.
            sharedPreferences.edit().putBoolean("sentTokenToServer", "1".equals(prefs.getString("gm", ""))).apply();

        } catch (Exception e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void registerToken(String token) {
        registerAppName(token);
    }

    private void registerAppName(String token) {
        prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        gmState = prefs.getString("gm", "");

        // On the first run the flag moves from "" to "0", marking the token as pending.
        if (retryCount == 0 && gmState.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();

            gmState = prefs.getString("gm", "");
        }

        // "gm" is "1" once the server task has posted the token and got an OK answer
        if(isNetworkAvailable()) {
            try {
                if (gmState.equals("0")) {
                    appName = getResources().getString(R.string.app_name);
                    RegisterTokenTask task = new RegisterTokenTask(getApplicationContext());
                    // get() blocks this worker thread until the task finishes, so statusCode is
                    // set before it is read.
                    task.execute(appName, token).get();

                    // Any other status leaves "0", so the next run of this service tries again.
                    if (task.statusCode == 200) {
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("gm", "1");
                        prefsEditor.commit();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // This also counts a network that is still connecting. With no network, the flag stays "0"
        // for a later retry.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
