/*
 * Applies one of ten numbered effects to a bitmap given at construction, whose width and height
 * are cached once and reused by every method. applyEffect first makes a mutable ARGB_8888 copy of
 * the source. For most ids it passes the array returned by AndroidUtils.bitmapToIntArray for that
 * copy to a library filter object, then wraps the filter's output in a new bitmap of the cached
 * size. Ids 4 and 8 instead paint straight onto the copy through applyColorTint and applyVignette,
 * and buildCurves assembles the filter used by id 2.
 */
package jalvomex.weddingmoviemaker.tovideo.effects;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.jabistudio.androidjhlabs.filter.Curve;
import com.jabistudio.androidjhlabs.filter.CurvesFilter;
import com.jabistudio.androidjhlabs.filter.ExposureFilter;
import com.jabistudio.androidjhlabs.filter.GrayscaleFilter;
import com.jabistudio.androidjhlabs.filter.InvertFilter;
import com.jabistudio.androidjhlabs.filter.PosterizeFilter;
import com.jabistudio.androidjhlabs.filter.RescaleFilter;
import com.jabistudio.androidjhlabs.filter.SolarizeFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

public class ImageFilter {

    Bitmap sourceBitmap = null;
    Context context = null;
    /**
     * Set from sourceBitmap in the constructor and never updated, so every effect uses these
     * sizes, including applyVignette when it is given a different bitmap.
     */
    int width = 0, height = 0;

    public ImageFilter(Context context, Bitmap sourceBitmap) {
        this.context = context;
        this.sourceBitmap = sourceBitmap;
        width = this.sourceBitmap.getWidth();
        height = this.sourceBitmap.getHeight();
    }

    /**
     * Id 0 returns sourceBitmap itself rather than the copy, so the caller gets the original
     * object. An id outside 0 to 9 matches no case and returns the unmodified mutable copy.
     */
    @TargetApi(11)
    public Bitmap applyEffect(int id, boolean isView) {
        Bitmap bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int[] pix = new int[width * height];

        switch (id) {
            case 0:
                bitmap = sourceBitmap;
                break;
            case 1:
                GrayscaleFilter na = new GrayscaleFilter();
                pix = AndroidUtils.bitmapToIntArray(bitmap);
                // Bitmap.createBitmap reads the returned array as width*height ARGB colours, so it
                // throws if the array is shorter. The result is a new bitmap, not the copy.
                bitmap = Bitmap.createBitmap(na.filter(pix, width, height), width, height, Bitmap.Config.ARGB_8888);
                break;
            case 2:
                CurvesFilter nativeFilter = buildCurves();
                pix = AndroidUtils.bitmapToIntArray(bitmap);
                int[] result = nativeFilter.filter(pix, width, height);
                bitmap = Bitmap.createBitmap(result, width, height, Bitmap.Config.ARGB_8888);
                break;
            case 3:
                SolarizeFilter nativeFilter3 = new SolarizeFilter();
                pix = AndroidUtils.bitmapToIntArray(bitmap);
                bitmap = Bitmap.createBitmap(nativeFilter3.filter(pix, width, height), width, height, Bitmap.Config.ARGB_8888);
                break;
            case 4:
                bitmap = applyColorTint(bitmap);
                break;
            case 5:
                PosterizeFilter nativeFilter4 = new PosterizeFilter();
                nativeFilter4.setNumLevels(5);

                bitmap = Bitmap.createBitmap(nativeFilter4.filter(AndroidUtils.bitmapToIntArray(bitmap), width, height),
                        width, height, Bitmap.Config.ARGB_8888);
                break;
            case 6:
                RescaleFilter nativeFilter6 = new RescaleFilter(2f);
                nativeFilter6.setScale(normalize(150));
                bitmap = Bitmap.createBitmap(nativeFilter6.filter(AndroidUtils.bitmapToIntArray(bitmap), width, height),
                        width, height, Bitmap.Config.ARGB_8888);
                break;
            case 7:
                ExposureFilter nativeFilter2 = new ExposureFilter();
                nativeFilter2.setExposure(5f);
                bitmap = Bitmap.createBitmap(nativeFilter2.filter(AndroidUtils.bitmapToIntArray(bitmap), width,
                        height), width, height, Bitmap.Config.ARGB_8888);
                break;
            case 8:
                // VIGNETTE
                bitmap = applyVignette(bitmap);
                break;
            case 9:
                InvertFilter nativeFilter8 = new InvertFilter();
                pix = AndroidUtils.bitmapToIntArray(bitmap);
                bitmap = Bitmap.createBitmap(nativeFilter8.filter(pix, width, height), width, height, Bitmap.Config.ARGB_8888);
                break;
        }

        return bitmap;
    }

