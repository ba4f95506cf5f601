/*
 * Robolectric tests of the music chooser AndroidBirthdaySelect, opened from the apply screen:
 * tracks from the device's MediaStore, a download from an HTTP music library, and the dialogs
 * shown when a download cannot be done. The setup starts the home screen, opens an apply screen,
 * taps its music button and builds the chooser from the intent that was started. Tests then act on
 * the chooser, and musicShown hands the chooser's result back to the apply screen and reads the
 * track name it shows. The media scanner is replaced by a shadow that reports completion at once.
 */
package com.pribelio.minimovie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.birthdayaudio.audiorelated.AndroidBirthdaySelect;
import com.sun.net.httpserver.HttpServer;

import musiclibrary.MusicLibraryServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every MediaScannerConnection.scanFile call in these tests goes to ScanningMediaScanner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicTest.ScanningMediaScanner.class)
public class MusicTest {
    /**
     * Its root folder is served as the music library.
     */
    @Rule
    public TemporaryFolder library = new TemporaryFolder();
    BirthdayApplyMaker applyScreen;
    Intent chooserIntent;
    AndroidBirthdaySelect chooser;

    /** The host's media scanner, which reports each scanned file back. */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Reports only the first path, with a null URI, and does so synchronously before
            // scanFile returns.
            if (callback != null) {
                callback.onScanCompleted(paths[0], null);
            }
        }
    }

    @Before
    public void openTheChooserFromTheApplyScreen() {
        AppTestSupport.MediaProvider.register();
        // The home screen is started first, so its startup work on the app folder has run before
        // the chooser opens.
        Robolectric.buildActivity(LiveStoryTabSelect.class).setup();
        applyScreen = Robolectric.buildActivity(BirthdayApplyMaker.class,
                new Intent().putExtra("scaletype", "original")).setup().get();
        applyScreen.findViewById(R.id.btnMusic).performClick();
        chooserIntent = shadowOf(applyScreen).getNextStartedActivity();
        chooser = Robolectric.buildActivity(AndroidBirthdaySelect.class, chooserIntent).setup().get();
    }

    /** Hands the chooser's result back to the apply screen and returns the music it shows. */
    private String musicShown() {
        // The chooser must have set an OK result before its result intent is handed on.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(applyScreen).receiveResult(chooserIntent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        return ((TextView) applyScreen.findViewById(R.id.tvMusicName)).getText().toString();
    }

    @Test
    public void myMusicListsTheDeviceTracksItCanUse() {
        // Three tracks are added, but the list shows two: the amr file is left out, so position 1
        // is the ogg track.
        AppTestSupport.MediaProvider.addAudio("/sdcard/Music/song.mp3", "Song");
        AppTestSupport.MediaProvider.addAudio("/sdcard/Music/memo.amr", "Memo");
        AppTestSupport.MediaProvider.addAudio("/sdcard/Music/tune.ogg", "Tune");
        // Rebuilt so the chooser queries the tracks just added.
        chooser = Robolectric.buildActivity(AndroidBirthdaySelect.class, chooserIntent).setup().get();
        AppTestSupport.drawFrames(chooser, 3);
        RecyclerView tracks = AppTestSupport.find(chooser.findViewById(R.id.viewpager), RecyclerView.class);
        assertEquals(2, tracks.getAdapter().getItemCount());
        tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rlGridCell).performClick();

        assertEquals("/sdcard/Music/tune.ogg", shadowOf(chooser).getResultIntent().getStringExtra("audiopath"));
        assertEquals("Music: Tune", musicShown());
    }

    @Test
    public void myLibraryDownloadsATrackOrSaysOffline() throws Exception {
        byte[] track = {1, 2, 3, 4, 5, 6, 7, 8};
        AndroidBirthdaySelect failed;
        Files.write(library.newFile("birthday_party.mp3").toPath(), track);
        // Port 0 lets the system choose a free port.
        HttpServer server = MusicLibraryServer.start(0, library.getRoot());
        // Pointing the HTTP proxy at the local server sends the library's requests, whatever their
        // host, to the served folder.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            chooser.findViewById(R.id.tvTabSecond).performClick();
            AppTestSupport.drawFrames(chooser, 3);
            ListView tracks = AppTestSupport.find(chooser.findViewById(R.id.viewpager), ListView.class);
            tracks.performItemClick(tracks.getChildAt(0), 0, 0);
            // The download runs in the background, and the chooser finishes once it has set its
            // result.
            AppTestSupport.waitUntil(() -> chooser.isFinishing());

            // A track that the library lacks fails: the chooser says so and stays open.
            failed = Robolectric.buildActivity(AndroidBirthdaySelect.class, chooserIntent).setup().get();
            // A file name that is not in the served folder, so the server has nothing to return.
            failed.downloadAudio("missing.mp3", "/unused", "missing.mp3");
            // The test waits until the progress dialog has been replaced by another dialog.
            AppTestSupport.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        } finally {
            // The proxy properties are global to the JVM, so they are cleared even if the test
            // fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
        assertEquals("Download Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A failed download sets no OK result and leaves no file behind.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        assertFalse(failed.isFinishing());
        assertFalse(new File(AppTestSupport.appFolder(), "music/missing.mp3").exists());
        File downloaded = new File(AppTestSupport.appFolder(), "music/birthday_party.mp3");
        // The downloaded file must match the served bytes exactly, and its path is returned as
        // audiopath.
        assertArrayEquals(track, Files.readAllBytes(downloaded.toPath()));
        assertEquals(downloaded.getPath(), shadowOf(chooser).getResultIntent().getStringExtra("audiopath"));
        assertEquals("Music: birthday_party.mp3", musicShown());

        AndroidBirthdaySelect offline = Robolectric.buildActivity(AndroidBirthdaySelect.class, chooserIntent)
                .setup().get();
        // No active network, so downloadAudio must stop before any request and show the offline
        // alert.
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        offline.downloadAudio("happy_day.mp3", "/unused", "happy_day.mp3");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(alert).getTitle().toString());
    }
}
