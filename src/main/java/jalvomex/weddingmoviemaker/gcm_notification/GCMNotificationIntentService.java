/*
 * Turns an incoming push message into a system notification. GcmBroadcastReceiver starts this
 * service holding a wake lock, and onHandleIntent runs on the service's worker thread. If the
 * intent carries extras, showNotification downloads the image named by "image_url", builds a
 * big-picture notification with the "message" text, and on tap opens "play_link" when one is
 * given. The wake lock is released at the end of onHandleIntent in every case, because
 * showNotification catches its own failures.
 */
package jalvomex.weddingmoviemaker.gcm_notification;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import jalvomex.weddingmoviemaker.R;

public class GCMNotificationIntentService extends IntentService {

    public static int notificationId = 1;
    public static int notificationRequestCode = 111222;
    private NotificationManager notificationManager;

    public GCMNotificationIntentService() {
        // The name passed to IntentService names its worker thread, so the network download below
        // never runs on the main thread.
        super("GcmIntentService");
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // Get Google Cloud Messaging instance
        com.google.android.gms.gcm.GoogleCloudMessaging gcm;
        gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);

        // Any payload with extras is shown. The message type returned above is never compared
        // against anything.
        if (!extras.isEmpty()) {
            showNotification(getApplicationContext(), extras);
            Log.i("GCMIntentService", "Received: " + extras.toString());
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * A notification is posted only when both "message" and "image_url" are present. If either is
     * missing, the method returns without notifying.
     */
    private void showNotification(Context ctx, Bundle extras) {
        Bitmap bitmap = null;
        Log.i("GCMIntentService", "handleMessage: GCMNotifier DEVICE_ID");
        if (extras.getString("message") != null) {
            String imageUrl = extras.getString("image_url");
            try {
                if (imageUrl != null) {
                    Log.v("TAG_IMAGE", "" + extras.getString("message"));
                    Log.v("TAG_IMAGE", "" + extras.getString("image_url"));
                    Log.v("TAG_IMAGE", "" + extras.getString("play_link"));

                    // Notification style to Big image
                    NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                    pictureStyle.setSummaryText(extras.getString("message"));

                    InputStream inputStream = null;
                    try {
                        // A failed download or decode only prints the error. The bitmap stays
                        // null, and the notification is still posted without a picture.
                        inputStream = (InputStream) new URL((extras.getString("image_url"))).getContent();
                        bitmap = BitmapFactory.decodeStream(inputStream);

                    } catch (IOException e) {
                        e.printStackTrace();

                    } finally {
                        // The stream is closed in finally, so it is released even when decoding
                        // throws.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    pictureStyle.bigPicture(bitmap);


                    notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

                    String playLink = extras.getString("play_link");


                    // creates intent on notification click
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (playLink != null) {
                        intent.setData(Uri.parse(playLink));
                    }

                    // without a play link the notification opens nothing
                    PendingIntent pendingIntent;
                    // The request code is an int from 0 to 99; for example, 0.537 * 100 = 53.7
                    // becomes 53. With FLAG_UPDATE_CURRENT, a matching PendingIntent that already
                    // exists with that code gets the new data. Without a play link, the content
                    // intent is null and tapping does nothing beyond auto-cancel.
                    pendingIntent = playLink == null ? null : PendingIntent.getActivity(ctx, (int) (Math.random() * 100), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Create the NotificationCompatBuilder
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
                    // setStyle is called twice, and the builder keeps the last style set. The
                    // picture style wins, so the message appears as its summary text under the
                    // image.
                    Notification notification = builder.setSmallIcon(R.drawable.logo_d)
                            .setTicker(getString(R.string.app_name))
                            .setWhen(0)
                            .setAutoCancel(true)
                            .setContentTitle(getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("message")))
                            .setContentIntent(pendingIntent)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentText(extras.getString("message"))
                            .setColor(getResources().getColor(R.color.colorPrimary))
                            .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.logo_d))
                            .setStyle(pictureStyle).build();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setSmallIcon(R.drawable.logo_d);
                    } else {
                        builder.setSmallIcon(R.drawable.logo_d);
                    }
                    notification.flags = Notification.FLAG_AUTO_CANCEL;


                    // The id is always 0, so each new push replaces the previous notification
                    // instead of stacking.
                    notificationManager.notify(0, notification);
                }
            } catch (Throwable e) {
                // Catching Throwable keeps any failure inside this method, so onHandleIntent still
                // reaches completeWakefulIntent.
                e.printStackTrace();
            }
        }
    }
}
