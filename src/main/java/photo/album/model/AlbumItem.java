package photo.album.model;

import java.util.ArrayList;

/**
 * One MediaStore bucket: its name and its photos, the same PhotoItem objects as in
 * PhotoSelection.photos.
 */
public class AlbumItem {
    public String _BucketName;
    public ArrayList<PhotoItem> _Photo = new ArrayList<PhotoItem>();
}
