/*
 * Shows a home screen of eight media-category cards, fills each with a file count and size
 * reported by a background scan, and opens a detail screen when a card is tapped. At creation two
 * gates decide what is shown: AppUtils must report the required app as installed, and storage
 * write permission must be held. With both gates passed it starts the scan and fades the cards in.
 * Without permission it hides the cards and asks through a dialog whose positive answer triggers
 * the system permission request. Independently, it starts an update-check loader, an affiliate
 * loader that feeds RetentionService, a feedback prompt and in-app billing setup. Billing results
 * set the static MyApplication.adsRemoved flag, which gates the banner and the remove-ads menu
 * item.
 */
package com.quavaza;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.quavaza.common.AdConfig;
import com.quavaza.common.AppUtils;
import com.quavaza.common.DialogHelper;
import com.quavaza.common.FolderStatsCache;
import com.quavaza.common.PrefsHelper;
import com.quavaza.dialog.FeedbackDialog;
import com.quavaza.loader.AffSubLoader;
import com.quavaza.loader.MediaScanLoader;
import com.quavaza.loader.UpdateCheckLoader;
import com.quavaza.model.FolderStats;
import com.quavaza.util.IabHelper;
import com.quavaza.util.IabResult;
import com.quavaza.util.Inventory;
import com.quavaza.util.Purchase;

public class MainActivity extends AppCompatActivity implements DialogHelper.DialogListener {

    /**
     * Billing readiness: SETTING_UP until onSetupFinished reports, then FAILED or SUCCESS; the
     * remove-ads menu handler branches on it.
     */
    private enum PurchaseState {
        SETTING_UP ,FAILED,SUCCESS
    }

    // Billing
    private IabHelper billingHelper;
    /**
     * Starting in SETTING_UP means a menu tap before setup completes shows the "try after few
     * seconds" toast instead of launching a purchase.
     */
    private PurchaseState purchaseState = PurchaseState.SETTING_UP;

    /**
     * The labels are indexed 0 to 7 in this order by the position switch in sizeHandler.
     */
    private TextView imageSizeView, videoSizeView, audioSizeView,
            voiceNoteSizeView,profilePhotoSizeView,documentSizeView,
            gifSizeView,wallpaperSizeView;

    private Toolbar toolbar;
    private AdView adView;
    private MenuItem removeAdsMenuItem;
    /**
     * One-shot flag, separate from the static MyApplication.adsRemoved: hideAdsAndRefreshMenu sets
     * it and onPrepareOptionsMenu consumes it to hide the remove-ads item.
     */
    private boolean adsRemoved;

    /**
     * The cards are listed in the same 0 to 7 order as the size labels; click reads the tapped
     * view's tag to get its position.
     */
    private CardView imageCard,videoCard,audioCard,voiceNoteCard,
    profilePhotoCard,documentCard,gifCard,wallpaperCard;

    private TextView notInstalledText;

    private void setupBilling() {
        // Each of the five fragments passes through one of the shift or reverse helpers below, and
        // the results are joined in this order into the key string handed to IabHelper. Changing
        // any fragment, helper or the order changes that key.
        String part1 = MainActivity.shiftCharsDown("NJJCJkBOChlriljH:x1CBRFGBBPDBR9BNJJCDhLDBRFBidHSSnUspZ:SwByz4ZUy,zPjr9r2YfxLQgmzJg2n0s,q");
        String part2 = MainActivity.shiftCharsUp("X@3alIXCp`oOHBKt7IrR8C@EoNhFD01b7@P`C//3.OTBDyJ8H8N3JDfDNPSk1QUlf@pErKPofAP/ArfrVS5vtA/m1");
        String part3 = MainActivity.reverseString("WVnlxwmzCYswQXxREi4PeKGGf//E5dnCkTTtOWX3FcWja13KRrhv91xKX98zL/krBstD43mxSiTY3zL309Z9eBShGsZn");
        String part4 = MainActivity.shiftCharsDown("nSEweWrlxlvps{U8uwDu3H2PRkg1MCLnSXSnU2mUOXxfF5jcPv6csLrFltW9");
        String part5 = MainActivity.shiftCharsUp("pwnSVvNvDn7PMQydBN`E4LPGIGMTuXWJkw3mm/sSOjV2fV6qDhVK/Dp1vHC@P@A");
        StringBuilder sbKey = new StringBuilder();
        sbKey.append(part1);
        sbKey.append(part2);
        sbKey.append(part3);
        sbKey.append(part4);
        sbKey.append(part5);
        billingHelper = new IabHelper(this, sbKey.toString());
        billingHelper.enableDebugLogging(false);
        // Setup finishes asynchronously in setupListener, which then queries the inventory;
        // setupBilling is the last call in onCreate.
        billingHelper.startSetup(setupListener);
    }

