package brarivex.movie.albums.photosalbums;

import android.content.Context;
import android.support.v4.a.k;
import android.support.v4.a.p;
import android.support.v4.a.u;

import com.b.a.b.d_2;

public class AlbumPagerAdapter extends u {
	Context context;
	int pageCount;
	d_2 imageLoader;
	public AlbumPagerAdapter(p fm, int pageCount, Context context, d_2 imageLoader) {
		super(fm);
		this.context = context;
		this.pageCount = pageCount;
		this.imageLoader = imageLoader;
	}

	// -2: position none, forces pages to be recreated on refresh
	@Override
	public int a(Object object) {
	    return -2;
	}
	
	@Override
	public int b() {
		return pageCount;
	}

	@Override
	public k a(int position) {
		return position == 0 ? new PhotosFragment(context , imageLoader) : new AlbumsFragment(context, imageLoader);
	}
}
