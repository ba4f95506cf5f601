package brarivex.movie.albums.photosalbums;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.database.PhotoSelection;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelio.minimovie.R;

import java.util.ArrayList;

import photo.album.model.PhotoItem;

/**
 * Cells of the selected-photos grid. Each shows the photo, or its edit where it has one, with a
 * delete and an edit control that call back into AllLiveSelectImageActivity.
 */
public class SelectedPhotoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PhotoItem> photos;
    private int columnCount;
    private ScaleType scaleType = ScaleType.CENTER_INSIDE;

    public SelectedPhotoAdapter(Context context, ArrayList<PhotoItem> photos, int columnCount) {
        this.context = context;
        this.photos = photos;
        this.columnCount = columnCount;
        // Each photo's place here, drawn or not, is the one that the next round of selection
        // gives it back.
        for (int i = 0; i < photos.size(); i++) {
            photos.get(i)._PreviousOrder = i;
        }
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        notifyDataSetChanged();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_selected_photo,
                    parent, false);
        }
        ImageView photoView = (ImageView) convertView.findViewById(R.id.ivPhoto);
        photoView.getLayoutParams().height = PhotoSelection.getScreenWidth() / columnCount;
        photoView.setScaleType(scaleType);

        PhotoItem photo = photos.get(position);
        // The same choice as the export's loadPhoto: an edited photo shows its edit.
        String uri = photo._Path;
        if (photo.cropIndex > 0) {
            uri = PhotoSelection.cropImageMap.get(photo.cropIndex).iterator().next();
        }
        ImageLoader.getInstance().displayImage(uri, photoView);

        convertView.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AllLiveSelectImageActivity) context).confirmDelete(position);
            }
        });
        convertView.findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AllLiveSelectImageActivity) context).openEditor(position);
            }
        });
        return convertView;
    }
}
