package com.android.database;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import photo.album.model.AlbumItem;
import photo.album.model.PhotoItem;

/**
 * The selection shared by the screens, held in static fields for the life of the process.
 */
public class PhotoSelection {
    /** Every photo on the device, for the Photos tab. */
    public static ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
    /** The albums, for the Albums tab and the album screen. */
    public static ArrayList<AlbumItem> _AlbumList = new ArrayList<AlbumItem>();
    /** MediaStore id of each marked photo -> its selection order. */
    public static HashMap<Integer, Integer> _SelectedOrderMap = new HashMap<Integer, Integer>();
    public static ArrayList<String> selectedUris = new ArrayList<String>();

    /** The photos of the selected-photos screen, in their order there. */
    public static ArrayList<PhotoItem> selectedImages = new ArrayList<PhotoItem>();
    /** The selection kept while more photos are added. */
    public static ArrayList<PhotoItem> _PreviousImages = new ArrayList<PhotoItem>();
    /** Crop index of an edited photo -> the URIs of its edits. */
    public static HashMap<Integer, Set<String>> cropImageMap = new HashMap<Integer, Set<String>>();
    public static int editPosition = -1;

    /** The screen width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
