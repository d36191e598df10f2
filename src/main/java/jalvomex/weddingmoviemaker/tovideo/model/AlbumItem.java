/*
 * One row of the album list: a device image album (MediaStore bucket) with its cover image and
 * the count shown on its badge.
 */
package jalvomex.weddingmoviemaker.tovideo.model;

import android.net.Uri;

public class AlbumItem {
    public String bucketName;
    public String bucketId;
    public Uri imageUri;
    public int imageId;
    public int selectedCount = 0;
}
