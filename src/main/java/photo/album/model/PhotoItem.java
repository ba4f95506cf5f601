package photo.album.model;

/**
 * One photo from MediaStore. The same object stands in PhotoSelection.photos and in its album's
 * _Photo list, so a mark made on either tab is seen by both. The screens after the album list work
 * on copies that LoadPhotosTask makes.
 */
public class PhotoItem {
    /** The photo's MediaStore id, the key of PhotoSelection._SelectedOrderMap. */
    public int _GroupId;
    /** The content URI string that the image loader, the editor and the export open. */
    public String _Path;
    /** A file:// URI string of the photo's file, shown in the grids. */
    public String thumbnailUri;
    /** Selection order; -1 when the photo is not selected. */
    public int selectedIndex = -1;
    /** Place on the selected-photos screen, which the next round of selection reuses. */
    public int _PreviousOrder = -1;
    public int _UniqueCount;
    /** Sort key of the selected-photos screen. */
    public int _CurrentPosition;
    public String _AlbumName;
    /** Key of the photo's edits in PhotoSelection.cropImageMap; -1 until it is first edited. */
    public int cropIndex = -1;
}
