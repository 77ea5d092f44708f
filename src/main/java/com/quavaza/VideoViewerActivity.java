/*
 * Plays one video file given by the "path" extra, with a media controller, a translucent toolbar
 * and, unless ads are removed, a banner whose lifecycle follows the activity's pause, resume and
 * destroy. The menu can share the file through FileIntents or delete it after a yes/no dialog. A
 * confirmed delete rescans media, requests an interstitial, and finishes with RESULT_OK carrying
 * the "pos" value the screen was started with. Each resume sends a screen view named after
 * AppUtils.getCategoryName(position).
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
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quavaza.common.AdConfig;
import com.quavaza.common.AppUtils;
import com.quavaza.common.DialogHelper;
import com.quavaza.common.FileIntents;
import com.quavaza.media.MediaScanner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoViewerActivity extends AppCompatActivity implements DialogHelper.DialogListener {

    /**
     * Replaced in onCreate by the "path" extra, which may be null if that extra is missing.
     */
    private String videoPath = "";
    /**
     * -1 when "pos" is absent; returned unchanged to the caller after a delete.
     */
    private int position = -1;

    private Toolbar toolbar;
    private VideoView videoView;
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Does nothing when ads are removed or there is no network. The banner is made visible only
     * once an ad loads, and analytics records each load or failure, with the error code as the
     * label. Exceptions during setup are swallowed.
     */
    private void loadBannerAd() {
        if (!MyApplication.adsRemoved) {
            try {
                if (AppUtils.isNetworkAvailable(VideoViewerActivity.this)) {
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adView.setVisibility(View.VISIBLE);
                            AppUtils.sendAnalyticsEvent("Banner", "Impression", null, 0L);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            AppUtils.sendAnalyticsEvent("Banner", "Failed", Integer.toString(errorCode), 0L);
                        }
                    });
                    AdRequest adRequest = AdConfig.getInstance().getAdRequest();
                    adView.loadAd(adRequest);
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * Builds a fresh interstitial on each call and shows it as soon as it loads; onPositive calls
     * it after a successful delete.
     */
    public void loadInterstitialAd() {
        if (!MyApplication.adsRemoved) {
            if (AppUtils.isNetworkAvailable(VideoViewerActivity.this)) {
                interstitialAd = new InterstitialAd(VideoViewerActivity.this);
                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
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

    @Override
    public void onPositive(int id, String data) {
        // Id 1 is the delete confirmation raised from the menu.
        if (id == 1) {
            try {
                // File.delete reports failure by returning false; it is thrown so that it reaches
                // the toast below.
                if (!new File(videoPath).delete()) {
                    throw new IOException("Could not delete " + videoPath);
                }
                // Runs only once the file is gone, so the scan sees the deletion.
                new MediaScanner(VideoViewerActivity.this).scan();
                loadInterstitialAd();
                Intent intent = new Intent();
                // The caller gets back the same position it passed in, together with RESULT_OK.
                intent.putExtra("pos", position);
                setResult(RESULT_OK, intent);
                finish();
            }
            catch (Exception e) {
                // Any failure, including the IOException above, skips the remaining steps, leaves
                // the activity open and shows an error toast.
                Toast.makeText(VideoViewerActivity.this, getResources().
                        getString(R.string.error_while_delete), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onNegative(int id, String data) {

    }

    @Override
    public void onNeutral(int id, String data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_viewer);

        // Paints black behind the video area.
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // let the window draw a transparent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        videoPath = getIntent().getStringExtra("path");
        position = getIntent().getIntExtra("pos", -1);
        videoView = (VideoView) findViewById(R.id.videoView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        adView = (AdView) findViewById(R.id.adView);
        // An alpha of 40 out of 255 leaves the toolbar background mostly see-through over the
        // video.
        toolbar.getBackground().setAlpha(40);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title));
        
        // Playback starts at once; the MediaController adds play, pause and seek controls to the
        // view.
        videoView.setVideoPath(videoPath);
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        videoView.start();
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
        // Destroys the banner's resources along with the activity; the null check covers an
        // onCreate that never assigned it.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_delete:
                // Passing this activity as listener routes a yes answer to onPositive with id 1.
                new DialogHelper(VideoViewerActivity.this, -1, R.string.delete_ask,
                        android.R.string.yes, android.R.string.no, -1, 1, VideoViewerActivity.this);
                return true;
            case R.id.action_share:
                ArrayList<Uri> uris = new ArrayList<>();
                // A file URI built from the path is the single item shared.
                uris.add(Uri.fromFile(new File(videoPath)));
                FileIntents.shareFiles(VideoViewerActivity.this, uris);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Sent on each resume, so returning to the screen counts as another view.
        AppUtils.sendScreenView(AppUtils.getCategoryName(position) + " View");
    }
}
