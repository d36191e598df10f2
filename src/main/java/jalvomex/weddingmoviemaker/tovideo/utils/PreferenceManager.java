/*
 * Runs as the application object. At startup it opens the private "lovevideomaker"
 * SharedPreferences and keeps the preferences and one shared editor in static fields. Static
 * getters read keys with fixed defaults, and each setter puts one value and commits at once. Every
 * static accessor relies on onCreate having set these fields first. If setup throws, the error is
 * reported through ErrorReporter and shown as a toast.
 */
package jalvomex.weddingmoviemaker.tovideo.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.IOException;

import jalvomex.weddingmoviemaker.ErrorReporter;

public class PreferenceManager extends Application {

    static SharedPreferences preferences;
    static SharedPreferences.Editor editor;


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If this fails, the static fields stay null, and later getter or setter calls will
            // throw NullPointerException.
            initPreferences();
        } catch (Exception ex) {
            ErrorReporter.report(ex);
            Toast.makeText(this,""+ex.toString(),Toast.LENGTH_SHORT).show();
        }
        android.support.multidex.MultiDex.install(this);
    }


    // initializing preferences and its editor
    private void initPreferences() throws IOException {


        preferences = getSharedPreferences("lovevideomaker",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.commit();


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    public static void setMusic(Boolean value) {
        // All setters share the single editor. commit writes synchronously, so the value is stored
        // before the setter returns.
        editor.putBoolean("ismusic", value);
        editor.commit();

    }

    public static Boolean isMusic() {
        return preferences.getBoolean("ismusic", false);
    }

    public static void setCounter(int value) {
        editor.putInt("counter", value);
        editor.commit();
    }

    public static int getCounter() {
        return preferences.getInt("counter", 0);
    }

    public static void setIndexId(int value) {
        editor.putInt("indexid", value);
        editor.commit();
    }

    public static String getImageMode() {
        // Returns "square" until some writer stores "imgmode". No setter for that key appears in
        // this class.
        return preferences.getString("imgmode", "square");
    }

    public static int getIndexId() {
        return preferences.getInt("indexid", 0);
    }

    public static void setRateCounter(int value) {
        editor.putInt("ratecounter", value);
        editor.commit();
    }

    public static int getRateCounter() {
        return preferences.getInt("ratecounter", 0);
    }

    public static void setRateYesCounter(int value) {
        editor.putInt("rateyescounter", value);
        editor.commit();
    }

    public static int getRateYesCounter() {
        return preferences.getInt("rateyescounter", 0);
    }

    public static void setVCounter(int value) {
        editor.putInt("vcounter", value);
        editor.commit();
    }

    public static int getVCounter() {
        return preferences.getInt("vcounter", 0);
    }

    public static void setShowcase(int value) {
        editor.putInt("showcase", value);
        editor.commit();
    }

    public static int getShowcase() {
        return preferences.getInt("showcase", 0);
    }

    public static int getSquareWidth() {
        // Reads 0 until setSquareWidth has stored a value, for example through SquareWidthHelper.
        return preferences.getInt("squarewidth", 0);
    }

    public static void setSquareWidth(int value) {
        editor.putInt("squarewidth", value);
        editor.commit();
    }

    public static int getPortraitWidth() {
        return preferences.getInt("portraitwidth", 0);
    }

    public static int getPortraitHeight() {
        // Reads the key exactly as spelled, "portraitheigth". Any code writing the height must use
        // that same spelling, or this getter keeps returning 0.
        return preferences.getInt("portraitheigth", 0);
    }

}
