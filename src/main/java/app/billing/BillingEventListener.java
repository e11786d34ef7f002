/*
 * Callback contract for billing-client events; every method has an empty default body, so
 * implementers override only the events they need.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingEventListener {

  default void onPurchasesUpdated(List<? extends Purchase> list) {
  }

  default void onProductDetailsUpdated(List<ProductDetails> list) {
  }

  default void onBillingServiceDisconnected() {
  }

  default void onBillingServiceConnected() {
  }

}
