/*
 * Shows one directory's received media in a single MediaTabFragment placed in frameLayout. The
 * screen is titled with the "dir" extra, and the fragment gets the "pos" extra as its category
 * index. Banner handling, the interstitial, refreshAfterChange and the menu match DetailActivity.
 * The difference is that the selection action looks the fragment up by its container id.
 */
package com.quavaza;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quavaza.common.AdConfig;
import com.quavaza.common.AppUtils;
import com.quavaza.filelist.MediaTabFragment;
import com.quavaza.media.MediaScanner;

public class DetailNoTabsActivity extends AppCompatActivity {

    /**
     * getStringExtra replaces this default and gives null when "dir" is missing.
     */
    private String directory = "";
    private int position;

    /**
     * Set only by refreshAfterChange, alongside the activity result.
     */
    private boolean changed = false;

    private Toolbar toolbar;
    private AdView bannerAd;

    private InterstitialAd interstitialAd;

    /**
     * Finds the fragment currently in frameLayout and starts its selection. A missing fragment
     * throws NullPointerException and one of another type throws ClassCastException; the empty
     * catch turns either into no action.
     */
    private void startSelection()
    {
        try
        {
            MediaTabFragment mediaTabFragment = (MediaTabFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            mediaTabFragment.startSelection();
        }
        catch (Exception e)
        {

        }
    }

    private void loadBannerAd() {
        // Skipped entirely when ads are removed or the device is offline, leaving the banner at
        // its layout visibility.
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
     * A new InterstitialAd replaces the previous one on every call and is shown as soon as it
     * loads.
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
                        if(interstitialAd != null)
                            interstitialAd.show();

                        AppUtils.sendAnalyticsEvent("Interstitial", "Impression", null, 0L);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);

                        AppUtils.sendAnalyticsEvent("Interstitial", "Failed", Integer.toString(errorCode), 0L);
                    }
                });
            }
        }
    }

    /**
     * Records the flag and sets RESULT_OK for true or RESULT_CANCELED for false, then requests an
     * interstitial and starts a MediaScanner scan.
     */
    public void refreshAfterChange(boolean changed) {
        this.changed = changed;
        // Set now, before any finish, so the caller receives it.
        setResult(changed ? RESULT_OK : RESULT_CANCELED);

        loadInterstitialAd();

        new MediaScanner(DetailNoTabsActivity.this).scan();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_no_tabs);

        // bannerAd must be bound here, before loadBannerAd runs at the end of onCreate.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bannerAd = (AdView) findViewById(R.id.adView);

        directory = getIntent().getStringExtra("dir");
        position = getIntent().getIntExtra("pos", 0);

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(directory);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // This runs on every onCreate, so after a recreation the restored fragment in frameLayout
        // is replaced by a fresh one for the same position.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Begin the transaction
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replace the contents of the container with the new fragment
        ft.replace(R.id.frameLayout, MediaTabFragment.newInstance(position));
        // commit is asynchronous, so findFragmentById may not see the fragment until the
        // transaction has executed.
        ft.commit();

        loadBannerAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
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
                // Finishing here does not change the result, so the caller sees the last value set
                // by refreshAfterChange, or RESULT_CANCELED if it never ran.
                finish();
                break;
            case R.id.action_start_selection:
                startSelection();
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

        // The screen name is derived from the category position on every resume.
        AppUtils.sendScreenView(AppUtils.getCategoryName(position));
    }
}
