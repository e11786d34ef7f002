/*
 * Shows private vault folders in a grid and lets the user create, rename, delete, open and set
 * covers for them. A PrivateFolderPresenter does the loading and changes and calls back
 * showFolders. Item callbacks arrive through onItemClick, onEditClick, onDeleteClick and
 * onOpenClick. Opened folder fragments go onto the back stack and into openFragments, which
 * onBackPressed consults. currentFolderId is shared state: each dialog entry point sets it before
 * showing, and the confirm handlers read it as the parent for name checks and creation.
 * currentDialog keeps a second dialog from opening over a visible one, and storage permission
 * gates loading and the create and rename dialogs.
 */
package com.studio.vault.ui.vault.files.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.config.EventTracker;

import app.binding.PrivateFoldersBinding;
import app.cover.CoverFragment;
import app.cover.CoverListView;
import app.files.FolderItem;
import app.folder.FolderAdapter;
import app.folder.PrivateFolderActions;
import app.folder.PrivateFolderListView;
import app.folder.PrivateFolderPresenter;
import app.folder.PrivateFolderView;
import app.mvp.BaseActivity;
import app.mvp.BaseFragment;
import app.mvp.BasePresenter;
import app.privatefiles.ui.PrivateFilesFragment;
import app.privatefiles.ui.PrivateFilesView;
import app.util2.TranslationAnimator;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.storevn.applock.R;

import kotlin.text.StringsKt;

import utils.Logger;

import java.util.ArrayList;
import java.util.List;

public final class PrivateVaultFilesActivity<V extends PrivateFolderListView> extends BaseActivity<PrivateFolderView<V>> implements PrivateFolderListView, PrivateFolderActions {

    private PrivateFoldersBinding binding;

    /**
     * Fragments opened by onItemClick, in opening order; onBackPressed inspects and removes the
     * last one. Cover fragments from onOpenClick are not tracked here.
     */
    private final List<BaseFragment<?>> openFragments = new ArrayList<>();

    /**
     * Parent passed to isFolderNameAvailable and createFolder; onHomeClick, onDeleteClick and
     * onEditClick reset it to "", and openSubFolder or the edited folder's parent path may replace
     * that.
     */
    private String currentFolderId = "";

    /**
     * Last dialog shown; create, rename and delete all return early while it is still showing.
     */
    private MaterialDialog currentDialog;
    private FolderAdapter adapter;

