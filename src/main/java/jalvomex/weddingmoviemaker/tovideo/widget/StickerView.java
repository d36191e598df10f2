/*
 * Keeps all of a sticker's placement in one matrix: setImageResource renders the drawable into a
 * bitmap and centres it, drags post translations onto the matrix and zooms post scales about the
 * bitmap's centre. Corner and centre positions are not stored between uses; mapPoints recomputes
 * them from the matrix before each draw and each touch that needs them. A gesture's mode is chosen
 * on ACTION_DOWN and kept until UP or CANCEL, with lastX and lastY carrying the previous touch
 * point between events. Until an image is set the view draws nothing and takes no touches.
 */
package jalvomex.weddingmoviemaker.tovideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jalvomex.weddingmoviemaker.R;

/**
 * One image sticker on the preview's sticker layer. The view fills the layer and draws its bitmap
 * through a matrix, first centred in the view. In edit mode it draws a border round the bitmap, a
 * delete handle on the top-left corner and a zoom handle on the bottom-right corner: dragging the
 * bitmap moves it, dragging the zoom handle scales it about its centre, a touch on the delete
 * handle asks the listener to remove it. A touch outside the bitmap is not taken, so it reaches
 * the stickers below and then the layer.
 */
public class StickerView extends View {
    /**
     * Used for a drawable with no intrinsic size, such as a plain colour, which then becomes a 200
     * by 200 bitmap.
     */
    private static final int DEFAULT_SIZE = 200;
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /**
     * False until the bitmap has been centred once; a view with no width yet leaves the centring
     * to onSizeChanged.
     */
    private boolean placed;
    private boolean isInEdit;
    private Drawable deleteIcon;
    private Drawable zoomIcon;
    private int iconSize;
    private Paint borderPaint;
    private StickerOperationListener operationListener;
    private int mode = MODE_NONE;
    private float lastX;
    private float lastY;
    private float lastDistance;
    // top-left, top-right, bottom-right, bottom-left and centre of the bitmap, in view coordinates
    private final float[] points = new float[10];

    public interface StickerOperationListener {
        void onRemove();

        void onSelect(StickerView view);

        void onMoveToTop(StickerView view);
    }

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Side of both handle icons; at density 2 this is 48 pixels, which is also the touch
        // radius of each handle.
        this.iconSize = (int) (24 * density);
        this.deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_photo_tview_delete);
        this.zoomIcon = ContextCompat.getDrawable(context, R.drawable.ic_photo_tview_zoom);
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2 * density);
    }

    public void setImageResource(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        // The drawable is drawn once into its own bitmap, so zooming scales those pixels rather
        // than redrawing the drawable.
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(this.bitmap));
        this.placed = false;
        if (getWidth() > 0) {
            placeBitmap();
        }
        invalidate();
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    private void placeBitmap() {
        // setTranslate replaces the whole matrix, so a new image drops any earlier move or zoom; a
        // 200 pixel wide bitmap in a 1080 pixel wide view starts at x 440.
        this.matrix.setTranslate((getWidth() - this.bitmap.getWidth()) / 2f, (getHeight() - this.bitmap.getHeight()) / 2f);
        this.placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres only once, so a later size change keeps where the user put the sticker.
        if (this.bitmap != null && !this.placed) {
            placeBitmap();
        }
    }

    private void mapPoints() {
        float w = this.bitmap.getWidth();
        float h = this.bitmap.getHeight();
        // After mapping, points 0-1 hold the top-left corner, 4-5 the bottom-right and 8-9 the
        // centre, which the handles and the zoom use.
        float[] src = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        this.matrix.mapPoints(this.points, src);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bitmap == null) {
            return;
        }
        canvas.drawBitmap(this.bitmap, this.matrix, null);
        if (this.isInEdit) {
            mapPoints();
            for (int i = 0; i < 4; i++) {
                int next = (i + 1) % 4;
                canvas.drawLine(this.points[2 * i], this.points[2 * i + 1], this.points[2 * next], this.points[2 * next + 1], this.borderPaint);
            }
            drawIcon(canvas, this.deleteIcon, this.points[0], this.points[1]);
            drawIcon(canvas, this.zoomIcon, this.points[4], this.points[5]);
        }
    }

    private void drawIcon(Canvas canvas, Drawable icon, float x, float y) {
        int half = this.iconSize / 2;
        icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        icon.draw(canvas);
    }

    private boolean isOnHandle(float x, float y, float handleX, float handleY) {
        // The hit radius is the full icon size, twice the drawn half-side, so a handle can be hit
        // a little outside its icon.
        return Math.hypot(x - handleX, y - handleY) <= this.iconSize;
    }

    private boolean isInBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        float[] p = {x, y};
        // Maps the touch back into bitmap coordinates, so the bounds test works at any scale; with
        // a translation of 440, a touch at x 500 lands at 60, inside a 200 pixel wide bitmap.
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= this.bitmap.getWidth() && p[1] >= 0 && p[1] <= this.bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapPoints();
                // The delete handle is tested first, so where it overlaps the bitmap a touch
                // removes the sticker instead of dragging it.
                if (this.isInEdit && isOnHandle(x, y, this.points[0], this.points[1])) {
                    this.mode = MODE_NONE;
                    if (this.operationListener != null) {
                        this.operationListener.onRemove();
                    }
                    return true;
                }
                if (this.isInEdit && isOnHandle(x, y, this.points[4], this.points[5])) {
                    this.mode = MODE_ZOOM;
                    this.lastDistance = (float) Math.hypot(x - this.points[8], y - this.points[9]);
                } else if (isInBitmap(x, y)) {
                    this.mode = MODE_DRAG;
                    if (this.operationListener != null) {
                        this.operationListener.onSelect(this);
                        this.operationListener.onMoveToTop(this);
                    }
                } else {
                    // Returning false on ACTION_DOWN leaves the rest of this gesture to the views
                    // below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.mode == MODE_DRAG) {
                    // lastX and lastY are set at the end of every event, so the first move is
                    // measured from the touch-down point.
                    this.matrix.postTranslate(x - this.lastX, y - this.lastY);
                    invalidate();
                } else if (this.mode == MODE_ZOOM) {
                    mapPoints();
                    float distance = (float) Math.hypot(x - this.points[8], y - this.points[9]);
                    // Skips a zero distance, which would divide by zero or collapse the scale;
                    // moving from 100 to 150 pixels away from the centre scales by 1.5.
                    if (this.lastDistance > 0 && distance > 0) {
                        float scale = distance / this.lastDistance;
                        this.matrix.postScale(scale, scale, this.points[8], this.points[9]);
                    }
                    // Each step scales relative to the previous one, so the total scale follows
                    // the finger's distance from the centre.
                    this.lastDistance = distance;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture; later moves change nothing until a new touch lands on the
                // bitmap or a handle.
                this.mode = MODE_NONE;
                break;
        }
        this.lastX = x;
        this.lastY = y;
        return true;
    }
}
