// Stand-in for afollestad material-dialogs 0.9 (com.afollestad.materialdialogs), which does not
// build against the AndroidX set used here: not the real library. The same Builder and dialog
// members, drawn with AppCompat's AlertDialog: title, content, three buttons with callbacks,
// items (plain or single choice), a custom view, a text input and an indeterminate progress.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface InputCallback {
        void onInput(@NonNull MaterialDialog dialog, CharSequence input);
    }

    protected final Builder builder;
    private EditText inputEditText;
    private ListView listView;
    private int selectedIndex;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        this.selectedIndex = builder.selectedIndex;
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        View body = buildBody();
        if (body != null) {
            setView(body);
        }
        addButton(BUTTON_POSITIVE, builder.positiveText);
        addButton(BUTTON_NEGATIVE, builder.negativeText);
        addButton(BUTTON_NEUTRAL, builder.neutralText);
    }

    private void addButton(int which, CharSequence text) {
        if (text != null) {
            // The click is handled in onCreate, so autoDismiss(false) can keep the dialog open.
            setButton(which, text, (DialogInterface.OnClickListener) null);
        }
    }

    private View buildBody() {
        Context context = builder.context;
        if (builder.customView != null) {
            return builder.customView;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding / 2, padding, 0);
        boolean hasBody = false;
        if (builder.progress) {
            // A determinate progress is drawn here in ProgressBar's default circular style, with
            // only its max set; material-dialogs shows a horizontal bar in that case, and this
            // dialog has no method to move the progress.
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(builder.indeterminate);
            progressBar.setMax(builder.maxProgress);
            layout.addView(progressBar);
            hasBody = true;
        }
        if (builder.inputCallback != null) {
            inputEditText = new EditText(context);
            inputEditText.setHint(builder.inputHint);
            inputEditText.setText(builder.inputPrefill);
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            layout.addView(inputEditText);
            hasBody = true;
        }
        if (!builder.items.isEmpty()) {
            listView = new ListView(context);
            boolean single = builder.singleChoiceCallback != null;
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, single
                    ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1, builder.items);
            listView.setAdapter(adapter);
            if (single) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (selectedIndex >= 0 && selectedIndex < builder.items.size()) {
                    listView.setItemChecked(selectedIndex, true);
                }
            }
            listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(view, position));
            layout.addView(listView);
            hasBody = true;
        }
        return hasBody ? layout : null;
    }

    private void onItemClick(View view, int position) {
        CharSequence text = builder.items.get(position);
        if (builder.singleChoiceCallback != null) {
            selectedIndex = position;
            if (builder.positiveText == null && builder.autoDismiss) {
                builder.singleChoiceCallback.onSelection(this, view, selectedIndex, text);
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindButton(BUTTON_POSITIVE, DialogAction.POSITIVE);
        bindButton(BUTTON_NEGATIVE, DialogAction.NEGATIVE);
        bindButton(BUTTON_NEUTRAL, DialogAction.NEUTRAL);
    }

    private void bindButton(int which, DialogAction action) {
        Button button = getButton(which);
        if (button != null) {
            Integer color = builder.buttonColors[action.ordinal()];
            if (color != null) {
                button.setTextColor(color);
            }
            button.setOnClickListener(v -> onActionClick(action));
        }
    }

    private void onActionClick(DialogAction action) {
        if (action == DialogAction.POSITIVE) {
            if (builder.onPositive != null) {
                builder.onPositive.onClick(this, action);
            }
            if (builder.singleChoiceCallback != null
                    && selectedIndex >= 0 && selectedIndex < builder.items.size()) {
                builder.singleChoiceCallback.onSelection(this, null, selectedIndex, builder.items.get(selectedIndex));
            }
            if (builder.inputCallback != null && inputEditText != null) {
                builder.inputCallback.onInput(this, inputEditText.getText());
            }
        } else if (action == DialogAction.NEGATIVE && builder.onNegative != null) {
            builder.onNegative.onClick(this, action);
        } else if (action == DialogAction.NEUTRAL && builder.onNeutral != null) {
            builder.onNeutral.onClick(this, action);
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    public void setContent(CharSequence content) {
        builder.content = content;
        setMessage(content);
    }

    public int getSelectedIndex() {
        return builder.singleChoiceCallback != null ? selectedIndex : -1;
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected SingleButtonCallback onPositive;
        protected SingleButtonCallback onNegative;
        protected SingleButtonCallback onNeutral;
        protected boolean cancelable = true;
        protected boolean canceledOnTouchOutside = true;
        protected boolean autoDismiss = true;
        protected boolean progress;
        protected boolean indeterminate;
        protected int maxProgress;
        protected final List<CharSequence> items = new ArrayList<>();
        protected ListCallbackSingleChoice singleChoiceCallback;
        protected int selectedIndex = -1;
        protected View customView;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected InputCallback inputCallback;
        protected final Integer[] buttonColors = new Integer[3];

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public final Context getContext() {
            return context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(@NonNull CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes, Object... formatArgs) {
            return content(context.getString(contentRes, formatArgs));
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(@NonNull CharSequence message) {
            this.positiveText = message;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }

        public Builder negativeText(@NonNull CharSequence message) {
            this.negativeText = message;
            return this;
        }

        public Builder neutralText(int neutralRes) {
            return neutralText(context.getText(neutralRes));
        }

        public Builder neutralText(@NonNull CharSequence message) {
            this.neutralText = message;
            return this;
        }

        public Builder neutralColor(int color) {
            buttonColors[DialogAction.NEUTRAL.ordinal()] = color;
            return this;
        }

        public Builder negativeColor(int color) {
            buttonColors[DialogAction.NEGATIVE.ordinal()] = color;
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(@NonNull SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(@NonNull SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** When false, a button click runs its callback and leaves the dialog open. */
        public Builder autoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        public Builder progress(boolean indeterminate, int max) {
            this.progress = true;
            this.indeterminate = indeterminate;
            this.maxProgress = max;
            return this;
        }

        public Builder items(@NonNull Collection collection) {
            items.clear();
            for (Object item : collection) {
                items.add(String.valueOf(item));
            }
            return this;
        }

        public Builder items(@NonNull CharSequence... items) {
            return items(Arrays.asList(items));
        }

        public Builder items(int itemsRes) {
            return items(context.getResources().getTextArray(itemsRes));
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, @NonNull ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            return customView(LayoutInflater.from(context).inflate(layoutRes, null), wrapInScrollView);
        }

        /**
         * wrapInScrollView is ignored, so the view is never put in a ScrollView as the library
         * does when it is true, and nothing stops content() being set alongside the view, which
         * the library rejects with an exception.
         */
        public Builder customView(@NonNull View view, boolean wrapInScrollView) {
            this.customView = view;
            return this;
        }

        /**
         * allowEmptyInput is ignored: the positive button stays enabled on empty text, where the
         * library disables it when this is false.
         */
        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput,
                             @NonNull InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputCallback = callback;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, @NonNull InputCallback callback) {
            return input(hint, prefill, true, callback);
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
