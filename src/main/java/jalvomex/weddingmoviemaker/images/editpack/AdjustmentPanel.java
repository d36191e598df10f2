/*
 * Builds the adjust menu in code: a label and seek bar for each of brightness, contrast and
 * saturation, then a Done button, stacked in a black vertical layout. Seek bar progress maps to
 * the values, with brightness and contrast offset by 100. Each change rebuilds a ColorMatrix from
 * the activity's three matrix builders and hands it to setColorMatrix. Done passes the current
 * three values to applyAdjustments; setValues loads given values into the bars and fields.
 */
package jalvomex.weddingmoviemaker.images.editpack;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

/**
 * The adjust menu of the photo editor: brightness (-100..100, added to each channel), contrast
 * (-100..100 percent) and saturation (0..512, 256 unchanged). Each change shows the photo through
 * the ColorMatrix the activity builds; Done keeps the values in the photo's state, Back (in the
 * activity) returns to the kept ones.
 */
public class AdjustmentPanel {
    PhotoEditorActivity activity;
    LinearLayout rootView;
    SeekBar brightnessBar;
    SeekBar contrastBar;
    SeekBar saturationBar;
    /**
     * These hold the values, not the progress; 0, 0 and 256 leave the photo unchanged.
     */
    int brightness = 0;
    int contrast = 0;
    int saturation = 256;

    public AdjustmentPanel(PhotoEditorActivity activity) {
        this.activity = activity;
        this.rootView = new LinearLayout(activity);
        this.rootView.setOrientation(LinearLayout.VERTICAL);
        this.rootView.setBackgroundColor(Color.BLACK);
        // Progress 0..200 maps to -100..100, so the middle of the bar is 0.
        this.brightnessBar = addBar("Brightness", 200);
        this.contrastBar = addBar("Contrast", 200);
        // Saturation uses progress as it is, 0..512.
        this.saturationBar = addBar("Saturation", 512);
        Button doneButton = new Button(activity);
        doneButton.setText("Done");
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdjustmentPanel.this.activity.applyAdjustments(AdjustmentPanel.this.brightness, AdjustmentPanel.this.contrast, AdjustmentPanel.this.saturation);
            }
        });
        this.rootView.addView(doneButton);
    }

    SeekBar addBar(String label, int max) {
        TextView labelView = new TextView(this.activity);
        labelView.setText(label);
        labelView.setTextColor(Color.WHITE);
        this.rootView.addView(labelView);
        SeekBar bar = new SeekBar(this.activity);
        bar.setMax(max);
        // All three bars share one listener, which tells them apart by identity.
        bar.setOnSeekBarChangeListener(this.barListener);
        this.rootView.addView(bar);
        return bar;
    }

    OnSeekBarChangeListener barListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == AdjustmentPanel.this.brightnessBar) {
                // Progress 150 gives brightness 50.
                AdjustmentPanel.this.brightness = progress - 100;
            } else if (seekBar == AdjustmentPanel.this.contrastBar) {
                AdjustmentPanel.this.contrast = progress - 100;
            } else {
                // Any bar that is neither brightness nor contrast lands here, which is the
                // saturation bar.
                AdjustmentPanel.this.saturation = progress;
            }
            AdjustmentPanel.this.applyColorMatrix();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public void setValues(int brightness, int contrast, int saturation) {
        // setProgress notifies the listener only when the progress changes, so the fields are set
        // and the matrix applied below as well, covering bars that already held these values.
        this.brightnessBar.setProgress(brightness + 100);
        this.contrastBar.setProgress(contrast + 100);
        this.saturationBar.setProgress(saturation);
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        applyColorMatrix();
    }

    void applyColorMatrix() {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Each postConcat applies after the one before: brightness first, then contrast, then
        // saturation.
        colorMatrix.postConcat(this.activity.brightnessMatrix(this.brightness));
        // Contrast goes in as a fraction: 50 becomes 0.5.
        colorMatrix.postConcat(this.activity.contrastMatrix(this.contrast / 100.0f));
        colorMatrix.postConcat(this.activity.saturationMatrix(this.saturation));
        this.activity.setColorMatrix(colorMatrix);
    }

    public View getView() {
        return this.rootView;
    }
}
