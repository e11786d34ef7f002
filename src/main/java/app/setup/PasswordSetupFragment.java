package app.setup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding.SetupLockViewBinding;
import app.listeners.MessageListener;
import app.lock2.AuthStage;
import app.lock2.LockType;
import app.mvp.BaseFragment;
import app.mvp.BasePresenter;
import app.lock.password.PasswordStore;
import prefs.AppPrefs;

import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.ui.forgot_pass.ForgotPasswordActivity;
import com.studio.vault.ui.setup.SetupActivity;

/**
 * Two-step lock setup: the first entry is kept and the second must match it. Only on a match are
 * the lock type and password saved and the host advanced or finished.
 */
public class PasswordSetupFragment extends BaseFragment
        implements MessageListener {

    /**
     * passwordType is loaded from preferences in onCreateView, which overrides the PATTERN default
     * before showSetupMode runs.
     */
    private SetupLockViewBinding binding;

    // Store the locker type (PIN or Pattern)
    private LockType passwordType = LockType.PATTERN;

    // Track the current setup step (1 = create, 2 = confirm)
    private int setupStep = 1;

    // Temporary storage for the password entered in step 1
    private String firstPassword = "";

    // Handler for delayed UI updates (used for showing messages after delay)
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Create a new instance of this fragment using the provided parameters.
     */
    public static PasswordSetupFragment newInstance() {
        Bundle fragment_args = new Bundle();
        PasswordSetupFragment fragment = new PasswordSetupFragment();
        fragment.setArguments(fragment_args);
        return fragment;
    }

    /**
     * Reset to step 1 and show the initial prompt for the current lock type.
     */
    private void resetSetup() {
        setupStep = 1;
        firstPassword = "";
        // Clears the expected value in both views, so a new first entry is not checked against the
        // previous one.
        binding.passcodeView.setCorrectPasscode("");
        binding.patternView.setCorrectPattern("");

        // The lock-type button offers the other type: pattern mode shows the PIN option and vice
        // versa, matching showSetupMode.
        if (passwordType == LockType.PATTERN) {
            binding.tvSetupDescription.setText(getString(R.string.lbl_draw_lock_pattern));
            binding.ivLockType.setImageResource(R.drawable.ic_passcode);
            binding.tvLockType.setText(getString(R.string.lbl_pin_code));
        } else {
            binding.tvSetupDescription.setText(getString(R.string.lbl_set_password));
            binding.ivLockType.setImageResource(R.drawable.ic_pattern);
            binding.tvLockType.setText(getString(R.string.lbl_pattern));
        }
    }

    /**
     * Clean up any pending handler messages when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending showConfirmPrompt so it does not run after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onMessage(String msg) {
        if (setupStep == 1) {
            // Step 1: store the password, then show confirm prompt
            firstPassword = msg;
            setupStep++;

            // After the first entry the lock-type button becomes a reset action;
            // togglePasswordType then restarts instead of switching type.
            showResetOption();

            if (passwordType == LockType.PATTERN) {
                // The first entry becomes the view's expected value for the confirmation step.
                binding.patternView.setCorrectPattern(firstPassword);
                binding.tvSetupDescription.setText(getString(R.string.lbl_confirm_pattern));
            } else {
                binding.tvSetupDescription.setText(getString(R.string.lbl_confirm_password));
                binding.passcodeView.setCorrectPasscode(firstPassword);
            }
        } else {
            // Step 2: compare confirmation with stored password
            if (!TextUtils.equals(firstPassword, msg)) {
                showPasswordMismatch();
            } else {
                // Lock type and password are written only after a matching confirmation, with the
                // type first.
                AppPrefs.setLockType(context, passwordType);

                // Save to PasswordStore
                if (passwordType == LockType.PATTERN) {
                    PasswordStore.setPatternPassword(context, msg);
                } else {
                    PasswordStore.setPinPassword(context, msg);
                }

                binding.tvSetupDescription.setText(getString(R.string.msg_password_set_successfully));

                // The host activity decides the next step. In any other host only the text changes
                // before the setup returns to step 1.
                if (context instanceof SetupActivity) {
                    ToastUtils.showLong(getString(R.string.msg_password_set_successfully));
                    ((SetupActivity) context).goToNextStep();
                } else if (context instanceof ForgotPasswordActivity) {
                    ToastUtils.showLong(getString(R.string.msg_password_reset_successfully));
                    ((ForgotPasswordActivity) context).finishWithResult();
                }

                // Reset setup after successful completion
                resetSetup();
            }
        }
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Register message listener for password events
        binding.passcodeView.setSetupListener(this);
        // Both views report to this fragment; only the visible one receives input.
        binding.patternView.setSetupListener(this);

        // Ensure UI is in SETUP mode (not auth)
        binding.passcodeView.setMode(AuthStage.SETUP);
        binding.patternView.setMode(AuthStage.SETUP);

        // For setup pattern is visible anyway - ensure it's forced to be visible
        binding.patternView.setForceShowPattern(true);

        // The title is shown only in the forgot-password flow.
        if (context instanceof ForgotPasswordActivity) {
            binding.tvTitle.setVisibility(View.VISIBLE);
        }

        if (AppPrefs.isResetOptionHidden(context)) {
            binding.ivAppIcon.setVisibility(View.INVISIBLE);
        } else {
            binding.ivAppIcon.setVisibility(View.VISIBLE);
        }

        // Set up reset click
        binding.changeLockTypeLayout.setOnClickListener(this::onResetClicked);

        // Show password UI for initial setup
        showSetupMode();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * Show a mismatch message, then restore the confirm prompt.
     */
    private void showPasswordMismatch() {
        if (passwordType == LockType.PATTERN) {
            binding.tvSetupDescription.setText(getString(R.string.msg_pattern_do_not_match));
        } else {
            binding.tvSetupDescription.setText(getString(R.string.msg_pass_do_not_match));
        }

        binding.tvSetupDescription.setTextColor(getResources().getColor(R.color.red));

        // Red mismatch text stays for 500 ms before the confirm prompt returns. onDestroyView
        // cancels it.
        handler.postDelayed(this::showConfirmPrompt, 500); // revert to prompt after 500ms
    }

    /**
     * Restore the confirm prompt in its normal colour.
     */
    private void showConfirmPrompt() {
        if (binding.tvSetupDescription != null) {
            if (passwordType == LockType.PATTERN) {
                binding.tvSetupDescription.setText(getString(R.string.lbl_confirm_pattern));
            } else {
                binding.tvSetupDescription.setText(getString(R.string.lbl_confirm_password));
            }
            binding.tvSetupDescription.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * At step 1 firstPassword is "", so the shown view starts with no expected value.
     */
    private void showSetupMode() {
        if (passwordType == LockType.PIN) {
            binding.tvSetupDescription.setText(getString(R.string.lbl_set_password));
            binding.ivLockType.setImageResource(R.drawable.ic_pattern);
            binding.tvLockType.setText(getString(R.string.lbl_pattern));
            binding.passcodeView.setCorrectPasscode(firstPassword);
            binding.passcodeView.setVisibility(View.VISIBLE);
            binding.patternView.setVisibility(View.GONE);
        } else {
            binding.tvSetupDescription.setText(getString(R.string.lbl_draw_lock_pattern));
            binding.ivLockType.setImageResource(R.drawable.ic_passcode);
            binding.tvLockType.setText(getString(R.string.lbl_pin_code));
            binding.patternView.setCorrectPattern(firstPassword);
            binding.passcodeView.setVisibility(View.GONE);
            binding.patternView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show reset/back button
     */
    private void showResetOption() {
        binding.ivLockType.setImageResource(R.drawable.ic_restore_blue_24dp);
        binding.tvLockType.setText(getString(R.string.action_reset_password));
    }

    /**
     * Reset button clicked
     */
    private void onResetClicked(View view) {
        togglePasswordType();
    }

    void togglePasswordType() {
        // At step 2 the button restarts the setup and keeps the current type; the type switches
        // only at step 1.
        if (setupStep > 1) {
            resetSetup();
            return;
        }

        setupStep = 1;
        firstPassword = "";
        // Toggle between PIN and Pattern
        passwordType = (passwordType == LockType.PATTERN) ? LockType.PIN : LockType.PATTERN;

        // Show corresponding UI
        showSetupMode();
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {

        // Inflate layout using ViewBinding
        binding = SetupLockViewBinding.inflate(inflater, parent, false);

        // Get saved lock type preference
        passwordType = AppPrefs.getLockType(context);

        return binding.getRoot();
    }
}
