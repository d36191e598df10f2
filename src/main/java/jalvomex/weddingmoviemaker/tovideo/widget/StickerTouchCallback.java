package jalvomex.weddingmoviemaker.tovideo.widget;

/**
 * Told when the sticker layer itself is tapped, so the stickers on it can leave edit mode.
 */
public interface StickerTouchCallback {
    void onStickerTouch();
}
