/*
 * Lets Robolectric tests run the app's real purchase code without the Play billing service. A
 * shadow of the library's builder hands back this client in place of the real one. It takes the
 * app's purchases listener out of the builder by reflection, so a finished purchase reaches the
 * same listener the app registered. Every reply is posted to the main looper, so nothing arrives
 * until a test idles that looper (AppTests.idle or waitFor). Purchase tokens come from a
 * per-instance counter, while consumed tokens go into one static list shared by all instances.
 */
package com.zaldanix.clchat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.*;
import com.zaldanix.clchat.helpers.BillingHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Test-only: @Config(shadows = FakePlayBilling.ShadowBuilder.class) makes the real
 * BillingClient.newBuilder(..)...build() return a FakePlayBilling, which lists the app's three credit
 * packs and "sells" the pack that launchBillingFlow asks for. Without it the real billing library
 * answers "billing unavailable" and nothing is paid.
 */
public class FakePlayBilling extends BillingClient {
    /**
     * The class is named by string and marked as outside the SDK because the billing library is an
     * ordinary dependency, not part of Android.
     */
    @Implements(className = "com.android.billingclient.api.BillingClient$Builder", isInAndroidSdk = false)
    public static class ShadowBuilder {
        /**
         * The builder object the app actually created and configured.
         */
        @RealObject Object real;
        @Implementation protected BillingClient build() {
            // The listener field is found by its type rather than its name, so the builder's
            // private field names do not matter; the first matching field is used.
            for (Field f : real.getClass().getDeclaredFields())
                if (f.getType() == PurchasesUpdatedListener.class) {
                    try { f.setAccessible(true); return new FakePlayBilling((PurchasesUpdatedListener) f.get(real)); }
                    catch (IllegalAccessException e) { throw new AssertionError(e); }
                }
            throw new AssertionError("no PurchasesUpdatedListener field");
        }
    }

    /**
     * The order sets the price: index i costs (i+1)*990000 micros, so index 0 is the cheapest.
     */
    static final String[] PRODUCTS = { BillingHelper.PRODUCT_ID_50000_CREDITS, BillingHelper.PRODUCT_ID_300000_CREDITS, BillingHelper.PRODUCT_ID_1400000_CREDITS };
    /**
     * Static and never cleared here, so it collects tokens across every instance and every test in
     * the same run.
     */
    public static final List<String> consumed = new ArrayList<>();
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    /**
     * Gives successive purchases the distinct tokens tok-0, tok-1 and so on.
     */
    private int purchases;
    FakePlayBilling(PurchasesUpdatedListener l) { listener = l; }

    static BillingResult ok() { return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).setDebugMessage("fake").build(); }

    static ProductDetails product(String productId, int index) {   // ProductDetails(String) is package-private
        try {
            Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
            c.setAccessible(true);
            // For index 2 this gives priceAmountMicros 2970000.
            return c.newInstance("{\"productId\":\"" + productId + "\",\"type\":\"inapp\",\"title\":\"Credits " + productId + "\",\"name\":\"Credits\","
                    + "\"description\":\"d\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":" + (index + 1) * 990000 + ","
                    + "\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"" + (index + 1) + ",99 EUR\"}}");
        } catch (Exception e) { throw new AssertionError(e); }
    }

    // The product id of the first ProductDetails found inside the flow's parameters
    private static String productOf(Object o, int depth) throws IllegalAccessException {
        if (o instanceof ProductDetails) return ((ProductDetails) o).getProductId();
        // List elements are searched at the same depth, so a list wrapping the params costs no
        // depth.
        if (o instanceof List) for (Object e : (List<?>) o) { String s = productOf(e, depth); if (s != null) return s; }
        // Only billing-library objects are opened up, which keeps the walk out of strings and JDK
        // internals; past depth 3 the search gives up and returns null.
        if (o == null || depth > 3 || !o.getClass().getName().startsWith("com.android.billingclient")) return null;
        for (Field f : o.getClass().getDeclaredFields()) {
            // Primitive and static fields cannot hold the product, so they are skipped.
            if (f.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            String s = productOf(f.get(o), depth + 1);
            if (s != null) return s;
        }
        return null;
    }

    /**
     * ready is set at once, but the setup callback is only delivered when the main looper runs.
     */
    @Override public void startConnection(BillingClientStateListener l) { ready = true; main.post(() -> l.onBillingSetupFinished(ok())); }
    @Override public boolean isReady() { return ready; }
    @Override public int getConnectionState() { return ready ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED; }
    @Override public void endConnection() { ready = false; }
    @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) {
        List<ProductDetails> list = new ArrayList<>();
        // The query parameters are ignored: every query lists all three packs.
        for (int i = 0; i < PRODUCTS.length; i++) list.add(product(PRODUCTS[i], i));
        main.post(() -> l.onProductDetailsResponse(ok(), list));
    }
    /**
     * Reports no owned purchases, so nothing is waiting to be restored when the app starts.
     */
    @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { main.post(() -> l.onQueryPurchasesResponse(ok(), new ArrayList<>())); }
    @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams params) {
        try {
            // purchaseState 0 with acknowledged false gives the app a new purchase that it still
            // has to acknowledge or consume.
            Purchase p = new Purchase("{\"orderId\":\"GPA.0\",\"packageName\":\"com.zaldanix.clchat\",\"productId\":\"" + productOf(params, 0) + "\","
                    + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"tok-" + purchases++ + "\",\"quantity\":1,\"acknowledged\":false}", "sig");
            main.post(() -> listener.onPurchasesUpdated(ok(), List.of(p)));
        } catch (Exception e) { throw new AssertionError(e); }
        // The flow returns OK straight away; the purchase itself only reaches the listener once
        // the main looper runs.
        return ok();
    }
    @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { main.post(() -> l.onAcknowledgePurchaseResponse(ok())); }
    /**
     * The token is recorded before the reply is posted, so tests see it even if they never idle
     * the looper.
     */
    @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { consumed.add(p.getPurchaseToken()); main.post(() -> l.onConsumeResponse(ok(), p.getPurchaseToken())); }
    // the rest: not supported
    private static BillingResult no() { return BillingResult.newBuilder().setResponseCode(BillingResponseCode.FEATURE_NOT_SUPPORTED).build(); }
    /**
     * Calls returning a result answer FEATURE_NOT_SUPPORTED; the void calls below never call their
     * listener.
     */
    @Override public BillingResult isFeatureSupported(String f) { return no(); }
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { return no(); }
    @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { return no(); }
    @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { return no(); }
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { }
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { }
    @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { }
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { }
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { }
    @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { }
    @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
    /**
     * This overload forwards with null params, which is fine because the params overload does not
     * read them.
     */
    @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { queryPurchasesAsync((QueryPurchasesParams) null, l); }
    @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
}
