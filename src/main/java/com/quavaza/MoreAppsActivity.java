/*
 * Lists apps fetched by a background loader in a RecyclerView through NativeAdAdapter, and opens
 * the store listing for an app when it is tapped. Without a network it shows an indefinite
 * snackbar and loads nothing. With a network, loader 4 shows the progress bar while it works and
 * hides it on finish. Non-null data sets up the list and loads the banner, unless
 * MyApplication.adsRemoved is set.
 */
package com.quavaza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.quavaza.adapter.NativeAdAdapter;
import com.quavaza.common.AdConfig;
import com.quavaza.common.AppUtils;
import com.quavaza.loader.MoreAppsLoader;

import java.util.List;

public class MoreAppsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView appsList;
    private ProgressBar progressBar;
    private AdView adView;

    /**
     * Holds the loaded list handed to the adapter; it stays null until the loader delivers.
     */
    private List<Object> apps;

    private void loadApps() {

        if (!AppUtils.isNetworkAvailable(this)) {
            // The snackbar stays until it is dismissed, and this screen makes no retry.
            Snackbar.make((CoordinatorLayout) findViewById(R.id.coordinatorLayout),
                    getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE).show();
        }else{
        getSupportLoaderManager().initLoader(4, null, new LoaderManager.LoaderCallbacks<List<Object>>() {
            @Override
            public Loader<List<Object>> onCreateLoader(int loaderId, Bundle args) {
                // The progress bar is shown only when a new loader is created.
                progressBar.setVisibility(View.VISIBLE);
                return new MoreAppsLoader(MoreAppsActivity.this);
            }

            @Override
            public void onLoaderReset(Loader<List<Object>> loader) {
            }

            @Override
            public void onLoadFinished(Loader<List<Object>> loader, List<Object> data) {
                progressBar.setVisibility(View.GONE);
                // Null data leaves the list empty, with only the progress bar hidden.
                if (data != null) {
                    apps = data;

                    if (!MyApplication.adsRemoved) {
                        loadBannerAd();
                    }

                    appsList.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(MoreAppsActivity.this);
                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                    appsList.setLayoutManager(llm);

                    NativeAdAdapter nativeAdAdapter = new NativeAdAdapter(MoreAppsActivity.this,apps);

                    nativeAdAdapter.setListener(new NativeAdAdapter.AppClickListener() {
                        @Override
                        public void onAppClick(String packageName) {
                            // The link is built from the package name plus the app name as
                            // utm_source, so package "x.y" gives id=x.y&referrer=utm_source%3D
                            // followed by the app name.
                            String link = "https://play.google.com/store/apps/details?id="
                                    + packageName+"&referrer=utm_source%3D"+getResources().getString(R.string.app_name);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        }
                    });

                    appsList.setAdapter(nativeAdAdapter);
                }
            }
        });
    }
    }

    private void loadBannerAd() {
        try {
            // Once loaded, the banner becomes visible and an impression is logged; a failure logs
            // its error code.
            adView.loadAd(AdConfig.getInstance().getAdRequest());

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                    // Log adView impressions
                    AppUtils.sendAnalyticsEvent("More Apps Banner", "Impression", null, 0L);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Log adView failed to load
                    AppUtils.sendAnalyticsEvent("More Apps Banner", "Failed", String.valueOf(errorCode), 0L);
                }
            });
        } catch (Exception exception) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_apps);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appsList = (RecyclerView) findViewById(R.id.rvMoreApps);
        progressBar = (ProgressBar) findViewById(R.id.progressView);
        adView = (AdView) findViewById(R.id.mBannerAdView);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loadApps();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button simply finishes, returning to the calling screen.
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Log screen view
        AppUtils.sendScreenView("More Apps");
    }
}
