/*
 * Lets the user recover access by answering a security question. A spinner lists the questions
 * from R.array.questions, and the answer field decides whether the reset button is enabled. A
 * click hands the selected index and the typed answer to the presenter. A correct answer hides the
 * question view and toolbar and adds PasswordSetupFragment into fragment_container, while a wrong
 * one shows a blocking mismatch dialog; finishWithResult closes the screen with RESULT_OK.
 */
package com.studio.vault.ui.forgot_pass;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.FragmentUtils;
import com.storevn.applock.R;

import ads.config.EventTracker;

import app.binding.ActivityForgotPasswordBinding;
import forgotpass.ForgotPasswordMvpPresenter;
import forgotpass.ForgotPasswordPresenter;
import app.mvp.BaseActivity;
import app.mvp.BasePresenter;
import app.mvp.Host;
import app.setup.PasswordSetupFragment;
import app.lock.ui.ItemSpinnerAdapter;

public class ForgotPasswordActivity extends BaseActivity<ForgotPasswordMvpPresenter> implements Host {

    /**
     * No banner container is supplied for this screen.
     */
    @Override
    protected ViewGroup getBannerContainer() {
        return null;
    }

    private ActivityForgotPasswordBinding binding;
    private MaterialDialog dialog;

    /**
     * Keeps the reset button in step with the answer field: whitespace-only text such as "   "
     * trims to empty, so the button stays disabled and dimmed to half opacity.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (String.valueOf(s).trim().isEmpty()) {
                binding.viewConfirmSecurityQuestion.btnSave.setEnabled(false);
                binding.viewConfirmSecurityQuestion.btnSave.setAlpha(0.5f);
            } else {
                binding.viewConfirmSecurityQuestion.btnSave.setEnabled(true);
                binding.viewConfirmSecurityQuestion.btnSave.setAlpha(1f);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * The question view and toolbar are hidden first so that only the setup fragment, faded in,
     * remains visible.
     */
    private void showResetFragment() {
        binding.viewConfirmSecurityQuestion.getRoot().setVisibility(View.GONE);
        binding.toolbar.setVisibility(View.GONE);
        FragmentUtils.add(getSupportFragmentManager(), PasswordSetupFragment.newInstance(), R.id.fragment_container, false,
                R.anim.fade_in, R.anim.fade_out);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onResetClicked(View v) {
        verifyAnswer();
    }

    /**
     * Returns early while a previous dialog is still showing, so repeated wrong answers never
     * stack dialogs; the dialog cannot be cancelled, so only the OK button closes it.
     */
    private void showMismatchDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.security_question)
                .content(R.string.msg_security_question_do_not_match)
                .cancelable(false)
                .negativeText(R.string.action_ok)
                .build();
        dialog.show();
    }

    public void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityForgotPasswordBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.viewConfirmSecurityQuestion.btnSave.setText(getString(R.string.action_reset_password));

        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);

        // The watcher fires only on text changes, so the button starts disabled to match the
        // initially empty field.
        binding.viewConfirmSecurityQuestion.btnSave.setEnabled(false);
        binding.viewConfirmSecurityQuestion.btnSave.setAlpha(0.5f);

        binding.viewConfirmSecurityQuestion.etAnswer.addTextChangedListener(textWatcher);

        ArrayAdapter<String> adapter = new ItemSpinnerAdapter(context, getResources().getStringArray(R.array.questions));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.viewConfirmSecurityQuestion.spinnerQuestions.setAdapter(adapter);
        binding.viewConfirmSecurityQuestion.btnSave.setOnClickListener(this::onResetClicked);

        EventTracker.logEvent("forgot_pass");
    }

    @Override
    protected BasePresenter createPresenter() {
        return new ForgotPasswordPresenter<>(getHostContext());
    }

    @Override
    protected void onDestroy() {
        // Mirrors the addTextChangedListener call in onCreate.
        binding.viewConfirmSecurityQuestion.etAnswer.removeTextChangedListener(textWatcher);
        super.onDestroy();
    }

    /**
     * The spinner position indexes the question list, and the answer is passed as typed, without
     * the trim used for enabling the button; the presenter's boolean alone picks between the reset
     * fragment and the mismatch dialog.
     */
    public void verifyAnswer() {
        int selectedPosition = binding.viewConfirmSecurityQuestion.spinnerQuestions.getSelectedItemPosition();
        String answer = String.valueOf(binding.viewConfirmSecurityQuestion.etAnswer.getText());
        if (presenter.isSecurityAnswerValid(selectedPosition, answer)) {
            showResetFragment();
        } else {
            showMismatchDialog();
        }
    }
}
