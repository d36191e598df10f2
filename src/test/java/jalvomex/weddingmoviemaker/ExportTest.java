/*
 * Runs a whole export from the preview screen: the name dialog, rendering the photos with the
 * chosen filter and theme into numbered JPEG frames in the app folder, encoding them with the
 * app's encoder binary, and then opening MyCreation before the process is ended with
 * System.exit(0). NoExit turns that exit into a SecurityException, which finish catches as the
 * sign that the export ended. The results are checked with the host's ffprobe and ffmpeg. Other
 * tests cover adding a music track, rejected names, a frame that cannot be written and a missing
 * encoder.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.veltefen.maker.JalvoMexActivity;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import jalvomex.weddingmoviemaker.tovideo.activity.MyCreation;

/** Next asks a name, composes the frames and encodes them with ffmpeg into an .mp4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    /**
     * Three photos shown for 2 s each give a 6 s video.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    File app;

    /** The export ends the process with System.exit(0); the test refuses it to go on. */
    static class NoExit extends SecurityManager {
        /**
         * The two empty checkPermission overrides allow every other permission check. Without them
         * the installed manager would refuse permissions the test and the runner need.
         */
        public void checkPermission(Permission permission) {
        }

        public void checkPermission(Permission permission, Object context) {
        }

        public void checkExit(int status) {
            // The status is kept in the message so finish can assert that it was 0.
            throw new SecurityException("exit " + status);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.writeFrames(COLORS);
        app = TestSupport.appFolder();
        // Installed before each test and removed in tearDown, so the exit is refused only while a
        // test runs.
        System.setSecurityManager(new NoExit());
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
    }

    @Test
    public void exportComposesNumberedFramesWithFilterAndThemeIntoAnMp4AndOpensMyCreation() throws Exception {
        // The magenta theme turns grey under Grayscale: 0.299 × 255 + 0.114 × 255 ≈ 105, the band
        // value checked below.
        FilterThemeTimeTest.writeTheme("love_1", Color.MAGENTA); // the default overlay
        JalvoMexActivity preview = PreviewTest.open();
        preview.findViewById(R.id.ivbtn_preview_filter).performClick();
        ((ViewGroup) preview.findViewById(R.id.ll_hs_container)).getChildAt(1)
                .findViewById(R.id.llThumb).performClick(); // Grayscale
        save(preview, "Wedding");

        // Rendering does not finish within the click, so the test polls until frame_00000.jpg
        // appears.
        TestSupport.waitFor(() -> new File(app, "frame_00000.jpg").exists());
        String[] frames = app.list((dir, name) -> name.endsWith(".jpg"));
        Arrays.sort(frames);
        // There are four frames for three photos: frames[i + 1] below reads the photos from
        // frame_00001 to frame_00003.
        assertEquals("[frame_00000.jpg, frame_00001.jpg, frame_00002.jpg, frame_00003.jpg]", Arrays.toString(frames));
        int[] luma = new int[COLORS.length];
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap frame = BitmapFactory.decodeFile(new File(app, frames[i + 1]).getPath());
            // BT.601 luma weights: red gives 76, green 150 and blue 29.
            luma[i] = Math.round(0.299f * Color.red(COLORS[i]) + 0.587f * Color.green(COLORS[i])
                    + 0.114f * Color.blue(COLORS[i]));
            FilterThemeTimeTest.assertRgb(luma[i], luma[i], luma[i], frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
            // The pixel 5 rows from the top falls in the theme's band.
            FilterThemeTimeTest.assertRgb(105, 105, 105, frame.getPixel(frame.getWidth() / 2, 5)); // grey theme band
        }

        File video = new File(app, "Wedding.mp4");
        Intent opened = finish(preview);
        assertEquals(MyCreation.class.getName(), opened.getComponent().getClassName());
        assertEquals(video.getPath(), opened.getStringExtra("videourl"));
        String probe = probe(video);
        assertTrue(probe, probe.contains("codec_type=video") && !probe.contains("codec_type=audio"));
        // The (?s) flag lets .* run across the newlines of the probe output to capture the value
        // after duration=.
        float seconds = Float.parseFloat(probe.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        assertEquals(probe, COLORS.length * 2, seconds, 0.1); // 2 s a photo
        byte[] shown = centres(video);
        // centres gives 3 bytes per second of video, so 6 s gives 18 bytes.
        assertEquals(COLORS.length * 2 * 3, shown.length);
        for (int second = 0; second < COLORS.length * 2; second++) { // each photo for its 2 s, in order
            // & 0xff reads the signed byte as 0 to 255. second / 2 maps seconds 0 and 1 to photo
            // 0, seconds 2 and 3 to photo 1, and so on.
            int grey = shown[second * 3] & 0xff;
            FilterThemeTimeTest.assertRgb(luma[second / 2], luma[second / 2], luma[second / 2], Color.rgb(grey, grey, grey));
        }
        // Once the export ends, the frame JPEGs and the QyzxcTmp folder are gone.
        assertEquals(0, app.list((dir, name) -> name.endsWith(".jpg")).length);
        assertFalse(new File(app, "QyzxcTmp").exists());
    }

    @Test
    public void withMusicTheVideoAlsoCarriesTheTrack() throws Exception {
        File track = new File(app, "music/tune.mp3");
        track.getParentFile().mkdirs();
        // Uses the host's ffmpeg to write a 3 s, 440 Hz tone as the track.
        Process tone = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=3", track.getPath()).inheritIO().start();
        assertEquals(0, tone.waitFor());
        // The shadow player needs the track's length registered before the activity opens it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        JalvoMexActivity preview = PreviewTest.open();
        preview.openAudioPicker(1);
        Intent picker = shadowOf(preview).getNextStartedActivityForResult().intent;
        // Picking a track arrives as an activity result carrying its path and name.
        shadowOf(preview).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("audiopath", track.getPath()).putExtra("audioname", "tune"));
        save(preview, "With music");

        finish(preview);
        String probe = probe(new File(app, "With music.mp4"));
        assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
    }

    @Test
    public void anEmptyOrExistingNameIsRefused() throws Exception {
        JalvoMexActivity preview = PreviewTest.open();
        preview.findViewById(R.id.ivBtnNext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edStoryName);
        // The dialog fills in a default name that starts with "Video ".
        assertTrue(name.getText().toString().startsWith("Video "));
        name.setText("");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Story Name.", ShadowToast.getTextOfLatestToast());
        // A file with the same name plus .mp4 already exists in the app folder, so the name counts
        // as taken.
        assertTrue(new File(app, "Taken.mp4").createNewFile());
        name.setText("Taken");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
        // After a refused name the dialog stays open for another try.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Even after the looper runs no frame was written, so rendering never started.
        assertFalse(new File(app, "frame_00001.jpg").exists());
    }

    static void save(JalvoMexActivity preview, String name) {
        preview.findViewById(R.id.ivBtnNext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edStoryName)).setText(name);
        dialog.findViewById(R.id.tvSave).performClick();
    }

    /** Runs the export to its end: 2 s after encoding it opens MyCreation and ends the process. */
    static Intent finish(JalvoMexActivity preview) throws Exception {
        try {
            // Each pass advances the main looper by 100 ms and sleeps 20 ms of real time, so work
            // on other threads can progress. 1500 passes allow at most 30 s of sleeping.
            for (int i = 0; i < 1500; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            fail("the export did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        // The last activity started before the exit is the one the export opened.
        return shadowOf(preview).getNextStartedActivity();
    }

    /** The video's centre colour (RGB bytes) in the middle of each second: frames 15, 45, ... at 30 fps. */
    static byte[] centres(File video) throws Exception {
        // The select filter keeps frames where n mod 30 equals 15, the middle of each second at 30
        // fps. crop=8:8 takes the centre block, and scale=1:1 reduces it to one pixel. -vsync vfr
        // stops ffmpeg from duplicating frames to fill the gaps. The \\, escapes commas inside the
        // filter expression.
        Process sample = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video.getPath(), "-vf",
                "select=eq(mod(n\\,30)\\,15),crop=8:8,scale=1:1", "-vsync", "vfr", "-f", "rawvideo",
                "-pix_fmt", "rgb24", "-").start();
        // With rgb24 raw output on stdout, each sampled frame is exactly 3 bytes.
        byte[] out = sample.getInputStream().readAllBytes();
        assertEquals(0, sample.waitFor());
        return out;
    }

    static String probe(File video) throws Exception {
        // Prints each stream's codec_type and the container duration as bare key=value lines.
        // Error output is merged in, so a failed probe shows up in the assertion messages.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type:format=duration", "-of", "default=nw=1", video.getPath())
                .redirectErrorStream(true).start();
        String out = new String(probe.getInputStream().readAllBytes());
        probe.waitFor();
        return out;
    }

    @Test
    public void aFrameThatCannotBeWrittenIsSkippedOnceWhileTheProgressShows() throws Exception {
        // A directory in the place of frame_00003.jpg makes writing that file fail.
        assertTrue(new File(app, "frame_00003.jpg").mkdirs()); // the last photo's frame cannot be written
        JalvoMexActivity preview = PreviewTest.open();
        save(preview, "Short");
        // The progress dialog is already showing while the frames are drawn.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the frames render behind it
        finish(preview);
        // rendering's progress, then one encoding's
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof android.app.ProgressDialog).count());
    }

    @Test
    public void anEncoderThatCannotRunIsReportedAndNothingOpens() throws Exception {
        File ffmpeg = new File("/data/data/jalvomex.weddingmoviemaker/ffmpeg"), off = new File(ffmpeg + ".off");
        // Renaming the binary away makes starting the encoder fail.
        assertTrue(ffmpeg.renameTo(off));
        try {
            JalvoMexActivity preview = PreviewTest.open();
            save(preview, "Lost");
            // Polls until some toast appears, for at most 300 passes.
            for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // Advancing 3 s more shows that no delayed step follows the failure.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // no finish follows
            assertEquals("Video could not be created.", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(preview).getNextStartedActivity());
        } finally {
            // The finally block puts the binary back even if an assertion failed, since other
            // tests run it.
            assertTrue(off.renameTo(ffmpeg));
        }
    }
}
