/*
 * One chosen frame: a selected photo (path holds its content uri), a draft frame (path holds a
 * file), and, in AppData.videoList, the written QyzxcTmp/N.jpg (isFile true). It is also the row
 * DatabaseHelper keeps in imagedetail; the getters give the columns.
 */
package jalvomex.weddingmoviemaker.tovideo.data;

public class FrameItem {
    public int id;
    public int imageId;
    public String path;
    public int position;
    public int selectionOrder;
    public int cropIndex = -1;
    public boolean isExtra;
    public boolean isFrame;
    public boolean isFile;
    public boolean selected;
    public boolean enabled;

    public int getSortOrder() {
        return selectionOrder;
    }

    public int getIndexId() {
        return id;
    }

    public int getImageId() {
        return imageId;
    }

    public String getImageUri() {
        return path;
    }

    public int getCropIndex() {
        return cropIndex;
    }

    public boolean isFb() {
        return isExtra;
    }

    public int getImagePos() {
        return position;
    }

    public boolean isDrop() {
        return isFrame;
    }
}
