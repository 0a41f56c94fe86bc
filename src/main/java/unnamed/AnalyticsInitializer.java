/*
 * Billing singleton. Construction connects the client, and a successful setup triggers a silent
 * purchase query that sets adFree. Purchases made through launchPurchaseFlow arrive in
 * onPurchasesUpdated, which acknowledges them; when a subscription is paid it sets adFree and
 * posts the close listener to the main thread. Set the close listener before launching a purchase,
 * because close runs only the listener set at that moment.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Play Billing for the three subscriptions and the app's one entitlement, isAdFree(). The
 * entitlement is held only from purchases the billing client reports: with no store it is unpaid.
 */
public class AnalyticsInitializer implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Product ids used for price queries and matched against every purchase. A purchase counts
     * only if it contains at least one of them.
     */
    public static final List<String> SUBSCRIPTIONS = Arrays.asList("swiftvpn_one_month", "swiftvpn_one_month_new", "swiftvpn_one_year");
    private static AnalyticsInitializer instance;

    private final BillingClient billingClient;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * False until a query or purchase shows a paid subscription. queryPurchases can also reset it
     * to false.
     */
    private boolean adFree;
    private boolean showAds = true;
    private BillingCloseListener closeListener;

    public interface BillingCloseListener {
        void onClose();
    }

    private AnalyticsInitializer(Context context) {
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        // This object is registered for both purchase updates and connection state, so the result
        // of this connection reaches onBillingSetupFinished.
        billingClient.startConnection(this);
    }

    public static void init(Context context) {
        instance = new AnalyticsInitializer(context.getApplicationContext());
    }

    public static AnalyticsInitializer getInstance() {
        return instance;
    }

    public boolean isAdFree() {
        return adFree;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setCloseListener(BillingCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * The listener may be called off the main thread, and with a null list when billing is
     * unavailable.
     */
    public void querySkuDetails(SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(SUBSCRIPTIONS)
                .setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    /**
     * Restore: the entitlement becomes what the store holds now. byUser closes the IAP screen when
     * a subscription is found.
     */
    public void queryPurchases(boolean byUser) {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
            // A failed or null answer leaves adFree as it was, so a network error does not drop an
            // entitlement.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                // The result is assigned, not OR-ed: a successful answer with no paid subscription
                // sets adFree to false.
                adFree = handlePurchases(purchases);
                if (adFree && byUser) close();
            }
        });
    }

    /**
     * Opens the store's subscriptions page for this app.
     */
    public void openSubscriptionManager(Activity activity) {
        MarketHelper.openMarket(activity, "https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName());
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Cancelled or failed flows, and updates holding only pending or unrelated purchases,
        // change nothing. adFree is never cleared here.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null
                && handlePurchases(purchases)) {
            adFree = true;
            close();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Only a successful setup runs the query. If setup fails, adFree stays false until some
        // later queryPurchases call succeeds.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) queryPurchases(false);
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    /**
     * Acknowledges new purchases of the three subscriptions; true if one of them is paid.
     */
    private boolean handlePurchases(List<Purchase> purchases) {
        boolean paid = false;
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped, so adFree waits until a later update or query reports
            // the purchase as PURCHASED.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                    || Collections.disjoint(purchase.getSkus(), SUBSCRIPTIONS)) continue;
            paid = true;
            // The acknowledgement result is ignored, and the purchase counts as paid at once.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), r -> { });
            }
        }
        return paid;
    }

    private void close() {
        // Billing callbacks may arrive off the main thread, so the call is posted to the main
        // looper. closeListener is read when the post runs, not when close is called.
        mainHandler.post(() -> {
            if (closeListener != null) closeListener.onClose();
        });
    }
}
