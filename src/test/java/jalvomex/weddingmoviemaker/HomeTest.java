/*
 * Checks the home screen's entries, the app suggestion list and the privacy policy page under
 * Robolectric. Tests start activities through Robolectric and take the intents they launch from
 * the shadow's queue, one getNextStartedActivity call per expected start, so a missing or extra
 * start shifts every later check. setUp first clears statics in AppSettings, AppData and the theme
 * list screens, because statics outlive a single test and the assertions read them directly.
 * Toasts, dialogs and the main looper are driven through Robolectric shadows; only the app
 * suggestion load is awaited by polling.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalvomex.weddingmoviemaker.globalmenu.GlobalMenuAdapter;
import jalvomex.weddingmoviemaker.tovideo.activity.AlbumListActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.DraftActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.GiftAppsListActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.GiftThemeListActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.MyCreation;
import jalvomex.weddingmoviemaker.tovideo.activity.SplashActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.WebActivity;
import jalvomex.weddingmoviemaker.tovideo.common.AppSettings;
import jalvomex.weddingmoviemaker.tovideo.themes.ThemeListActivity;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;

/** Home entries, app suggestions and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Each static an activity fills in is nulled or reset, so values left by another test
        // cannot decide these assertions.
        AppSettings.appList = null;
        AppSettings.packageName = null;
        AppData.fromDrawer = false;
        ThemeListActivity.themeList = null;
        GiftThemeListActivity.themeFiles = null;
    }

    @Test
    public void eachHomeEntryOpensItsScreen() {
        SplashActivity home = Robolectric.setupActivity(SplashActivity.class);
        // buttons[i] must open screens.get(i); the two lists are paired by index.
        int[] buttons = {R.id.btnCreateVideo, R.id.btnMyCreation, R.id.btnDrafts, R.id.btnGiftThemes,
                R.id.btnThemes, R.id.btnApps, R.id.btnPrivacyPolicy};
        List<Class<? extends Activity>> screens = Arrays.asList(AlbumListActivity.class, MyCreation.class,
                DraftActivity.class, GiftThemeListActivity.class, ThemeListActivity.class,
                GiftAppsListActivity.class, WebActivity.class);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // Taking the intent also removes it from the queue, so the next button's check sees
            // only its own start.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
            // the screen really opens from that intent
            Activity screen = Robolectric.buildActivity(screens.get(i), intent).setup().get();
            // Runs posted work, so a screen that closes itself during start-up would show as
            // finishing.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screens.get(i).getSimpleName(), screen.isFinishing());
            opened.add(screen.getClass().getSimpleName());
        }
        System.out.println("Home opens: " + opened);
        assertTrue(AppData.fromDrawer); // the gift themes entry comes "ifFromDrawer"

        // the player's "create more" prompt goes straight to picking photos
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("createmore", 1))
                .setup().get();
        // With the extra createmore = 1 the home screen starts the album screen at once, without
        // any tap.
        assertEquals(AlbumListActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        SplashActivity plain = Robolectric.setupActivity(SplashActivity.class);
        // Without the extra it starts nothing.
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void appSuggestionsOfflineSayConnectOnlineListRowsThatOpenTheMarket() throws Exception {
        // Offline, the screen only toasts and shows no loading dialog.
        TestSupport.setOnline(false);
        Robolectric.setupActivity(GiftAppsListActivity.class);
        assertEquals("Please Connect to Internet...", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        TestSupport.setOnline(true);
        // Clears the offline toast so the null check below proves no new toast appeared.
        ShadowToast.reset();
        ActivityController<GiftAppsListActivity> controller = Robolectric.buildActivity(GiftAppsListActivity.class).setup();
        GiftAppsListActivity apps = controller.get();
        assertNotNull(ShadowDialog.getLatestDialog()); // "Loading..." while LoadAppsTask runs
        // Polls until the loading dialog hides, which marks the end of the background load.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // LoadAppsTask ran: the suggestion list comes from StrictModeHelper, which gives none
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), AppSettings.packageName);
        assertNull(AppSettings.appList);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        RecyclerView list = (RecyclerView) apps.findViewById(R.id.recyclerView);
        // With no suggestions the list is empty.
        assertEquals(0, list.getAdapter().getItemCount());

        // rows as onPostExecute hands them to the adapter: each shows its title, a tap opens the market
        ArrayList<GlobalMenuAdapter.AppItem> rows = new ArrayList<>();
        rows.add(new GlobalMenuAdapter.AppItem("Photo Frames", "com.example.frames", 0));
        rows.add(new GlobalMenuAdapter.AppItem("Music Cutter", "com.example.cutter", 1));
        ((jalvomex.weddingmoviemaker.tovideo.adapters.GlobalMenuAdapter) list.getAdapter()).replaceItems(rows);
        // Without a layout pass the RecyclerView has no child views to read or click.
        layout(apps);
        assertTrue(TestSupport.texts(list).containsAll(Arrays.asList("Photo Frames", "Music Cutter")));
        // Child 1 is the second row, so the market link must carry its package com.example.cutter.
        list.getChildAt(1).findViewById(R.id.llGroup).performClick();
        Intent market = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.cutter", market.getDataString());

        // back: the screen is destroyed once, by the system
        final int[] destroyed = {0};
        // Registered only after setup, so the count covers just the destroy below.
        apps.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityDestroyed(Activity a) { destroyed[0]++; }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
        // Back only finishes the screen; the destroy comes from the controller, and a count of 1
        // shows nothing destroys it a second time.
        apps.onBackPressed();
        assertTrue(apps.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, destroyed[0]);
    }

    @Test
    public void privacyPolicyShowsTheShippedPageAndHandsOtherLinksOn() throws Exception {
        WebActivity web = Robolectric.setupActivity(WebActivity.class);
        WebView view = (WebView) web.findViewById(R.id.wvPrivacyPolicy);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(AppData.privacyPolicyUrl, url);
        // Strips the asset scheme prefix to get the path AssetManager.open expects.
        String asset = url.substring("file:///android_asset/".length());
        try (InputStream in = web.getAssets().open(asset)) {
            // A Scanner with delimiter \A returns the whole stream as one token.
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(page.contains("Privacy Policy"));
        }

        WebViewClient client = shadowOf(view).getWebViewClient();
        // Returning false lets the WebView load an http(s) link itself, so no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/terms"));
        assertNull(shadowOf(web).getNextStartedActivity());
        // Other schemes go out as an ACTION_VIEW intent, and the WebView is told the load is
        // handled.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:support@example.com"));
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent nothing resolves; the true result shows the client still returns normally.
        shadowOf(web.getApplication()).checkActivities(true); // no app takes this link
        assertTrue(client.shouldOverrideUrlLoading(view, "whatsapp://send?text=hi"));

        web.findViewById(R.id.backWeb).performClick();
        assertTrue(web.isFinishing());
    }

    /**
     * Measures and lays out the window's decor at exactly 1080×1920 so list children exist to be
     * read and clicked.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
