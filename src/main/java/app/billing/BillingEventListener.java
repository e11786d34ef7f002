package app.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.f_2;

import java.util.List;

/**
 * Every callback has an empty default, so a listener overrides only the events it cares about.
 */
public interface BillingEventListener {

  default void onPurchasesUpdated(List<? extends Purchase> list) {
  }

  default void onProductDetailsUpdated(List<f_2> list) {
  }

  default void onBillingServiceDisconnected() {
  }

}
