package jalvomex.weddingmoviemaker.images.editpack;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import jalvomex.weddingmoviemaker.R;

/**
 * Edits the text of a text on a photo. It opens with the current text ("stringtext"); Done leaves
 * the typed text in resultText and the chosen style ("normal", "bold", "italic" or "bold_italic") in
 * resultStyle, also as extras of the result, and returns RESULT_OK. Back returns without a result.
 */
public class TEditTextActivity extends android.support.v7.app.AppCompatActivity {
    public static String resultText = "";
    public static String resultStyle = "normal";

    EditText textInput;
    CheckBox boldBox;
    CheckBox italicBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tedit_text);
        this.textInput = (EditText) findViewById(R.id.et_text);
        this.boldBox = (CheckBox) findViewById(R.id.cb_bold);
        this.italicBox = (CheckBox) findViewById(R.id.cb_italic);
        String text = getIntent().getStringExtra("stringtext");
        if (text != null) {
            this.textInput.setText(text);
            this.textInput.setSelection(text.length());
        }
        ((Button) findViewById(R.id.btn_done)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TEditTextActivity.this.done();
            }
        });
    }

    void done() {
        resultText = this.textInput.getText().toString();
        if (this.boldBox.isChecked() && this.italicBox.isChecked()) {
            resultStyle = "bold_italic";
        } else if (this.boldBox.isChecked()) {
            resultStyle = "bold";
        } else if (this.italicBox.isChecked()) {
            resultStyle = "italic";
        } else {
            resultStyle = "normal";
        }
        Intent result = new Intent();
        result.putExtra("resultText", resultText);
        result.putExtra("resultStyle", resultStyle);
        setResult(RESULT_OK, result);
        finish();
    }
}
