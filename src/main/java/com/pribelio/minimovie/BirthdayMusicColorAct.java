/*
 * Lets the user pick the app's background color, either by tapping a swatch in a grid built from
 * the themeColors hex strings or through a free color picker dialog. Both paths store the color
 * with DeviceManager.setBackgroundColor, which commits it to shared preferences, and then read it
 * back to paint the preview image, so the preview shows the stored value. onCreate wires the
 * toolbar, grid, button and ad banner. ColorAdapter draws one swatch per array entry, and the
 * grid's click position indexes the same array.
 */
package com.pribelio.minimovie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class BirthdayMusicColorAct extends AppCompatActivity {
    Context hostActivity;
    GridView colorGrid;
    Button chooseColorButton;
    ImageView colorPreview;
    /**
     * Passed to the picker dialog as its starting color; in this class it is only read, so the
     * dialog opens on yellow each time.
     */
    int selectedColor = Color.YELLOW;

    RippleView backRipple;
    TextView titleView;
    /**
     * Swatch colors as "#rrggbb" strings for Color.parseColor. ColorAdapter shares this array, so
     * grid position n always maps to entry n, and adding an entry adds a grid cell with no other
     * change.
     */
    static String[] themeColors = {"#000000", "#cd0101", "#ff4545",
            "#a73d37", "#cd0101", "#c81a02", "#8b4f39", "#cd4301",
            "#ff8b01", "#cd770b", "#ffb933", "#c99d2d", "#c9b74d",
            "#99cd01", "#679901", "#87b33b", "#51a719", "#0fab65",
            "#018949", "#63b593", "#6db3b9", "#0299cd", "#0191eb",
            "#33b5e7", "#6f99b9",};
    AdView adView;

    /**
     * True only when an active network exists and reports connected; with no active network the
     * info is null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sets the title and makes the back ripple close the screen once its ripple animation
     * completes, not on the first touch.
     */
    private void setupToolbar() {

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Choose Theme Color");
        backRipple = (RippleView) findViewById(R.id.ripple_back);
        backRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                finish();
            }
        });

    }

    /**
     * Opens the color dialog at selectedColor, with supportsAlpha passed through as its alpha
     * option. Cancel leaves the stored color untouched. OK stores the picked int and refreshes the
     * preview from preferences.
     */
    void openColorPicker(boolean supportsAlpha) {
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(BirthdayMusicColorAct.this, selectedColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                DeviceManager.setBackgroundColor(color);
                colorPreview.setBackgroundColor(DeviceManager
                        .getBackgroundColor());
            }

        });
        colorPicker.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // act_store must provide toolbar_title, ripple_back, grid, choosecolor, adView and
        // ivSelectColor, because each is looked up and used without a null check.
        setContentView(R.layout.act_store);

        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        hostActivity = BirthdayMusicColorAct.this;
        setupToolbar();
        colorGrid = (GridView) findViewById(R.id.grid);
        // The application context is enough here because the adapter only uses it to inflate
        // views.
        colorGrid.setAdapter(new ColorAdapter(getApplicationContext()));

        chooseColorButton = (Button) findViewById(R.id.choosecolor);
        chooseColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with the alpha option off.
                openColorPicker(false);
            }
        });


        adView = (AdView) findViewById(R.id.adView);

        // The ad request is tagged for child-directed treatment before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true).build();
        adView.loadAd(adRequest);


        colorPreview = (ImageView) findViewById(R.id.ivSelectColor);
        // Before any pick, the preview shows the stored color, which is black when nothing has
        // been saved yet.
        colorPreview.setBackgroundColor(DeviceManager.getBackgroundColor());
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped position indexes themeColors directly. For example, position 1 parses
                // "#cd0101" into an opaque red int, which is committed and then shown in the
                // preview.
                DeviceManager.setBackgroundColor(Color
                        .parseColor(themeColors[position]));
                colorPreview.setBackgroundColor(DeviceManager
                        .getBackgroundColor());
            }
        });

    }


    /**
     * Keeps the swatch view of a grid cell, so a recycled cell skips findViewById.
     */
    static class ViewHolder {
        CustomImageView swatchView;
    }

    /**
     * Feeds the grid one cell per themeColors entry. Item ids equal positions, and clicks are
     * handled by position alone.
     */
    private static class ColorAdapter extends BaseAdapter {
        private static final String[] colors = themeColors;

        private LayoutInflater inflater;

        ColorAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no recycled cell, so one is inflated and a new
            // holder is attached as its tag; otherwise the holder stored on that cell is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_image,
                        parent, false);
                holder = new ViewHolder();
                assert convertView != null;
                holder.swatchView = (CustomImageView) convertView
                        .findViewById(R.id.image);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A new ColorDrawable is set on every call, because a recycled cell still shows the
            // color of the position it displayed last.
            ColorDrawable cd = new ColorDrawable(
                    Color.parseColor(colors[position]));

            holder.swatchView.setImageDrawable(cd);
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {

        }
    }
}
