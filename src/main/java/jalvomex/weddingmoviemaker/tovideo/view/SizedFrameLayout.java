/*
 * Measures itself from the parent's constraints as one exact square and lets FrameLayout lay out
 * its children within that square.
 */
package jalvomex.weddingmoviemaker.tovideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that is always square: its side is the width it gets, or the height when that is
 * smaller.
 */
public class SizedFrameLayout extends FrameLayout {

    public SizedFrameLayout(Context context) {
        super(context);
    }

    public SizedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = View.MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED height, as inside a scroll view, sets no limit, so only the width counts;
        // width 1080 with a height of at most 900 gives 900 by 900.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.UNSPECIFIED) {
            side = Math.min(side, View.MeasureSpec.getSize(heightMeasureSpec));
        }
        // EXACTLY on both sides makes match_parent children fill the square.
        int squareSpec = View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
