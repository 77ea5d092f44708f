/*
 * Shows one image file, named by the "path" extra, full screen through Glide over a black
 * background with a faint toolbar. Deleting goes through a confirmation dialog with id 1. On
 * confirm the file is removed, media is rescanned and an interstitial is requested. The activity
 * then finishes with RESULT_OK and the received "pos". Sharing passes the file's Uri to
 * FileIntents. A banner ad follows the activity's pause, resume and destroy.
 */
package com.quavaza;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quavaza.common.AdConfig;
import com.quavaza.common.AppUtils;
import com.quavaza.common.DialogHelper;
import com.quavaza.common.DialogHelper.DialogListener;
import com.quavaza.common.FileIntents;
import com.quavaza.media.MediaScanner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageViewerActivity extends AppCompatActivity implements DialogListener {

    /**
     * Must be non-null after onCreate: new File(null) throws NullPointerException, so a missing
     * "path" extra makes onCreate throw.
     */
    private String path = "";
    /**
     * Stays -1 when "pos" is absent; it is returned unchanged in the delete result and used for
     * the screen name.
     */
    private int position = -1;

    private Toolbar toolbar;
    private ImageView imageView;

    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    private void loadBannerAd() {
        if (!MyApplication.adsRemoved) {
            try {
                if (AppUtils.isNetworkAvailable(this)) {
                    bannerAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            bannerAd.setVisibility(View.VISIBLE);

                            AppUtils.sendAnalyticsEvent("Banner", "Impression", null, 0L);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            AppUtils.sendAnalyticsEvent("Banner", "Failed", Integer.toString(errorCode), 0L);
                        }
                    });

                    AdRequest adRequest = AdConfig.getInstance().getAdRequest();
                    bannerAd.loadAd(adRequest);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Creates and requests a new InterstitialAd on each call, but only when ads are not removed
     * and the network is up. It is shown as soon as it loads, and onAdClosed adds nothing beyond
     * the default.
     */
    public void loadInterstitialAd() {
        if (!MyApplication.adsRemoved) {
            if (AppUtils.isNetworkAvailable(this)) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                });
            }
        }
    }

    /**
     * Only id 1 is acted on, which is the id given to the DialogHelper built for the delete
     * action.
     */
    @Override
    public void onPositive(int id, String fragmentTag) {
        if (id == 1) {
            try {
                // A false return from delete becomes an IOException, so it reaches the same toast
                // as other failures. Nothing after it runs: no scan, no result and no finish.
                if (!new File(path).delete()) {
                    throw new IOException("Could not delete " + path);
                }

                // An exception from the scan or the ad code after a successful delete also shows
                // the error toast and leaves the activity open, even though the file is already
                // gone.
                new MediaScanner(this).scan();

                loadInterstitialAd();

                Intent intent = new Intent();
                intent.putExtra("pos", position);
                // The result intent carries the position received at launch, with RESULT_OK
                // marking that the delete succeeded.
                setResult(RESULT_OK, intent);

                finish();
            } catch (Exception e) {
                Toast.makeText(ImageViewerActivity.this, getResources().getString(R.string.error_while_delete), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Declining the dialog leaves the file and the screen as they are.
     */
    @Override
    public void onNegative(int id, String fragmentTag) {

    }

    @Override
    public void onNeutral(int id, String fragmentTag) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        // setStatusBarColor exists from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
        // for the colour to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        path = getIntent().getStringExtra("path");
        position = getIntent().getIntExtra("pos", -1);

        imageView = (ImageView) findViewById(R.id.img);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bannerAd = (AdView) findViewById(R.id.adView);

        // Drawable alpha runs from 0 to 255, so 40 keeps the toolbar background mostly see-through
        // over the image.
        toolbar.getBackground().setAlpha(40);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title));

        // Glide ties the load to this activity's lifecycle, so the request is cleared when the
        // activity is destroyed.
        Glide.with(this)
                .load(new File(path))
                .into(imageView);

        loadBannerAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (bannerAd != null)
            bannerAd.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete:
                // Shows the confirmation; the 1 here is the id that onPositive checks, and this
                // activity receives the button callbacks.
                new DialogHelper(this, -1, R.string.delete_ask, android.R.string.yes, android.R.string.no, -1, 1, this);
                break;
            case R.id.action_share:
                ArrayList<Uri> files = new ArrayList<>();
                files.add(Uri.fromFile(new File(path)));

                FileIntents.shareFiles(this, files);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (bannerAd != null)
            bannerAd.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bannerAd != null)
            bannerAd.resume();

        // Appends " View" to the category name, so this screen is reported apart from the detail
        // screens that send the bare category name.
        AppUtils.sendScreenView(AppUtils.getCategoryName(position) + " View");
    }
}
