/*
 * Runs the premium upgrade screen on top of the shared BillingManager and UserManager instances.
 * onCreate registers the activity as a billing listener, which onDestroy removes. It then hides
 * the package rows, disables the purchase button, and calls loadProductDetails, which enables the
 * one-time package once the "subs_forever" details exist. When products are not ready, a wait
 * dialog stays up until onProductDetailsUpdated closes it and reloads. updateViews switches
 * between the already-premium layout and the purchase layout, using the stored premium flag on
 * resume and the billing side's flag on connection changes. selectedProduct is what the purchase
 * button passes to launchBillingFlow2.
 */
package com.studio.vault.ui.update_vip;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.billing.BillingEventListener;
import app.billing.BillingManager;
import app.billing.UserManager;
import app.binding.ActivityUpdateVipBinding;
import app.faq.FaqFragment;
import app.mvp.BaseActivity;
import app.mvp.MvpView;

import ads.config.EventTracker;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.blankj.utilcode.util.FragmentUtils;
import com.storevn.applock.R;

import java.util.List;

public final class UpdateVipActivity extends BaseActivity<MvpView> implements BillingEventListener {

    public ActivityUpdateVipBinding binding;

    /**
     * Null until loadProductDetails defaults it to the one-time product or a package click sets
     * it; while null, the purchase click does nothing.
     */
    private ProductDetails selectedProduct;

    public final ActivityUpdateVipBinding getBinding() {
        return binding;
    }

