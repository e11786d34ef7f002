/*
 * Runs the two-entry setup of a PIN or pattern over the chosen background and, once both entries
 * match, saves lock type, background and password. The lock type and background come from the
 * arguments built by newInstance. The passcode and pattern views report each entry through
 * onMessage. Step 1 keeps the first entry and switches to the confirm prompt. Step 2 compares and
 * either shows a short error on mismatch or saves and leaves the screen on a match, while
 * resetSetup returns to step 1.
 */
package app.theme;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Priority;
import com.storevn.applock.R;
import com.studio.vault.ui.themes.ThemesActivity;

import org.greenrobot.eventbus.EventBus;

import ads.config.EventTracker;

import app.binding.SetupLockViewBinding;
import events.EventType;
import app.lock2.AuthStage;
import app.lock2.LockType;
import app.lock.VaultStorage;
import app.lock.password.PasswordStore;
import app.listeners.MessageListener;
import app.mvp.BaseFragment;
import app.mvp.BasePresenter;
import prefs.AppPrefs;
import app.util2.VaultAppUtils;

public class PasscodeSetupFragment extends BaseFragment implements MessageListener {

  private String background;
  private LockType lockType;

  private SetupLockViewBinding binding;

  /**
   * Set to 1 while waiting for the first entry and 2 while waiting for the confirmation. It never
   * goes past 2, so repeated mismatches keep asking for the confirmation.
   */
  private int step = 1;
  /**
   * The first entry, compared against every confirmation attempt until a reset.
   */
  private String firstPasscode = "";

  @Override
  protected BasePresenter createPresenter() {
    return null;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = SetupLockViewBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }

  private void readArguments() {
    // Without a lock type the screen backs out. LockType.valueOf parses the string that
    // newInstance stored with toString.
    if (getArguments() != null && getArguments().containsKey("EXTRA_LOCK_TYPE")) {
      String lockType = getArguments().getString("EXTRA_LOCK_TYPE");
      this.lockType = LockType.valueOf(lockType);
      this.background = getArguments().getString("EXTRA_BACKGROUND");
    } else {
      getBaseActivity().onBackPressed();
    }
  }

  private void onBackClick(View v) {
    getBaseActivity().onBackPressed();
  }

  private void onResetClick(View v) {
    resetSetup();
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    readArguments();
    binding.passcodeView.setSetupListener(this);
    binding.patternView.setSetupListener(this);
    binding.passcodeView.setMode(AuthStage.SETUP);
    binding.patternView.setMode(AuthStage.SETUP);
    binding.patternView.setForceShowPattern(true);

    // The passcode view is the default; only PATTERN swaps it for the pattern view.
    binding.passcodeView.setVisibility(View.VISIBLE);
    binding.patternView.setVisibility(View.GONE);

    if (lockType == LockType.PATTERN) {
      binding.passcodeView.setVisibility(View.GONE);
      binding.patternView.setVisibility(View.VISIBLE);
    }
    binding.toolbar.setVisibility(View.VISIBLE);
    binding.ivBackground.setVisibility(View.VISIBLE);
    binding.ivBackgroundOverlay.setVisibility(View.VISIBLE);

    binding.toolbar.setTitle(getString(R.string.action_setup_password));
    // The reset label and icon start invisible and appear only once onMessage takes the first
    // entry.
    binding.ivLockType.setVisibility(View.INVISIBLE);
    binding.tvLockType.setVisibility(View.INVISIBLE);

    binding.tvLockType.setText(getString(R.string.action_reset_password));
    binding.ivLockType.setImageResource(R.drawable.ic_restore_blue_24dp);

    if (AppPrefs.isAppIconHidden(context)) {
      binding.ivAppIcon.setVisibility(View.INVISIBLE);
    } else {
      binding.ivAppIcon.setVisibility(View.VISIBLE);
    }

    VaultAppUtils.loadThumbnailWithOptions(
        context, VaultStorage.resolveResource(context, background), 0, Priority.IMMEDIATE, binding.ivBackground);

    binding.toolbar.setNavigationOnClickListener(this::onBackClick);
    binding.changeLockTypeLayout.setOnClickListener(this::onResetClick);
  }

