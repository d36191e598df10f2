/*
 * Pairs a drawable resource id with a selected flag; equality and hash use only the id, so two
 * items for the same sticker match whatever their flag.
 */
package jalvomex.weddingmoviemaker.tovideo.sticker;

public class StickerItem {
    /**
     * Boxed so equals can compare values; the constructor always sets it from an int, so it is
     * never null.
     */
    Integer resId;
    boolean selected;
    public StickerItem(int id, boolean s) {
        this.resId=id;
        this.selected=s;
    }

    public int getResId() {
        return resId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // markSelected builds new items on each category switch: one sticker is one resId
    @Override
    public boolean equals(Object o) {
        return o instanceof StickerItem && resId.equals(((StickerItem) o).resId);
    }

    @Override
    public int hashCode() {
        return resId.hashCode();
    }
}
