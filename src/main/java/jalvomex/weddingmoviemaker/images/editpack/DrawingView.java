/*
 * Keeps a list of finished strokes and one stroke in progress, and draws them all with one shared
 * Paint whose colour and width are reset before each drawPath. In state 1, a touch starts a Path
 * at the finger and extends it with quadratic curves through midpoints as the finger moves. On
 * lift the path ends at the last point and is stored with the colour and size current at that
 * moment. Paint changes therefore reach the stroke being drawn and later ones, never kept strokes.
 */
package jalvomex.weddingmoviemaker.images.editpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A transparent layer over the photo that shows the kept strokes (DrawPath). In state 1 a finger
 * draws a new stroke in the current paint colour and size; in state 0 it takes no touch, so the
 * photo beneath can be moved.
 */
public class DrawingView extends View {
    ArrayList<DrawPath> paths = new ArrayList<>();
    Path currentPath = null;
    Paint paint = new Paint();
    int paintColor = Color.RED;
    float paintSize = 10.0f;
    /**
     * Only 1 draws; any other value refuses touches, so they reach the views beneath.
     */
    int viewState;
    /**
     * The previous touch point, used as the control point of the next curve.
     */
    float lastX;
    float lastY;

    public DrawingView(Context context, int viewState, int width, int height) {
        super(context);
        this.viewState = viewState;
        setLayoutParams(new FrameLayout.LayoutParams(width, height));
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setViewState(int viewState) {
        this.viewState = viewState;
    }

    public void setPaintColor(int color) {
        this.paintColor = color;
    }

    public void setPaintSize(float size) {
        this.paintSize = size;
    }

    /**
     * Drops the stroke in progress too, not only the kept ones.
     */
    public void clearPaths() {
        this.paths.clear();
        this.currentPath = null;
        invalidate();
    }

    /**
     * Appends to the kept strokes rather than replacing them; call clearPaths first to replace. A
     * null list only redraws.
     */
    public void setPathArr(ArrayList<DrawPath> pathArr) {
        if (pathArr != null) {
            this.paths.addAll(pathArr);
        }
        invalidate();
    }

    public ArrayList<DrawPath> getPaths() {
        return this.paths;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DrawPath drawPath : this.paths) {
            // The paint is shared, so colour and width are set again for every stroke.
            this.paint.setColor(drawPath.color);
            this.paint.setStrokeWidth(drawPath.size);
            canvas.drawPath(drawPath.path, this.paint);
        }
        if (this.currentPath != null) {
            this.paint.setColor(this.paintColor);
            this.paint.setStrokeWidth(this.paintSize);
            canvas.drawPath(this.currentPath, this.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.viewState != 1) {
            // Returning false on ACTION_DOWN means the rest of that gesture is not sent here.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.currentPath = new Path();
                this.currentPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.currentPath != null) {
                    // The previous point is the control point and the midpoint is the end. From
                    // (0, 0) to a finger at (10, 20), the curve ends at (5, 10), which smooths
                    // corners.
                    this.currentPath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.currentPath != null) {
                    // Closes the gap from the last midpoint to where the finger lifted.
                    this.currentPath.lineTo(x, y);
                    // Colour and size are stamped at lift, so later paint changes leave this
                    // stroke as drawn.
                    this.paths.add(new DrawPath(this.currentPath, this.paintColor, this.paintSize));
                    this.currentPath = null;
                }
                break;
            default:
                break;
        }
        this.lastX = x;
        this.lastY = y;
        // Redraws on every handled event so the stroke shows while it is drawn.
        invalidate();
        return true;
    }
}
