/*
 * Lets the user edit each photo in AppData.videoList in turn: touch gestures pan, pinch-zoom and
 * rotate the photo through an ImageView matrix, a DrawingView holds drawn paths, a ColorMatrix
 * filter applies brightness, contrast and saturation, and a FrameLayout holds movable text
 * stickers. Each photo's edits are stored in AppData.editPacks at the same index as its photo. The
 * working copy is editState, filled by loadPhoto and written back by saveState when the user
 * changes photo or leaves through the save paths. The draw, adjust and text panels open in
 * panelContainer, and onBackPressed closes the open one before it ever finishes. When the caller
 * passes viewsave 1, the frame is rendered to a JPEG before each step, and nextAction decides what
 * happens after the write.
 */
package jalvomex.weddingmoviemaker.images.editpack;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import java.util.ArrayList;

import jalvomex.weddingmoviemaker.R;
import jalvomex.weddingmoviemaker.editor.text.TextEditListener;
import jalvomex.weddingmoviemaker.editor.text.TextStickerView;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;
import jalvomex.weddingmoviemaker.tovideo.utils.PreferenceManager;
import jalvomex.weddingmoviemaker.tovideo.view.CustomTextView;
import jalvomex.weddingmoviemaker.tovideo.view.SizedFrameLayout;

@SuppressLint("NewApi")
public class PhotoEditorActivity extends android.support.v7.app.AppCompatActivity implements OnTouchListener, TextEditListener
{
    CustomTextView titleText;
    CustomTextView counterText;
    private ImageLoader imageLoader;
    DrawingView drawingView;
    FrameLayout textLayer;
    SizedFrameLayout frameView;
    EditState editState;
    int photoCount;
    ImageView adjustmentButton;
    ImageView backButton;
    ImageView nextButton;
    ImageView photoView;
    ImageView drawButton;
    ImageView nextPhotoButton;
    ImageView previousPhotoButton;
    ImageView textButton;
    int frameHeight;
    int frameWidth;
    LinearLayout bottomView;
    LinearLayout editMenu;
    LinearLayout panelContainer;
    RelativeLayout titleBar;
    AdjustmentPanel adjustmentPanel = null;
    private float startRotation = 0.0f;
    DrawPanel drawPanel = null;
    Handler handler = new Handler();
    /**
     * Finger positions recorded when a second pointer goes down. It is cleared on down and up, and
     * a non-null value lets a two-finger move also rotate.
     */
    private float[] lastEvent = null;
    /**
     * Live transform of photoView. It is rebuilt from savedMatrix on each move and copied into
     * editState.matrix after every touch event.
     */
    private Matrix matrix = new Matrix();
    ArrayList<Matrix> matrixList = new ArrayList<>();
    private PointF mid = new PointF();
    /**
     * Gesture mode set in onTouch: 0 idle, 1 one-finger drag, 2 two-finger pinch.
     */
    private int mode = 0;
    private float newRotation = 0.0f;
    /**
     * Finger spacing when the pinch began. The zoom factor is newDist divided by this value.
     */
    private float oldDist = 1.0f;
    /**
     * Index into both AppData.videoList and AppData.editPacks of the photo being edited.
     */
    int position = 0;

