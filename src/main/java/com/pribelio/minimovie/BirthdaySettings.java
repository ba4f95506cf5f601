/*
 * Shows the settings screen: a toolbar title, a back ripple that closes the screen, a checkbox set
 * to checked, an ad banner, the app folder path on external storage, and a rate-us entry. Tapping
 * rate-us builds a custom dialog whose width depends on the screen width. Its save action opens
 * the store listing for this package, and falls back to the web listing when no app handles the
 * market link.
 */
package com.pribelio.minimovie;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.android.database.PhotoSelection;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BirthdaySettings extends Activity {
    /**
     * Absolute path of the app folder, built from the external storage root, "/" and the
     * app_folder_name string, and shown in pathView.
     */
    String folderPath;
    TextView pathView, rateUsView, contactUsView;
    CheckBox androidCheckBox;
    TextView titleView;
    RippleView backRipple;
    AdView adView;

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // Only a non-null active network that reports connected counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("App Settings");

        folderPath = Environment.getExternalStorageDirectory().getPath() + "/"
                + getResources().getString(R.string.app_folder_name);

        backRipple = (RippleView) findViewById(R.id.ripple_back);
        backRipple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                finish();
            }
        });

        androidCheckBox = (CheckBox) findViewById(R.id.chkAndroid);
        // The checkbox is set to checked on every creation; its state is not read from or saved to
        // preferences here.
        androidCheckBox.setChecked(true);
        adView = (AdView) findViewById(R.id.adView);

        // The banner request is tagged for child-directed treatment.
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true).build();
        adView.loadAd(adRequest);


        pathView = (TextView) findViewById(R.id.txt_path);
        pathView.setText("Path :- " + folderPath);
        rateUsView = (TextView) findViewById(R.id.txt_rateus);
        rateUsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap, so its button listeners capture this dialog
                // instance to dismiss it.
                final Dialog dialog = new Dialog(
                        BirthdaySettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                dialog.setContentView(R.layout.dialog_rate_us);
                // Not cancelable, so back or an outside touch does not close it; only its two
                // buttons dismiss it.
                dialog.setCancelable(false);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());

                // When PhotoSelection.getScreenWidth reports 720 or more, the dialog is held to
                // 320 dp converted to pixels; narrower screens let it fill the width. Its height
                // wraps the content, and it is centered horizontally.
                if (PhotoSelection.getScreenWidth() >= 720) {
                    lp.width = PhotoSelection.dpToPx(320);
                } else {
                    lp.width = WindowManager.LayoutParams.FILL_PARENT;
                }
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL;

                // The window's current attributes were copied first, so only width, height and
                // gravity change when they are applied.
                window.setAttributes(lp);

                TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
                TextView tvSave = (TextView) dialog.findViewById(R.id.tvSave);

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                tvSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A market: link opens an installed store app. If none can handle it,
                        // startActivity throws ActivityNotFoundException and the catch opens the
                        // web listing.
                        Uri uri = Uri.parse("market://details?id="
                                + getPackageName());
                        Intent gotoPlay = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(gotoPlay);
                        } catch (ActivityNotFoundException e) {
                            // With no store app, the same page opens on the web.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        // The dialog closes after either launch path.
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });
        contactUsView = (TextView) findViewById(R.id.txt_contactus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNetworkAvailable()) {

        }
    }
}
