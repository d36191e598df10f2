package jalvomex.weddingmoviemaker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltefen.maker.JalvoMexActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import jalvomex.weddingmoviemaker.tovideo.data.FrameItem;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;

/** Shared test helpers: the app folder, image files, and reading what a screen shows. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The app folder the code names: external storage + app_folder_name. */
    public static File appFolder() {
        File dir = new File(Environment.getExternalStorageDirectory(), "WeddingMovieMaker");
        dir.mkdirs();
        return dir;
    }

    /** Writes a solid JPEG of the given size and colour. */
    public static File writeImage(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Every visible text under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Puts the device on Wi-Fi (online) or takes every network away (offline). */
    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        Shadows.shadowOf(manager).setActiveNetworkInfo(online ? wifi : null);
    }

    /**
     * The chosen photos as SelectImageActivity leaves them: the square width SplashActivity stores,
     * QyzxcTmp/N.jpg squares of it in the given colours, listed in AppData.videoList.
     */
    public static File writeFrames(int... colors) throws IOException {
        // a fresh preview: no loader left from another test, no edits, overlay, filter or stickers
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        AppData.editPacks.clear();
        AppData.themeOverlayPath = null;
        AppData.selectedIndex = -1;
        JalvoMexActivity.stickers.clear();
        int side = Math.min(1080, AppData.getScreenWidth());
        PreferenceManager.setSquareWidth(side);
        File dir = new File(appFolder(), "QyzxcTmp");
        AppData.videoList.clear();
        for (int i = 0; i < colors.length; i++) {
            FrameItem frame = new FrameItem();
            frame.path = writeImage(new File(dir, i + ".jpg"), side, side, colors[i]).getAbsolutePath();
            frame.isFile = true;
            AppData.videoList.add(frame);
        }
        return dir;
    }

    /** Runs the main looper until done holds (image loads and tasks run on their own threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Draws the activity's window into a PNG (needs native graphics). */
    public static File screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
