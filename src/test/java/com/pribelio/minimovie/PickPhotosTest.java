/*
 * Drives the photo picker in Robolectric against four device photos, two in a "Camera" bucket and
 * two in "Party", and checks marking, the albums tab and the Next buttons. Each test starts from a
 * cleared selection and a freshly built BirthdayAlbumListActivity. Marks made on the list's grid
 * and on an album screen opened from it go into the same static PhotoSelection fields, so the
 * list's counter and the final selectedImages reflect both screens. openAlbumFromTab consumes the
 * list's next started intent, so a test must not read that intent itself before calling it.
 */
package com.pribelio.minimovie;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import brarivex.movie.albums.photosalbums.AllLiveSelectImageActivity;
import brarivex.movie.albums.photosalbums.BirthdayAlbumAndroidMakerActivity;
import brarivex.movie.albums.photosalbums.BirthdayAlbumListActivity;

import com.android.database.PhotoSelection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.pribelio.minimovie.AppTestSupport.MediaProvider.addPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickPhotosTest {
    /**
     * Media ids returned by addPhoto; the tests use them both to mark cells and to check selection
     * order.
     */
    int red, green, blue, yellow;
    BirthdayAlbumListActivity list;

    @Before
    public void photosOnTheDevice() throws Exception {
        // Runs before any photo is added, because PhotoSelection's fields are static and outlive
        // each test's activities.
        AppTestSupport.clearSelection();
        AppTestSupport.MediaProvider.register();
        red = addPhoto("Camera", 40, 30, Color.RED, 0);
        green = addPhoto("Camera", 40, 30, Color.GREEN, 0);
        blue = addPhoto("Party", 40, 30, Color.BLUE, 0);
        yellow = addPhoto("Party", 40, 30, Color.YELLOW, 0);
        list = Robolectric.buildActivity(BirthdayAlbumListActivity.class).setup().get();
        // The frames are drawn so the grid has bound cells; findViewHolderForAdapterPosition gives
        // null for a position with no bound cell.
        AppTestSupport.drawFrames(list, 3);
    }

    private RecyclerView photosGrid() {
        // Searched for inside the ViewPager on every call instead of being kept, so a rebound
        // pager page is picked up.
        return AppTestSupport.find(list.findViewById(R.id.viewpager), RecyclerView.class);
    }

    private String counter() {
        return ((TextView) list.findViewById(R.id.toolbar_counter)).getText().toString();
    }

    /**
     * Switches the list to its albums tab, clicks row index of the ListView there and builds the
     * album activity from the intent that the click started; index 1 is the "Party" album, as
     * photosTabMarksAndAlbumsTabListsAlbums checks.
     */
    private BirthdayAlbumAndroidMakerActivity openAlbumFromTab(int index) {
        list.findViewById(R.id.tvTabSecond).performClick();
        AppTestSupport.drawFrames(list, 3);
        ListView albums = AppTestSupport.find(list.findViewById(R.id.viewpager), ListView.class);
        // performItemClick needs the row view, so the row must already be laid out, which the
        // drawFrames call above is for; both position and id are given as index.
        albums.performItemClick(albums.getChildAt(index), index, index);
        Intent open = shadowOf(list).getNextStartedActivity();
        BirthdayAlbumAndroidMakerActivity album =
                Robolectric.buildActivity(BirthdayAlbumAndroidMakerActivity.class, open).setup().get();
        AppTestSupport.drawFrames(album, 3);
        return album;
    }

    @Test
    public void photosTabMarksAndAlbumsTabListsAlbums() {
        // Photos from both buckets appear on the photos tab, and green sits at adapter position 1,
        // which is why its cell is read at position 1 below.
        assertEquals(4, photosGrid().getAdapter().getItemCount());
        AppTestSupport.markPhoto(photosGrid(), PhotoSelection.photos, green);
        RecyclerView.ViewHolder cell = photosGrid().findViewHolderForAdapterPosition(1);
        assertEquals(0x66000000, ((ColorDrawable) cell.itemView.findViewById(R.id.ivSelection).getBackground()).getColor());
        assertEquals("(1)", counter());
        // A second mark on the same id toggles it off; the holder read earlier is checked again,
        // so it must still be the one bound at position 1.
        AppTestSupport.markPhoto(photosGrid(), PhotoSelection.photos, green);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) cell.itemView.findViewById(R.id.ivSelection).getBackground()).getColor());
        assertEquals("(0)", counter());

        list.findViewById(R.id.tvTabSecond).performClick();
        AppTestSupport.drawFrames(list, 3);
        assertEquals(1, ((ViewPager) list.findViewById(R.id.viewpager)).getCurrentItem());
        ListView albums = AppTestSupport.find(list.findViewById(R.id.viewpager), ListView.class);
        // One album per bucket; row 1 is "Party", holding blue and yellow.
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("Party", ((TextView) albums.getChildAt(1).findViewById(R.id.tvAlbumName)).getText().toString());
        assertEquals("2", ((TextView) albums.getChildAt(1).findViewById(R.id.tvAlbumCount)).getText().toString());
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(BirthdayAlbumAndroidMakerActivity.class.getName(), open.getComponent().getClassName());
        // The album screen learns which bucket to show only through the "bucketid" extra, which is
        // 1 for this row.
        assertEquals(1, open.getIntExtra("bucketid", -1));
    }

    @Test
    public void albumScreenMarksIntoTheOneSelection() {
        AppTestSupport.markPhoto(photosGrid(), PhotoSelection.photos, red);
        BirthdayAlbumAndroidMakerActivity album = openAlbumFromTab(1);
        RecyclerView grid = album.findViewById(R.id.rvAlubmPhotos);
        assertEquals(2, grid.getAdapter().getItemCount());
        // The album's grid is marked against _AlbumList.get(1)._Photo, the Party album's photo
        // list, not PhotoSelection.photos; yellow is the second mark after red, and its order
        // value is 1.
        AppTestSupport.markPhoto(grid, PhotoSelection._AlbumList.get(1)._Photo, yellow);
        assertEquals(Integer.valueOf(1), PhotoSelection._SelectedOrderMap.get(yellow));
        // The list activity's counter, still under the album screen, already shows both marks.
        assertEquals("(2)", counter());

        album.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertTrue(album.isFinishing());
    }

    @Test
    public void nextCopiesTheMarkedPhotosInSelectionOrder() throws Exception {
        // With no photo marked, Next shows a toast and starts nothing; the toast is polled for
        // with waitUntil instead of being read right away.
        AppTestSupport.tap(list, list.findViewById(R.id.ripple_next));
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Select At Least One Photo", ShadowToast.getTextOfLatestToast());

        // The album screen's Next with none marked says so too, and works once photos are marked.
        BirthdayAlbumAndroidMakerActivity album = openAlbumFromTab(1);
        album.findViewById(R.id.ivBtnNext).performClick();
        // Counting toasts tells the second one apart from the first, whose text is the same.
        AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Select At Least One Photo", ShadowToast.getTextOfLatestToast());
        // Green and red are marked on the list's grid, which still exists under the album screen,
        // and blue on the album's grid, in that order.
        AppTestSupport.markPhoto(photosGrid(), PhotoSelection.photos, green);
        AppTestSupport.markPhoto(photosGrid(), PhotoSelection.photos, red);
        AppTestSupport.markPhoto((RecyclerView) album.findViewById(R.id.rvAlubmPhotos),
                PhotoSelection._AlbumList.get(1)._Photo, blue);
        album.findViewById(R.id.ivBtnNext).performClick();
        // peekNextStartedActivity leaves the intent in place, so the check below can still take it
        // with getNextStartedActivity.
        AppTestSupport.waitUntil(() -> shadowOf(album).peekNextStartedActivity() != null);

        assertEquals(AllLiveSelectImageActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        // selectedImages follows marking order (green, red, blue), not grid order, where red comes
        // before green.
        assertEquals(3, PhotoSelection.selectedImages.size());
        assertEquals(green, PhotoSelection.selectedImages.get(0)._GroupId);
        assertEquals(red, PhotoSelection.selectedImages.get(1)._GroupId);
        assertEquals(blue, PhotoSelection.selectedImages.get(2)._GroupId);
        // The three selected photos give three rows in the imagedetail table of the app database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("dbbirthday.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, android.database.DatabaseUtils.queryNumEntries(db, "imagedetail"));
        db.close();
    }
}
