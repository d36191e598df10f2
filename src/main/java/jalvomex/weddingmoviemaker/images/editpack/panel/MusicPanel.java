/*
 * Shows either a music picker menu or the chosen track with a seek bar, never both, because
 * hideMenus runs before either is made visible. showTrack sets the bar's range and position and
 * posts updateTimeRunnable after 100 ms to place the time label. Each later progress change moves
 * and relabels that label and passes the new value to JalvoMexActivity.setStartPosition. The
 * pick and remove buttons call back into the same activity, which the context must be.
 */
package jalvomex.weddingmoviemaker.images.editpack.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltefen.maker.JalvoMexActivity;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;
import jalvomex.weddingmoviemaker.tovideo.view.MySeekBar;

public class MusicPanel implements SeekBar.OnSeekBarChangeListener {
    Context context;
    LayoutInflater inflater;
    MySeekBar seekBar;
    LinearLayout musicMenu, musicView;
    CustomTextView musicName;
    RelativeLayout.LayoutParams timeLayoutParams;
    TextView timeLabel;
    Handler handler = new Handler();

    View.OnClickListener offlineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((JalvoMexActivity) context).openAudioPicker(1);
        }
    };

    // The app's own tracks (<app folder>/music, with download of a missing one): the picker's
    // other list, mindex 0.
    View.OnClickListener onlineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((JalvoMexActivity) context).openAudioPicker(0);
        }
    };

    View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Returns the panel to its pick state before the activity clears the audio, so the
            // track name and seek bar are hidden.
            hideMenus();
            musicMenu.setVisibility(View.VISIBLE);
            ((JalvoMexActivity) context).clearAudio();
        }
    };
    // Places the time label under the seek bar thumb once the layout is measured
    Runnable updateTimeRunnable = new Runnable() {
        public void run() {
            timeLayoutParams.addRule(RelativeLayout.BELOW, seekBar.getId());
            // The left margin is the thumb centre minus half the label width: with the thumb
            // centred at 240 px and a 60 px label the margin is 210, which centres the label under
            // the thumb.
            timeLayoutParams.setMargins(seekBar.getThumb().getBounds().centerX() - timeLabel.getWidth() / 2, 0, 0, 0);
            timeLabel.setLayoutParams(timeLayoutParams);
            try {
                timeLabel.setText(formatTime(seekBar.getProgress()));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            // Drops any other pending post of this runnable, so several showTrack calls within 100
            // ms end in a single extra update.
            handler.removeCallbacks(this);
        }
    };

    public MusicPanel(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @SuppressLint("InflateParams")
    public View createView() {
        View view = inflater.inflate(R.layout.view_preview_music, null);
        musicMenu = (LinearLayout) view.findViewById(R.id.ll_music_menu);
        musicView = (LinearLayout) view.findViewById(R.id.ll_music_view);
        ((ImageView) view.findViewById(R.id.ivbtn_preview_music_offline)).setOnClickListener(offlineClickListener);
        ((ImageView) view.findViewById(R.id.ivbtn_preview_music_online)).setOnClickListener(onlineClickListener);
        musicName = (CustomTextView) view.findViewById(R.id.tv_music_name);
        timeLabel = (TextView) view.findViewById(R.id.tv_thumb_view);
        timeLayoutParams = (RelativeLayout.LayoutParams) timeLabel.getLayoutParams();
        ((ImageView) view.findViewById(R.id.btn_remove_music)).setOnClickListener(removeClickListener);
        seekBar = (MySeekBar) view.findViewById(R.id.seek_music);
        seekBar.setOnSeekBarChangeListener(this);
        hideMenus();
        musicMenu.setVisibility(View.VISIBLE);
        return view;
    }

    void hideMenus() {
        musicMenu.setVisibility(View.GONE);
        musicView.setVisibility(View.GONE);
    }

    /**
     * Values are milliseconds, since formatTime reads the progress that way; setProgress can
     * itself fire onProgressChanged and so report currentPosition back through setStartPosition.
     */
    public void showTrack(String str, String str2, int currentPosition, int totalTime) {
        hideMenus();
        musicView.setVisibility(View.VISIBLE);
        musicName.setText(str2);
        seekBar.setMax(totalTime);
        seekBar.setProgress(currentPosition);
        handler.postDelayed(updateTimeRunnable, 100);
    }


    @Override
    public void onProgressChanged(SeekBar seekParm, int progressParm, boolean fromUser) {
        timeLayoutParams.addRule(RelativeLayout.BELOW, seekParm.getId());
        timeLayoutParams.setMargins(seekParm.getThumb().getBounds().centerX() - timeLabel.getWidth() / 2, 0, 0, 0);
        timeLabel.setLayoutParams(timeLayoutParams);
        try {
            timeLabel.setText(formatTime(progressParm));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        ((JalvoMexActivity) context).setStartPosition(progressParm);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    /**
     * Whole minutes, then the seconds left over: 125000 ms gives 2 and 125 minus 120, so "02:05";
     * minutes are not capped, so 3600000 ms prints "60:00".
     */
    public static String formatTime(long tim) throws ParseException {
        return String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(tim)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(tim) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(tim)))});
    }
}
