/*
 * Checks that a later round of picking neither inherits nor loses photos from an earlier one: one
 * test goes home from the selected-photos screen and starts again, the other adds one photo to a
 * 24-photo selection. Each test begins with an empty provider and adds its own photos.
 * createSlideshow and editFirst chain activities by hand, taking each started intent from the
 * shadow and building the next activity from it, and editFirst feeds the editor's result back to
 * the selected-photos screen. NATIVE graphics mode is what lets the exported frame be decoded and
 * its pixels read.
 */
package com.pribelio.minimovie;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import brarivex.movie.albums.photosalbums.AllLiveSelectImageActivity;
import brarivex.movie.albums.photosalbums.BirthdayAlbumListActivity;

import com.android.database.PhotoSelection;

import editorphoto.maker.EditorPhoto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.pribelio.minimovie.AppTestSupport.MediaProvider.addPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A second round of selection: after a return to home, and after add more on a long list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondRoundTest {

    @Before
    public void emptyDevice() {
        AppTestSupport.clearSelection();
        AppTestSupport.MediaProvider.register();
    }

    /**
     * Fails unless selectedImages holds exactly these ids in this order, compared on _GroupId;
     * called with no ids, it asserts that the selection is empty.
     */
    private static void assertSelection(int... ids) {
        assertEquals(ids.length, PhotoSelection.selectedImages.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], PhotoSelection.selectedImages.get(i)._GroupId);
        }
    }

    /** Home, from the launcher or from an intent that brings it back, then Create slideshow. */
    private static BirthdayAlbumListActivity createSlideshow(Intent home) {
        // A null intent builds the home screen as the launcher would; the second round instead
        // passes the intent that Back and confirm started.
        LiveStoryTabSelect homeScreen = Robolectric.buildActivity(LiveStoryTabSelect.class, home)
                .setup().get();
        homeScreen.findViewById(R.id.btnCreate).performClick();
        BirthdayAlbumListActivity list = Robolectric.buildActivity(BirthdayAlbumListActivity.class,
                shadowOf(homeScreen).getNextStartedActivity()).setup().get();
        AppTestSupport.drawFrames(list, 3);
        return list;
    }

    /** Edits the first photo on the selected-photos screen and saves the edit. */
    private static void editFirst(AllLiveSelectImageActivity selected) {
        AppTestSupport.drawFrames(selected, 3);
        ((GridView) selected.findViewById(R.id.dragView)).getChildAt(0).findViewById(R.id.tvEdit)
                .performClick();
        Intent edit = shadowOf(selected).getNextStartedActivity();
        EditorPhoto editor = Robolectric.buildActivity(EditorPhoto.class, edit).setup().get();
        editor.findViewById(R.id.btnSave).performClick();
        // The result code is given as RESULT_OK directly; the data is whatever the editor set on
        // save.
        shadowOf(selected).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    @Test
    public void aReturnToHomeStartsTheNextRoundEmpty() throws Exception {
        int a = addPhoto("Camera", 40, 40, Color.GREEN, 0);
        int b = addPhoto("Camera", 40, 40, Color.BLUE, 0);
        int c = addPhoto("Camera", 80, 40, Color.RED, 0);
        int d = addPhoto("Camera", 40, 40, Color.YELLOW, 0);
        // Round one selects a and b and edits a, so a crop from this round exists when round two
        // starts.
        AllLiveSelectImageActivity first = AppTestSupport.selectPhotos(createSlideshow(null), a, b);
        editFirst(first);
        first.onBackPressed();
        // Back asks for confirmation; the positive button leads home only after the looper has run
        // the work it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(first.getMainLooper()).idle();
        Intent home = shadowOf(first).getNextStartedActivity();
        assertEquals(LiveStoryTabSelect.class.getName(), home.getComponent().getClassName());

        BirthdayAlbumListActivity list = createSlideshow(home);
        RecyclerView grid = AppTestSupport.find(list.findViewById(R.id.viewpager), RecyclerView.class);
        // None of the four cells keeps a mark from round one, a and b included.
        for (int i = 0; i < 4; i++) {
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) grid.findViewHolderForAdapterPosition(i)
                    .itemView.findViewById(R.id.ivSelection).getBackground()).getColor());
        }
        AppTestSupport.markPhoto(grid, PhotoSelection.photos, c);
        AppTestSupport.markPhoto(grid, PhotoSelection.photos, d);
        assertEquals("(2)", ((TextView) list.findViewById(R.id.toolbar_counter)).getText().toString());
        AllLiveSelectImageActivity second = AppTestSupport.selectPhotos(list);
        assertSelection(c, d);

        // The second round's edit has a crop set of its own, and the export uses it: the wide
        // photo, cut square, fills its frame with no band.
        editFirst(second);
        // Only one crop sits under the first photo's cropIndex, the one just made for c, so round
        // one's crop of a is not carried into this set.
        assertEquals(1, PhotoSelection.cropImageMap.get(PhotoSelection.selectedImages.get(0).cropIndex).size());
        DeviceManager.setBackgroundColor(Color.BLACK);
        second.findViewById(R.id.ivBtnNext).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(second).peekNextStartedActivity() != null);
        // With a black background a band would give a red value near 0; the pixel three rows from
        // the top in the middle column reads over 200, so photo c reaches the top edge.
        Bitmap frame = BitmapFactory.decodeFile(AppTestSupport.appFolder() + "/tmp/frame_00001.jpg");
        assertTrue(Color.red(frame.getPixel(frame.getWidth() / 2, 3)) > 200);
    }

    @Test
    public void addMoreKeepsThePlaceOfPhotosThatWereNeverDrawn() throws Exception {
        int[] ids = new int[25];
        // Photos are added in reverse, so ids[0] is added last; the selection below follows array
        // order, not the order of adding.
        for (int i = 23; i >= 0; i--) {
            ids[i] = addPhoto("Camera", 20, 20, Color.GREEN, 0);
        }
        ids[24] = addPhoto("Party", 20, 20, Color.RED, 0);
        AllLiveSelectImageActivity selected =
                AppTestSupport.selectPhotos(Arrays.copyOf(ids, 24));
        AppTestSupport.drawFrames(selected, 3);
        // Fewer than 24 cells exist after drawing, so some selected photos have never had a view.
        assertTrue(((GridView) selected.findViewById(R.id.dragView)).getChildCount() < 24);

        selected.findViewById(R.id.ivBtnAddPhoto).performClick();
        shadowOf(selected).getNextStartedActivity();
        // The Party photo is picked as an add-more round; the check on all 25 ids then needs the
        // undrawn photos to keep their slots ahead of it.
        AppTestSupport.selectPhotos(ids[24]);
        assertSelection(ids);
    }
}
