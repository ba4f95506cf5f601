/*
 * Lets the user browse photos and albums on two ViewPager pages with tab-style labels, then turns
 * every marked photo into an ordered selection. onCreate empties PhotoSelection.selectedImages and
 * builds the shared ImageLoader before the pager adapter that needs it. It also starts loading an
 * interstitial ad, which back shows if it is ready. openAlbum opens one album in
 * BirthdayAlbumAndroidMakerActivity for a result, and static updateCounter writes a count into the
 * toolbar. The next ripple runs LoadPhotosTask, which clears the database and copies marked photos
 * from all albums into it and selectedImages, then hands off to SortPhotosTask, which orders them
 * by _CurrentPosition and opens AllLiveSelectImageActivity.
 */
package brarivex.movie.albums.photosalbums;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.android.database.DatabaseHelper;
import com.android.database.PhotoSelection;
import photo.album.model.PhotoItem;
import com.pribelio.minimovie.DeviceManager;
import com.pribelio.minimovie.R;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

public class BirthdayAlbumListActivity extends AppCompatActivity {

    /**
     * Loaded in onCreate and shown from onBackPressed only if loading has finished.
     */
    private InterstitialAd interstitialAd;
    /**
     * Static so updateCounter works without an instance; setupViews assigns it, so calling
     * updateCounter before this screen's onCreate throws a NullPointerException.
     */
    static TextView counterView;

    RippleView backRipple, nextRipple;

    TextView photosTab;
    TextView albumsTab;
    View photosUnderline;

    View albumsUnderline;

    ViewPager viewPager;
    AlbumPagerAdapter pagerAdapter;
    Context context;
    ImageLoader imageLoader;
    LinearLayout parentLayout;

    Toolbar toolbar;
    TextView titleView;
    FrameLayout tabContainer;
    /**
     * Number of pages passed to AlbumPagerAdapter; the tab listeners and onPageSelected treat page
     * 0 as photos and page 1 as albums.
     */
    int pageCount = 2;

