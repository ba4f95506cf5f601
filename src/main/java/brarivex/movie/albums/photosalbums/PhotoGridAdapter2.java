/*
 * Feeds a RecyclerView grid with the photos in PhotoSelection.photos and lets the user toggle each
 * photo's selection by tapping its overlay. Selection is kept in shared static state: a photo's
 * selectedIndex (negative when unselected), PhotoSelection._SelectedOrderMap keyed by _GroupId,
 * and PhotoSelection.selectedUris holding paths. bindPhoto paints a cell from that state. onClick
 * changes the state, then passes the new count of selected paths to
 * BirthdayAlbumListActivity.updateCounter. Selection numbers come from DeviceManager's counter and
 * rise with each select.
 */
package brarivex.movie.albums.photosalbums;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.android.database.PhotoSelection;
import com.pribelio.minimovie.DeviceManager;
import com.pribelio.minimovie.R;

public class PhotoGridAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Static, so one count is shared by every instance of this adapter; onClick raises it on
     * select and lowers it on deselect.
     */
    public static int selectedCount = 0;
    private boolean loaded = false;
    /**
     * Highest position bound so far; bindPhoto only ever raises it.
     */
    private int maxPositionSeen = 0;
    int spanCount = 0;
    int spacing = 0;
    private Context context;
    ImageLoader imageLoader;

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        FrameLayout gridCell;
        ImageView selectionOverlay;
        ImageView selectionIcon;
        public PhotoViewHolder(View v) {
            super(v);
        }
    }

    public PhotoGridAdapter2(Context context,ImageLoader imageLoader) {
        this.context=context;
        this.imageLoader=imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder viewHolder = null;
        View itemLayoutView;
        // getItemViewType always answers 1, so this branch builds every holder; any other type
        // would return null.
        if (viewType == 1) {
            itemLayoutView = LayoutInflater.from(context).inflate(
                    R.layout.row_photo_list, parent, false);
            viewHolder = new PhotoViewHolder(itemLayoutView);
            viewHolder.gridCell = (FrameLayout) itemLayoutView
                    .findViewById(R.id.flGridCell);
            viewHolder.photoView = (ImageView) itemLayoutView
                    .findViewById(R.id.ivPhoto);
            // square-ish cells: full width of the column, a third of the screen width high
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, PhotoSelection.getScreenWidth() / 3);
            // On a 1080 px wide screen the cell is 360 px high. The same params object is given to
            // the overlay below, so both cover the same area.
            viewHolder.photoView.setLayoutParams(lp);
            viewHolder.selectionOverlay = (ImageView) itemLayoutView
                    .findViewById(R.id.ivSelection);
            // One adapter listens on every overlay; onClick finds the cell through the holder that
            // bindPhoto stores in the overlay's tag.
            viewHolder.selectionOverlay.setOnClickListener(this);
            viewHolder.selectionOverlay.setLayoutParams(lp);
            viewHolder.selectionIcon = (ImageView) itemLayoutView
                    .findViewById(R.id.ivSelectionIcon);
        }

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return PhotoSelection.photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    private void bindPhoto(final int position, final PhotoViewHolder holder) {


        // RGB_565 stores 2 bytes per pixel instead of 4, halving bitmap memory for the thumbnails,
        // and images are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader.displayImage(PhotoSelection.photos.get(position).thumbnailUri,holder.photoView,options);

        // The overlay carries its holder so onClick can ask it for the current adapter position.
        holder.selectionOverlay.setTag(holder);
        if (maxPositionSeen < position) {
            maxPositionSeen = position;
        }

        // A non-negative selectedIndex marks the photo as selected, so the dark translucent
        // overlay and the selection icon are shown.
        if (PhotoSelection.photos.get(position).selectedIndex >= 0) {
            holder.selectionIcon
                    .setImageResource(R.mipmap.ic_select_photo);
            holder.selectionOverlay
                    .setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            int photoId = PhotoSelection.photos.get(position)._GroupId;
            // A photo whose own index is negative can still be selected by its _GroupId in the
            // order map. The index is copied back so later taps see the photo as selected.
            if (PhotoSelection._SelectedOrderMap.containsKey(photoId)) {
                PhotoSelection.photos.get(position).selectedIndex = PhotoSelection._SelectedOrderMap
                        .get(photoId);
                holder.selectionIcon
                        .setImageResource(R.mipmap.ic_select_photo);
                holder.selectionOverlay
                        .setBackgroundColor(Color.parseColor("#66000000"));
            } else {
                // Cleared explicitly because a recycled holder may still show the previous photo's
                // selection.
                holder.selectionIcon.setImageBitmap(null);
                holder.selectionOverlay
                        .setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    private void bindPlaceholder(PhotoViewHolder holder) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
        if (getItemViewType(position) == 1) {
            bindPhoto(position,viewHolder);
        } else if (getItemViewType(position) == 2) {
            bindPlaceholder(viewHolder);
        }


    }


    public void onClick(View view) {
        switch(view.getId()) {


            case R.id.ivSelection:
                PhotoViewHolder viewHolder = (PhotoViewHolder) view.getTag();
                // Deselect path: removes the photo from the order map, marks it -1, drops its path
                // from selectedUris and reports the smaller count before clearing the cell.
                if (PhotoSelection.photos.get(viewHolder.getAdapterPosition()).selectedIndex >= 0) {
                    PhotoSelection._SelectedOrderMap.remove(PhotoSelection.photos
                            .get(viewHolder.getAdapterPosition())._GroupId);
                    PhotoSelection.photos.get(viewHolder.getAdapterPosition()).selectedIndex = -1;
                  selectedCount--;
                    PhotoSelection.selectedUris
                            .remove(PhotoSelection.photos.get(viewHolder.getAdapterPosition())._Path);
                    BirthdayAlbumListActivity.updateCounter(PhotoSelection.selectedUris.size());
                    viewHolder.selectionIcon.setImageBitmap(null);
                    viewHolder.selectionOverlay.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // Select path: the photo takes the current counter value and index + 1 is
                    // written back, so a counter of 4 gives selectedIndex 4 and leaves 5.
                    // Deselecting never lowers the counter here, so numbers are not reused.
                    int index = DeviceManager.getCounter();

                    PhotoSelection.photos.get(viewHolder.getAdapterPosition()).selectedIndex = index;

                    PhotoSelection._SelectedOrderMap.put(PhotoSelection.photos
                                    .get(viewHolder.getAdapterPosition())._GroupId,
                            PhotoSelection.photos.get(viewHolder.getAdapterPosition()).selectedIndex);
                    PhotoSelection.selectedUris.add(PhotoSelection.photos
                            .get(viewHolder.getAdapterPosition())._Path);

                    // The count shown is the size of selectedUris, not selectedCount.
                    BirthdayAlbumListActivity.updateCounter(PhotoSelection.selectedUris.size());
                    DeviceManager.setCounter(index + 1);
                    selectedCount++;
                    viewHolder.selectionIcon
                            .setImageResource(R.mipmap.ic_select_photo);
                    viewHolder.selectionOverlay
                            .setBackgroundColor(Color.parseColor("#66000000"));

                }


                break;
        }
    }
}
