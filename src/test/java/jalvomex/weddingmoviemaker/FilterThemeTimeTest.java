/*
 * Drives the preview screen under Robolectric with native graphics so real pixel values can be
 * read. Each test opens it with PreviewTest.open over frames that setUp writes, taps a panel
 * button, then reads back views, static AppData fields and decoded bitmaps. The filter test
 * compares each strip thumbnail's centre with the photo colour as that effect changes it, then
 * checks the first pager page after a tap. The theme tests write overlay PNGs into the app's
 * Themes folder before the preview opens, so the panel has them to list. The time test reads the
 * total length label as frames times seconds per slide.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltefen.maker.JalvoMexActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalvomex.weddingmoviemaker.images.editpack.panel.ThemePanel;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;

/** The filter strip, the theme overlay and the slide time of the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterThemeTimeTest {
    /**
     * Solid colour of every frame; the filter expectations below are worked from its channels 200,
     * 100 and 50.
     */
    static final int PHOTO = Color.rgb(200, 100, 50);

    @Before
    public void setUp() throws Exception {
        // Three frames of one colour, so every page and thumbnail starts from the same known
        // pixel.
        TestSupport.writeFrames(PHOTO, PHOTO, PHOTO);
    }

    @Test
    public void filterStripShowsNineEffectsAndATapFiltersThePages() throws Exception {
        JalvoMexActivity preview = PreviewTest.open();
        preview.findViewById(R.id.ivbtn_preview_filter).performClick();
        ViewGroup strip = (ViewGroup) preview.findViewById(R.id.ll_hs_container);
        // Exactly one thumbnail per effect, so child i pairs with names[i] and c[i].
        assertEquals(9, strip.getChildCount());
        String[] names = {"Original", "Grayscale", "Aamro", "Solarise", "Gradient", "Posterise", "Rescale",
                "Exposure", "Vignette"};
        int[] c = new int[9];
        for (int i = 0; i < 9; i++) {
            assertEquals(names[i], ((TextView) strip.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString().trim());
            // Keeps each thumbnail's centre colour for the checks below.
            c[i] = PreviewTest.center((ImageView) strip.getChildAt(i).findViewById(R.id.ivThumb));
        }
        assertRgb(200, 100, 50, c[0]);
        // 0.299·200 + 0.587·100 + 0.114·50 = 124.2, the usual luma weighting, rounds to 124.
        assertRgb(124, 124, 124, c[1]);                 // luma in every channel
        assertTrue(Integer.toHexString(c[2]), Color.red(c[2]) > 210 && Color.green(c[2]) > 150
                && Color.blue(c[2]) > 95);              // tone curves lift every channel
        // 200 is above half of 255, so it becomes 255 − 200 = 55, while 100 and 50 stay as they
        // are.
        assertRgb(55, 100, 50, c[3]);                   // channels over half inverted
        // Each channel is about 0.57 times the photo's: 200→114, 100→57, 50→28.
        assertRgb(114, 57, 28, c[4]);                   // darkened by the black wash
        // Each channel snaps to one of a few evenly spaced steps: 200→191, 100→128, 50→64.
        assertRgb(191, 128, 64, c[5]);                  // five levels a channel
        // 200 · 1.5 = 300 clips to 255; 100→150 and 50→75 fit.
        assertRgb(255, 150, 75, c[6]);                  // times 1.5, clipped
        assertRgb(250, 219, 159, c[7]);                 // exposure 5
        Bitmap vignette = ((BitmapDrawable) ((ImageView) strip.getChildAt(8).findViewById(R.id.ivThumb))
                .getDrawable()).getBitmap();
        assertRgb(200, 100, 50, c[8]);                  // centre kept, edges darkened
        // A point near the left edge (x 12) must fall well under the centre's red of 200, which
        // shows the darkening grows outward.
        assertTrue(Color.red(vignette.getPixel(12, 50)) < 150);

        // Tapping the second thumbnail's container chooses Grayscale, recorded as index 1 in the
        // static AppData.selectedIndex.
        strip.getChildAt(1).findViewById(R.id.llThumb).performClick();
        assertEquals(1, AppData.selectedIndex);
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        ImageView page = PreviewTest.page(preview, pager, 0);
        // Polls until the page has a drawable, since reading it earlier would find no image; it
        // must then show the same grey as its thumbnail.
        TestSupport.waitFor(() -> page.getDrawable() != null);
        assertRgb(124, 124, 124, PreviewTest.center(page));
    }

    @Test
    public void themeTapSetsTheOverlayAndASecondTapClearsIt() throws Exception {
        // Both themes are on disk before the preview opens; the assertion below shows love_1's
        // full image is the overlay set at start-up.
        writeTheme("love_1", Color.WHITE);               // the default overlay
        writeTheme("floral_1", Color.MAGENTA);
        JalvoMexActivity preview = PreviewTest.open();
        String themes = "file://" + new File(TestSupport.appFolder(), "Themes");
        assertEquals(themes + "/n_love_1.png", AppData.themeOverlayPath);
        preview.findViewById(R.id.ivbtn_preview_theme).performClick();
        RecyclerView list = (RecyclerView) preview.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The panel's order is not assumed: love is whichever position holds the theme named Love,
        // and 1 − love is the floral one.
        int love = ThemePanel.themes.get(0).name.startsWith("Love") ? 0 : 1;
        assertEquals(View.VISIBLE, card(preview, list, love).findViewById(R.id.ivSelection).getVisibility());

        // Choosing the other card moves both the overlay path and the tick to it.
        card(preview, list, 1 - love).findViewById(R.id.ivCard).performClick();
        assertEquals(themes + "/n_floral_1.png", AppData.themeOverlayPath);
        assertEquals(View.GONE, card(preview, list, love).findViewById(R.id.ivSelection).getVisibility());
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager);
        // The overlay is the second child of the page's parent, drawn over the photo at index 0.
        ImageView overlay = (ImageView) ((ViewGroup) PreviewTest.page(preview, pager, 0).getParent()).getChildAt(1);
        TestSupport.waitFor(() -> overlay.getDrawable() instanceof BitmapDrawable);
        Bitmap drawn = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        // (5, 5) lies inside writeTheme's top band, so it keeps the theme colour; the centre lies
        // below side / 4, which is fully transparent.
        assertEquals(Color.MAGENTA, drawn.getPixel(5, 5));
        assertEquals(0, Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)));

        // Tapping the card that is already chosen clears the overlay instead: the path becomes
        // null, the overlay view is removed so only the page remains, and no card is ticked.
        card(preview, list, 1 - love).findViewById(R.id.ivCard).performClick();
        assertNull(AppData.themeOverlayPath);
        assertEquals(1, ((ViewGroup) PreviewTest.page(preview, pager, 0).getParent()).getChildCount());
        assertEquals(View.GONE, card(preview, list, 1 - love).findViewById(R.id.ivSelection).getVisibility());
    }

    @Test
    public void slideTimeSetsTheLengthAndRefusesEmptyOrNonPositiveCustomTimes() throws Exception {
        JalvoMexActivity preview = PreviewTest.open();
        TextView length = (TextView) preview.findViewById(R.id.tv_seek_player);
        // Three frames at the default of two seconds each give 00:06.
        assertEquals("00:06", length.getText().toString());
        preview.findViewById(R.id.ivbtn_preview_time).performClick();
        // Four seconds a slide: 3 × 4 = 12 seconds.
        preview.findViewById(R.id.tv_sec_four).performClick();
        assertEquals("00:12", length.getText().toString());

        preview.findViewById(R.id.tv_sec_custom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText seconds = (EditText) dialog.findViewById(R.id.edSlideTime);
        seconds.setText("");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Slide Time.", ShadowToast.getTextOfLatestToast());
        // A lone dot has no digits and is refused as empty, not read as a number.
        seconds.setText(".");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Slide Time.", ShadowToast.getTextOfLatestToast());
        // Zero is read as a number but is below the minimum, so the dialog stays open and the
        // length keeps its last value.
        seconds.setText("0");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Minimum value Exceed.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("00:12", length.getText().toString());

        // Three seconds is accepted: the dialog closes, 3 × 3 = 00:09, and the custom button shows
        // the value as the float 3.0.
        seconds.setText("3");
        dialog.findViewById(R.id.tvSave).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals("00:09", length.getText().toString());
        assertEquals("3.0", ((TextView) preview.findViewById(R.id.tv_sec_custom)).getText().toString());
    }

    /** A theme as the app keeps it in <app folder>/Themes: a coloured top band over transparency. */
    static void writeTheme(String name, int color) throws IOException {
        // Sized to PreferenceManager's square width; a new ARGB_8888 bitmap starts fully
        // transparent, and the band fills only y 0 to side / 4.
        int side = PreferenceManager.getSquareWidth();
        Bitmap theme = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        new Canvas(theme).drawRect(0, 0, side, side / 4f, paint);
        File dir = new File(TestSupport.appFolder(), "Themes");
        dir.mkdirs();
        // The same image is saved twice, as the thumbnail n_thumb_<name>.png and the full overlay
        // n_<name>.png; quality 100 has no effect on lossless PNG.
        for (String file : new String[] {"n_thumb_" + name + ".png", "n_" + name + ".png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
                theme.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Lays the activity out first, because findViewHolderForAdapterPosition gives null for a
     * position not laid out; laying out on every call also makes the card reflect the latest
     * selection.
     */
    static View card(JalvoMexActivity activity, RecyclerView list, int position) {
        PreviewTest.layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void assertRgb(int r, int g, int b, int actual) {
        PreviewTest.assertColor(Color.rgb(r, g, b), actual);
    }

    @Test
    public void chosenThemeWithNBeforeAnUnderscoreIsTickedWhenThePanelOpens() throws Exception {
        writeTheme("garden_1", Color.GREEN);
        JalvoMexActivity preview = PreviewTest.open();
        // The chosen path is set after the preview opens and before the panel opens, so the tick
        // can only come from the panel matching the stored garden_1 path when it opens.
        AppData.themeOverlayPath = "file://" + new File(TestSupport.appFolder(), "Themes/n_garden_1.png");
        preview.findViewById(R.id.ivbtn_preview_theme).performClick();
        RecyclerView list = (RecyclerView) preview.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, card(preview, list, 0).findViewById(R.id.ivSelection).getVisibility());
    }
}
