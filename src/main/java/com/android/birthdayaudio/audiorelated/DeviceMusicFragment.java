/*
 * Builds a MediaStore audio query that keeps files whose path ends in one of AudioFormatRegistry's
 * extensions. The cursor, sorted by title, goes to AudioListAdapter in a vertical RecyclerView.
 */
package com.android.birthdayaudio.audiorelated;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelio.minimovie.R;

/**
 * "My music": the device's audio files whose extension AudioFormatRegistry lists.
 */
public class DeviceMusicFragment extends Fragment {
    Context context;

    public DeviceMusicFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String[] extensions = AudioFormatRegistry.getAllExtensions();
        String[] args = new String[extensions.length];
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < extensions.length; i++) {
            // Only the first term has no " OR ". For the extensions mp3 and ogg, the selection is
            // "_data LIKE ? OR _data LIKE ?".
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.Audio.Media.DATA).append(" LIKE ?");
            // Each argument matches any path ending in a dot and the extension, such as "%.mp3".
            args[i] = "%." + extensions[i];
        }
        // AudioListAdapter reads column 2 as the track's name.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.TITLE},
                selection.toString(), args, MediaStore.Audio.Media.TITLE + " ASC");

        RecyclerView audioList = (RecyclerView) inflater.inflate(R.layout.fragment_my_music,
                container, false);
        audioList.setLayoutManager(new LinearLayoutManager(context));
        audioList.setAdapter(new AudioListAdapter(context, cursor));
        return audioList;
    }
}