  public static PasscodeSetupFragment newInstance(LockType lockType, String background) {

    Bundle args = new Bundle();
    args.putString("EXTRA_LOCK_TYPE", lockType.toString());
    args.putString("EXTRA_BACKGROUND", background);
    PasscodeSetupFragment fragment = new PasscodeSetupFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public void resetSetup() {
    step = 1;
    firstPasscode = "";

    // Clearing the expected values on both views drops the first entry they were given in step 1.
    binding.passcodeView.setCorrectPasscode("");
    binding.patternView.setCorrectPattern("");

    binding.tvLockType.setVisibility(View.INVISIBLE);
    binding.ivLockType.setVisibility(View.INVISIBLE);
    if (lockType == LockType.PATTERN) {
      binding.tvSetupDescription.setText(getString(R.string.lbl_draw_lock_pattern));
      binding.ivLockType.setImageResource(R.drawable.ic_passcode);
    } else {
      binding.tvSetupDescription.setText(getString(R.string.lbl_set_password));
      binding.ivLockType.setImageResource(R.drawable.ic_pattern);
    }
  }

  private void showConfirmHint() {
    try {
      if (lockType == LockType.PATTERN) {
        binding.tvSetupDescription.setText(getString(R.string.lbl_confirm_pattern));
      } else {
        binding.tvSetupDescription.setText(getString(R.string.lbl_confirm_password));
      }
      binding.tvSetupDescription.setTextColor(getResources().getColor(R.color.white));
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
  }

  private void showMismatchError() {
    if (lockType == LockType.PATTERN) {
      binding.tvSetupDescription.setText(getString(R.string.msg_pattern_do_not_match));
    } else {
      binding.tvSetupDescription.setText(getString(R.string.msg_pass_do_not_match));
    }
    binding.tvSetupDescription.setTextColor(getResources().getColor(R.color.red));

    // The red mismatch text stays for 500 ms before showConfirmHint restores the confirm prompt in
    // white.
    binding.tvSetupDescription.postDelayed(this::showConfirmHint, 500);
  }

  @Override
  public void onMessage(String message) {
    if (step == 1) {
      firstPasscode = message;
      step++;
      binding.tvLockType.setVisibility(View.VISIBLE);
      binding.ivLockType.setVisibility(View.VISIBLE);
      if (lockType == LockType.PATTERN) {
        // The first entry is also handed to the active view as its expected value for the
        // confirmation.
        binding.patternView.setCorrectPattern(firstPasscode);
        binding.tvSetupDescription.setText(getString(R.string.lbl_confirm_pattern));
      } else {
        binding.tvSetupDescription.setText(getString(R.string.lbl_confirm_password));
        binding.passcodeView.setCorrectPasscode(firstPasscode);
      }
    } else {
      if (!TextUtils.equals(firstPasscode, message)) {
        showMismatchError();
      } else {
        // Lock type and background are saved together, so the badge in BackgroundAdapter moves to
        // this background under this lock type.
        AppPrefs.setLockType(context, lockType);
        AppPrefs.setBackground(context, background);
        if (lockType == LockType.PATTERN) {
          PasswordStore.setPatternPassword(context, message);
        } else {
          PasswordStore.setPinPassword(context, message);
        }
        binding.tvSetupDescription.setText(getString(R.string.msg_password_set_successfully));
        ToastUtils.showLong(getString(R.string.msg_password_set_successfully));

        // BackgroundPresenter answers this event by clearing the view's selection.
        EventBus.getDefault().post(EventType.SETUP_THEME_SUCCESS);
        // Built-in backgrounds are logged by their name; any other path is logged as
        // custom_background.
        if (background.startsWith("resource_")) {
          EventTracker.INSTANCE.logEventWithValue("theme_changed", background);
        } else {
          EventTracker.INSTANCE.logEventWithValue("theme_changed", "custom_background");
        }
        // ThemesActivity handles the exit through onBackAction; other hosts get a plain back
        // press.
        if (getActivity() instanceof ThemesActivity) {
          ((ThemesActivity) getActivity()).onBackAction();
        } else {
          getBaseActivity().onBackPressed();
        }
      }
    }
  }
}
