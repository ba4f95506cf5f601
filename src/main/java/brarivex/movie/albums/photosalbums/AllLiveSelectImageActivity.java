/*
 * Shows the shared photo selection in a draggable grid where photos can be reordered, deleted,
 * edited or added, and exports the selection as numbered square JPEG frames before opening the
 * apply screen. Reordering, deleting and editing change both the static lists and maps in
 * PhotoSelection and the database rows through dbHelper, which onResume creates. Export is a
 * callback chain: the next button calls loadPhoto for index 0, each loaded bitmap passes through
 * SquareCropTask and saveFrame, and advanceExport then loads the next photo or, after the last
 * one, runs ExportTask. The stages hand their work over through currentBitmap, progressCount,
 * selectedCount and frameIndex.
 */
package brarivex.movie.albums.photosalbums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.android.database.DatabaseHelper;
import com.android.database.PhotoMatrixUtil;
import com.android.database.PhotoSelection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.exchange.replacement.griditem.DynamicGridView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pribelio.minimovie.BirthdayApplyMaker;
import com.pribelio.minimovie.DeviceManager;
import com.pribelio.minimovie.LiveStoryTabSelect;
import com.pribelio.minimovie.R;

import editorphoto.maker.EditorPhoto;

import photo.album.model.PhotoItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AllLiveSelectImageActivity extends Activity {

    /**
     * Set to this activity in onCreate and used for toasts, dialogs, the media scanner and rebuilt
     * adapters.
     */
    Context context;
    ImageButton nextButton;
    ImageButton addPhotoButton;
    RippleView backRipple;
    Toolbar toolbar;
    TextView photoCountText;
    private InterstitialAd interstitialAd;
    ProgressDialog progressDialog;

    TextView toolbarTitle;

    SelectedPhotoAdapter adapter;

    AdView adView;
    /**
     * Static, so it is shared by every instance of this activity. onCreate sets it, and saveFrame,
     * writeFirstFrame and onResume rebuild it if it is null.
     */
    private static String folderPath = null;
    private DynamicGridView dragGridView;

    ImageLoader imageLoader = null;
    DatabaseHelper dbHelper = null;

    /**
     * Photo count taken when export starts. advanceExport divides by it, and the chain starts only
     * when it is at least 2, so it is never zero there.
     */
    int selectedCount = 0;
    /**
     * Index of the photo the export chain is working on. It is reset to 0 when export starts and
     * again when it finishes.
     */
    int progressCount = 0;

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The chain uses this count from the moment of the click, not the live list size.
            selectedCount = PhotoSelection.selectedImages.size();

            // Zero and one selected photo are both refused with the same message. Export needs at
            // least two.
            if (selectedCount == 0) {
                Toast.makeText(context,"Select At Least 2 Photo ...", Toast.LENGTH_SHORT).show();
            } else if (selectedCount == 1) {
                Toast.makeText(context,"Select At Least 2 Photo ...", Toast.LENGTH_SHORT).show();
            } else {
                // Frames are numbered from 1, because ExportTask later writes frame 0 as a copy of
                // frame 1.
                progressCount = 0;
                frameIndex = 1;
                progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The dialog's window attributes are changed only after show(). They are copied
                // first, so only the height (120dp) and centering change.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = progressDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.height = PhotoSelection.dpToPx(120);
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);

                // Starts the export chain at the first photo. Each later step is started by
                // advanceExport.
                loadPhoto(progressCount);
            }
        }
    };

    View.OnClickListener addPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The current selection must be copied to _PreviousImages before selectedImages is
            // cleared. A non-OK result for request 98 restores the selection from that copy.
            if(PhotoSelection._PreviousImages.size()>0){
                PhotoSelection._PreviousImages.clear();
            }
            PhotoSelection._PreviousImages.addAll(PhotoSelection.selectedImages);

            if(PhotoSelection.selectedImages.size()>0){
                PhotoSelection.selectedImages.clear();
            }

            Intent intent = new Intent(AllLiveSelectImageActivity.this, BirthdayAlbumListActivity.class);
            // Request code 98 is matched in onActivityResult to restore the old selection when the
            // picker is left without an OK result.
            startActivityForResult(intent, 98);
            overridePendingTransition(0,0);
        }
    };

    // The crop set arrives as its text, its paths comma-joined and wrapped in brackets, so the
    // first and last characters are stripped and each path is deleted.
    private void deleteImageFile(String path) {
        // Example: the text "[a, b]" becomes "a, b" and then the paths "a" and "b". Each path goes
        // through Uri.parse, so a file URI and a plain path both give a file path.
        for (String onePath : path.substring(1, path.length() - 1).split(", ")) {
            File file = new File(Uri.parse(onePath).getPath());
            if(file.exists()) {
                file.delete();
                // The removed file's path is rescanned so that the media store can update its
                // record of it.
                MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath()}, new String[]{".jpg"},null);
            }
        }
    }

    private void updateCount(int count){
        // Shows the count in parentheses. For example, 5 is shown as "(5)".
        photoCountText.setText("("+count+")");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen stays on while this activity runs. onDestroy clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_edit_photo);
        context = this;

        // Must run before loadPhoto, which uses imageLoader to decode the photos for export.
        initImageLoader();

        folderPath = Environment.getExternalStorageDirectory()
                .getPath() + "/" + getResources().getString(R.string.app_folder_name);

        toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);

        addPhotoButton = (ImageButton) findViewById(R.id.ivBtnAddPhoto);
        addPhotoButton.setOnClickListener(addPhotoClickListener);

        photoCountText = (TextView) findViewById(R.id.tvPicCount);

        // The interstitial starts loading now. finishExport shows it only if it has finished
        // loading by then.
        interstitialAd = new InterstitialAd(AllLiveSelectImageActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.inter_id));

        // Both ad requests are tagged for child-directed treatment.
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        interstitialAd.loadAd(adRequest);

        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest_a = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        adView.loadAd(adRequest_a);

        initViews();
        // The first count comes from the list size. After a delete, DeleteImageTask takes it from
        // _SelectedOrderMap instead.
        updateCount(PhotoSelection.selectedImages.size());

        // The adapter is given the shared selectedImages list, so movePhoto and onActivityResult
        // only need notifyDataSetChanged to refresh the grid.
        adapter = new SelectedPhotoAdapter(this, PhotoSelection.selectedImages, 3);
        dragGridView.setAdapter(adapter);

        // A scaletype of "original" selects CENTER_INSIDE. Any other value selects CENTER_CROP and
        // sets centerCrop, so an adapter rebuilt after a delete keeps the crop mode.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String scaleType = getIntent().getStringExtra("scaletype");
            if (adapter != null) {
                if (scaleType.equals("original")) {
                    adapter.setScaleType(ScaleType.CENTER_INSIDE);
                } else {
                    adapter.setScaleType(ScaleType.CENTER_CROP);
                    centerCrop = true;
                }
            }
        }

        // Edit mode stops at the first position change, so each drag commits one move from
        // oldPosition to newPosition through movePhoto.
        dragGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int startPosition) {

            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                dragGridView.stopEditMode();
                movePhoto(oldPosition, newPosition);
            }
        });

        // A long press puts the grid into edit mode at that cell, and this starts the drag handled
        // above.
        dragGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
                dragGridView.startEditMode(position);
                return true;
            }
        });

        dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

            }
        });
    }

    /**
     * Binds dragGridView, which onCreate needs before it can set the adapter. The back ripple goes
     * through onBackPressed, so leaving always asks for confirmation.
     */
    private void initViews() {
        dragGridView = (DynamicGridView) findViewById(R.id.dragView);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.editphoto_title));

        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);

        backRipple = (RippleView) findViewById(R.id.ripple_back);
        backRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                onBackPressed();
            }
        });
    }

    /**
     * Removes the .jpg files that sit directly in the app folder, then creates the folder if it is
     * missing. listFiles does not recurse, so the tmp subfolder with crops and frames is kept.
     * onResume runs this each time the activity resumes.
     */
    private String prepareFolder() {
        String path_Folder = Environment.getExternalStorageDirectory()
                .getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File tmpFile = new File(path_Folder);

        if (tmpFile.exists()) {
            File[] files = tmpFile.listFiles();
            if (files != null) {
                for (File image_file : files) {
                    if (image_file.getName().endsWith(".jpg")) {
                        image_file.delete();
                    }
                }
            }
        }

        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        return path_Folder;
    }

    /**
     * imageLoader starts as null in each new activity, so this configures the global ImageLoader
     * instance from every onCreate. The default options use memory and disk caching, RGB_565 and a
     * 400 ms fade-in.
     */
    private void initImageLoader() {
        if (imageLoader == null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext()).diskCacheFileNameGenerator(
                    new Md5FileNameGenerator()).defaultDisplayImageOptions(options).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    /**
     * Stores the position in editPosition so that the result for request 99 is applied to the
     * right item. The editor gets the source path and a fresh output path such as
     * tmp/crop_<millis>.jpg, which the timestamp keeps unique.
     */
    public void openEditor(int position) {
        PhotoSelection.editPosition = position;
        Intent editIntent = new Intent(this, EditorPhoto.class);
        String url = ""+PhotoSelection.selectedImages.get(position)._Path;
        Log.e("", "=== URL ==="+url);
        editIntent.putExtra("imguri", url);

        // The child "/tmp" resolves to folderPath/tmp, the same folder saveFrame writes frames
        // into.
        File tempFile = new File(folderPath, "/tmp");
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        String filepath = tempFile.getAbsolutePath() + "/crop_" + System.currentTimeMillis() + ".jpg";
        editIntent.putExtra("output", filepath);
        startActivityForResult(editIntent, 99);
    }

    /**
     * Moves one item and shifts the items between the two positions by one, writing each new index
     * to _PreviousOrder and the database. Example: moving 4 to 1 saves item 4, shifts items 3, 2
     * and 1 to 4, 3 and 2, then puts the saved item at 1. Moving 1 to 3 shifts items 2 and 3 down
     * to 1 and 2 and puts the saved item at 3.
     */
    void movePhoto(int fromPos, int toPos){
        if(fromPos != toPos){
            if(fromPos>toPos){
                ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
                photoList.add(PhotoSelection.selectedImages.get(fromPos));
                for(int intI = fromPos; intI>toPos; intI--) {
                    PhotoSelection.selectedImages.get(intI - 1)._PreviousOrder = intI;

                    dbHelper.updateImagePosition(PhotoSelection.selectedImages.get(intI - 1)._GroupId, intI);
                    PhotoSelection.selectedImages.set(intI, PhotoSelection.selectedImages.get(intI - 1));
                }

                photoList.get(0)._PreviousOrder = toPos;

                dbHelper.updateImagePosition(photoList.get(0)._GroupId, toPos);
                PhotoSelection.selectedImages.set(toPos, photoList.get(0));
            } else {
                ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();
                photoList.add(PhotoSelection.selectedImages.get(fromPos));
                for(int intI = fromPos; intI<toPos; intI++) {
                    PhotoSelection.selectedImages.get(intI + 1)._PreviousOrder = intI;

                    dbHelper.updateImagePosition(PhotoSelection.selectedImages.get(intI + 1)._GroupId, intI);
                    PhotoSelection.selectedImages.set(intI, PhotoSelection.selectedImages.get(intI + 1));
                }

                photoList.get(0)._PreviousOrder = toPos;

                dbHelper.updateImagePosition(photoList.get(0)._GroupId, toPos);
                PhotoSelection.selectedImages.set(toPos, photoList.get(0));
            }
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Records the scale mode chosen in onCreate so that DeleteImageTask can give the new adapter
     * the same mode.
     */
    boolean centerCrop = false;

    /**
     * Set by confirmDelete before the dialog opens, and read by deleteSelected when OK is pressed.
     */
    int deleteIndex = 0;

    /**
     * Acts on deleteIndex, which confirmDelete sets. The item leaves the selection map and the
     * list before its crop data or database row is cleared.
     */
    void deleteSelected(){
        // Both values are read before the item is removed from the list, which would shift every
        // later index.
        int cropIndex = PhotoSelection.selectedImages.get(deleteIndex).cropIndex;
        int position = PhotoSelection.selectedImages.get(deleteIndex)._PreviousOrder;

        PhotoSelection._SelectedOrderMap.remove(PhotoSelection.selectedImages.get(deleteIndex)._GroupId);
        PhotoSelection.selectedImages.remove(deleteIndex);

        // An edited photo has its crop set removed, its files deleted and its rows removed by crop
        // index. An unedited photo only loses its row by position.
        if (PhotoSelection.cropImageMap.containsKey(cropIndex)) {
            // String.valueOf turns the removed set into text such as "[a, b]", which
            // deleteImageFile takes apart again.
            String str = String.valueOf(PhotoSelection.cropImageMap.remove(cropIndex));
            new DeleteImageTask(str, true).execute();
            dbHelper.deleteByCropIndex(cropIndex);
        } else {

            dbHelper.deleteImageByPosition(position);

            // The task runs without deleting files, but it still shows its dialog, rebuilds the
            // grid and refreshes the count.
            new DeleteImageTask("", false).execute();
        }
    }

    /**
     * Progress is computed before the increment. With 4 photos the bar shows 0, 25, 50 and 75.
     * After the fourth photo progressCount reaches 4, equal to selectedCount, and ExportTask runs.
     * A photo that fails or is cancelled while loading also comes here, so it is skipped and no
     * frame is written for it.
     */
    void advanceExport() {
        int currentProgress = progressCount * 100 / selectedCount;
        progressDialog.setProgress(currentProgress);

        progressCount++;
        if (progressCount < selectedCount) {
            loadPhoto(progressCount);
        } else {
            new ExportTask().execute();
        }
    }

    /**
     * Holds the bitmap being passed between the load, square and save stages of the export chain.
     */
    Bitmap currentBitmap = null;

    private void loadPhoto(int position) {
        final String imgPath;
        // A photo with a positive cropIndex is exported from a path in its crop set instead of its
        // original path.
        if(PhotoSelection.selectedImages.get(position).cropIndex>0) {
            int imgIndex = PhotoSelection.selectedImages.get(position).cropIndex;
            imgPath = PhotoSelection.cropImageMap.get(imgIndex).iterator().next();
        } else {
            imgPath = PhotoSelection.selectedImages.get(position)._Path;
        }

        // The side of each square frame is the screen width that PhotoSelection reports.
        final int photoSize = PhotoSelection.getScreenWidth();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.loadImage(imgPath,
                options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Matrix matrix = null;
                        if (imageUri.indexOf("content://") != -1) {
                            matrix = PhotoMatrixUtil.getRotationMatrix(AllLiveSelectImageActivity.this, Uri.parse(imageUri));
                        }

                        // A rotated image keeps its rotated shape. It is always redrawn into a new
                        // ARGB_4444 bitmap of that size, whether it was rotated or not.
                        if(matrix!=null){
                            loadedImage = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, false);
                        }
                        Bitmap originalBitmap = Bitmap.createBitmap(loadedImage.getWidth(), loadedImage.getHeight(), Bitmap.Config.ARGB_4444);
                        Canvas canvas = new Canvas(originalBitmap);
                        canvas.drawBitmap(loadedImage, 0, 0, null);
                        // In crop mode the image is cut to a photoSize square around its center
                        // before squaring. Otherwise the whole image is scaled to fit inside the
                        // square.
                        if(adapter!=null&&adapter.getScaleType() == ScaleType.CENTER_CROP){
                            currentBitmap = PhotoMatrixUtil.cropCenter(originalBitmap, photoSize, photoSize);

                            new SquareCropTask().execute();
                        } else {
                            currentBitmap = originalBitmap;

                            new SquareCropTask().execute();
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        advanceExport();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        advanceExport();
                    }

                });
    }

    /**
     * makeSquare runs on a background thread, and onSquared runs back on the main thread, where it
     * either saves the frame or moves on.
     */
    class SquareCropTask extends AsyncTask<Void, Void, Boolean> {

        // Centers the current bitmap on a square canvas filled with the background color.
        protected Boolean makeSquare(Void... arg0) {
            Paint paint1 = new Paint();
            paint1.setColor(DeviceManager.getBackgroundColor());

            int width = currentBitmap.getWidth();
            int height = currentBitmap.getHeight();

            int photoSize = PhotoSelection.getScreenWidth();

            int newWidth = photoSize;
            int newHeight = photoSize;

            int offsetX = 0;
            int offsetY = 0;

            // Example with photoSize 1080: 1000x500 gives newHeight 540 and offsetY 270. 600x900
            // gives newWidth 720 and offsetX 180. A square image takes the else branch with a full
            // width and no offset.
            if (width > height) {
                newHeight = (height * photoSize) / width;
                offsetY = (photoSize - newHeight) / 2;
            } else {
                newWidth = (width * photoSize) / height;
                offsetX = (photoSize - newWidth) / 2;
            }

            // The square is first filled with the background color from DeviceManager, so the
            // uncovered bands show that color.
            Bitmap bg = Bitmap.createBitmap(photoSize, photoSize, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bg);
            canvas.drawRect(0, 0, photoSize, photoSize, paint1);

            Bitmap bitmap = Bitmap.createScaledBitmap(currentBitmap, newWidth, newHeight, false);
            canvas.drawBitmap(bitmap, offsetX, offsetY, null);

            currentBitmap = bg;
            if (currentBitmap != null) {
                return true;
            } else {
                return false;
            }
        }

        protected void onSquared(Boolean b) {
            if (b) {
                saveFrame();
            } else {
                advanceExport();
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return makeSquare(arg0);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSquared(result);
        }
    }

    int frameIndex = 1;

    /**
     * Writes currentBitmap as JPEG quality 70 to tmp/frame_NNNNN.jpg. For example, frameIndex 3
     * gives frame_00003.jpg. It runs on the main thread from onSquared and always passes control
     * to advanceExport.
     */
    private void saveFrame()  {
        if(folderPath==null){
            folderPath = Environment.getExternalStorageDirectory()
                    .getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }

        File folder = new File(folderPath+"/tmp");
        if(!folder.exists()){
            folder.mkdirs();
        }

        // Locale.US keeps the five-digit zero padding in ASCII digits, whatever the device locale.
        File image_file = new File(folder, "frame_" + String.format(Locale.US,
                "%05d", frameIndex) + ".jpg");

        FileOutputStream ostream;
        try {
            ostream = new FileOutputStream(image_file);
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 70, ostream);
            ostream.flush();
            ostream.close();
            frameIndex++;
        } catch (Exception e) {
            // A failed write is only logged. The chain still advances, and the next frame takes
            // the same number, so the numbers stay contiguous.
            e.printStackTrace();
        }
        advanceExport();
    }

    /**
     * Runs once, after the last photo. The frame copy is written off the main thread, and then
     * finishExport runs on the main thread.
     */
    class ExportTask extends AsyncTask<Void, Void, Boolean> {
        // Writes a copy of the first frame as frame_00000.jpg.
        protected Boolean writeFirstFrame(Void... arg0) {
            try {
                if(folderPath==null){
                    folderPath = Environment.getExternalStorageDirectory()
                            .getPath() + "/" + getResources().getString(R.string.app_folder_name);
                }

                File folder = new File(folderPath+"/tmp");
                if(!folder.exists()){
                    folder.mkdirs();
                }

                File image_file = new File(folder, "frame_" + String.format(Locale.US,
                        "%05d", 0) + ".jpg");

                FileOutputStream ostream;
                try {
                    ostream = new FileOutputStream(image_file);
                    // Frame 1 is read back from disk. If it was never written, decodeFile gives
                    // null and compress throws, which the inner catch absorbs, so the task still
                    // returns true.
                    currentBitmap = BitmapFactory.decodeFile(folderPath + "/tmp/frame_"+String.format(Locale.US, "%05d", 1)+".jpg");
                    currentBitmap.compress(Bitmap.CompressFormat.JPEG, 70, ostream);
                    ostream.flush();
                    ostream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Resets the chain, dismisses the progress dialog, recycles the last bitmap and empties
         * both image caches, then opens the apply screen. CENTER_CROP is passed on as "fit" and
         * any other mode as "original".
         */
        protected void finishExport(Boolean result) {
            super.onPostExecute(result);
            progressCount = 0;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                if(currentBitmap!=null){
                    currentBitmap.recycle();
                }
            } catch (Exception e) {

            }

            if(imageLoader!=null){
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
            }
            Intent intent = new Intent(AllLiveSelectImageActivity.this, BirthdayApplyMaker.class);
            if(adapter!=null&&adapter.getScaleType() == ScaleType.CENTER_CROP){
                intent.putExtra("scaletype", "fit");
            } else {
                intent.putExtra("scaletype", "original");
            }
            // The apply screen shows frames 0 up to this count, the ones that this export wrote.
            intent.putExtra("framecount", frameIndex);
            // CLEAR_TOP and NEW_TASK are combined so that the apply screen opens in place of any
            // copy of it already in the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            onDestroy();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return writeFirstFrame(arg0);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishExport(result);
        }
    }

    /**
     * editPosition and deleteIndex are set before the dialog is shown. Only OK calls
     * deleteSelected, and Cancel leaves the selection unchanged.
     */
    public void confirmDelete(int position) {
        PhotoSelection.editPosition = position;
        deleteIndex = position;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setMessage("Delete this Photo?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        // Sizing is applied after show(), when the window exists. Screens at least 720 wide get a
        // 320dp dialog. Narrower ones get full width with an 8dp margin.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        if (PhotoSelection.getScreenWidth()>= 720) {
            lp.width = PhotoSelection.dpToPx(320);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = PhotoSelection.dpToPx(8);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);
    }

    /**
     * Shows a progress dialog, deletes the crop files on a background thread when deleteFile is
     * set, then rebuilds the grid on the main thread.
     */
    class DeleteImageTask extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog = null;
        String path="";
        boolean deleteFile = false;

        public DeleteImageTask(String path, boolean deleteFile) {
            this.path = path;
            this.deleteFile = deleteFile;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            if (deleteFile) {
                deleteImageFile(path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog!=null&& progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A new adapter is built over the shared list, and centerCrop supplies its scale mode.
            adapter = new SelectedPhotoAdapter(context, PhotoSelection.selectedImages, 3);
            if (centerCrop) {
                adapter.setScaleType(ScaleType.CENTER_CROP);
            } else {
                adapter.setScaleType(ScaleType.CENTER_INSIDE);
            }

            dragGridView.setAdapter(adapter);
            // The count shown comes from _SelectedOrderMap, which deleteSelected keeps in step with the
            // list.
            updateCount(PhotoSelection._SelectedOrderMap.size());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Delete Image...");
            progressDialog.show();
        }
    }

    /**
     * super.onBackPressed is not called, so back only opens a confirmation. YES opens
     * LiveStoryTabSelect and clears the activities above it. NO just closes the dialog.
     */
    @Override
    public void onBackPressed() {

        dragGridView.stopEditMode();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setMessage("Do you want to cancel?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(AllLiveSelectImageActivity.this, LiveStoryTabSelect.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
        }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alert.getWindow().getAttributes());
        if (PhotoSelection.getScreenWidth() >= 720) {
            lp.width = PhotoSelection.dpToPx(320);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = PhotoSelection.dpToPx(8);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A first edit gives the item a new crop index from the DeviceManager counter plus one,
        // and stores it in the item, the counter and the database. Example: with the counter at 7
        // and the item's cropIndex at -1, the item gets 8.
        if (resultCode == RESULT_OK && requestCode == 99) {
            int cropIndex = PhotoSelection.selectedImages.get(PhotoSelection.editPosition).cropIndex;
            if (cropIndex < 0) {
                cropIndex = DeviceManager.getCropIndex() + 1;
                PhotoSelection.selectedImages.get(PhotoSelection.editPosition).cropIndex = cropIndex;
                DeviceManager.setCropIndex(cropIndex);
                int i = PhotoSelection.selectedImages.get(PhotoSelection.editPosition)._GroupId;
                dbHelper.updateCropIndex(i, cropIndex);
            }
            // An index that already has a set gets the new "muri" path added and updated in the
            // database. Otherwise a new one-path set is stored and inserted.
            if (PhotoSelection.cropImageMap.containsKey(cropIndex)) {
                Set<String> set = PhotoSelection.cropImageMap.get(cropIndex);
                set.add(intent.getStringExtra("muri"));

                PhotoSelection.cropImageMap.put(cropIndex, set);
                dbHelper.updateCropUri(cropIndex, intent.getStringExtra("muri"));
            } else {
                Set<String> set1 = new HashSet<String>();
                set1.add(intent.getStringExtra("muri"));

                PhotoSelection.cropImageMap.put(cropIndex, set1);
                dbHelper.insertCropDetail(cropIndex, intent.getStringExtra("muri"));
            }
            // editPosition is reset so that no later result is applied to this item.
            PhotoSelection.editPosition = -1;
            adapter.notifyDataSetChanged();
        }

        // Leaving the picker without OK puts back the selection that addPhotoClickListener saved,
        // then empties the saved copy.
        if(resultCode != RESULT_OK && requestCode == 98){
            if (PhotoSelection.selectedImages.size() > 0) {
                PhotoSelection.selectedImages.clear();
            }
            PhotoSelection.selectedImages.addAll(PhotoSelection._PreviousImages);

            if (PhotoSelection._PreviousImages.size() > 0) {
                PhotoSelection._PreviousImages.clear();
            }

            int photoCount = PhotoSelection.selectedImages.size();
            for (int intI = 0; intI < photoCount; intI++){


                int i = PhotoSelection.selectedImages.get(intI)._GroupId;

                if(!PhotoSelection._SelectedOrderMap.containsKey(i))
                    PhotoSelection._SelectedOrderMap.remove(i);

            }
        }
    }

    /**
     * Empties both ImageLoader caches, clears the keep-screen-on flag and closes the database
     * helper, ignoring any exception from close.
     */
    @Override
    protected void onDestroy() {
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
        if (dbHelper != null) {
            try {
                dbHelper.close();
            } catch (Exception e1) {

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The database helper is created here and not in onCreate, so movePhoto, deleteSelected and
     * onActivityResult rely on onResume having run. prepareFolder clears the top-level JPEGs on
     * every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(getApplicationContext());
        }

        if(folderPath==null){
            folderPath = Environment.getExternalStorageDirectory()
                    .getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
        prepareFolder();

        if (isOnline()) {
        }
    }

    /**
     * Returns true only when there is an active network and it reports itself connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

}
