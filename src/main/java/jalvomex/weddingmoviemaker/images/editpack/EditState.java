package jalvomex.weddingmoviemaker.images.editpack;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;

/**
 * The edits of one photo, kept per photo in AppData.editPacks: the photo's placement in the square
 * frame, its colour adjustments, the lines drawn on it and the texts put on it. A saturation of 256
 * leaves the colours as they are; a null matrix means the photo is still to be fitted to the frame.
 */
public class EditState {
    public Bitmap editedBitmap;
    public String editedPath;
    public int rotation;
    public int flipMode;
    public Matrix matrix;
    public int brightness;
    public int contrast;
    public int saturation;
    public ArrayList<DrawPath> drawPaths;
    public ArrayList<TextState> textStates;
}