    public final void setBinding(ActivityUpdateVipBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onPurchasesUpdated(List<? extends Purchase> purchases) {
        BillingEventListener.super.onPurchasesUpdated(purchases);
    }

    @Override
    public void onProductDetailsUpdated(List<ProductDetails> productDetailsList) {
        BillingEventListener.super.onProductDetailsUpdated(productDetailsList);
        // Closes the wait dialog opened in onCreate, then retries the product lookup that found
        // nothing there.
        hideWaitDialog();
        loadProductDetails();
    }

    @Override
    public void onConnectionChanged(boolean isPremium) {
        super.onConnectionChanged(isPremium);
        // Rebuilds the layout from the premium flag reported by the billing side, not the one
        // stored in UserManager.
        updateViews(isPremium);
    }


    @Override
    protected ViewGroup getBannerContainer() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityUpdateVipBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The billing manager is shared, so this registration must be paired with removeListener
        // in onDestroy.
        BillingManager.Companion.getInstance(this).addListener(this);

        binding.ivClose.setOnClickListener(view -> onCloseClick(this, view));
        binding.tvUpdateNow.setOnClickListener(view -> onPurchaseClick(this, view));
        binding.llMonthlySubscription.setOnClickListener(view -> onMonthlyClick(this, view));
        binding.llOnetimePurchase.setOnClickListener(view -> onForeverClick(this, view));
        binding.ivFaq.setOnClickListener(view -> onFaqClick(this, view));
        // Starting state before any product is known: package rows gone, description invisible,
        // purchase button disabled at half opacity; loadProductDetails undoes this for the
        // one-time row.
        binding.llMonthlySubscription.setVisibility(View.GONE);
        binding.llOnetimePurchase.setVisibility(View.GONE);
        binding.tvSubsDescription.setVisibility(View.INVISIBLE);
        binding.tvUpdateNow.setEnabled(false);
        binding.tvUpdateNow.setAlpha(0.5f);
        // Runs before the readiness check so cached details appear at once; if the lookup finds
        // nothing, the screen stays disabled behind the wait dialog.
        loadProductDetails();
        // Product details not loaded yet: wait for the billing client to deliver them
        if (!BillingManager.Companion.getInstance(context).isProductReady()) {
            showWaitDialog();
            BillingManager.Companion.getInstance(context).reset();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        BillingEventListener.super.onBillingServiceDisconnected();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingManager.Companion.getInstance(this).removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the stored premium flag each time the screen returns to the foreground, so the
        // layout matches it after any purchase made meanwhile.
        updateViews(UserManager.Companion.getInstance(context).isPremiumUser());
    }



    private static void onCloseClick(UpdateVipActivity activity, View view) {
        activity.finish();
    }

    private static void onPurchaseClick(UpdateVipActivity activity, View view) {
        if (activity.selectedProduct != null) {
            BillingManager.Companion.getInstance(activity.context).launchBillingFlow2(activity.selectedProduct, activity);
        }
    }

    private static void onMonthlyClick(UpdateVipActivity activity, View view) {
        // A missing product (details not loaded) makes the click a no-op and keeps the current
        // selection.
        ProductDetails product = BillingManager.Companion.getInstance(activity.context).getProductDetailsById("subs_monthly");
        if (product != null) {
            activity.selectedProduct = product;
            activity.highlightSelectedPackage();
        }
    }

    private static void onForeverClick(UpdateVipActivity activity, View view) {
        ProductDetails product = BillingManager.Companion.getInstance(activity.context).getProductDetailsById("subs_forever");
        if (product != null) {
            activity.selectedProduct = product;
            activity.highlightSelectedPackage();
        }
    }

    private static void onFaqClick(UpdateVipActivity activity, View view) {
        FragmentUtils.add(activity.getSupportFragmentManager(), FaqFragment.Companion.newInstance(), android.R.id.content, true, R.anim.fade_in, R.anim.fade_out);
        EventTracker.logEvent("menu_faq");
    }

    private void updateViews(boolean isPremium) {
        if (isPremium) {
            binding.llMonthlySubscription.setVisibility(View.GONE);
            binding.llOnetimePurchase.setVisibility(View.GONE);
            binding.tvUpdateNow.setVisibility(View.GONE);
            binding.tvSubsDescription.setVisibility(View.INVISIBLE);
            binding.tvYouAreNow.setVisibility(View.VISIBLE);
            binding.llAlreadyPremiumUser.setVisibility(View.VISIBLE);
        } else {
            binding.tvUpdateNow.setVisibility(View.VISIBLE);
            binding.tvYouAreNow.setVisibility(View.GONE);
            binding.llAlreadyPremiumUser.setVisibility(View.GONE);
            // Only the non-premium branch reloads products, which re-enables the button and
            // re-shows the one-time row when details are present.
            loadProductDetails();
        }
    }

    /**
     * Only the "subs_forever" product drives this method; if it is absent nothing changes, so the
     * disabled state from onCreate remains. The price text is set only when one-time offer details
     * exist.
     */
    private void loadProductDetails() {
        ProductDetails product1 = BillingManager.Companion.getInstance(context).getProductDetailsById("subs_forever");
        if (product1 != null) {
            binding.tvUpdateNow.setEnabled(true);
            binding.tvUpdateNow.setAlpha(1f);
            binding.llOnetimePurchase.setVisibility(View.VISIBLE);
            ProductDetails.OneTimePurchaseOfferDetails pricingInfo = product1.getOneTimePurchaseOfferDetails();
            if (pricingInfo != null) {
                binding.tvPriceSubsForever.setText(pricingInfo.getFormattedPrice());
            }
            // Keeps an existing selection, so a monthly pick survives the reloads triggered by
            // onResume and product updates.
            if (selectedProduct == null) {
                selectedProduct = product1;
            }
            highlightSelectedPackage();
        }
    }

    /**
     * Does nothing until a product is selected; afterwards gives the one-time row the active
     * background, the monthly row the inactive one, and keeps the description hidden.
     */
    private void highlightSelectedPackage() {
        if (selectedProduct!=null) {
            binding.llMonthlySubscription.setBackgroundResource(R.drawable.bg_vip_pkg_inactive);
            binding.llOnetimePurchase.setBackgroundResource(R.drawable.bg_vip_pkg_active);
            binding.tvSubsDescription.setVisibility(View.INVISIBLE);
        }
    }

}
