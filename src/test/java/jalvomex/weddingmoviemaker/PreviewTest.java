/*
 * Drives the photo preview screen under Robolectric with native graphics, giving each test the
 * same five solid-colour frames and opening the screen with the extras the selection screen uses.
 * The tests cover swiping and tapping pages, a full slideshow run, and stopping playback by button
 * or back. All helpers share the main looper's simulated clock. frames advances that clock one
 * frame at a time and now and then sleeps in real time so image-loading threads can post results.
 * page forces a layout and finds a page by its left edge. center and assertColor compare middle
 * pixels within a tolerance.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltefen.maker.JalvoMexActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import jalvomex.weddingmoviemaker.images.editpack.PhotoEditorActivity;

/** The preview pages the chosen photos, a page tap opens the editor, play runs the slideshow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    /**
     * Index i is the colour expected on page i and as the i-th slideshow frame, and the length 5
     * is the count the title and adapter must show.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the same five frames.
        TestSupport.writeFrames(COLORS);
    }

    /** As SelectImageActivity opens it. */
    static JalvoMexActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JalvoMexActivity.class);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the clock is moved.
        JalvoMexActivity activity = Robolectric.buildActivity(JalvoMexActivity.class, intent.putExtra("instaidx", 0)).setup().get();
        // 100 ms of frames lets the first layout and the first image loads settle before anything
        // is asserted.
        frames(100);
        return activity;
    }

    @Test
    public void pagesThePhotosAndAPageTapOpensTheEditor() throws Exception {
        JalvoMexActivity preview = open();
        assertEquals("Preview (5)", text(preview, R.id.toolbar_title));
        assertEquals("00:10", text(preview, R.id.tv_seek_player));
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        ImageView first = page(preview, pager, 0);
        // Polls because the page's bitmap is set only after a loader thread finishes.
        TestSupport.waitFor(() -> first.getDrawable() != null);
        assertColor(COLORS[0], center(first));

        // touches go through the sticker layer lying over the pager: a swipe, then a tap
        int[] at = new int[2];
        // Touches go to the activity in window coordinates, so the gesture is offset by where the
        // pager sits.
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The swipe starts at 90% of the pager width and ends at 10%, so the finger travels 80% of
        // a page leftward in 50 ms.
        touch(preview, t, t, MotionEvent.ACTION_DOWN, at[0] + pager.getWidth() * 0.9f, y);
        for (int i = 1; i <= 4; i++) {
            // Each move is 10 ms later and 20% further left: i=1 is at 70%, i=4 at 10%.
            touch(preview, t, t + 10 * i, MotionEvent.ACTION_MOVE, at[0] + pager.getWidth() * (0.9f - 0.2f * i), y);
        }
        touch(preview, t, t + 50, MotionEvent.ACTION_UP, at[0] + pager.getWidth() * 0.1f, y);
        // The pager settles on page 1 as soon as the finger lifts, before its scroll animation
        // ends.
        assertEquals(1, pager.getCurrentItem());
        // A second of frames finishes the scroll and the load of page 1's photo.
        frames(1000);
        ImageView second = page(preview, pager, 1);
        TestSupport.waitFor(() -> second.getDrawable() != null);
        assertColor(COLORS[1], center(second));

        // A new down time makes this a separate gesture: down and up at the same point 50 ms apart
        // with no move, which counts as a tap.
        t = SystemClock.uptimeMillis();
        touch(preview, t, t, MotionEvent.ACTION_DOWN, at[0] + pager.getWidth() / 2f, y);
        touch(preview, t, t + 50, MotionEvent.ACTION_UP, at[0] + pager.getWidth() / 2f, y);
        // The click posted by the tap runs only when the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult editor = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        // Request code 99 and position 1 tie the editor to the page that was showing when tapped.
        assertEquals(99, editor.requestCode);
        assertEquals(1, editor.intent.getIntExtra("position", -1));
    }

    @Test
    public void playShowsEveryFrameInOrderThenRestoresTheMenus() throws Exception {
        ShadowChoreographer.setPaused(true); // frames run as the clock moves on, not all on idle
        FilterThemeTimeTest.writeTheme("love_1", Color.WHITE); // the default overlay
        JalvoMexActivity preview = open();
        View editMenu = preview.findViewById(R.id.ll_edit_menu);
        View toolbar = preview.findViewById(R.id.toolbar);
        // Starting play hides the edit menu and the toolbar.
        preview.findViewById(R.id.ivbtn_preview).performClick();
        assertEquals(View.GONE, editMenu.getVisibility());
        assertEquals(View.GONE, toolbar.getVisibility());
        SeekBar seek = (SeekBar) preview.findViewById(R.id.seekbar_player);
        // A maximum of 10000 is the slideshow length in milliseconds, matching the "00:10" shown
        // before play.
        assertEquals(10000, seek.getMax());

        ImageView shown = (ImageView) preview.findViewById(R.id.iv_preview);
        View frameLayer = preview.findViewById(R.id.fl_preview);
        List<Integer> order = new ArrayList<>();
        Drawable last = null;
        long start = SystemClock.uptimeMillis();
        int maxProgress = 0;
        // Steps one frame at a time until playback ends and the edit menu comes back, giving up
        // after 20 s of simulated time.
        while (editMenu.getVisibility() != View.VISIBLE && SystemClock.uptimeMillis() - start < 20000) {
            frames(1);
            maxProgress = Math.max(maxProgress, seek.getProgress());
            // Frames are compared by drawable identity, so each new image is recorded once however
            // many frames it stays on screen.
            if (frameLayer.getVisibility() == View.VISIBLE && shown.getDrawable() != last) {
                last = shown.getDrawable();
                order.add(center(shown));
            }
        }
        long played = SystemClock.uptimeMillis() - start;
        // Exactly five distinct images must have been seen while the frame layer was visible.
        assertEquals(COLORS.length, order.size());
        for (int i = 0; i < COLORS.length; i++) {
            assertColor(COLORS[i], order.get(i));
        }
        // uptimeMillis moves only with idleFor here, so this measures simulated play time,
        // allowing up to 500 ms for frame steps and detecting the end.
        assertTrue("played " + played, played >= 10000 && played < 10500);
        assertTrue(maxProgress > 0);
        Bitmap theme = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.iv_preview_theme)).getDrawable()).getBitmap();
        // The pixel at (5, 5) of the overlay is white because the test wrote the "love_1" theme in
        // white.
        assertEquals(Color.WHITE, theme.getPixel(5, 5)); // the overlay is drawn over the frames
        assertMenusBack(preview);
        Drawable icon = ((ImageView) preview.findViewById(R.id.ivbtn_preview)).getDrawable();
        // After playback ends by itself, the button shows the play icon again.
        assertEquals(R.drawable.preview_play, shadowOf(icon).getCreatedFromResId());
    }

    @Test
    public void stopDuringPlayRestoresMenusAndPages() throws Exception {
        ShadowChoreographer.setPaused(true);
        JalvoMexActivity preview = open();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        ImageView first = page(preview, pager, 0);
        TestSupport.waitFor(() -> first.getDrawable() != null);
        View play = preview.findViewById(R.id.ivbtn_preview);
        play.performClick();
        // Stops 3 s into the slideshow.
        frames(3000);
        loaded();
        play.performClick(); // stop
        assertMenusBack(preview);
        // Plays again so that back can be tried on a running slideshow.
        play.performClick();
        frames(1000);
        loaded();
        preview.onBackPressed(); // back stops the preview and stays on the screen
        assertMenusBack(preview);
        // Back during play starts no other activity.
        assertEquals(null, shadowOf(preview).getNextStartedActivity());
        // the rebuilt pages show their photos again and the window draws
        for (int i = 0; i < 2; i++) {
            ImageView photo = page(preview, pager, i);
            // Up to 100 tries, each moving 15 ms of frames and sleeping 20 ms of real time.
            for (int wait = 0; wait < 100 && photo.getDrawable() == null; wait++) {
                frames(15); // the window's traversal (which holds back other messages) runs on a frame
                Thread.sleep(20);
            }
            assertColor(COLORS[i], center(photo));
        }
        // The screenshot of the stopped screen goes under target/.
        TestSupport.screenshot(preview, new java.io.File("target/preview-stopped.png"));
    }

    /**
     * The state expected whenever playback has ended, whether it ran out, was stopped, or was cut
     * short by back: both menus visible and the frame layer gone.
     */
    static void assertMenusBack(JalvoMexActivity preview) {
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_edit_menu).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.fl_preview).getVisibility());
    }

    /**
     * Counts frame steps across every call and every test in the class, so the sleep on every
     * fourth step keeps its rhythm between calls.
     */
    static int steps;

    /** Moves the clock on frame by frame for ms; now and then lets the image loader's threads run. */
    static void frames(long ms) throws InterruptedException {
        // One step per frame delay: for a 16 ms delay, frames(100) steps at 0, 16 … 96, which is
        // seven steps.
        for (long t = 0; t < ms; t += ShadowChoreographer.getFrameDelay().toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            if (++steps % 4 == 0) {
                // Simulated time stands still while this real sleep lets background threads work.
                Thread.sleep(10);
            }
        }
    }

    /** Lets the loads the frame chain started finish (their results arrive on the main looper). */
    static void loaded() throws InterruptedException {
        // 300 ms of real time for the loader threads, then idle delivers what they posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(JalvoMexActivity activity, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        // The event is in the activity's window coordinates and passes through the sticker layer
        // before reaching the pager.
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The photo view of the page at a position (pages sit side by side, one pager width each). */
    static ImageView page(JalvoMexActivity activity, ViewPager pager, int position) {
        // Layout runs first so the children's positions reflect the latest scroll or rebuild.
        layout(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Page p has its left edge at p times the pager width: on a 1080-wide pager, page 1 is
            // at left 1080. Only pages the pager keeps as children are found, and any other page
            // fails with an AssertionError.
            if (page.getLeft() == position * pager.getWidth()) {
                return (ImageView) ((ViewGroup) page).getChildAt(0);
            }
        }
        throw new AssertionError("no page " + position);
    }

    static void layout(JalvoMexActivity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures the decor view with its current exact size, so positions update without waiting
        // for a traversal.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    static String text(JalvoMexActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int center(ImageView view) {
        // Expects a BitmapDrawable; for a 1080 × 1080 bitmap the centre sampled is (540, 540).
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each channel may differ by at most 11, and alpha is ignored: pure red matches (245, 8,
        // 10) but not (240, 0, 0).
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }
}
