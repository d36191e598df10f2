package jalvomex.weddingmoviemaker.images.editpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin lines over the photo editor's square frame: its border and the lines cutting it in thirds.
 * The grid covers the bounds given, as far as they lie inside this view.
 */
public class IGridLines extends View {
    Paint paint = new Paint();
    RectF bounds = null;

    public IGridLines(Context context) {
        this(context, null);
    }

    public IGridLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint.setColor(Color.argb(128, 255, 255, 255));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(1.0f);
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
        if (this.bounds != null && !rect.intersect(this.bounds)) {
            return;
        }
        canvas.drawRect(rect, this.paint);
        for (int i = 1; i < 3; i++) {
            float x = rect.left + (rect.width() * ((float) i)) / 3.0f;
            float y = rect.top + (rect.height() * ((float) i)) / 3.0f;
            canvas.drawLine(x, rect.top, x, rect.bottom, this.paint);
            canvas.drawLine(rect.left, y, rect.right, y, this.paint);
        }
    }
}
