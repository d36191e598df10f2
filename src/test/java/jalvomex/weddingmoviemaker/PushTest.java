/*
 * Exercises the push-message and token-registration services against a local HTTP server started
 * on port 80 before each test and stopped after it. setUp clears the static token, marks the
 * device online and registers a local receiver that counts "registrationComplete" broadcasts.
 * runRegistration waits on that count to know a single registration pass has finished. The tests
 * cover the notification built from a pushed message, a single registration after a token refresh,
 * deferring while offline, and replacing a stale token after a failed post. gm reads the flag that
 * the tests expect to be "1" after a successful post and "0" when nothing was sent.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jalvomex.weddingmoviemaker.gcm_notification.GCMNotificationIntentService;
import jalvomex.weddingmoviemaker.gcm_notification.InstanceIdListenerService;
import jalvomex.weddingmoviemaker.gcm_notification.RegistrationIntentService;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import server.PushServer;

/** Push messages and token registration, against the push server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    Application app;
    PushServer server;
    /**
     * The number of registration passes completed in this test; runRegistration compares it with
     * the value taken before it starts a pass.
     */
    final AtomicInteger registrationsDone = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the static token so a token kept by an earlier test cannot satisfy this test's
        // assertions.
        AppData.deviceToken = null;
        // Online is the default; the offline test switches it off itself.
        TestSupport.setOnline(true);
        server = new PushServer();
        for (int attempt = 0; ; attempt++) { // port 80 may be held for a moment by another run
            try {
                server.start();
                break;
            } catch (IOException busy) {
                // The 51st failed start rethrows, after 50 waits of 200 ms, about 10 s in all.
                if (attempt == 50) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
        // The registration service announces each finished pass with a local
        // "registrationComplete" broadcast, which this receiver counts.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                registrationsDone.incrementAndGet();
            }
        }, new IntentFilter("registrationComplete"));
    }

    @After
    public void tearDown() {
        // Stopping the server frees the port for the next test's setUp.
        server.stop();
    }

    @Test
    public void pushMessageShowsNotificationWithPictureAndOpensPlayLink() throws Exception {
        // The message carries the text, a picture URL served by the local server and the link the
        // notification should open.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "New love themes are here")
                .putExtra("image_url", server.imageUrl())
                .putExtra("play_link", "market://details?id=com.example.themes");
        // delivered as Android delivers a message: an ordered broadcast to the manifest's receiver
        app.sendOrderedBroadcast(message.addCategory(app.getPackageName()), null);
        // Idling delivers the broadcast, and the receiver starts the service. Robolectric only
        // records that start, so the test fetches the intent and runs the service itself.
        shadowOf(Looper.getMainLooper()).idle();
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), handed.getComponent().getClassName());
        // startCommand takes flags 0 and start id 1, as a first start would.
        Robolectric.buildService(GCMNotificationIntentService.class, handed).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits because the notification appears only after the picture has been downloaded.
        TestSupport.waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Wedding Movie Maker", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New love themes are here", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
        assertEquals(Color.RED, picture.getPixel(10, 5)); // the served picture: red above, blue below
        assertEquals(Color.BLUE, picture.getPixel(10, 25));
        // The saved intent is what a tap on the notification would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("market://details?id=com.example.themes", tap.getDataString());

        // a picture without a play link is shown too, with nothing to open
        message.putExtra("message", "Sale").removeExtra("play_link");
        // The same intent, now without play_link, goes straight to the service rather than through
        // the broadcast.
        Robolectric.buildService(GCMNotificationIntentService.class, message).create().startCommand(0, 1);
        // String.valueOf turns a missing text into "null", so polling cannot throw before the new
        // notification replaces the old one at index 0.
        TestSupport.waitFor(() -> "Sale".equals(String.valueOf(shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
        assertEquals(null, shadowOf(manager).getNotification(0).contentIntent);
    }

    @Test
    public void tokenRefreshRegistersTheTokenWithThePushServerOnce() throws Exception {
        // A token refresh makes the listener service start the registration service, which the
        // test then runs by hand.
        Robolectric.buildService(InstanceIdListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        runRegistration(registration);

        TestSupport.waitFor(() -> server.getRegistrations().size() == 1);
        // The token is kept in the default shared preferences and also in AppData.deviceToken.
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("device_token", null);
        assertNotNull(token);
        assertEquals(token, AppData.deviceToken);
        // Each registration is recorded as the form fields of one post.
        Map<String, String> form = server.getRegistrations().get(0);
        assertEquals("Wedding Movie Maker", form.get("app_name"));
        assertEquals(app.getPackageName(), form.get("package_name"));
        assertEquals(token, form.get("device_token"));
        assertEquals("APP_ID_PLACEHOLDER", form.get("app_id"));
        assertEquals("1", gm());

        // a later refresh keeps the stored token and does not register again
        runRegistration(new Intent(app, RegistrationIntentService.class));
        // Real time for a second post to arrive if one were sent, before checking that the count
        // is still 1.
        Thread.sleep(500);
        assertEquals(1, server.getRegistrations().size());
        assertEquals(token, AppData.deviceToken);
    }

    @Test
    public void offlineTheTokenIsKeptAndRegisteredWhenOnline() throws Exception {
        // While offline, a pass still obtains and stores a token but posts nothing and sets the
        // flag to "0".
        TestSupport.setOnline(false);
        runRegistration(new Intent(app, RegistrationIntentService.class));
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("device_token", null));
        assertEquals("0", gm());
        Thread.sleep(500);
        assertEquals(0, server.getRegistrations().size());

        // Back online, the next pass posts the token stored while offline.
        TestSupport.setOnline(true);
        runRegistration(new Intent(app, RegistrationIntentService.class));
        TestSupport.waitFor(() -> server.getRegistrations().size() == 1);
        assertEquals(AppData.deviceToken, server.getRegistrations().get(0).get("device_token"));
        assertEquals("1", gm());
    }

    @Test
    public void refreshReplacesAStaleTokenAndAFailedPostIsSentAgain() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the service reads these values when it runs.
        prefs.edit().putString("device_token", "old").commit(); // registered before the token changed
        // The "gm" flag lives in a preferences file named after the package, apart from the
        // default preferences.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("gm", "1").commit();
        // With the server stopped, the post fails; the server object is started again later in
        // this test.
        server.stop(); // the post fails
        Robolectric.buildService(InstanceIdListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        runRegistration(shadowOf(app).getNextStartedService());
        assertEquals("0", gm());
        // The default passed here is true, so a missing key fails the assertion: the failed post
        // must have written false.
        assertFalse(prefs.getBoolean("sentTokenToServer", true));

        server.start();
        runRegistration(new Intent(app, RegistrationIntentService.class));
        TestSupport.waitFor(() -> server.getRegistrations().size() == 1);
        String token = server.getRegistrations().get(0).get("device_token");
        // The posted token is the new one, not the stale "old", and it replaces the stored value.
        assertNotEquals("old", token);
        assertEquals(token, prefs.getString("device_token", null));
        assertEquals("1", gm());
        assertTrue(prefs.getBoolean("sentTokenToServer", false));
    }

    /** Starts RegistrationIntentService as Android does and waits for its "registrationComplete". */
    private void runRegistration(Intent intent) throws Exception {
        // Taken before the start, so only a completion from this pass ends the wait.
        int before = registrationsDone.get();
        Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
        TestSupport.waitFor(() -> registrationsDone.get() > before);
    }

    private String gm() {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // An empty string when the flag was never written.
        return prefs.getString("gm", "");
    }
}
