/*
 * Lists the albums held in PhotoSelection._AlbumList, filling that list through
 * PhotosFragment.loadPhotos before the adapter first reads it. Rows are recycled through
 * convertView, and the cover comes from the image loader passed in. The host context must be a
 * BirthdayAlbumListActivity, because a tap casts it to call openAlbum with the row's index.
 */
package brarivex.movie.albums.photosalbums;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.database.PhotoSelection;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelio.minimovie.R;

import photo.album.model.AlbumItem;

/**
 * The Albums tab: each album with its first photo, its name and its photo count. A tap opens the
 * album through openAlbum.
 */
public class AlbumsFragment extends Fragment {
    Context context;
    ImageLoader imageLoader;

    public AlbumsFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This must run before setAdapter, because getCount and getView read _AlbumList directly.
        // A second call returns at once when the photos are already loaded.
        PhotosFragment.loadPhotos(context);
        ListView albumList = (ListView) inflater.inflate(R.layout.fragment_albums, container, false);
        albumList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return PhotoSelection._AlbumList.size();
            }

            @Override
            public Object getItem(int position) {
                return PhotoSelection._AlbumList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A new row is inflated only when the ListView has no recycled one. A reused
                    // row has all three views overwritten below.
                    convertView = inflater.inflate(R.layout.row_album_list, parent, false);
                }
                AlbumItem album = PhotoSelection._AlbumList.get(position);
                ((TextView) convertView.findViewById(R.id.tvAlbumName)).setText(album._BucketName);
                ((TextView) convertView.findViewById(R.id.tvAlbumCount)).setText(""
                        + album._Photo.size());
                // Every album that loadPhotos builds holds at least one photo, because it creates
                // an album only while adding a photo to it.
                imageLoader.displayImage(album._Photo.get(0).thumbnailUri,
                        (ImageView) convertView.findViewById(R.id.ivAlbumCover));
                return convertView;
            }
        });
        // position is the row's index in _AlbumList. getItemId returns the same value.
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BirthdayAlbumListActivity) context).openAlbum(position);
            }
        });
        return albumList;
    }
}
