/*
 * Binds a setup screen with a save button, an answer text field, background and shield images, a
 * question spinner and three texts under a RelativeLayout root. The three-argument inflate builds
 * the tree from the layout resource and passes it to bind. bind resolves eight children in a fixed
 * order and stops at the first absent one. On success every field refers to a view inside the
 * root; on failure an exception names the missing id and no instance is created.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.storevn.applock.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances are built only through bind, because the constructor is private. The public final
 * fields are set once and never reassigned.
 */
public final class SetupQuestionsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppCompatButton btnSave;

    @NonNull
    public final AppCompatEditText etAnswer;

    @NonNull
    public final ImageView ivBackground;

    @NonNull
    public final ImageView ivShield;

    @NonNull
    public final AppCompatSpinner spinnerQuestions;

    @NonNull
    public final TextView tvAnswer;

    @NonNull
    public final TextView tvChooseQuestion;

    @NonNull
    public final TextView tvDescription;

    private SetupQuestionsBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatButton btnSave,
                                  @NonNull AppCompatEditText etAnswer, @NonNull ImageView ivBackground,
                                  @NonNull ImageView ivShield, @NonNull AppCompatSpinner spinnerQuestions,
                                  @NonNull TextView tvAnswer, @NonNull TextView tvChooseQuestion,
                                  @NonNull TextView tvDescription) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.etAnswer = etAnswer;
        this.ivBackground = ivBackground;
        this.ivShield = ivShield;
        this.spinnerQuestions = spinnerQuestions;
        this.tvAnswer = tvAnswer;
        this.tvChooseQuestion = tvChooseQuestion;
        this.tvDescription = tvDescription;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SetupQuestionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The third argument is false even when attaching, so the inflater returns the inflated
        // root rather than the parent. That root is what bind expects and what getRoot later
        // returns.
        View root = inflater.inflate(R.layout.fragment_setup_questions, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SetupQuestionsBinding bind(@NonNull View rootView) {
        int id;
        // The block label and the local String below can both be named missingId, because Java
        // keeps labels in a separate namespace from variables.
        missingId: {
            id = R.id.btn_save;
            AppCompatButton btnSave = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.et_answer;
            AppCompatEditText etAnswer = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
            if (etAnswer == null) {
                break missingId;
            }

            id = R.id.iv_background;
            ImageView ivBackground = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivBackground == null) {
                break missingId;
            }

            id = R.id.iv_shield;
            ImageView ivShield = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivShield == null) {
                break missingId;
            }

            id = R.id.spinner_questions;
            // A null result passes the cast and is caught by the check below. A non-null view of a
            // class other than AppCompatSpinner makes the cast throw ClassCastException.
            AppCompatSpinner spinnerQuestions = (AppCompatSpinner) ViewBindings.findChildViewById(rootView, id);
            if (spinnerQuestions == null) {
                break missingId;
            }

            id = R.id.tv_answer;
            TextView tvAnswer = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvAnswer == null) {
                break missingId;
            }

            id = R.id.tv_choose_question;
            TextView tvChooseQuestion = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvChooseQuestion == null) {
                break missingId;
            }

            id = R.id.tv_description;
            TextView tvDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDescription == null) {
                break missingId;
            }

            // The cast root and the eight children map onto the constructor by position.
            // ivBackground and ivShield share a type, as do the three TextViews, so mistakes in
            // their order would compile without any error.
            return new SetupQuestionsBinding((RelativeLayout) rootView, btnSave, etAnswer, ivBackground,
                    ivShield, spinnerQuestions, tvAnswer, tvChooseQuestion, tvDescription);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
