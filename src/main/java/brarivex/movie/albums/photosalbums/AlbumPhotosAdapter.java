/*
 * Shows one album's photos in a grid and marks or unmarks a photo when its overlay is tapped. The
 * marks live in PhotoSelection's static fields: _SelectedOrderMap, keyed by MediaStore id, and the
 * selectedUris list of content URIs. Order numbers come from DeviceManager's counter, which is
 * read and then advanced. Binding restores a mark from the map, so a photo marked on the Photos
 * tab also shows as marked here. After each tap, the list screen's counter is set to the size of
 * selectedUris.
 */
package brarivex.movie.albums.photosalbums;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.database.PhotoSelection;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelio.minimovie.DeviceManager;
import com.pribelio.minimovie.R;

import java.util.ArrayList;

import photo.album.model.PhotoItem;

/**
 * The photos of one album, marked and unmarked as on the Photos tab: the same selection map,
 * selectedUris, order counter and list-screen counter.
 */
public class AlbumPhotosAdapter extends RecyclerView.Adapter<PhotoGridAdapter2.PhotoViewHolder>
        implements View.OnClickListener {
    private Context context;
    private ImageLoader imageLoader;
    private ArrayList<PhotoItem> albumPhotos;

    public AlbumPhotosAdapter(Context context, ImageLoader imageLoader, int bucketId) {
        this.context = context;
        this.imageLoader = imageLoader;
        // bucketId is used as an index into _AlbumList. The field holds that album's own list, so
        // the PhotoItem objects changed here are the ones the other tabs see.
        this.albumPhotos = PhotoSelection._AlbumList.get(bucketId)._Photo;
    }

    @Override
    public PhotoGridAdapter2.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(context).inflate(R.layout.row_photo_list,
                parent, false);
        PhotoGridAdapter2.PhotoViewHolder viewHolder = new PhotoGridAdapter2.PhotoViewHolder(itemLayoutView);
        // The height is a third of the screen width, so a 1080 px wide screen gives 360 px cells.
        // The photo and the overlay share this one params object.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, PhotoSelection.getScreenWidth() / 3);
        viewHolder.photoView = (ImageView) itemLayoutView.findViewById(R.id.ivPhoto);
        viewHolder.photoView.setLayoutParams(lp);
        viewHolder.selectionOverlay = (ImageView) itemLayoutView.findViewById(R.id.ivSelection);
        viewHolder.selectionOverlay.setLayoutParams(lp);
        // The adapter is the single listener for every cell's overlay. It finds the cell again
        // through the tag that onBindViewHolder sets.
        viewHolder.selectionOverlay.setOnClickListener(this);
        viewHolder.selectionIcon = (ImageView) itemLayoutView.findViewById(R.id.ivSelectionIcon);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return albumPhotos.size();
    }

    @Override
    public void onBindViewHolder(PhotoGridAdapter2.PhotoViewHolder holder, int position) {
        PhotoItem photo = albumPhotos.get(position);
        imageLoader.displayImage(photo.thumbnailUri, holder.photoView);
        // The holder is kept as the tag so that onClick can read the cell's current adapter
        // position after the view has been recycled.
        holder.selectionOverlay.setTag(holder);
        // A photo's index is taken from the map only while its own index is -1. A photo that
        // already has an order number keeps it.
        if (photo.selectedIndex < 0 && PhotoSelection._SelectedOrderMap.containsKey(photo._GroupId)) {
            photo.selectedIndex = PhotoSelection._SelectedOrderMap.get(photo._GroupId);
        }
        showMark(holder, photo.selectedIndex >= 0);
    }

    private void showMark(PhotoGridAdapter2.PhotoViewHolder holder, boolean marked) {
        if (marked) {
            holder.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
            holder.selectionOverlay.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            holder.selectionIcon.setImageBitmap(null);
            holder.selectionOverlay.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View view) {
        PhotoGridAdapter2.PhotoViewHolder holder = (PhotoGridAdapter2.PhotoViewHolder) view.getTag();
        PhotoItem photo = albumPhotos.get(holder.getAdapterPosition());
        // Unmarking removes the map entry and the URI and resets the index to -1; the other photos
        // keep their numbers. Marking with the counter at 7 gives this photo 7 and stores 8 for
        // the next mark.
        if (photo.selectedIndex >= 0) {
            PhotoSelection._SelectedOrderMap.remove(photo._GroupId);
            photo.selectedIndex = -1;
            PhotoSelection.selectedUris.remove(photo._Path);
        } else {
            photo.selectedIndex = DeviceManager.getCounter();
            DeviceManager.setCounter(photo.selectedIndex + 1);
            PhotoSelection._SelectedOrderMap.put(photo._GroupId, photo.selectedIndex);
            PhotoSelection.selectedUris.add(photo._Path);
        }
        // This runs after both branches, so the counter always equals the number of URIs in
        // selectedUris.
        BirthdayAlbumListActivity.updateCounter(PhotoSelection.selectedUris.size());
        showMark(holder, photo.selectedIndex >= 0);
    }
}
