/*
 * Robolectric tests that pick photos through the album list, export them from the selected-photos
 * screen, and check both the intents that the export starts and the JPEG frames it writes under
 * the app folder's tmp directory. Before each test, threePhotos empties the static selection,
 * registers a new MediaProvider whose onCreate recreates its tables, sets blue as the theme colour
 * and adds three photos of different shapes and colours. The helpers then drive one flow: select,
 * export, read frames back. Pixels are compared with a tolerance because JPEG shifts colours
 * slightly.
 */
package com.pribelio.minimovie;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import brarivex.movie.albums.photosalbums.AllLiveSelectImageActivity;

import com.android.birthdayaudio.audiorelated.AndroidBirthdaySelect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.pribelio.minimovie.AppTestSupport.MediaProvider.addPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    /**
     * MediaStore ids returned by addPhoto; they differ from test to test because lastId keeps
     * counting.
     */
    int wide, tall, square;

    @Before
    public void threePhotos() throws Exception {
        AppTestSupport.clearSelection();
        AppTestSupport.MediaProvider.register();
        // Blue differs from every photo colour, so a blue pixel can only be a band that the export
        // adds around a photo.
        DeviceManager.setBackgroundColor(Color.BLUE);
        // Red 200x100 landscape, green 100x200 portrait and yellow 150x150 square, so each frame
        // shows a different kind of fitting.
        wide = addPhoto("Camera", 200, 100, Color.RED, 0);
        tall = addPhoto("Camera", 100, 200, Color.GREEN, 0);
        square = addPhoto("Camera", 150, 150, Color.YELLOW, 0);
    }

    /** Taps Next on the selected-photos screen and returns what the export opens. */
    private Intent export(final AllLiveSelectImageActivity selected) throws Exception {
        // Export work runs off the main thread, so the started activity is awaited, not read at
        // once.
        selected.findViewById(R.id.ivBtnNext).performClick();
        AppTestSupport.waitUntil(() -> shadowOf(selected).peekNextStartedActivity() != null);
        // Consumes the started intent, so a later export from the same screen returns its own new
        // intent.
        return shadowOf(selected).getNextStartedActivity();
    }

    /**
     * The name is built as frame_0000 followed by n, so it only holds for one-digit n; for
     * example, n = 1 reads frame_00001.jpg.
     */
    private static Bitmap frame(int n) {
        return BitmapFactory.decodeFile(AppTestSupport.appFolder() + "/tmp/frame_0000" + n + ".jpg");
    }

    /**
     * Each RGB channel may differ by up to 39; for example, expected blue (0,0,255) matches an
     * actual (12,3,230).
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** Deletes the third photo on the selected-photos screen. */
    private static void deleteThird(final AllLiveSelectImageActivity screen) throws Exception {
        // Drawing lays out the grid, so that getChildAt(2) returns a cell.
        AppTestSupport.drawFrames(screen, 2);
        ((GridView) screen.findViewById(R.id.dragView)).getChildAt(2).findViewById(R.id.tvDelete)
                .performClick();
        // Deleting asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The grid is rebuilt after the delete, so the test waits until it shows two cells.
        AppTestSupport.waitUntil(() -> ((GridView) screen.findViewById(R.id.dragView)).getCount() == 2);
    }

    @Test
    public void nextExportsSquareFramesOnTheThemeColour() throws Exception {
        // With only one photo selected, Next shows a toast and opens nothing.
        AllLiveSelectImageActivity one = AppTestSupport.selectPhotos(wide);
        one.findViewById(R.id.ivBtnNext).performClick();
        assertEquals("Select At Least 2 Photo ...", ShadowToast.getTextOfLatestToast());

        // The intent from Add Photo is taken off the queue unopened; selectPhotos opens a new
        // album list, and the static selection still holds the wide photo, so the export has three
        // photos in the order wide, tall, square.
        one.findViewById(R.id.ivBtnAddPhoto).performClick();
        shadowOf(one).getNextStartedActivity();
        AllLiveSelectImageActivity selected = AppTestSupport.selectPhotos(tall, square);
        Intent apply = export(selected);
        assertEquals(BirthdayApplyMaker.class.getName(), apply.getComponent().getClassName());
        assertEquals("original", apply.getStringExtra("scaletype"));

        // All frames must share frame 1's side and be square.
        int side = frame(1).getWidth();
        for (int n = 0; n <= 3; n++) {
            assertEquals(side, frame(n).getWidth());
            assertEquals(side, frame(n).getHeight());
        }
        // Three photos give frames 0 to 3 and no more.
        assertFalse(new File(AppTestSupport.appFolder(), "tmp/frame_00004.jpg").exists());
        // The wide photo is centred in a square frame: the top middle is a blue band and the
        // centre is red.
        assertTrue(near(Color.BLUE, frame(1).getPixel(side / 2, 5)));
        assertTrue(near(Color.RED, frame(1).getPixel(side / 2, side / 2)));
        // The tall photo leaves blue bands at the sides.
        assertTrue(near(Color.BLUE, frame(2).getPixel(5, side / 2)));
        assertTrue(near(Color.GREEN, frame(2).getPixel(side / 2, side / 2)));
        // The square photo fills its frame up to the corner.
        assertTrue(near(Color.YELLOW, frame(3).getPixel(5, 5)));
        // Frame 0 repeats the first photo.
        assertTrue(near(Color.RED, frame(0).getPixel(side / 2, side / 2)));

        // The apply screen's Fit control: the same photos cut to fill their frames.
        BirthdayApplyMaker applyScreen = Robolectric.buildActivity(BirthdayApplyMaker.class, apply).setup().get();
        // The scale control opens the selected-photos screen again, with the mode switched to fit.
        applyScreen.findViewById(R.id.btnScale).performClick();
        Intent fit = shadowOf(applyScreen).getNextStartedActivity();
        assertEquals("fit", fit.getStringExtra("scaletype"));
        final AllLiveSelectImageActivity fitScreen =
                Robolectric.buildActivity(AllLiveSelectImageActivity.class, fit).setup().get();
        // A delete rebuilds the grid, and the mode stays.
        deleteThird(fitScreen);
        // After the delete, the export still uses fit, so pixels that were blue bands now show
        // photo colour.
        assertEquals("fit", export(fitScreen).getStringExtra("scaletype"));
        assertTrue(near(Color.RED, frame(1).getPixel(side / 2, 5)));
        assertTrue(near(Color.GREEN, frame(2).getPixel(5, side / 2)));
    }

    @Test
    public void theRotationThatMediaStoreRecordsTurnsThePhoto() throws Exception {
        // Turned upright, the wide photo stands: bands at its left and right.
        int turned = addPhoto("Camera", 120, 60, Color.RED, 90);
        AllLiveSelectImageActivity selected = AppTestSupport.selectPhotos(turned, square);
        export(selected);
        // The turned photo stands upright, so it has a blue band at its left, red in its upper
        // half and the white half below.
        int side = frame(1).getWidth();
        assertTrue(near(Color.BLUE, frame(1).getPixel(5, side / 2)));
        assertTrue(near(Color.RED, frame(1).getPixel(side / 2, side / 4)));
        assertTrue(near(Color.WHITE, frame(1).getPixel(side / 2, side * 3 / 4)));
        // A second export from the same screen numbers its frames from 1 again.
        assertEquals(3, export(selected).getIntExtra("framecount", 0));
    }

    @Test
    public void applyScreenPlaysTheFramesAndTakesMusic() throws Exception {
        // Three photos give four frames, one more than the photo count.
        Intent apply = export(AppTestSupport.selectPhotos(wide, tall, square));
        BirthdayApplyMaker applyScreen = Robolectric.buildActivity(BirthdayApplyMaker.class, apply).setup().get();
        assertEquals("4 frames", ((TextView) applyScreen.findViewById(R.id.tvFrameCount)).getText().toString());
        TextView music = applyScreen.findViewById(R.id.tvMusicName);
        assertEquals("No music", music.getText().toString());
        ImageView frameView = applyScreen.findViewById(R.id.ivFrame);
        Object first = frameView.getDrawable();
        // One second of main-looper time must move the preview on to another frame.
        shadowOf(applyScreen.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNotSame(first, frameView.getDrawable());

        applyScreen.findViewById(R.id.btnMusic).performClick();
        Intent chooser = shadowOf(applyScreen).getNextStartedActivity();
        assertEquals(AndroidBirthdaySelect.class.getName(), chooser.getComponent().getClassName());
        // Stands in for the chooser returning a track, with a path and a display name.
        shadowOf(applyScreen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("audiopath", "/music/song.mp3").putExtra("audioname", "Song"));
        assertEquals("Music: Song", music.getText().toString());
        // Picking a track also sets the music flag in DeviceManager.
        assertTrue(DeviceManager.getMusicEnabled());

        // Back leads to the selected-photos screen in the original mode.
        applyScreen.onBackPressed();
        Intent back = shadowOf(applyScreen).getNextStartedActivity();
        assertEquals(AllLiveSelectImageActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("original", back.getStringExtra("scaletype"));

        // One photo fewer, the next export's apply screen shows its three frames alone.
        AllLiveSelectImageActivity again =
                Robolectric.buildActivity(AllLiveSelectImageActivity.class, back).setup().get();
        // After the delete, two photos are left, so the next export has three frames.
        deleteThird(again);
        applyScreen = Robolectric.buildActivity(BirthdayApplyMaker.class, export(again)).setup().get();
        assertEquals("3 frames", ((TextView) applyScreen.findViewById(R.id.tvFrameCount)).getText().toString());
    }
}
