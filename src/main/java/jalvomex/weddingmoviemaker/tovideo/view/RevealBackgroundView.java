/*
 * A background that fills itself with a circle growing from a start point until it covers the
 * whole view. The state goes 0 (not started), 1 (revealing), 2 (revealed); every change is
 * reported to the OnStateChangeListener. restoreState jumps straight to revealed.
 */
package jalvomex.weddingmoviemaker.tovideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * A state repeated in changeState is dropped, so restoreState after the animation has ended, for
 * example, never tells the listener the same state twice in a row.
 */
public class RevealBackgroundView extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    /**
     * Length of the reveal animation in milliseconds, as passed to setDuration.
     */
    private static final int FILL_TIME = 400;

    /**
     * Starts at 0, so the first startReveal or restoreState call always counts as a change and
     * reaches the listener.
     */
    private int state = STATE_NOT_STARTED;
    private Paint fillPaint;
    private int currentRadius;
    private int startLocationX;
    private int startLocationY;
    private OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context) {
        super(context);
        init();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RevealBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        // Opaque white until setFillPaintColor sets another colour; the same paint fills both the
        // growing circle and the final rectangle.
        fillPaint.setColor(0xffffffff);
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
    }

    /**
     * location holds the x and y of the start point; the circle grows from radius 0 to
     * width + height, which covers the view from any start point.
     */
    public void startReveal(int[] location) {
        // The listener is told of state 1 before the start point is stored, but invalidate only
        // schedules a draw, so the first frame already uses the new point.
        changeState(STATE_FILL_STARTED);
        startLocationX = location[0];
        startLocationY = location[1];
        // ObjectAnimator finds setCurrentRadius by the name "currentRadius", so renaming that
        // setter stops the animation. The end radius is read from the size at this moment: a 1080
        // by 1920 view grows to 3000, more than its 2203 diagonal; before layout both sizes are 0
        // and no circle shows until the rectangle is drawn at the end.
        ObjectAnimator revealAnimator = ObjectAnimator.ofInt(this, "currentRadius", 0, getWidth() + getHeight()).setDuration(FILL_TIME);
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        revealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        revealAnimator.start();
    }

    public void setCurrentRadius(int radius) {
        this.currentRadius = radius;
        // Each animation step redraws with the new radius.
        invalidate();
    }

    public int getCurrentRadius() {
        return currentRadius;
    }

    public void restoreState() {
        changeState(STATE_FINISHED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once finished, a full rectangle is drawn instead of the circle, so the fill still covers
        // the view if its size changes later.
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else {
            canvas.drawCircle(startLocationX, startLocationY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        invalidate();
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChanged(state);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }
}
