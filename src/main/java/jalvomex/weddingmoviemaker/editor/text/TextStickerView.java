/*
 * Puts an editable text on a photo and reports each user action to the screen that created it,
 * whose context must implement TextEditListener. Dragging the text works on its layout margins:
 * new params are built from the margins at touch down plus the finger's offset and handed to the
 * listener. The zoom icon turns the view with setRotation and scales the text size by how far the
 * finger is from the view's centre, asking the listener before the text grows. Colour, font, style
 * and a texture shader are kept in fields so they can be read back or applied again.
 */
package jalvomex.weddingmoviemaker.editor.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A text put on a photo. Its context is the TextEditListener it reports to. Touching the text
 * selects it and drags it (its place is its layout margins); a tap on the text already selected
 * asks to edit it. The corner icons delete it, and turn and size it around its centre. When
 * selected it shows its border and icons.
 */
public class TextStickerView extends FrameLayout {
    /**
     * The cast context: taps, drag ends, deletes, selection and the grow check all go through it.
     */
    TextEditListener listener;
    FrameLayout textFrame;
    TextView textView;
    ImageView zoomIcon;
    ImageView deleteIcon;
    /**
     * True while the border and icons show; read at touch down to decide whether a tap opens the
     * editor.
     */
    boolean borderShown = false;
    int textColor = Color.WHITE;
    Typeface typeface = Typeface.DEFAULT;
    int textStyle = Typeface.NORMAL;
    String fontStyle = "";
    /**
     * Reaches the text paint only while textureEnabled and textTexture are both true; see
     * applyShader.
     */
    Shader shader = null;
    boolean textureEnabled = false;
    boolean textTexture = false;

    /**
     * Raw screen point at touch down. A drag adds the raw offset to startLeft and startTop, so the
     * text follows the finger without drifting.
     */
    float downX;
    float downY;
    int startLeft;
    int startTop;
    /**
     * Set once the finger passes the touch slop and kept until the next down, so dragging back to
     * the start point still does not count as a tap.
     */
    boolean moved;
    /**
     * borderShown as it was before onTapListener ran, so ACTION_UP sees the state the touch
     * started in.
     */
    boolean wasSelected;
    /**
     * Screen coordinates of the view's centre, taken at zoom touch down; angle and distance
     * measure from here.
     */
    float centerX;
    float centerY;
    float startAngle;
    float startDistance;
    float startRotation;
    /**
     * Text size in pixels at zoom touch down, as TextView.getTextSize gives it.
     */
    float startSize;

