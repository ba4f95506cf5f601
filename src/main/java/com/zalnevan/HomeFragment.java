/*
 * Inflates the home layout and makes its create button start BirthdayAlbumListActivity from the
 * fragment's host activity.
 */
package com.zalnevan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brarivex.movie.albums.photosalbums.BirthdayAlbumListActivity;

import com.pribelio.minimovie.R;

/**
 * Home content: one button that starts a slideshow from the album list, as the menu's
 * action_share does.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BirthdayAlbumListActivity.class));
            }
        });
        return view;
    }
}
