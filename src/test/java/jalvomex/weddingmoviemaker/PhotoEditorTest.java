/*
 * Drives the photo editor through Robolectric against three square JPEG frames that setUp writes
 * before each test: grey, then a frame with red 200, then grey again. Tests open the editor from
 * the preview's pager or through openPhotoEditor and act on it with clicks, seek bars and
 * synthetic touches. They then read pixels back from the rendered frame, the saved file or the
 * image loader. setUp resets the static AppData lists and the ImageLoader singleton so one test's
 * frames never leak into the next. The waitFor loop and main-looper idling carry the asynchronous
 * loads and the delayed save, and lastOpen keeps the preview's start intent so the editor's result
 * can be handed back.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.veltefen.maker.JalvoMexActivity;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import jalvomex.weddingmoviemaker.editor.text.TextStickerView;
import jalvomex.weddingmoviemaker.images.editpack.PhotoEditorActivity;
import jalvomex.weddingmoviemaker.images.editpack.TEditTextActivity;
import jalvomex.weddingmoviemaker.tovideo.data.FrameItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;

/** Edit a photo opened from the preview; the saved frame reaches preview and export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {
    /**
     * All three channels are 100, so brightness +50 is expected to read as 150 in each channel,
     * checked by assertGrey with a tolerance of 8.
     */
    static final int GREY = Color.rgb(100, 100, 100);
    /**
     * Folder holding 0.jpg to 2.jpg; tests decode the saved frame straight from here after the
     * editor writes it.
     */
    File frames;

    @Before
    public void setUp() throws Exception {
        // The loader is a process-wide singleton, so state from an earlier test would otherwise
        // carry over; destroy is called only when it was initialised.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // AppData fields are static and outlive a single test in the same JVM, so the frame list,
        // edit packs, overlay and selection are reset here.
        AppData.videoList.clear();
        AppData.editPacks.clear();
        AppData.themeOverlayPath = null;
        AppData.selectedIndex = -1;
        // The side is the screen width capped at 1080: a 1440-pixel screen gives 1080, and a
        // narrower screen gives its own width.
        int side = Math.min(1080, AppData.getScreenWidth());
        PreferenceManager.setSquareWidth(side);
        frames = new File(TestSupport.appFolder(), "QyzxcTmp");
        // The middle frame differs from the grey ones so a test can tell photo 1 apart, for
        // example red near 200 instead of 100.
        int[] colors = {GREY, Color.rgb(200, 100, 50), GREY};
        for (int i = 0; i < colors.length; i++) {
            // frames as SelectImageActivity writes them: squares of the square width
            File file = TestSupport.writeImage(new File(frames, i + ".jpg"), side, side, colors[i]);
            FrameItem frame = new FrameItem();
            frame.path = file.getAbsolutePath();
            frame.isFile = true;
            AppData.videoList.add(frame);
        }
    }

    @Test
    public void editedFrameIsSavedAndUsedByPreviewAndExport() throws Exception {
        JalvoMexActivity preview = Robolectric.buildActivity(JalvoMexActivity.class).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        ImageView page = currentPage(preview, pager);
        // The pager page is filled by the image loader in the background, so the test waits for a
        // drawable before sampling it.
        waitFor(() -> page.getDrawable() != null);
        assertGrey(100, pixel(page, 10, 10));

        PhotoEditorActivity editor = openFromPage(preview, page, 0);
        editor.findViewById(R.id.ivbtn_adjustment).performClick();
        ViewGroup panel = (ViewGroup) editor.findViewById(R.id.ll_inflate_view);
        // The first bar is brightness and 100 is its neutral point, as the adjustment test's reset
        // to 100 shows, so 150 means +50.
        find(panel, SeekBar.class).get(0).setProgress(150); // brightness +50
        // Done keeps the adjustment; leaving without it restores the kept values, as
        // adjustmentsChangePixelsTheRightWay checks.
        button(panel, "Done").performClick();
        editor.findViewById(R.id.ivbtn_draw).performClick();
        View drawing = editor.findViewById(R.id.fl_view);
        // A horizontal stroke from x 50 to x 250 at y 200; the pixel at (150, 200) lies on it and
        // is checked below for a strong red with little green.
        touch(drawing, MotionEvent.ACTION_DOWN, 50, 200);
        touch(drawing, MotionEvent.ACTION_MOVE, 150, 200);
        touch(drawing, MotionEvent.ACTION_MOVE, 250, 200);
        touch(drawing, MotionEvent.ACTION_UP, 250, 200);
        button(panel, "Done").performClick();
        editor.findViewById(R.id.ivBtnNext).performClick();
        // The save runs about 100 ms after the click, so 200 ms of looper time lets it write 0.jpg
        // and finish the editor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(editor.isFinishing());
        Bitmap saved = decode(new File(frames, "0.jpg"));
        assertGrey(150, saved.getPixel(10, 10));
        int stroke = saved.getPixel(150, 200);
        assertTrue(Integer.toHexString(stroke), Color.red(stroke) > 200 && Color.green(stroke) < 80);
        ShadowActivity result = shadowOf(editor);
        // The result names the edited position so the preview knows which page to reload.
        assertEquals(0, result.getResultIntent().getIntExtra("position", -1));

        // Delivers the editor's result as if it were answering lastOpen, the request the preview
        // made when the page was clicked.
        shadowOf(preview).receiveResult(lastOpen, result.getResultCode(), result.getResultIntent());
        ImageView edited = currentPage(preview, pager);
        waitFor(() -> edited.getDrawable() != null);
        // The page now shows 150, so the preview reloads from the rewritten file rather than
        // keeping the pre-edit bitmap.
        assertGrey(150, pixel(edited, 10, 10));
        // the export's FrameRenderer loads each frame the same way
        Bitmap[] export = new Bitmap[1];
        // The listener only records the loaded bitmap; a failed load leaves export[0] null, and
        // waitFor then ends in a timeout assertion.
        ImageLoader.getInstance().loadImage("file://" + frames + "/0.jpg", new ImageLoadingListener() {
            public void onLoadingStarted(String u, View v) {
            }

            public void onLoadingFailed(String u, View v, FailReason f) {
            }

            public void onLoadingComplete(String u, View v, Bitmap b) {
                export[0] = b;
            }

            public void onLoadingCancelled(String u, View v) {
            }
        });
        waitFor(() -> export[0] != null);
        assertGrey(150, export[0].getPixel(10, 10));
        // opened again, the editor starts from the saved frame and does not brighten it twice
        PhotoEditorActivity again = openFromPage(preview, edited, 0);
        assertGrey(150, shown(again).getPixel(10, 10));
    }

    @Test
    public void adjustmentsChangePixelsTheRightWay() throws Exception {
        // Photo 1 has distinct channels (red 200, green 100, blue 50), so each adjustment moves
        // them in ways that can be told apart.
        PhotoEditorActivity editor = open(1);
        int base = shown(editor).getPixel(10, 10);
        editor.findViewById(R.id.ivbtn_adjustment).performClick();
        List<SeekBar> bars = find(editor.findViewById(R.id.ll_inflate_view), SeekBar.class);

        // From red 200 and blue 50 the expected values are 250 and 100, both still within the 0 to
        // 255 range.
        bars.get(0).setProgress(150); // brightness +50: every channel up by 50
        int c = shown(editor).getPixel(10, 10);
        assertNear(Color.red(base) + 50, Color.red(c));
        assertNear(Color.green(base) + 50, Color.green(c));
        assertNear(Color.blue(base) + 50, Color.blue(c));
        // Each bar is set back to neutral before the next one so their effects are not combined in
        // the sampled pixel.
        bars.get(0).setProgress(100);
        bars.get(1).setProgress(150); // contrast +50 %: channels move away from the middle
        c = shown(editor).getPixel(10, 10);
        // With contrast +50 % each channel moves half its distance from 127.5: red 200 gives 200 +
        // 72.5 / 2 ≈ 236, blue 50 gives 50 − 77.5 / 2 ≈ 11.
        assertNear(Color.red(base) + (Color.red(base) - 127.5f) / 2, Color.red(c));
        assertNear(Color.blue(base) + (Color.blue(base) - 127.5f) / 2, Color.blue(c));
        bars.get(1).setProgress(100);
        bars.get(2).setProgress(0); // no saturation: grey
        c = shown(editor).getPixel(10, 10);
        // With saturation at 0 the channels collapse towards one grey level, so red and blue end
        // up within 8 of each other.
        assertNear(Color.red(c), Color.blue(c));
        bars.get(2).setProgress(512); // double saturation: red stronger, blue weaker
        c = shown(editor).getPixel(10, 10);
        // Stronger saturation pushes red 200 above 220 and blue 50 below 30, moving both away from
        // the pixel's grey level.
        assertTrue(Color.red(c) > Color.red(base) + 20 && Color.blue(c) < Color.blue(base) - 20);

        editor.onBackPressed(); // back without Done returns to the kept values
        assertEquals(base, shown(editor).getPixel(10, 10));
        // Back also closes the adjustment panel and shows the edit menu again.
        assertTrue(editor.findViewById(R.id.ll_edit_menu).getVisibility() == View.VISIBLE);
    }

    @Test
    public void prevNextStopAtTheEndsAndKeepEachPhotosEdit() throws Exception {
        PhotoEditorActivity editor = open(0);
        // At the first photo Previous does not move, so moves is false and step only idles the
        // looper instead of waiting for a new drawable.
        step(editor, R.id.ivbtn_previous_photo, false);
        assertEquals("1 of 3", counter(editor));
        editor.findViewById(R.id.ivbtn_adjustment).performClick();
        find(editor.findViewById(R.id.ll_inflate_view), SeekBar.class).get(0).setProgress(150);
        button(editor.findViewById(R.id.ll_inflate_view), "Done").performClick();

        // Stepping saves photo 0 with its committed brightness, then loads photo 1 into the same
        // image view.
        step(editor, R.id.ivbtn_next_photo, true);
        assertEquals("2 of 3", counter(editor));
        assertNear(200, Color.red(shown(editor).getPixel(10, 10))); // photo 1 untouched
        step(editor, R.id.ivbtn_next_photo, true);
        // At the last photo Next neither moves nor finishes the editor; leaving is done with
        // ivBtnNext, as the first test shows.
        step(editor, R.id.ivbtn_next_photo, false);
        assertEquals("3 of 3", counter(editor));
        assertFalse(editor.isFinishing());
        step(editor, R.id.ivbtn_previous_photo, true);
        step(editor, R.id.ivbtn_previous_photo, true);
        assertEquals("1 of 3", counter(editor));
        // Returning to photo 0 shows 150 rather than 200, so the saved edit is not applied on top
        // of the already brightened file.
        assertGrey(150, shown(editor).getPixel(10, 10)); // photo 0 keeps its edit, once
    }

    @Test
    public void failedSaveStillStepsOnce() throws Exception {
        PhotoEditorActivity editor = open(1);
        File frame = new File(frames, "1.jpg");
        // Turning 1.jpg into a directory makes writing that path fail; the && runs mkdir only if
        // the delete succeeded.
        assertTrue(frame.delete() && frame.mkdir()); // the frame cannot be written
        // Even with the failed write, one click moves exactly one photo back, and the editor stays
        // open.
        step(editor, R.id.ivbtn_previous_photo, true);
        assertEquals("1 of 3", counter(editor));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void openedWithoutEditStatesShowsThePhoto() throws Exception {
        // The intent carries only a position, with none of the extras openPhotoEditor adds, yet
        // the photo still loads.
        PhotoEditorActivity editor = start(new Intent().putExtra("position", 1)); // no edit states yet
        assertNear(200, Color.red(shown(editor).getPixel(10, 10)));
        View photo = editor.findViewById(R.id.iv_matrix);
        // Tapping the photo must not throw when no edit states were passed; the test passes if
        // these touches complete.
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void textIsEditedInTEditTextAndEmptyTextRemoved() throws Exception {
        PhotoEditorActivity editor = open(0);
        // The text button adds a sticker that starts with the default text checked below.
        editor.findViewById(R.id.ivbtn_text).performClick();
        View frame = editor.findViewById(R.id.fl_view);
        TextStickerView text = find(frame, TextStickerView.class).get(0);
        TextView label = find(text, TextView.class).get(0);
        assertEquals("Some Text Here...", label.getText().toString());

        TEditTextActivity edit = editText(editor);
        assertEquals("Some Text Here...", ((EditText) edit.findViewById(R.id.et_text)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_text)).setText("Hello");
        ((CheckBox) edit.findViewById(R.id.cb_bold)).setChecked(true);
        // finishEdit clicks Done in TEditTextActivity and hands its result intent back to the
        // editor.
        Intent result = finishEdit(editor, edit);
        assertEquals("Hello", result.getStringExtra("resultText"));
        assertEquals("bold", result.getStringExtra("resultStyle"));
        assertEquals("Hello", label.getText().toString());
        // Only the bold bit is compared, since the typeface's style may carry other bits as well.
        assertEquals(Typeface.BOLD, label.getTypeface().getStyle() & Typeface.BOLD);
        Typeface plain = label.getTypeface();
        // Picking the "Aa1" font replaces the typeface object, so the plain one captured above
        // must differ from the new one.
        button(editor.findViewById(R.id.ll_inflate_view), "Aa1").performClick();
        assertNotSame(plain, label.getTypeface()); // the asset font fonts/font1.ttf loaded

        edit = editText(editor);
        ((EditText) edit.findViewById(R.id.et_text)).setText("");
        // Finishing with empty text removes the sticker from the frame and brings the edit menu
        // back.
        finishEdit(editor, edit);
        assertTrue(find(frame, TextStickerView.class).isEmpty());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_edit_menu).getVisibility());
    }

    /**
     * Set by openFromPage and later used as the request intent when the editor's result is
     * delivered to the preview.
     */
    Intent lastOpen;

    /**
     * Clicking the page's parent opens the editor for result; the asserts check the position extra
     * and viewsave 1 before the editor is built from that intent.
     */
    PhotoEditorActivity openFromPage(JalvoMexActivity preview, ImageView page, int position) throws Exception {
        ((View) page.getParent()).performClick();
        lastOpen = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(position, lastOpen.getIntExtra("position", -1));
        assertEquals(1, lastOpen.getIntExtra("viewsave", 0));
        return start(lastOpen);
    }

    /** With the extras JalvoMexActivity.openPhotoEditor gives. */
    PhotoEditorActivity open(int position) throws Exception {
        // A fresh preview is built so openPhotoEditor produces the same intent the app would
        // start.
        JalvoMexActivity preview = Robolectric.buildActivity(JalvoMexActivity.class).setup().get();
        preview.openPhotoEditor(position);
        return start(shadowOf(preview).getNextStartedActivityForResult().intent);
    }

    static PhotoEditorActivity start(Intent intent) throws Exception {
        // setup() runs the editor to resumed; its photo loads asynchronously, so the helper
        // returns only once iv_matrix has a drawable.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        ImageView photo = (ImageView) editor.findViewById(R.id.iv_matrix);
        waitFor(() -> photo.getDrawable() != null);
        return editor;
    }

    static TEditTextActivity editText(PhotoEditorActivity editor) {
        button(editor.findViewById(R.id.ll_inflate_view), "Edit").performClick();
        // The Edit button starts TEditTextActivity for result; the helper builds that activity
        // from the recorded intent, as the system would.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TEditTextActivity.class, intent).setup().get();
    }

    static Intent finishEdit(PhotoEditorActivity editor, TEditTextActivity edit) {
        edit.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        // The request intent is rebuilt naming TEditTextActivity, so the editor receives the
        // result as an answer to its own text-edit request.
        shadowOf(editor).receiveResult(new Intent(editor, TEditTextActivity.class), Activity.RESULT_OK, result);
        return result;
    }

    /** Clicks a step button; the save runs 100 ms later, then the next photo loads. */
    static void step(PhotoEditorActivity editor, int id, boolean moves) throws Exception {
        ImageView photo = (ImageView) editor.findViewById(R.id.iv_matrix);
        // The current drawable is kept so a move can be detected as the image view receiving a
        // different drawable object.
        Drawable before = photo.getDrawable();
        editor.findViewById(id).performClick();
        // 200 ms covers the 100 ms save delay; when moves is false, nothing beyond this idle is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        if (moves) {
            waitFor(() -> photo.getDrawable() != before);
        }
    }

    static String counter(Activity editor) {
        // The counter reads "n of total", for example "2 of 3" on photo index 1.
        return ((TextView) editor.findViewById(R.id.tv_no_photos)).getText().toString();
    }

    static void touch(View view, int action, float x, float y) {
        // Down and event times are 0 and meta state is 0; the event is recycled once dispatched,
        // so it is not reused.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static ImageView currentPage(Activity activity, ViewPager pager) {
        View root = activity.getWindow().getDecorView();
        // The decor is measured and laid out at its current size so the pager's children get their
        // left positions.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The current page is the child whose left edge equals the pager's scroll offset; its
            // first child is the page's ImageView.
            if (page.getLeft() == pager.getScrollX()) {
                return (ImageView) ((ViewGroup) page).getChildAt(0);
            }
        }
        throw new AssertionError("no current page");
    }

    /** What the editor's square frame shows (photo, drawing and texts), as saving captures it. */
    static Bitmap shown(Activity editor) {
        View frame = editor.findViewById(R.id.fl_view);
        // The bitmap is as large as the frame, so the frame must already be laid out with a
        // non-zero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            // Try-with-resources closes the stream; decodeStream returns null for data it cannot
            // decode.
            return BitmapFactory.decodeStream(in);
        }
    }

    static int pixel(ImageView view, int x, int y) {
        // The drawable is assumed to be a BitmapDrawable, and x and y are bitmap coordinates, not
        // view coordinates.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    static void assertGrey(int level, int color) {
        assertNear(level, Color.red(color));
        assertNear(level, Color.green(color));
        assertNear(level, Color.blue(color));
    }

    static void assertNear(float expected, int actual) {
        // A tolerance of 8 absorbs JPEG and rounding error: an expected 150 accepts anything from
        // 142 to 158.
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) <= 8);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s; the sleep lets
        // the loader's background threads finish work that the idle then delivers.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        // A depth-first walk that lists the root before its children, so get(0) is the first match
        // in tree order.
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    static Button button(View root, String text) {
        // Returns the first Button whose text matches exactly, and fails the test if none does.
        for (Button b : find(root, Button.class)) {
            if (b.getText().toString().equals(text)) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
