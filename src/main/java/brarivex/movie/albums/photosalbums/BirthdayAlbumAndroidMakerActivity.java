/*
 * Runs the album screen's part of a two-task chain that turns marked photos into an ordered
 * selection. A Next tap shows a progress dialog and starts LoadPhotosTask. That task's
 * onPreExecute clears the database on the UI thread, and its doInBackground then fills the
 * database and PhotoSelection.selectedImages. Its onPostExecute either starts SortPhotosTask or
 * dismisses the dialog, so whichever task ends the chain closes the dialog. Data moves only
 * through the static collections of PhotoSelection and the index counter of DeviceManager, while
 * bucketId picks the album the grid shows.
 */
package brarivex.movie.albums.photosalbums;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.android.database.DatabaseHelper;
import com.android.database.PhotoSelection;
import photo.album.model.PhotoItem;
import com.pribelio.minimovie.DeviceManager;
import com.pribelio.minimovie.R;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows the photos of the album at index bucketId in PhotoSelection._AlbumList. On next, it copies
 * every marked photo from all albums into the database and PhotoSelection.selectedImages, sorts
 * them by position and opens AllLiveSelectImageActivity.
 */
public class BirthdayAlbumAndroidMakerActivity extends AppCompatActivity {
    RecyclerView photoGrid;
    AlbumPhotosAdapter photoAdapter;

    int columnCount = 2;
    /**
     * Index into PhotoSelection._AlbumList, read from the "bucketid" extra in onCreate and 0 when
     * the extra is absent; the adapter uses it to pick the album, and onResume uses it to detect a
     * cleared list.
     */
    int bucketId = 0;
    LinearLayout parentLayout;

    TextView titleView;
    ImageButton backButton;
    ImageButton nextButton;
    Context context;
    ImageLoader imageLoader;
    RippleView backRipple;

    /**
     * The toolbar back button and the system back key both go through closeWithResult, so the list
     * screen gets RESULT_OK from either.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            closeWithResult();
        }
    };

    /**
     * Set to false after the first tap, so the load chain starts at most once per instance. The
     * empty-selection toast sets it back, so Next works once photos are marked.
     */
    Boolean canStart = true;

