/*
 * Robolectric tests of the home activity LiveStoryTabSelect and the screens it reaches: startup
 * clean-up of the app folder, the drawer rows, the options menu, the rate dialog shown on back,
 * the settings screen and the theme-colour screen. Each test starts a new home through startHome
 * and reads what a tap opened through next, which removes that intent from the activity's queue.
 * So each call to next returns only the intent from the action just before it. Results are checked
 * by asserting on started intents, dialogs, files and values that DeviceManager keeps.
 */
package com.pribelio.minimovie;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import brarivex.movie.albums.photosalbums.BirthdayAlbumListActivity;

import com.zalnevan.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Builds the activity through create, start and resume, so its views and fragments exist.
     */
    private LiveStoryTabSelect startHome() {
        return Robolectric.buildActivity(LiveStoryTabSelect.class).setup().get();
    }

    /**
     * Returns and removes the oldest intent that the activity started, or null if it started none.
     */
    private Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startPreparesFoldersAndShowsHome() throws Exception {
        // Leftovers from an earlier run: two images, a text file, a frame in tmp and a legacy temp
        // folder outside the app folder.
        File folder = AppTestSupport.appFolder();
        new File(folder, "tmp").mkdirs();
        new File(folder, "old.jpg").createNewFile();
        new File(folder, "old.png").createNewFile();
        new File(folder, "keep.txt").createNewFile();
        new File(folder, "tmp/frame_00001.jpg").createNewFile();
        File legacy = new File(Environment.getExternalStorageDirectory(), "temp");
        legacy.mkdirs();
        new File(legacy, "x.jpg").createNewFile();

        final LiveStoryTabSelect home = startHome();
        final File music = new File(folder, "music/theme_music_1.mp3");
        // The theme music is copied after setup returns, so the test waits until the file has
        // content.
        AppTestSupport.waitUntil(() -> music.length() > 0);

        // Startup removes images and the tmp folder but keeps other files, such as keep.txt.
        assertFalse(new File(folder, "old.jpg").exists());
        assertFalse(new File(folder, "old.png").exists());
        assertTrue(new File(folder, "keep.txt").exists());
        assertFalse(new File(folder, "tmp").exists());
        assertFalse(legacy.exists());
        // The raw resource's available() is taken as its full size, and the copy must have exactly
        // that length.
        assertEquals(home.getResources().openRawResource(R.raw.theme_music_1).available(), music.length());
        assertEquals("Photo Slideshow Maker", home.getSupportActionBar().getTitle());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HomeFragment);

        home.findViewById(R.id.btnCreate).performClick();
        assertEquals(BirthdayAlbumListActivity.class.getName(), next(home).getComponent().getClassName());

        // Recreated, as after a rotation, the screen holds one home, not two.
        LiveStoryTabSelect turned = Robolectric.buildActivity(LiveStoryTabSelect.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.container_body)).getChildCount());
    }

    @Test
    public void drawerRowsCloseTheDrawerAndOpenTheirScreens() {
        LiveStoryTabSelect home = startHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Object firstHome = home.getSupportFragmentManager().findFragmentById(R.id.container_body);

        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(Gravity.LEFT, false);
        home.findViewById(R.id.llFrag1).performClick();
        // Drawing frames lets the drawer's closing animation finish before it is checked.
        AppTestSupport.drawFrames(home, 40);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        Object secondHome = home.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertTrue(secondHome instanceof HomeFragment);
        // The first row puts in a new HomeFragment, not the one shown at start.
        assertNotSame(firstHome, secondHome);

        home.findViewById(R.id.llFrag2).performClick();
        assertEquals(BirthdayMusicColorAct.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.llFrag3).performClick();
        // The third row opens the store page through a market URI.
        assertEquals("market://details?id=com.pribelio.minimovie", next(home).getData().toString());
        home.findViewById(R.id.llFrag4).performClick();
        // The fourth row starts a chooser that wraps a send intent carrying the package name in
        // its text.
        Intent share = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.pribelio.minimovie"));
        home.findViewById(R.id.llFrag5).performClick();
        assertEquals(BirthdaySettings.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void optionsMenuAndHomeButton() {
        LiveStoryTabSelect home = startHome();
        // The menu item with id action_share opens the album list, and action_delete opens
        // settings.
        shadowOf(home).clickMenuItem(R.id.action_share);
        assertEquals(BirthdayAlbumListActivity.class.getName(), next(home).getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_delete);
        assertEquals(BirthdaySettings.class.getName(), next(home).getComponent().getClassName());

        // The toolbar's home button opens the drawer, once its animation has run.
        shadowOf(home).clickMenuItem(android.R.id.home);
        AppTestSupport.drawFrames(home, 40);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void backShowsTheRateDialogFirstThenExits() {
        LiveStoryTabSelect home = startHome();
        // The first back press shows the rate dialog and does not finish.
        home.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(home.isFinishing());
        // Save opens the store page and leaves the home open; the next back press finishes it.
        rate.findViewById(R.id.tvSave).performClick();
        assertEquals("market://details?id=com.pribelio.minimovie", next(home).getData().toString());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());

        // A new home finishes on its first back press, while the third shows the dialog again, so
        // whether the dialog shows depends on state kept outside one activity; here Cancel
        // finishes.
        LiveStoryTabSelect again = startHome();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        LiveStoryTabSelect third = startHome();
        third.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertTrue(third.isFinishing());
    }

    @Test
    public void rateOpensTheWebPageOnADeviceWithNoStore() {
        String web = "https://play.google.com/store/apps/details?id=com.pribelio.minimovie";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // Only the web URL resolves to an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checking on, starting an intent that nothing resolves fails, as the market URI does
        // here, so the app must fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        LiveStoryTabSelect home = startHome();
        home.findViewById(R.id.llFrag3).performClick();
        assertEquals(web, next(home).getData().toString());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        assertEquals(web, next(home).getData().toString());
        // The settings screen's rate dialog takes the same fallback.
        BirthdaySettings settings = Robolectric.buildActivity(BirthdaySettings.class).setup().get();
        settings.findViewById(R.id.txt_rateus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
        assertEquals(web, shadowOf(settings).getNextStartedActivity().getData().toString());
    }

    @Test
    public void settingsShowThePathAndTheRateDialog() {
        BirthdaySettings settings = Robolectric.buildActivity(BirthdaySettings.class).setup().get();
        // Settings show the app folder path after a fixed prefix, and the checkbox starts out
        // checked.
        assertEquals("Path :- " + AppTestSupport.appFolder().getPath(),
                ((TextView) settings.findViewById(R.id.txt_path)).getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.chkAndroid)).isChecked());

        settings.findViewById(R.id.txt_rateus).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves settings open.
        rate.findViewById(R.id.tvCancel).performClick();
        assertFalse(rate.isShowing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void themeColourFromTheGridAndThePicker() {
        BirthdayMusicColorAct colors = Robolectric.buildActivity(BirthdayMusicColorAct.class).setup().get();
        // Drawing lays out the grid, so that its children exist and have a height.
        AppTestSupport.drawFrames(colors, 2);
        GridView grid = colors.findViewById(R.id.grid);
        assertEquals(25, grid.getAdapter().getCount());
        CustomImageView swatch = grid.getChildAt(3).findViewById(R.id.image);
        assertEquals(Color.parseColor("#a73d37"), ((ColorDrawable) swatch.getDrawable()).getColor());
        assertTrue(swatch.getHeight() > 0);

        // Tapping swatch 3 stores its colour as the theme colour and shows it in the preview.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(Color.parseColor("#a73d37"), DeviceManager.getBackgroundColor());
        assertEquals(Color.parseColor("#a73d37"),
                ((ColorDrawable) colors.findViewById(R.id.ivSelectColor).getBackground()).getColor());

        colors.findViewById(R.id.choosecolor).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Runs work posted by the picker, after which the test expects the theme colour to be
        // yellow.
        shadowOf(colors.getMainLooper()).idle();
        assertEquals(Color.YELLOW, DeviceManager.getBackgroundColor());
    }
}