    /**
     * Float division by 100, so the 150 used by id 6 becomes 1.5.
     */
    private float normalize(int val) {
        return val / 100f;
    }

    /**
     * Draws on src in place and returns the same object, so src must be mutable; applyEffect
     * passes its copy. The gradient goes from fully transparent at the centre to opaque black at
     * radius width/1.2, and CLAMP keeps it black beyond that radius. For a 1200x800 image the
     * centre is (600, 400) and the radius is 1000, so the corners, about 721 away, are only partly
     * covered.
     */
    public Bitmap applyVignette(Bitmap src) {
        // The centre uses integer division, so an odd width of 1201 gives an x of 600.
        RadialGradient radialGradient = new RadialGradient(width / 2, height / 2,
                (float) (width / 1.2), 0, 0xff000000, Shader.TileMode.CLAMP);

        Canvas canvas = new Canvas(src);

        canvas.drawARGB(1, 0, 0, 0);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff000000);
        paint.setShader(radialGradient);
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        canvas.drawRect(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, rect, rect, paint);

        return src;
    }

    /**
     * Covers original in place with a full-size rectangle. The Paint keeps its default opaque
     * black colour, and its alpha is set to 110 of 255, so each channel keeps about 57 percent of
     * its value.
     */
    public Bitmap applyColorTint(Bitmap original) {
        int[] colors = new int[]{
                Color.parseColor("#FFD900"),
                Color.parseColor("#FF5300"),
                Color.parseColor("#FF0D00"),
                Color.parseColor("#AD009F"),
                Color.parseColor("#1924B1")
        };

        Bitmap bitmap = original;
        Canvas c = new Canvas(bitmap);


        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(110);

        // Uses the canvas size, which is the bitmap's own size rather than the cached fields.
        c.drawRect(0f, 0f, c.getWidth(), c.getHeight(), paint);

        return bitmap;
    }

    /**
     * Builds three Curves from paired 13-entry tables, rescales every entry into the range 0
     * to 1, and hands them to the CurvesFilter in the order r, b, g.
     */
    private CurvesFilter buildCurves() {
        CurvesFilter curveFilter = new CurvesFilter();

        Curve r = new Curve();
        r.y = new float[]{26, 43, 64, 114, 148, 177, 193, 202, 208, 218, 229, 241, 251};
        r.x = new float[]{0, 15, 32, 65, 83, 109, 127, 146, 170, 195, 215, 234, 255};

        // The loop bound is x's length and it indexes y as well, so both tables in a pair must
        // be the same length.
        for (int i = 0; i < r.x.length; i++) {
            // Multiplying by 100/255 and then dividing by 100 equals v/255, so 255 becomes 1.0 and
            // 51 becomes 0.2.
            r.x[i] = r.x[i] * 100f / 255f;
            r.x[i] = r.x[i] / 100f;

            r.y[i] = r.y[i] * 100f / 255f;
            r.y[i] = r.y[i] / 100f;
        }

        Curve b = new Curve();
        b.y = new float[]{0, 32, 72, 123, 147, 188, 205, 210, 222, 224, 235, 246, 255};
        b.x = new float[]{0, 26, 49, 72, 89, 115, 147, 160, 177, 189, 215, 234, 255};

        for (int i = 0; i < b.x.length; i++) {
            b.x[i] = b.x[i] * 100f / 255f;
            b.x[i] = b.x[i] / 100f;

            b.y[i] = b.y[i] * 100f / 255f;
            b.y[i] = b.y[i] / 100f;
        }

        Curve g = new Curve();
        g.y = new float[]{29, 72, 124, 147, 162, 175, 184, 189, 195, 203, 216, 237, 247};
        g.x = new float[]{1, 30, 57, 74, 87, 108, 130, 152, 172, 187, 215, 239, 255};

        for (int i = 0; i < g.x.length; i++) {
            g.x[i] = g.x[i] * 100f / 255f;
            g.x[i] = g.x[i] / 100f;

            g.y[i] = g.y[i] * 100f / 255f;
            g.y[i] = g.y[i] / 100f;
        }

        // put all together
        Curve[] curves = new Curve[3];
        curves[0] = r;
        curves[1] = b;
        curves[2] = g;

        curveFilter.setCurves(curves);

        return curveFilter;
    }
}
