/*
 * Lists the track names from a string array resource. A tap builds a path under the app folder on
 * external storage and asks the host to download the track. The host must be an
 * AndroidBirthdaySelect, because the listener casts the context to it.
 */
package com.android.birthdayaudio.audiorelated;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pribelio.minimovie.R;

/**
 * "My library": the tracks of the music library; a tap downloads one into the app's music folder.
 */
public class LibraryMusicFragment extends Fragment {
    Context context;

    public LibraryMusicFragment(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The array is final so the click listener can index it with the tapped position.
        final String[] tracks = getResources().getStringArray(R.array.library_tracks);
        ListView trackList = (ListView) inflater.inflate(R.layout.fragment_library, container, false);
        trackList.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, tracks));
        trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For the track "song.mp3" the path is the external storage root, then the app
                // folder name, then "/music/song.mp3". The track name is passed as both the first
                // and the third argument.
                String audioPath = Environment.getExternalStorageDirectory().getPath() + "/"
                        + getResources().getString(R.string.app_folder_name) + "/music/"
                        + tracks[position];
                ((AndroidBirthdaySelect) context).downloadAudio(tracks[position], audioPath,
                        tracks[position]);
            }
        });
        return trackList;
    }
}
