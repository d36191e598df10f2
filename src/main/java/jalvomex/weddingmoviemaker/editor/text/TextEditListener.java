package jalvomex.weddingmoviemaker.editor.text;

import android.view.View;
import android.widget.FrameLayout;

/**
 * What a TextStickerView tells the screen that holds it (its context): a tap on its text, its
 * delete icon, a wish to edit its text, the end of a touch, a new place, that it is the selected
 * text, and whether its text may still grow.
 */
public interface TextEditListener {
    void onTapListener(View view);

    void onDeleteText();

    void openTextEditor();

    void onTextEditFinished();

    void setTextLayoutParams(FrameLayout.LayoutParams params);

    void setSelectedText(TextStickerView selectedText);

    boolean canIncreaseText(boolean checktext);
}
