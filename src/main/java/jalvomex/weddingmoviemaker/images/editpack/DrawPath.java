package jalvomex.weddingmoviemaker.images.editpack;

import android.graphics.Path;

/**
 * One finished stroke of the DrawingView with the colour and width it was drawn in.
 */
public class DrawPath {
    public Path path;
    public int color;
    public float size;

    public DrawPath(Path path, int color, float size) {
        this.path = path;
        this.color = color;
        this.size = size;
    }
}
