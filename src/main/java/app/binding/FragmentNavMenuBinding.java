/*
 * Gives typed access to the fragment_nav_menu layout, whose LinearLayout root holds twenty
 * required descendants: three AppCompatImageViews, fifteen LinearLayouts and two TextViews.
 * inflate creates the tree and passes its root to bind. bind looks the views up one by one in a
 * fixed order and either builds the instance through the private constructor or throws a
 * NullPointerException naming the first id it could not find. None of them is optional, so
 * removing any one of these ids from the layout makes every bind of it fail.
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

/**
 * Holds its views in public final fields set once by the constructor; nothing here attaches
 * listeners or changes view state, which is left to the code that owns the instance.
 */
public final class FragmentNavMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three image views are looked up first, as iv_premium, iv_private_files_premium and
   * iv_recycle_bin_premium in that order, ahead of every LinearLayout.
   */
  @NonNull
  public final AppCompatImageView ivPremium;

  @NonNull
  public final AppCompatImageView ivPrivateFilesPremium;

  @NonNull
  public final AppCompatImageView ivRecycleBinPremium;

  @NonNull
  public final LinearLayout llFaqs;

  @NonNull
  public final LinearLayout llMaskAppIcon;

  @NonNull
  public final LinearLayout llNavMoreApps;

  @NonNull
  public final LinearLayout llNavPrivacyPolicy;

  @NonNull
  public final LinearLayout llNavPrivateFiles;

  @NonNull
  public final LinearLayout llNavPrivateNotification;

  @NonNull
  public final LinearLayout llNavPrivatePhoto;

  @NonNull
  public final LinearLayout llNavPrivateVideo;

  @NonNull
  public final LinearLayout llNavRateApp;

  @NonNull
  public final LinearLayout llNavRecycleBin;

  @NonNull
  public final LinearLayout llNavReportProblem;

  @NonNull
  public final LinearLayout llNavSettings;

  @NonNull
  public final LinearLayout llNavShareApp;

  @NonNull
  public final LinearLayout llNavThemes;

  /**
   * Required like every other field, so a layout that lacks ll_test_config cannot be bound by this
   * class at all.
   */
  @NonNull
  public final LinearLayout llTestConfig;

  /**
   * Typed as TextView, so a view with this id that is not a TextView or one of its subclasses
   * fails the cast made when it is looked up.
   */
  @NonNull
  public final TextView tvNotificationCount;

  @NonNull
  public final TextView tvVersion;

  /**
   * Takes twenty views of repeated types in one long list; bind's call must keep this exact order,
   * because swapping two LinearLayouts would compile and silently bind the wrong views.
   */
  private FragmentNavMenuBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivPremium, @NonNull AppCompatImageView ivPrivateFilesPremium,
      @NonNull AppCompatImageView ivRecycleBinPremium, @NonNull LinearLayout llFaqs,
      @NonNull LinearLayout llMaskAppIcon, @NonNull LinearLayout llNavMoreApps,
      @NonNull LinearLayout llNavPrivacyPolicy, @NonNull LinearLayout llNavPrivateFiles,
      @NonNull LinearLayout llNavPrivateNotification, @NonNull LinearLayout llNavPrivatePhoto,
      @NonNull LinearLayout llNavPrivateVideo, @NonNull LinearLayout llNavRateApp,
      @NonNull LinearLayout llNavRecycleBin, @NonNull LinearLayout llNavReportProblem,
      @NonNull LinearLayout llNavSettings, @NonNull LinearLayout llNavShareApp,
      @NonNull LinearLayout llNavThemes, @NonNull LinearLayout llTestConfig,
      @NonNull TextView tvNotificationCount, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.ivPremium = ivPremium;
    this.ivPrivateFilesPremium = ivPrivateFilesPremium;
    this.ivRecycleBinPremium = ivRecycleBinPremium;
    this.llFaqs = llFaqs;
    this.llMaskAppIcon = llMaskAppIcon;
    this.llNavMoreApps = llNavMoreApps;
    this.llNavPrivacyPolicy = llNavPrivacyPolicy;
    this.llNavPrivateFiles = llNavPrivateFiles;
    this.llNavPrivateNotification = llNavPrivateNotification;
    this.llNavPrivatePhoto = llNavPrivatePhoto;
    this.llNavPrivateVideo = llNavPrivateVideo;
    this.llNavRateApp = llNavRateApp;
    this.llNavRecycleBin = llNavRecycleBin;
    this.llNavReportProblem = llNavReportProblem;
    this.llNavSettings = llNavSettings;
    this.llNavShareApp = llNavShareApp;
    this.llNavThemes = llNavThemes;
    this.llTestConfig = llTestConfig;
    this.tvNotificationCount = tvNotificationCount;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the inflated LinearLayout rather than parent, so
    // bind sees the right root; a true flag then adds it by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_nav_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in the same order the fields are declared, and that order decides which name is
   * reported when several are absent; for example, missing both ll_faqs and tv_version reports
   * ll_faqs.
   */
  @NonNull
  public static FragmentNavMenuBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_premium;
      // The generic result of findChildViewById is cast to AppCompatImageView at this assignment,
      // so a view with this id of an unrelated class throws ClassCastException instead of reaching
      // the null check.
      AppCompatImageView ivPremium = ViewBindings.findChildViewById(rootView, id);
      if (ivPremium == null) {
        break missingId;
      }

      id = R.id.iv_private_files_premium;
      AppCompatImageView ivPrivateFilesPremium = ViewBindings.findChildViewById(rootView, id);
      if (ivPrivateFilesPremium == null) {
        break missingId;
      }

      id = R.id.iv_recycle_bin_premium;
      AppCompatImageView ivRecycleBinPremium = ViewBindings.findChildViewById(rootView, id);
      if (ivRecycleBinPremium == null) {
        break missingId;
      }

      id = R.id.ll_faqs;
      LinearLayout llFaqs = ViewBindings.findChildViewById(rootView, id);
      if (llFaqs == null) {
        break missingId;
      }

      id = R.id.ll_mask_app_icon;
      LinearLayout llMaskAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (llMaskAppIcon == null) {
        break missingId;
      }

      id = R.id.ll_nav_more_apps;
      LinearLayout llNavMoreApps = ViewBindings.findChildViewById(rootView, id);
      if (llNavMoreApps == null) {
        break missingId;
      }

      id = R.id.ll_nav_privacy_policy;
      LinearLayout llNavPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llNavPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.ll_nav_private_files;
      LinearLayout llNavPrivateFiles = ViewBindings.findChildViewById(rootView, id);
      if (llNavPrivateFiles == null) {
        break missingId;
      }

      id = R.id.ll_nav_private_notification;
      LinearLayout llNavPrivateNotification = ViewBindings.findChildViewById(rootView, id);
      if (llNavPrivateNotification == null) {
        break missingId;
      }

      id = R.id.ll_nav_private_photo;
      LinearLayout llNavPrivatePhoto = ViewBindings.findChildViewById(rootView, id);
      if (llNavPrivatePhoto == null) {
        break missingId;
      }

      id = R.id.ll_nav_private_video;
      LinearLayout llNavPrivateVideo = ViewBindings.findChildViewById(rootView, id);
      if (llNavPrivateVideo == null) {
        break missingId;
      }

      id = R.id.ll_nav_rate_app;
      LinearLayout llNavRateApp = ViewBindings.findChildViewById(rootView, id);
      if (llNavRateApp == null) {
        break missingId;
      }

      id = R.id.ll_nav_recycle_bin;
      LinearLayout llNavRecycleBin = ViewBindings.findChildViewById(rootView, id);
      if (llNavRecycleBin == null) {
        break missingId;
      }

      id = R.id.ll_nav_report_problem;
      LinearLayout llNavReportProblem = ViewBindings.findChildViewById(rootView, id);
      if (llNavReportProblem == null) {
        break missingId;
      }

      id = R.id.ll_nav_settings;
      LinearLayout llNavSettings = ViewBindings.findChildViewById(rootView, id);
      if (llNavSettings == null) {
        break missingId;
      }

      id = R.id.ll_nav_share_app;
      LinearLayout llNavShareApp = ViewBindings.findChildViewById(rootView, id);
      if (llNavShareApp == null) {
        break missingId;
      }

      id = R.id.ll_nav_themes;
      LinearLayout llNavThemes = ViewBindings.findChildViewById(rootView, id);
      if (llNavThemes == null) {
        break missingId;
      }

      // ll_test_config gets the same null check as the rest; no path here treats it as optional.
      id = R.id.ll_test_config;
      LinearLayout llTestConfig = ViewBindings.findChildViewById(rootView, id);
      if (llTestConfig == null) {
        break missingId;
      }

      id = R.id.tv_notification_count;
      TextView tvNotificationCount = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationCount == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all twenty views were found.
      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout; any other root type throws ClassCastException here,
      // after all twenty lookups have succeeded.
      return new FragmentNavMenuBinding((LinearLayout) rootView, ivPremium, ivPrivateFilesPremium,
          ivRecycleBinPremium, llFaqs, llMaskAppIcon, llNavMoreApps, llNavPrivacyPolicy,
          llNavPrivateFiles, llNavPrivateNotification, llNavPrivatePhoto, llNavPrivateVideo,
          llNavRateApp, llNavRecycleBin, llNavReportProblem, llNavSettings, llNavShareApp,
          llNavThemes, llTestConfig, tvNotificationCount, tvVersion);
    }
    // Runs only after a break; id keeps the value set just before the failed lookup, and
    // getResourceName turns it into the package:type/name text added to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
