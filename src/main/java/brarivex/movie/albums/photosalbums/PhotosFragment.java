/*
 * Loads the device's photos once per process and shows them in a 3-column grid through
 * PhotoGridAdapter2. loadPhotos reads MediaStore newest first and makes one PhotoItem per row. It
 * adds that item both to PhotoSelection.photos and to the album for its bucket, so the same object
 * backs both tabs. Whichever tab opens first fills the shared lists, and later calls find photos
 * there and return.
 */
package brarivex.movie.albums.photosalbums;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.database.PhotoSelection;
import com.pribelio.minimovie.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import photo.album.model.AlbumItem;
import photo.album.model.PhotoItem;

/**
 * The Photos tab: every photo on the device in a 3-column grid.
 */
public class PhotosFragment extends Fragment {
    Context context;
    ImageLoader imageLoader;

    public PhotosFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * Reads the photos from MediaStore into PhotoSelection.photos and, by bucket, into _AlbumList,
     * unless they are there already. Next clears both, so the following album list reads anew.
     */
    static void loadPhotos(Context context) {
        // If the device has no photos, the list stays empty and every call queries MediaStore
        // again.
        if (PhotoSelection.photos.size() > 0) {
            return;
        }
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty, so the next call tries again.
        if (cursor == null) {
            return;
        }
        // The map is keyed by the bucket id string and lives only for this call. Because rows
        // arrive newest first, _AlbumList is ordered by each album's most recent photo.
        HashMap<String, AlbumItem> albums = new HashMap<String, AlbumItem>();
        while (cursor.moveToNext()) {
            PhotoItem photo = new PhotoItem();
            // Column indexes follow the projection: 0 is _ID, 1 is DATA, 2 is BUCKET_ID and 3 is
            // BUCKET_DISPLAY_NAME.
            photo._GroupId = cursor.getInt(0);
            // For id 42 this is the images content URI with "/42" appended. That is the string
            // stored in selectedUris and opened by the editor.
            photo._Path = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo._GroupId).toString();
            photo.thumbnailUri = "file://" + cursor.getString(1);
            photo._AlbumName = cursor.getString(3);
            PhotoSelection.photos.add(photo);

            AlbumItem album = albums.get(cursor.getString(2));
            if (album == null) {
                album = new AlbumItem();
                album._BucketName = photo._AlbumName;
                albums.put(cursor.getString(2), album);
                PhotoSelection._AlbumList.add(album);
            }
            album._Photo.add(photo);
        }
        cursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadPhotos(context);
        RecyclerView photoGrid = (RecyclerView) inflater.inflate(R.layout.fragment_photos,
                container, false);
        photoGrid.setLayoutManager(new GridLayoutManager(context, 3));
        photoGrid.setAdapter(new PhotoGridAdapter2(context, imageLoader));
        return photoGrid;
    }
}
