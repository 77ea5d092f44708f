package com.quavaza.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Google Play billing helper: no store to talk to, so nothing is ever charged.
 * Every answer is posted to the main thread. Setup succeeds only when the store app
 * (com.android.vending) is installed; nothing is owned unless a test calls setOwnedForTest;
 * a purchase flow always ends unpaid (user cancelled, or already owned).
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> owned = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    /** The app's public key, kept as given: the stand-in verifies no signatures. */
    private final String publicKey;
    private boolean debugLogging;
    private boolean setupDone;

    public interface IabSetupListener {
        void onSetupFinished(IabResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(IabResult result, Inventory inventory);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabException extends Exception {
        public IabException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /** Makes sku owned from now on (tests only). */
    public static void setOwnedForTest(String sku) {
        owned.add(sku);
    }

    public static void clearOwnedForTest() {
        owned.clear();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d("IabHelper", message);
        }
    }

    /**
     * A second call simply sets up again here, whereas the billing sample's IabHelper throws
     * IllegalStateException when it is already set up.
     */
    public void startSetup(IabSetupListener listener) {
        handler.post(() -> {
            IabResult result;
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                setupDone = true;
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
            } catch (PackageManager.NameNotFoundException e) {
                result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
            }
            log("Setup: " + result.getMessage());
            listener.onSetupFinished(result);
        });
    }

    /**
     * This stub throws its checked IabException, where the billing sample's IabHelper throws
     * IllegalStateException.
     */
    private void checkSetupDone(String operation) throws IabException {
        if (!setupDone) {
            throw new IabException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * The owned set is copied at call time and answered on the main thread, whereas the sample
     * helper queries the store on a background thread.
     */
    public void queryInventoryAsync(InventoryListener listener) throws IabException {
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory(new HashSet<>(owned));
        handler.post(() -> listener.onInventoryLoaded(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    /** Charges nothing: answers "already owned" for an owned sku, else "user cancelled". */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener,
                                   String payload) throws IabException {
        checkSetupDone("launchPurchaseFlow");
        IabResult result = owned.contains(sku)
                ? new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned.")
                : new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User cancelled.");
        log("Purchase of " + sku + ": " + result.getMessage());
        handler.post(() -> listener.onPurchaseFinished(result, null));
    }

    /** No purchase activity is ever started, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