    /**
     * Hides the title bar and edit menu so the panel has the screen. onBackPressed shows them
     * again when the panel closes.
     */
    View.OnClickListener adjustmentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoEditorActivity.this.titleBar.setVisibility(View.GONE);
            PhotoEditorActivity.this.editMenu.setVisibility(View.GONE);
            PhotoEditorActivity.this.showAdjustMenu();
        }
    };
    View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoEditorActivity.this.onBackPressed();
        }
    };
    OnClickListener drawClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoEditorActivity.this.titleBar.setVisibility(View.GONE);
            PhotoEditorActivity.this.editMenu.setVisibility(View.GONE);
            PhotoEditorActivity.this.showDrawMenu();
        }
    };
    /**
     * With viewSave 0, commits the edits straight to editPacks and returns the position to the
     * caller. Otherwise it renders the frame first, and nextAction 0 makes saveBitmap save the
     * state and leave.
     */
    OnClickListener nextClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PhotoEditorActivity.this.viewSave == 0) {
                PhotoEditorActivity.this.saveState(PhotoEditorActivity.this.position);
                Intent stateIntent = new Intent();
                stateIntent.putExtra("position", PhotoEditorActivity.this.position);
                PhotoEditorActivity.this.setResult(RESULT_OK, stateIntent);
                PhotoEditorActivity.this.finish();
                return;
            }
            PhotoEditorActivity.this.nextAction = 0;
            PhotoEditorActivity.this.captureAndSave();
        }
    };
    /**
     * With viewSave 1, the current frame is written to disk before stepping; nextAction 2 makes
     * saveBitmap call showNext afterwards.
     */
    OnClickListener nextPhotoClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PhotoEditorActivity.this.viewSave == 0) {
                PhotoEditorActivity.this.showNext();
            } else {
                PhotoEditorActivity.this.nextAction = 2;
                PhotoEditorActivity.this.captureAndSave();
            }
        }
    };
    /**
     * Mirrors nextPhotoClick, with nextAction 1 leading to showPrevious.
     */
    OnClickListener previousPhotoClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PhotoEditorActivity.this.viewSave == 0) {
                PhotoEditorActivity.this.showPrevious();
            } else {
                PhotoEditorActivity.this.nextAction = 1;
                PhotoEditorActivity.this.captureAndSave();
            }
        }
    };
    /**
     * Each tap opens the text panel and adds one fresh sticker to the text layer.
     */
    OnClickListener textClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoEditorActivity.this.titleBar.setVisibility(View.GONE);
            PhotoEditorActivity.this.editMenu.setVisibility(View.GONE);
            PhotoEditorActivity.this.showTextMenu();
            PhotoEditorActivity.this.addTextView();
        }
    };
    /**
     * Snapshot of matrix taken when a gesture starts. Each move rebuilds from it, so scale and
     * offset are measured from the gesture start and do not pile up event by event.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Sticker that panel actions (color, texture, font, layout) apply to; null means none is
     * selected.
     */
    TextStickerView selectedText = null;
    private PointF start = new PointF();
    TextPanel textPanel = null;
    /**
     * Read from the "viewsave" extra. With 1, steps and Next render the frame to a JPEG, and
     * loadPhoto starts each photo from a default state.
     */
    int viewSave = 0;
    /**
     * Step saveBitmap takes after writing: 1 goes to the previous photo, 2 to the next, and any
     * other value saves the state and goes back.
     */
    int nextAction = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        if (getIntent().getExtras() != null) {
            this.position = getIntent().getIntExtra("position", 0);
            this.viewSave = getIntent().getIntExtra("viewsave", 0);
        }
        // The loader must exist before loadCurrentPhoto, and initViews must run before any load
        // because showBitmap reads the frame size it sets.
        initImageLoader();
        initViews();
        // Counter total and the upper bound used by showNext.
        this.photoCount = AppData.videoList.size();
        if (AppData.editPacks.size() <= 0) {
            resetEditStates();
        }
        // Checked again because resetEditStates leaves editPacks empty when videoList is empty; in
        // that case nothing is loaded.
        if (AppData.editPacks.size() > 0) {
            // loadPhoto has to fill editState first, because the asynchronous showBitmap and the
            // three refresh calls all read it.
            loadPhoto(this.position);
            loadCurrentPhoto();
            refreshDrawing();
            applyColorFilter();
            restoreTextViews();
        }
        updateCounter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds default packs if editPacks was cleared or emptied while the activity was away.
        if (AppData.editPacks == null || AppData.editPacks.size() <= 0) {
            resetEditStates();
        }
    }

    /**
     * Builds a fresh editState for the photo at position. The stored matrix is copied into a new
     * Matrix, so gestures leave the pack alone until saveState. The path and text lists are new
     * lists holding the same elements.
     */
    void loadPhoto(int position) {
        this.editState = new EditState();
        if (this.viewSave == 1) {
            // the saved frame already holds this photo's edits: start from it, not again on it
            this.editState.saturation = 256;
            return;
        }
        // A null stored matrix is left null here, so showBitmap computes a centred fit on first
        // display.
        if (AppData.editPacks.get(position).matrix != null) {
            this.editState.matrix = new Matrix(AppData.editPacks.get(position).matrix);
        }
        this.editState.brightness = AppData.editPacks.get(position).brightness;
        this.editState.contrast = AppData.editPacks.get(position).contrast;
        this.editState.saturation = AppData.editPacks.get(position).saturation;
        if (AppData.editPacks.get(position).drawPaths != null) {
            this.editState.drawPaths = new ArrayList<>();
            this.editState.drawPaths.addAll(AppData.editPacks.get(position).drawPaths);
        }
        if (AppData.editPacks.get(position).textStates != null) {
            this.editState.textStates = new ArrayList<>();
            this.editState.textStates.addAll(AppData.editPacks.get(position).textStates);
        }
    }

    void initViews() {
        this.titleBar = (RelativeLayout) findViewById(R.id.ll_title_bar);
        this.titleText = (CustomTextView) findViewById(R.id.toolbar_title);
        setTitle();
        this.backButton = (ImageView) findViewById(R.id.ivBtnBack);
        this.backButton.setOnClickListener(this.backClick);
        this.nextButton = (ImageView) findViewById(R.id.ivBtnNext);
        this.nextButton.setOnClickListener(this.nextClick);
        this.frameView = (SizedFrameLayout) findViewById(R.id.fl_view);
        IGridLines gridLines = (IGridLines) findViewById(R.id.gridlines);
        this.photoView = (ImageView) findViewById(R.id.iv_matrix);
        this.photoView.setOnTouchListener(this);
        this.previousPhotoButton = (ImageView) findViewById(R.id.ivbtn_previous_photo);
        this.previousPhotoButton.setOnClickListener(this.previousPhotoClick);
        this.nextPhotoButton = (ImageView) findViewById(R.id.ivbtn_next_photo);
        this.nextPhotoButton.setOnClickListener(this.nextPhotoClick);
        this.counterText = (CustomTextView) findViewById(R.id.tv_no_photos);
        // Width and height both come from getSquareWidth, so the editing frame is square.
        this.frameWidth = PreferenceManager.getSquareWidth();
        this.frameHeight = PreferenceManager.getSquareWidth();
        LayoutParams mLayoutParams = new LayoutParams(this.frameWidth, this.frameHeight, Gravity.CENTER);
        this.frameView.setLayoutParams(mLayoutParams);
        gridLines.setLayoutParams(mLayoutParams);
        // New LayoutParams have zero margins, so the grid bounds extend 32 px past each side. For
        // a 1080 px frame this is (-32, -32, 1112, 1112).
        gridLines.setBounds(new RectF((float) (mLayoutParams.leftMargin - 32), (float) (mLayoutParams.topMargin - 32), (float) (mLayoutParams.width + 32), (float) (mLayoutParams.height + 32)));
        // The drawing view is added to frameView before the text layer, so text stickers sit above
        // the drawn paths and both are included when frameView is drawn in captureAndSave.
        createDrawingView(mLayoutParams.width, mLayoutParams.height);
        createOverlayLayer(mLayoutParams.width, mLayoutParams.height);
        this.bottomView = (LinearLayout) findViewById(R.id.ll_bottom_view);
        this.editMenu = (LinearLayout) findViewById(R.id.ll_edit_menu);
        this.panelContainer = (LinearLayout) findViewById(R.id.ll_inflate_view);
        this.textButton = (ImageView) findViewById(R.id.ivbtn_text);
        this.textButton.setOnClickListener(this.textClick);
        this.drawButton = (ImageView) findViewById(R.id.ivbtn_draw);
        this.drawButton.setOnClickListener(this.drawClick);
        this.adjustmentButton = (ImageView) findViewById(R.id.ivbtn_adjustment);
        this.adjustmentButton.setOnClickListener(this.adjustmentClick);
    }

    public void setTitle() {
        this.titleText.setText("Edit Photo");
    }

    void loadCurrentPhoto() {
        String path;
        if (AppData.videoList.get(this.position).isFile) {
            path = "file://" + AppData.videoList.get(this.position).path;
        } else {
            path = AppData.videoList.get(this.position).path;
        }
        loadImage(path);
    }

    /**
     * Loads asynchronously, and every outcome reaches showBitmap. Failure and cancellation pass
     * null, so showBitmap decodes the image itself.
     */
    void loadImage(final String path) {
        this.imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                PhotoEditorActivity.this.showBitmap(null, path);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                PhotoEditorActivity.this.showBitmap(loadedImage, path);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                PhotoEditorActivity.this.showBitmap(null, path);
            }
        });
    }

    void showBitmap(Bitmap bm, String originalPath) {
        // Fallback decode in two passes: read only the bounds, pick a power-of-two sample size for
        // the frame, then decode for real.
        if (bm == null) {
            Options options;
            if (AppData.videoList.get(this.position).isFile) {
                String path = AppData.videoList.get(this.position).path;
                options = new Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = calculateInSampleSize(options, this.frameWidth, this.frameHeight);
                options.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFile(path, options);
            } else {
                String path = AppData.videoList.get(this.position).path;
                options = new Options();
                options.inJustDecodeBounds = true;
                // The stream is opened twice because the bounds pass consumes the first one. An
                // IOException on either open is printed, and decoding goes on with whatever
                // options or bitmap it has.
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(path))) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                options.inSampleSize = calculateInSampleSize(options, this.frameWidth, this.frameHeight);
                options.inJustDecodeBounds = false;
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(path))) {
                    bm = BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        this.photoView.setImageBitmap(bm);
        // First display: scale by the larger of the two ratios so the image covers the whole
        // frame, then centre it. For a 1000×1000 frame and a 2000×1500 image, wscale 0.5 and
        // hscale 0.667 give a scale of 0.667 and a 1333×1000 image, shifted x by 500−666.7,
        // truncated to −166, and y by 0.
        if (this.editState.matrix == null) {
            float scale;
            int width = this.photoView.getDrawable().getIntrinsicWidth();
            int height = this.photoView.getDrawable().getIntrinsicHeight();
            float wscale = ((float) this.frameWidth) / ((float) width);
            float hscale = ((float) this.frameHeight) / ((float) height);
            if (wscale >= hscale) {
                scale = wscale;
            } else {
                scale = hscale;
            }
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            m.postTranslate((float) ((int) (((float) (this.frameWidth / 2)) - ((((float) width) * scale) / 2.0f))), (float) ((int) (((float) (this.frameHeight / 2)) - ((((float) height) * scale) / 2.0f))));
            this.editState.matrix = new Matrix(m);
            this.matrix = new Matrix(this.editState.matrix);
            this.photoView.setImageMatrix(this.matrix);
            return;
        }
        // The photo already has a transform; a copy goes to matrix so gestures work on it.
        this.matrix = new Matrix(this.editState.matrix);
        this.photoView.setImageMatrix(this.matrix);
    }

    void updateCounter() {
        // Shows a 1-based index, for example "3 of 5" at position 2.
        this.counterText.setText(Integer.toString(this.position + 1) + " of " + Integer.toString(this.photoCount));
    }

    /**
     * Renders the current frameView into an ARGB bitmap the size of the frame. The write runs 100
     * ms later on the handler, and the position used is the one current at that moment.
     */
    void captureAndSave() {
        Bitmap bitmap = Bitmap.createBitmap(this.frameWidth, this.frameHeight, Config.ARGB_8888);
        this.frameView.draw(new Canvas(bitmap));
        this.handler.postDelayed(new DelayedBitmapDraw(bitmap), 100);
    }

    void saveBitmap(int pos, Bitmap bm) {
        try {
            String fname = getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
            // Writes "<pos>.jpg" into the app folder's temp directory on external storage. Nothing
            // here creates that folder, so if it is missing, opening the stream throws and the
            // outer catch prints the error.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + fname + "/", "" + pos + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 70; the bitmap keeps the frame's square size.
                bm.compress(CompressFormat.JPEG, 70, out);
                out.flush();
                out.close();
                // the loader keeps file:// images in memory and on disk: drop the old picture
                this.imageLoader.clearMemoryCache();
                this.imageLoader.clearDiskCache();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                out.close();
            }
        } catch (Exception e2) {
            try {
                e2.printStackTrace();
            } catch (Exception e3) {
            }
        }
        // a failed save still steps once, below, as a saved one does
        if (this.nextAction == 1) {
            showPrevious();
        } else if (this.nextAction == 2) {
            showNext();
        } else {
            // Saves the state, then onBackPressed finishes with the position unless a panel is
            // still open.
            saveState(this.position);
            onBackPressed();
        }
    }

    void showPrevious() {
        // Moves first and checks after. At position 0 the index becomes −1 and is reset to 0, with
        // no save or reload.
        this.position--;
        if (this.position >= 0) {
            // The photo being left is one above the new position; its edits are stored before the
            // new photo's state replaces editState.
            int prevIndex = this.position + 1;
            saveState(prevIndex);
            // loadPhoto runs before loadImage because the asynchronous showBitmap reads
            // editState.matrix.
            loadPhoto(this.position);
            String path;
            if (AppData.videoList.get(this.position).isFile) {
                path = "file://" + AppData.videoList.get(this.position).path;
            } else {
                path = AppData.videoList.get(this.position).path;
            }
            loadImage(path);
            updateCounter();
            refreshDrawing();
            applyColorFilter();
            restoreTextViews();
            return;
        }
        this.position = 0;
    }

    void showNext() {
        // Past the last photo, the index is clamped back to photoCount−1 with nothing saved or
        // reloaded.
        this.position++;
        if (this.position < this.photoCount) {
            // The photo being left is one below the new position.
            int prevIndex = this.position - 1;
            saveState(prevIndex);
            loadPhoto(this.position);
            String path;
            if (AppData.videoList.get(this.position).isFile) {
                path = "file://" + AppData.videoList.get(this.position).path;
            } else {
                path = AppData.videoList.get(this.position).path;
            }
            loadImage(path);
            updateCounter();
            refreshDrawing();
            applyColorFilter();
            restoreTextViews();
            return;
        }
        this.position = this.photoCount - 1;
    }

    private void refreshDrawing() {
        // Replaces whatever the drawing view shows with editState's paths, which also drops
        // strokes that were never applied.
        if (this.drawingView != null) {
            this.drawingView.clearPaths();
            this.drawingView.setPathArr(this.editState.drawPaths);
        }
    }

    private void applyColorFilter() {
        // postConcat applies each new matrix after the earlier ones, so pixels get brightness,
        // then contrast, then saturation. The stored contrast is divided by 100, so a contrast of
        // 50 becomes 0.5.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.postConcat(brightnessMatrix(this.editState.brightness));
        colorMatrix.postConcat(contrastMatrix(this.editState.contrast / 100.0f));
        colorMatrix.postConcat(saturationMatrix(this.editState.saturation));
        this.photoView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Rebuilds every sticker from editState.textStates after clearing the layer, so no stickers
     * carry over from the previous photo.
     */
    private void restoreTextViews() {
        if (this.textLayer != null) {
            this.textLayer.removeAllViews();
            if (this.editState.textStates != null) {
                int count = this.editState.textStates.size();
                for (int i = 0; i < count; i++) {
                    this.selectedText = null;
                    TextStickerView textView = new TextStickerView(this, "Some Text Here...");
                    textView.setControlIcons(R.drawable.ic_photo_tview_zoom, R.drawable.ic_photo_tview_delete, R.drawable.border_textview, AppData.dpToPx(24));
                    textView.setText(this.editState.textStates.get(i).text);
                    textView.setTextColor(this.editState.textStates.get(i).color);
                    String font = this.editState.textStates.get(i).fontStyle;
                    // An empty font name keeps the sticker's default typeface. A font that fails
                    // to load is ignored and the default stays.
                    if (!font.equals("")) {
                        try {
                            textView.setTextFont(Typeface.createFromAsset(getAssets(), font), font);
                        } catch (Exception e) {
                        }
                    }
                    textView.restoreLayout(this.editState.textStates.get(i).layoutParams, this.editState.textStates.get(i).rotation);
                    this.textLayer.addView(textView);
                    this.selectedText = null;
                    // Restored stickers start unselected, with their borders hidden.
                    textView.hideBorder();
                }
            }
        }
    }

    /**
     * Writes the working state into pack i; the matrix is copied so later gestures don't change
     * the stored one.
     */
    private void saveState(int i) {
        AppData.editPacks.get(i).matrix = new Matrix(this.editState.matrix);
        // A null path list leaves the pack's earlier paths in place.
        if (this.editState.drawPaths != null) {
            AppData.editPacks.get(i).drawPaths = new ArrayList<>();
            AppData.editPacks.get(i).drawPaths.addAll(this.editState.drawPaths);
        }
        AppData.editPacks.get(i).brightness = this.editState.brightness;
        AppData.editPacks.get(i).contrast = this.editState.contrast;
        AppData.editPacks.get(i).saturation = this.editState.saturation;
        // Text is captured from the live stickers on the layer, not from editState.textStates.
        // Every child is cast to TextStickerView, so the layer must hold only stickers.
        if (this.textLayer != null) {
            int count = this.textLayer.getChildCount();
            AppData.editPacks.get(i).textStates = new ArrayList<>();
            for (int j = 0; j < count; j++) {
                TextStickerView text = (TextStickerView) this.textLayer.getChildAt(j);
                TextState textState = new TextState();
                textState.layoutParams = text.getTextParams();
                textState.rotation = text.getTextRotation();
                textState.color = text.getTextColor();
                textState.text = text.getTextString();
                textState.fontStyle = text.getTextFontStyle();
                AppData.editPacks.get(i).textStates.add(textState);
            }
        }
    }

    /**
     * Preview only: editState is untouched. Closing the panel through onBackPressed reapplies the
     * stored values, so a preview that was never applied is dropped.
     */
    public void setColorMatrix(ColorMatrix cm) {
        this.photoView.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    /**
     * Stores the panel's paths, or keeps the old ones for null. onBackPressed then closes the draw
     * panel and redraws from editState.
     */
    public void applyDrawPaths(ArrayList<DrawPath> paths) {
        if (paths != null) {
            this.editState.drawPaths = new ArrayList<>();
            this.editState.drawPaths.addAll(paths);
        }
        onBackPressed();
    }

    /**
     * Stores the values that onBackPressed's applyColorFilter then shows.
     */
    public void applyAdjustments(int brightness, int contrast, int saturation) {
        this.editState.brightness = brightness;
        this.editState.contrast = contrast;
        this.editState.saturation = saturation;
        onBackPressed();
    }

    /**
     * Snapshots every sticker on the layer into editState, then closes the text panel.
     */
    public void applyTextState() {
        if (this.textLayer != null) {
            int count = this.textLayer.getChildCount();
            this.editState.textStates = new ArrayList<>();
            for (int j = 0; j < count; j++) {
                TextStickerView text = (TextStickerView) this.textLayer.getChildAt(j);
                TextState textState = new TextState();
                textState.layoutParams = text.getTextParams();
                textState.rotation = text.getTextRotation();
                textState.color = text.getTextColor();
                textState.text = text.getTextString();
                textState.fontStyle = text.getTextFontStyle();
                this.editState.textStates.add(textState);
            }
        }
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 12 matches openTextEditor. The result is read from TEditTextActivity's
        // static fields, not from the intent.
        if (resultCode == RESULT_OK && requestCode == 12 && this.selectedText != null) {
            this.selectedText.updateText(TEditTextActivity.resultText.toString(), TEditTextActivity.resultStyle.toString());
            // If the edited text came back empty, onBackPressed with the text panel open removes
            // that sticker.
            if (this.selectedText.getTextString().equals("")) {
                onBackPressed();
            }
        }
    }

    void showDrawMenu() {
        // The drawing view is kept in state 1 while the panel is open; hideDrawMenu sets it back
        // to 0.
        setDrawingState(1);
        this.drawPanel = new DrawPanel(this, this.drawingView, this.position);
        this.panelContainer.addView(this.drawPanel.getView());
        this.panelContainer.setVisibility(View.VISIBLE);
    }

    void hideDrawMenu() {
        setDrawingState(0);
        this.panelContainer.removeAllViews();
        this.drawPanel = null;
    }

    void showAdjustMenu() {
        this.adjustmentPanel = new AdjustmentPanel(this);
        // Seeds the sliders with the stored values, so reopening the panel shows the current
        // adjustment.
        this.adjustmentPanel.setValues(this.editState.brightness, this.editState.contrast, this.editState.saturation);
        this.panelContainer.addView(this.adjustmentPanel.getView());
        this.panelContainer.setVisibility(View.VISIBLE);
    }

    void hideAdjustMenu() {
        this.panelContainer.removeAllViews();
        this.adjustmentPanel = null;
    }

    void showTextMenu() {
        this.textPanel = new TextPanel(this);
        this.panelContainer.addView(this.textPanel.getView());
        this.panelContainer.setVisibility(View.VISIBLE);
    }

    void hideTextMenu() {
        this.panelContainer.removeAllViews();
        this.textPanel = null;
    }

    /**
     * Closes the first open panel it finds, checking draw, then adjust, then text, and finishes
     * only when none is open. Finishing here does not call saveState, so the current photo's edits
     * reach editPacks only through the Next or save paths.
     */
    @Override
    public void onBackPressed() {
        if (this.drawPanel != null) {
            this.titleBar.setVisibility(View.VISIBLE);
            hideDrawMenu();
            this.editMenu.setVisibility(View.VISIBLE);
            refreshDrawing();
        } else if (this.adjustmentPanel != null) {
            this.titleBar.setVisibility(View.VISIBLE);
            hideAdjustMenu();
            this.editMenu.setVisibility(View.VISIBLE);
            applyColorFilter();
        } else if (this.textPanel != null) {
            this.titleBar.setVisibility(View.VISIBLE);
            // A selected sticker left with empty text is removed instead of kept.
            if (this.selectedText != null) {
                if (this.selectedText.getTextString().equals("")) {
                    this.textLayer.removeView(this.selectedText);
                } else {
                    this.selectedText.hideBorder();
                }
            }
            this.selectedText = null;
            hideTextMenu();
            this.editMenu.setVisibility(View.VISIBLE);
        } else {
            // Returns the current index to the caller under "position".
            Intent stateIntent = new Intent();
            stateIntent.putExtra("position", this.position);
            setResult(RESULT_OK, stateIntent);
            finish();
        }
    }

    private void createDrawingView(int w, int h) {
        this.drawingView = new DrawingView(this, 0, w, h);
        this.drawingView.setDrawingCacheEnabled(true);
        this.frameView.addView(this.drawingView);
        setDrawingState(0);
    }

    private void setDrawingState(int i) {
        if (this.drawingView != null) {
            this.drawingView.setViewState(i);
        }
    }

    /**
     * Returns a power of two, 1 or more, that keeps both decoded sides at or above the requested
     * size. For a 4000×3000 image and 1000×1000: halves 2000×1500; at 1 both exceed, so it becomes
     * 2; 1000 is not above 1000, so it stops at 2 and decodes 2000×1500. An image that fits
     * already returns 1.
     */
    public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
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

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // The mask drops the pointer index bits so secondary-pointer actions match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.savedMatrix.set(this.matrix);
                this.start.set(event.getX(), event.getY());
                this.mode = 1;
                this.lastEvent = null;
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture mode and rotation tracking.
            case MotionEvent.ACTION_POINTER_UP:
                this.mode = 0;
                this.lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pinch: scale is newDist divided by oldDist, about the midpoint and from
                // savedMatrix; for example, 200 px growing to 300 px gives ×1.5. Spacing of 10 px
                // or less is ignored.
                if (this.mode != 1 && this.mode == 2) {
                    float newDist = spacing(event);
                    if (newDist > 10.0f) {
                        this.matrix.set(this.savedMatrix);
                        float scale = newDist / this.oldDist;
                        this.matrix.postScale(scale, scale, this.mid.x, this.mid.y);
                    }
                    // Rotation is the change in finger angle since the second finger went down,
                    // for example 30° to 45° gives 15°. It is applied after the scale, with the
                    // pivot estimated from the translation plus half the view size times
                    // values[0].
                    if (this.lastEvent != null && event.getPointerCount() == 2) {
                        this.newRotation = rotation(event);
                        float r = this.newRotation - this.startRotation;
                        float[] values = new float[9];
                        this.matrix.getValues(values);
                        float tx = values[2];
                        float ty = values[5];
                        float scaleX = values[0];
                        this.matrix.postRotate(r, tx + ((float) (view.getWidth() / 2)) * scaleX, scaleX * ((float) (view.getHeight() / 2)) + ty);
                        break;
                    }
                }
                // Any move not finished by the pinch branch pans: savedMatrix moved by the
                // finger's offset from the down point.
                this.matrix.set(this.savedMatrix);
                this.matrix.postTranslate(event.getX() - this.start.x, event.getY() - this.start.y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch mode and midpoint are set only when the fingers are more than 10 px
                // apart. The finger positions and start angle are recorded either way.
                this.oldDist = spacing(event);
                if (this.oldDist > 10.0f) {
                    this.savedMatrix.set(this.matrix);
                    midPoint(this.mid, event);
                    this.mode = 2;
                }
                this.lastEvent = new float[4];
                this.lastEvent[0] = event.getX(0);
                this.lastEvent[1] = event.getX(1);
                this.lastEvent[2] = event.getY(0);
                this.lastEvent[3] = event.getY(1);
                this.startRotation = rotation(event);
                break;
            default:
                break;
        }
        // Every event, up events included, stores a copy in editState so saveState always sees the
        // latest transform. Returning true keeps the rest of the gesture's events coming.
        view.setImageMatrix(this.matrix);
        this.editState.matrix = new Matrix(this.matrix);
        return true;
    }

    /**
     * Straight-line distance in pixels between the first two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    private void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
    }

    /**
     * Angle in degrees, −180 to 180, of the line from pointer 1 to pointer 0.
     */
    private float rotation(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2((double) (event.getY(0) - event.getY(1)), (double) (event.getX(0) - event.getX(1))));
    }

    /**
     * Adds b to red, green and blue on the 0–255 scale and leaves alpha alone; b = 40 lifts each
     * channel by 40.
     */
    public ColorMatrix brightnessMatrix(int b) {
        int bright = b * 1;
        return new ColorMatrix(new float[]{1.0f, 0.0f, 0.0f, 0.0f, (float) bright, 0.0f, 1.0f, 0.0f, 0.0f, (float) bright, 0.0f, 0.0f, 1.0f, 0.0f, (float) bright, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
    }

    /**
     * Multiplies RGB by c+1 and offsets by 255·(0.5−0.5(c+1)), which is −127.5c, so mid-grey stays
     * fixed. With c = 0.5, the gain is 1.5 and the offset −63.75: 127.5 stays 127.5 and 200
     * becomes 236.25. With c = 0 the matrix is the identity.
     */
    public ColorMatrix contrastMatrix(float c) {
        float con = c;
        float f = 1.0f;
        float scale = (-0.5f * (((float) con) + 1.0f)) + 0.5f;
        float[] array = new float[20];
        array[0] = ((float) con) + 1.0f;
        array[1] = 0.0f;
        array[2] = 0.0f;
        array[3] = 0.0f;
        array[4] = 255.0f * scale;
        array[5] = 0.0f;
        array[6] = ((float) con) + 1.0f;
        array[7] = 0.0f;
        array[8] = 0.0f;
        array[9] = 255.0f * scale;
        array[10] = 0.0f;
        array[11] = 0.0f;
        // Blue gets the same c+1 gain as red and green; the condition only keeps 1 when c is 0.
        if (((float) con) + 1.0f != 1.0f) {
            f = ((float) con) + 1.0f;
        }
        array[12] = f;
        array[13] = 0.0f;
        array[14] = 255.0f * scale;
        array[15] = 0.0f;
        array[16] = 0.0f;
        array[17] = 0.0f;
        array[18] = 1.0f;
        array[19] = 0.0f;
        return new ColorMatrix(array);
    }

    public ColorMatrix saturationMatrix(int sat) {
        ColorMatrix saturation = new ColorMatrix();
        // 256 gives 1.0, no change; 0 gives full greyscale; 128 gives half saturation.
        saturation.setSaturation(((float) sat) / 256.0f);
        return saturation;
    }

    private void initImageLoader() {
        if (this.imageLoader == null) {
            // Images are cached in memory, through weak references, and on disk, and decoded as
            // RGB_565. saveBitmap clears both caches so an overwritten file isn't served stale.
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
            // ImageLoader is a process-wide singleton; the null check covers only this activity
            // instance's field.
            this.imageLoader = ImageLoader.getInstance();
            this.imageLoader.init(configuration);
        }
    }

    private void createOverlayLayer(int w, int h) {
        this.textLayer = new FrameLayout(this);
        // The text layer matches the frame size, so stored sticker layouts line up from one photo
        // to the next.
        this.textLayer.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        this.frameView.addView(this.textLayer);
    }

    /**
     * The new sticker is added unselected; selection comes later through onTapListener or
     * setSelectedText.
     */
    private void addTextView() {
        TextStickerView textView = new TextStickerView(this, "Some Text Here...");
        textView.setControlIcons(R.drawable.ic_photo_tview_zoom, R.drawable.ic_preview_menuclose, R.drawable.border_textview, AppData.dpToPx(24));
        this.textLayer.addView(textView);
    }

    /**
     * Forwards the value to the selected sticker's setTextColor. With nothing selected it does
     * nothing, as do the other text setters below.
     */
    public void setTextAlpha(int alpha) {
        if (this.selectedText != null) {
            this.selectedText.setTextColor(alpha);
        }
    }

    public void setTextTexture(boolean isChecked, boolean isTextTexture) {
        if (this.selectedText != null) {
            this.selectedText.setTextureFlags(isChecked, isTextTexture);
            // Decodes the texture resource on each call and tiles it in both directions as the
            // text shader.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.texture3);
            if (isChecked) {
                this.selectedText.setShader(new BitmapShader(bitmap, TileMode.REPEAT, TileMode.REPEAT));
            } else {
                this.selectedText.clearShader();
            }
            this.selectedText.setTextureEnabled(isChecked);
        }
    }

    public void setTextTypeface(Typeface typeface, String fontStyle) {
        if (this.selectedText != null) {
            this.selectedText.setTextFont(typeface, fontStyle);
        }
    }

    @Override
    public void onTapListener(View view) {
        // Taps on stickers are ignored while the draw or adjust panel is open.
        if (this.drawPanel == null && this.adjustmentPanel == null) {
            // The tapped view is expected two levels inside its TextStickerView.
            TextStickerView newSelection = (TextStickerView) view.getParent().getParent();
            if (newSelection != this.selectedText) {
                this.selectedText = newSelection;
                this.selectedText.showBorder(R.drawable.border_textview);
                // Hide the border of every other text on the layer
                new Runnable() {
                    @Override
                    public void run() {
                        int count = PhotoEditorActivity.this.textLayer.getChildCount();
                        for (int i = 0; i < count; i++) {
                            TextStickerView sticker = (TextStickerView) PhotoEditorActivity.this.textLayer.getChildAt(i);
                            if (sticker != PhotoEditorActivity.this.selectedText) {
                                sticker.hideBorder();
                            }
                        }
                    }
                }.run();
            }
            // Opens the text panel for a tap made from the main edit menu.
            if (this.textPanel == null) {
                this.editMenu.setVisibility(View.GONE);
                showTextMenu();
            }
        }
    }

    @Override
    public void onDeleteText() {
        // After removing the selected sticker, it closes the text panel and shows the edit menu
        // again.
        if (this.selectedText != null) {
            this.textLayer.removeView(this.selectedText);
            this.selectedText = null;
            if (this.textPanel != null) {
                this.editMenu.setVisibility(View.VISIBLE);
                hideTextMenu();
            }
        }
    }

    @Override
    public void openTextEditor() {
        // Request code 12 must match onActivityResult. The current text is passed under
        // "stringtext", empty when nothing is selected.
        Intent textEdit = new Intent(this, TEditTextActivity.class);
        String str = "stringtext";
        String data = this.selectedText != null ? this.selectedText.getTextString() : "";
        textEdit.putExtra(str, data);
        startActivityForResult(textEdit, 12);
    }

    @Override
    public void onTextEditFinished() {
    }

    @Override
    public void setTextLayoutParams(LayoutParams params) {
        if (this.selectedText != null) {
            this.selectedText.setLayoutParmasExistView(params);
        }
    }

    @Override
    public void setSelectedText(TextStickerView selectedText) {
        this.selectedText = selectedText;
    }

    /**
     * Creates one default pack for each videoList entry so indices match. Saturation 256 is the
     * neutral value and the rest are zero or null.
     */
    void resetEditStates() {
        AppData.editPacks = new ArrayList<>();
        int count = AppData.videoList.size();
        for (int i = 0; i < count; i++) {
            EditState es = new EditState();
            es.matrix = null;
            es.drawPaths = null;
            es.brightness = 0;
            es.contrast = 0;
            es.saturation = 256;
            AppData.editPacks.add(es);
        }
    }

    /**
     * Allows growth only while the selected sticker's size is below 24. A sticker must be
     * selected, and the argument is not read.
     */
    @Override
    public boolean canIncreaseText(boolean checktext) {
        return !(this.selectedText.getTextSize() >= 24.0f);
    }

    /**
     * Carries the captured frame bitmap to saveBitmap after the handler delay.
     */
    class DelayedBitmapDraw implements Runnable {
        Bitmap bitmap;

        DelayedBitmapDraw(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Drops any other pending post of this same runnable before the save and the step it
            // triggers.
            PhotoEditorActivity.this.handler.removeCallbacks(this);
            PhotoEditorActivity.this.saveBitmap(PhotoEditorActivity.this.position, this.bitmap);
        }
    }
}
