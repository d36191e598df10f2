/*
 * Exercises the preview's music features and the audio picker under Robolectric. Audio files are
 * real, made by an ffmpeg executable; device tracks are rows in MediaStoreProvider; downloadable
 * tracks come from a local HTTP server whose root path returns a newline-separated list of names
 * and whose other paths return file bytes. Playback runs on Robolectric's MediaPlayer shadow,
 * which is told each file's duration or failure in advance, and the picker's result goes back to
 * the preview through receiveResult. Background work is awaited with waitFor, which idles the main
 * looper while polling.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.veltefen.maker.JalvoMexActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import jalvomex.weddingmoviemaker.tovideo.activity.AudioSelectActivity;
import jalvomex.weddingmoviemaker.tovideo.data.FrameItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;
import server.MusicServer;

/** Music (pick, start point, remove) and music download, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * The ffmpeg executable is run on the test machine from this path, so tests that make audio
     * need it there.
     */
    static final String FFMPEG = "/data/data/jalvomex.weddingmoviemaker/ffmpeg";
    File musicDir;

    @Before
    public void setUp() {
        AppData.videoList.clear();
        AppData.themeOverlayPath = null;
        // Folder downloaded tracks land in, under the app folder.
        musicDir = new File(TestSupport.appFolder(), "music");
    }

    /**
     * Runs ffmpeg with a lavfi source such as sine=frequency=440:duration=3 and overwrites out;
     * the parent folder is made first, and any non-zero exit fails the test.
     */
    static File ffmpeg(File out, String... input) throws Exception {
        out.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(List.of(FFMPEG, "-y", "-loglevel", "error", "-f", "lavfi", "-i"));
        cmd.addAll(List.of(input));
        cmd.add(out.getPath());
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 passes with 10 ms sleeps, about five seconds, idling the main looper on each
        // pass so results posted from background threads arrive; the final idle and assertion fail
        // the test if the condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Lays out the screen and returns the rows of its list. */
    static List<View> rows(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Two passes with the looper idled after each, so rows whose data is posted after the
        // first layout get laid out too.
        for (int i = 0; i < 2; i++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 2000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only children the RecyclerView has laid out are returned, so a list taller than the
        // 2000-pixel window would come back cut short.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvAlubmPhotos);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            names.add(((TextView) row.findViewById(R.id.tvDisplayName)).getText().toString());
        }
        return names;
    }

    /**
     * Lays the screen out again on every call, so a row fetched earlier may be stale after the
     * list changes; a missing name fails with the names on screen.
     */
    static View row(Activity activity, String name) {
        for (View row : rows(activity)) {
            if (((TextView) row.findViewById(R.id.tvDisplayName)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(activity));
    }

    /**
     * mindex picks the picker's source: these tests pass 1 for device tracks and 0 for the
     * download list.
     */
    static AudioSelectActivity openPicker(int mindex) {
        Intent intent = new Intent().putExtra("mindex", mindex);
        return Robolectric.buildActivity(AudioSelectActivity.class, intent).setup().get();
    }

    @Test
    public void pickedDeviceTrackShowsNameSetsStartAndRemoveTurnsMusicOff() throws Exception {
        File track = ffmpeg(new File(TestSupport.appFolder().getParentFile(), "Music/love.mp3"),
                "sine=frequency=440:duration=3");
        // The shadow reports this file as 3000 ms long, which becomes the start bar's maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer the app creates, so the preview's player is players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MediaStoreProvider.register().addAudio("external", track, "Love Song", "Artist", "Album");
        FrameItem frame = new FrameItem();
        // One file-backed frame gives the preview a page to show.
        frame.path = TestSupport.writeImage(new File(TestSupport.appFolder(), "QyzxcTmp/0.jpg"), 64, 64, 0xff808080).getPath();
        frame.isFile = true;
        AppData.videoList.add(frame);

        PreferenceManager.setMusic(true); // as an earlier session with music leaves it
        JalvoMexActivity preview = Robolectric.buildActivity(JalvoMexActivity.class).setup().get();
        // Opening the preview turns music off until a track is actually prepared.
        assertFalse(PreferenceManager.isMusic());
        preview.findViewById(R.id.ivbtn_preview_music).performClick();
        preview.findViewById(R.id.ivbtn_preview_music_offline).performClick();
        // The offline button's intent is kept and used below to open the picker on device tracks.
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        preview.findViewById(R.id.ivbtn_preview_music_online).performClick(); // the app's tracks: the download list
        // The online button must send mindex 0; 1 is the fallback if the extra were missing, so 0
        // proves it was sent.
        assertEquals(0, shadowOf(preview).getNextStartedActivityForResult().intent.getIntExtra("mindex", 1));
        AudioSelectActivity picker = Robolectric.buildActivity(AudioSelectActivity.class, pick).setup().get();
        assertEquals(List.of("Love Song"), names(picker));
        row(picker, "Love Song").findViewById(R.id.rlGridCell).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result back to the preview as the system would.
        shadowOf(preview).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The device posts the prepared event after prepare(); the host's player does not.
        shadowOf(players.get(0)).invokePreparedListener();
        assertTrue(PreferenceManager.isMusic());

        assertEquals("Love Song", ((TextView) preview.findViewById(R.id.tv_music_name)).getText().toString());
        SeekBar start = (SeekBar) preview.findViewById(R.id.seek_music);
        assertEquals(3000, start.getMax());
        start.setProgress(1500);
        // 1500 ms shows as 00:01: the label drops the half second.
        assertEquals("00:01", ((TextView) preview.findViewById(R.id.tv_thumb_view)).getText().toString());
        preview.findViewById(R.id.ivbtn_preview).performClick();
        assertTrue(players.get(0).isPlaying());
        // Pressing play seeks the player to the chosen start point.
        assertEquals(1500, shadowOf(players.get(0)).getPendingSeek());
        preview.findViewById(R.id.ivbtn_preview).performClick();

        preview.findViewById(R.id.ivbtn_preview_music).performClick();
        // Removing music turns the flag off and swaps the music view back for the menu.
        preview.findViewById(R.id.btn_remove_music).performClick();
        assertFalse(PreferenceManager.isMusic());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_music_menu).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.ll_music_view).getVisibility());
    }

    @Test
    public void deviceTracksMatchExtensionsSkipScratchAndNarrowBySearch() throws Exception {
        MediaStoreProvider store = MediaStoreProvider.register();
        store.addAudio("external", new File("/sdcard/Music/b.mp3"), "Blue", "Lovers", "A");
        store.addAudio("external", new File("/sdcard/Music/a.ogg"), "Amber Love", "X", "A");
        // .txt is not an audio extension, so this row stays out although its title would match the
        // search.
        store.addAudio("external", new File("/sdcard/Music/notes.txt"), "Love notes", "X", "A");
        store.addAudio("external", new File("/sdcard/espeak-data/scratch/s.mp3"), "Love scratch", "X", "A");
        store.addAudio("internal", new File("/system/media/alarm.ogg"), "Alarm", "Y", "Lovely");
        store.addAudio("internal", new File("/system/media/beep.ogg"), "Beep", "Y", "A");

        AudioSelectActivity picker = openPicker(1);
        // External rows first, each volume in title order; other extensions and scratch files left out.
        assertEquals(List.of("Amber Love", "Blue", "Alarm", "Beep"), names(picker));
        // The search text matches title, artist or album.
        LocalBroadcastManager.getInstance(picker).sendBroadcast(new Intent("searchmusic").putExtra("message", "love"));
        // The search reaches the picker as the local broadcast searchmusic with its text under
        // message; idling delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        // Matching ignores case: Amber Love by title, Blue by artist Lovers, Alarm by album
        // Lovely; Beep matches nothing.
        assertEquals(List.of("Amber Love", "Blue", "Alarm"), names(picker));
        // Empty search text brings back all four rows.
        LocalBroadcastManager.getInstance(picker).sendBroadcast(new Intent("searchmusic").putExtra("message", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, names(picker).size());
    }

    @Test
    public void missingTrackDownloadsIntoMusicFolderAndIsListed() throws Exception {
        File served = Files.createTempDirectory("lovesongs").toFile();
        File song = ffmpeg(new File(served, "love2.mp3"), "sine=frequency=330:duration=4");
        MusicServer server = new MusicServer(80, served); // a fresh device: no music folder yet
        server.start();
        try {
            AudioSelectActivity picker = openPicker(0);
            // The list arrives from the server in the background; names show without the .mp3
            // extension.
            waitFor(() -> names(picker).size() == 1);
            View missing = row(picker, "love2");
            // A track not yet downloaded cannot be chosen: the tap leaves the picker open.
            missing.findViewById(R.id.rlGridCell).performClick();
            assertFalse(picker.isFinishing());

            missing.findViewById(R.id.ivBtnDownload).performClick();
            // The download shows a ProgressDialog that closes when it ends.
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            File landed = new File(musicDir, "love2.mp3");
            waitFor(() -> !progress.isShowing());
            assertEquals(100, progress.getProgress());
            // The saved file must match the served bytes exactly.
            assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(landed.toPath()));
            // Row fetched again after the download; its download button is hidden now.
            assertEquals(View.GONE, row(picker, "love2").findViewById(R.id.ivBtnDownload).getVisibility());
            row(picker, "love2").findViewById(R.id.rlGridCell).performClick();
            assertTrue(picker.isFinishing());
            // The result carries the full path and the name without extension.
            assertEquals(landed.getPath(), shadowOf(picker).getResultIntent().getStringExtra("audiopath"));
            assertEquals("love2", shadowOf(picker).getResultIntent().getStringExtra("audioname"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadRefusesNameLeavingMusicFolder() throws Exception {
        // A server that lists a name leading out of the folder and would serve it.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        // The root path (ending in /) lists one name, ../evil.mp3; any other path returns 2048
        // zero bytes.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("/") ? "../evil.mp3\n".getBytes() : new byte[2048];
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AudioSelectActivity picker = openPicker(0);
            // The listed name keeps its ../ prefix in the picker.
            waitFor(() -> names(picker).contains("../evil"));
            row(picker, "../evil").findViewById(R.id.ivBtnDownload).performClick();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            assertEquals("File Download Error", ShadowToast.getTextOfLatestToast());
            // musicDir is <app folder>/music, so ../evil.mp3 would resolve to <app
            // folder>/evil.mp3; that file must not exist, and the refusal is reported as a
            // download error.
            assertFalse(new File(TestSupport.appFolder(), "evil.mp3").exists());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void downloadCutOffLeavesNoPartTrack() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", exchange -> {
            boolean list = exchange.getRequestURI().getPath().endsWith("/");
            // The list is sent with a declared length of 8, exactly cut.mp3 plus the newline; for
            // the file, 0 means chunked encoding with no fixed size.
            exchange.sendResponseHeaders(200, list ? 8 : 0);
            exchange.getResponseBody().write(list ? "cut.mp3\n".getBytes() : new byte[2048]);
            exchange.getResponseBody().flush();
            if (!list) {
                // The file response sends 2048 bytes and then throws without closing, which breaks
                // the connection mid-body.
                throw new java.io.IOException("connection lost");
            }
            exchange.close();
        });
        server.start();
        try {
            AudioSelectActivity picker = openPicker(0);
            waitFor(() -> names(picker).contains("cut"));
            row(picker, "cut").findViewById(R.id.ivBtnDownload).performClick();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
            assertEquals("File Download Error", ShadowToast.getTextOfLatestToast());
            // After the failure nothing is left in the music folder under the track's name, not
            // even the partial bytes.
            assertFalse(new File(musicDir, "cut.mp3").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aTrackThatCannotBePreparedLeavesMusicOff() throws Exception {
        TestSupport.writeFrames(0xff808080);
        File bad = new File(musicDir, "bad.mp3");
        // The shadow's setDataSource throws IOException for this path, the way a file that is not
        // audio fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new java.io.IOException("not audio"));
        JalvoMexActivity preview = Robolectric.buildActivity(JalvoMexActivity.class).setup().get();
        // Opens the picker directly with mindex 1, skipping the music buttons.
        preview.openAudioPicker(1);
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        // A result shaped as the picker returns it: the path under audiopath and the name under
        // audioname.
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("audiopath", bad.getPath()).putExtra("audioname", "bad"));
        assertFalse(PreferenceManager.isMusic()); // export encodes no track it cannot read
        // Play and pause run with no track; the test passes if neither throws.
        preview.findViewById(R.id.ivbtn_preview).performClick(); // preview plays without it
        preview.findViewById(R.id.ivbtn_preview).performClick();
    }
}
