/*
 * Sells credit packs through the Google Play Billing library and adds the credits to a balance
 * kept in App.Prefs. All state is static and shared: one BillingClient, a flag for whether the
 * connection is ready, and one optional purchase listener. Callers must call initialize first,
 * then startConnection, and wait for its success callback before querying products, buying or
 * querying purchases; before that those calls log and return. Both new purchases and owned
 * purchases found by queryPurchases go through onPurchasesUpdated, then handlePurchase, then
 * consumePurchase. When the consume succeeds, each product ID is mapped to a credit amount, added
 * by addCredits, and reported to the listener.
 */
package com.zaldanix.clchat.helpers;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zaldanix.clchat.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and is never instantiated in the shown code, so every caller shares
 * the same client, connection flag and listener.
 */
public class BillingHelper {
    static private final String TAG = "BillingHelper";
    /**
     * Stays null until initialize builds a client. Every public operation checks it and returns
     * quietly when it is null, so a failed initialize turns later calls into logged no-ops.
     */
    static private BillingClient Client;
    /**
     * Set true only when onBillingSetupFinished reports OK. It is cleared when startConnection
     * begins, when the service disconnects, when setup fails, and in endConnection. Queries,
     * purchases and purchase handling all refuse to run while it is false.
     */
    static private boolean IsStarted = false;

    /**
     * Matched case-insensitively against purchased product IDs in consumePurchase, and
     * getCreditsPerProduct reads their trailing digits as the credit count. getProductDetailList
     * requests only the first three IDs, but purchases carrying the 10000 or trial IDs are still
     * credited when they arrive.
     */
    public static final String PRODUCT_ID_50000_CREDITS = "jenaicr50000";
    public static final String PRODUCT_ID_300000_CREDITS = "jenaicr300000";
    public static final String PRODUCT_ID_1400000_CREDITS = "jenaicr1400000";
    public static final String PRODUCT_ID_TRIAL1000_CREDITS = "jenaicrtrial1000";
    public static final String PRODUCT_ID_10000_CREDITS = "jenaicr10000";

    /**
     * A single slot, so each setPurchaseListener call replaces the previous listener, and null
     * turns notification off. It is called only after the credits have been added and the purchase
     * flag saved.
     */
    private static PurchaseListener PurchaseListener = null;
    /**
     * Called once for each product ID of a purchase that was consumed successfully.
     */
    public interface PurchaseListener {
        public void onPurchase(String productID);
    }

    /**
     * Receives the library's list when the response is OK and null for any other response code.
     */
    public interface QueryProductsResult {
        public void onResults(List<ProductDetails> productDetailsList);
    }

