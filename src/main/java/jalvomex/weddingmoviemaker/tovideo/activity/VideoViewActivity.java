/*
 * Plays one video file, passed in the launching intent's "videourl" extra, and lets the user
 * pause, scrub, share or delete it; back navigation then goes through rating, share-app or
 * create-more prompts. The VideoView's prepared and completion callbacks park playback on a paused
 * frame at 1000 ms. The preview button and the video container both toggle playback. While the
 * video plays, progressUpdater on the shared handler copies the position into the seek bar and the
 * left time label every 100 ms. The pause, completion, error, delete and back paths remove that
 * runnable. Leaving opens SplashActivity with CLEAR_TOP and NEW_TASK, either directly or after one
 * of the dialogs.
 */
package jalvomex.weddingmoviemaker.tovideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;

public class VideoViewActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    CustomTextView leftTimeText, rightTimeText;
    RelativeLayout screenLayout;
    Context activity;
    SeekBar seekBar;
    VideoView videoView;
    ImageButton backButton, previewButton, shareButton, deleteButton;
    Context context;
    int updateIntervalMs = 400;
    /**
     * Length of the video in milliseconds, set once the player is prepared. It also becomes the
     * seek bar's max, so seek bar progress and player positions share one millisecond scale.
     */
    int duration = 0;
    String videoPath;
    /**
     * Origin tag from the "fromactivity" extra. onBackPressed compares it with "vmaker" to choose
     * between going straight to the splash screen and the prompt flow.
     */
    String fromActivity = "";

    Toolbar toolbar;
    private DisplayMetrics screenMetrics;

    int screenHeight;
    int screenWidth;

    /**
     * Created while the activity is constructed on the main thread, so the progress and navigation
     * runnables posted here run on the UI thread and may touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake during playback; onDestroy clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoPath = getIntent().getStringExtra("videourl");
        activity = this;
        fromActivity = getIntent().getStringExtra("fromactivity");
        setContentView(R.layout.activity_view_share);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.maintoolbar);
        // initViews must run before setupLayout and setupVideoPlayer, because both use the view
        // fields it fills in. setContentView above must come first so that findViewById can find
        // the views.
        initViews();
        setupLayout();
        setupVideoPlayer();
        screenMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
        screenHeight = screenMetrics.heightPixels;
        screenWidth = screenMetrics.widthPixels;
    }

    /**
     * Looks up each control and wires it. Back, share and delete get their own listeners, while
     * the video container and the preview button share previewListener, so tapping anywhere on the
     * video toggles playback. The activity itself receives seek bar changes.
     */
    private void initViews() {
        backButton = (ImageButton)findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backListener);
        shareButton = (ImageButton)findViewById(R.id.ivBtnShare);
        shareButton.setOnClickListener(shareListener);
        deleteButton = (ImageButton)findViewById(R.id.ivBtnDelete);
        deleteButton.setOnClickListener(deleteListener);
        screenLayout = (RelativeLayout)findViewById(R.id.rlScreenView);
        screenLayout.setOnClickListener(previewListener);
        videoView = (VideoView)findViewById(R.id.vvScreen);
        previewButton = (ImageButton)findViewById(R.id.ivBtnPreview);
        previewButton.setOnClickListener(previewListener);
        seekBar = (SeekBar)findViewById(R.id.seekVideo);
        seekBar.setOnSeekBarChangeListener(this);
        leftTimeText = (CustomTextView)findViewById(R.id.tvSeekLeft);
        rightTimeText = (CustomTextView)findViewById(R.id.tvSeekRight);
    }

    /**
     * Loads the file path into the VideoView and installs the prepared, error and completion
     * callbacks that drive the button, seek bar and labels.
     */
    private void setupVideoPlayer() {
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Show a frame near the start as a paused preview
                videoView.start();
                // The start, seek, pause sequence renders the frame at 1000 ms as a still image.
                // The completion handler repeats the same steps, so a finished video returns to
                // this preview state.
                videoView.seekTo(1000);
                videoView.pause();
                previewButton.setImageResource(R.drawable.video_play);
                seekBar.setProgress(0);
                leftTimeText.setText("00:00");
                duration = mediaPlayer.getDuration();
                // With the duration as max, progressUpdater can pass getCurrentPosition straight
                // to setProgress, and onProgressChanged can pass a dragged value straight to
                // seekTo. For a 90000 ms clip the bar spans 0..90000.
                seekBar.setMax(duration);
                try {
                    rightTimeText.setText(formatTime(duration));
                }catch (Exception e){
                }
                // onBackPressed reads this flag to choose between the rating prompt and a plain
                // finish.
                isPrepared = true;
            }
        });
        // On a playback error the flag is cleared, so back navigation finishes without prompts,
        // and progress updates stop.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                isPrepared = false;
                Toast.makeText(context,"Video Player Supporting issue.",Toast.LENGTH_SHORT).show();
                try {
                    handler.removeCallbacks(progressUpdater);
                }catch (Exception ex){
                }
                // Returning true marks the error as handled, so the VideoView does not go on to
                // call the completion listener.
                return true;
            }
        });
        // Resets to the paused preview at 1000 ms with the play icon showing, and stops the
        // progress chain so the bar stays at 0.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
                videoView.seekTo(1000);
                videoView.pause();
                previewButton.setVisibility(View.VISIBLE);
                previewButton.setImageResource(R.drawable.video_play);
                seekBar.setProgress(0);
                leftTimeText.setText("00:00");
                handler.removeCallbacks(progressUpdater);
            }
        });
    }

    /**
     * Sizes the video container as a square whose side on both axes is AppData.getScreenWidth(),
     * then stretches the VideoView to all four edges of that container.
     */
    private void setupLayout() {
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(AppData.getScreenWidth(), AppData.getScreenWidth());
        screenLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams sparams = new RelativeLayout.LayoutParams(AppData.getScreenWidth(),AppData.getScreenWidth());
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoView.setLayoutParams(params1);
    }

    /**
     * Formats milliseconds as zero-padded minutes and seconds, where seconds are the total seconds
     * minus the whole minutes. For 125000 ms that is 2 minutes and 125 - 120 = 5 seconds, giving
     * "02:05". Minutes are not folded into hours, so 3725000 ms gives "62:05".
     */
    public static String formatTime(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * Handles the two request codes started here: 99 from the store page opened by a rating or
     * share prompt, and 98 from the share chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Coming back from the store page relaunches the splash screen on a cleared stack,
        // whatever the result code.
        if (requestCode == 99) {
            Intent refresh = new Intent(this, SplashActivity.class);
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(refresh);
        } else if (requestCode == 98) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(context,"Share Successfully",Toast.LENGTH_SHORT).show();
            }else {
                Log.i("Share","Unsccessfully ");
            }
        }
    }

    /**
     * Stops playback and the progress chain, then suspends the VideoView before asking for
     * confirmation. Each dialog path that keeps the video (cancel, dismiss, failed delete) calls
     * resume to reopen it.
     */
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoView != null) {
                if (videoView.isPlaying())
                    videoView.pause();

                handler.removeCallbacks(progressUpdater);
                videoView.suspend();
            }
            final File file = new File(videoPath);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Are you sure to delete this video?");
            builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (file.exists()) {
                        try {
                            file.delete();
                            // After the file is deleted, the MediaStore entry whose DATA column
                            // equals the same path is removed. Any exception here is swallowed,
                            // and success is judged afterwards only by whether the file still
                            // exists.
                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?"
                                    , new String[]{videoPath});
                        } catch (Exception e) {
                        }
                    }
                    dialogInterface.dismiss();
                    // If the file is still there, the failure is reported and the player is
                    // resumed. Otherwise returnToSplash leaves the screen after 2000 ms.
                    if (file.exists()) {
                        Toast.makeText(context,"Video could not be deleted.",Toast.LENGTH_SHORT).show();
                        videoView.resume();
                        return;
                    }
                    handler.postDelayed(returnToSplash, 2000);
                }
            });

            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    videoView.resume();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    videoView.resume();
                }
            });

            Dialog d = builder.create();
            d.show();

            // Resizes the shown dialog. When AppData.getScreenWidth() is at least 720, the width
            // is AppData.dpToPx(320). Otherwise the dialog spans the window, with
            // AppData.dpToPx(8) as horizontalMargin. The height wraps the content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(d.getWindow().getAttributes());
            if (AppData.getScreenWidth() >= 720)
                lp.width = AppData.dpToPx(320);
            else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.horizontalMargin = AppData.dpToPx(8);
            }
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            d.getWindow().setAttributes(lp);
        }
    };

    /**
     * Toggles playback. Pausing shows the play icon and stops the progress chain. Starting hides
     * the button and schedules the first progress update 100 ms later, after which progressUpdater
     * reschedules itself.
     */
    View.OnClickListener previewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    previewButton.setVisibility(View.VISIBLE);
                    previewButton.setImageResource(R.drawable.video_play);
                    handler.removeCallbacks(progressUpdater);
                } else {
                    videoView.start();
                    previewButton.setImageResource(R.drawable.video_pause);
                    previewButton.setVisibility(View.GONE);
                    handler.postDelayed(progressUpdater, 100);
                }
            }
        }
    };

    /**
     * Set only when onPause actually stops a playing video, so onResume restarts playback only in
     * that case and never starts a video the user had paused.
     */
    boolean wasPlayingOnPause = false;

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                wasPlayingOnPause = true;
                handler.removeCallbacks(progressUpdater);
                previewButton.setImageResource(R.drawable.video_play);
            }
        }
    }

    /**
     * Consumes the flag and restores the playing state: hidden button, pause icon and a new
     * progress chain.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            if (wasPlayingOnPause) {
                wasPlayingOnPause = false;
                videoView.start();
                previewButton.setImageResource(R.drawable.video_pause);
                previewButton.setVisibility(View.GONE);
                handler.postDelayed(progressUpdater, 100);
            }
        }
    }

    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);

            Uri uri = Uri.parse("file://" + videoPath);
            intentShareFile.setType("video/*");

            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            startActivityForResult(Intent.createChooser(intentShareFile,"Share Video"),98);
        }
    };

    /**
     * Posted after a successful delete. It removes any still-queued copy of itself, opens the
     * splash screen on a cleared stack and finishes this activity.
     */
    Runnable returnToSplash = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(returnToSplash);
            Intent refresh = new Intent(VideoViewActivity.this, SplashActivity.class);
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(refresh);
            finish();
        }
    };

    /**
     * Acts only while the video is playing: it copies the position into the seek bar and the left
     * label, then reposts itself 100 ms later. Once playback has stopped it neither updates nor
     * reposts, so the chain ends by itself.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && videoView.isPlaying()) {
                int progress = videoView.getCurrentPosition();
                seekBar.setProgress(progress);
                try {
                    leftTimeText.setText(formatTime(progress));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.postDelayed(progressUpdater, 100);
            }
        }
    };

    /**
     * Stops playback and pending progress updates, then picks the exit by origin. Any origin other
     * than "vmaker" suspends the player and opens the splash screen. "vmaker" shows the rating
     * flow if no playback error has occurred, and otherwise just finishes.
     */
    @Override
    public void onBackPressed() {
        if (videoView != null && videoView.isPlaying()){
            videoView.pause();
            seekBar.setProgress(0);
        }
        try {
            handler.removeCallbacks(progressUpdater);
        }catch (Exception ex){

        }
        if (!fromActivity.equals("vmaker"))
        {
            if (videoView != null)
                videoView.suspend();
            Intent refresh = new Intent(this, SplashActivity.class);
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(refresh);
        }else if (isPrepared)
            showRatePrompt();
        else
            finish();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Seeks only for user drags. The setProgress calls from progressUpdater also arrive here with
     * fromUser false, and seeking on those would move the player to the position it just reported,
     * every 100 ms.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (b) {
            videoView.seekTo(i);
            try {
                leftTimeText.setText(formatTime(i));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Counts this exit in the view counter and prompts only when the count before the increment is
     * a multiple of 5. Counts 0, 5 and 10 prompt; a count of 3 leaves remainder 3 and takes the
     * else branch.
     */
    private void showRatePrompt() {
        int count = PreferenceManager.getVCounter();
        PreferenceManager.setVCounter(count+1);
        int rem = count%5;
        if (rem == 0){
            // Users who already answered YES more than twice, or NOT NOW more than three times,
            // get the share-app prompt instead of the rating dialog. For example, a NOT NOW count
            // of 4 skips the rating dialog.
            if (PreferenceManager.getRateYesCounter() > 2){
                showShareAppPrompt();
            }else if (PreferenceManager.getRateCounter() > 3){
                showShareAppPrompt();
            }
            else{
                // Rating dialog without a title bar. It uses the same 720 and dpToPx(320) width
                // rule as the delete dialog, but is centred horizontally and has no margin on
                // narrow screens.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_rate_us);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window w = dialog.getWindow();
                params.copyFrom(w.getAttributes());
                if (AppData.getScreenWidth() >= 720)
                    params.width = AppData.dpToPx(320);
                else
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                w.setAttributes(params);
                CustomTextView header = (CustomTextView)dialog.findViewById(R.id.tvHeader);
                header.setText("Rate our App?");
                CustomTextView cancel = (CustomTextView)dialog.findViewById(R.id.tvCancel);
                cancel.setText("NOT NOW");
                CustomTextView save = (CustomTextView)dialog.findViewById(R.id.tvSave);
                save.setText("YES");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // NOT NOW raises the decline counter that the thresholds here and in
                        // showShareAppPrompt compare against, then returns to the splash screen.
                        PreferenceManager.setRateCounter(PreferenceManager.getRateCounter()+1);
                        dialog.dismiss();
                        Intent refresh = new Intent(context, SplashActivity.class);
                        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(refresh);
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PreferenceManager.setRateYesCounter(PreferenceManager.getRateYesCounter()+1);
                        // YES raises the accept counter and opens this package's store page with
                        // request code 99, so onActivityResult relaunches the splash screen when
                        // the user comes back.
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())),99);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }else {

            if (fromActivity.equals("vmaker"))
                showCreateMorePrompt();
            else{
                Intent refresh = new Intent(this, SplashActivity.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(refresh);
            }

        }
    }

    /**
     * Asks whether to make another video. Both answers open the splash screen on a cleared stack;
     * YES also adds a "createmore" extra of 1.
     */
    private void showCreateMorePrompt(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ask_morecreate);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window w = dialog.getWindow();
        params.copyFrom(w.getAttributes());
        if (AppData.getScreenWidth() >= 720)
            params.width = AppData.dpToPx(320);
        else
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        w.setAttributes(params);
        CustomTextView header = (CustomTextView)dialog.findViewById(R.id.tvHeader);
        CustomTextView cancel = (CustomTextView)dialog.findViewById(R.id.tvCancel);
        cancel.setText("NOT NOW");
        CustomTextView save = (CustomTextView)dialog.findViewById(R.id.tvSave);
        save.setText("YES");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent refresh = new Intent(VideoViewActivity.this, SplashActivity.class);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(refresh);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent refresh = new Intent(VideoViewActivity.this, SplashActivity.class);
                refresh.putExtra("createmore",1);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(refresh);
            }
        });

        dialog.show();
    }

    /**
     * Reads the same decline and accept counters as the rating dialog, with higher cut-offs: more
     * than four YES answers or more than six NOT NOW answers finish the activity with no dialog. A
     * NOT NOW count of 5 passes the rating cut-off of 3 but not this one, so the share dialog
     * still appears.
     */
    private void showShareAppPrompt() {

        if (PreferenceManager.getRateYesCounter() > 4){
            finish();
        }else if (PreferenceManager.getRateCounter() > 6){
            finish();
        }
        else{
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rate_us);
            // Not cancelable, so the dialog can be left only through its two buttons.
            dialog.setCancelable(false);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window w = dialog.getWindow();
            params.copyFrom(w.getAttributes());
            if (AppData.getScreenWidth() >= 720)
                params.width = AppData.dpToPx(320);
            else
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            w.setAttributes(params);
            CustomTextView header = (CustomTextView)dialog.findViewById(R.id.tvHeader);
            header.setText("Share App to Friend ?");
            CustomTextView cancel = (CustomTextView)dialog.findViewById(R.id.tvCancel);
            CustomTextView save = (CustomTextView)dialog.findViewById(R.id.tvSave);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreferenceManager.setRateCounter(PreferenceManager.getRateCounter()+1);
                    dialog.dismiss();
                    Intent refresh = new Intent(VideoViewActivity.this, SplashActivity.class);
                    refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(refresh);
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreferenceManager.setRateYesCounter(PreferenceManager.getRateYesCounter()+1);
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())),99);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Starts true. The error callback clears it and the prepared callback sets it again.
     * onBackPressed uses it to skip the prompts after a playback error.
     */
    boolean isPrepared = true;
    ProgressDialog progressDialog = null;
    @Override
    public void onClick(View view) {
        if (view == screenLayout && videoView.isPlaying()) {
            previewButton.setVisibility(View.VISIBLE);
        }
    }
}
