/*
 * Drives the creations list (MyCreation) and the player (VideoViewActivity) under Robolectric. A
 * shadow replaces MediaScannerConnection.scanFile so that each scanned path comes straight back
 * with one fixed content uri. Real short videos come from the app's encoder binary. The helpers
 * lay out the window, launch the player with its extras and report a video as prepared. The tests
 * then cover ordering, open, share and delete, the player controls, the back prompts driven by
 * PreferenceManager's counters, and leaving after a playback error.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import jalvomex.weddingmoviemaker.tovideo.activity.MyCreation;
import jalvomex.weddingmoviemaker.tovideo.activity.SplashActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.VideoViewActivity;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;

/** My creations and the player, and the player's prompt counters. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreationsPlayerTest.DeviceScanner.class)
public class CreationsPlayerTest {
    /**
     * Every scan resolves to this uri, so the share test can tell the scanned content uri apart
     * from a plain file uri.
     */
    static final Uri SCANNED = Uri.parse("content://media/external/video/media/7");

    /** Stands in for the device's media scanner, which answers each path with its media uri. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceScanner {
        /**
         * Replaces the static scanFile for every class this test runs. It answers synchronously on
         * the caller's thread, so no looper has to run before the callback fires.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path gets one callback, in the order given.
            for (String path : paths) {
                callback.onScanCompleted(path, SCANNED);
            }
        }
    }

    /** A real 3 s video made by the app's encoder binary. */
    static File video(String name) throws Exception {
        File out = new File(TestSupport.appFolder(), name);
        // Runs the app's encoder binary with a lavfi source that makes a 64x64 red clip lasting 3
        // s. -y overwrites an existing file of the same name, so a name can be reused across
        // tests.
        Process ffmpeg = new ProcessBuilder("/data/data/jalvomex.weddingmoviemaker/ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "color=red:s=64x64:d=3", "-pix_fmt", "yuv420p", out.getPath()).inheritIO().start();
        // waitFor blocks until the encoder ends; any exit code other than 0 fails the test before
        // the file is used.
        assertEquals(0, ffmpeg.waitFor());
        return out;
    }

    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The 3000 px height is much taller than a screen, so the ListView creates a child view
        // for every row and getChildAt can reach all of them.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 3000);
        // Runs the work the activity posted to the main looper, such as adapter loading, before
        // the caller inspects the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static VideoViewActivity player(File video) {
        // The "vmaker" value of fromactivity is the same one MyCreation sends after an export, as
        // the first test checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("videourl", video.getPath()).putExtra("fromactivity", "vmaker");
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    /** The device's player reports the video prepared with its length. */
    static void prepared(VideoViewActivity player, File video, int lengthMs) throws Exception {
        // Registers the length for this path with ShadowMediaPlayer before setDataSource, so the
        // shadow recognises the source and reports lengthMs, for example 3000, as its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        // A separate prepared player is handed straight to the listener the activity registered on
        // the VideoView, which the test calls itself.
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(video.getPath());
        mediaPlayer.prepare();
        VideoView videoView = (VideoView) player.findViewById(R.id.vvScreen);
        ((ShadowVideoView) shadowOf(videoView)).getOnPreparedListener().onPrepared(mediaPlayer);
    }

    @Test
    public void myCreationsListsOpensSharesAndDeletesAfterConfirm() throws Exception {
        File first = video("first.mp4");
        File second = video("second.mp4");
        MyCreation creations = Robolectric.buildActivity(MyCreation.class).setup().get();
        layout(creations);
        ListView list = (ListView) creations.findViewById(R.id.lvVideoList);
        List<String> titles = new ArrayList<>();
        // This reads only the rows that exist as children, which is why layout ran first.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvVideoTitle)).getText().toString());
        }
        // second.mp4 was written after first.mp4 and is listed above it.
        assertEquals(List.of("second.mp4", "first.mp4"), titles);
        View row = list.getChildAt(0);

        row.findViewById(R.id.ll_contentView).performClick();
        Intent open = shadowOf(creations).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(second), open.getData());
        assertEquals("video/*", open.getType());

        // The share is wrapped in a chooser. Its stream is SCANNED, the uri the scanner shadow
        // returned, not the file uri.
        row.findViewById(R.id.ivBtnShare).performClick();
        Intent chooser = shadowOf(creations).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(SCANNED, send.getParcelableExtra(Intent.EXTRA_STREAM));

        row.findViewById(R.id.ivBtnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete?", shadowOf(confirm).getTitle().toString());
        // Answering no must leave the file in place. The idle lets any posted work finish before
        // the check.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.exists());
        // The same row view is still attached, because nothing has been laid out again since the
        // last layout.
        row.findViewById(R.id.ivBtnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Laying out again rebuilds the rows from the adapter after the delete, so the remaining
        // row is now at index 0.
        layout(creations);
        assertFalse(second.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("first.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.tvVideoTitle)).getText().toString());

        // After an export: opened with "videourl", it shows that video in the player.
        Intent made = new Intent().putExtra("videourl", first.getPath());
        // Opened with a videourl extra, MyCreation immediately starts the player for that path.
        MyCreation afterExport = Robolectric.buildActivity(MyCreation.class, made).setup().get();
        Intent play = shadowOf(afterExport).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(first.getPath(), play.getStringExtra("videourl"));
        assertEquals("vmaker", play.getStringExtra("fromactivity"));
    }

    @Test
    public void playerShowsLengthPlaysPausesSeeksSharesAndDeletesAfterConfirm() throws Exception {
        File made = video("story.mp4");
        VideoViewActivity player = player(made);
        // Reports 3000 ms, so the right label reads 00:03 and the seek bar's maximum is the length
        // in milliseconds.
        prepared(player, made, 3000);
        VideoView videoView = (VideoView) player.findViewById(R.id.vvScreen);
        SeekBar seek = (SeekBar) player.findViewById(R.id.seekVideo);
        View playButton = player.findViewById(R.id.ivBtnPreview);
        assertEquals("00:00", text(player, R.id.tvSeekLeft));
        assertEquals("00:03", text(player, R.id.tvSeekRight));
        assertEquals(3000, seek.getMax());
        assertFalse(videoView.isPlaying());

        // Playing hides the play button. Tapping the screen area pauses playback and shows the
        // button again.
        playButton.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(View.GONE, playButton.getVisibility());
        player.findViewById(R.id.rlScreenView).performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(View.VISIBLE, playButton.getVisibility());

        // Layout gives the seek bar a real width, which the touch coordinates below depend on.
        layout(player);
        // The middle of the track lies between the paddings. For example, a width of 480 with 16
        // px of padding on each side gives 16 + 448 / 2 = 240.
        float middle = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time act as a tap that moves the thumb there.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            seek.dispatchTouchEvent(MotionEvent.obtain(now, now, action, middle, seek.getHeight() / 2f, 0));
        }
        // Half of the 3000 ms maximum is 1500. The 60 ms margin absorbs pixel-to-progress
        // rounding, and 1500 ms is shown as 00:01.
        assertEquals(1500, videoView.getCurrentPosition(), 60);
        assertEquals("00:01", text(player, R.id.tvSeekLeft));

        player.findViewById(R.id.ivBtnShare).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult share = shadowOf(player).getNextStartedActivityForResult();
        Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(98, share.requestCode);
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse("file://" + made.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Returning RESULT_OK for that request is what shows the success toast.
        shadowOf(player).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals("Share Successfully", ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.ivBtnDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete this video?", shadowOf(confirm).getMessage().toString());
        // After a no, the file stays and the video view's last recorded state is RESUME.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(made.exists());
        assertEquals(ShadowVideoView.RESUME, ((ShadowVideoView) shadowOf(videoView)).getCurrentVideoState());
        player.findViewById(R.id.ivBtnDelete).performClick();
        // Cancelling the dialog, as the back key would, also leaves the video view in RESUME.
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // backed out of
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowVideoView.RESUME, ((ShadowVideoView) shadowOf(videoView)).getCurrentVideoState());
        player.findViewById(R.id.ivBtnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a yes, the file is removed once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(made.exists());
        // The move to SplashActivity is posted with a delay, so the clock is advanced by 2 s
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SplashActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    /** Back in the player opened after an export; returns the prompt it shows. */
    static Dialog back(VideoViewActivity player) {
        // Any prompt the back press shows becomes the latest dialog, which this returns.
        player.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    static String header(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvHeader)).getText().toString();
    }

    @Test
    public void backPromptsFollowCounters() throws Exception {
        File made = video("story.mp4");
        // Every 5th view asks to rate; NOT NOW counts a "later".
        VideoViewActivity player = player(made);
        Dialog rate = back(player);
        assertEquals("Rate our App?", header(rate));
        // On the first view with fresh counters the rate prompt appears and VCounter is left at 1.
        assertEquals(1, PreferenceManager.getVCounter());
        // NOT NOW raises the rate counter and sends the user to SplashActivity.
        rate.findViewById(R.id.tvCancel).performClick();
        assertEquals(1, PreferenceManager.getRateCounter());
        assertEquals(SplashActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // Other views offer to create more, which opens the photo picking with "createmore".
        player = player(made);
        // The second view, with no other counters changed, offers to create another video instead.
        Dialog more = back(player);
        assertEquals("Create another video?", header(more));
        // YES opens the next screen with a createmore extra of 1.
        more.findViewById(R.id.tvSave).performClick();
        assertEquals(1, shadowOf(player).getNextStartedActivity().getIntExtra("createmore", 0));

        // After 3 yes answers the 5th view asks to share the app; YES opens the market page.
        PreferenceManager.setVCounter(5);
        PreferenceManager.setRateYesCounter(3);
        player = player(made);
        Dialog shareApp = back(player);
        assertEquals("Share App to Friend ?", header(shareApp));
        shareApp.findViewById(R.id.tvSave).performClick();
        // Answering yes raises the yes counter from 3 to 4 and starts, for a result, the store
        // details uri for the app's own package.
        assertEquals(4, PreferenceManager.getRateYesCounter());
        assertEquals(Uri.parse("market://details?id=" + player.getPackageName()),
                shadowOf(player).getNextStartedActivityForResult().intent.getData());

        // After 5 yes answers the 10th view just closes the player.
        PreferenceManager.setVCounter(10);
        PreferenceManager.setRateYesCounter(5);
        player = player(made);
        // Clears the earlier prompts, so the null check below can only pass if this back press
        // showed no dialog.
        ShadowDialog.reset();
        back(player);
        assertTrue(player.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backLeavesThePlayerWhenTheVideoFailsToPlay() {
        VideoViewActivity player = player(new File(TestSupport.appFolder(), "broken.mp4"));
        VideoView videoView = (VideoView) player.findViewById(R.id.vvScreen);
        ((ShadowVideoView) shadowOf(videoView)).getOnErrorListener().onError(new MediaPlayer(), 1, 0);
        // After a playback error, back closes the player without any prompt.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