    /**
     * Highlights the photos tab and moves the pager; when the page actually changes,
     * onPageSelected repeats the same highlight.
     */
    View.OnClickListener photosTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            resetTabColors();
            photosTab.setTextColor(getResources().getColor(R.color.rty));
            photosUnderline.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);
        }
    };

    /**
     * Same as the photos tab, for page 1.
     */
    View.OnClickListener albumsTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            resetTabColors();
            albumsTab.setTextColor(getResources().getColor(R.color.rty));
            albumsUnderline.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);
        }
    };

    /**
     * A char plus a String concatenates, so a count of 4 shows as "(4)"; it writes to a view, so
     * callers must be on the UI thread.
     */
    public static void updateCounter(int count) {
        counterView.setText('(' + String.valueOf(count) + ')');
    }

    private void setupViews() {
        tabContainer = (FrameLayout) findViewById(R.id.flTab);

        photosTab = (TextView) findViewById(R.id.tvTabFirst);
        photosTab.setOnClickListener(photosTabClickListener);

        albumsTab = (TextView) findViewById(R.id.tvTabSecond);
        albumsTab.setOnClickListener(albumsTabClickListener);

        photosUnderline = findViewById(R.id.vFirstUnderline);
        albumsUnderline = findViewById(R.id.vSecondUnderline);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        counterView = (TextView) findViewById(R.id.toolbar_counter);

        backRipple = (RippleView) findViewById(R.id.ripple_back);
        // Routing through onBackPressed makes the ripple behave like the back key, including the
        // ad check.
        backRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                onBackPressed();
            }
        });

        nextRipple = (RippleView) findViewById(R.id.ripple_next);
        // Starts the load chain once the ripple animation ends; there is no start flag here, so
        // each completed ripple creates a new dialog and a new task.
        nextRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

            @Override
            public void onComplete(RippleView rippleView) {
                progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
                progressDialog.setMessage("Preparing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new LoadPhotosTask().execute();
            }
        });

        // Tab labels are set in code after the listeners are attached.
        photosTab.setText("PHOTOS");
        albumsTab.setText("ALBUMS");
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The adapter receives imageLoader, so initImageLoader must run first, as onCreate
        // arranges.
        pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), pageCount, context,
                imageLoader);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);
        // The page listener is attached only below, so setCurrentItem(0) fires no callback here
        // and the first highlight has to be set by hand.
        resetTabColors();
        photosTab.setTextColor(getResources().getColor(R.color.rty));
        photosUnderline.setVisibility(View.VISIBLE);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 get a highlight. Any other position leaves both tabs
                // grey, and pagerAdapter.notifyDataSetChanged() is not called.
                resetTabColors();
                if (position == 0) {
                    photosTab.setTextColor(getResources().getColor(
                            R.color.rty));
                    photosUnderline.setVisibility(View.VISIBLE);
                    // Makes the pager ask the adapter again for its pages on each selection of
                    // page 0 or 1.
                    pagerAdapter.notifyDataSetChanged();
                } else if (position == 1) {
                    albumsTab.setTextColor(getResources()
                            .getColor(R.color.rty));
                    albumsUnderline.setVisibility(View.VISIBLE);
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Greys both tabs and hides both underlines; callers then highlight the selected one.
     */
    private void resetTabColors() {
        photosTab.setTextColor(Color.GRAY);
        photosUnderline.setVisibility(View.INVISIBLE);

        albumsTab.setTextColor(Color.GRAY);
        albumsUnderline.setVisibility(View.INVISIBLE);
    }

    private void initImageLoader() {
        // Uses the same options as the album screen: RGB_565 halves bitmap memory against
        // ARGB_8888, and each image fades in over 400 ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
        // Disk cache files are named by the MD5 hash of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).defaultDisplayImageOptions(defaultOptions)
                .build();
        // This is the same singleton the album screen uses, and that screen clears these caches
        // when it closes.
        imageLoader = ImageLoader.getInstance();

        imageLoader.init(config);
    }

    /**
     * bucketId is the index into PhotoSelection._AlbumList that the album screen reads from its
     * "bucketid" extra; that screen answers request code 11 with RESULT_OK from its back paths.
     */
    public void openAlbum(int bucketId) {
        Intent i = new Intent(context, BirthdayAlbumAndroidMakerActivity.class);
        i.putExtra("bucketid", bucketId);
        startActivityForResult(i, 11);

    }

    @Override
    public void onBackPressed() {
        // An ad that is still loading is skipped, and the screen closes either way.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        finish();
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        initImageLoader();

        // Starts each visit with an empty selection, because LoadPhotosTask only appends to
        // selectedImages.
        if (PhotoSelection.selectedImages.size() > 0)
            PhotoSelection.selectedImages.clear();

        interstitialAd = new InterstitialAd(this);

        // Insert the Ad Unit ID
        interstitialAd.setAdUnitId(getString(R.string.inter_id));

        // The ad is requested with child-directed treatment.
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();

        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);

        parentLayout = (LinearLayout) findViewById(R.id.rlParentView);

        toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);

        // setupViews must come first, because setupViewPager uses the tab views it binds.
        setupViews();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the keep-screen-on flag set in onCreate and the shared loader's caches.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
            // Nulled so onResume builds a new loader configuration.
            imageLoader = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (imageLoader == null) {
            initImageLoader();
        }
    }

    /**
     * Shared with both tasks, which dismiss it on the UI thread at whichever step ends the chain.
     */
    ProgressDialog progressDialog = null;

    /**
     * Scans every album on a worker thread after onPreExecute has emptied the database;
     * onPostExecute then decides on the UI thread whether to sort or warn.
     */
    private class LoadPhotosTask extends AsyncTask<Void, Void, String> {
        /**
         * Built and cleared in onPreExecute and used for each insert in doInBackground.
         */
        DatabaseHelper loader = null;

        @Override
        protected String doInBackground(Void... params) {
            try {

                int albumSize = PhotoSelection._AlbumList.size();

                for (int i = 0; i < albumSize; i++) {
                    int photoSize = PhotoSelection._AlbumList.get(i)._Photo.size();

                    for (int j = 0; j < photoSize; j++) {
                        // A selectedIndex of 0 or more is copied with that value as its slot; a
                        // negative one goes on to the map check below.
                        int previousOrder = PhotoSelection._AlbumList.get(i)._Photo.get(j).selectedIndex;
                        int groupid = PhotoSelection._AlbumList.get(i)._Photo.get(j)._GroupId;
                        // Photos marked with selectedIndex >= 0 are copied. If an earlier image shares
                        // the group id, its _PreviousOrder is used for both fields; otherwise
                        // _PreviousOrder is -1 and the position is the photo's selectedIndex.
                        if (previousOrder >= 0) {
                            // Reuse the position of an earlier image with the same group id
                            int selectedPhotosSize = PhotoSelection._PreviousImages.size();
                            boolean isRecycleCode = false;
                            int recycleCodeID = 0;
                            // Because of the break, only the first earlier image with this group
                            // id counts.
                            for (int k = 0; k < selectedPhotosSize; k++) {
                                if (PhotoSelection._PreviousImages.get(k)._GroupId == groupid) {
                                    isRecycleCode = true;
                                    recycleCodeID = k;
                                    break;
                                }
                            }
                            PhotoItem as = new PhotoItem();
                            // Takes DeviceManager's counter and advances it by one: a counter of
                            // 12 gives this copy 12 and leaves 13, so copies get distinct ids.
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
                                as._CurrentPosition = previousOrder;
                            }
                            // The same object goes to the database and to selectedImages, in
                            // album-then-photo order until SortPhotosTask runs.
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
                                // Example: group 9 mapped to 2 with no earlier image gives
                                // _PreviousOrder -1 and _CurrentPosition 2.
                                as._CurrentPosition = PhotoSelection._SelectedOrderMap.get(groupid);
                            }
                            loader.insertImage(as);
                            PhotoSelection.selectedImages.add(as);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            // Always null; the outcome is read from selectedImages in onPostExecute.
            return null;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Runs on the UI thread before doInBackground, so clearAll finishes before the
                // first insert.
                loader = new DatabaseHelper(getApplicationContext());
                loader.clearAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onPhotosLoaded(String result) {
            // Any copied photo lets the chain continue, and the album lists are cleared once the
            // copies are in selectedImages and the database.
            if (PhotoSelection.selectedImages.size() > 0) {
                if (PhotoSelection._AlbumList.size() > 0)
                    PhotoSelection._AlbumList.clear();
                if (PhotoSelection.photos.size() > 0)
                    PhotoSelection.photos.clear();
                SortPhotosTask asyncTask = new SortPhotosTask();
                asyncTask.execute();
            } else {
                // With nothing copied, the dialog closes and a toast asks for a photo; the lists
                // stay as they are, so the user can mark photos and tap next again.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(context, "Select At Least One Photo", Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onPhotosLoaded(result);
        }

    }

    /**
     * Sorts on a worker thread, then opens the next screen from onPostExecute on the UI thread.
     */
    class SortPhotosTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            sortPhotos();
            return null;
        }

        protected String sortPhotos() {
            // Orders ascending by _CurrentPosition; Collections.sort is stable, so positions 3, 1,
            // 3 become 1, 3, 3 with the two 3s still in album order.
            Comparator<PhotoItem> aComparator = new Comparator<PhotoItem>() {
                public int comparePhotos(PhotoItem lhs, PhotoItem rhs) {
                    // Integer.compareTo cannot overflow the way subtracting two positions could.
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
            Intent i = new Intent(BirthdayAlbumListActivity.this, AllLiveSelectImageActivity.class);
            // CLEAR_TOP finishes activities above an existing AllLiveSelectImageActivity in the
            // task instead of stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }
}
