/*
 * Gives typed access to the views of the activity_settings layout: a root RelativeLayout holding
 * three FrameLayouts, a premium image, 22 option rows, 7 switches, a toolbar and 5 text views.
 * Either inflate overload builds the layout and hands its root to bind, which looks up all 39
 * children one by one and passes them to the private constructor, whose final fields then never
 * change. If any lookup fails, bind throws naming the first missing ID, so a caller gets either a
 * complete binding or an exception, never a partly filled one. The binding only holds references;
 * it sets no text, state or listeners on any view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;

public final class SettingsBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot, which returns it typed as a RelativeLayout so
   * callers need no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by ID fr_bottom_banner, which differs from the field name; search the layout for that ID
   * when changing it.
   */
  @NonNull
  public final FrameLayout flBottomBanner;

  /**
   * fragmentContainer and fragmentContainerFull are distinct frames with separate IDs; the binding
   * only holds them and places nothing in either.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout fragmentContainerFull;

  @NonNull
  public final AppCompatImageView ivPremium;

  /**
   * The 22 row fields from here on are LinearLayouts; the binding exposes them as plain views and
   * attaches no listeners.
   */
  @NonNull
  public final LinearLayout llAskLockNewApp;

  @NonNull
  public final LinearLayout llChangePassword;

  @NonNull
  public final LinearLayout llChangeSecurityQuestion;

  @NonNull
  public final LinearLayout llEnableAppLock;

  @NonNull
  public final LinearLayout llHideAppIconOnLockScreen;

  @NonNull
  public final LinearLayout llHidePatternLine;

  @NonNull
  public final LinearLayout llIgnoreBatteryOptimize;

  @NonNull
  public final LinearLayout llIntruderSelfie;

  @NonNull
  public final LinearLayout llLanguage;

  @NonNull
  public final LinearLayout llLockTimeout;

  @NonNull
  public final LinearLayout llMiuiOsPermission;

  @NonNull
  public final LinearLayout llMoreApp;

  @NonNull
  public final LinearLayout llPreventUninstall;

  @NonNull
  public final LinearLayout llPrivateFolderRules;

  @NonNull
  public final LinearLayout llRateApp;

  @NonNull
  public final LinearLayout llReportProblem;

  @NonNull
  public final LinearLayout llRunningBackgroundPermission;

  @NonNull
  public final LinearLayout llSettings;

  @NonNull
  public final LinearLayout llShareApp;

  @NonNull
  public final LinearLayout llShowPrivateMsgNotification;

  @NonNull
  public final LinearLayout llUpdateVip;

  @NonNull
  public final LinearLayout llUseFingerprint;

  /**
   * Each switch is a separate field from the row LinearLayout of similar name; the binding keeps
   * no link between them, so any pairing of a row with its switch is left to the caller.
   */
  @NonNull
  public final SwitchCompat switchAskLockNewApp;

  @NonNull
  public final SwitchCompat switchEnableAppLock;

  @NonNull
  public final SwitchCompat switchHideAppIcon;

  @NonNull
  public final SwitchCompat switchHidePatternLine;

  @NonNull
  public final SwitchCompat switchPreventUninstall;

  @NonNull
  public final SwitchCompat switchShowPrivateMsgNotification;

  @NonNull
  public final SwitchCompat switchUseFingerprint;

  @NonNull
  public final Toolbar toolbar;

  /**
   * These five TextView fields receive no text from the binding; whatever the layout defines is
   * what they show until a caller changes it.
   */
  @NonNull
  public final TextView tvDeveloper;

  @NonNull
  public final TextView tvLockTimeout;

  @NonNull
  public final TextView tvMovingFileRuleState;

  @NonNull
  public final TextView tvSettings;

  @NonNull
  public final TextView tvVersion;

  /**
   * Parameters are positional and many share a type, so the order here must match the call in bind
   * exactly; swapping two LinearLayout arguments still compiles but binds each field to the wrong
   * row, and nothing at runtime detects it.
   */
  private SettingsBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout flBottomBanner,
      @NonNull FrameLayout fragmentContainer, @NonNull FrameLayout fragmentContainerFull,
      @NonNull AppCompatImageView ivPremium, @NonNull LinearLayout llAskLockNewApp,
      @NonNull LinearLayout llChangePassword, @NonNull LinearLayout llChangeSecurityQuestion,
      @NonNull LinearLayout llEnableAppLock, @NonNull LinearLayout llHideAppIconOnLockScreen,
      @NonNull LinearLayout llHidePatternLine, @NonNull LinearLayout llIgnoreBatteryOptimize,
      @NonNull LinearLayout llIntruderSelfie, @NonNull LinearLayout llLanguage,
      @NonNull LinearLayout llLockTimeout, @NonNull LinearLayout llMiuiOsPermission,
      @NonNull LinearLayout llMoreApp, @NonNull LinearLayout llPreventUninstall,
      @NonNull LinearLayout llPrivateFolderRules, @NonNull LinearLayout llRateApp,
      @NonNull LinearLayout llReportProblem, @NonNull LinearLayout llRunningBackgroundPermission,
      @NonNull LinearLayout llSettings, @NonNull LinearLayout llShareApp,
      @NonNull LinearLayout llShowPrivateMsgNotification, @NonNull LinearLayout llUpdateVip,
      @NonNull LinearLayout llUseFingerprint, @NonNull SwitchCompat switchAskLockNewApp,
      @NonNull SwitchCompat switchEnableAppLock, @NonNull SwitchCompat switchHideAppIcon,
      @NonNull SwitchCompat switchHidePatternLine, @NonNull SwitchCompat switchPreventUninstall,
      @NonNull SwitchCompat switchShowPrivateMsgNotification,
      @NonNull SwitchCompat switchUseFingerprint, @NonNull Toolbar toolbar,
      @NonNull TextView tvDeveloper, @NonNull TextView tvLockTimeout,
      @NonNull TextView tvMovingFileRuleState, @NonNull TextView tvSettings,
      @NonNull TextView tvVersion) {
    // Every field is final and assigned once here, so a binding always refers to the one hierarchy
    // passed to bind.
    this.rootView = rootView;
    this.flBottomBanner = flBottomBanner;
    this.fragmentContainer = fragmentContainer;
    this.fragmentContainerFull = fragmentContainerFull;
    this.ivPremium = ivPremium;
    this.llAskLockNewApp = llAskLockNewApp;
    this.llChangePassword = llChangePassword;
    this.llChangeSecurityQuestion = llChangeSecurityQuestion;
    this.llEnableAppLock = llEnableAppLock;
    this.llHideAppIconOnLockScreen = llHideAppIconOnLockScreen;
    this.llHidePatternLine = llHidePatternLine;
    this.llIgnoreBatteryOptimize = llIgnoreBatteryOptimize;
    this.llIntruderSelfie = llIntruderSelfie;
    this.llLanguage = llLanguage;
    this.llLockTimeout = llLockTimeout;
    this.llMiuiOsPermission = llMiuiOsPermission;
    this.llMoreApp = llMoreApp;
    this.llPreventUninstall = llPreventUninstall;
    this.llPrivateFolderRules = llPrivateFolderRules;
    this.llRateApp = llRateApp;
    this.llReportProblem = llReportProblem;
    this.llRunningBackgroundPermission = llRunningBackgroundPermission;
    this.llSettings = llSettings;
    this.llShareApp = llShareApp;
    this.llShowPrivateMsgNotification = llShowPrivateMsgNotification;
    this.llUpdateVip = llUpdateVip;
    this.llUseFingerprint = llUseFingerprint;
    this.switchAskLockNewApp = switchAskLockNewApp;
    this.switchEnableAppLock = switchEnableAppLock;
    this.switchHideAppIcon = switchHideAppIcon;
    this.switchHidePatternLine = switchHidePatternLine;
    this.switchPreventUninstall = switchPreventUninstall;
    this.switchShowPrivateMsgNotification = switchShowPrivateMsgNotification;
    this.switchUseFingerprint = switchUseFingerprint;
    this.toolbar = toolbar;
    this.tvDeveloper = tvDeveloper;
    this.tvLockTimeout = tvLockTimeout;
    this.tvMovingFileRuleState = tvMovingFileRuleState;
    this.tvSettings = tvSettings;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment, which yields a detached hierarchy
   * whose root carries no parent-derived layout params.
   */
  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the return value the layout root, which bind requires; with
    // attachToParent true the root is added afterwards, and parent must then be non-null or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind, not the inflater, decides whether the hierarchy is usable; a layout that inflates
    // without error can still throw here.
    return bind(root);
  }

  /**
   * Runs one lookup per child, 39 in all, in the same order as the fields are declared, and builds
   * the binding only after every lookup succeeds.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Each break jumps past this block with id still set to the ID that failed; the code after it
    // converts that ID to a name for the exception.
    missingId: {
      // Each assignment from findChildViewById carries an implicit cast to the local's type, so a
      // view with the right ID but a different class fails with ClassCastException here rather
      // than taking the missing-view path.
      id = R.id.fr_bottom_banner;
      FrameLayout flBottomBanner = ViewBindings.findChildViewById(rootView, id);
      if (flBottomBanner == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.fragment_container_full;
      FrameLayout fragmentContainerFull = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerFull == null) {
        break missingId;
      }

      id = R.id.iv_premium;
      AppCompatImageView ivPremium = ViewBindings.findChildViewById(rootView, id);
      if (ivPremium == null) {
        break missingId;
      }

      // The 22 row LinearLayouts follow, looked up in alphabetical order of their IDs; a gap in
      // this run stops bind at the first absent row, and rows later in the list are never
      // searched.
      id = R.id.ll_ask_lock_new_app;
      LinearLayout llAskLockNewApp = ViewBindings.findChildViewById(rootView, id);
      if (llAskLockNewApp == null) {
        break missingId;
      }

      id = R.id.ll_change_password;
      LinearLayout llChangePassword = ViewBindings.findChildViewById(rootView, id);
      if (llChangePassword == null) {
        break missingId;
      }

      id = R.id.ll_change_security_question;
      LinearLayout llChangeSecurityQuestion = ViewBindings.findChildViewById(rootView, id);
      if (llChangeSecurityQuestion == null) {
        break missingId;
      }

      id = R.id.ll_enable_app_lock;
      LinearLayout llEnableAppLock = ViewBindings.findChildViewById(rootView, id);
      if (llEnableAppLock == null) {
        break missingId;
      }

      id = R.id.ll_hide_app_icon_on_lock_screen;
      LinearLayout llHideAppIconOnLockScreen = ViewBindings.findChildViewById(rootView, id);
      if (llHideAppIconOnLockScreen == null) {
        break missingId;
      }

      id = R.id.ll_hide_pattern_line;
      LinearLayout llHidePatternLine = ViewBindings.findChildViewById(rootView, id);
      if (llHidePatternLine == null) {
        break missingId;
      }

      id = R.id.ll_ignore_battery_optimize;
      LinearLayout llIgnoreBatteryOptimize = ViewBindings.findChildViewById(rootView, id);
      if (llIgnoreBatteryOptimize == null) {
        break missingId;
      }

      id = R.id.ll_intruder_selfie;
      LinearLayout llIntruderSelfie = ViewBindings.findChildViewById(rootView, id);
      if (llIntruderSelfie == null) {
        break missingId;
      }

      id = R.id.ll_language;
      LinearLayout llLanguage = ViewBindings.findChildViewById(rootView, id);
      if (llLanguage == null) {
        break missingId;
      }

      id = R.id.ll_lock_timeout;
      LinearLayout llLockTimeout = ViewBindings.findChildViewById(rootView, id);
      if (llLockTimeout == null) {
        break missingId;
      }

      id = R.id.ll_miui_os_permission;
      LinearLayout llMiuiOsPermission = ViewBindings.findChildViewById(rootView, id);
      if (llMiuiOsPermission == null) {
        break missingId;
      }

      id = R.id.ll_more_app;
      LinearLayout llMoreApp = ViewBindings.findChildViewById(rootView, id);
      if (llMoreApp == null) {
        break missingId;
      }

      id = R.id.ll_prevent_uninstall;
      LinearLayout llPreventUninstall = ViewBindings.findChildViewById(rootView, id);
      if (llPreventUninstall == null) {
        break missingId;
      }

      id = R.id.ll_private_folder_rules;
      LinearLayout llPrivateFolderRules = ViewBindings.findChildViewById(rootView, id);
      if (llPrivateFolderRules == null) {
        break missingId;
      }

      id = R.id.ll_rate_app;
      LinearLayout llRateApp = ViewBindings.findChildViewById(rootView, id);
      if (llRateApp == null) {
        break missingId;
      }

      id = R.id.ll_report_problem;
      LinearLayout llReportProblem = ViewBindings.findChildViewById(rootView, id);
      if (llReportProblem == null) {
        break missingId;
      }

      // Like every row, ll_running_background_permission must exist in the layout even if it is
      // never shown; bind treats no view as optional.
      id = R.id.ll_running_background_permission;
      LinearLayout llRunningBackgroundPermission = ViewBindings.findChildViewById(rootView, id);
      if (llRunningBackgroundPermission == null) {
        break missingId;
      }

      id = R.id.ll_settings;
      LinearLayout llSettings = ViewBindings.findChildViewById(rootView, id);
      if (llSettings == null) {
        break missingId;
      }

      id = R.id.ll_share_app;
      LinearLayout llShareApp = ViewBindings.findChildViewById(rootView, id);
      if (llShareApp == null) {
        break missingId;
      }

      id = R.id.ll_show_private_msg_notification;
      LinearLayout llShowPrivateMsgNotification = ViewBindings.findChildViewById(rootView, id);
      if (llShowPrivateMsgNotification == null) {
        break missingId;
      }

      id = R.id.ll_update_vip;
      LinearLayout llUpdateVip = ViewBindings.findChildViewById(rootView, id);
      if (llUpdateVip == null) {
        break missingId;
      }

      id = R.id.ll_use_fingerprint;
      LinearLayout llUseFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (llUseFingerprint == null) {
        break missingId;
      }

      // The seven SwitchCompat lookups come after the rows, so a layout missing both a row and a
      // switch reports the row.
      id = R.id.switch_ask_lock_new_app;
      SwitchCompat switchAskLockNewApp = ViewBindings.findChildViewById(rootView, id);
      if (switchAskLockNewApp == null) {
        break missingId;
      }

      id = R.id.switch_enable_app_lock;
      SwitchCompat switchEnableAppLock = ViewBindings.findChildViewById(rootView, id);
      if (switchEnableAppLock == null) {
        break missingId;
      }

      id = R.id.switch_hide_app_icon;
      SwitchCompat switchHideAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (switchHideAppIcon == null) {
        break missingId;
      }

      id = R.id.switch_hide_pattern_line;
      SwitchCompat switchHidePatternLine = ViewBindings.findChildViewById(rootView, id);
      if (switchHidePatternLine == null) {
        break missingId;
      }

      id = R.id.switch_prevent_uninstall;
      SwitchCompat switchPreventUninstall = ViewBindings.findChildViewById(rootView, id);
      if (switchPreventUninstall == null) {
        break missingId;
      }

      id = R.id.switch_show_private_msg_notification;
      SwitchCompat switchShowPrivateMsgNotification = ViewBindings.findChildViewById(rootView, id);
      if (switchShowPrivateMsgNotification == null) {
        break missingId;
      }

      id = R.id.switch_use_fingerprint;
      SwitchCompat switchUseFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (switchUseFingerprint == null) {
        break missingId;
      }

      // The Toolbar type here is the AppCompat one, so the view with ID toolbar must be that class
      // or a subclass, otherwise the implicit cast fails with ClassCastException.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Five text views close the sequence; tv_version is checked last, so it is reported only
      // when every earlier child was found.
      id = R.id.tv_developer;
      TextView tvDeveloper = ViewBindings.findChildViewById(rootView, id);
      if (tvDeveloper == null) {
        break missingId;
      }

      id = R.id.tv_lock_timeout;
      TextView tvLockTimeout = ViewBindings.findChildViewById(rootView, id);
      if (tvLockTimeout == null) {
        break missingId;
      }

      id = R.id.tv_moving_file_rule_state;
      TextView tvMovingFileRuleState = ViewBindings.findChildViewById(rootView, id);
      if (tvMovingFileRuleState == null) {
        break missingId;
      }

      id = R.id.tv_settings;
      TextView tvSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvSettings == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a RelativeLayout; it
      // runs only after all 39 children were found, so a wrong root type is not reported while a
      // child is also missing.
      return new SettingsBinding((RelativeLayout) rootView, flBottomBanner, fragmentContainer,
          fragmentContainerFull, ivPremium, llAskLockNewApp, llChangePassword,
          llChangeSecurityQuestion, llEnableAppLock, llHideAppIconOnLockScreen, llHidePatternLine,
          llIgnoreBatteryOptimize, llIntruderSelfie, llLanguage, llLockTimeout, llMiuiOsPermission,
          llMoreApp, llPreventUninstall, llPrivateFolderRules, llRateApp, llReportProblem,
          llRunningBackgroundPermission, llSettings, llShareApp, llShowPrivateMsgNotification,
          llUpdateVip, llUseFingerprint, switchAskLockNewApp, switchEnableAppLock,
          switchHideAppIcon, switchHidePatternLine, switchPreventUninstall,
          switchShowPrivateMsgNotification, switchUseFingerprint, toolbar, tvDeveloper, tvLockTimeout,
          tvMovingFileRuleState, tvSettings, tvVersion);
    }
    // getResourceName gives the full package:type/entry name, so a layout lacking both ll_language
    // and tv_version throws with a message ending in id/ll_language, since ll_language is checked
    // first and the views found so far are discarded.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing-view case surfaces as a NullPointerException, so code that wants to catch it
    // must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
