/*
 * Shows a privacy policy page in a WebView. onCreate sets up the toolbar with an up arrow and,
 * only when the network is available, starts a loader whose String result is the URL given to
 * loadPage. The progress bar is made visible when the loader is created and on each page start,
 * and is hidden when a page finishes. Without a network an indefinite snackbar is shown and no
 * loader starts.
 */
package com.quavaza;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quavaza.common.AppUtils;
import com.quavaza.loader.PrivacyPolicyLoader;

public class PrivacyPolicyActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate only after the network check passes, which is the only path that starts
     * the loader and the WebView callbacks that use it.
     */
    private ProgressBar progressBar;

    private void loadPage(String url) {
        WebView webView = (WebView) findViewById(R.id.webView);
        // The custom client keeps page loads inside this WebView and drives the progress bar from
        // page start and finish events.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!AppUtils.isNetworkAvailable(this)) {
            CoordinatorLayout layout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
            Snackbar.make(layout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE).show();
            return;
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Id 1 lets the loader manager hand back an existing loader after a configuration change.
        // onCreateLoader is then not called again, and onLoadFinished receives the URL already
        // loaded.
        getSupportLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<String>() {
            @Override
            public Loader<String> onCreateLoader(int id, Bundle args) {
                progressBar.setVisibility(View.VISIBLE);
                return new PrivacyPolicyLoader(PrivacyPolicyActivity.this);
            }

            @Override
            public void onLoadFinished(Loader<String> loader, String data) {
                loadPage(data);
            }

            @Override
            public void onLoaderReset(Loader<String> loader) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow just closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to the screen counts as another view.
        AppUtils.sendScreenView("Privacy Policy");
    }
}
