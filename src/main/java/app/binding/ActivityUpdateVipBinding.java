/*
 * Gives typed access to the views of the activity_update_vip layout: two icons, three LinearLayout
 * rows and six text views under a LinearLayout root. The inflate overloads build the tree and pass
 * its root to bind. bind looks up eleven IDs in a fixed order and either builds the instance or
 * throws, naming the first ID that is missing. Callers receive only final references, so the set
 * of views stays fixed for the life of the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;

public final class ActivityUpdateVipBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It stays private and is read through getRoot, whose return type is
   * narrowed from View to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivFaq;

  @NonNull
  public final LinearLayout llAlreadyPremiumUser;

  @NonNull
  public final LinearLayout llMonthlySubscription;

  @NonNull
  public final LinearLayout llOnetimePurchase;

  @NonNull
  public final TextView tvMonthlySubscription;

  @NonNull
  public final TextView tvPriceMonthlySubscription;

  @NonNull
  public final TextView tvPriceSubsForever;

  @NonNull
  public final TextView tvSubsDescription;

  @NonNull
  public final TextView tvUpdateNow;

  @NonNull
  public final TextView tvYouAreNow;

  /**
   * Private, so only bind creates instances, and only after all eleven views have been found
   * non-null.
   */
  private ActivityUpdateVipBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivClose, @NonNull AppCompatImageView ivFaq,
      @NonNull LinearLayout llAlreadyPremiumUser, @NonNull LinearLayout llMonthlySubscription,
      @NonNull LinearLayout llOnetimePurchase, @NonNull TextView tvMonthlySubscription,
      @NonNull TextView tvPriceMonthlySubscription, @NonNull TextView tvPriceSubsForever,
      @NonNull TextView tvSubsDescription, @NonNull TextView tvUpdateNow,
      @NonNull TextView tvYouAreNow) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivFaq = ivFaq;
    this.llAlreadyPremiumUser = llAlreadyPremiumUser;
    this.llMonthlySubscription = llMonthlySubscription;
    this.llOnetimePurchase = llOnetimePurchase;
    this.tvMonthlySubscription = tvMonthlySubscription;
    this.tvPriceMonthlySubscription = tvPriceMonthlySubscription;
    this.tvPriceSubsForever = tvPriceSubsForever;
    this.tvSubsDescription = tvSubsDescription;
    this.tvUpdateNow = tvUpdateNow;
    this.tvYouAreNow = tvYouAreNow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateVipBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root is left detached and without
    // layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the call returns the layout root itself. If true were passed, the
    // inflater would return parent and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.activity_update_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateVipBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    // Order decides what is reported. With both tv_price_subs_forever and iv_faq absent, iv_faq
    // comes second in the sequence, so the exception names iv_faq and the later views are never
    // looked up.
    missingId: {
      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_faq;
      AppCompatImageView ivFaq = ViewBindings.findChildViewById(rootView, id);
      if (ivFaq == null) {
        break missingId;
      }

      id = R.id.ll_already_premium_user;
      LinearLayout llAlreadyPremiumUser = ViewBindings.findChildViewById(rootView, id);
      if (llAlreadyPremiumUser == null) {
        break missingId;
      }

      id = R.id.ll_monthly_subscription;
      LinearLayout llMonthlySubscription = ViewBindings.findChildViewById(rootView, id);
      if (llMonthlySubscription == null) {
        break missingId;
      }

      id = R.id.ll_onetime_purchase;
      LinearLayout llOnetimePurchase = ViewBindings.findChildViewById(rootView, id);
      if (llOnetimePurchase == null) {
        break missingId;
      }

      id = R.id.tv_monthly_subscription;
      TextView tvMonthlySubscription = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlySubscription == null) {
        break missingId;
      }

      id = R.id.tv_price_monthly_subscription;
      TextView tvPriceMonthlySubscription = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceMonthlySubscription == null) {
        break missingId;
      }

      id = R.id.tv_price_subs_forever;
      TextView tvPriceSubsForever = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceSubsForever == null) {
        break missingId;
      }

      id = R.id.tv_subs_description;
      TextView tvSubsDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvSubsDescription == null) {
        break missingId;
      }

      id = R.id.tv_update_now;
      TextView tvUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateNow == null) {
        break missingId;
      }

      id = R.id.tv_you_are_now;
      TextView tvYouAreNow = ViewBindings.findChildViewById(rootView, id);
      if (tvYouAreNow == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after all lookups, so a root of another type throws
      // ClassCastException instead of the missing-view error.
      return new ActivityUpdateVipBinding((LinearLayout) rootView, ivClose, ivFaq,
          llAlreadyPremiumUser, llMonthlySubscription, llOnetimePurchase, tvMonthlySubscription,
          tvPriceMonthlySubscription, tvPriceSubsForever, tvSubsDescription, tvUpdateNow,
          tvYouAreNow);
    }
    // id still holds the value set just before the failed lookup, and its full resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