    IabHelper.IabSetupListener setupListener = new IabHelper.IabSetupListener() {

        @Override
        public void onSetupFinished(IabResult result) {

            // A setup failure or a null helper leaves purchases disabled through FAILED, so the
            // menu shows the error toast.
            if (!result.isSuccess()) {
                purchaseState = PurchaseState.FAILED;
            } else if (billingHelper == null) {
                purchaseState = PurchaseState.FAILED;
            } else {
                purchaseState = PurchaseState.SUCCESS;
                try {
                    // The inventory result arrives in inventoryListener. loadBannerAd is only
                    // reached from that callback, so the banner is requested only after an
                    // inventory query succeeds.
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabException e) {

                }
            }
        }
    };

    IabHelper.InventoryListener inventoryListener = new IabHelper.InventoryListener() {

        @Override
        public void onInventoryLoaded(IabResult result, Inventory inventory) {

            if (billingHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                return;
            }
            // Do we have the items
            MyApplication.adsRemoved = inventory.getPurchase("remove_ads") != null;

            // Called even when ads are removed; loadBannerAd returns early on the flag.
            loadBannerAd();

            if (MyApplication.adsRemoved) {
                hideAdsAndRefreshMenu();
            }
        }
    };

    /**
     * Receives the result of the flow started by purchaseRemoveAds.
     */
    IabHelper.PurchaseListener purchaseListener = new IabHelper.PurchaseListener() {

        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) return;
            if (result.isFailure()) {
                return;
            }
            // Only the "remove_ads" SKU changes state; any other SKU is ignored.
            if (purchase.getSku().equals("remove_ads")) {
                MyApplication.adsRemoved = true;
                hideAdsAndRefreshMenu();
            }
        }
    };

    private void purchaseRemoveAds() {
        try {
            // Request code 1111 must match the onActivityResult branch that hands the result back
            // to IabHelper; otherwise purchaseListener is never called.
            billingHelper.launchPurchaseFlow(this, "remove_ads", 1111, purchaseListener, "");
        } catch (IabHelper.IabException e) {
            Toast.makeText(this,
                    "Something went wrong while processing. Please try again later."
                    , Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(this,
                    "Something went wrong while processing. Please try again later."
                    , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the local flag and invalidates the menu so onPrepareOptionsMenu runs and hides the
     * remove-ads item, then destroys and hides the banner.
     */
    private void hideAdsAndRefreshMenu() {
        adsRemoved = true;
        invalidateOptionsMenu();

        if (adView != null) {
            try {
                adView.destroy();
                adView.setVisibility(View.GONE);
            } catch (Exception exception) {

            }
        }
    }

    private void loadBannerAd() {
        if (!MyApplication.adsRemoved) {
            try {
                // The banner is requested only when a network is available; without one no request
                // is made and the view keeps its current visibility.
                if (AppUtils.isNetworkAvailable(this)) {
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The view is made visible only after an ad has actually loaded.
                            adView.setVisibility(View.VISIBLE);
                            // Log adView impressions
                            AppUtils.sendAnalyticsEvent("Banner", "Impression", null, 0L);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Log adView failed to load
                            AppUtils.sendAnalyticsEvent("Banner", "Failed", Integer.toString(errorCode), 0L);
                        }
                    });
                    adView.loadAd(AdConfig.getInstance().getAdRequest());
                }
            } catch (Exception exception) {

            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from the detail screens started by click; an OK result calls loadSizes
        // again.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                loadSizes();
            }
        } else if (requestCode == 1111) {
            if (billingHelper == null) {

            } else {
                // handleActivityResult returns false for results that are not IabHelper's, and
                // those are passed to super.
                if (!billingHelper.handleActivityResult(requestCode, resultCode,
                        data)) {
                    super.onActivityResult(requestCode, resultCode,
                            data);
                }
            }
        }
    }

    /**
     * Adds one to every char, so "ab" becomes "bc". shiftCharsDown undoes this for any char that
     * does not wrap at the ends of the char range.
     */
    public static String shiftCharsUp(String input) {
        StringBuilder output = new StringBuilder();
        char[] chars = input.toCharArray();
        int i;
        int length = chars.length;
        for (i = 0; i < length; i++) {
            output.append((char) (chars[i] + 1));
        }
        return output.toString();
    }

    /**
     * Subtracts one from every char, so "bc" becomes "ab".
     */
    public static String shiftCharsDown(String input) {
        StringBuilder output = new StringBuilder();
        char[] chars = input.toCharArray();
        int i;
        int length = chars.length;
        for (i = 0; i < length; i++) {
            output.append((char) (chars[i] - 1));
        }
        return output.toString();
    }

    /**
     * Reverses the char order, so "abc" becomes "cba".
     */
    public static String reverseString(String source) {
        return new StringBuilder(source).reverse().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageSizeView = (TextView) findViewById(R.id.txtImgSize);
        videoSizeView = (TextView) findViewById(R.id.txtVidSize);
        audioSizeView = (TextView) findViewById(R.id.txtAudSize);
        voiceNoteSizeView = (TextView) findViewById(R.id.txtVNSize);
        profilePhotoSizeView = (TextView) findViewById(R.id.txtPPSize);
        documentSizeView = (TextView) findViewById(R.id.txtDocSize);
        gifSizeView = (TextView) findViewById(R.id.txtGIFSize);
        wallpaperSizeView = (TextView) findViewById(R.id.txtWallpaperSize);

        imageCard = (CardView) findViewById(R.id.card1);
        videoCard = (CardView) findViewById(R.id.card2);
        audioCard = (CardView) findViewById(R.id.card3);
        voiceNoteCard = (CardView) findViewById(R.id.card4);
        profilePhotoCard = (CardView) findViewById(R.id.card5);
        documentCard = (CardView) findViewById(R.id.card6);
        gifCard = (CardView) findViewById(R.id.card7);
        wallpaperCard = (CardView) findViewById(R.id.card8);

        notInstalledText = (TextView) findViewById(R.id.txtNotInstalled);
        adView = (AdView) findViewById(R.id.adView);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.title));
        toolbar.setLogo(R.drawable.actionbar_space_between_icon_and_title);

        // The install check comes first; only then is the permission checked, and that result
        // decides whether the cards are shown or a dialog is raised.
        if (AppUtils.isWhatsAppInstalled(this)){
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                loadSizes();
                animateCardsIn();
            } else {
                hideCards();
                // Both branches show the same dialog with request code 1. Its positive button
                // reaches onPositive, which requests the permission with code 2, and the answer
                // arrives in onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // Show an explanation to the user
                    new DialogHelper(this, -1, R.string.sd_permission,
                            android.R.string.yes, android.R.string.no, -1, 1, this);
                } else {
                    new DialogHelper(this, -1, R.string.sd_permission,
                            android.R.string.yes, android.R.string.no, -1, 1, this);
                }
            }
        }else{
            hideCards();
            notInstalledText.setVisibility(View.VISIBLE);
        }

        // These calls run whatever the gates above decided.
        loadUpdateCheck();
        loadAffiliateSub();
        showFeedbackDialog();
        setupBilling();
    }

    private void loadAffiliateSub() {
        // Loader 3 is started only when a network is available; its String result is passed to
        // RetentionService as the "affSub" extra.
        if (AppUtils.isNetworkAvailable(this)){
            getSupportLoaderManager().initLoader(3, null, new LoaderManager.LoaderCallbacks<String>() {
                @Override
                public Loader<String> onCreateLoader(int id, Bundle args) {
                    return new AffSubLoader(MainActivity.this);
                }

                @Override
                public void onLoadFinished(Loader<String> loader, String data) {
                    Intent retentionIntent = new Intent(MainActivity.this, RetentionService.class);
                    retentionIntent.putExtra("affSub", data);
                    startService(retentionIntent);
                }

                @Override
                public void onLoaderReset(Loader<String> loader) {
                }
            });
        }
    }

    private void loadUpdateCheck() {
        if (AppUtils.isNetworkAvailable(this)) {
            // Loader 2 reports a boolean; true shows a dialog with request code 2, the code that
            // onPositive maps to AppUtils.openPlayStore.
            getSupportLoaderManager().initLoader(2, null, new LoaderManager.LoaderCallbacks<Boolean>() {
                @Override
                public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                    return new UpdateCheckLoader(MainActivity.this);
                }

                @Override
                public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
                    if (data) {
                        new DialogHelper(MainActivity.this, -1, R.string.update_app,
                                android.R.string.yes, R.string.remind_me_later, -1, 2);
                    }
                }

                @Override
                public void onLoaderReset(Loader<Boolean> loader) {
                }
            });
        }
    }

    private void loadSizes(){
        // Loader id 1. initLoader returns a loader that is still alive under that id instead of
        // creating a new one.
        getSupportLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<Void>() {
            @Override
            public Loader<Void> onCreateLoader(int id, Bundle args) {

                MediaScanLoader mediaScanLoader = new MediaScanLoader(MainActivity.this);
                // Results arrive one category at a time through sizeHandler messages rather than
                // through onLoadFinished, which is why the finish callback does nothing.
                mediaScanLoader.setProgressHandler(sizeHandler);
                return mediaScanLoader;
            }

            @Override
            public void onLoadFinished(Loader<Void> loader, Void data) {

            }

            @Override
            public void onLoaderReset(Loader<Void> loader) {

            }
        });
    }

    /**
     * Only the negative button acts, opening the feedback email; every other button falls to the
     * empty default.
     */
    private void showFeedbackDialog() {
        new FeedbackDialog(this)
                .setCancelable(false)
                .setThreshold(15)
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_NEGATIVE:
                                AppUtils.sendFeedbackEmail(MainActivity.this,
                                        getResources().getString(R.string.feedback));
                                break;
                            default:
                                break;
                        }
                    }
                }).show();

    }

    /**
     * Makes the cards visible at alpha 0, then fades each one in over 50 ms. Start delays step by
     * 50 ms, so the last card starts at 350 ms and all cards are opaque by 400 ms.
     */
    private void animateCardsIn() {

        showCards();

        //SET INITIAL ALPHA ON CARDS TO 0
        imageCard.setAlpha(0);
        videoCard.setAlpha(0);
        audioCard.setAlpha(0);
        voiceNoteCard.setAlpha(0);
        profilePhotoCard.setAlpha(0);
        documentCard.setAlpha(0);
        gifCard.setAlpha(0);
        wallpaperCard.setAlpha(0);

        //ANIMATE CARDS IN
        imageCard.animate().alpha(1).setDuration(50);
        videoCard.animate().alpha(1).setDuration(50).setStartDelay(50);
        audioCard.animate().alpha(1).setDuration(50).setStartDelay(100);
        voiceNoteCard.animate().alpha(1).setDuration(50).setStartDelay(150);
        profilePhotoCard.animate().alpha(1).setDuration(50).setStartDelay(200);
        documentCard.animate().alpha(1).setDuration(50).setStartDelay(250);
        gifCard.animate().alpha(1).setDuration(50).setStartDelay(300);
        wallpaperCard.animate().alpha(1).setDuration(50).setStartDelay(350);
    }

    private void hideCards() {
        imageCard.setVisibility(View.GONE);
        videoCard.setVisibility(View.GONE);
        audioCard.setVisibility(View.GONE);
        voiceNoteCard.setVisibility(View.GONE);
        profilePhotoCard.setVisibility(View.GONE);
        documentCard.setVisibility(View.GONE);
        gifCard.setVisibility(View.GONE);
        wallpaperCard.setVisibility(View.GONE);
    }

    private void showCards() {
        imageCard.setVisibility(View.VISIBLE);
        videoCard.setVisibility(View.VISIBLE);
        audioCard.setVisibility(View.VISIBLE);
        voiceNoteCard.setVisibility(View.VISIBLE);
        profilePhotoCard.setVisibility(View.VISIBLE);
        documentCard.setVisibility(View.VISIBLE);
        gifCard.setVisibility(View.VISIBLE);
        wallpaperCard.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept for onPrepareOptionsMenu; it stays null until the menu is first created.
        removeAdsMenuItem = menu.findItem(R.id.action_remove_ads);
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Log screen view
        AppUtils.sendScreenView("Home");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_feedback:
                AppUtils.sendFeedbackEmail(this, getResources().getString(R.string.feedback));
                break;
            case R.id.action_more_apps:
                startActivity(new Intent(this, MoreAppsActivity.class));
                break;
            case R.id.action_share:
                // Log share button pressed
                AppUtils.sendAnalyticsEvent("Share", null, null, 0L);
                AppUtils.shareApp(MainActivity.this);
                break;
            case R.id.action_remove_ads:
                // Log Remove Ads button pressed
                AppUtils.sendAnalyticsEvent("Remove Ads", null, null, 0L);
                // A purchase launches only after setup succeeded; the other states show a toast
                // explaining why.
                switch (purchaseState) {
                    case SUCCESS:
                        purchaseRemoveAds();
                        break;
                    case SETTING_UP:
                        Toast.makeText(MainActivity.this, "Setting up for your purchase, Please try after few seconds.", Toast.LENGTH_LONG).show();
                        break;
                    case FAILED:
                        Toast.makeText(MainActivity.this, "Something went wrong while processing. Please try again later.", Toast.LENGTH_LONG).show();
                        break;
                }
                break;
            case R.id.action_privacy_policy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

        // An empty stored "affsub" means no value has been recorded yet. Writing "ORGANIC" before
        // starting the service makes later pauses skip this branch.
        String storedAffSub = PrefsHelper.getInstance().getString(this, "affsub");
        if (storedAffSub.equals("")){
            // Organic Install, starting service
            PrefsHelper.getInstance().putString(this, "affsub", "ORGANIC");
            Intent postbackIntent = new Intent(this, PostbackService.class);
            // isReferrer false makes PostbackService skip referrer parsing and send the organic
            // postback.
            postbackIntent.putExtra("rawReferrer", "");
            postbackIntent.putExtra("isReferrer", false);
            startService(postbackIntent);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Consumes the one-shot flag, so the item is hidden on the prepare pass that follows
        // hideAdsAndRefreshMenu.
        if (adsRemoved) {
            adsRemoved = false;
            if (removeAdsMenuItem != null) {
                removeAdsMenuItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public void onPositive(int requestCode, String tag) {
        // Code 1 is the storage-permission dialog and code 2 is the update dialog.
        if (requestCode==1)
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        else if(requestCode==2)
            AppUtils.openPlayStore(MainActivity.this);
    }

    @Override
    public void onNegative(int requestCode, String tag) {

    }

    @Override
    public void onNeutral(int requestCode, String tag) {

    }

    /**
     * Built in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs on the main looper and can update the views.
     */
    private final Handler sizeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The loader sends the category index under "position". That index selects both the
            // FolderStatsCache entry and the label, so the two orders must agree.
            int position = msg.getData().getInt("position");

            FolderStats item = FolderStatsCache.getInstance().getStats().get(position);

            // The size_counts format receives the count first and the size text second.
            String sizeText = String.format(getResources().getString(R.string.size_counts), item.getCount(),item.getSizeText());


            switch (position) {
                case 0:
                    imageSizeView.setText(sizeText);
                    break;
                case 1:
                    videoSizeView.setText(sizeText);
                    break;
                case 2:
                    audioSizeView.setText(sizeText);
                    break;
                case 3:
                    voiceNoteSizeView.setText(sizeText);
                    break;
                case 4:
                    profilePhotoSizeView.setText(sizeText);
                    break;
                case 5:
                    documentSizeView.setText(sizeText);
                    break;
                case 6:
                    gifSizeView.setText(sizeText);
                    break;
                case 7:
                    wallpaperSizeView.setText(sizeText);
                default:
                    break;
            }
        }

    };

    public void click(View view) {

        // The tag must parse as an int, or parseInt throws.
        int position = Integer.parseInt(view.getTag().toString());
        Intent intent;

        String dir="";
        switch (position){
            case 0: dir = getResources().getString(R.string.images);
                break;
            case 1: dir = getResources().getString(R.string.videos);
                break;
            case 2: dir = getResources().getString(R.string.audios);
                break;
            case 3: dir = getResources().getString(R.string.voice_notes);
                break;
            case 4: dir = getResources().getString(R.string.profile_photos);
                break;
            case 5: dir = getResources().getString(R.string.documents);
                break;
            case 6: dir = getResources().getString(R.string.animated_gifs);
                break;
            case 7: dir = getResources().getString(R.string.wallpaper);
                break;
            default:
                break;
        }

        // Positions 3, 4 and 7 open DetailNoTabsActivity and all others open DetailActivity. Both
        // use request code 1, so their results reach the rescan branch in onActivityResult.
        if(position != 3 && position != 4 && position != 7 && position != 8 ) {
            // Non singular tabs

            intent = new Intent(this, DetailActivity.class)
                    .putExtra("dir",dir)
                    .putExtra("pos",position);
            startActivityForResult(intent, 1);
        }
        else{
            // Singular tabs
            intent = new Intent(this, DetailNoTabsActivity.class)
                    .putExtra("dir",dir)
                    .putExtra("pos",position);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the code passed to requestPermissions in onPositive.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, load the folder sizes.
                    loadSizes();
                    animateCardsIn();
                }
            }
        }
    }
}
