/*
 * Builds the draw menu in code: a row of colour swatches, a brush size bar and a Done button,
 * stacked on black. The swatches and the bar only set the DrawingView's paint, which stamps the
 * stroke at lift. Done hands the view's stroke list to the activity's applyDrawPaths.
 */
package jalvomex.weddingmoviemaker.images.editpack;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import jalvomex.weddingmoviemaker.tovideo.utils.AppData;

/**
 * The draw menu of the photo editor: a row of colours and a size bar set the paint of the
 * DrawingView, Done keeps the strokes in the photo's state. Back (in the activity) drops the
 * strokes drawn since the menu opened.
 */
public class DrawPanel {
    /**
     * Swatches appear left to right in this order.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    PhotoEditorActivity activity;
    DrawingView drawingView;
    int position;
    LinearLayout rootView;
    SeekBar sizeBar;

    public DrawPanel(PhotoEditorActivity activity, DrawingView drawingView, int position) {
        this.activity = activity;
        this.drawingView = drawingView;
        this.position = position;
        this.rootView = new LinearLayout(activity);
        this.rootView.setOrientation(LinearLayout.VERTICAL);
        this.rootView.setBackgroundColor(Color.BLACK);

        LinearLayout colorRow = new LinearLayout(activity);
        for (int i = 0; i < COLORS.length; i++) {
            // A final copy for each pass, so each swatch's listener keeps its own colour.
            final int color = COLORS[i];
            colorRow.addView(swatch(activity, color, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawPanel.this.drawingView.setPaintColor(color);
                }
            }));
        }
        this.rootView.addView(colorRow);

        this.sizeBar = new SeekBar(activity);
        // Progress 0..49 plus 1 gives sizes 1..50; the start size 10 gives progress 9, and any
        // fraction is dropped.
        this.sizeBar.setMax(49);
        this.sizeBar.setProgress((int) drawingView.paintSize - 1);
        this.sizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The +1 keeps the width from reaching 0.
                DrawPanel.this.drawingView.setPaintSize((float) (progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.rootView.addView(this.sizeBar);

        Button doneButton = new Button(activity);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPaths returns the view's own list, so the activity gets the live list, not a
                // copy.
                DrawPanel.this.activity.applyDrawPaths(DrawPanel.this.drawingView.getPaths());
            }
        });
        this.rootView.addView(doneButton);
    }

    public View getView() {
        return this.rootView;
    }

    /** One colour of a panel's colour row. */
    static View swatch(Context context, int color, OnClickListener listener) {
        View swatch = new View(context);
        swatch.setBackgroundColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, AppData.dpToPx(36), 1.0f);
        params.setMargins(AppData.dpToPx(2), AppData.dpToPx(4), AppData.dpToPx(2), AppData.dpToPx(4));
        swatch.setLayoutParams(params);
        swatch.setOnClickListener(listener);
        return swatch;
    }
}
