/*
 * Launches the splash activity through Robolectric after checking that the application object is
 * the app's own PreferenceManager, not Android's. It then checks the stored square width, the
 * request to start RegistrationIntentService and the two entry texts on the home screen. The
 * collected texts are printed, and a screenshot is written to target/home.png.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jalvomex.weddingmoviemaker.gcm_notification.RegistrationIntentService;
import jalvomex.weddingmoviemaker.tovideo.activity.SplashActivity;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;

/** The app starts as Android starts it; also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startOpensHomeStoresSquareWidthAndStartsRegistration() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PreferenceManager);
        SplashActivity home = Robolectric.setupActivity(SplashActivity.class);

        // The square width is the screen width capped at 1080: a 720-wide screen stores 720, a
        // 1440-wide one stores 1080.
        assertEquals(Math.min(1080, AppData.getScreenWidth()), PreferenceManager.getSquareWidth());
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());

        // Texts are gathered from the whole view tree under the decor view.
        List<String> texts = TestSupport.texts(home.getWindow().getDecorView());
        System.out.println("Home screen: " + texts);
        assertTrue(texts.contains("Create Video"));
        assertTrue(texts.contains("My Creations"));
        File png = TestSupport.screenshot(home, new File("target/home.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
