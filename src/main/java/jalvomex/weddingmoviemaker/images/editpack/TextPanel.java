/*
 * Builds the text tools panel in code for a PhotoEditorActivity and turns each tap into a call on
 * that activity. The buttons, swatches, alpha bar, texture box and font buttons all act through
 * the activity's methods and its selectedText field. The panel itself keeps only the alpha bar's
 * position and the check box. Colour and alpha meet in setColor, which always hands over a full
 * ARGB colour, and the caller places the layout it gets from getView.
 */
package jalvomex.weddingmoviemaker.images.editpack;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * The text menu of the photo editor, acting on the selected text: Edit opens TEditTextActivity,
 * Delete removes the text, Done keeps the texts in the photo's state; a row of colours and an alpha
 * bar set the text colour, a check box lays the texture over the letters and a row of asset fonts
 * sets the font.
 */
public class TextPanel {
    /**
     * Eight opaque swatch colours; only their red, green and blue are used, as the alpha always
     * comes from the bar.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    /**
     * Index 0 selects the default typeface; the other entries are asset paths for
     * Typeface.createFromAsset, and the button labels follow the index as Aa, Aa1, Aa2, Aa3.
     */
    static final String[] FONTS = {"", "fonts/font1.ttf", "fonts/font2.ttf", "fonts/font3.ttf"};

    PhotoEditorActivity activity;
    LinearLayout rootView;
    SeekBar alphaBar;
    CheckBox textureBox;

    public TextPanel(PhotoEditorActivity activity) {
        this.activity = activity;
        this.rootView = new LinearLayout(activity);
        this.rootView.setOrientation(LinearLayout.VERTICAL);
        this.rootView.setBackgroundColor(Color.BLACK);

        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.addView(newButton("Edit", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit does nothing while no text is selected.
                if (TextPanel.this.activity.selectedText != null) {
                    TextPanel.this.activity.openTextEditor();
                }
            }
        }));
        buttonRow.addView(newButton("Delete", new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextPanel.this.activity.onDeleteText();
            }
        }));
        buttonRow.addView(newButton("Done", new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextPanel.this.activity.applyTextState();
            }
        }));
        this.rootView.addView(buttonRow);

        LinearLayout colorRow = new LinearLayout(activity);
        for (int i = 0; i < COLORS.length; i++) {
            final int color = COLORS[i];
            colorRow.addView(DrawPanel.swatch(activity, color, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // alphaBar is read at tap time, when the constructor has already set it, so a
                    // new colour keeps the bar's current alpha.
                    TextPanel.this.setColor(color, TextPanel.this.alphaBar.getProgress());
                }
            }));
        }
        this.rootView.addView(colorRow);

        this.alphaBar = new SeekBar(activity);
        this.alphaBar.setMax(255);
        // Set before the listener is attached, so building the panel does not recolour the text;
        // with no selection the bar starts fully opaque at 255.
        this.alphaBar.setProgress(activity.selectedText != null ? Color.alpha(activity.selectedText.getTextColor()) : 255);
        this.alphaBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires on any progress change, not only the user's; it keeps the selected text's
                // RGB and swaps in the new alpha.
                if (TextPanel.this.activity.selectedText != null) {
                    TextPanel.this.setColor(TextPanel.this.activity.selectedText.getTextColor(), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.rootView.addView(this.alphaBar);

        this.textureBox = new CheckBox(activity);
        this.textureBox.setText("Texture");
        this.textureBox.setTextColor(Color.WHITE);
        this.textureBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box starts unchecked, and each change, on or off, goes straight to the
                // activity.
                TextPanel.this.activity.setTextTexture(isChecked, true);
            }
        });
        this.rootView.addView(this.textureBox);

        LinearLayout fontRow = new LinearLayout(activity);
        for (int i = 0; i < FONTS.length; i++) {
            final String font = FONTS[i];
            fontRow.addView(newButton(i == 0 ? "Aa" : "Aa" + i, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextPanel.this.setFont(font);
                }
            }));
        }
        this.rootView.addView(fontRow);
    }

    Button newButton(String label, OnClickListener listener) {
        Button button = new Button(this.activity);
        button.setText(label);
        // Width 0 with weight 1 makes the buttons of a row share its width equally.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        button.setOnClickListener(listener);
        return button;
    }

    // The activity's setTextAlpha sets the whole text colour, so the alpha goes in with the colour.
    void setColor(int color, int alpha) {
        // Example: red 0xFFFF0000 with alpha 128 becomes 0x80FF0000.
        this.activity.setTextAlpha(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    void setFont(String font) {
        // The first entry maps to Typeface.DEFAULT without reading the assets; its name is still
        // passed on with it.
        if (font.equals("")) {
            this.activity.setTextTypeface(Typeface.DEFAULT, font);
            return;
        }
        // If creating the typeface throws, setTextTypeface is not called and the text keeps its
        // previous font; the trace is only printed.
        try {
            this.activity.setTextTypeface(Typeface.createFromAsset(this.activity.getAssets(), font), font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getView() {
        return this.rootView;
    }
}
