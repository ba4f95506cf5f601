package com.pribelio.minimovie;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import brarivex.movie.albums.photosalbums.AllLiveSelectImageActivity;
import brarivex.movie.albums.photosalbums.BirthdayAlbumListActivity;

import com.android.database.PhotoSelection;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import photo.album.model.PhotoItem;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests need of the host: time passing, frames drawn, and a MediaStore. */
public class AppTestSupport {

    /** Lets background threads work and the main looper run until done is true. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.call());
    }

    /** Draws the activity's window frame by frame for a while, as a device would. */
    public static void drawFrames(Activity activity, int frames) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++) {
            root.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A finger tap on a view, then the frames that a RippleView needs to finish. */
    public static void tap(Activity activity, View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 5, 5, 0));
        drawFrames(activity, 60);
    }

    /** The first shown view of a class under root, depth first. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root) && root.isShown()) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls to the photo with that MediaStore id in a photo grid and taps its overlay. */
    public static void markPhoto(RecyclerView grid, List<PhotoItem> shown, int id) {
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i)._GroupId == id) {
                grid.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivSelection)
                        .performClick();
            }
        }
    }

    /** Empties the selection that the app keeps in static fields, which outlive one test. */
    public static void clearSelection() {
        PhotoSelection.photos.clear();
        PhotoSelection._AlbumList.clear();
        PhotoSelection._SelectedOrderMap.clear();
        PhotoSelection.selectedUris.clear();
        PhotoSelection.selectedImages.clear();
        PhotoSelection._PreviousImages.clear();
        PhotoSelection.cropImageMap.clear();
    }

    /**
     * From the album list, marks the photos with these ids on the Photos tab in this order, taps
     * Next and returns the selected-photos screen that it opens.
     */
    public static AllLiveSelectImageActivity selectPhotos(int... ids) throws Exception {
        BirthdayAlbumListActivity list =
                Robolectric.buildActivity(BirthdayAlbumListActivity.class).setup().get();
        drawFrames(list, 3);
        return selectPhotos(list, ids);
    }

    /** The same on an album list that is open already. */
    public static AllLiveSelectImageActivity selectPhotos(final BirthdayAlbumListActivity list,
            int... ids) throws Exception {
        RecyclerView grid = find(list.findViewById(R.id.viewpager), RecyclerView.class);
        for (int id : ids) {
            markPhoto(grid, PhotoSelection.photos, id);
        }
        tap(list, list.findViewById(R.id.ripple_next));
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(AllLiveSelectImageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    public static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), "PhotoSlideshow");
    }

    /** A MediaStore for authority "media", answering from a table of files the test writes. */
    public static class MediaProvider extends ContentProvider {
        static SQLiteDatabase db;
        /** Ids go on from test to test, as the image loader's caches outlive one test. */
        static int lastId;

        public static void register() {
            Robolectric.buildContentProvider(MediaProvider.class).create("media");
        }

        /**
         * Writes a JPEG of one colour and records it as a photo; returns its MediaStore id. A photo
         * with a recorded rotation gets a white right half, so that the turn shows.
         */
        public static int addPhoto(String bucket, int width, int height, int color, int orientation)
                throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            if (orientation != 0) {
                Canvas canvas = new Canvas(bitmap);
                canvas.clipRect(width / 2, 0, width, height);
                canvas.drawColor(Color.WHITE);
            }
            File file = new File(Environment.getExternalStorageDirectory(),
                    "DCIM/" + bucket + "/" + SystemClock.uptimeMillis() + "_" + color + ".jpg");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            ContentValues values = new ContentValues();
            values.put("_id", ++lastId);
            values.put("_data", file.getPath());
            values.put("bucket_id", bucket.hashCode());
            values.put("bucket_display_name", bucket);
            values.put("orientation", orientation);
            return (int) db.insert("images", null, values);
        }

        public static void addAudio(String path, String title) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("title", title);
            db.insert("audio", null, values);
        }

        @Override
        public boolean onCreate() {
            if (db != null) {
                db.close();
            }
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT,"
                    + " bucket_display_name TEXT, orientation INTEGER, date_added INTEGER)");
            db.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY, _data TEXT, title TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPathSegments().size() > 3) {
                selection = "_id = ?";
                args = new String[]{uri.getLastPathSegment()};
            }
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sort);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            Cursor cursor = query(uri, new String[]{"_data"}, null, null, null);
            cursor.moveToFirst();
            try {
                return ParcelFileDescriptor.open(new File(cursor.getString(0)),
                        ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                return null;
            } finally {
                cursor.close();
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
