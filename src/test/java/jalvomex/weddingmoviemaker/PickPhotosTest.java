/*
 * Exercises photo picking from the home screen through the album list, an album's grid and the
 * selected-photos screen to the preview, with images registered through MediaStoreProvider. setUp
 * writes two Camera photos, three Wedding photos and one image inside the app folder. Tests tap
 * rows and press Next, then check AppData's lists, the imagedetail table of DatabaseHelper, toasts
 * and the square frames written under QyzxcTmp. resetState clears the static AppData lists these
 * screens share and runs AsyncTask background work inline. open and layout turn each started
 * intent into a built activity whose RecyclerView rows are bound.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jalvomex.weddingmoviemaker.tovideo.activity.AlbumListActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.DisplayAlbumActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.SelectImageActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.SplashActivity;
import jalvomex.weddingmoviemaker.tovideo.data.FrameItem;
import jalvomex.weddingmoviemaker.tovideo.database.DatabaseHelper;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;

/** Pick an album, pick photos, write the selected photos and open the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPhotosTest {
    /** Album "Camera": 2 photos; album "Wedding": 3 photos (400x300 each, one colour each). */
    static final int[] CAMERA = {Color.RED, Color.GREEN};
    /**
     * Colours indexed like the file names, so WEDDING[i] is the colour of w{i}.jpg.
     */
    static final int[] WEDDING = {Color.BLUE, Color.YELLOW, Color.MAGENTA};
    /**
     * Registered in setUp; addImage returns the uri that the tests compare with what the picking
     * screens gather.
     */
    MediaStoreProvider media;
    /**
     * camera[i] is the uri of c{i}.jpg and wedding[i] that of w{i}.jpg, both of which the order
     * assertions rely on.
     */
    Uri[] camera = new Uri[2];
    Uri[] wedding = new Uri[3];

    @Before
    public void setUp() throws Exception {
        // Shared state is cleared before the images are registered so no selection from an earlier
        // test remains.
        resetState();
        media = MediaStoreProvider.register();
        File root = Environment.getExternalStorageDirectory();
        // Within an album the tests expect the image added later to come first: row 0 of Wedding
        // is w2, and Camera's first item is camera[1].
        for (int i = 0; i < 3; i++) {
            wedding[i] = media.addImage(TestSupport.writeImage(new File(root, "Wedding/w" + i + ".jpg"),
                    400, 300, WEDDING[i]), 400, 300);
        }
        for (int i = 0; i < 2; i++) {
            camera[i] = media.addImage(TestSupport.writeImage(new File(root, "DCIM/Camera/c" + i + ".jpg"),
                    400, 300, CAMERA[i]), 400, 300);
        }
        // the app's own folder (its exports and frames) is not offered as an album
        media.addImage(TestSupport.writeImage(new File(TestSupport.appFolder(), "frame_00001.jpg"),
                400, 300, Color.BLACK), 400, 300);
    }

    /** Static state the picking screens share; AsyncTasks run their background part in place. */
    static void resetState() {
        // doInBackground then runs on the calling thread; results posted to the main looper still
        // need an idle, which layout provides.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppData.photoList.clear();
        AppData.selectedMedia.clear();
        AppData.frameItems.clear();
        AppData.videoList.clear();
        AppData.extraItems.clear();
        // Reset along with the lists so the selection count starts from zero.
        AppData.selectedPhotoCount = 0;
    }

    /** Runs posted work and lays the window out at screen size (RecyclerViews bind their rows). */
    static void layout(Activity activity) {
        // Three rounds of idling, measuring and laying out let work posted during one pass, such
        // as rows bound after the first layout, appear in the next.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            // Measured exactly at AppData's screen size so the window matches the size the app
            // computes its own layout from.
            decor.measure(View.MeasureSpec.makeMeasureSpec(AppData.getScreenWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(AppData.getScreenHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
    }

    /** Starts the activity an intent names, with that intent, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component name, so an intent without a component fails
        // here; the cast is unchecked.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        layout(activity);
        return activity;
    }

    static View row(Activity activity, int recyclerId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        // A row that is not laid out gives a null view holder, so callers lay the activity out
        // first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the image loader to replace the placeholder colour, then draws what is shown. */
    static Bitmap shown(ImageView view) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, while no drawable or only a ColorDrawable
        // placeholder is set; on timeout it draws whatever is there.
        for (int i = 0; i < 100 && (view.getDrawable() == null || view.getDrawable() instanceof ColorDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The drawable is scaled into 100×100 whatever its own size, so (50, 50) is always its
        // centre.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.getDrawable().setBounds(0, 0, 100, 100);
        view.getDrawable().draw(new Canvas(bitmap));
        return bitmap;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The home screen's "Create Video": the app's way into the album list. */
    static AlbumListActivity openAlbumList() throws Exception {
        SplashActivity home = Robolectric.setupActivity(SplashActivity.class);
        // Create Video starts the album list; open then builds that activity from the recorded
        // intent.
        home.findViewById(R.id.btnCreateVideo).performClick();
        return open(shadowOf(home).getNextStartedActivity());
    }

    static DisplayAlbumActivity openAlbum(AlbumListActivity list, int row) throws Exception {
        // The click goes to the row's grid cell, which starts DisplayAlbumActivity for that album.
        row(list, R.id.rvAlbumList, row).findViewById(R.id.llGridCell).performClick();
        return open(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Taps the selection icon at each position in order; tapping the same row again deselects it,
     * as the tests below rely on.
     */
    static void tap(DisplayAlbumActivity album, int... positions) {
        for (int p : positions) {
            row(album, R.id.rvAlubmPhotos, p).findViewById(R.id.ivSelection).performClick();
        }
    }

    static Intent next(Activity activity) {
        activity.findViewById(R.id.ivBtnNext).performClick();
        layout(activity);
        // Returns the started intent, or null when Next started nothing, as with an empty
        // selection.
        return shadowOf(activity).getNextStartedActivity();
    }

    static List<String> paths(List<FrameItem> items) {
        List<String> out = new ArrayList<>();
        for (FrameItem item : items) {
            out.add(item.path);
        }
        return out;
    }

    /** The image uris DatabaseHelper keeps (in the order gathered, which nothing reads back). */
    static Set<String> savedRows() throws Exception {
        // A set so only membership is compared, ignoring row order and duplicates.
        Set<String> out = new HashSet<>();
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT imguri FROM imagedetail ORDER BY indexid", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    @Test
    public void albumListShowsOneRowPerDeviceAlbumAndOpensIt() throws Exception {
        AlbumListActivity list = openAlbumList();

        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rvAlbumList);
        // Two rows, not three: the image in the app's own folder forms no album.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Camera", text(row(list, R.id.rvAlbumList, 0), R.id.tvAlbumName));
        assertEquals("Wedding", text(row(list, R.id.rvAlbumList, 1), R.id.tvAlbumName));
        // The count stays empty while nothing in that album is selected; it shows "2" once photos
        // are picked.
        assertEquals("", text(row(list, R.id.rvAlbumList, 1), R.id.tvCount));
        // the cover is the album's newest photo, loaded by the image loader
        Bitmap cover = shown((ImageView) row(list, R.id.rvAlbumList, 0).findViewById(R.id.ivAlbumPhoto));
        // The centre pixel of the cover must be Camera's newer photo, CAMERA[1].
        assertClose(CAMERA[1], cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
        assertEquals(2, AppData.photoList.get(0).mediaItems.size());
        assertEquals(3, AppData.photoList.get(1).mediaItems.size());
        // newest first within an album, as the query sorts
        assertEquals(camera[1], AppData.photoList.get(0).mediaItems.get(0).imageUri);

        DisplayAlbumActivity album = openAlbum(list, 1);
        // The second row's intent carries bucketid 1, the index of its album.
        assertEquals(1, album.getIntent().getIntExtra("bucketid", -1));
        assertEquals(3, ((RecyclerView) album.findViewById(R.id.rvAlubmPhotos)).getAdapter().getItemCount());
    }

    @Test
    public void tapsSelectInOrderAndNextGathersThem() throws Exception {
        AlbumListActivity list = openAlbumList();
        DisplayAlbumActivity album = openAlbum(list, 1);
        // rows are newest first: position 0 is w2, 2 is w0
        tap(album, 2, 0);
        assertEquals("Photos (2)", text(album.getWindow().getDecorView(), R.id.toolbar_title));

        Intent intent = next(album);
        assertEquals(SelectImageActivity.class.getName(), intent.getComponent().getClassName());
        // Taps on rows 2 and 0 pick w0 then w2, so the gathered order follows the taps, not the
        // grid.
        List<String> order = Arrays.asList(wedding[0].toString(), wedding[2].toString());
        assertEquals(order, paths(AppData.selectedMedia));
        assertEquals(new HashSet<>(order), savedRows());
    }

    @Test
    public void selectedPhotosAreWrittenAsSquareFramesAndPreviewOpens() throws Exception {
        AlbumListActivity list = openAlbumList();
        DisplayAlbumActivity album = openAlbum(list, 1);
        // Taps 1, 0 and 2 pick w1, w2 and w0; that order returns in the frame colours checked
        // below.
        tap(album, 1, 0, 2);
        SelectImageActivity selected = open(next(album));
        assertEquals(3, ((RecyclerView) selected.findViewById(R.id.rvSelectedPhotos)).getAdapter().getItemCount());
        Bitmap first = shown((ImageView) row(selected, R.id.rvSelectedPhotos, 0));
        assertClose(WEDDING[1], first.getPixel(50, 50));

        Intent preview = next(selected);
        // Compared by name, as the preview activity lives in another package.
        assertEquals("com.veltefen.maker.JalvoMexActivity", preview.getComponent().getClassName());
        assertEquals("Preview (3)", text(open(preview).getWindow().getDecorView(), R.id.toolbar_title));
        int size = PreferenceManager.getSquareWidth();
        // Here the square width equals the screen width, so it stays under setUp's 1080 cap.
        assertEquals(AppData.getScreenWidth(), size);
        File dir = new File(TestSupport.appFolder(), "QyzxcTmp");
        int[] colours = {WEDDING[1], WEDDING[2], WEDDING[0]};
        assertEquals(3, AppData.videoList.size());
        for (int n = 0; n < 3; n++) {
            File frame = new File(dir, n + ".jpg");
            assertEquals(frame.getAbsolutePath(), AppData.videoList.get(n).path);
            assertTrue(AppData.videoList.get(n).isFile);
            Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
            // A 400×300 photo in a side-480 square is scaled to 480×360 with 60-pixel bands above
            // and below, so y = 2 falls in a band.
            assertEquals(size, bitmap.getWidth());
            assertEquals(size, bitmap.getHeight());
            assertClose(colours[n], bitmap.getPixel(size / 2, size / 2));
            // a 4:3 photo fitted into the square leaves black bands above and below
            assertClose(Color.BLACK, bitmap.getPixel(size / 2, 2));
        }
    }

    @Test
    public void deselectDropsAPhotoAndOrderHoldsAcrossAlbums() throws Exception {
        AlbumListActivity list = openAlbumList();
        DisplayAlbumActivity album = openAlbum(list, 1);
        // Tapping 0, 1, 2 and then 1 again picks w2, w1 and w0, then drops w1, leaving w2 and w0.
        tap(album, 0, 1, 2, 1);
        assertEquals("Photos (2)", text(album.getWindow().getDecorView(), R.id.toolbar_title));
        album.onBackPressed();
        // Returning RESULT_OK with no data makes the album list refresh its per-album counts.
        shadowOf(list).receiveResult(album.getIntent(), Activity.RESULT_OK, null);
        layout(list);
        assertEquals("2", text(row(list, R.id.rvAlbumList, 1), R.id.tvCount));

        // then a photo of the first album: it comes last although its album is listed first
        DisplayAlbumActivity camera0 = openAlbum(list, 0);
        // The title counts the whole selection across albums, so the Camera grid opens already
        // showing the two Wedding photos.
        assertEquals("Photos (2)", text(camera0.getWindow().getDecorView(), R.id.toolbar_title));
        // Row 1 of Camera is camera[0], since its newest photo sits at row 0.
        tap(camera0, 1);
        camera0.onBackPressed();
        shadowOf(list).receiveResult(camera0.getIntent(), Activity.RESULT_OK, null);
        layout(list);
        assertEquals("1", text(row(list, R.id.rvAlbumList, 0), R.id.tvCount));

        Intent intent = next(list);
        assertEquals(SelectImageActivity.class.getName(), intent.getComponent().getClassName());
        List<String> order = Arrays.asList(wedding[2].toString(), wedding[0].toString(), camera[0].toString());
        assertEquals(order, paths(AppData.selectedMedia));
        assertEquals(new HashSet<>(order), savedRows());
    }

    @Test
    public void nextWithNothingSelectedSaysSo() throws Exception {
        AlbumListActivity list = openAlbumList();
        DisplayAlbumActivity album = openAlbum(list, 0);
        // Tapping row 0 twice selects and then deselects it, so Next starts nothing and a toast is
        // shown.
        tap(album, 0, 0);
        assertNull(next(album));
        assertEquals("Select At Least One Image", ShadowToast.getTextOfLatestToast());
        // Next stays usable: a selection made now goes through
        tap(album, 1);
        assertEquals(SelectImageActivity.class.getName(), next(album).getComponent().getClassName());
        assertEquals(Arrays.asList(camera[0].toString()), paths(AppData.selectedMedia));

        // Clearing earlier toasts means the assertion below sees only the one raised by the new
        // album list.
        ShadowToast.reset();
        AlbumListActivity again = openAlbumList();
        assertNull(next(again));
        assertEquals("Select At Least One Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadablePhotoIsSkippedWithoutAGapInTheNumbering() throws Exception {
        AlbumListActivity list = openAlbumList();
        DisplayAlbumActivity album = openAlbum(list, 1);
        tap(album, 0, 1, 2);
        SelectImageActivity selected = open(next(album));
        // The file is deleted after it was selected, so its uri is still in the selection when the
        // frames are written.
        new File(Environment.getExternalStorageDirectory(), "Wedding/w1.jpg").delete();

        next(selected);
        File dir = new File(TestSupport.appFolder(), "QyzxcTmp");
        // From the taps' order w2, w1, w0, the unreadable w1 is skipped and w0 becomes 1.jpg
        // rather than 2.jpg.
        assertEquals(2, AppData.videoList.size());
        int c = PreferenceManager.getSquareWidth() / 2;
        assertClose(WEDDING[2], BitmapFactory.decodeFile(new File(dir, "0.jpg").getPath()).getPixel(c, c));
        assertClose(WEDDING[0], BitmapFactory.decodeFile(new File(dir, "1.jpg").getPath()).getPixel(c, c));
        assertFalse(new File(dir, "2.jpg").exists());
    }

    /** The rows DatabaseHelper.loadImages reads back, as "path isExtra isFrame". */
    static Set<String> readBack() throws Exception {
        // Cleared first so the set reflects only what this loadImages call reads back.
        AppData.frameList.clear();
        new DatabaseHelper(RuntimeEnvironment.getApplication()).loadImages();
        Set<String> out = new HashSet<>();
        for (FrameItem item : AppData.frameList) {
            out.add(item.path + " " + item.isExtra + " " + item.isFrame);
        }
        return out;
    }

    static void chosen(List<FrameItem> into, String path) {
        // Only the path is set, so isExtra and isFrame keep the FrameItem defaults.
        FrameItem item = new FrameItem();
        item.path = path;
        into.add(item);
    }

    @Test
    public void draftFramesAndExtrasAreStoredWithTheirFlags() throws Exception {
        DisplayAlbumActivity album = openAlbum(openAlbumList(), 0);
        tap(album, 0);
        chosen(AppData.frameItems, "f.jpg");
        chosen(AppData.extraItems, "x.jpg");
        next(album);
        // A selected photo stores both flags false, an extra stores isExtra true, and a draft
        // frame stores isFrame true.
        assertEquals(new HashSet<>(Arrays.asList(camera[1] + " false false", "x.jpg true false", "f.jpg false true")),
                readBack());
        // the album list's Next stores a draft frame the same way
        chosen(AppData.frameItems, "f.jpg");
        next(openAlbumList());
        // After this second Next only the draft frame is read back, so the rows from the earlier
        // Next are not kept.
        assertEquals(new HashSet<>(Arrays.asList("f.jpg false true")), readBack());
    }

    static void assertClose(int expected, int actual) {
        // Sums the absolute differences of the three channels and ignores alpha: #F80404 against
        // red gives 7 + 4 + 4 = 15, which passes the limit of 40.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("expected #%06X got #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF), d < 40);
    }
}