    /**
     * Builds the client only on the first call; later calls return at once and their context is
     * ignored. If building throws, the exception is logged and Client stays null.
     */
    public static void initialize(Context context) {
        //If the Client is already created, don't do it again
        if(Client != null) {
            return;
        }

        Log.d(TAG, "initialize()");
        try {
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            // Sends every purchase update from Play into onPurchasesUpdated, the same path that
            // queryPurchases uses for owned purchases.
            builder.setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    BillingHelper.onPurchasesUpdated(billingResult, purchases);
                }
            });
            // Pending purchases are still reported to the listener, but handlePurchase acts only
            // on the PURCHASED state, so pending ones are left alone here.
            builder.enablePendingPurchases();
            Client = builder.build();
        } catch(Exception ex) {
            Log.e(TAG, "initialize()", ex);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public static void setPurchaseListener(PurchaseListener purchaseListener) {
        PurchaseListener = purchaseListener;
    }

    public static boolean isStarted() {
        return IsStarted;
    }

    /**
     * Keeps the Client object, so a later startConnection can reconnect without calling initialize
     * again. IsStarted is cleared only when a client exists.
     */
    public static void endConnection() {
        Log.d(TAG, "endConnection()");

        try {
            //Shut down the connection to google play
            if (Client != null) {
                Client.endConnection();
                IsStarted = false;
            }
        } catch(Exception ex) {
            Log.e(TAG, "endConnection()", ex);
        }

        return;
    }

    /**
     * Chooses one of three cases. OK with a non-empty list handles each purchase; USER_CANCELED
     * only logs; anything else logs its code. An OK result with a null or empty list lands in the
     * last branch and logs nothing, because of the inner OK check.
     */
    private static void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            Log.d(TAG, "onPurchasesUpdated()");
            //Purchase succeeded, handle each purchase
            for (Purchase purchase : purchases) {
                BillingHelper.handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //User cancelled purchase
            Log.d(TAG, "onPurchasesUpdated() User cancelled");
        } else {
            //Log an unhandled error
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                Log.d(TAG  , "onPurchasesUpdated() failed: " + billingResult.getResponseCode() + " (" + billingResult.getDebugMessage() + ")");
        }
    }

    /**
     * Same as the two-argument form with no failure callback.
     */
    public static void startConnection(final Runnable callbackSuccess) {
        BillingHelper.startConnection(callbackSuccess, null);
    }

    /**
     * Returns before the connection is ready; the outcome arrives later through the state
     * listener, which runs one of the callbacks. Clearing IsStarted first means any query or
     * purchase made between this call and setup finishing is refused.
     */
    public static void startConnection(final Runnable callbackSuccess, final Runnable callbackFailure) {
        if(Client == null)
        {
            Log.d(TAG, "startConnection() failed, invalid Client");
            return;
        }

        IsStarted = false;

        try {
            Client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    //Connection interrupted
                    Log.d(TAG, "startConnection() failed, onBillingServiceDisconnected()");
                    // A disconnect after a successful setup also ends up here. Nothing here
                    // reconnects, so the caller must call startConnection again, for example from
                    // callbackFailure.
                    IsStarted = false;
                    if (callbackFailure != null)
                        callbackFailure.run();
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //Successfully started a connection
                        Log.d(TAG, "startConnection() succeeded");
                        IsStarted = true;
                        //Run the Runnable passed in
                        if (callbackSuccess != null)
                            callbackSuccess.run();
                    } else {
                        //Failed to connect
                        Log.d(TAG, "startConnection() failed, BillingResult=" + billingResult.getResponseCode() + " (" + billingResult.getDebugMessage() + ")");
                        IsStarted = false;
                        if (callbackFailure != null)
                            callbackFailure.run();
                    }
                }
            });
        } catch(Exception ex) {
            Log.e(TAG, "startConnection()", ex);
        }
    }

    /**
     * Returns without calling the callback at all when there is no client or no connection, so a
     * caller waiting for results gets nothing in those cases. The callback gets null only when the
     * library answers with a non-OK code.
     */
    public static void queryProducts(final QueryProductsResult callback) {
        //Make sure the Client is valid
        if(Client == null)
        {
            Log.d(TAG, "queryProducts() failed, invalid Client");
            return;
        }

        //Make sure that startConnection has been called
        if(!IsStarted)
        {
            Log.d(TAG, "queryProducts() startConnection() not complete");
            return;
        }

        Log.d(TAG, "queryProducts()");

        try {
            // The product list and its type come from getProductDetailList, which repeats this
            // method's client and connection checks. If the call throws, the exception is logged
            // here and the callback is not run.
            Client.queryProductDetailsAsync(
                    getProductDetailList(),
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if(callback != null)
                                    callback.onResults(productDetailsList);
                            } else {
                                if(callback != null)
                                    callback.onResults(null);
                            }
                        }
                    }
            );
        } catch(Exception ex) {
            Log.e(TAG, "queryProducts()", ex);
        }
    }

    /**
     * Builds an in-app product query for the 50000, 300000 and 1400000 IDs. It returns null when
     * there is no client, no connection, or when building throws.
     */
    private static QueryProductDetailsParams getProductDetailList() {
        QueryProductDetailsParams queryProductDetailsParams = null;

        //Make sure the Client is valid
        if(Client == null)
        {
            Log.d(TAG, "getProductDetailList() failed, invalid Client");
            return null;
        }

        //Make sure that startConnection has been called
        if(!IsStarted)
        {
            Log.d(TAG, "getProductDetailList() startConnection() not complete");
            return null;
        }

        try {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

            //Get the products from Google Play
            //50,000 credits
            QueryProductDetailsParams.Product.Builder product50000Builder = QueryProductDetailsParams.Product.newBuilder();
            product50000Builder.setProductId(PRODUCT_ID_50000_CREDITS);
            product50000Builder.setProductType(BillingClient.ProductType.INAPP);
            productList.add(product50000Builder.build());

            //300,000 credits
            QueryProductDetailsParams.Product.Builder product300000Builder = QueryProductDetailsParams.Product.newBuilder();
            product300000Builder.setProductId(PRODUCT_ID_300000_CREDITS);
            product300000Builder.setProductType(BillingClient.ProductType.INAPP);
            productList.add(product300000Builder.build());

            //1,400,000 credits
            QueryProductDetailsParams.Product.Builder product1400000Builder = QueryProductDetailsParams.Product.newBuilder();
            product1400000Builder.setProductId(PRODUCT_ID_1400000_CREDITS);
            product1400000Builder.setProductType(BillingClient.ProductType.INAPP);
            productList.add(product1400000Builder.build());


            // The three product entries are wrapped into one params object, so a single
            // queryProductDetailsAsync call fetches all of them.
            QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
            paramsBuilder.setProductList(productList);

            queryProductDetailsParams = paramsBuilder.build();
        } catch(Exception ex) {
            Log.e(TAG, "getProductDetailList()", ex);
        }

        return queryProductDetailsParams;
    }

    /**
     * Wraps a single product in a list of one and uses the list overload, so all its checks apply.
     */
    public static void purchaseProduct(final Activity activity, final ProductDetails productDetails) {
        final ArrayList<ProductDetails> productDetailsList = new ArrayList<>();

        productDetailsList.add(productDetails);

        BillingHelper.purchaseProduct(activity, productDetailsList);

        return;
    }

    /**
     * Checks the client, the list, the activity and the connection in that order, logging and
     * returning on the first failure. It then builds one ProductDetailsParams per product and
     * launches the billing flow.
     */
    public static void purchaseProduct(final Activity activity, final List<ProductDetails> productDetailsList) {
        if(Client == null)
        {
            Log.d(TAG, "purchaseProduct() failed, invalid Client");
            return;
        }

        // Both a null list and an empty list are refused, because the billing flow needs at least
        // one product.
        if(productDetailsList == null || productDetailsList.size() == 0)
        {
            Log.d(TAG, "purchaseProduct() failed, invalid Product");
            return;
        }

        if(activity == null)
        {
            Log.d(TAG, "purchaseProduct() failed, invalid Activity");
            return;
        }

        //Make sure that startConnection has been called
        if(!IsStarted)
        {
            Log.d(TAG, "purchaseProduct() startConnection() not complete");
            return;
        }

        Log.d(TAG, "purchaseProduct()");

        try {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            for (ProductDetails productDetails : productDetailsList) {
                BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
                builder.setProductDetails(productDetails);

                productDetailsParamsList.add(builder.build());
            }

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setProductDetailsParamsList(productDetailsParamsList);

            BillingFlowParams params = builder.build();

            // An OK result only means the purchase screen was launched. Whether the user paid
            // arrives later through the listener set in initialize, and so through
            // onPurchasesUpdated.
            BillingResult billingResult = Client.launchBillingFlow(activity, params);
            if(billingResult != null) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "purchaseProduct() launched");
                } else {
                    Log.d(TAG, "purchaseProduct() failed: " + billingResult.getResponseCode() + " (" + billingResult.getDebugMessage() + ")");
                }
            } else {
                Log.d(TAG, "purchaseProduct() failed");
            }
        } catch(Exception ex) {
            Log.e(TAG, "purchaseProduct()", ex);
        }
    }

    /**
     * Needs a live connection because consuming goes through the client. Purchases in any state
     * other than PURCHASED, such as pending, are ignored without a log.
     */
    private static void handlePurchase(Purchase purchase) {

        //Make sure the purchase object is valid
        if(purchase == null) {
            Log.d(TAG, "handlePurchase() failed, invalid Purchase");
            return;
        }

        //Make sure that startConnection has been called
        if(!IsStarted)
        {
            Log.d(TAG, "handlePurchase() startConnection() not complete");
            return;
        }

        Log.d(TAG, "handlePurchase() " + purchase.toString());

        //If the purchase has been purchased, then consume it
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            BillingHelper.consumePurchase(purchase);
        }
    }

    /**
     * Credits are granted only inside the consume callback, and only when the consume returns OK.
     * A failed consume adds nothing, and the purchase stays owned, so a later queryPurchases
     * returns it and tries again.
     */
    private static void consumePurchase(Purchase purchase)
    {
        //Make sure the Client is valid
        if(Client == null)
        {
            Log.d(TAG, "consumePurchase() failed, invalid Client");
            return;
        }

        //Make sure the purchase object is valid
        if(purchase == null)
        {
            Log.d(TAG, "consumePurchase() failed, invalid Purchase");
            return;
        }

        //Make sure that startConnection has been called
        if(!IsStarted)
        {
            Log.d(TAG, "consumePurchase() startConnection() not complete");
            return;
        }

        // A purchase with no product IDs has nothing to credit, so it is not consumed.
        if(purchase.getProducts() == null || purchase.getProducts().size() == 0) {
            Log.d(TAG, "consumePurchase() getProducts() is empty");
            return;
        }

        Log.d(TAG, "consumePurchase() " + purchase.toString());

        try {

            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

            // Treats any quantity below 1 as 1. For example, a quantity of 3 on the 50000 product
            // gives 3 × 50000 = 150000 credits.
            final int quantity;
            if(purchase.getQuantity() > 0)
                quantity = purchase.getQuantity();
            else
                quantity = 1;

            // Runs asynchronously after consumeAsync and uses the purchase and quantity captured
            // here. Every product in the purchase is credited with the same quantity.
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Handle the success of the consume operation.
                        Log.d(TAG, "consumePurchase() Purchase consumed: " + purchase.toString());
                        for (String productID : purchase.getProducts()) {
                            Log.d(TAG, "consumePurchase() ProductID: " + productID);

                            //Compare product ID and deliver the product
                            if (productID.equalsIgnoreCase(PRODUCT_ID_10000_CREDITS)) {
                                BillingHelper.onPurchase10000Credits(quantity);
                            }
                            else if (productID.equalsIgnoreCase(PRODUCT_ID_50000_CREDITS)) {
                                BillingHelper.onPurchase50000Credits(quantity);
                            }
                            else if (productID.equalsIgnoreCase(PRODUCT_ID_300000_CREDITS)) {
                                BillingHelper.onPurchase300000Credits(quantity);
                            }
                            else if (productID.equalsIgnoreCase(PRODUCT_ID_1400000_CREDITS)) {
                                BillingHelper.onPurchase1400000Credits(quantity);
                            }
                            else if(productID.equalsIgnoreCase(PRODUCT_ID_TRIAL1000_CREDITS)) {
                                BillingHelper.onPurchaseTrial1000Credits(quantity);
                            }
                            else {
                                //Error - Product ID made it here with nowhere to go!
                                Log.e(TAG, "consumePurchase() Unknown ProductID: " + productID);
                            }
                        }

                        //Mark that we have made a purchase
                        App.Prefs.General.setHasPurchases(true);
                        // Saves the has-purchases flag just set; the credit balance itself is
                        // already saved inside addCredits.
                        App.Prefs.saveInBackground();

                        //Call the purchase listener if there is one
                        for (String productID : purchase.getProducts()) {
                            // Each listener call has its own try, so an exception for one product
                            // ID does not stop notifications for the rest.
                            try {
                                if (BillingHelper.PurchaseListener != null)
                                    BillingHelper.PurchaseListener.onPurchase(productID);
                            } catch(Exception ex) {
                                Log.e(TAG, "consumePurchase() Listener callback", ex);
                            }
                        }
                    }
                }
            };

            // Asynchronous. An exception thrown while building the params or starting the call is
            // logged, and no credits are added.
            Client.consumeAsync(consumeParams, listener);
        } catch(Exception ex) {
            Log.e(TAG, "consumePurchase()", ex);
        }
    }

    /**
     * Acknowledges a purchase without consuming it, so no credits are added. It sets the purchase
     * flag and notifies the listener for each product ID. Its guards match consumePurchase.
     */
    private static void acknowledgePurchase(Purchase purchase)
    {
        //Make sure the Client is valid
        if(Client == null)
        {
            Log.d(TAG, "acknowledgePurchase() failed, invalid Client");
            return;
        }

        //Make sure the purchase object is valid
        if(purchase == null)
        {
            Log.d(TAG, "acknowledgePurchase() failed, invalid Purchase");
            return;
        }

        //Make sure that startConnection has been called
        if(!IsStarted)
        {
            Log.d(TAG, "acknowledgePurchase() startConnection() not complete");
            return;
        }

        if(purchase.getProducts() == null || purchase.getProducts().size() == 0) {
            Log.d(TAG, "consumePurchase() getProducts() is empty");
            return;
        }

        // An already acknowledged purchase returns silently: no log, no flag change and no
        // listener call.
        if(purchase.isAcknowledged())
            return;

        Log.d(TAG, "acknowledgePurchase() " + purchase.toString());

        try {

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            Client.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            // The two loops below go over the same product IDs, first logging each
                            // one and then passing each to the listener.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Handle the success of the acknowledge operation.
                                Log.d(TAG, "Purchase consumed: " + purchase.toString());
                                for (String productID : purchase.getProducts()) {
                                    Log.d(TAG, "acknowledgePurchase() ProductID: " + productID);

                                    //No product IDs are delivered through acknowledgement
                                    Log.e(TAG, "acknowledgePurchase() Unknown ProductID: " + productID);
                                }

                                //Mark that we have made a purchase
                                App.Prefs.General.setHasPurchases(true);

                                //Call the purchase listener if there is one
                                for (String productID : purchase.getProducts()) {
                                    try {
                                        if (BillingHelper.PurchaseListener != null)
                                            BillingHelper.PurchaseListener.onPurchase(productID);
                                    } catch(Exception ex) {
                                        Log.e(TAG, "acknowledgePurchase() Listener callback", ex);
                                    }
                                }
                            }
                        }
                    }
            );
        } catch(Exception ex) {
            Log.e(TAG, "acknowledgePurchase()", ex);
        }
    }

    /**
     * Asks for the owned in-app purchases and the owned subscriptions and sends both answers
     * through onPurchasesUpdated. Purchases that were paid for but never consumed are then
     * consumed and credited. The two answers arrive separately, in no fixed order.
     */
    public static void queryPurchases() {
        //Make sure the Client is valid
        if(Client == null) {
            Log.d(TAG, "queryPurchases() failed, invalid Client");
            return;
        }

        //Make sure that startConnection has been called
        if(!IsStarted) {
            Log.d(TAG, "queryPurchases() startConnection() not complete");
            return;
        }

        Log.d(TAG, "queryPurchases()");

        try {
            PurchasesResponseListener listener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    onPurchasesUpdated(billingResult, list);
                }
            };

            // Both queries share one listener, so each answer goes through the same handling as a
            // live purchase update.
            QueryPurchasesParams queryInApps = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            Client.queryPurchasesAsync(queryInApps, listener);

            QueryPurchasesParams querySubs = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
            Client.queryPurchasesAsync(querySubs, listener);
        } catch(Exception ex) {
            Log.e(TAG, "queryPurchases()", ex);
        }
    }

    /**
     * Clamps the quantity again because this method can be called with any value, then adds
     * quantity × 10000 credits.
     */
    private static void onPurchase10000Credits(int quantity) {
        if(quantity <= 0)
            quantity = 1;

        Log.d(TAG, "onPurchase10000Credits(" + quantity + ")");

        BillingHelper.addCredits(quantity * 10000);
    }

    /**
     * Same as the 10000 case with 50000 credits per unit; quantity 2 adds 100000.
     */
    private static void onPurchase50000Credits(int quantity) {
        if(quantity <= 0)
            quantity = 1;

        Log.d(TAG, "onPurchase50000Credits(" + quantity + ")");

        BillingHelper.addCredits(quantity * 50000);
    }

    /**
     * Same pattern with 300000 credits per unit.
     */
    private static void onPurchase300000Credits(int quantity) {
        if(quantity <= 0)
            quantity = 1;

        Log.d(TAG, "onPurchase300000Credits(" + quantity + ")");

        BillingHelper.addCredits(quantity * 300000);
    }

    /**
     * Same pattern with 1400000 credits per unit.
     */
    private static void onPurchase1400000Credits(int quantity) {
        if(quantity <= 0)
            quantity = 1;

        Log.d(TAG, "onPurchase1400000Credits(" + quantity + ")");

        BillingHelper.addCredits(quantity * 1400000);
    }

    /**
     * Same pattern with 1000 credits per unit for the trial product.
     */
    private static void onPurchaseTrial1000Credits(int quantity) {
        if(quantity <= 0)
            quantity = 1;

        Log.d(TAG, "onPurchaseTrial1000Credits(" + quantity + ")");

        BillingHelper.addCredits(quantity * 1000);
    }

    /**
     * Reads the stored balance as a double, treats a negative value as 0, adds the amount and
     * saves. For example, a stored −5 plus 50000 gives 50000, not 49995.
     */
    private static void addCredits(int numberOfCredits) {
        Log.d(TAG, "addCredits(" + numberOfCredits + ")");

        double credits = App.Prefs.General.getCredits();
        if(credits < 0)
            credits = 0;
        credits = credits + (double)numberOfCredits;

        App.Prefs.General.setCredits(credits);
        App.Prefs.saveInBackground();

        Log.d(TAG, "Credits: " + App.Prefs.General.getCredits());
    }

    /**
     * Reads the run of digits at the end of the ID as the credit count. "jenaicr300000" gives
     * 300000 and "jenaicrtrial1000" gives 1000. A null ID, an ID with no trailing digits (which
     * leaves an empty string), or a number too large for an int throws inside the try, so the
     * method returns 0.
     */
    public static int getCreditsPerProduct(String productID) {
        int credits = 0;

        try {
            // Index where numeric part starts
            int index = productID.length() - 1;
            // Walks backward from the last character while it sees digits; index ends just before
            // the first trailing digit, or at −1 when the whole ID is digits.
            while (index >= 0 && Character.isDigit(productID.charAt(index))) {
                index--;
            }

            //Get the numeric portion of the product ID
            String numericPart = productID.substring(index + 1);
            // For "jenaicr50000" the scan stops on the 'r' at index 6, so the substring from index
            // 7 is "50000".
            credits = Integer.parseInt(numericPart);
        } catch(Exception ex) {
            Log.e(TAG, "getCreditsPerProduct()", ex);
        }

        return credits;
    }
}
