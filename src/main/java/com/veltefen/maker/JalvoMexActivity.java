/*
 * Previews a photo slideshow and exports it as an .mp4. Preview is a chain: startPreview loads
 * frame 0, renderFrame applies the chosen filter and theme overlay, showFrame animates the bitmap,
 * and the animation listener loads and shows each next frame until one past the last photo yields
 * a null bitmap and stopPreview runs. Export starts once the name dialog sets storyDir:
 * FrameRenderer composites every photo with the stickers and theme into numbered JPEGs,
 * ThumbnailTask adds frame_00000.jpg, and CreateVideoTask encodes them, with the track when music
 * is on, before MyCreation opens. State is shared through AppData, PreferenceManager and static
 * fields.
 */
package com.veltefen.maker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jalvomex.video.sticker.SingleFingerView;
import jalvomex.video.sticker.StickerEntry;
import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.images.editpack.EditState;
import jalvomex.weddingmoviemaker.images.editpack.PhotoEditorActivity;
import jalvomex.weddingmoviemaker.images.editpack.panel.FilterPanel;
import jalvomex.weddingmoviemaker.images.editpack.panel.MusicPanel;
import jalvomex.weddingmoviemaker.images.editpack.panel.ThemePanel;
import jalvomex.weddingmoviemaker.images.editpack.panel.TimePanel;
import jalvomex.weddingmoviemaker.tovideo.activity.AddStickerActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.AudioSelectActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.MyCreation;
import jalvomex.weddingmoviemaker.tovideo.activity.SelectImageActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.SplashActivity;
import jalvomex.weddingmoviemaker.tovideo.effects.ImageFilter;
import jalvomex.weddingmoviemaker.tovideo.sticker.StickerRepository;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;
import jalvomex.weddingmoviemaker.tovideo.widget.StickerTouchCallback;
import jalvomex.weddingmoviemaker.tovideo.widget.StickerView;
import jalvomex.weddingmoviemaker.tovideo.widget.TextStickerView;