    public TextStickerView(Context context, String text) {
        super(context);
        // Throws ClassCastException if the context does not implement TextEditListener.
        this.listener = (TextEditListener) context;
        // Centred in the parent FrameLayout; a drag moves it from there by its margins.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.textFrame = new FrameLayout(context);
        this.textView = new TextView(context);
        this.textView.setText(text);
        this.textView.setTextColor(this.textColor);
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        int pad = (int) (8.0f * getResources().getDisplayMetrics().density);
        this.textView.setPadding(pad, pad, pad, pad);
        this.textFrame.addView(this.textView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(this.textFrame, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.deleteIcon = new ImageView(context);
        // Both icons start at 0 by 0, so they take no room until setControlIcons sizes them.
        addView(this.deleteIcon, new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.LEFT));
        this.zoomIcon = new ImageView(context);
        addView(this.zoomIcon, new FrameLayout.LayoutParams(0, 0, Gravity.BOTTOM | Gravity.RIGHT));
        // The touch listener sits on the TextView, not the whole view, so touches on the icons
        // reach the icons' own listeners.
        this.textView.setOnTouchListener(this.textTouch);
        this.deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is set to this view first, because onDeleteText takes no argument.
                TextStickerView.this.listener.setSelectedText(TextStickerView.this);
                TextStickerView.this.listener.onDeleteText();
            }
        });
        this.zoomIcon.setOnTouchListener(this.zoomTouch);
        // A new text reports itself as the selected one at once.
        this.listener.setSelectedText(this);
    }

    /**
     * Gives both icons the given size and the text frame margins of half that, so each icon's
     * centre lands on a frame corner. For example, size 40 gives 20 px margins and the delete
     * icon's centre sits at (20, 20), the frame's top-left corner.
     */
    public void setControlIcons(int zoomRes, int deleteRes, int borderRes, int size) {
        this.zoomIcon.setImageResource(zoomRes);
        this.deleteIcon.setImageResource(deleteRes);
        this.zoomIcon.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT));
        this.deleteIcon.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameParams.setMargins(size / 2, size / 2, size / 2, size / 2);
        this.textFrame.setLayoutParams(frameParams);
        showBorder(borderRes);
    }

    public void showBorder(int borderRes) {
        this.borderShown = true;
        this.textFrame.setBackgroundResource(borderRes);
        this.zoomIcon.setVisibility(View.VISIBLE);
        this.deleteIcon.setVisibility(View.VISIBLE);
    }

    public void hideBorder() {
        this.borderShown = false;
        this.textFrame.setBackgroundResource(0);
        // INVISIBLE rather than GONE keeps the icons measured, so hiding them does not change the
        // view's size or move the text.
        this.zoomIcon.setVisibility(View.INVISIBLE);
        this.deleteIcon.setVisibility(View.INVISIBLE);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public String getTextString() {
        return this.textView.getText().toString();
    }

    // style: "normal", "bold", "italic" or "bold_italic", as TEditTextActivity gives it
    public void updateText(String text, String style) {
        // Any style other than the three named ones falls back to NORMAL; a null style throws in
        // equals.
        this.textView.setText(text);
        if (style.equals("bold")) {
            this.textStyle = Typeface.BOLD;
        } else if (style.equals("italic")) {
            this.textStyle = Typeface.ITALIC;
        } else if (style.equals("bold_italic")) {
            this.textStyle = Typeface.BOLD_ITALIC;
        } else {
            this.textStyle = Typeface.NORMAL;
        }
        // The kept typeface is reused, so a font chosen earlier survives a style change.
        this.textView.setTypeface(this.typeface, this.textStyle);
    }

    public void setTextColor(int color) {
        this.textColor = color;
        this.textView.setTextColor(color);
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTextFont(Typeface typeface, String fontStyle) {
        this.typeface = typeface;
        this.fontStyle = fontStyle;
        // The current textStyle is passed again so bold or italic survives a font change.
        this.textView.setTypeface(typeface, this.textStyle);
    }

    public String getTextFontStyle() {
        return this.fontStyle;
    }

    // Size of the text in sp.
    public float getTextSize() {
        // getTextSize is in pixels; dividing by scaledDensity turns it back to sp.
        return this.textView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Only stores the flags; the paint changes at the next setShader, clearShader or
     * setTextureEnabled.
     */
    public void setTextureFlags(boolean isChecked, boolean isTextTexture) {
        this.textureEnabled = isChecked;
        this.textTexture = isTextTexture;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
        applyShader();
    }

    public void clearShader() {
        this.shader = null;
        applyShader();
    }

    public void setTextureEnabled(boolean enabled) {
        this.textureEnabled = enabled;
        applyShader();
    }

    void applyShader() {
        this.textView.getPaint().setShader(this.textureEnabled && this.textTexture ? this.shader : null);
        // Setting a shader on the paint does not redraw by itself, hence the invalidate.
        this.textView.invalidate();
    }

    public FrameLayout.LayoutParams getTextParams() {
        // A copy, so a drag can edit margins without touching the live params; the listener
        // receives the copy.
        return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) getLayoutParams());
    }

    public float getTextRotation() {
        return getRotation();
    }

    public void setLayoutParmasExistView(FrameLayout.LayoutParams params) {
        setLayoutParams(params);
    }

    /**
     * Sets both the place and the turn, since rotation is not part of the layout params.
     */
    public void restoreLayout(FrameLayout.LayoutParams params, float rotation) {
        setLayoutParams(params);
        setRotation(rotation);
    }

    OnTouchListener textTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextStickerView view = TextStickerView.this;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Taken before onTapListener, which may change the selection.
                    view.wasSelected = view.borderShown;
                    view.listener.onTapListener(view.textView);
                    view.downX = event.getRawX();
                    view.downY = event.getRawY();
                    // Needs FrameLayout.LayoutParams, which the constructor sets.
                    view.startLeft = ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin;
                    view.startTop = ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin;
                    view.moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - view.downX;
                    float dy = event.getRawY() - view.downY;
                    // With a slop of 8 px, a 5 px move stays a tap; a 10 px move starts the drag,
                    // and the margins then follow the full 10 px, not 10 minus the slop.
                    int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        view.moved = true;
                    }
                    if (view.moved) {
                        FrameLayout.LayoutParams params = view.getTextParams();
                        params.leftMargin = view.startLeft + ((int) dx);
                        params.topMargin = view.startTop + ((int) dy);
                        // The new params are handed to the listener; this view does not set them
                        // itself.
                        view.listener.setTextLayoutParams(params);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a tap with no drag on a text that was already selected opens the
                    // editor; onTextEditFinished follows every lift.
                    if (!view.moved && view.wasSelected) {
                        view.listener.openTextEditor();
                    }
                    view.listener.onTextEditFinished();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    OnTouchListener zoomTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextStickerView view = TextStickerView.this;
            float x = event.getRawX();
            float y = event.getRawY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    view.listener.setSelectedText(view);
                    int[] parentLocation = new int[2];
                    ((View) view.getParent()).getLocationOnScreen(parentLocation);
                    // Parent's screen position plus the view's left and top plus half its size.
                    // The default pivot is the centre, so turning leaves this point in place.
                    view.centerX = ((float) (parentLocation[0] + view.getLeft())) + (((float) view.getWidth()) / 2.0f);
                    view.centerY = ((float) (parentLocation[1] + view.getTop())) + (((float) view.getHeight()) / 2.0f);
                    view.startAngle = view.angle(x, y);
                    view.startDistance = view.distance(x, y);
                    view.startRotation = view.getRotation();
                    view.startSize = view.textView.getTextSize();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // New rotation is the start rotation plus the change in finger angle; start
                    // 0°, finger moving from 45° to 135° gives 90°.
                    view.setRotation(view.startRotation + view.angle(x, y) - view.startAngle);
                    if (view.startDistance > 0.0f) {
                        // Size scales with the distance ratio: 48 px at touch down, with the
                        // finger moving from 100 to 150 px away, gives 72 px.
                        float size = (view.startSize * view.distance(x, y)) / view.startDistance;
                        // Growth needs canIncreaseText(true); when refused, break skips the
                        // resize, but the rotation above is already applied.
                        if (size > view.textView.getTextSize() && !view.listener.canIncreaseText(true)) {
                            break;
                        }
                        // Sizes under 8 sp, in pixels, are ignored, leaving the last accepted
                        // size.
                        if (size >= 8.0f * view.getResources().getDisplayMetrics().scaledDensity) {
                            view.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    view.listener.onTextEditFinished();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    float angle(float x, float y) {
        // atan2 gives -180° to 180°. Screen y grows downward, so positive angles turn clockwise,
        // the same way setRotation turns.
        return (float) Math.toDegrees(Math.atan2((double) (y - this.centerY), (double) (x - this.centerX)));
    }

    float distance(float x, float y) {
        return (float) Math.hypot((double) (x - this.centerX), (double) (y - this.centerY));
    }
}
