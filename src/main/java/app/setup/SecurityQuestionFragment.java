/*
 * Lets the user pick a security question and type an answer, confirm both in a dialog and store
 * them in AppPrefs as one key built by VaultStorage.formatKey. The Save button stays disabled
 * until the answer holds a non-space character, and any saved key is split back into the spinner
 * and text field on open. After saving, the fragment moves SetupActivity to its next step, or,
 * when hosted elsewhere, shows a toast and goes back.
 */
package app.setup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.ui.setup.SetupActivity;

import app.binding.SetupQuestionsBinding;

import app.lock.VaultStorage;

import app.lock.ui.ItemSpinnerAdapter;

import app.mvp.BaseFragment;
import app.mvp.BasePresenter;

import prefs.AppPrefs;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class SecurityQuestionFragment extends BaseFragment {
    private boolean backgroundEnabled;
    private SetupQuestionsBinding binding;
    private MaterialDialog questionDialog;


    public static SecurityQuestionFragment newInstance(boolean isEnableBackground) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEnableBackground", isEnableBackground);
        SecurityQuestionFragment fragment = new SecurityQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = SetupQuestionsBinding.inflate(layoutInflater, viewGroup, false);
        // Read here, before onViewCreated, because the styling there depends on it.
        this.backgroundEnabled = getArguments().getBoolean("isEnableBackground");
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (this.backgroundEnabled) {
            // With the flag set, the screen gets a white background, dark text and the Save label.
            this.binding.ivBackground.setBackgroundColor(-1);
            this.binding.etAnswer.setTextColor(getResources().getColor(R.color.dark));
            this.binding.tvDescription.setTextColor(getResources().getColor(R.color.dark));
            this.binding.tvChooseQuestion.setTextColor(getResources().getColor(R.color.dark));
            this.binding.tvAnswer.setTextColor(getResources().getColor(R.color.dark));
            this.binding.btnSave.setText(getString(R.string.action_save));
        }
        // Starts disabled; answerWatcher enables it once the answer has content.
        this.binding.btnSave.setEnabled(false);
        this.binding.btnSave.setAlpha(.5f);
        this.binding.btnSave.setOnClickListener(this::onSaveClick);
        this.binding.etAnswer.addTextChangedListener(this.answerWatcher);
        ArrayAdapter<String> adapter = new ItemSpinnerAdapter(this.context, getResources().getStringArray(R.array.questions));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.binding.spinnerQuestions.setAdapter(adapter);
        // Runs after the spinner has its adapter, so the saved question index can be selected.
        loadSavedAnswer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the watcher so it no longer touches this binding once the view is gone.
        this.binding.etAnswer.removeTextChangedListener(this.answerWatcher);
    }

    private void onSaveClick(View view) {
        verifyAnswer();
    }

    private void verifyAnswer() {
        // Uses the trimmed answer, so a trailing space alone does not count as a change.
        String formatKey = VaultStorage.formatKey(this.binding.spinnerQuestions.getSelectedItemPosition(), String.valueOf(this.binding.etAnswer.getText()).trim());
        // Unchanged question and answer: nothing to confirm
        if (TextUtils.equals(formatKey, AppPrefs.getSecurityQuestion(this.context))) {
            Context context = this.context;
            if (context instanceof SetupActivity) {
                ((SetupActivity) context).goToNextStep();
                return;
            }
            ToastUtils.showLong(getString(R.string.msg_security_question_saved));
            requireActivity().onBackPressed();
            return;
        }
        Dialog dialog = this.questionDialog;
        // The null-or-hidden check stops a second confirmation dialog opening on repeated taps.
        if (dialog == null || !dialog.isShowing()) {
            String obj = String.valueOf(this.binding.spinnerQuestions.getSelectedItem());
            String obj2 = String.valueOf(this.binding.etAnswer.getText());
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.lbl_question));
            sb.append(": ");
            sb.append(obj);
            sb.append("\n");
            sb.append(getString(R.string.lbl_answer));
            sb.append(": ");
            sb.append(obj2.trim());
            String trim = sb.toString().trim();
            // With labels "Question" and "Answer", question "Pet?" and answer "cat", the text is
            // "Question: Pet?\nAnswer: cat" (26 chars); the question spans 10 to 14 and the answer
            // 23 to 26.
            int indexOf = trim.indexOf(obj);
            int length = obj.length();
            int length2 = trim.length() - obj2.length();
            SpannableString spannableString = new SpannableString(trim);
            // setSpan throws when a computed bound falls outside the string; the catch lets the
            // dialog still open with plain text.
            try {
                spannableString.setSpan(new StyleSpan(1), indexOf, length + indexOf, 18);
                spannableString.setSpan(new StyleSpan(1), length2, sb.toString().length(), 18);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Edit only closes the dialog so the user can change the fields; OK stores the key
            // built before the dialog opened.
            this.questionDialog = new MaterialDialog.Builder(this.context).title(R.string.security_question).content(spannableString).cancelable(false).negativeText(R.string.action_edit).onNegative((materialDialog, dialogAction) -> {
                dismissDialog(materialDialog, dialogAction);
            }).positiveText(R.string.action_ok).onPositive((materialDialog, dialogAction) -> {
                saveAnswerAndFinish(formatKey, materialDialog, dialogAction);
            }).build();
            this.questionDialog.show();
        }
    }

    private void saveAnswerAndFinish(String str, MaterialDialog materialDialog, DialogAction dialogAction) {
        // The same next-step or back logic as the unchanged case runs only after the key is
        // stored.
        AppPrefs.setSecurityQuestion(this.context, str);
        Context context = this.context;
        if (context instanceof SetupActivity) {
            ((SetupActivity) context).goToNextStep();
            return;
        }
        ToastUtils.showLong(getString(R.string.msg_security_question_saved));
        requireActivity().onBackPressed();
    }

    private static void dismissDialog(MaterialDialog materialDialog, DialogAction dialogAction) {
        materialDialog.dismiss();
    }

    private TextWatcher answerWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Whitespace-only input such as "   " keeps Save disabled at half opacity.
            if (String.valueOf(charSequence).trim().isEmpty()) {
                binding.btnSave.setEnabled(false);
                binding.btnSave.setAlpha(.5f);
               return;
            }
            binding.btnSave.setEnabled(true);
            binding.btnSave.setAlpha(1f);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    public void loadSavedAnswer() {
        String r = AppPrefs.getSecurityQuestion(this.context);
        try {
            // Stored as "<question index>-<answer>"
            String[] split = r.split("-", 2);
            // Splitting with a limit of 2 keeps dashes inside the answer, so "2-ice-cream" gives
            // index 2 and answer "ice-cream"; an empty value, no dash or a non-numeric index
            // throws and leaves the fields at their defaults.
            int parseInt = Integer.parseInt(split[0]);
            String str = split[1];
            this.binding.spinnerQuestions.setSelection(parseInt);
            this.binding.etAnswer.setText(str);
        } catch (Exception unused) {
        }
    }
}
