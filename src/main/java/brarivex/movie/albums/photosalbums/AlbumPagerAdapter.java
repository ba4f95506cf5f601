/*
 * Supplies the fragments for a swiping pager whose page count is set by the caller. Page 0 is a
 * PhotosFragment and every other page is an AlbumsFragment, each given the shared context and
 * image loader.
 */
package brarivex.movie.albums.photosalbums;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumPagerAdapter extends FragmentStatePagerAdapter {
	Context context;
	int pageCount;
	ImageLoader imageLoader;
	public AlbumPagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader imageLoader) {
		super(fm);
		this.context = context;
		this.pageCount = pageCount;
		this.imageLoader = imageLoader;
	}

	// Forces pages to be recreated on refresh
	@Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Fragment getItem(int position) {
		// With a page count of 3, pages 1 and 2 would both be albums lists.
		return position == 0 ? new PhotosFragment(context , imageLoader) : new AlbumsFragment(context, imageLoader);
	}
}
