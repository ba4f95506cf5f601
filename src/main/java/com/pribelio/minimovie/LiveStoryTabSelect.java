/*
 * Hosts the main screen: a toolbar with a navigation drawer, a fragment container that starts with
 * HomeFragment, and an options menu that opens the album list and the settings screen. On creation
 * it prepares the app folder on external storage, deletes leftover images and temporary folders,
 * creates a music folder, and copies a bundled theme track there on a background task. Each
 * onResume empties the shared PhotoSelection collections and resets the DeviceManager counters.
 * Back presses go through a count stored in the "MyPrefs" preferences, which shows a rate dialog
 * on some exits.
 */
package com.pribelio.minimovie;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import brarivex.movie.albums.photosalbums.BirthdayAlbumListActivity;

import com.android.database.PhotoSelection;
import com.zalnevan.HomeFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LiveStoryTabSelect extends AppCompatActivity {
    int selectedIndex = -1;
    /**
     * Null until prepareFolder or onResume builds the app folder path.
     */
    String folderPath = null;
    /**
     * Target file for the bundled track. It must be set before MusicCopyTask runs, because
     * copyThemeMusic reads it.
     */
    String musicPath;

    /**
     * Deletes depth first, children before their directory, because File.delete only removes an
     * empty directory. The first child that fails stops the walk and returns false, and the
     * remaining entries stay in place. A plain file skips the loop and is deleted directly; a
     * missing path gets false from delete.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean bret = false;
        if (fileOrDirectory.isDirectory()) {
            for (String str : fileOrDirectory.list()) {
                bret = deleteRecursive(new File(fileOrDirectory, str));
                if (!bret) {
                    return bret;
                }
            }
        }
        bret = fileOrDirectory.delete();
        return bret;
    }

    /**
     * Builds folderPath only on first use. A missing folder is created along with its parents. In
     * an existing folder the .jpg files are deleted, and a null listing skips the loop.
     */
    private void prepareFolder() {
        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name);
        }

        File videoStorageDir = new File(folderPath);
        if (!videoStorageDir.exists()) {
            videoStorageDir.mkdirs();
        } else {
            final File[] files = videoStorageDir.listFiles();

            if (files != null) {
                for (final File file : files) {
                    if (file.getName().endsWith(".jpg")) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Removes .jpg and .png files from the top level of the app folder only; subfolders such as
     * music and tmp are left alone. A missing folder does nothing.
     */
    private void deleteImageFiles() {
        String folderPath = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name);
        File videoStorageDir1 = new File(folderPath);
        if (videoStorageDir1.exists()) {
            final File[] files = videoStorageDir1.listFiles();

            if (files != null) {
                for (final File file : files) {
                    if (file.getName().endsWith(".jpg")) {
                        file.delete();
                    } else if (file.getName().endsWith(".png")) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Removes the whole tmp subtree through deleteRecursive. The result is ignored, so a failed
     * delete leaves files in place until the next start.
     */
    private void clearTempFolder() {
        String folderPath = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name) + "/tmp";
        deleteRecursive(new File(folderPath));
    }

    /**
     * Empties a temp folder at the external storage root one level deep, then deletes the folder.
     * File.delete refuses a non-empty directory, so a subfolder inside keeps the folder in place.
     */
    private void clearLegacyTemp() {
        String folderPath = Environment.getExternalStorageDirectory() + "/temp";
        File file = new File(folderPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File file2 : files) {
                    file2.delete();
                }
            }
            file.delete();
        }
    }

    /**
     * Cycles the stored "isexit" count through 0, 1 and 2. At 0 it stores 1 and shows the rate
     * dialog instead of closing; at 1 it stores 2 and finishes; at 2 it resets to 0 and finishes.
     * Back presses therefore give dialog, exit, exit, then the dialog again on the fourth. prefs
     * must already be set by onCreate.
     */
    private void handleBackPress() {
        int isExitCount = prefs.getInt("isexit", 0);
        Log.e("", "Count Rate " + isExitCount);
        if (isExitCount == 0) {
            isExitCount++;
            // The count is committed before the dialog opens, so the cycle advances however the
            // dialog is left.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("isexit", isExitCount);
            editor.commit();

            final Dialog dialog = new Dialog(
                    LiveStoryTabSelect.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_rate_us);
            // Not cancelable, so only its two buttons close it.
            dialog.setCancelable(false);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());

            if (PhotoSelection.getScreenWidth() >= 720) {
                lp.width = PhotoSelection.dpToPx(320);
            } else {
                lp.width = WindowManager.LayoutParams.FILL_PARENT;
            }
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            window.setAttributes(lp);

            TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
            TextView tvSave = (TextView) dialog.findViewById(R.id.tvSave);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes both the dialog and the activity, completing the exit that the
                    // back press started.
                    dialog.dismiss();
                    LiveStoryTabSelect.this.finish();
                }
            });

            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Uri uri = Uri
                            .parse("market://details?id="
                                    + getPackageName());
                    Intent gotoPlay = new Intent(Intent.ACTION_VIEW,
                            uri);
                    try {
                        startActivity(gotoPlay);
                    } catch (ActivityNotFoundException e) {
                        // With no store app, the same page opens on the web.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    // Rating dismisses the dialog but leaves this activity open.
                    dialog.dismiss();
                }
            });

            dialog.show();

        } else if (isExitCount == 2) {

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("isexit", 0);
            editor.commit();

            LiveStoryTabSelect.this.finish();

        } else {

            isExitCount++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("isexit", isExitCount);
            editor.commit();
            LiveStoryTabSelect.this.finish();

        }
    }

    /**
     * Replaces whatever fragment fills container_body with a new HomeFragment. FragmentDrawer
     * calls this through the static instance.
     */
    public void showHomeFragment() {
        HomeFragment homeFragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, homeFragment)
                .commit();
    }


    /**
     * Creates the music subfolder and its parents if missing. copyThemeMusic writes into this
     * folder, so it must run before the copy.
     */
    public void createMusicFolder() {
        String folderPath = Environment.getExternalStorageDirectory()
                .getPath() + "/"
                + getResources().getString(R.string.app_folder_name) + "/music";
        File videoStorageDir = new File(folderPath);
        if (!videoStorageDir.exists()) {
            videoStorageDir.mkdirs();
        }
    }

    /**
     * Set in onCreate and read by FragmentDrawer; it points at the most recently created instance.
     */
    public static LiveStoryTabSelect instance;

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    private Toolbar toolbar;
    /**
     * Static so that FragmentDrawer can close the drawer after a row is tapped.
     */
    public static DrawerLayout drawerLayout;
    SharedPreferences prefs;
    ActionBarDrawerToggle drawerToggle;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act_birthdaytab);
        instance = LiveStoryTabSelect.this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // A failure while setting the support action bar is swallowed, so the rest of setup still
        // runs.
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
        }

        // Order matters here: the music folder exists and musicPath is set before the copy task
        // starts. Any exception stops the remaining steps and is swallowed.
        try {
            prepareFolder();// creates the app folder if it does not exist
            deleteImageFiles();
            clearTempFolder();
            clearLegacyTemp();
            createMusicFolder();

            prefs = getSharedPreferences("MyPrefs", android.content.Context.MODE_PRIVATE);

            musicPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music/theme_music_1.mp3";
            // The copy runs on a background thread; the empty string argument is not used by
            // copyThemeMusic.
            new MusicCopyTask().execute("");

        } catch (Exception ex) {
        }

        // prefs is assigned again outside the try block, so it is set even when an earlier step
        // there threw. handleBackPress depends on it.
        prefs = getSharedPreferences("MyPrefs", android.content.Context.MODE_PRIVATE);

        // The two string resources are the toggle's open and close accessibility descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name,
                R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception ex) {
        }
        // Matches the toggle icon to the drawer's current open or closed state once setup is done.
        drawerToggle.syncState();
        // A recreated screen gets its home fragment back from the saved state.
        if (savedInstanceState == null) {
            HomeFragment homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container_body, homeFragment).commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item, so the home button opens or closes the
        // drawer before the menu ids are checked.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
            case R.id.action_share:
                Intent intent = new Intent(LiveStoryTabSelect.this,
                        BirthdayAlbumListActivity.class);
                startActivity(intent);

                return true;

            case R.id.action_delete:
                Intent act2 = new Intent(LiveStoryTabSelect.this,
                        BirthdaySettings.class);
                startActivity(act2);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, replacing any value that prepareFolder set.
        folderPath = Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_folder_name);

        // The shared PhotoSelection collections are emptied each time this screen comes back to
        // the front, so earlier picks do not carry into the next selection.
        if (PhotoSelection.photos.size() > 0) {
            PhotoSelection.photos.clear();
        }

        if (PhotoSelection._AlbumList.size() > 0) {
            PhotoSelection._AlbumList.clear();
        }

        if (PhotoSelection._SelectedOrderMap.size() > 0) {
            PhotoSelection._SelectedOrderMap.clear();
        }

        if (PhotoSelection.cropImageMap.size() > 0) {
            PhotoSelection.cropImageMap.clear();
        }

        if (PhotoSelection.selectedUris.size() > 0) {
            PhotoSelection.selectedUris.clear();
        }

        if (PhotoSelection.selectedImages.size() > 0) {
            PhotoSelection.selectedImages.clear();
        }

        if (PhotoSelection._PreviousImages.size() > 0) {
            PhotoSelection._PreviousImages.clear();
        }

        // The stored counter, crop index, index id and music flag are reset along with the
        // collections.
        DeviceManager.setCounter(0);
        DeviceManager.setCropIndex(0);
        DeviceManager.setIndexId(0);
        DeviceManager.setMusicEnabled(false);

    }

    /**
     * Runs copyThemeMusic off the main thread. Its result is always null, and the finish hook does
     * nothing with it.
     */
    class MusicCopyTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... sUrl) {

            return copyThemeMusic(sUrl);
        }

        protected void onCopyFinished(String mapString) {


        }

        @Override
        protected void onPostExecute(String data) {
            onCopyFinished(data);
        }

    }

    /**
     * Copies the raw theme_music_1 resource to musicPath only when that file is absent, writing in
     * 1024-byte chunks. If the target cannot be opened, for example because the music folder is
     * missing, the FileNotFoundException is printed and nothing is written. It always returns null
     * and does not use sUrl.
     */
    protected String copyThemeMusic(String... sUrl) {
        File f = new File(musicPath);
        if (!f.exists()) {
            InputStream ins = getResources().openRawResource(R.raw.theme_music_1);

            try {
                FileOutputStream buff = new FileOutputStream(musicPath);
                byte[] read_bytes = new byte[1024];
                int read = -1;
                try {
                    // read returns -1 at the end of the stream, which ends the loop, and each
                    // write covers only the bytes just read.
                    while ((read = ins.read(read_bytes)) > 0) {
                        buff.write(read_bytes, 0, read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy is removed, so the next start copies the music again.
                    f.delete();
                } finally {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        buff.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
