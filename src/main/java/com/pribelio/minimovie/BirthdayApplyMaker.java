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
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Apply screen: plays the exported frames one after another and shows their count and the chosen
 * music. Music opens the music chooser; Fit/Original and back return to the selected photos with
 * "scaletype".
 */
public class BirthdayApplyMaker extends Activity {
    static final int REQUEST_MUSIC = 1;
    /** Kept across export rounds, as DeviceManager keeps the music flag. */
    static String audioPath, audioName;

    ImageView frameView;
    TextView musicNameView;
    String scaleType;
    File[] frames;
    int frameIndex = 0;
    Handler handler = new Handler();

    Runnable showNextFrame = new Runnable() {
        @Override
        public void run() {
            frameView.setImageBitmap(BitmapFactory.decodeFile(frames[frameIndex].getPath()));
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
        frames = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("frame_");
            }
        });
        if (frames == null) {
            frames = new File[0];
        }
        Arrays.sort(frames);
        ((TextView) findViewById(R.id.tvFrameCount)).setText(frames.length + " frames");
        frameView = (ImageView) findViewById(R.id.ivFrame);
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

        final String otherScaleType = "fit".equals(scaleType) ? "original" : "fit";
        Button scaleButton = (Button) findViewById(R.id.btnScale);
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
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK) {
            audioPath = data.getStringExtra("audiopath");
            audioName = data.getStringExtra("audioname");
            DeviceManager.setMusicEnabled(true);
            showMusic();
        }
    }

    @Override
    public void onBackPressed() {
        returnToPhotos(scaleType);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(showNextFrame);
        super.onDestroy();
    }
}
