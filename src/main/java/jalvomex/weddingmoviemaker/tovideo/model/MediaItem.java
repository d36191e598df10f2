/*
 * One photo of an album. selectionOrder is -1 while the photo is not selected, otherwise the
 * counter value it got when it was selected, so sorting by it gives the order of selection.
 */
package jalvomex.weddingmoviemaker.tovideo.model;

import android.net.Uri;

public class MediaItem {
    public Uri imageUri;
    public int imageId;
    public int selectionOrder = -1;
    public int width;
    public int height;
    public boolean selected;
}
