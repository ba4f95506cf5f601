/*
 * Lets the user pick a soundtrack from two tabbed pages, or fetch a remote track into the app's
 * music folder through downloadAudio before returning to the caller. Tab headers and the ViewPager
 * stay in step in both directions: header taps move the pager, page swipes recolor the headers,
 * and each path first greys both tabs with resetTabColors. A download runs in DownloadAudioTask
 * and shows progress in managed dialog 0. On success the media scanner indexes the file, then the
 * activity sets RESULT_OK with the requested path and name and finishes. An interstitial ad is
 * loaded at start and shown on back if ready.
 */
package com.android.birthdayaudio.audiorelated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pribelio.minimovie.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AndroidBirthdaySelect extends AppCompatActivity {



    /**
     * Set by downloadAudio on the UI thread and read later by DownloadAudioTask; a second download
     * started before the first ends would overwrite them.
     */
    String downloadUrl, audioFilePath, audioPathResult, audioNameResult;
    private ProgressDialog progressDialog;
    ViewPager viewPager;
    TabPagerAdapter tabAdapter;
    TextView firstTabView, secondTabView;
    FrameLayout tabContainer;
    View firstUnderline, secondUnderline;
    /**
     * Matches the two tab headers; onPageSelected only handles pages 0 and 1.
     */
    int tabCount = 2;
    ConnectivityChecker connectivityChecker;
    Boolean isOnline = false;
    Context context;
    private InterstitialAd interstitialAd;
    RippleView backRipple;

    /**
     * Must run before initViewPager, which recolors these views and would otherwise hit null
     * fields.
     */
    private void initTabs() {
        tabContainer = (FrameLayout) findViewById(R.id.flTab);
        firstTabView = (TextView) findViewById(R.id.tvTabFirst);
        firstTabView.setOnClickListener(firstTabClickListener);
        secondTabView = (TextView) findViewById(R.id.tvTabSecond);
        secondTabView.setOnClickListener(secondTabClickListener);
        firstUnderline = findViewById(R.id.vFirstUnderline);
        secondUnderline = findViewById(R.id.vSecondUnderline);
        firstTabView.setText("My music");
        secondTabView.setText("My library");

    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // context must already be set, which onCreate does before calling this.
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabCount, context);
        viewPager.setAdapter(tabAdapter);
        viewPager.setCurrentItem(0);
        // The first tab is highlighted by hand because the page listener is attached only after
        // setCurrentItem(0).
        resetTabColors();
        firstTabView.setTextColor(getResources().getColor(
                R.color.rty));
        firstUnderline.setVisibility(View.VISIBLE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Greying both tabs first leaves exactly one highlighted; a position other than 0
                // or 1 would leave both grey.
                resetTabColors();
                if (position == 0) {
                    firstTabView.setTextColor(getResources().getColor(
                            R.color.rty));
                    firstUnderline.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    secondTabView.setTextColor(getResources().getColor(
                            R.color.rty));
                    secondUnderline.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Highlights here as well as moving the pager, because selecting the page already showing does
     * not fire onPageSelected.
     */
    View.OnClickListener firstTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            resetTabColors();
            firstTabView.setTextColor(getResources().getColor(
                    R.color.rty));
            firstUnderline.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
        }
    };


    View.OnClickListener secondTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            resetTabColors();
            secondTabView.setTextColor(getResources().getColor(
                    R.color.rty));
            secondUnderline.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);
        }
    };

    private void resetTabColors() {
        firstTabView.setTextColor(Color.GRAY);
        firstUnderline.setVisibility(View.INVISIBLE);
        secondTabView.setTextColor(Color.GRAY);
        secondUnderline.setVisibility(View.INVISIBLE);
    }


    /**
     * Pressing OK only closes the dialog; nothing else happens after it.
     */
    public void showAlert(Context context, String title, String message, Boolean statusCode) {

        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(title);
        alert.setMessage(message);

        alert.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_custom_audio_select);
        // Keeps the display on for as long as this screen is visible, including during a download.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        connectivityChecker = new ConnectivityChecker(getApplicationContext());
        // Set before initViewPager because TabPagerAdapter receives it.
        context = this;
        initTabs();
        initViewPager();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inter_id));

        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        interstitialAd.loadAd(adRequest);

        backRipple = (RippleView) findViewById(R.id.ripple_back);
        backRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Back is triggered only once the ripple animation completes, so it goes through
                // onBackPressed and its ad check.
                onBackPressed();
            }
        });


    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 is the download progress bar, opened by showDialog(0) in onPreExecute and
        // closed by dismissDialog(0). Its 0 to 100 range matches the percentages the task
        // publishes.
        switch (id) {
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Downloading file. Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }

    /**
     * When offline this only shows an alert. Otherwise, for a fileName of song.mp3, the file is
     * fetched from the fixed base URL plus song.mp3 and saved as <external storage>/<app
     * folder>/music/song.mp3. The caller gets back the audiopath and audioname given here, not the
     * saved file's path.
     */
    public void downloadAudio(String fileName, String audiopath, String audioname) {
        isOnline = connectivityChecker.isOnline();
        if (isOnline) {

            downloadUrl = "http://audio-files.example/MovieMaker/" + fileName;
            audioFilePath=Environment.getExternalStorageDirectory().getPath() + "/"+getResources().getString(R.string.app_folder_name)+"/" + "music/"+fileName;
            audioPathResult=audiopath;
            audioNameResult=audioname;
            new DownloadAudioTask().execute(downloadUrl);
        } else {
            showAlert(this, "No Internet Connection", "You don't have internet connection.", false);
        }

    }

    class DownloadAudioTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(0);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                URL url = new URL(sUrl[0]);
                // This connection only supplies the length; the bytes are read through a second
                // stream opened by url.openStream().
                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);
                OutputStream output = new FileOutputStream(new File(audioFilePath));

                byte data[] = new byte[1024];
                // Kept as a long so total * 100 cannot overflow; with an int it would pass 2^31
                // after about 21 MB.
                long total = 0;
                int count = 0;


                while ((count = input.read(data)) != -1) {
                    total += count;
                    // A server may send no length (-1); then no progress is shown.
                    if (lengthOfFile > 0) {
                        // For example, 512,000 of 1,024,000 bytes read gives 50, sent as the
                        // string 50.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", "Download failed", e);
                // The failure goes to onDownloadComplete, which reports it instead of the file.
                return "" + e;
            }
            // null means success to onDownloadComplete.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Turns the published percentage string back into the bar's progress value.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String error) {
            onDownloadComplete(error);
        }

        protected void onDownloadComplete(String error) {
            // The dialog is closed before either outcome is handled.
            dismissDialog(0);
            if (error != null) {
                // Removes whatever partial file was written before the failure.
                new File(audioFilePath).delete();
                showAlert(AndroidBirthdaySelect.this, "Download Failed", "The music could not be downloaded.", false);
                return;
            }

            // The file is announced to the media scanner twice, by broadcast and by scanFile; only
            // the scanFile callback sets the result and finishes.
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(audioFilePath));
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            MediaScannerConnection.scanFile(AndroidBirthdaySelect.this,
                    new String[]{audioFilePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("audiopath", ""
                                    + audioPathResult);
                            returnIntent.putExtra("audioname", ""
                                    + audioNameResult);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    });


        }

    }

    @Override
    public void onBackPressed(){
        // The ad is shown only if fully loaded, and the activity finishes either way. Leaving this
        // way sets no result, so the caller gets RESULT_CANCELED.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        super.onBackPressed();

    }
}
