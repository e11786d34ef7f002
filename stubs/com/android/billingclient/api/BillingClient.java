// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing): not the real
// library, and no Play Store is reached. It connects at once and answers as for a user who has paid
// nothing: no products, no purchases, and every purchase flow ends ITEM_UNAVAILABLE. Answers come
// on the main thread, as from the real client. The store is empty unless a test itself calls
// addTestProduct / addTestPurchase (clearTestData empties it again); the app never calls them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BillingClient {

    private static final List<ProductDetails> testProducts = new ArrayList<>();
    private static final List<Purchase> testPurchases = new ArrayList<>();

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: puts a product with this id, type and price in the store. */
    public static synchronized ProductDetails addTestProduct(String productId, String productType, String formattedPrice) {
        // The test offer always has 0 price micros and "USD", whatever formattedPrice says, and
        // the product's title and name are its id with an empty description; a subscription gets
        // no offer details of any kind.
        ProductDetails.OneTimePurchaseOfferDetails offer = ProductType.INAPP.equals(productType)
                ? new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, 0L, "USD") : null;
        ProductDetails details = new ProductDetails(productId, productType, productId, productId, "", offer);
        testProducts.add(details);
        return details;
    }

    /** For tests only: puts an unacknowledged, purchased product of this id and type in the store. */
    public static synchronized Purchase addTestPurchase(String productId, String productType) {
        // The package name is fixed here, and order ids count up from the store's size, so after
        // clearTestData they start again at "GPA.test-0".
        Purchase purchase = new TypedPurchase(productType, "GPA.test-" + testPurchases.size(), "com.storevn.applock",
                productId, System.currentTimeMillis(), UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED, false);
        testPurchases.add(purchase);
        return purchase;
    }

    /** For tests only: empties the store. */
    public static synchronized void clearTestData() {
        testProducts.clear();
        testPurchases.clear();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op, and build never checks for it, whereas the real builder throws from build when
         * pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new StoreClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static final class TypedPurchase extends Purchase {
        final String productType;

        TypedPurchase(String productType, String orderId, String packageName, String productId, long purchaseTime,
                      String purchaseToken, int purchaseState, boolean acknowledged) {
            super(orderId, packageName, productId, purchaseTime, purchaseToken, purchaseState, acknowledged);
            this.productType = productType;
        }
    }

    private static final class StoreClient extends BillingClient {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener purchasesUpdatedListener;
        private volatile boolean ready;

        StoreClient(PurchasesUpdatedListener purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            handler.post(() -> {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            });
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!ready) {
                return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            }
            BillingResult unavailable = result(BillingResponseCode.ITEM_UNAVAILABLE, "The item is not available for purchase.");
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(unavailable, null));
            return unavailable;
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            List<ProductDetails> found = new ArrayList<>();
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product product : params.getProductList()) {
                    for (ProductDetails details : testProducts) {
                        if (details.getProductId().equals(product.getProductId())
                                && details.getProductType().equals(product.getProductType())) {
                            found.add(details);
                        }
                    }
                }
            }
            BillingResult answer = ready ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            handler.post(() -> listener.onProductDetailsResponse(answer, ready ? found : new ArrayList<>()));
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            List<Purchase> found = new ArrayList<>();
            synchronized (BillingClient.class) {
                for (Purchase purchase : testPurchases) {
                    if (((TypedPurchase) purchase).productType.equals(params.getProductType())) {
                        found.add(purchase);
                    }
                }
            }
            BillingResult answer = ready ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
            handler.post(() -> listener.onQueryPurchasesResponse(answer, ready ? found : new ArrayList<>()));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            boolean owned = false;
            synchronized (BillingClient.class) {
                for (Purchase purchase : testPurchases) {
                    if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                        purchase.acknowledged = true;
                        owned = true;
                    }
                }
            }
            BillingResult answer = !ready ? result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.")
                    : owned ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
            handler.post(() -> listener.onAcknowledgePurchaseResponse(answer));
        }
    }
}
