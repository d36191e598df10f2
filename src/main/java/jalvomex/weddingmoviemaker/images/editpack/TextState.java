package jalvomex.weddingmoviemaker.images.editpack;

import android.widget.FrameLayout;

/**
 * What is kept of one text on a photo: its place on the text layer, rotation, colour (with alpha),
 * the text and the asset font it uses ("" for the default font).
 */
public class TextState {
    public FrameLayout.LayoutParams layoutParams;
    public float rotation;
    public int color;
    public String text;
    public String fontStyle;
}