public class JalvoMexActivity extends android.support.v7.app.AppCompatActivity implements InterstitialAdListener {
    /**
     * Snapshot of stickerLayer taken in composeFrame for every exported frame; being static, it
     * outlives this instance and is replaced on each frame.
     */
    public static Bitmap stickerBitmap;
    /**
     * Read from the "instaidx" extra in onCreate, 0 when absent; being static, the most recently
     * created instance sets it.
     */
    public static int instanceIndex = 0;
    /**
     * Image stickers added through request 96, in insertion order; each entry's index matches the
     * tag given to its view. Being static, entries survive across instances of this activity, and
     * composeFrame draws every one of them.
     */
    public static ArrayList<StickerEntry> stickers = new ArrayList<>();
    private static boolean sInitialized = false;
    Toolbar toolbar;
    ViewPager viewPager;
    String videoPath;
    /**
     * Directory holding the source frames as N.jpg, counted from 0; set by startPreview and by the
     * FrameRenderer constructor, both to the same QyzxcTmp folder.
     */
    String framesDir;
    ProgressDialog progressDialog;
    Bitmap previewBitmap;
    MusicPanel currentPanel;
    SeekBar seekBar;
    /**
     * Seek-bar units added on each 100 ms timer tick during preview; computed in startPreview from
     * the slideshow length.
     */
    int progressStep;
    /**
     * Seconds each photo stays on screen; 2.0 by default, changed through updateDuration, and
     * passed to the encoder as the per-photo time.
     */
    float secondsPerPhoto;
    /**
     * Offset in milliseconds into the track where playback and export begin; the player is rewound
     * to it on completion and on stop.
     */
    int startPosition;
    CustomTextView seekTimeText;
    Context context;
    /**
     * Whole slideshow length in seconds; in onCreate it is secondsPerPhoto times the photo count.
     */
    float totalDuration;
    FrameLayout previewLayout;
    FrameLayout stickerLayer;
    /**
     * Output folder for the frames and the .mp4. It is set only when the save dialog accepts a
     * name, and createVideo, saveNextFrame, ThumbnailTask and CreateVideoTask all read it
     * afterwards.
     */
    String storyDir;
    ImageView previewImage;
    ImageView themeImage;
    ImageView playButton;
    ImageView minimizeButton;
    int frameCount;
    LinearLayout editMenu;
    LinearLayout subMenu;
    /**
     * Track length in milliseconds; CreateVideoTask subtracts startPosition from it in place.
     */
    int audioDuration;
    Timer playTimer;
    private ArrayList<View> stickerViews = new ArrayList<>();
    String audioName = null;
    String audioPath = null;
    Handler uiHandler = new Handler();
    /**
     * Number for the next saved export frame; starting at 1 makes the frames frame_00001.jpg
     * onward and leaves frame_00000.jpg for ThumbnailTask.
     */
    int frameNumber = 1;
    ImageLoader imageLoader = null;
    /**
     * Guards the one-time default track load in showMusicMenu.
     */
    boolean needDefaultMusic = true;
    boolean isPlaying = false;
    /**
     * Index of the frame being animated, or -1 when preview is stopped; the animation listener
     * checks it to break the frame chain.
     */
    int currentIndex = -1;
    /**
     * Both dimensions are set to the square width in initPager and serve as the target size for
     * decoding, for the overlay and for the composed export bitmap.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    MediaPlayer mediaPlayer = null;
    View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View view) {
            JalvoMexActivity.this.onBackPressed();
        }
    };
    View.OnClickListener filterListener = new View.OnClickListener() {
        public void onClick(View view) {
            JalvoMexActivity.this.minimizeButton.setVisibility(View.VISIBLE);
            JalvoMexActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
            JalvoMexActivity.this.showFilterMenu();
        }
    };
    /**
     * While a sub menu is open (editMode 1) a tap closes it and restores the edit menu; otherwise
     * it toggles the edit menu and swaps the minimize and maximize icons. In landscape image mode
     * the button itself is hidden in both branches.
     */
    View.OnClickListener minimizeListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (JalvoMexActivity.this.isPlaying) {
                JalvoMexActivity.this.stopPreview();
            }
            if (JalvoMexActivity.this.editMode == 1) {
                JalvoMexActivity.this.editMode = 0;
                JalvoMexActivity.this.subMenu.setVisibility(View.GONE);
                JalvoMexActivity.this.editMenu.setVisibility(View.VISIBLE);
                JalvoMexActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
                if (PreferenceManager.getImageMode().equals("landscape")) {
                    JalvoMexActivity.this.minimizeButton.setVisibility(View.GONE);
                }
            } else {
                if (PreferenceManager.getImageMode().equals("landscape")) {
                    JalvoMexActivity.this.minimizeButton.setVisibility(View.GONE);
                }
                if (JalvoMexActivity.this.editMenu.getVisibility() == View.GONE) {
                    JalvoMexActivity.this.editMenu.setVisibility(View.VISIBLE);
                    JalvoMexActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
                } else {
                    JalvoMexActivity.this.editMenu.setVisibility(View.GONE);
                    JalvoMexActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menumaximize);
                }
            }
        }
    };
    View.OnClickListener musicListener = new View.OnClickListener() {
        public void onClick(View view) {
            JalvoMexActivity.this.minimizeButton.setVisibility(View.VISIBLE);
            JalvoMexActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
            JalvoMexActivity.this.showMusicMenu();
        }
    };
    /**
     * Stops any running preview before asking for a name, so the audio and timer are not still
     * running when export starts.
     */
    View.OnClickListener nextListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (JalvoMexActivity.this.isPlaying) {
                JalvoMexActivity.this.stopPreview();
            }
            JalvoMexActivity.this.showStoryDialog();
        }
    };
    /**
     * Toggles preview. Stopping returns to the edit menu with the play icon; starting hides both
     * menus so only the preview shows.
     */
    View.OnClickListener playListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (JalvoMexActivity.this.isPlaying) {
                JalvoMexActivity.this.stopPreview();
                JalvoMexActivity.this.subMenu.setVisibility(View.GONE);
                JalvoMexActivity.this.editMenu.setVisibility(View.VISIBLE);
                JalvoMexActivity.this.playButton.setImageResource(R.drawable.preview_play);
                JalvoMexActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
                return;
            }
            JalvoMexActivity.this.startPreview();
            JalvoMexActivity.this.subMenu.setVisibility(View.GONE);
            JalvoMexActivity.this.editMenu.setVisibility(View.GONE);
            JalvoMexActivity.this.playButton.setImageResource(R.drawable.ic_pause);
            JalvoMexActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
        }
    };
    /**
     * Requests an ad and opens the sticker picker under request code 123; the chosen stickers are
     * added in onActivityResult.
     */
    View.OnClickListener stickerListener = new View.OnClickListener() {
        public void onClick(View view) {
            JalvoMexActivity.this.loadInterstitialAd();
            JalvoMexActivity.this.startActivityForResult(new Intent(JalvoMexActivity.this.context, AddStickerActivity.class), 123);

        }
    };
    private int stickerResId;
    private StickerView selectedSticker;
    View.OnClickListener themeListener = new View.OnClickListener() {
        public void onClick(View view) {
            JalvoMexActivity.this.minimizeButton.setVisibility(View.VISIBLE);
            JalvoMexActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
            JalvoMexActivity.this.showThemeMenu();
        }
    };
    View.OnClickListener timeListener = new View.OnClickListener() {
        public void onClick(View view) {
            JalvoMexActivity.this.minimizeButton.setVisibility(View.VISIBLE);
            JalvoMexActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuclose);
            JalvoMexActivity.this.showTimeMenu();
        }
    };
    int frameIndex = 0;
    /**
     * Posted 2000 ms after encoding finishes. It removes any other pending copy of itself, opens
     * MyCreation with the video path under "videourl", then calls System.exit(0), which ends the
     * whole process.
     */
    Runnable finishRunnable = new Runnable() {
        public void run() {
            if (JalvoMexActivity.this.progressDialog != null && JalvoMexActivity.this.progressDialog.isShowing()) {
                JalvoMexActivity.this.progressDialog.dismiss();
            }
            JalvoMexActivity.this.uiHandler.removeCallbacks(JalvoMexActivity.this.finishRunnable);
            Intent intent = new Intent(JalvoMexActivity.this.context, MyCreation.class);
            intent.putExtra("videourl", JalvoMexActivity.this.videoPath);
            JalvoMexActivity.this.startActivity(intent);
            System.exit(0);
        }
    };
    int playProgress = 0;
    /**
     * 1 while a FilterPanel, ThemePanel, TimePanel or MusicPanel is shown in subMenu, 0 otherwise;
     * back and minimize read it to decide what to close.
     */
    int editMode = 0;
    private TextStickerView selectedTextSticker;
    private InterstitialAd interstitialAd;
    /**
     * Takes every selected sticker out of edit mode; it runs on taps of the sticker layer and
     * before each export snapshot.
     */
    StickerTouchCallback stickerCallback = new StickerTouchCallback() {
        public void onStickerTouch() {
            if (JalvoMexActivity.this.selectedSticker != null) {
                JalvoMexActivity.this.selectedSticker.setInEdit(false);
            }
            if (JalvoMexActivity.this.selectedTextSticker != null) {
                JalvoMexActivity.this.selectedTextSticker.setInEdit(false);
            }
            for (int i = 0; i < JalvoMexActivity.stickers.size(); i++) {
                JalvoMexActivity.stickers.get(i).view.hideControls();
            }
        }
    };

    /**
     * Renders the view's current drawing into a new ARGB bitmap of the same size. The view must
     * already be laid out, since a zero width or height makes Bitmap.createBitmap throw.
     */
    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Each show*Menu method sets editMode to 1, hides the edit menu and replaces the sub menu
     * contents with a freshly built panel.
     */
    void showFilterMenu() {
        this.editMode = 1;
        this.editMenu.setVisibility(View.GONE);
        this.subMenu.setVisibility(View.VISIBLE);
        this.subMenu.removeAllViews();
        this.subMenu.addView(new FilterPanel(this).createView());
    }

    void showThemeMenu() {
        this.editMode = 1;
        this.editMenu.setVisibility(View.GONE);
        this.subMenu.setVisibility(View.VISIBLE);
        this.subMenu.removeAllViews();
        this.subMenu.addView(new ThemePanel(this, this).createView());
    }

    /**
     * initViews must run before initPager, which sizes previewLayout and stickerLayer, and
     * initImageLoader before it as well, because the pager adapter receives imageLoader. With five
     * photos the default 2.0 s per photo gives totalDuration 10.0 and the time label 00:10.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView((int) R.layout.activity_create_movie);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        instanceIndex = getIntent().getIntExtra("instaidx", 0);
        AppData.retryCount = 0;
        this.context = this;
        initViews();
        initImageLoader();
        initPager();
        if (PreferenceManager.getImageMode().equals("landscape")) {
            this.minimizeButton.setVisibility(View.GONE);
        }
        // Uses the bundled theme overlay as the default when it exists on external storage;
        // AppData.themeOverlayPath is what renderFrame and FrameRenderer draw on top of each photo.
        String pkgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) + "/Themes/n_love_1.png";
        if (new File(pkgPath).exists()) {
            AppData.themeOverlayPath = "file://" + pkgPath;
        }
        this.secondsPerPhoto = 2.0f;
        this.totalDuration = this.secondsPerPhoto * ((float) AppData.videoList.size());
        updateDuration(this.secondsPerPhoto, this.totalDuration, 0);
        // The default track is loaded only if the file exists; otherwise mediaPlayer stays null
        // and preview plays silently. The stored music flag starts off, since a flag left on by an
        // earlier session would make export encode a track this activity does not have.
        PreferenceManager.setMusic(Boolean.valueOf(false));
        String musicPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music/diwali.mp3";
        if (new File(musicPath).exists()) {
            setAudio(musicPath, "Music");
        }
    }

    /**
     * Stopping here cancels the timer and pauses the audio, which would otherwise keep running
     * while the activity is in the background.
     */
    protected void onPause() {
        super.onPause();
        if (this.isPlaying) {
            stopPreview();
        }
    }

    /**
     * Rebuilds per-photo edit state if it was cleared, sends the user back to SplashActivity when
     * no photos are selected, and always rebuilds the pager adapter so edits made on other screens
     * show up.
     */
    protected void onResume() {
        super.onResume();
        if (AppData.editPacks.size() <= 0) {
            initPhotoData();
        }
        if (AppData.videoList.size() <= 0) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        if (this.viewPager != null) {
            this.viewPager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
        }
    }

    private void initViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((ImageView) findViewById(R.id.ivBtnBack)).setOnClickListener(this.backListener);
        ImageView nextButton = (ImageView) findViewById(R.id.ivBtnNext);
        nextButton.setImageResource(R.drawable.ic_select_photo);
        nextButton.setOnClickListener(this.nextListener);
        ((CustomTextView) findViewById(R.id.toolbar_title)).setText("Preview (" + AppData.videoList.size() + ")");
        this.previewLayout = (FrameLayout) findViewById(R.id.fl_preview);
        this.previewImage = (ImageView) findViewById(R.id.iv_preview);
        this.themeImage = (ImageView) findViewById(R.id.iv_preview_theme);
        this.seekBar = (SeekBar) findViewById(R.id.seekbar_player);
        // The seek bar only shows progress; touches are swallowed
        this.seekBar.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.seekTimeText = (CustomTextView) findViewById(R.id.tv_seek_player);
        this.editMenu = (LinearLayout) findViewById(R.id.ll_edit_menu);
        this.subMenu = (LinearLayout) findViewById(R.id.ll_sub_menu);
        this.minimizeButton = (ImageView) findViewById(R.id.ivbtn_minimize);
        this.minimizeButton.setOnClickListener(this.minimizeListener);
        ((ImageView) findViewById(R.id.ivbtn_preview_time)).setOnClickListener(this.timeListener);
        ((ImageView) findViewById(R.id.ivbtn_preview_music)).setOnClickListener(this.musicListener);
        ((ImageView) findViewById(R.id.ivbtn_preview_filter)).setOnClickListener(this.filterListener);
        ((ImageView) findViewById(R.id.ivbtn_preview_theme)).setOnClickListener(this.themeListener);
        ((ImageView) findViewById(R.id.ivbtn_preview_sticker)).setOnClickListener(this.stickerListener);

        this.playButton = (ImageView) findViewById(R.id.ivbtn_preview);
        this.playButton.setOnClickListener(this.playListener);
        this.stickerLayer = (FrameLayout) findViewById(R.id.fl_sticker);
        // Tapping empty space in the sticker layer takes all stickers out of edit mode; the touch
        // is left unconsumed so it reaches the pager below (page taps and swipes).
        this.stickerLayer.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                JalvoMexActivity.this.stickerCallback.onStickerTouch();
                return false;
            }
        });
    }

    /**
     * Undoes startPreview: it restores the toolbar and sticker layer, resets the seek bar, pauses
     * and rewinds the audio, cancels the timer and rebuilds the pager adapter, whose views
     * startPreview removed. Setting currentIndex to -1 is what stops the animation listener from
     * loading and showing further frames.
     */
    void stopPreview() {
        this.toolbar.setVisibility(View.VISIBLE);
        this.stickerLayer.setLayoutParams(new FrameLayout.LayoutParams(this.screenWidth, this.screenHeight, Gravity.CENTER_HORIZONTAL));
        if (!PreferenceManager.getImageMode().equals("landscape")) {
            this.minimizeButton.setVisibility(View.VISIBLE);
        }
        this.subMenu.setVisibility(View.GONE);
        this.editMenu.setVisibility(View.VISIBLE);
        this.isPlaying = false;
        this.seekBar.setProgress(this.seekBar.getMax());
        this.previewLayout.setVisibility(View.GONE);
        this.playButton.setBackgroundResource(R.drawable.preview_play);
        this.playButton.setImageResource(R.drawable.preview_play);
        this.currentIndex = -1;
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            // After this rewind the next startPreview finds the player at startPosition and
            // resumes from there.
            this.mediaPlayer.seekTo(this.startPosition);
        }
        if (this.playTimer != null) {
            this.playTimer.cancel();
        }
        this.seekBar.setProgress(0);
        if (this.previewBitmap != null) {
            this.previewBitmap.recycle();
        }
        // Rebuilt after the recycle: previewBitmap may be the image loader's cached page bitmap,
        // which the new pages would otherwise take from the cache already recycled.
        this.viewPager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
    }

    /**
     * Hides the editing chrome, starts the frame chain and the audio, and runs a 100 ms timer that
     * moves the seek bar; stopPreview undoes each of these steps.
     */
    void startPreview() {
        this.toolbar.setVisibility(View.GONE);
        this.viewPager.removeAllViews();
        this.minimizeButton.setVisibility(View.GONE);
        this.playButton.setBackgroundResource(R.drawable.preview_stop);
        this.framesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
        this.stickerLayer.setLayoutParams(new FrameLayout.LayoutParams(this.screenWidth, this.screenHeight, Gravity.CENTER));
        // Starts the frame chain; renderFrame for index 0 calls showFrame, which starts the first
        // animation.
        loadFrameImage(0);
        if (this.mediaPlayer != null) {
            // Seeks only for a player still at position 0, such as a newly set track; stopPreview
            // already leaves the player at startPosition.
            if (this.mediaPlayer.getCurrentPosition() == 0) {
                this.mediaPlayer.seekTo(this.startPosition);
            }
            this.mediaPlayer.start();
        }
        // For a 10.0 s slideshow maxProgress is 10000, 10000 / 100 = 100, and progressStep is
        // 10000 / 100 = 100, so each 100 ms tick advances the bar by 100 ms. totalDuration must
        // reach 0.1 s, or maxProgress / 100 is 0 and the division throws.
        final int maxProgress = Math.round(this.totalDuration * 1000.0f);
        this.progressStep = maxProgress / (maxProgress / 100);
        this.seekBar.setMax(maxProgress);
        this.playProgress = 0;
        this.seekBar.setProgress(0);
        this.isPlaying = true;
        this.playTimer = new Timer();
        // The timer thread only posts to the UI thread, where progress and the seek bar are
        // updated; the timer cancels itself when playProgress equals maxProgress exactly.
        this.playTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                JalvoMexActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        JalvoMexActivity.this.playProgress = JalvoMexActivity.this.playProgress + JalvoMexActivity.this.progressStep;
                        JalvoMexActivity.this.seekBar.setProgress(JalvoMexActivity.this.playProgress);
                        if (JalvoMexActivity.this.playProgress == maxProgress) {
                            JalvoMexActivity.this.seekBar.setProgress(JalvoMexActivity.this.seekBar.getMax());
                            if (JalvoMexActivity.this.playTimer != null) {
                                JalvoMexActivity.this.playTimer.cancel();
                            }
                        }
                    }
                });
            }
        }, 100, 100);
    }

    /**
     * The (long) cast cuts the seconds before formatting while the seek bar max is rounded, so
     * 13.6 s shows 00:13 and sets a max of 13600.
     */
    public void updateDuration(float duration, float totalDuration, int startPosition) {
        this.secondsPerPhoto = duration;
        this.totalDuration = totalDuration;
        try {
            this.seekTimeText.setText(formatTime((((long) this.totalDuration) * 1000)));
        } catch (ParseException e2) {
            e2.printStackTrace();
        }
        this.seekBar.setMax(Math.round(this.totalDuration * 1000.0f));
    }

    /**
     * Prints minutes and the seconds left after whole minutes: 125000 ms gives 2 minutes and 125 -
     * 120 = 5 seconds, "02:05". Minutes are not capped at 59, so 3600000 ms gives "60:00". Callers
     * must catch ParseException because of the throws clause.
     */
    public static String formatTime(long milliDuration) throws ParseException {
        return String.format("%02d:%02d", Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(milliDuration)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(milliDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliDuration))));
    }

    void showTimeMenu() {
        this.editMode = 1;
        this.editMenu.setVisibility(View.GONE);
        this.subMenu.setVisibility(View.VISIBLE);
        this.subMenu.removeAllViews();
        TimePanel panel = new TimePanel(this);
        View containerView = panel.createView();
        containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.subMenu.removeAllViews();
        this.subMenu.addView(containerView);
        // The current durations are handed to the panel only after its view is attached.
        panel.updateSelection(this.secondsPerPhoto, this.totalDuration);
    }

    /**
     * Rebuilds the adapter so the pages are redrawn from the current AppData state.
     */
    public void refreshPager() {
        if (this.viewPager != null) {
            this.viewPager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
        }
    }

    /**
     * Shows the current track in the new panel when one is set. The first visit also loads
     * love1.mp3 if present, replacing whatever track onCreate set; needDefaultMusic limits this to
     * once per activity instance.
     */
    void showMusicMenu() {
        this.editMode = 1;
        this.editMenu.setVisibility(View.GONE);
        this.subMenu.setVisibility(View.VISIBLE);
        this.subMenu.removeAllViews();
        this.currentPanel = new MusicPanel(this);
        View panelView = this.currentPanel.createView();
        panelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (this.audioPath != null) {
            this.currentPanel.showTrack(this.audioPath, this.audioName, this.startPosition, this.audioDuration);
        }
        if (this.needDefaultMusic) {
            this.needDefaultMusic = false;
            String musicPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music/love1.mp3";
            if (new File(musicPath).exists()) {
                setAudio(musicPath, "Love1");
            }
        }
        this.subMenu.addView(panelView);
    }

    /**
     * The picker's result comes back under request code 97 and, when accepted, goes to setAudio
     * with its "audiopath" and "audioname" extras.
     */
    public void openAudioPicker(int pageType) {
        Intent intent = new Intent(this, AudioSelectActivity.class);
        intent.putExtra("mindex", pageType);
        startActivityForResult(intent, 97);
    }

    /**
     * Replaces the current player with a new one prepared synchronously on this thread. Errors
     * from setDataSource or prepare are printed and drop the track through clearAudio. Otherwise
     * it marks music as on in PreferenceManager, which decides in CreateVideoTask whether audio
     * is encoded.
     */
    public void setAudio(final String audioPath, final String audioName) {
        this.audioPath = audioPath;
        this.audioName = audioName;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.mediaPlayer = new MediaPlayer();
        boolean prepared = false;
        try {
            this.mediaPlayer.setDataSource(audioPath);
            this.mediaPlayer.prepare();
            prepared = true;
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (SecurityException e3) {
            e3.printStackTrace();
        } catch (IllegalStateException e4) {
            e4.printStackTrace();
        } catch (IOException e5) {
            e5.printStackTrace();
        }
        if (!prepared) {
            clearAudio();
            return;
        }

        // When this callback runs it records the track length, resets startPosition to 0 and
        // refreshes the music panel if one is open.
        this.mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                JalvoMexActivity.this.audioDuration = JalvoMexActivity.this.mediaPlayer.getDuration();
                JalvoMexActivity.this.startPosition = 0;
                if (JalvoMexActivity.this.currentPanel != null) {
                    JalvoMexActivity.this.currentPanel.showTrack(audioPath, audioName, JalvoMexActivity.this.startPosition, JalvoMexActivity.this.audioDuration);
                }
            }
        });
        // At the end of the track the player jumps back to startPosition, the same point preview
        // starts from.
        this.mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
                JalvoMexActivity.this.mediaPlayer.seekTo(JalvoMexActivity.this.startPosition);
            }
        });
        PreferenceManager.setMusic(Boolean.valueOf(true));
    }

    /**
     * Only records the offset; it takes effect at the next startPreview seek, stopPreview rewind
     * or track completion, and in CreateVideoTask.
     */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Drops the track so preview and export run without audio; the music flag set to false makes
     * CreateVideoTask take the video-only branch.
     */
    public void clearAudio() {
        this.audioPath = null;
        this.audioName = null;
        this.startPosition = 0;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
        PreferenceManager.setMusic(Boolean.valueOf(false));
    }

    /**
     * Leaves editMode unchanged; onBackPressed resets it after calling this.
     */
    void hideSubMenu() {
        this.subMenu.removeAllViews();
        this.editMenu.setVisibility(View.VISIBLE);
        this.subMenu.setVisibility(View.GONE);
    }

    /**
     * Same toggle as playListener, except that starting does not set the pause icon.
     */
    public void togglePreview(View v) {
        if (this.isPlaying) {
            stopPreview();
            this.subMenu.setVisibility(View.GONE);
            this.editMenu.setVisibility(View.VISIBLE);
            this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
            return;
        }
        startPreview();
        this.subMenu.setVisibility(View.GONE);
        this.editMenu.setVisibility(View.GONE);
        this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
    }

    /**
     * The pager, preview layout and sticker layer are all sized to a square of
     * PreferenceManager.getSquareWidth() on both sides, which is also the size the exported frames
     * are composed at.
     */
    void initPager() {
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.screenWidth = PreferenceManager.getSquareWidth();
        this.screenHeight = PreferenceManager.getSquareWidth();
        this.viewPager.setLayoutParams(new FrameLayout.LayoutParams(this.screenWidth, this.screenHeight, Gravity.CENTER_HORIZONTAL));
        this.viewPager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
        // A tap on the pager toggles preview the same way the play button does.
        this.viewPager.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (JalvoMexActivity.this.isPlaying) {
                    JalvoMexActivity.this.stopPreview();
                    JalvoMexActivity.this.subMenu.setVisibility(View.GONE);
                    JalvoMexActivity.this.editMenu.setVisibility(View.VISIBLE);
                    JalvoMexActivity.this.playButton.setImageResource(R.drawable.preview_play);
                    JalvoMexActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
                    return;
                }
                JalvoMexActivity.this.startPreview();
                JalvoMexActivity.this.playButton.setImageResource(R.drawable.ic_pause);
                JalvoMexActivity.this.subMenu.setVisibility(View.GONE);
                JalvoMexActivity.this.editMenu.setVisibility(View.GONE);
                JalvoMexActivity.this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
            }
        });
        // Treats a touch without movement as a click on the pager
        this.viewPager.setOnTouchListener(new OnTouchListener() {
            private boolean moved;

            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    this.moved = false;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    this.moved = true;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !this.moved) {
                    view.performClick();
                }
                // Returning false leaves the event unconsumed, so the pager still handles swipes.
                return false;
            }
        });
        this.previewLayout.setVisibility(View.VISIBLE);
        this.previewLayout.setLayoutParams(new FrameLayout.LayoutParams(this.screenWidth, this.screenHeight, Gravity.CENTER));
        this.previewLayout.setVisibility(View.GONE);
        this.stickerLayer.setLayoutParams(new FrameLayout.LayoutParams(this.screenWidth, this.screenHeight, Gravity.CENTER_HORIZONTAL));
    }

    /**
     * Back steps out one level: a running preview stops, an open sub menu closes, and otherwise
     * the temporary theme path and the frame folder are discarded and SelectImageActivity opens.
     */
    public void onBackPressed() {
        if (this.isPlaying) {
            stopPreview();
            this.subMenu.setVisibility(View.GONE);
            this.subMenu.removeAllViews();
            this.editMenu.setVisibility(View.VISIBLE);
            if (PreferenceManager.getImageMode().equals("landscape")) {
                this.minimizeButton.setVisibility(View.GONE);
            }
            this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
        } else if (this.editMode == 1) {
            hideSubMenu();
            if (PreferenceManager.getImageMode().equals("landscape")) {
                this.minimizeButton.setVisibility(View.GONE);
            }
            this.minimizeButton.setImageResource(R.drawable.ic_preview_menuminimize);
            this.editMode = 0;
            if (this.currentPanel != null) {
                this.currentPanel = null;
            }
        } else {
            AppData.themeOverlayPath = null;
            deleteFrameDir();
            Intent intent = new Intent(this, SelectImageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Configured only while imageLoader is null, so repeated calls keep the existing instance.
     */
    private void initImageLoader() {
        if (this.imageLoader == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
            this.imageLoader = ImageLoader.getInstance();
            this.imageLoader.init(config);
        }
    }

    /**
     * The editor returns under request code 99; onActivityResult then rebuilds the pager and moves
     * to the returned "position".
     */
    public void openPhotoEditor(int position) {
        Intent photoEditor = new Intent(this.context, PhotoEditorActivity.class);
        photoEditor.putExtra("position", position);
        photoEditor.putExtra("viewsave", 1);
        startActivityForResult(photoEditor, 99);
    }

    /**
     * Request codes: 99 returns from the photo editor, 97 from the audio picker and 123 from the
     * sticker picker; 98 only rebuilds the pager, and 96 adds an asset sticker. Codes 97 and 96
     * act only on an accepted result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            if (this.viewPager != null) {
                this.viewPager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
                // The editor passes back the page to show, 0 when the extra is missing.
                this.viewPager.setCurrentItem(data.getIntExtra("position", 0));
            }
        } else if (requestCode == 98) {
            if (this.viewPager != null) {
                this.viewPager.setAdapter(new PreviewPagerAdapter(this, this.imageLoader));
            }
        } else if (requestCode == 97) {
            if (resultCode == RESULT_OK) {
                setAudio(data.getStringExtra("audiopath"), data.getStringExtra("audioname"));
            }
        } else if (requestCode == 96 && resultCode == RESULT_OK) {
            try {
                InputStream stickerStream = getAssets().open(data.getStringExtra("sticker").replace("assets://", ""));
                Bitmap bitmap = BitmapFactory.decodeStream(stickerStream);
                stickerStream.close();
                // Inflating into stickerLayer attaches the view and returns the layer itself, so
                // the new sticker is the layer's last child.
                FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.raw_image_sticker, this.stickerLayer);
                SingleFingerView singleFingerView = (SingleFingerView) frameLayout.getChildAt(frameLayout.getChildCount() - 1);
                // Tag and view tag are the list size before the add, so they equal the new entry's
                // index in stickers.
                singleFingerView.setTag(new StringBuilder(String.valueOf(stickers.size())).toString());
                singleFingerView.setViewTag(new StringBuilder(String.valueOf(stickers.size())).toString());
                stickers.add(new StickerEntry(singleFingerView, stickers.size()));
                singleFingerView.setDrawable(new BitmapDrawable(bitmap));
                // After this loop only the newest sticker keeps its controls visible.
                for (int index = 0; index < stickers.size(); index++) {
                    ((StickerEntry) stickers.get(index)).view.hideControls();
                }
                singleFingerView.showControls();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } else if (requestCode == 123) {
            // Adds one StickerView per entry in StickerRepository.stickers; each becomes
            // selected in turn, so the last one ends in edit mode.
            for (int i = 0; i < StickerRepository.stickers.size(); i++) {
                final StickerView sticker = new StickerView(this);
                this.stickerResId = StickerRepository.stickers.get(i).getResId();
                sticker.setImageResource(this.stickerResId);

                sticker.setOperationListener(new StickerView.StickerOperationListener() {
                    public void onRemove() {
                        JalvoMexActivity.this.stickerViews.remove(sticker);
                        JalvoMexActivity.this.stickerLayer.removeView(sticker);
                    }

                    public void onSelect(StickerView view) {
                        // selectedSticker is already set here, because selectSticker runs for
                        // every sticker added in this loop.
                        JalvoMexActivity.this.selectedSticker.setInEdit(false);
                        JalvoMexActivity.this.selectedSticker = view;
                        JalvoMexActivity.this.selectedSticker.setInEdit(true);
                        if (JalvoMexActivity.this.selectedTextSticker != null) {
                            JalvoMexActivity.this.selectedTextSticker.setInEdit(false);
                        }
                    }

                    // Moves the view to the end of stickerViews; the layer's child order is not
                    // changed here.
                    public void onMoveToTop(StickerView view) {
                        int index = JalvoMexActivity.this.stickerViews.indexOf(view);
                        if (index != JalvoMexActivity.this.stickerViews.size() - 1) {
                            StickerView tempchild = (StickerView) JalvoMexActivity.this.stickerViews.remove(index);
                            JalvoMexActivity.this.stickerViews.add(JalvoMexActivity.this.stickerViews.size(), tempchild);
                        }
                    }
                });

                FrameLayout.LayoutParams layoutParams1 =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200, Gravity.CENTER);

                sticker.setLayoutParams(params);

                // Tracked in stickerViews so that removal and move-to-top can find it.
                stickerLayer.addView(sticker, layoutParams1);
                stickerViews.add(sticker);
                selectSticker(sticker);
            }
            // The picker's choices are added once; its next visit starts from none.
            StickerRepository.stickers.clear();
        }
    }

    /**
     * Keeps at most one StickerView in edit mode at a time.
     */
    private void selectSticker(StickerView sticker) {

        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }
        this.selectedSticker = sticker;
        this.selectedSticker.setInEdit(true);
    }

    /**
     * A null previewBitmap means the chain ran past the last photo, where loadFrameImage sets it
     * to null, or decoding failed; either way preview stops and the menu that fits editMode comes
     * back. Otherwise idx goes to animateFrame, which records it as currentIndex.
     */
    void showFrame(int idx) {
        if (this.previewBitmap == null) {
            this.previewLayout.setVisibility(View.GONE);
            stopPreview();
            if (this.editMode == 1) {
                this.subMenu.setVisibility(View.VISIBLE);
                return;
            } else {
                this.editMenu.setVisibility(View.VISIBLE);
                return;
            }
        }
        this.previewLayout.setVisibility(View.VISIBLE);
        this.previewImage.setImageBitmap(this.previewBitmap);
        animateFrame(this.previewImage, idx, true);
    }

    /**
     * Runs at once on the calling thread, since the Runnable is called directly rather than
     * posted. Past the last photo it only clears previewBitmap, which the next showFrame takes as
     * the end of the slideshow.
     */
    void loadFrameImage(final int index) {
        final int index2 = index;
        new Runnable() {
            public void run() {
                if (index2 >= AppData.videoList.size()) {
                    JalvoMexActivity.this.previewBitmap = null;
                    return;
                }
                String framePath = "file://" + JalvoMexActivity.this.framesDir + "/" + index2 + ".jpg";
                final int imageIndex = index2;
                // The callback given loadedImage passes it on to renderFrame; the other two pass
                // null, so renderFrame decodes the file itself.
                JalvoMexActivity.this.imageLoader.loadImage(framePath, new ImageLoadingListener() {
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        JalvoMexActivity.this.renderFrame(null, imageIndex);
                    }

                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        JalvoMexActivity.this.renderFrame(loadedImage, imageIndex);
                    }

                    public void onLoadingCancelled(String imageUri, View view) {
                        JalvoMexActivity.this.renderFrame(null, imageIndex);
                    }
                });
            }
        }.run();
    }

    /**
     * Sets previewBitmap for the given index, decoding N.jpg from framesDir when image is null and
     * then applying the filter chosen by AppData.selectedIndex, where -1 means none. Only index 0
     * sets the theme overlay and calls showFrame; later indexes just fill previewBitmap for the
     * animation listener to show.
     */
    void renderFrame(Bitmap image, int index) {
        String framePath = "file://" + this.framesDir + "/" + index + ".jpg";
        if (image == null) {
            // Two passes: the first reads only the size, so the sample size can be chosen before
            // any pixels are decoded.
            Options options = new Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(framePath.replace("file://", ""), options);
            options.inSampleSize = calculateSampleSize(options, this.screenWidth, this.screenHeight);
            options.inJustDecodeBounds = false;
            image = BitmapFactory.decodeFile(framePath.replace("file://", ""), options);
        }
        this.previewBitmap = image;
        if (AppData.selectedIndex != -1) {
            this.previewBitmap = new ImageFilter(this, image).applyEffect(AppData.selectedIndex, false);
        }
        // The overlay is decoded once per run, filtered like the photos when a filter is chosen,
        // and stretched to exactly the square size; without a theme path the overlay is cleared.
        if (index == 0) {
            if (AppData.themeOverlayPath != null) {
                Options options2 = new Options();
                options2.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(AppData.themeOverlayPath.replace("file://", ""), options2);
                options2.inSampleSize = calculateSampleSize(options2, this.screenWidth, this.screenHeight);
                options2.inJustDecodeBounds = false;
                Bitmap overlayBitmap = BitmapFactory.decodeFile(AppData.themeOverlayPath.replace("file://", ""), options2);
                if (AppData.selectedIndex != -1) {
                    overlayBitmap = Bitmap.createScaledBitmap(new ImageFilter(this.context, overlayBitmap).applyEffect(AppData.selectedIndex, false), this.screenWidth, this.screenHeight, false);
                } else {
                    overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, this.screenWidth, this.screenHeight, false);
                }
                this.themeImage.setImageBitmap(overlayBitmap);
            } else {
                this.themeImage.setImageBitmap(null);
            }
            showFrame(0);
        }
    }

    /**
     * Doubles the sample size while both half dimensions, divided by it, still exceed the target.
     * For 4000 by 3000 into 720 by 720: 1500 and 2000 exceed 720 at 1, 750 and 1000 still do at 2,
     * but 375 does not at 4, so 4 is returned and the image decodes at 1000 by 750. An image no
     * larger than the target on either side gives 1.
     */
    public static int calculateSampleSize(Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Shows the frame for secondsPerPhoto: the fade-in takes 0 ms and the fade-out starts after
     * duration and lasts 1 ms, so 2.0 s per photo keeps the image up for 2000 ms. Setting
     * currentIndex here marks preview as running for the listener.
     */
    private void animateFrame(ImageView imageView, int frameIndex, boolean isPreview) {
        int duration = (int) (this.secondsPerPhoto * 1000.0f);
        int i = frameIndex;
        this.currentIndex = i;
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(0);
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(0 + duration);
        fadeOut.setDuration(1);
        AnimationSet animation1 = new AnimationSet(false);
        animation1.addAnimation(fadeIn);
        animation1.addAnimation(fadeOut);
        animation1.setRepeatCount(1);
        imageView.setAnimation(animation1);
        // Preloads the next frame when this one starts and shows it when this one ends
        animation1.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // currentIndex is -1 if stopPreview ran in the meantime, and the chain ends here.
                if (JalvoMexActivity.this.currentIndex != -1) {
                    JalvoMexActivity.this.showFrame(frameIndex + 1);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation anim) {
                if (JalvoMexActivity.this.currentIndex != -1) {
                    JalvoMexActivity.this.loadFrameImage(frameIndex + 1);
                }
            }
        });
    }

    /**
     * The dialog is 320 dp wide on screens at least 720 wide, otherwise full width with an 8 dp
     * margin. The suggested name is "Video " followed by the current time in the "MMM dd yyyy HH
     * mm ss" pattern, preselected so typing replaces it.
     */
    private void showStoryDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView((int) R.layout.dialog_story_caption);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        if (AppData.getScreenWidth() >= 720) {
            layoutParams.width = AppData.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = ((float) AppData.dpToPx(8));
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        final EditText edStoryName = (EditText) dialog.findViewById(R.id.edStoryName);
        long datatime = System.currentTimeMillis();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(datatime);
        edStoryName.setText("Video " + new SimpleDateFormat("MMM dd yyyy HH mm ss").format(cal2.getTime()));
        edStoryName.selectAll();
        edStoryName.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.ivStoryThumb);
        this.imageLoader.displayImage(AppData.videoList.get(0).isFile ? "file://" + AppData.videoList.get(0).path : AppData.videoList.get(0).path, imageView);
        CustomTextView doneBtn = (CustomTextView) dialog.findViewById(R.id.tvSave);
        ((CustomTextView) dialog.findViewById(R.id.tvCancel)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        doneBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                boolean flag = false;
                String storyName = String.valueOf(edStoryName.getText());
                // An empty name, or a name whose .mp4 already exists in storyDir, keeps the dialog
                // open with a message; only a new name dismisses it and starts createVideo.
                if (storyName.equals("")) {
                    Toast.makeText(JalvoMexActivity.this.context, "Please Enter Story Name.", Toast.LENGTH_SHORT).show();
                    edStoryName.setFocusable(true);
                    edStoryName.setSelected(true);
                } else {
                    // storyDir is set here, before createVideo, and every export step after this
                    // reads it.
                    JalvoMexActivity.this.storyDir = Environment.getExternalStorageDirectory().getPath() + "/" + JalvoMexActivity.this.getResources().getString(R.string.app_folder_name);
                    if (new File(JalvoMexActivity.this.storyDir, storyName + ".mp4").exists()) {
                        Toast.makeText(JalvoMexActivity.this.context, "Story Name Already Exist.", Toast.LENGTH_SHORT).show();
                        edStoryName.setFocusable(true);
                        edStoryName.setSelected(true);
                    } else {
                        flag = true;
                    }
                }
                if (flag) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    dialog.dismiss();
                    JalvoMexActivity.this.createVideo(storyName);
                }
            }
        });
        dialog.show();
    }

    /**
     * Releases the preview player, builds videoPath as storyDir/name.mp4, creating the folder if
     * needed, then starts FrameRenderer, which carries the export on through ThumbnailTask and
     * CreateVideoTask.
     */
    private void createVideo(String videoName) {
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage("Creating Video ");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.videoPath = this.storyDir;
        File videoFile = new File(this.videoPath);
        if (!videoFile.exists()) {
            videoFile.mkdirs();
        }
        this.videoPath = videoFile.getAbsolutePath() + "/" + videoName + ".mp4";
        new FrameRenderer().startRendering();
    }

    /**
     * Deletes only .jpg and .png files directly inside dir, so the exported .mp4 next to the
     * frames stays.
     */
    private void deleteImages(String dir) {
        File dirFile = new File(dir);
        if (dirFile.exists()) {
            File[] listFiles = dirFile.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * One default EditState per selected photo, in the same order as AppData.videoList.
     */
    void initPhotoData() {
        AppData.editPacks = new ArrayList<>();
        int photosCount = AppData.videoList.size();
        for (int i = 0; i < photosCount; i++) {
            EditState s = new EditState();
            s.editedBitmap = null;
            s.editedPath = null;
            s.rotation = 0;
            s.flipMode = 0;
            s.saturation = 256;
            AppData.editPacks.add(s);
        }
    }

    private void deleteFrameDir() {
        deleteRecursive(new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp"));
    }

    /**
     * Depth first, deleting children before their directory; it returns false at the first entry
     * that cannot be deleted and leaves the remaining entries in place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    protected void onDestroy() {
        if (this.imageLoader != null) {
            this.imageLoader.clearMemoryCache();
            this.imageLoader.clearMemoryCache();
            this.imageLoader.stop();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Scales to width by height first, then rotates by angle about the origin; createBitmap
     * returns the rotated bounds, so a 100 by 100 sticker at 45 degrees comes back about 142 by
     * 142.
     */
    public Bitmap rotateBitmap(Bitmap source, int angle, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) angle);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
    }

    /**
     * One page per photo of AppData.videoList, drawn with the chosen filter and under the theme
     * overlay; a tap on a page opens the photo editor at its position. The overlay is the same uri
     * on every page, so it is displayed into its view rather than loaded through a listener.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        Context context;
        ImageLoader imageLoader;

        PreviewPagerAdapter(Context context, ImageLoader imageLoader) {
            this.context = context;
            this.imageLoader = imageLoader;
        }

        public int getCount() {
            return AppData.videoList.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, final int position) {
            FrameLayout page = new FrameLayout(this.context);
            ImageView photoView = new ImageView(this.context);
            page.addView(photoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            loadImage(AppData.videoList.get(position).isFile ? "file://" + AppData.videoList.get(position).path : AppData.videoList.get(position).path, photoView);
            if (AppData.themeOverlayPath != null) {
                ImageView themeView = new ImageView(this.context);
                themeView.setScaleType(ImageView.ScaleType.FIT_XY);
                page.addView(themeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                this.imageLoader.displayImage(AppData.themeOverlayPath, themeView);
            }
            page.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    JalvoMexActivity.this.openPhotoEditor(position);
                }
            });
            container.addView(page);
            return page;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // Shows the loaded image with the filter of AppData.selectedIndex, -1 meaning none.
        void loadImage(String uri, final ImageView imageView) {
            this.imageLoader.loadImage(uri, new ImageLoadingListener() {
                public void onLoadingStarted(String imageUri, View view) {
                }

                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (AppData.selectedIndex != -1) {
                        loadedImage = new ImageFilter(PreviewPagerAdapter.this.context, loadedImage).applyEffect(AppData.selectedIndex, false);
                    }
                    imageView.setImageBitmap(loadedImage);
                }

                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * Last export step, started by ThumbnailTask after all frames are saved; encoding runs off the
     * UI thread, and onPostExecute then cleans up and schedules finishRunnable.
     */
    class CreateVideoTask extends AsyncTask<Void, Void, Boolean> {
        String[] paths = null;

        CreateVideoTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            JalvoMexActivity.this.progressDialog = new ProgressDialog(JalvoMexActivity.this.context);
            JalvoMexActivity.this.progressDialog.setMessage("Creating Video ");
            JalvoMexActivity.this.progressDialog.setCancelable(false);
            JalvoMexActivity.this.progressDialog.show();
        }

        // Encodes the saved frames, with the chosen audio if music is enabled
        protected Boolean doInBackground(Void... params) {
            boolean ran;
            if (PreferenceManager.isMusic()) {
                // totalMillis rounds the slideshow to whole seconds, so 13.6 s gives 14000.
                // audioDuration becomes the audio left after startPosition, for example 30000 -
                // 5000 = 25000, and startPosition / 1000 passes whole seconds, so 5000 gives "5".
                int totalMillis = Math.round(JalvoMexActivity.this.totalDuration) * 1000;
                JalvoMexActivity.this.audioDuration -= JalvoMexActivity.this.startPosition;
                if (JalvoMexActivity.this.audioDuration < totalMillis) {
                    ran = AppData.runFfmpegImageWithAudio(JalvoMexActivity.this.storyDir + "/frame_%5d.jpg", Float.valueOf(JalvoMexActivity.this.secondsPerPhoto), String.valueOf(JalvoMexActivity.this.startPosition / 1000), JalvoMexActivity.this.audioPath, JalvoMexActivity.this.videoPath);
                } else {
                    ran = AppData.runFfmpegImageWithAudio(JalvoMexActivity.this.storyDir + "/frame_%5d.jpg", Float.valueOf(JalvoMexActivity.this.secondsPerPhoto), String.valueOf(JalvoMexActivity.this.startPosition / 1000), JalvoMexActivity.this.audioPath, JalvoMexActivity.this.videoPath);
                }
            } else {
                ran = AppData.runFfmpegImageToVideo(JalvoMexActivity.this.storyDir + "/frame_%5d.jpg", Float.valueOf(JalvoMexActivity.this.secondsPerPhoto), JalvoMexActivity.this.videoPath);
            }
            return Boolean.valueOf(ran);
        }

        protected void onPostExecute(Boolean result) {
            onVideoEncoded(result);
        }

        /**
         * Unless ffmpeg could not run, removes the frames from storyDir and the QyzxcTmp folder, resets the counter, asks the
         * media scanner to index the new .mp4, and runs finishRunnable after 2000 ms.
         */
        protected void onVideoEncoded(Boolean result) {
            super.onPostExecute(result);
            if (!result.booleanValue()) {
                // ffmpeg could not run: no video to open, the frames and edits stay for another try
                JalvoMexActivity.this.progressDialog.dismiss();
                Toast.makeText(JalvoMexActivity.this.context, "Video could not be created.", Toast.LENGTH_SHORT).show();
                return;
            }
            JalvoMexActivity.this.deleteImages(JalvoMexActivity.this.storyDir);
            JalvoMexActivity.this.deleteFrameDir();
            PreferenceManager.setCounter(0);
            MediaScannerConnection.scanFile(JalvoMexActivity.this.context, new String[]{JalvoMexActivity.this.videoPath}, new String[]{"mp4"}, null);
            JalvoMexActivity.this.uiHandler.postDelayed(JalvoMexActivity.this.finishRunnable, 2000);
        }
    }

    /**
     * Builds a new ad object on every call with the interstitial_full_screen id and requests it;
     * the listener's onAdLoaded callback calls showInterstitialAd.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdLoaded() {
                JalvoMexActivity.this.showInterstitialAd();
            }
        });
    }

    private void showInterstitialAd() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * These ad listener callbacks take no action.
     */
    public void onInterstitialDisplayed(Ad ad) {

    }

    public void onInterstitialDismissed(Ad ad) {

    }

    public void onError(Ad ad, AdError adError) {

    }

    public void onAdLoaded(Ad ad) {

    }

    public void onAdClicked(Ad ad) {

    }

    /**
     * Saves one composed JPEG per photo, one at a time: loadFrame asks imageLoader for
     * framesDir/N.jpg, composeFrame draws the layers, and saveNextFrame writes the result and
     * moves frameIndex on until frameCount is reached, after which ThumbnailTask runs. Progress
     * lives in the activity's frameIndex, frameNumber and frameCount fields, which the constructor
     * resets.
     */
    public class FrameRenderer {
        Bitmap composed = null;
        Bitmap themeBitmap = null;

        public FrameRenderer() {
            JalvoMexActivity.this.frameCount = AppData.videoList.size();
            JalvoMexActivity.this.frameNumber = 1;
            JalvoMexActivity.this.frameIndex = 0;
            JalvoMexActivity.this.framesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + JalvoMexActivity.this.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
            // The theme overlay is decoded, filtered and scaled to the square size once here, then
            // reused for every frame.
            if (AppData.themeOverlayPath != null) {
                Options options2 = new Options();
                options2.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(AppData.themeOverlayPath.replace("file://", ""), options2);
                options2.inSampleSize = JalvoMexActivity.calculateSampleSize(options2, JalvoMexActivity.this.screenWidth, JalvoMexActivity.this.screenHeight);
                options2.inJustDecodeBounds = false;
                this.themeBitmap = BitmapFactory.decodeFile(AppData.themeOverlayPath.replace("file://", ""), options2);
                if (AppData.selectedIndex != -1) {
                    this.themeBitmap = Bitmap.createScaledBitmap(new ImageFilter(JalvoMexActivity.this.context, this.themeBitmap).applyEffect(AppData.selectedIndex, false), JalvoMexActivity.this.screenWidth, JalvoMexActivity.this.screenHeight, false);
                } else {
                    this.themeBitmap = Bitmap.createScaledBitmap(this.themeBitmap, JalvoMexActivity.this.screenWidth, JalvoMexActivity.this.screenHeight, false);
                }
            }
        }

        void startRendering() {
            loadFrame(JalvoMexActivity.this.frameIndex);
        }

        public void loadFrame(final int index) {
            // The callback given loadedImage passes it to composeFrame; the other two pass null,
            // so composeFrame decodes the file itself.
            JalvoMexActivity.this.imageLoader.loadImage("file://" + JalvoMexActivity.this.framesDir + "/" + index + ".jpg", new ImageLoadingListener() {
                public void onLoadingStarted(String imageUri, View view) {
                }

                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    FrameRenderer.this.composeFrame(null, index);
                }

                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    FrameRenderer.this.composeFrame(loadedImage, index);
                }

                public void onLoadingCancelled(String imageUri, View view) {
                    FrameRenderer.this.composeFrame(null, index);
                }
            });
        }

        // Draws the frame, the stickers, the theme and the sticker layer into one bitmap
        public void composeFrame(Bitmap bitmap, int index) {
            String framePath = "file://" + JalvoMexActivity.this.framesDir + "/" + index + ".jpg";
            Options options;
            // Same two-pass decode as renderFrame, sampled down toward the square size.
            if (bitmap == null) {
                options = new Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(framePath.replace("file://", ""), options);
                options.inSampleSize = JalvoMexActivity.calculateSampleSize(options, JalvoMexActivity.this.screenWidth, JalvoMexActivity.this.screenHeight);
                options.inJustDecodeBounds = false;

                bitmap = BitmapFactory.decodeFile(framePath.replace("file://", ""), options);
            }

            if (AppData.selectedIndex != -1) {
                bitmap = new ImageFilter(JalvoMexActivity.this.context, bitmap).applyEffect(AppData.selectedIndex, false);
            }
            // The photo is drawn at 0,0 without further scaling onto a new square ARGB bitmap,
            // which becomes composed for saveNextFrame.
            if (bitmap != null) {
                this.composed = Bitmap.createBitmap(JalvoMexActivity.this.screenWidth, JalvoMexActivity.this.screenHeight, Config.ARGB_8888);
                Canvas canvas = new Canvas(this.composed);
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                if (JalvoMexActivity.stickers.size() != 0) {
                    for (int i = 0; i < JalvoMexActivity.stickers.size(); i++) {
                        SingleFingerView singleFingerView = ((StickerEntry) JalvoMexActivity.stickers.get(i)).view;
                        // Each image sticker is resized to its current image size, rotated by the
                        // view's rotation, and drawn with its top-left corner at the view's image
                        // position.
                        int initx = (int) singleFingerView.getImageX();
                        int inity = (int) singleFingerView.getImageY();
                        int width = singleFingerView.getImageWidth();
                        int height = singleFingerView.getImageHeight();
                        int angle = (int) singleFingerView.getRotation();
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) singleFingerView.getBitmapDrawable();
                        if (bitmapDrawable.getBitmap() != null) {
                            canvas.drawBitmap(JalvoMexActivity.this.rotateBitmap(bitmapDrawable.getBitmap(), angle, width, height), (float) initx, (float) inity, null);
                        }
                    }
                }
                if (this.themeBitmap != null) {
                    canvas.drawBitmap(this.themeBitmap, 0.0f, 0.0f, null);
                }

                // Edit mode is dropped on the selected stickers before the layer is captured.
                JalvoMexActivity.this.stickerCallback.onStickerTouch();
                JalvoMexActivity.stickerBitmap = JalvoMexActivity.this.captureView(JalvoMexActivity.this.stickerLayer);
                if (JalvoMexActivity.stickerBitmap != null) {
                    canvas.drawBitmap(JalvoMexActivity.stickerBitmap, 0.0f, 0.0f, null);
                }
            }
            saveNextFrame();
        }

        /**
         * composed is null only if no frame has been composed yet; such frames are skipped without
         * using a number. Otherwise the bitmap is written as frame_ plus frameNumber in five
         * digits, so the first save is frame_00001.jpg, at JPEG quality 70.
         */
        private void saveNextFrame() {
            if (this.composed == null) {
                JalvoMexActivity.this.frameIndex = JalvoMexActivity.this.frameIndex + 1;
                if (JalvoMexActivity.this.frameIndex < JalvoMexActivity.this.frameCount) {
                    startRendering();
                } else {
                    new ThumbnailTask().execute(new Void[0]);
                }
                return;
            }
            File parent = new File(JalvoMexActivity.this.storyDir);
            if (!parent.exists()) {
                parent.mkdirs();
            }
            File file = new File(parent, "frame_" + String.format(Locale.US, "%05d", Integer.valueOf(JalvoMexActivity.this.frameNumber)) + ".jpg");

            // frameNumber advances before the write, so a failed write still uses up its number.
            JalvoMexActivity.this.frameNumber = JalvoMexActivity.this.frameNumber + 1;
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    this.composed.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                    out.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                    out.close();
                    JalvoMexActivity.this.frameIndex = JalvoMexActivity.this.frameIndex + 1;
                    if (JalvoMexActivity.this.frameIndex < JalvoMexActivity.this.frameCount) {
                        startRendering();
                    } else {
                        new ThumbnailTask().execute(new Void[0]);
                    }
                    return;
                }
            } catch (Exception e5) {
                e5.printStackTrace();
                JalvoMexActivity.this.frameIndex = JalvoMexActivity.this.frameIndex + 1;
                if (JalvoMexActivity.this.frameIndex < JalvoMexActivity.this.frameCount) {
                    startRendering();
                } else {
                    new ThumbnailTask().execute(new Void[0]);
                }
                return;
            }
            // After a save the next photo is loaded, or ThumbnailTask runs once frameIndex reaches
            // frameCount; with 5 photos, ThumbnailTask follows the save for frameIndex 4.
            JalvoMexActivity.this.frameIndex = JalvoMexActivity.this.frameIndex + 1;
            if (JalvoMexActivity.this.frameIndex < JalvoMexActivity.this.frameCount) {
                startRendering();
            } else {
                new ThumbnailTask().execute(new Void[0]);
            }
        }

        /**
         * Runs between frame saving and encoding; its onPostExecute clears the edit packs,
         * recycles the preview bitmap and starts CreateVideoTask.
         */
        class ThumbnailTask extends AsyncTask<Void, Void, Boolean> {
            ThumbnailTask() {
            }

            // Copies the first frame to frame_00000.jpg
            protected Boolean doInBackground(Void... params) {
                Bitmap bitmap;
                FileOutputStream stream;
                try {
                    File parent = new File(JalvoMexActivity.this.storyDir);
                    File file = null;
                    if (parent.exists()) {
                        // file stays null when storyDir does not exist; opening the stream then
                        // throws, and the task returns true without writing anything.
                        file = new File(parent, "frame_" + String.format(Locale.US, "%05d", Integer.valueOf(0)) + ".jpg");
                    }
                    try {
                        stream = new FileOutputStream(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                } catch (Exception e2) {
                    return false;
                }
                try {
                    // A failed decode or write is only printed, and the result is still true.
                    bitmap = BitmapFactory.decodeFile(JalvoMexActivity.this.storyDir + "/frame_00001.jpg");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    stream.flush();
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        stream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
                return true;
            }

            protected void onPostExecute(Boolean result) {
                onThumbnailDone(result);
            }

            protected void onThumbnailDone(Boolean result) {
                super.onPostExecute(result);
                // With the edit packs cleared, the next onResume rebuilds them from
                // AppData.videoList.
                AppData.editPacks.clear();
                if (JalvoMexActivity.this.previewBitmap != null) {
                    JalvoMexActivity.this.previewBitmap.recycle();
                }
                if (JalvoMexActivity.this.imageLoader != null) {
                    JalvoMexActivity.this.imageLoader.clearMemoryCache();
                    JalvoMexActivity.this.imageLoader.stop();
                }
                // The frames are all saved; CreateVideoTask shows its own progress dialog.
                JalvoMexActivity.this.progressDialog.dismiss();
                new CreateVideoTask().execute(new Void[0]);
            }
        }
    }
}
