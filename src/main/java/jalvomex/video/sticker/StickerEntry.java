package jalvomex.video.sticker;

/**
 * An image sticker of the preview (JalvoMexActivity.stickers): its view and its index in that list.
 */
public class StickerEntry {
    public SingleFingerView view;
    public int index;

    public StickerEntry(SingleFingerView view, int index) {
        this.view = view;
        this.index = index;
    }
}
