/*
 * The photos of one album (AppData.photoList holds one per album row, in the same order) and how
 * many of them are selected.
 */
package jalvomex.weddingmoviemaker.tovideo.data;

import java.util.ArrayList;

import jalvomex.weddingmoviemaker.tovideo.model.MediaItem;

public class AlbumGroup {
    public String bucketId;
    public String bucketName;
    public ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>();
    public int selectedCount = 0;
}
