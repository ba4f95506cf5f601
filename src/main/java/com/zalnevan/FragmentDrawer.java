/*
 * Supplies the navigation drawer view of five rows and acts as the click listener for each row.
 * Every click first closes the drawer through the static drawerLayout on LiveStoryTabSelect, then
 * acts by row: show the home fragment, open the color screen, open the store listing with a web
 * fallback, share a text link to the listing, or open settings. Those static fields are set in
 * LiveStoryTabSelect.onCreate, so this fragment relies on that activity having been created first.
 */
package com.zalnevan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelio.minimovie.BirthdayMusicColorAct;
import com.pribelio.minimovie.BirthdaySettings;
import com.pribelio.minimovie.LiveStoryTabSelect;
import com.pribelio.minimovie.R;

public class FragmentDrawer extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // The drawer closes first for every row, including rows that start another activity.
        LiveStoryTabSelect.drawerLayout.closeDrawer(Gravity.LEFT);
        switch (v.getId()) {
            case R.id.llFrag1:
                // Goes through the static instance rather than getActivity, so it acts on the most
                // recently created LiveStoryTabSelect.
                LiveStoryTabSelect.instance.showHomeFragment();

                break;
            case R.id.llFrag2:

                startActivity(new Intent(getActivity(), BirthdayMusicColorAct.class));

                break;
            case R.id.llFrag3:
                // An installed store app takes the market link. Without one, startActivity throws
                // and the catch opens the web listing.
                Uri uri = Uri.parse("market://details?id="
                        + getActivity().getPackageName());
                Intent gotoPlay = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(gotoPlay);
                } catch (ActivityNotFoundException e) {
                    // With no store app, the same page opens on the web.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                break;
            case R.id.llFrag4:

                // The shared text is the app name, a fixed phrase and the web listing for this
                // package. The chooser offers every app that accepts plain text.
                String text = getResources().getString(R.string.app_name)
                        + " App Create Your Video By - https://play.google.com/store/apps/details?id="
                        + getActivity().getPackageName();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
                        .getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                getActivity().startActivity(Intent.createChooser(shareIntent,
                        "Share"));
                break;
            case R.id.llFrag5:

                startActivity(new Intent(getActivity(), BirthdaySettings.class));
                break;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_navigation_drawer,
                container, false);

        // All five rows route to onClick, which tells them apart by view id.
        view.findViewById(R.id.llFrag1).setOnClickListener(
                FragmentDrawer.this);
        view.findViewById(R.id.llFrag2).setOnClickListener(
                FragmentDrawer.this);
        view.findViewById(R.id.llFrag3).setOnClickListener(
                FragmentDrawer.this);
        view.findViewById(R.id.llFrag4).setOnClickListener(
                FragmentDrawer.this);
        view.findViewById(R.id.llFrag5).setOnClickListener(
                FragmentDrawer.this);
        return view;
    }
}
