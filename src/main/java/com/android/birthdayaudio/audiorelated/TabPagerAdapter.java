/*
 * Supplies the music chooser's pages. Position 0 gets a new DeviceMusicFragment and every other
 * position a LibraryMusicFragment, while the caller's tabCount sets how many pages there are.
 */
package com.android.birthdayaudio.audiorelated;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of the music chooser: 0 is the device's music, 1 the music library.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    Context context;
    int tabCount;

    public TabPagerAdapter(FragmentManager fm, int tabCount, Context context) {
        super(fm);
        this.tabCount = tabCount;
        this.context = context;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call makes a new fragment and hands it the shared context.
        // FragmentStatePagerAdapter decides when to call this again.
        return position == 0 ? new DeviceMusicFragment(context) : new LibraryMusicFragment(context);
    }
}