    View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (canStart) {
                // The dialog is kept in a field so either task can dismiss it from its UI-thread
                // callback; it is not cancelable, so the user waits for the chain to end.
                progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
                progressDialog.setMessage("Preparing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // execute() runs onPreExecute synchronously on this thread, so the database is
                // already cleared by the time canStart turns false.
                new LoadPhotosTask().execute();
                canStart = false;
            }
        }
    };

    private void setupPhotoGrid() {
        photoGrid = (RecyclerView) findViewById(R.id.rvAlubmPhotos);
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        photoGrid.setLayoutManager(layoutManager);

        // The adapter takes the loader and bucketId, so it must be built after initImageLoader and
        // after bucketId is read in onCreate, which is the order onCreate uses.
        photoAdapter = new AlbumPhotosAdapter(this, imageLoader, bucketId);
        photoGrid.setAdapter(photoAdapter);

        photoAdapter.notifyDataSetChanged();
    }

    private void setupToolbar() {
        titleView = (TextView) findViewById(R.id.toolbar_title);

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);

        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);

    }

    /**
     * Returns RESULT_OK to BirthdayAlbumListActivity, which started this screen with request code
     * 11. It clears the loader's memory and disk caches, as onDestroy does.
     */
    private void closeWithResult() {
        // The null check covers a call after onDestroy has released the loader.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        // The result is set before finish so it reaches the caller's onActivityResult.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void initImageLoader() {
        // RGB_565 uses two bytes per pixel against four for ARGB_8888; images fade in over 400 ms
        // and are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();
        // Disk cache files are named by the MD5 hash of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options).build();
        // ImageLoader is a process-wide singleton, so this screen and the list screen share one
        // instance, and clearing caches here clears them for both.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is up; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_display_album);

        context = this;
        initImageLoader();

        bucketId = getIntent().getIntExtra("bucketid", 0);
        parentLayout = (LinearLayout) findViewById(R.id.llParentView);
        setupToolbar();
        setupPhotoGrid();

        backRipple = (RippleView) findViewById(R.id.ripple_back);
        // This path finishes without setResult, so the caller receives the default
        // RESULT_CANCELED; onDestroy still clears the caches.
        backRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
            // Nulled so onResume knows to build a new loader configuration.
            imageLoader = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Throws when the album list has been cleared; the album list is reopened then
            String bn = PhotoSelection._AlbumList.get(bucketId)._BucketName;

            // Rebuilds the loader only if it was released.
            if (imageLoader == null) {
                initImageLoader();
            }
        } catch (Exception e) {
            // CLEAR_TOP finishes any activities above an existing list screen in the task, so the
            // user lands back on album selection.
            Intent i = new Intent(context, BirthdayAlbumListActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Copies marked photos on a worker thread; onPreExecute, doInBackground and onPostExecute run
     * in that order, and the first and last run on the UI thread.
     */
    private class LoadPhotosTask extends AsyncTask<Void, Void, String> {
        /**
         * Built and cleared in onPreExecute, then used for every insert in doInBackground.
         */
        DatabaseHelper loader = null;

        @Override
        protected String doInBackground(Void... params) {
            try {

                // Only photos with selectedIndex >= 0, or whose group id is a key of _SelectedOrderMap,
                // are copied. All others are skipped.
                int albumSize = PhotoSelection._AlbumList.size();

                for (int i = 0; i < albumSize; i++) {
                    int photoSize = PhotoSelection._AlbumList.get(i)._Photo.size();

                    for (int j = 0; j < photoSize; j++) {
                        // A selectedIndex of 0 or more is copied with that value as its slot; a
                        // negative one falls through to the map check below.
                        int previousOrder = PhotoSelection._AlbumList.get(i)._Photo.get(j).selectedIndex;
                        int groupid = PhotoSelection._AlbumList.get(i)._Photo.get(j)._GroupId;
                        if (previousOrder >= 0) {
                            // Reuse the position of an earlier image with the same group id
                            int selectedPhotosSize = PhotoSelection._PreviousImages.size();
                            boolean isRecycleCode = false;
                            int recycleCodeID = 0;
                            // The break makes the first earlier image with the same group id the
                            // one that counts.
                            for (int k = 0; k < selectedPhotosSize; k++) {
                                if (PhotoSelection._PreviousImages.get(k)._GroupId == groupid) {
                                    isRecycleCode = true;
                                    recycleCodeID = k;
                                    break;
                                }
                            }
                            PhotoItem as = new PhotoItem();
                            // Takes the shared counter and advances it by one, so each copy gets
                            // its own id: a counter of 7 gives this item 7 and leaves 8 for the
                            // next.
                            as._UniqueCount = DeviceManager.getIndexId();
                            DeviceManager.setIndexId(as._UniqueCount + 1);
                            as._GroupId = groupid;
                            as._AlbumName = PhotoSelection._AlbumList.get(i)._BucketName;
                            as._Path = PhotoSelection._AlbumList.get(i)._Photo.get(j)._Path;
                            // On a match, both fields take the earlier image's _PreviousOrder.
                            // Otherwise, _PreviousOrder is -1 and the position is the photo's own
                            // selectedIndex.
                            if (isRecycleCode) {
                                as._PreviousOrder = PhotoSelection._PreviousImages.get(recycleCodeID)._PreviousOrder;
                                as._CurrentPosition = PhotoSelection._PreviousImages.get(recycleCodeID)._PreviousOrder;
                            } else {
                                as._PreviousOrder = -1;
                                as._CurrentPosition = previousOrder;
                            }
                            // The same PhotoItem goes to the database and to selectedImages, so
                            // before sorting both hold the copies in album-then-photo order.
                            loader.insertImage(as);
                            PhotoSelection.selectedImages.add(as);
                        }else if (PhotoSelection._SelectedOrderMap.containsKey(groupid)) {
                            int selectedPhotosSize = PhotoSelection._PreviousImages.size();
                            boolean isRecycleCode = false;
                            int recycleCodeID = 0;
                            for (int k = 0; k < selectedPhotosSize; k++) {
                                if (PhotoSelection._PreviousImages.get(k)._GroupId == groupid) {
                                    isRecycleCode = true;
                                    recycleCodeID = k;
                                    break;
                                }
                            }
                            PhotoItem as = new PhotoItem();
                            as._UniqueCount = DeviceManager.getIndexId();
                            DeviceManager.setIndexId(as._UniqueCount + 1);
                            as._GroupId = groupid;
                            as._AlbumName = PhotoSelection._AlbumList.get(i)._BucketName;
                            as._Path = PhotoSelection._AlbumList.get(i)._Photo.get(j)._Path;
                            if (isRecycleCode) {
                                as._PreviousOrder = PhotoSelection._PreviousImages.get(recycleCodeID)._PreviousOrder;
                                as._CurrentPosition = PhotoSelection._PreviousImages.get(recycleCodeID)._PreviousOrder;
                            } else {
                                as._PreviousOrder = -1;
                                as._CurrentPosition = PhotoSelection._SelectedOrderMap.get(groupid);
                            }
                            loader.insertImage(as);
                            PhotoSelection.selectedImages.add(as);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            // The result is always null; onPostExecute decides only from selectedImages.
            return null;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Runs on the UI thread before doInBackground, so the table is empty before the
                // first insert.
                loader = new DatabaseHelper(getApplicationContext());
                loader.clearAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from onPostExecute on the UI thread once every album has been scanned.
         */
        protected void onPhotosLoaded(String result) {
            if (PhotoSelection.selectedImages.size() > 0) {
                // After these clears, onResume on this screen no longer finds its album and sends
                // the user to the list screen.
                if (PhotoSelection._AlbumList.size() > 0)
                    PhotoSelection._AlbumList.clear();
                if (PhotoSelection.photos.size() > 0)
                    PhotoSelection.photos.clear();
                // Sorting runs as a second task, so the list is ordered before
                // AllLiveSelectImageActivity is started.
                SortPhotosTask asyncTask = new SortPhotosTask();
                asyncTask.execute();
            } else {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(context, "Select At Least One Photo", Toast.LENGTH_SHORT)
                        .show();
                canStart = true;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onPhotosLoaded(result);
        }
    }

    class SortPhotosTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            sortPhotos();
            return null;
        }

        protected String sortPhotos() {
            // Orders ascending by _CurrentPosition; Collections.sort is stable, so positions 2, 0,
            // 2 become 0, 2, 2 with the two 2s still in album order.
            Comparator<PhotoItem> aComparator = new Comparator<PhotoItem>() {
                public int comparePhotos(PhotoItem lhs, PhotoItem rhs) {
                    // Integer.compareTo avoids the overflow that subtracting two positions could
                    // cause.
                    return Integer.valueOf(lhs._CurrentPosition).compareTo(Integer.valueOf(rhs._CurrentPosition));
                }

                @Override
                public int compare(PhotoItem lhs, PhotoItem rhs) {
                    return comparePhotos(lhs, rhs);
                }
            };
            Collections.sort(PhotoSelection.selectedImages, aComparator);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            openSelectImage(result);
        }

        protected void openSelectImage(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the next screen starts, so it does not outlive this
            // window.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            Intent i = new Intent(BirthdayAlbumAndroidMakerActivity.this, AllLiveSelectImageActivity.class);
            // CLEAR_TOP finishes activities above an existing AllLiveSelectImageActivity in the
            // task instead of stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
}
