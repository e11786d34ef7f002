package locale;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.storevn.applock.R;

import java.util.Locale;

import app.locale.LocaleHelper;

/**
 * Lets the user pick the app language ("auto" follows the system). The choice is saved and the
 * activity recreated, so the new language shows at once.
 */
public class LanguageDialog {

    /** Told the code of the language just chosen. */
    public interface OnLanguageChangedListener {
        void onLanguageChanged(String language);
    }

    private final Activity activity;
    private final OnLanguageChangedListener listener;

    public LanguageDialog(Activity activity, OnLanguageChangedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        String[] codes = activity.getResources().getStringArray(R.array.language_codes);
        String[] labels = new String[codes.length];
        String saved = LocaleHelper.getSavedLanguage(activity);
        int checked = 0;
        for (int i = 0; i < codes.length; i++) {
            labels[i] = label(codes[i]);
            if (TextUtils.equals(codes[i], saved)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.lbl_language)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> onLanguageChosen(dialog, codes[which], saved))
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    private void onLanguageChosen(DialogInterface dialog, String language, String saved) {
        dialog.dismiss();
        if (TextUtils.equals(language, saved)) {
            return;
        }
        LocaleHelper.setLanguage(activity, language);
        if (listener != null) {
            listener.onLanguageChanged(language);
        }
        activity.recreate();
    }

    /** "auto" reads as the system-default label; any other code is named in its own language. */
    private String label(String code) {
        if ("auto".equals(code)) {
            return activity.getString(R.string.lbl_language_default);
        }
        String[] parts = code.replace("-r", "-").split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        String name = locale.getDisplayName(locale);
        return name.isEmpty() ? code : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
