/*
 * Rebuilds the list of exported frame files from the count in the intent and shows them in a loop,
 * one per second. The loop is a Handler runnable that reschedules itself until onDestroy removes
 * it. The music label reads DeviceManager's music flag and the static audioName, and a result from
 * the music chooser sets both. The scale button offers whichever of "fit" and "original" is not
 * current. Like back, it restarts AllLiveSelectImageActivity with the chosen value and finishes
 * this screen.
 */
package com.pribelio.minimovie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import brarivex.movie.albums.photosalbums.AllLiveSelectImageActivity;

import com.android.birthdayaudio.audiorelated.AndroidBirthdaySelect;

import java.io.File;
import java.util.Locale;

/**
 * Apply screen: plays the exported frames one after another and shows their count and the chosen
 * music. Music opens the music chooser; Fit/Original and back return to the selected photos with
 * "scaletype".
 */
public class BirthdayApplyMaker extends Activity {
    /**
     * The request code that onActivityResult checks to recognise the music chooser's reply.
     */
    static final int REQUEST_MUSIC = 1;
    /** Kept across export rounds, as DeviceManager keeps the music flag. */
    static String audioName;

    ImageView frameView;
    TextView musicNameView;
    String scaleType;
    File[] frames;
    int frameIndex = 0;
    /**
     * The handler is created along with the activity, so the frame runnable posts to the main
     * thread and may touch frameView.
     */
    Handler handler = new Handler();

    Runnable showNextFrame = new Runnable() {
        @Override
        public void run() {
            // Each tick decodes the frame again from disk; no bitmap is kept between ticks.
            frameView.setImageBitmap(BitmapFactory.decodeFile(frames[frameIndex].getPath()));
            // The index wraps around, so 3 frames play as 0, 1, 2, 0 and so on.
            frameIndex = (frameIndex + 1) % frames.length;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_apply_maker);
        scaleType = getIntent().getStringExtra("scaletype");

        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_folder_name) + "/tmp");
        // Exactly the frames that this export wrote, from frame_00000 up to the count it passes.
        frames = new File[getIntent().getIntExtra("framecount", 0)];
        for (int i = 0; i < frames.length; i++) {
            // i = 7 gives frame_00007.jpg. Locale.US keeps the zero-padded digits ASCII.
            frames[i] = new File(folder, String.format(Locale.US, "frame_%05d.jpg", i));
        }
        ((TextView) findViewById(R.id.tvFrameCount)).setText(frames.length + " frames");
        frameView = (ImageView) findViewById(R.id.ivFrame);
        // The runnable indexes frames[frameIndex] and takes the modulo of frames.length, so it is
        // started only when there is at least one frame.
        if (frames.length > 0) {
            handler.post(showNextFrame);
        }

        musicNameView = (TextView) findViewById(R.id.tvMusicName);
        showMusic();
        findViewById(R.id.btnMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(BirthdayApplyMaker.this,
                        AndroidBirthdaySelect.class), REQUEST_MUSIC);
            }
        });

        // Any scaleType other than "fit", null included, makes "fit" the other choice.
        final String otherScaleType = "fit".equals(scaleType) ? "original" : "fit";
        Button scaleButton = (Button) findViewById(R.id.btnScale);
        // The label names the choice the button switches to, not the current one.
        scaleButton.setText("fit".equals(otherScaleType) ? "Fit" : "Original");
        scaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPhotos(otherScaleType);
            }
        });
    }

    private void showMusic() {
        if (DeviceManager.getMusicEnabled()) {
            musicNameView.setText("Music: " + audioName);
        } else {
            musicNameView.setText("No music");
        }
    }

    private void returnToPhotos(String scaleType) {
        Intent intent = new Intent(this, AllLiveSelectImageActivity.class);
        intent.putExtra("scaletype", scaleType);
        // CLEAR_TOP brings back an existing photos screen and drops the screens above it, instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser changes neither the name nor the music flag.
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK) {
            audioName = data.getStringExtra("audioname");
            DeviceManager.setMusicEnabled(true);
            showMusic();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns the current scale type unchanged, whereas the scale button passes the other
        // one.
        returnToPhotos(scaleType);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback stops the loop from decoding into the views of a destroyed
        // screen.
        handler.removeCallbacks(showNextFrame);
        super.onDestroy();
    }
}
