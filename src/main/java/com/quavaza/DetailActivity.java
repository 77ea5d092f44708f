/*
 * Shows the media of one directory in two tabs, received and sent. The "dir" extra becomes the
 * title, and the "pos" extra is the category index passed to both tab fragments and to screen-view
 * analytics. A banner ad is loaded once in onCreate and is paused, resumed and destroyed with the
 * activity. refreshAfterChange sets the activity result, loads an interstitial that shows as soon
 * as it arrives, and starts a MediaScanner scan. The selection menu item is routed to whichever
 * tab fragment is selected.
 */
package com.quavaza;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quavaza.adapter.FragmentTabAdapter;
import com.quavaza.common.AdConfig;
import com.quavaza.common.AppUtils;
import com.quavaza.filelist.MediaTabFragment;
import com.quavaza.filelist.SentMediaFragment;
import com.quavaza.media.MediaScanner;

public class DetailActivity extends AppCompatActivity {

    /**
     * Overwritten in onCreate by getStringExtra, which yields null when the "dir" extra is absent,
     * so the title is then null.
     */
    private String directory = "";
    /**
     * Defaults to 0 when "pos" is absent; it drives both fragments and the screen name sent in
     * onResume.
     */
    private int position;

    /**
     * Written only by refreshAfterChange, at the same moment the activity result is set.
     */
    private boolean changed = false;

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private AdView bannerAd;
    private ViewPager viewPager;

    /**
     * Reassigned on each loadInterstitialAd call, so the listener's show() acts on the newest
     * instance.
     */
    private InterstitialAd interstitialAd;

    private FragmentTabAdapter pagerAdapter;

    /**
     * Asks the adapter for the fragment at the selected tab index and starts its selection mode;
     * by the order they were added, 0 is received and 1 is sent. Any exception is swallowed, so a
     * failure leaves the screen unchanged.
     */
    private void startSelection()
    {
        try
        {
            Fragment fragment = pagerAdapter.getItem(tabLayout.getSelectedTabPosition());
            if(fragment instanceof MediaTabFragment) {
                MediaTabFragment mediaTabFragment = (MediaTabFragment) fragment;
                mediaTabFragment.startSelection();
            }
            else if(fragment instanceof SentMediaFragment) {
                SentMediaFragment sentMediaFragment = (SentMediaFragment) fragment;
                sentMediaFragment.startActionMode();
            }
        }
        catch (Exception e)
        {

        }
    }

    private void loadBannerAd() {
        // When ads are removed or there is no network, the banner is never requested and keeps its
        // layout visibility; only onAdLoaded makes it visible.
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

                    // The banner uses the shared request from AdConfig, unlike the interstitial
                    // below, which builds a plain one.
                    AdRequest adRequest = AdConfig.getInstance().getAdRequest();
                    bannerAd.loadAd(adRequest);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Each call creates and requests a new InterstitialAd. When it loads, it is shown at once and
     * an impression event is sent; a failure only sends a Failed event carrying the error code as
     * text.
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

        new MediaScanner(DetailActivity.this).scan();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        directory = getIntent().getStringExtra("dir");
        position = getIntent().getIntExtra("pos", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        bannerAd = (AdView) findViewById(R.id.adView);

        // setSupportActionBar must run before the getSupportActionBar calls below, which would
        // otherwise return null.
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(directory);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Tab order follows addFragment order: received first, then sent, each built with the same
        // position.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(MediaTabFragment.newInstance(position), getResources().getString(R.string.received));
        pagerAdapter.addFragment(SentMediaFragment.newInstance(position), getResources().getString(R.string.sent));

        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the tabs are created from the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);

        // Runs last, after bannerAd is bound, because loadBannerAd dereferences it.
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
        // Home finishes without setting a result, so the caller gets whatever refreshAfterChange
        // last set, or RESULT_CANCELED if it never ran. Handled items return true; all others go
        // to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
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

        // Sent on every resume, including returns from other screens.
        AppUtils.sendScreenView(AppUtils.getCategoryName(position));
    }
}
