/*
 * Tests the gift theme list and the three-page theme list. The gift list copies the bundled
 * assets/themes files into the app folder's Themes directory and shows one card per square
 * thumbnail with INSTALLED or DOWNLOAD; position-based broadcasts refresh those cards. The theme
 * list shows square, landscape and portrait pages behind three tabs, lets one theme be selected,
 * shows Next, and moves on to the album list. setUp clears the static lists and AppData fields
 * both activities read, so every test builds its lists anew. The cards helper lays the window out
 * at a fixed size and collects the card views each page's RecyclerView created.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalvomex.weddingmoviemaker.tovideo.activity.AlbumListActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.GiftThemeListActivity;
import jalvomex.weddingmoviemaker.tovideo.themes.SquareThemeFragment;
import jalvomex.weddingmoviemaker.tovideo.themes.LandscapeThemeFragment;
import jalvomex.weddingmoviemaker.tovideo.themes.PortraitThemeFragment;
import jalvomex.weddingmoviemaker.tovideo.themes.ThemeListActivity;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;

/** Gift themes and the theme list. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    /**
     * The selected tab's text must be in this colour; the other two tabs are expected in black.
     */
    static final int PRIMARY = Color.parseColor("#C2185B");
    /**
     * The app folder's Themes directory, where the bundled themes are copied.
     */
    File themes;

    @Before
    public void setUp() {
        // These fields are static and survive between tests, so they are reset here; otherwise a
        // list built in one test would be reused by the next.
        GiftThemeListActivity.themeFiles = null;
        ThemeListActivity.themeList = null;
        ThemeListActivity.selectedPosition = -1;
        AppData.selectedTheme = null;
        AppData.selectedThemePath = null;
        AppData.pageOffsets.clear();
        // The theme list prepares no themes while offline, as the end of the third test shows.
        TestSupport.setOnline(true);
        themes = new File(TestSupport.appFolder(), "Themes");
    }

    @Test
    public void giftThemesCopyTheBundledThemesAndListThemInstalled() throws Exception {
        GiftThemeListActivity gift = openGiftThemes();

        String[] bundled = gift.getAssets().list("themes");
        // Eight files are bundled, but only three of them become cards.
        assertEquals(8, bundled.length);
        for (String name : bundled) {
            try (InputStream in = gift.getAssets().open("themes/" + name)) {
                // The stream's available() is taken as the asset's full size, so each copied file
                // must match the bundled byte count.
                assertEquals(name, in.available(), new File(themes, name).length());
            }
        }
        assertTrue(new File(themes, ".nomedia").exists());
        // Set from the ifFromDrawer extra that openGiftThemes passes.
        assertTrue(AppData.fromDrawer);
        // one card per square thumbnail (n_thumb_*), each installed
        assertEquals(Arrays.asList("INSTALLED", "INSTALLED", "INSTALLED"), buttons(gift));
    }

    @Test
    public void themeNotOnDiskShowsDownloadUntilInstalled() throws Exception {
        // the copy of n_thumb_love_2.png fails (its place is a link into a missing folder)
        themes.mkdirs();
        File failing = new File(themes, "n_thumb_love_2.png");
        // A link into a missing folder makes writing this one file fail, while the other copies
        // succeed.
        Files.createSymbolicLink(failing.toPath(), new File(themes, "missing/x.png").toPath());
        GiftThemeListActivity gift = openGiftThemes();
        // Cards follow the order of the thumbnails, so the failed love 2 copy is the third card.
        assertEquals(Arrays.asList("INSTALLED", "INSTALLED", "DOWNLOAD"), buttons(gift));

        // "refreshadapter" marks it installed
        LocalBroadcastManager.getInstance(gift).sendBroadcast(new Intent("refreshadapter").putExtra("pos", 2));
        // The broadcast's pos selects the card by its index.
        assertEquals(Arrays.asList("INSTALLED", "INSTALLED", "INSTALLED"), buttons(gift));

        // on the next open it is missing again; a DOWNLOAD tap installs it from the bundle
        gift = openGiftThemes();
        assertEquals(Arrays.asList("INSTALLED", "INSTALLED", "DOWNLOAD"), buttons(gift));
        // With the link gone, the install from the bundle can write a real file.
        failing.delete();
        cards(gift).get(2).findViewById(R.id.tvCardDownload).performClick();
        assertEquals(Arrays.asList("INSTALLED", "INSTALLED", "INSTALLED"), buttons(gift));
        // The tap really wrote the file, not just a new label.
        assertTrue(failing.length() > 0);
    }

    @Test
    public void themeListTabsSwitchPagesAndSelectionShowsNext() throws Exception {
        ThemeListActivity list = Robolectric.buildActivity(ThemeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ThemeListActivity.class)).setup().get();
        ViewPager pager = (ViewPager) list.findViewById(R.id.viewpager);
        View next = list.findViewById(R.id.ivBtnNext);
        // The square page shows title-cased names.
        assertEquals(Arrays.asList("Floral 1", "Love 1", "Love 2"), titles(list, SquareThemeFragment.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // "Loading..." ends with the themes
        assertTabs(list, 0);
        // Next stays hidden until a theme is picked.
        assertEquals(View.GONE, next.getVisibility());

        list.findViewById(R.id.tvTabThird).performClick();
        // The third tab moves the pager to page 2, the landscape page.
        assertEquals(2, pager.getCurrentItem());
        assertTabs(list, 2);
        assertEquals(Arrays.asList("Love 1"), titles(list, LandscapeThemeFragment.class));

        pager.setCurrentItem(1); // a swipe
        // Lets the pager's page-change callbacks run, so the tabs follow the swipe.
        shadowOf(Looper.getMainLooper()).idle();
        assertTabs(list, 1);
        // No portrait theme is bundled.
        assertEquals(new ArrayList<String>(), titles(list, PortraitThemeFragment.class));

        list.findViewById(R.id.tvTabFirst).performClick();
        assertTabs(list, 0);
        List<View> cards = cards(list, SquareThemeFragment.class);
        // Card 1 is Love 1.
        cards.get(1).findViewById(R.id.ivCard).performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
        // The selection is stored as the thumbnail's file name.
        assertEquals("n_thumb_love_1.png", AppData.selectedTheme);
        // The cards are gathered again, because the selection redraws the list.
        cards = cards(list, SquareThemeFragment.class);
        assertEquals(View.VISIBLE, cards.get(1).findViewById(R.id.ivSelection).getVisibility());
        // Only the picked card shows the selection mark.
        assertEquals(View.GONE, cards.get(0).findViewById(R.id.ivSelection).getVisibility());

        // offline: no themes are prepared, the screen asks for a connection
        ThemeListActivity.themeList = null;
        TestSupport.setOnline(false);
        ThemeListActivity offline = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        assertEquals("Please Connect to Internet...", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), titles(offline, SquareThemeFragment.class));
    }

    @Test
    public void emptyThemesFolderGetsTheBundledThemesAndNextGoesOnToPhotos() throws Exception {
        themes.mkdirs(); // as a theme download leaves it, before any copy
        GiftThemeListActivity gift = openGiftThemes();
        assertEquals(Arrays.asList("INSTALLED", "INSTALLED", "INSTALLED"), buttons(gift));
        // The gift card shows the name in lower case, unlike the theme list.
        assertEquals(Arrays.asList("floral 1", "INSTALLED"), TestSupport.texts(cards(gift).get(0)));

        for (File file : themes.listFiles()) {
            file.delete();
        }
        ThemeListActivity list = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        // With an empty folder, the theme list still shows the three square themes.
        assertEquals(Arrays.asList("Floral 1", "Love 1", "Love 2"), titles(list, SquareThemeFragment.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        cards(list, SquareThemeFragment.class).get(0).findViewById(R.id.ivCard).performClick();
        list.findViewById(R.id.ivBtnNext).performClick();
        // With a theme picked, Next starts the album list.
        assertEquals(AlbumListActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshPastTheLastThemeChangesNothing() {
        GiftThemeListActivity gift = openGiftThemes();
        // Three cards, so valid positions are 0 to 2.
        List<String> installed = buttons(gift); // 3 themes
        // One past the last card must change nothing and throw nothing.
        send("refreshadapter", 3);
        assertEquals(installed, buttons(gift));

        ThemeListActivity list = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        list.findViewById(R.id.tvTabThird).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The landscape page has one theme, so 1 is past its end; the portrait page is empty, so
        // even 0 is past its end.
        send("lrefreshadapter", 1);
        send("prefreshadapter", 0);
        assertEquals(Arrays.asList("Love 1"), titles(list, LandscapeThemeFragment.class));
    }

    private static void send(String action, int pos) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(action).putExtra("pos", pos));
        // LocalBroadcastManager delivers through the main looper, so it is run until the receivers
        // have acted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GiftThemeListActivity openGiftThemes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftThemeListActivity.class)
                .putExtra("ifFromDrawer", true); // as the home screen starts it
        return Robolectric.buildActivity(GiftThemeListActivity.class, intent).setup().get();
    }

    private static void assertTabs(Activity activity, int selected) {
        int[] tabs = {R.id.tvTabFirst, R.id.tvTabSecond, R.id.tvTabThird};
        int[] lines = {R.id.vFirstUnderline, R.id.vSecondUnderline, R.id.vThirdUnderline};
        // Each tab is checked for both its text colour and its underline: the selected underline
        // is VISIBLE, the others INVISIBLE, not GONE.
        for (int i = 0; i < 3; i++) {
            assertEquals(i == selected ? PRIMARY : Color.BLACK,
                    ((TextView) activity.findViewById(tabs[i])).getCurrentTextColor());
            assertEquals(i == selected ? View.VISIBLE : View.INVISIBLE, activity.findViewById(lines[i]).getVisibility());
        }
    }

    /** The visible cards of the gift theme list (its one page). */
    private static List<View> cards(GiftThemeListActivity activity) {
        // The gift list has one page, so any fragment class matches.
        return cards(activity, Fragment.class);
    }

    private static List<View> cards(FragmentActivity activity, Class<?> page) {
        // Runs pending adapter work so the lists have their data.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // RecyclerView creates child views only during layout, so the window is laid out at a
        // fixed 1080 × 1920 first.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<View> out = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments of the given page class that already have a view are searched.
            if (page.isInstance(fragment) && fragment.getView() != null) {
                RecyclerView recycler = (RecyclerView) fragment.getView().findViewById(R.id.rvAlubmPhotos);
                for (int i = 0; i < recycler.getChildCount(); i++) {
                    // Only children that show some text are counted as cards.
                    if (TestSupport.texts(recycler.getChildAt(i)).size() > 0) {
                        out.add(recycler.getChildAt(i));
                    }
                }
            }
        }
        return out;
    }

    private static List<String> buttons(GiftThemeListActivity activity) {
        List<String> out = new ArrayList<>();
        for (View card : cards(activity)) {
            // The text of the install button, either INSTALLED or DOWNLOAD.
            out.add(((TextView) card.findViewById(R.id.tvCardDownload)).getText().toString());
        }
        return out;
    }

    private static List<String> titles(FragmentActivity activity, Class<?> page) {
        List<String> out = new ArrayList<>();
        for (View card : cards(activity, page)) {
            // The card's title text, in card order.
            out.add(((TextView) card.findViewById(R.id.tvCard)).getText().toString());
        }
        return out;
    }
}
