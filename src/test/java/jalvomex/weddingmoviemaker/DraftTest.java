/*
 * Builds draft folders of numbered frame images in the app folder, opens the drafts screen from
 * the home screen's drafts button, and checks which folders count as drafts. It also checks how a
 * draft opens into the selected photos screen and then into the preview, how deleting works after
 * a confirmation, and what happens when a draft cannot be copied. Because
 * DraftsFragment.folderNames and AppData's lists are static, cards are found through folderNames
 * and sets are compared where the listing order is not pinned. Row, text, layout and bitmap
 * helpers come from PickPhotosTest.
 */
package jalvomex.weddingmoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jalvomex.weddingmoviemaker.tovideo.activity.DraftActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.SelectImageActivity;
import jalvomex.weddingmoviemaker.tovideo.activity.SplashActivity;
import jalvomex.weddingmoviemaker.tovideo.album.DraftsFragment;
import jalvomex.weddingmoviemaker.tovideo.utils.AppData;

/** Drafts are listed, opened into the selected photos screen, and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftTest {
    File app;

    @Before
    public void setUp() throws Exception {
        // Static state persists between tests in one run, so it is reset before new folders are
        // written.
        PickPhotosTest.resetState();
        app = TestSupport.appFolder();
        // Spring gets three frames and Summer two; both have a frame_00001.jpg.
        frames("Spring", Color.RED, Color.GREEN, Color.BLUE);
        frames("Summer", Color.YELLOW, Color.CYAN);
    }

    /** A draft folder: frame_00000.jpg (the thumbnail), frame_00001.jpg, ... in these colours. */
    void frames(String folder, int... colours) throws Exception {
        for (int i = 0; i < colours.length; i++) {
            // %05d pads the index to five digits, so i = 2 gives frame_00002.jpg, a 200x200 image
            // of one colour.
            TestSupport.writeImage(new File(app, folder + String.format("/frame_%05d.jpg", i)), 200, 200, colours[i]);
        }
    }

    DraftActivity openDrafts() throws Exception {
        SplashActivity home = Robolectric.setupActivity(SplashActivity.class);
        home.findViewById(R.id.btnDrafts).performClick();
        // The drafts button's click starts the next activity, which PickPhotosTest.open then
        // builds.
        return PickPhotosTest.open(shadowOf(home).getNextStartedActivity());
    }

    View card(DraftActivity drafts, String name) {
        // The position comes from folderNames because the test does not fix the order of the
        // cards.
        return PickPhotosTest.row(drafts, R.id.rvAlubmPhotos, DraftsFragment.folderNames.indexOf(name));
    }

    @Test
    public void draftIsListedAndOpensIntoSelectedPhotos() throws Exception {
        DraftActivity drafts = openDrafts();
        assertEquals(new HashSet<>(Arrays.asList("Spring", "Summer")), new HashSet<>(DraftsFragment.folderNames));
        assertEquals(2, ((RecyclerView) drafts.findViewById(R.id.rvAlubmPhotos)).getAdapter().getItemCount());
        assertEquals("Spring", PickPhotosTest.text(card(drafts, "Spring"), R.id.tvVideoTitle));
        // the card shows the draft's first frame
        Bitmap thumb = PickPhotosTest.shown((ImageView) card(drafts, "Spring").findViewById(R.id.ivVideoThumb));
        // The colour checked is green, which is frame_00001.jpg's colour, not frame_00000.jpg's
        // red.
        PickPhotosTest.assertClose(Color.GREEN, thumb.getPixel(50, 50));

        card(drafts, "Spring").findViewById(R.id.ivVideoThumb).performClick();
        PickPhotosTest.layout(drafts);
        Intent intent = shadowOf(drafts).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Spring", intent.getStringExtra("foldername"));
        // prepared: the thumbnail frame copied to tmp as the draft's frame, the draft folder used up
        File copied = new File(app, "tmp/frame_00000.jpg");
        // Only the copy of frame_00000.jpg in tmp is queued as a frame, and it is also among the
        // saved rows.
        assertEquals(Arrays.asList(copied.getPath()), PickPhotosTest.paths(AppData.frameItems));
        assertTrue(PickPhotosTest.savedRows().contains(copied.getPath()));
        // Opening a draft consumes it: the draft folder is gone once the copy is made.
        assertFalse(new File(app, "Spring").exists());

        SelectImageActivity selected = PickPhotosTest.open(intent);
        Intent preview = PickPhotosTest.next(selected);
        assertEquals("com.veltefen.maker.JalvoMexActivity", preview.getComponent().getClassName());
        // The preview's first frame in QyzxcTmp is red, the colour of Spring's frame_00000.jpg.
        Bitmap frame = BitmapFactory.decodeFile(new File(app, "QyzxcTmp/0.jpg").getPath());
        PickPhotosTest.assertClose(Color.RED, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        assertEquals(1, AppData.videoList.size());
    }

    @Test
    public void onlyOtherFoldersWithAFirstFrameAreDraftsAndTheRestAreRemoved() throws Exception {
        // A folder with only frame_00000.jpg does not qualify as a draft.
        frames("Autumn", Color.RED);                       // no frame_00001.jpg: not a draft
        new File(app, "Winter").mkdirs();                  // empty: not a draft
        for (String kept : new String[]{"music", "Themes", "tmp", "QyzxcTmp"}) {
            // These four folders are kept and are never listed, even though they hold a
            // frame_00001.jpg.
            frames(kept, Color.RED, Color.GREEN);          // the app's own folders, even with frames
        }
        // A loose frame file directly in the app folder is a file, not a folder, and it is left
        // alone.
        TestSupport.writeImage(new File(app, "frame_00001.jpg"), 20, 20, Color.RED);

        openDrafts();

        assertEquals(new HashSet<>(Arrays.asList("Spring", "Summer")), new HashSet<>(DraftsFragment.folderNames));
        // Folders that do not qualify are deleted while the drafts are loaded, not only hidden.
        assertFalse(new File(app, "Autumn").exists());
        assertFalse(new File(app, "Winter").exists());
        for (String kept : new String[]{"music", "Themes", "tmp", "QyzxcTmp", "frame_00001.jpg"}) {
            assertTrue(kept, new File(app, kept).exists());
        }
    }

    @Test
    public void deleteAsksFirstThenRemovesFolderAndCard() throws Exception {
        DraftActivity drafts = openDrafts();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.rvAlubmPhotos);

        card(drafts, "Summer").findViewById(R.id.ivBtnDelete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to delete this draft ?", shadowOf(ask).getMessage().toString());
        // Answering no leaves both the folder and its card.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        PickPhotosTest.layout(drafts);
        assertTrue(new File(app, "Summer/frame_00001.jpg").exists());
        assertEquals(2, list.getAdapter().getItemCount());

        card(drafts, "Summer").findViewById(R.id.ivBtnDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Laying out again after a yes lets the list refresh before the card count is read.
        PickPhotosTest.layout(drafts);
        assertFalse(new File(app, "Summer").exists());
        assertEquals(Arrays.asList("Spring"), DraftsFragment.folderNames);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Spring", PickPhotosTest.text(PickPhotosTest.row(drafts, R.id.rvAlubmPhotos, 0), R.id.tvVideoTitle));
        assertEquals("Story Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // Only the chosen draft is removed; Spring's files are untouched.
        assertTrue(new File(app, "Spring/frame_00001.jpg").exists());
    }

    @Test
    public void aDraftThatCannotBeCopiedIsKeptAndTheFailureShown() throws Exception {
        DraftActivity drafts = openDrafts();
        // A plain file named tmp blocks creating the tmp folder, so copying the draft fails.
        new File(app, "tmp").createNewFile();              // a file where the tmp folder goes
        card(drafts, "Spring").findViewById(R.id.ivVideoThumb).performClick();
        PickPhotosTest.layout(drafts);
        // After the failure nothing is started, the toast reports it, the draft's files stay and
        // no frame is queued.
        assertEquals(null, shadowOf(drafts).getNextStartedActivity());
        assertEquals("Story Could Not Be Prepared", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(app, "Spring/frame_00000.jpg").exists());
        assertTrue(AppData.frameItems.isEmpty());
    }
}
