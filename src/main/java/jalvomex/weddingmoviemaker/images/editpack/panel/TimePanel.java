/*
 * Shows a row of slide-time choices (2, 4, 6 and 8 seconds, plus a custom value typed into a
 * dialog) and passes the chosen seconds-per-image and the total length to the hosting activity.
 * Each choice sets slideTime, computes duration as slideTime times imageCount, highlights the
 * matching button through updateSelection, then calls applyDuration, which forwards both values.
 * imageCount is read once, in the constructor, from AppData.videoList. createView must run before
 * any listener or updateSelection, because they use the TextView fields it assigns. The context
 * must be a JalvoMexActivity, or the cast in applyDuration throws ClassCastException.
 */
package jalvomex.weddingmoviemaker.images.editpack.panel;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltefen.maker.JalvoMexActivity;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class TimePanel {
    Context context;
    LayoutInflater inflater;
    /**
     * Seconds each image is shown, as last chosen; applyDuration sends this value.
     */
    float slideTime;
    /**
     * Total seconds, slideTime multiplied by imageCount.
     */
    float duration;

    /**
     * Number of images when the panel was built; later changes to the list are not picked up.
     */
    int imageCount;
    TextView twoTime;
    TextView fourTime;
    TextView sixTime;
    TextView eightTime;
    TextView customTime;

    public TimePanel(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no images this is 0, so every choice gives a duration of 0.
        imageCount = AppData.videoList.size();

    }

    /**
     * The layout is inflated with no parent, so its root's layout attributes take effect only once
     * a container adds it; the lint warning about that is suppressed.
     */
    @SuppressLint("InflateParams")
    public View createView() {
        View rootView = inflater.inflate(R.layout.view_preview_time1, null);
        twoTime = (TextView) rootView.findViewById(R.id.tv_sec_two);
        twoTime.setOnClickListener(twoListener);

        fourTime = (TextView) rootView.findViewById(R.id.tv_sec_four);
        fourTime.setOnClickListener(fourListener);

        sixTime = (TextView) rootView.findViewById(R.id.tv_sec_six);
        sixTime.setOnClickListener(sixListener);

        eightTime = (TextView) rootView.findViewById(R.id.tv_sec_eight);
        eightTime.setOnClickListener(eightListener);

        customTime = (TextView) rootView.findViewById(R.id.tv_sec_custom);
        customTime.setOnClickListener(customListener);

        return rootView;
    }
    /**
     * Only opens the dialog; slideTime and duration change only when Save succeeds there.
     */
    OnClickListener customListener=new OnClickListener() {

        @Override
        public void onClick(View v) {
        showCustomDialog();
        }
    };
    OnClickListener eightListener = new OnClickListener() {
        public void onClick(View v) {
            slideTime = 8.0f;
            // For example, 8 seconds with 5 images gives a duration of 40.
            duration = slideTime * imageCount;
            updateSelection(slideTime, duration);
            applyDuration();
        }
    };
    OnClickListener fourListener = new OnClickListener() {
        public void onClick(View v) {
            slideTime = 4.0f;
            duration = slideTime * imageCount;
            updateSelection(slideTime, duration);
            applyDuration();

        }
    };
    OnClickListener sixListener = new OnClickListener() {
        public void onClick(View v) {
            slideTime = 6.0f;
            duration = slideTime * imageCount;
            updateSelection(slideTime, duration);
            applyDuration();

        }
    };
    OnClickListener twoListener = new OnClickListener() {
        public void onClick(View v) {
            slideTime = 2.0f;
            duration = slideTime * imageCount;
            updateSelection(slideTime, duration);
            applyDuration();

        }
    };

    /**
     * Puts every button back to the same unselected color and sets the custom label back to "?",
     * so a preset choice clears a previously shown custom number.
     */
    void resetColors() {
        twoTime.setTextColor(Color.parseColor("#e0451e"));
        fourTime.setTextColor(Color.parseColor("#e0451e"));
        sixTime.setTextColor(Color.parseColor("#e0451e"));
        eightTime.setTextColor(Color.parseColor("#e0451e"));
        customTime.setTextColor(Color.parseColor("#e0451e"));
        customTime.setText("?");
    }

    /**
     * Exact float comparison picks the button, so a custom 4.0 lights the four-second button
     * rather than the custom one. Only d is stored; t is not written to slideTime, so a caller
     * that will then call applyDuration must set slideTime itself first.
     */
    public void updateSelection(float t, float d) {

        if (t == 2.0f) {
            resetColors();
            twoTime.setTextColor(context.getResources().getColor(R.color.fab_color_pressed));
        } else if (t == 4.0f) {
            resetColors();
            fourTime.setTextColor(context.getResources().getColor(R.color.fab_color_pressed));
        } else if (t == 6.0f) {
            resetColors();
            sixTime.setTextColor(context.getResources().getColor(R.color.fab_color_pressed));
        } else if (t == 8.0f) {
            resetColors();
            eightTime.setTextColor(context.getResources().getColor(R.color.fab_color_pressed));
        } else {
            // any other value is a custom time and is shown on the custom button
            resetColors();
            customTime.setTextColor(context.getResources().getColor(R.color.fab_color_pressed));
            // The float is shown as Java prints it: 3.5 shows "3.5", and 3 shows "3.0".
            customTime.setText(""+t);
        }
        this.duration = d;

    }

    /**
     * Sends the current slideTime and duration to the activity, with 0 as the third argument.
     */
    public void applyDuration() {
        ((JalvoMexActivity) context).updateDuration(slideTime, duration,0);
    }

    private void showCustomDialog() {
        // A new dialog is built on each call; nothing is kept between openings.
        final Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ask_slidetime);
       
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());

        // Wide screens (720 or more) get a fixed 320 dp dialog; narrower ones fill the width.
        if (AppData.getScreenWidth() >= 720) {
            layoutParams.width = AppData.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(layoutParams);

         final EditText timeInput=(EditText)dialog.findViewById(R.id.edSlideTime);
        CustomTextView tvSave=(CustomTextView)dialog.findViewById(R.id.tvSave);
        CustomTextView tvCancel=(CustomTextView)dialog.findViewById(R.id.tvCancel);

        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input shows a message and leaves the dialog open.
                if(timeInput.getText().toString().equals("")) {
                    Toast.makeText(context,"Please Enter Slide Time.",Toast.LENGTH_SHORT).show();
                    timeInput.setFocusable(true);
                    timeInput.setSelected(true);
                }
                else {
                    float inputTime;
                    try {
                        // Text that is not a number, such as "abc" or ".", ends up in the catch,
                        // which shows the same message and keeps the dialog open.
                        inputTime=Float.parseFloat(timeInput.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(context,"Please Enter Slide Time.",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i("DD2",""+inputTime);
                    // Zero and negative times are refused and the dialog stays open.
                    if(inputTime<=0.0f) {
                        Toast.makeText(context,"Minimum value Exceed.",Toast.LENGTH_SHORT).show();
                        timeInput.setFocusable(true);
                        timeInput.setSelected(true);
                    }
                    else {
                        slideTime=inputTime;
                        // For example, 2.5 with 4 images gives 10.0, and the custom button then
                        // reads "2.5".
                        duration = slideTime * imageCount;
                        updateSelection(slideTime,duration);
                        applyDuration();
                        // The dialog closes only after a value has been accepted and applied.
                        dialog.dismiss();
                    }

                }
            }
        });

        dialog.show();
    }

}
