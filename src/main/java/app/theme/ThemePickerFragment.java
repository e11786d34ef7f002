/*
 * Shows a grid of theme backgrounds for one lock type, supports selecting and deleting them, and
 * starts image picking and cropping for a custom background. newInstance stores the lock type in
 * the arguments. onViewCreated reads it back, builds the adapter over selectedThemes, shows the
 * progress bar and asks the presenter to load themes for that type. The presenter answers through
 * onThemesLoaded, which refills the list and reloads the adapter, and through showPreview, which
 * opens CropFragment. Selection mode, theme opening and image picking go through the host
 * ThemesActivity, and any method touching binding needs onCreateView to have run first.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.ui.themes.ThemesActivity;

import app.binding.ThemeByTypeBinding;
import app.lock2.LockType;
import utils.Logger;
import app.mvp.BaseFragment;
import app.mvp.BasePresenter;
import app.util2.VaultAppUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemePickerFragment extends BaseFragment<ThemePickerPresenter> implements ThemePickerView {
    /**
     * Stays PATTERN when the arguments carry no THEME_LOCK_TYPE key.
     */
    private LockType lockType = LockType.PATTERN;
    /**
     * Handed to the adapter in onViewCreated and refilled in place by onThemesLoaded rather than
     * replaced.
     */
    private final List<String> selectedThemes = new ArrayList<>();
    private ThemeByTypeBinding binding;
    private BackgroundAdapter adapter;
    private MaterialDialog dialog;

    public ThemePickerFragment() {}

    private void loadArguments() {
        if (this.getArguments() != null && this.getArguments().containsKey("THEME_LOCK_TYPE")) {
            // valueOf throws if the string names no LockType constant; newInstance writes
            // lockType.toString(), which round-trips when toString returns the constant name.
            this.lockType = LockType.valueOf(this.getArguments().getString("THEME_LOCK_TYPE"));
        }

    }

    private void handleActivityResult(ActivityResult result) {
        ThemePickerPresenter p = (ThemePickerPresenter)this.presenter;
        if (p != null) {
            // The picker's own result code is not read here; the presenter always receives the
            // fixed request code and -1 (Activity.RESULT_OK) with the returned Intent.
            p.handleResult(112, -1, result.getData());
        }

    }

    /**
     * A result delivered through the activity's onActivityResult goes to the presenter as it came.
     */
    public void onImageResult(int requestCode, int resultCode, Intent data) {
        ThemePickerPresenter p = (ThemePickerPresenter)this.presenter;
        if (p != null) {
            p.handleResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends a copy of the adapter's current selection to the presenter, then asks the host
     * activity to leave selection mode.
     */
    private void onDeleteConfirmed(MaterialDialog dialog, DialogAction which) {
        ((ThemePickerPresenter)this.presenter).showThemes(new ArrayList<>(this.adapter.getSelectedItems()));
        if (this.context instanceof ThemesActivity) {
            ((ThemesActivity)this.context).exitSelectionMode();
        }

    }

    public static ThemePickerFragment newInstance(LockType lockType) {
        Bundle args = new Bundle();
        args.putString("THEME_LOCK_TYPE", lockType.toString());
        ThemePickerFragment fragment = new ThemePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void clearSelection() {
        BackgroundAdapter a = this.adapter;
        if (a != null) {
            a.reloadPreferences();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.loadArguments();
        this.adapter = new BackgroundAdapter(this.context, this.lockType, this.selectedThemes, this);
        // Five columns in landscape, three in portrait.
        if (ScreenUtils.isLandscape()) {
            this.binding.rvThemes.setLayoutManager(new GridLayoutManager(this.context, 5));
        } else {
            this.binding.rvThemes.setLayoutManager(new GridLayoutManager(this.context, 3));
        }

        this.binding.rvThemes.setAdapter(this.adapter);
        // The progress bar stays visible until hideWaitDialog is called.
        this.showWaitDialog();
        ((ThemePickerPresenter)this.presenter).applyLockType(this.lockType);
    }

    @Override
    protected BasePresenter<ThemePickerView> createPresenter() {
        return new BackgroundPresenter<>(this.context);
    }

    /**
     * Does nothing outside selection mode; with an empty selection it shows a toast instead of the
     * confirmation dialog.
     */
    public void onDeleteClicked() {
        BackgroundAdapter a = this.adapter;
        if (a != null && a.isSelectionMode()) {
            if (this.adapter.getSelectedItems().isEmpty()) {
                ToastUtils.showLong(this.getString(R.string.msg_media_item_selected_empty));
            } else {
                this.showDeleteDialog();
            }

        }
    }

    @Override
    public void hideWaitDialog() {
        this.binding.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onThemesLoaded(List<String> themes) {
        this.selectedThemes.clear();
        // A null list leaves selectedThemes empty before the adapter reloads.
        if (themes != null) {
            this.selectedThemes.addAll(themes);
        }

        this.clearSelection();
    }

    @Override
    public void showWaitDialog() {
        this.binding.progressBar.setVisibility(View.VISIBLE);
    }

    public void refreshThemes() {
        ThemePickerPresenter p = (ThemePickerPresenter)this.presenter;
        if (p != null) {
            p.deleteSelected();
        }

    }

    public void setSelectionMode(boolean b) {
        BackgroundAdapter a = this.adapter;
        if (a != null) {
            a.setSelectionMode(b);
        }

    }

    public void showDeleteDialog() {
        // Returns early while a dialog is already showing, so repeated taps never stack
        // confirmations.
        Dialog d = this.dialog;
        if (d != null) {
            if (d.isShowing()) {
                return;
            }
        }

        this.dialog = (new MaterialDialog.Builder(this.context)).title(R.string.lbl_delete_theme).content(R.string.msg_confirm_delete_themes).negativeText(R.string.action_cancel).positiveText(R.string.action_delete).onPositive((dialog, action) -> {
            this.onDeleteConfirmed(dialog, action);
        }).build();

        // Any exception from show() is logged instead of propagating.
        try {
            this.dialog.show();
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    @Override
    public void onBackgroundSelected(LockType type, String themeName) {
        // Taps inside the double-click window are ignored.
        if (!VaultAppUtils.isNotDoubleClick()) {
            return;
        }

        Context ctx = this.context;
        if (ctx instanceof ThemesActivity) {
            ((ThemesActivity)ctx).openThemeFragment(type, themeName);
        }

    }

    @Override
    @SuppressLint({"IntentReset"})
    public void onGalleryRequested() {
        Context ctx = this.context;
        if (ctx instanceof ThemesActivity) {
            ((ThemesActivity)ctx).pickImage((result) -> {
                this.handleActivityResult(result);
            });
        }

    }

    @Override
    public void showPreview(Uri imageUri) {
        // Adds CropFragment over android.R.id.content only when none is already present, so
        // repeated previews never stack crop screens.
        Fragment f = FragmentUtils.findFragment(this.getActivity().getSupportFragmentManager(), CropFragment.class);
        if (f == null) {
            FragmentUtils.add(this.getBaseActivity().getSupportFragmentManager(), CropFragment.newInstance(imageUri), android.R.id.content, false, true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding created here is what onViewCreated, showWaitDialog and hideWaitDialog use.
        this.binding = ThemeByTypeBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }
}
