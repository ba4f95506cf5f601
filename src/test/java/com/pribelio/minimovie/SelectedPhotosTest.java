/*
 * Exercises the selected-photos screen with three photos chosen in the order red, blue, green,
 * where red is 80 by 40 and the others are square. The tests reorder by long press and drop,
 * delete through a confirmation dialog, go to the album list for more photos and come back, and
 * edit the first photo into a square crop that the cell, the export and the database follow. The
 * order lives in the static PhotoSelection.selectedImages, which idAt reads, while the grid and
 * the count text are what the screen shows of it. answer idles the main looper after the click so
 * the dialog's work has run before any assertion.
 */
package com.pribelio.minimovie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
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

import java.io.File;
import java.time.Duration;

import static com.pribelio.minimovie.AppTestSupport.MediaProvider.addPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectedPhotosTest {
    int red, green, blue;
    AllLiveSelectImageActivity selected;
    /**
     * The dragView grid of selected photos; with three photos all three cells are laid out, which
     * touch relies on.
     */
    GridView grid;

    @Before
    public void threeSelectedPhotos() throws Exception {
        AppTestSupport.clearSelection();
        AppTestSupport.MediaProvider.register();
        red = addPhoto("Camera", 80, 40, Color.RED, 0);
        green = addPhoto("Camera", 40, 40, Color.GREEN, 0);
        blue = addPhoto("Camera", 40, 40, Color.BLUE, 0);
        selected = AppTestSupport.selectPhotos(red, blue, green);
        AppTestSupport.drawFrames(selected, 3);
        grid = selected.findViewById(R.id.dragView);
    }

    private int idAt(int position) {
        return PhotoSelection.selectedImages.get(position)._GroupId;
    }

    private String count() {
        return ((TextView) selected.findViewById(R.id.tvPicCount)).getText().toString();
    }

    private void touch(int action, View cell) {
        long now = SystemClock.uptimeMillis();
        // The touch lands on the cell's centre in grid coordinates, since getLeft and getTop are
        // relative to the grid; metaState is 0.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0));
    }

    private void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(selected.getMainLooper()).idle();
    }

    @Test
    public void longPressAndDropMovesAPhoto() {
        assertEquals(3, grid.getChildCount());
        touch(MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        // A DOWN with no UP leaves the long-press callback pending, and idling the main looper for
        // a second lets it run before the finger lifts.
        shadowOf(selected.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once a drag position is set in DynamicGridView, an UP is resolved with pointToPosition
        // and reported as a move from the picked cell to this one, here from 0 to 2.
        touch(MotionEvent.ACTION_UP, grid.getChildAt(2));
        AppTestSupport.drawFrames(selected, 2);

        // Moving red from 0 to 2 shifts blue and green up one place each.
        assertEquals(blue, idAt(0));
        assertEquals(green, idAt(1));
        assertEquals(red, idAt(2));
        // The grid's item at position 0 equals the selection's first entry, so the reorder reached
        // the adapter as well.
        assertEquals(PhotoSelection.selectedImages.get(0), grid.getItemAtPosition(0));
    }

    @Test
    public void deleteAsksAndRemovesOnOk() throws Exception {
        assertEquals("(3)", count());
        grid.getChildAt(1).findViewById(R.id.tvDelete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, PhotoSelection.selectedImages.size());

        grid.getChildAt(1).findViewById(R.id.tvDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The count text is polled because the removal does not show in it at once.
        AppTestSupport.waitUntil(() -> count().equals("(2)"));
        // Deleting cell 1, which is blue, leaves red and green in their former order.
        assertEquals(red, idAt(0));
        assertEquals(green, idAt(1));
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void addMoreKeepsTheEarlierPhotosAndBackRestoresThem() throws Exception {
        int yellow = addPhoto("Party", 40, 40, Color.YELLOW, 0);
        selected.findViewById(R.id.ivBtnAddPhoto).performClick();
        Intent more = shadowOf(selected).getNextStartedActivity();
        assertEquals(BirthdayAlbumListActivity.class.getName(), more.getComponent().getClassName());

        BirthdayAlbumListActivity list = Robolectric.buildActivity(BirthdayAlbumListActivity.class, more)
                .setup().get();
        // Back from the list without picking anything; its result code and null data are handed
        // back, and the three photos must stay with blue still second.
        list.onBackPressed();
        shadowOf(selected).receiveResult(more, shadowOf(list).getResultCode(), null);
        assertEquals(3, PhotoSelection.selectedImages.size());
        assertEquals(blue, idAt(1));

        selected.findViewById(R.id.ivBtnAddPhoto).performClick();
        shadowOf(selected).getNextStartedActivity();
        // selectPhotos returns a new AllLiveSelectImageActivity, and the count is read from that
        // one, not from selected.
        AllLiveSelectImageActivity again = AppTestSupport.selectPhotos(yellow);
        assertEquals(4, PhotoSelection.selectedImages.size());
        // Earlier photos keep their places and the new one is appended at the end.
        assertEquals(red, idAt(0));
        assertEquals(blue, idAt(1));
        assertEquals(green, idAt(2));
        assertEquals(yellow, idAt(3));
        assertEquals("(4)", ((TextView) again.findViewById(R.id.tvPicCount)).getText().toString());
    }

    @Test
    public void editCropsTheCentreSquareWhichTheCellAndExportUse() throws Exception {
        grid.getChildAt(0).findViewById(R.id.tvEdit).performClick();
        Intent edit = shadowOf(selected).getNextStartedActivity();
        assertEquals(EditorPhoto.class.getName(), edit.getComponent().getClassName());
        EditorPhoto editor = Robolectric.buildActivity(EditorPhoto.class, edit).setup().get();
        editor.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        // The editor returns the crop's location as a URI string under "muri"; its path is the
        // file that deleting the photo removes later.
        File crop = new File(Uri.parse(result.getStringExtra("muri")).getPath());
        Bitmap square = BitmapFactory.decodeFile(crop.getPath());
        // The centre square of the 80 by 40 photo is 40 by 40, the length of its short side.
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());

        shadowOf(selected).receiveResult(edit, Activity.RESULT_OK, result);
        AppTestSupport.drawFrames(selected, 2);
        ImageView cell = grid.getChildAt(0).findViewById(R.id.ivPhoto);
        // The check waits for a drawable whose width equals its height, which is the square crop
        // and not the wide original.
        AppTestSupport.waitUntil(() -> cell.getDrawable() != null
                && cell.getDrawable().getIntrinsicWidth() == cell.getDrawable().getIntrinsicHeight());

        // Exported as a square, the edit fills its whole frame: no background bands.
        DeviceManager.setBackgroundColor(Color.BLACK);
        selected.findViewById(R.id.ivBtnNext).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(selected).peekNextStartedActivity() != null);
        Bitmap frame = BitmapFactory.decodeFile(AppTestSupport.appFolder() + "/tmp/frame_00001.jpg");
        // The top-centre pixel falls where a band would be; a red value over 200 means the photo
        // covers it.
        assertTrue(Color.red(frame.getPixel(frame.getWidth() / 2, 3)) > 200);

        grid.getChildAt(0).findViewById(R.id.tvDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Deleting the edited photo removes its crop file, which is waited for, and the crop entry
        // under key 1.
        AppTestSupport.waitUntil(() -> !crop.exists());
        assertFalse(PhotoSelection.cropImageMap.containsKey(1));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(selected.getDatabasePath("dbbirthday.sqlite").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // Two imagedetail rows remain, for blue and green.
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "imagedetail"));
        db.close();
    }
}
