/*
 * Draws a text sticker as a normal TextView and, while edit mode is on, strokes a white border
 * along the view's edges on top of the text; calling setInEdit toggles the border and redraws at
 * once.
 */
package jalvomex.weddingmoviemaker.tovideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text sticker on the preview's sticker layer; in edit mode a border is drawn around it.
 */
public class TextStickerView extends TextView {
    private boolean isInEdit;
    private Paint borderPaint;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created once per view and reused on every draw, so onDraw allocates nothing.
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setColor(Color.WHITE);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        // The border is 2 dp, so it scales with screen density: at density 3.0 it is 6 px wide.
        this.borderPaint.setStrokeWidth(2.0f * getResources().getDisplayMetrics().density);
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        // Without invalidate the border would only change on the next redraw triggered by
        // something else.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the border lies over it rather than under it.
        super.onDraw(canvas);
        if (this.isInEdit) {
            // The stroke is centred on the edges of a rectangle that covers the whole view.
            canvas.drawRect(0, 0, getWidth(), getHeight(), this.borderPaint);
        }
    }
}
