/*
 * Drives the preview screen (JalvoMexActivity) and the sticker picker (AddStickerActivity) under
 * Robolectric with native graphics, so views draw real pixels. Each test starts from three solid
 * PHOTO frames. It checks that picked stickers become children of the fl_sticker layer in pick
 * order, that drags, the zoom handle, the delete handle and taps change them, and that frame 0 of
 * the export shows them. The helpers carry the flow. pickerIntent captures the picker start,
 * returnFrom hands the picker's result back, drag feeds touch gestures through the window, and
 * export runs the frame renderer and decodes its JPEG. A sticker is recognised by comparing a
 * drawn view's centre pixel with the centre pixel of its drawable.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.veltefen.maker.JalvoMexActivity;

import java.io.File;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowToast;

import jalvomex.video.sticker.SingleFingerView;
import jalvomex.weddingmoviemaker.tovideo.activity.AddStickerActivity;
import jalvomex.weddingmoviemaker.tovideo.sticker.StickerItem;
import jalvomex.weddingmoviemaker.tovideo.sticker.StickerRepository;
import jalvomex.weddingmoviemaker.tovideo.widget.StickerView;

/** Stickers picked in AddStickerActivity land on the preview's sticker layer and in the export. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {
    /**
     * Colour of every frame, so any exported pixel that no sticker covers reads back near blue.
     */
    static final int PHOTO = Color.BLUE;
    /**
     * Colours the test expects at the delete and zoom handle positions; pixels from draw() are not
     * compressed, so these are compared exactly.
     */
    static final int DELETE_HANDLE = 0xFFE53935;
    static final int ZOOM_HANDLE = 0xFF1E88E5;

    @Before
    public void setUp() throws Exception {
        // The list is static and outlives a single test, so picks from an earlier test are cleared
        // before the picker opens.
        StickerRepository.stickers.clear();
        // Three frames are written, but export only composes frame 0.
        TestSupport.writeFrames(PHOTO, PHOTO, PHOTO);
    }

    @Test
    public void chosenStickersAppearMoveScaleRemoveAndAreExported() throws Exception {
        JalvoMexActivity preview = open();
        // The preview must start the picker for a result with request code 123, or its result
        // would not be routed back.
        ShadowActivity.IntentForResult started = pickerIntent(preview);
        assertEquals(123, started.requestCode);
        // The picker is built from the very intent the preview started, so it sees the same
        // extras.
        AddStickerActivity picker = Robolectric.buildActivity(AddStickerActivity.class, started.intent).setup().get();
        // Positions 0 and 1 of the first category are love1 and love2, as the second test shows.
        tap(picker, 0);
        tap(picker, 1);
        assertEquals("2/9 Stickers Selected", text(picker, R.id.tv_Stickers));
        returnFrom(preview, picker, started);
        FrameLayout layer = (FrameLayout) preview.findViewById(R.id.fl_sticker);
        assertEquals(2, layer.getChildCount());
        // The drawable's centre pixel identifies each child; the layer keeps children in pick
        // order.
        int love1 = centre(R.drawable.love1);
        int love2 = centre(R.drawable.love2);
        assertEquals(love1, centre(layer.getChildAt(0)));
        assertEquals(love2, centre(layer.getChildAt(1)));

        // both lie centred (96 px bitmaps at 112..208); the newest is in edit mode with its handles
        Bitmap shot = draw(layer);
        // Both stickers cover the centre; love2 was added last and is drawn on top.
        assertEquals(love2, shot.getPixel(160, 160));
        assertEquals(DELETE_HANDLE, shot.getPixel(112, 112));
        // drag the top one by (60, 40), then pull its zoom handle out to 1.5 times
        drag(preview, 160, 160, 220, 200);
        // The pull goes from (268, 248) to (292, 272). The corner's offset from the centre (220,
        // 200) grows from (48, 48) to (72, 72), so love2 now spans 148..292 × 128..272.
        drag(preview, 268, 248, 292, 272);
        shot = draw(layer);
        assertEquals(love2, shot.getPixel(275, 255));
        // (125, 190) lies inside love1 (112..208) but left of love2's new edge at 148.
        assertEquals(love1, shot.getPixel(125, 190));
        // select the lower one with a tap, then its delete handle removes it
        drag(preview, 125, 190, 125, 190);
        // love1's delete handle sits on its top-left corner (112, 112).
        drag(preview, 112, 112, 112, 112);
        assertEquals(1, layer.getChildCount());
        // a tap on the top one puts it in edit mode, a tap on the empty layer takes it out
        drag(preview, 220, 200, 220, 200);
        // love2's delete handle is now on its enlarged top-left corner (148, 128).
        assertEquals(DELETE_HANDLE, draw(layer).getPixel(148, 128));
        // (20, 20) lies outside every sticker.
        drag(preview, 20, 20, 20, 20);
        assertFalse(DELETE_HANDLE == draw(layer).getPixel(148, 128));

        Bitmap frame = export(preview);
        assertColor(love2, frame.getPixel(275, 255));
        // This point lies near love2's top-left corner, where the preview drew the delete handle;
        // the export shows the sticker, not a handle.
        assertColor(love2, frame.getPixel(165, 145));
        // love1 was deleted, so only the photo remains where it was.
        assertColor(PHOTO, frame.getPixel(125, 190));
        assertColor(PHOTO, frame.getPixel(20, 20));
    }

    @Test
    public void pickerKeepsAtMostNineAcrossCategoriesAndAVisitAddsOnlyItsChoice() throws Exception {
        JalvoMexActivity preview = open();
        ShadowActivity.IntentForResult started = pickerIntent(preview);
        AddStickerActivity picker = Robolectric.buildActivity(AddStickerActivity.class, started.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridStickerList);
        // The first category lists 23 stickers.
        assertEquals(23, grid.getAdapter().getCount());
        assertEquals(R.drawable.love1, item(grid, 0).getResId());
        for (int i = 0; i < 5; i++) {
            // Picks love1 to love5, five of the nine allowed.
            tap(picker, i);
        }
        category(picker, R.id.category1);
        assertEquals(R.drawable.heart1, item(grid, 0).getResId());
        // The new category shows none of the earlier picks as selected.
        assertFalse(item(grid, 0).isSelected());
        for (int i = 0; i < 5; i++) {
            // Only four more fit. The fifth tap, heart5, is refused with a toast and stays
            // unselected.
            tap(picker, i);
        }
        assertEquals("Can't select more then 9 stickers", ShadowToast.getTextOfLatestToast());
        assertEquals("9/9 Stickers Selected", text(picker, R.id.tv_Stickers));
        assertFalse(item(grid, 4).isSelected());

        // back in the first category its choices are kept, and one can be dropped there
        category(picker, R.id.category10);
        // As the assertions show, this item returns the grid to the love list, with love5 (item 4)
        // still selected.
        assertTrue(item(grid, 4).isSelected());
        assertFalse(item(grid, 5).isSelected());
        // Tapping a selected item drops it, freeing one of the nine places.
        tap(picker, 0);
        assertEquals("8/9 Stickers Selected", text(picker, R.id.tv_Stickers));
        assertFalse(item(grid, 0).isSelected());
        category(picker, R.id.category1);
        // heart5 fits now and is picked last.
        tap(picker, 4);
        assertEquals("9/9 Stickers Selected", text(picker, R.id.tv_Stickers));
        returnFrom(preview, picker, started);

        List<Integer> expected = new ArrayList<>();
        // The layer lists the stickers in pick order: love1 is gone, and heart5 comes last because
        // it was picked last.
        for (int id : new int[] {R.drawable.love2, R.drawable.love3, R.drawable.love4, R.drawable.love5,
                R.drawable.heart1, R.drawable.heart2, R.drawable.heart3, R.drawable.heart4, R.drawable.heart5}) {
            expected.add(centre(id));
        }
        FrameLayout layer = (FrameLayout) preview.findViewById(R.id.fl_sticker);
        assertEquals(expected, centres(layer));

        // a second visit starts afresh and adds only what it chooses
        started = pickerIntent(preview);
        picker = Robolectric.buildActivity(AddStickerActivity.class, started.intent).setup().get();
        grid = (GridView) picker.findViewById(R.id.gridStickerList);
        assertEquals(23, grid.getAdapter().getCount());
        // The picker starts empty, although nine stickers are already on the layer.
        assertEquals("0/9 Stickers Selected", text(picker, R.id.tv_Stickers));
        // Position 9 of the love list is love10.
        tap(picker, 9);
        returnFrom(preview, picker, started);
        expected.add(centre(R.drawable.love10));
        // The second visit appends its one sticker and leaves the earlier nine untouched.
        assertEquals(expected, centres(layer));
    }

    @Test
    public void assetStickerBecomesASingleFingerViewDrawnAtItsPlaceAndSize() throws Exception {
        JalvoMexActivity preview = open();
        // The result carries an asset path instead of a picked drawable.
        Intent result = new Intent().putExtra("sticker", "assets://themes/n_thumb_love_1.png");
        shadowOf(preview).callOnActivityResult(96, Activity.RESULT_OK, result);
        // The same data with RESULT_CANCELED must add nothing; the count stays at one.
        shadowOf(preview).callOnActivityResult(96, Activity.RESULT_CANCELED, result);
        FrameLayout layer = (FrameLayout) preview.findViewById(R.id.fl_sticker);
        // The new child gets its size only after a layout pass, and pixels and widths are read
        // from it.
        layout(preview);
        assertEquals(1, layer.getChildCount());
        assertEquals(1, JalvoMexActivity.stickers.size());
        SingleFingerView view = (SingleFingerView) layer.getChildAt(0);
        // The view on the layer is the very object kept in the static stickers list.
        assertTrue(view == JalvoMexActivity.stickers.get(0).view);
        // a 96 px pink ring (8 px wide) centred on the layer, its zoom handle on the corner
        Bitmap shot = draw(layer);
        int ring = 0xFFE91E63;
        // (116, 160) lies 4 px inside the left edge at 112, in the middle of the 8 px ring.
        assertEquals(ring, shot.getPixel(116, 160));
        // The zoom handle sits on the bottom-right corner, 112 + 96 = 208.
        assertEquals(ZOOM_HANDLE, shot.getPixel(208, 208));

        // drag by (-40, -30), pull the handle out along the diagonal to 1.5 times, then turn it by 45
        drag(preview, 116, 160, 76, 130);
        // The grab starts 4 px in from the handle. Its offset from the centre goes from (44, 44)
        // to (66, 66), 1.5 times, so the width goes from 96 to 144.
        drag(preview, 164, 174, 186, 196);
        layout(preview);
        assertEquals(144, view.getImageWidth());
        // The handle is now at (192, 202), offset (72, 72) from the centre, a distance of 72√2 ≈
        // 101.82. Ending at (0, 101.82) below the centre keeps that distance, so the scale stays
        // put and the angle turns from 45° to 90°.
        drag(preview, 192, 202, 120, 130 + 101.82f);
        layout(preview);
        assertEquals(144, view.getImageWidth());
        assertEquals(45f, view.getRotation(), 0.1f);
        Bitmap frame = export(preview);
        // a diamond round (120, 130): its 12 px sides lie 60..72 px out along the diagonals
        assertColor(ring, frame.getPixel(73, 83));
        assertColor(ring, frame.getPixel(167, 83));
        assertColor(ring, frame.getPixel(73, 177));
        assertColor(ring, frame.getPixel(167, 177));
        // Along an axis, the rotated ring's inner edge lies 60√2 ≈ 85 px out, so 66 px left of the
        // centre falls in the transparent hole.
        assertColor(PHOTO, frame.getPixel(54, 130));
        assertColor(PHOTO, frame.getPixel(120, 130));
        // (52, 62) lies 68√2 ≈ 96 px out along the diagonal, beyond the ring's outer edge at 72.
        assertColor(PHOTO, frame.getPixel(52, 62));
        // no handle where it was left
        assertColor(PHOTO, frame.getPixel(120, 232));
    }

    static JalvoMexActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JalvoMexActivity.class);
        // Builds the preview through the full create, start and resume sequence with the extra it
        // reads.
        JalvoMexActivity preview = Robolectric.buildActivity(JalvoMexActivity.class, intent.putExtra("instaidx", 0)).setup().get();
        // Lays the views out again so the layer has its final bounds before touch coordinates and
        // pixels are used.
        layout(preview);
        return preview;
    }

    static ShadowActivity.IntentForResult pickerIntent(JalvoMexActivity preview) {
        preview.findViewById(R.id.ivbtn_preview_sticker).performClick();
        // Reads the start the click recorded.
        ShadowActivity.IntentForResult started = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(AddStickerActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Done closes the picker; its result goes back to the preview as Android would hand it. */
    static void returnFrom(JalvoMexActivity preview, AddStickerActivity picker, ShadowActivity.IntentForResult started) {
        picker.findViewById(R.id.iv_Done).performClick();
        // Done must finish the picker, or its result would never be handed back.
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are delivered to the preview's onActivityResult
        // under the request code recorded for that intent.
        shadowOf(preview).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        layout(preview);
    }

    static void tap(AddStickerActivity picker, int position) {
        GridView grid = (GridView) picker.findViewById(R.id.gridStickerList);
        // No item view is passed. The grid's click listener receives the position, and the same
        // number serves as the id.
        grid.performItemClick(null, position, position);
    }

    static void category(AddStickerActivity picker, int id) {
        NavigationView nav = (NavigationView) picker.findViewById(R.id.nav_view);
        // Runs the drawer item's action as if it were chosen; this returns false if no item with
        // that id is handled.
        assertTrue(nav.getMenu().performIdentifierAction(id, 0));
    }

    static StickerItem item(GridView grid, int position) {
        return (StickerItem) grid.getAdapter().getItem(position);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Down at one point of the sticker layer, a move to another, up there: through the window. */
    static void drag(JalvoMexActivity preview, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        // Touch events go in window coordinates, so the layer's offset in the window is added to
        // each point.
        preview.findViewById(R.id.fl_sticker).getLocationInWindow(at);
        // All events of one gesture share one down time, with event times spaced 10 ms apart.
        long t = SystemClock.uptimeMillis();
        send(preview, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
        // Four moves at quarter steps; when the start equals the end, they stay put and the
        // gesture is a tap.
        for (int i = 1; i <= 4; i++) {
            send(preview, MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    at[0] + x0 + (x1 - x0) * i / 4, at[1] + y0 + (y1 - y0) * i / 4, 0));
        }
        send(preview, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
        // Runs whatever the touch handling posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void send(Activity activity, MotionEvent event) {
        activity.dispatchTouchEvent(event);
        // Each event is obtained for this call alone, so it is returned to the pool once dispatch
        // returns.
        event.recycle();
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Re-measures the decor view at its current size, exactly, so children pick up views added
        // since the last pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /** Composes frame 0 the way export does and reads back the JPEG it writes. */
    static Bitmap export(JalvoMexActivity preview) throws Exception {
        File dir = new File(TestSupport.appFolder(), "export");
        // storyDir is private; setting it by reflection makes composeFrame write into the test's
        // export folder.
        Field storyDir = JalvoMexActivity.class.getDeclaredField("storyDir");
        storyDir.setAccessible(true);
        storyDir.set(preview, dir.getPath());
        // Composes frame 0 with a null first argument. The file it writes is numbered from 1, as
        // the name read below shows.
        preview.new FrameRenderer().composeFrame(null, 0);
        Bitmap frame = BitmapFactory.decodeFile(new File(dir, "frame_00001.jpg").getPath());
        // The PNG of the window is written only for looking at; the test reads nothing from it.
        TestSupport.screenshot(preview, new File("target/stickers.png"));
        return frame;
    }

    static Bitmap draw(View view) {
        // The bitmap takes the view's own size, so pixel coordinates are relative to the view,
        // here the sticker layer.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static int centre(View view) {
        // For a sticker child, this reads the pixel at the middle of its bounds.
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static List<Integer> centres(FrameLayout layer) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < layer.getChildCount(); i++) {
            // Stickers from the picker must become StickerView children; an asset path becomes a
            // SingleFingerView instead.
            assertTrue(layer.getChildAt(i) instanceof StickerView);
            out.add(centre(layer.getChildAt(i)));
        }
        return out;
    }

    /** The centre pixel of a sticker drawable at its own size. */
    static int centre(int resId) {
        Drawable drawable = ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), resId);
        // Drawn at intrinsic size, the result is independent of how the layer scales the sticker.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Colours read back from the exported JPEG (quality 70) are near, not equal. */
    static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Alpha is ignored, and each colour channel may differ by up to 39. For example, expected
        // blue (0, 0, 255) passes against (10, 5, 230).
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
