package jalvomex.video.sticker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jalvomex.weddingmoviemaker.R;

/**
 * An image sticker handled with one finger: dragging the image moves the view, dragging the
 * handle on its bottom-right corner scales the image and turns the view round its centre. It is
 * the root of layout raw_image_sticker, inflated into the sticker layer (a FrameLayout); its image
 * and handle are built here. The view is sized to the image plus half a handle on each side and
 * kept centred in the layer, moved by its translation and turned by its rotation.
 */
public class SingleFingerView extends FrameLayout {
    private ImageView imageView;
    private ImageView pushView;
    private BitmapDrawable bitmapDrawable;
    private String viewTag;
    private int handleSize;
    private int imageWidth;
    private int imageHeight;
    private float lastRawX;
    private float lastRawY;
    private float startDistance;
    private float startAngle;
    private float startRotation;
    private int startWidth;
    private int startHeight;
    private final int[] parentLocation = new int[2];

    public SingleFingerView(Context context) {
        this(context, null);
    }

    public SingleFingerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleFingerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.handleSize = (int) (24 * getResources().getDisplayMetrics().density);
        int margin = this.handleSize / 2;

        this.imageView = new ImageView(context);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams imageParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageParams.setMargins(margin, margin, margin, margin);
        addView(this.imageView, imageParams);

        this.pushView = new ImageView(context);
        this.pushView.setImageResource(R.drawable.ic_photo_tview_zoom);
        addView(this.pushView, new LayoutParams(this.handleSize, this.handleSize, Gravity.BOTTOM | Gravity.RIGHT));

        this.imageView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        SingleFingerView.this.selectThis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        setTranslationX(getTranslationX() + event.getRawX() - SingleFingerView.this.lastRawX);
                        setTranslationY(getTranslationY() + event.getRawY() - SingleFingerView.this.lastRawY);
                        break;
                }
                SingleFingerView.this.lastRawX = event.getRawX();
                SingleFingerView.this.lastRawY = event.getRawY();
                return true;
            }
        });

        this.pushView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // the centre of this view on screen: rotation and scaling keep it in place
                ((View) getParent()).getLocationOnScreen(SingleFingerView.this.parentLocation);
                float centerX = SingleFingerView.this.parentLocation[0] + getX() + getWidth() / 2f;
                float centerY = SingleFingerView.this.parentLocation[1] + getY() + getHeight() / 2f;
                float dx = event.getRawX() - centerX;
                float dy = event.getRawY() - centerY;
                float distance = (float) Math.hypot(dx, dy);
                float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        SingleFingerView.this.startDistance = distance;
                        SingleFingerView.this.startAngle = angle;
                        SingleFingerView.this.startRotation = getRotation();
                        SingleFingerView.this.startWidth = SingleFingerView.this.imageWidth;
                        SingleFingerView.this.startHeight = SingleFingerView.this.imageHeight;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (SingleFingerView.this.startDistance > 0) {
                            float scale = distance / SingleFingerView.this.startDistance;
                            SingleFingerView.this.imageWidth = Math.max(1, Math.round(SingleFingerView.this.startWidth * scale));
                            SingleFingerView.this.imageHeight = Math.max(1, Math.round(SingleFingerView.this.startHeight * scale));
                            updateSize();
                        }
                        setRotation(SingleFingerView.this.startRotation + angle - SingleFingerView.this.startAngle);
                        break;
                }
                return true;
            }
        });
    }

    /** Shows this view's handle and hides the handles of the other image stickers of the layer. */
    private void selectThis() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof SingleFingerView) {
                ((SingleFingerView) parent.getChildAt(i)).hideControls();
            }
        }
        showControls();
    }

    private void updateSize() {
        setLayoutParams(new LayoutParams(this.imageWidth + this.handleSize, this.imageHeight + this.handleSize, Gravity.CENTER));
    }

    public void setDrawable(BitmapDrawable drawable) {
        this.bitmapDrawable = drawable;
        this.imageView.setImageDrawable(drawable);
        this.imageWidth = drawable.getIntrinsicWidth();
        this.imageHeight = drawable.getIntrinsicHeight();
        updateSize();
    }

    public BitmapDrawable getBitmapDrawable() {
        return this.bitmapDrawable;
    }

    public void setViewTag(String viewTag) {
        this.viewTag = viewTag;
    }

    public void showControls() {
        this.pushView.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        this.pushView.setVisibility(View.GONE);
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    /**
     * Left edge, in the layer, of the box the turned image covers (the image turns round the
     * view's centre), so a bitmap turned by getRotation() and drawn there lands where the image is.
     */
    public float getImageX() {
        return getX() + getWidth() / 2f - turnedWidth() / 2f;
    }

    /** Top edge, in the layer, of the box the turned image covers. */
    public float getImageY() {
        return getY() + getHeight() / 2f - turnedHeight() / 2f;
    }

    private float turnedWidth() {
        double radians = Math.toRadians(getRotation());
        return (float) (Math.abs(this.imageWidth * Math.cos(radians)) + Math.abs(this.imageHeight * Math.sin(radians)));
    }

    private float turnedHeight() {
        double radians = Math.toRadians(getRotation());
        return (float) (Math.abs(this.imageWidth * Math.sin(radians)) + Math.abs(this.imageHeight * Math.cos(radians)));
    }
}