    private void setupViews() {
        adapter = new FolderAdapter(context, this);
        // Column count is fixed at setup: 4 in landscape, 2 in portrait.
        binding.rvFolders.setLayoutManager(new GridLayoutManager(getHostContext(), ScreenUtils.isLandscape() ? 4 : 2));
        binding.rvFolders.setAdapter(adapter);

        binding.subviewError.container.setVisibility(View.GONE);
        binding.emptyDataView.setVisibility(View.GONE);
        binding.emptyDataView.setEmptyText(String.format(
                "%s\n%s",
                getString(R.string.msg_no_private_folder),
                getString(R.string.msg_tap_button_plus_to_add_folder)
        ));

        binding.toolbar.setNavigationOnClickListener(view -> onNavigateUpClick(this, view));
        // The FAB clears the parent and opens the create dialog; the error view's reload text
        // re-checks permission and reloads; the recycle bin icon opens the recycle bin.
        binding.fabAdd.setOnClickListener(view -> onHomeClick(this, view));
        binding.subviewError.reloadText.setOnClickListener(view -> onAddFabClick(this, view));
        binding.ivRecycleBin.setOnClickListener(view -> onToolbarActionClick(this, view));

        // Hide the FAB while the list is dragged downwards, show it otherwise
        binding.rvFolders.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Reacts only while a finger drags the list, so flings and settling leave the FAB
                // where it is.
                if (binding.rvFolders.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (dy > 0) {
                        PrivateVaultFilesActivity.this.animateFab(true);
                    } else {
                        PrivateVaultFilesActivity.this.animateFab(false);
                    }
                }
            }
        });
        binding.swipeRefresh.setOnRefreshListener(() -> onRefreshRequested(this));
    }

    private static void onNavigateUpClick(PrivateVaultFilesActivity activity, View view) {
        activity.onBackPressed();
    }

    private static void onHomeClick(PrivateVaultFilesActivity activity, View view) {
        activity.currentFolderId = "";
        activity.showCreateFolderDialog();
    }

    private static void onAddFabClick(PrivateVaultFilesActivity activity, View view) {
        if (activity.ensureStoragePermission()) {
            ((PrivateFolderView) activity.presenter).loadFolders();
        }
    }

    private static void onToolbarActionClick(PrivateVaultFilesActivity activity, View v) {
        activity.openRecycleBin();
    }

    private static void onRefreshRequested(PrivateVaultFilesActivity activity) {
        ((PrivateFolderView) activity.presenter).loadFolders();
    }

    private static void onDeleteFolderConfirmed(
            PrivateVaultFilesActivity activity,
            FolderItem privateFolder,
            MaterialDialog dialog,
            DialogAction which
    ) {
        ((PrivateFolderView) activity.presenter).deleteFolder(privateFolder);
    }

    private static void onRenameTextChanged(
            MaterialDialog dialog,
            CharSequence input
    ) {
    }

    /**
     * Checks run in order and the dialog stays open after a toast, since autoDismiss is off. A
     * name that trims to empty, such as "  ", is rejected. A name identical to the current one
     * just closes the dialog; the comparison is exact, so " Photos" counts as different from
     * "Photos". A name taken under currentFolderId is rejected. Otherwise the item is renamed in
     * place and handed to the presenter.
     */
    private static void onRenameConfirmed(
            PrivateVaultFilesActivity activity,
            FolderItem privateFolder,
            MaterialDialog dialog,
            DialogAction which
    ) {
        EditText f = dialog.getInputEditText();
        assert f != null;
        String newName = f.getText().toString();
        if (StringsKt.trim(newName).toString().length() == 0) {
            ToastUtils.showLong(activity.getString(R.string.msg_error_folder_name_empty));
            return;
        }

        if (TextUtils.equals(newName, privateFolder.getOriginalName())) {
            dialog.dismiss();
            return;
        }

        if (!((PrivateFolderView) activity.presenter).isFolderNameAvailable(newName, activity.currentFolderId)) {
            ToastUtils.showLong(activity.getString(R.string.msg_error_folder_name_exist));
            return;
        }

        if (!TextUtils.equals(privateFolder.getOriginalName(), newName)) {
            // The item is changed before renameFolder, so the presenter receives it already
            // carrying the new name.
            privateFolder.setOriginalName(newName);
            ((PrivateFolderView) activity.presenter).renameFolder(privateFolder);
        }
        dialog.dismiss();
    }

    private static void onRenameCancelled(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    private void showCreateFolderDialog() {

        // Without storage permission no dialog opens at all.
        if (!ensureStoragePermission()) {
            return;
        }

        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        // autoDismiss(false) keeps the dialog open when onCreateConfirmed rejects a name; the
        // confirm and cancel handlers dismiss it themselves.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.action_create_folder)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .input(getString(R.string.lbl_input_folder_name), "", false, PrivateVaultFilesActivity::onCreateTextChanged)
                .positiveText(R.string.action_create)
                .onPositive((dialog, which) -> PrivateVaultFilesActivity.onCreateConfirmed(this, dialog, which))
                .negativeText(R.string.action_cancel)
                .onNegative(PrivateVaultFilesActivity::onCreateCancelled);

        // A non-empty parent is logged as adding a sub-folder, an empty one as creating a folder.
        if (!TextUtils.isEmpty(currentFolderId)) {
            EventTracker.logEvent("vault_file_add_sub_folder");
        } else {
            EventTracker.logEvent("vault_file_create_folder");
        }
        // If showing fails, the exception is swallowed and currentDialog keeps its previous value.
        try {
            currentDialog = builder.show();
            EditText f = currentDialog.getInputEditText();
            assert f != null;
            KeyboardUtils.showSoftInput(f);

        } catch (Exception ignored) {
        }
    }

    private static void onCreateTextChanged(MaterialDialog dialog, CharSequence input) {
    }

    /**
     * Blankness is tested on the trimmed text, but the untrimmed text goes to the availability
     * check and createFolder; e.g. " A " passes and is sent with its spaces.
     */
    private static void onCreateConfirmed(PrivateVaultFilesActivity activity, MaterialDialog dialog, DialogAction which) {
        EditText f = dialog.getInputEditText();
        assert f != null;
        String folderName = f.getText().toString();
        if (StringsKt.trim(folderName).toString().length() == 0) {
            ToastUtils.showLong(activity.getString(R.string.msg_error_folder_name_empty));
            return;
        }

        if (!((PrivateFolderView) activity.presenter).isFolderNameAvailable(folderName, activity.currentFolderId)) {
            ToastUtils.showLong(activity.getString(R.string.msg_error_folder_name_exist));
            return;
        }
        ((PrivateFolderView) activity.presenter).createFolder(folderName, activity.currentFolderId);
        dialog.dismiss();
    }

    private static void onCreateCancelled(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return binding.frBottomBanner;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PrivateFoldersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupViews();

        // Without permission nothing loads here; onStoragePermissionGranted loads later, or
        // onStoragePermissionDenied shows the error view.
        if (ensureStoragePermission()) {
            presenter.loadFolders();
        }
    }

    @Override
    public void onBackPressed() {
        // With back-stack entries, the newest tracked fragment can block back by reporting its
        // presenter disabled; otherwise it is untracked and popped. When openFragments is empty,
        // remove(null) changes nothing and the pop still happens.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            BaseFragment<?> fragment = openFragments.isEmpty() ? null : openFragments.get(openFragments.size() - 1);
            if (fragment != null && !fragment.isPresenterEnabled()) {
                return;
            }
            openFragments.remove(fragment);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(FolderItem privateFolder) {
        // Added to the back stack and tracked, so back closes it through onBackPressed.
        PrivateFilesFragment<PrivateFilesView> fragment = PrivateFilesFragment.Companion.newInstance(privateFolder);

        FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fragment_container, true, R.anim.fade_in, R.anim.fade_out);

        openFragments.add(fragment);
    }

    /**
     * Uses the item's getParentPath as the parent for the folder about to be created.
     */
    public final void openSubFolder(FolderItem privateFolder) {
        currentFolderId = privateFolder.getParentPath();
        showCreateFolderDialog();
    }

    @Override
    protected BasePresenter<V> createPresenter() {
        return new PrivateFolderPresenter<>(context);
    }

    @Override
    protected void onStoragePermissionDenied() {
        binding.subviewError.container.setVisibility(View.VISIBLE);
        binding.emptyDataView.setVisibility(View.GONE);
        binding.indicatorLoading.hide();
        binding.swipeRefresh.setRefreshing(false);
        animateFab(false);
    }

    @Override
    protected void onStoragePermissionGranted() {
        presenter.loadFolders();
    }

    @Override
    public void hideWaitDialog() {
        super.hideWaitDialog();
        // Besides the base dialog, toggles the inline loading indicator in the layout.
        binding.indicatorLoading.hide();
    }

    @Override
    public void showWaitDialog() {
        super.showWaitDialog();
        binding.indicatorLoading.show();
    }

    @Override
    public void showFolders(List<FolderItem> privateFolders) {
        binding.subviewError.container.setVisibility(View.GONE);
        binding.swipeRefresh.setRefreshing(false);
        adapter.replaceFolders(privateFolders);
        animateFab(false);
        if (privateFolders.isEmpty()) {
            binding.emptyDataView.setVisibility(View.VISIBLE);
        } else {
            binding.emptyDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeleteClick(FolderItem privateFolder) {
        currentFolderId = "";
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        // Default auto-dismiss, so either button closes this dialog; only the positive one asks
        // the presenter to delete the folder.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(String.format("%s \"%s\"", getString(R.string.action_delete_folder), privateFolder.getOriginalName()))
                .content(R.string.msg_confirm_delete_private_folder)
                .positiveText(R.string.action_delete)
                .onPositive((dialog, which) -> PrivateVaultFilesActivity.onDeleteFolderConfirmed(this, privateFolder, dialog, which))
                .negativeText(R.string.action_cancel);
        EventTracker.logEvent("vault_file_delete_folder");
        try {
            currentDialog = builder.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEditClick(FolderItem privateFolder) {
        currentFolderId = "";
        if (!ensureStoragePermission()) {
            return;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            return;
        }
        // Names are checked against siblings under the folder's own parent when it has one,
        // otherwise against "".
        if (!TextUtils.isEmpty(privateFolder.getParentFolderPath())) {
            currentFolderId = privateFolder.getParentFolderPath();
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.action_edit_folder_name)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .input(getString(R.string.lbl_input_folder_name), privateFolder.getOriginalName(),
                        false, PrivateVaultFilesActivity::onRenameTextChanged)
                .positiveText(R.string.action_edit)
                .onPositive((dialog, which) ->
                        PrivateVaultFilesActivity.onRenameConfirmed(PrivateVaultFilesActivity.this, privateFolder, dialog, which))
                .negativeText(R.string.action_cancel)
                .onNegative(PrivateVaultFilesActivity::onRenameCancelled);

        try {
            currentDialog = builder.show();
            EditText f = currentDialog.getInputEditText();
            assert f != null;
            KeyboardUtils.showSoftInput(f);

        } catch (Exception ignored) {
        }
    }


    @Override
    public void onOpenClick(FolderItem privateFolder) {
        // Not added to openFragments, so onBackPressed never blocks on it.
        CoverFragment<CoverListView> fragment = CoverFragment.Factory.newInstance(privateFolder);
        FragmentUtils.add(getSupportFragmentManager(), fragment, R.id.fragment_container, false, true);
        EventTracker.logEvent("vault_file_set_cover");


    }

    private void animateFab(boolean isHide) {
        // Both directions use the same 100dp offset and 200 ms duration; true comes only from a
        // downward drag, false after a load, a permission error or an upward drag.
        float dx = SizeUtils.dp2px(100f);
        if (isHide) {
            Logger.debug("FAB hidden");
            TranslationAnimator.translateTo(binding.fabAdd, 200L, dx);
        } else {
            Logger.debug("FAB show");
            TranslationAnimator.translateFrom(binding.fabAdd, 200L, dx);
        }
    }
}
