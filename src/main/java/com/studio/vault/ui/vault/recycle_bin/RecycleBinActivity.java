/*
 * Screen that lists recycle-bin files and lets the user restore them or delete them permanently,
 * one at a time, by selection or all at once. Once storage permission is present the presenter
 * loads the items and returns them through showFiles, which fills the adapter and toggles the
 * empty view. Deleting, restoring a selection and discarding a selection each confirm through a
 * MaterialDialog held in one shared field. Each dialog method returns early while that dialog is
 * showing, so only one confirmation is open at a time. Selection mode lives in the adapter, and
 * updateBottomBarVisibility shows or hides the bottom action bar to match it.
 */
package com.studio.vault.ui.vault.recycle_bin;

import ads.config.EventTracker;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.RecycleBinBinding;
import app.mvp.BaseActivity;
import app.mvp.BasePresenter;
import app.recyclebin.RecycleBinMvpPresenter;
import app.recyclebin.RecycleBinPresenter;
import app.util2.TranslationAnimator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.RecycleBinFile;

import java.util.ArrayList;
import java.util.List;

import app.menu.PopupMenu;

import kotlin.collections.CollectionsKt;

public final class RecycleBinActivity<V extends RecycleBinView> extends BaseActivity<RecycleBinMvpPresenter<V>>
        implements RecycleBinView,
        View.OnClickListener {

    private RecycleBinBinding binding;
    private RecycleBinAdapter adapter;
    /**
     * The one dialog slot that every confirmation shares; it holds the last dialog built, and its
     * isShowing check is what blocks a second dialog from opening.
     */
    private MaterialDialog dialog;
    /**
     * Replaced by a new menu each time the more menu opens.
     */
    private PopupMenu popupMenu;

    /**
     * The toolbar back arrow goes through onBackPressed, so an unconfirmed selection still
     * triggers the discard prompt.
     */
    private static final void onToolbarNavigate(RecycleBinActivity activity, View it) {
        activity.onBackPressed();
    }

    /**
     * Pull-to-refresh reloads only when ensureStoragePermission passes.
     */
    private static final void onRefreshRequested(RecycleBinActivity activity) {
        if (activity.ensureStoragePermission()) {
            ((RecycleBinMvpPresenter) activity.presenter).loadItems();
        }
    }

    private final void showDeleteSelectedDialog() {
        // An empty list needs no confirmation, so neither a dialog nor a toast appears.
        if (adapter.getItemCount() == 0) {
            return;
        }

        // When items exist but none is selected, a toast asks for a selection instead of opening a
        // dialog.
        if (adapter.getSelectedFiles().isEmpty()) {
            ToastUtils.showLong(getString(R.string.msg_please_choose_at_least_one));
            return;
        }

        // Returns while any dialog from this screen is still open.
        if (dialog != null) {
            Dialog current = dialog;
            if (current.isShowing()) {
                return;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getHostContext()).title(R.string.title_delete
        ).content(R.string.msg_confirm_delete_selected_files
        ).negativeText(R.string.action_cancel
        ).positiveText(R.string.action_delete
        ).onPositive((dialog, which) -> {
            // The selection is read first, then selection mode is switched off and the bottom bar
            // hidden, and finally the list goes to the presenter.
            List list = adapter.getSelectedFiles();
            adapter.setSelectionMode(false);
            updateBottomBarVisibility();
            ((RecycleBinMvpPresenter) presenter).deleteItems(list);
            EventTracker.logEvent("recycle_bin_delete");
        });

        dialog = builder.build();
        // Exceptions from show are swallowed, so a dialog that fails to appear leaves no visible
        // error.
        try {
            Dialog created = dialog;
            created.show();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the selection dialogs, this one needs no selection; on confirm it sends every file in
     * the adapter to deleteItems.
     */
    private final void showDeleteAllDialog() {
        if (adapter.getItemCount() == 0) {
            return;
        }

        if (dialog != null) {
            Dialog current = dialog;
            if (current.isShowing()) {
                return;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getHostContext()).title(R.string.lbl_delete_all
        ).content(R.string.msg_confirm_delete_private_file
        ).negativeText(R.string.action_cancel
        ).positiveText(R.string.action_delete
        ).onPositive((dialog, which) -> {
            // Copying into a new ArrayList gives the presenter a list separate from the adapter's
            // own.
            List list = new ArrayList(adapter.getFiles());
            adapter.setSelectionMode(false);
            ((RecycleBinMvpPresenter) presenter).deleteItems(list);
        });

        dialog = builder.build();
        try {
            Dialog created = dialog;
            created.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same checks as the delete-selected dialog, but confirming sends the selection to
     * restoreItems and logs a restore event.
     */
    private final void showRestoreSelectedDialog() {
        if (adapter.getItemCount() == 0) {
            return;
        }

        if (adapter.getSelectedFiles().isEmpty()) {
            ToastUtils.showLong(getString(R.string.msg_please_choose_at_least_one));
            return;
        }

        if (dialog != null) {
            Dialog current = dialog;
            if (current.isShowing()) {
                return;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getHostContext()).title(R.string.action_restore
        ).content(R.string.msg_confirm_restore_selected_files
        ).negativeText(R.string.action_cancel
        ).positiveText(R.string.action_restore
        ).onPositive((dialog, which) -> {
            List list = adapter.getSelectedFiles();
            adapter.setSelectionMode(false);
            updateBottomBarVisibility();
            ((RecycleBinMvpPresenter) presenter).restoreItems(list);
            EventTracker.logEvent("recycle_bin_restore");
        });

        dialog = builder.build();
        try {
            Dialog created = dialog;
            created.show();
        } catch (Exception e) {
        }
    }

    private final void showMoreMenu(View it) {
        PopupMenu popupMenu = new PopupMenu();
        this.popupMenu = popupMenu;

        // The label of the first item follows the current mode, so the same position turns
        // selection on or off.
        if (adapter.isSelectionMode()) {
            this.popupMenu.addItem(context.getString(R.string.action_cancel_select), R.drawable.ic_select_multiple);
        } else {
            this.popupMenu.addItem(context.getString(R.string.action_select), R.drawable.ic_select_multiple);
        }

        this.popupMenu.addItem(context.getString(R.string.action_delete_all), R.drawable.ic_baseline_delete);
        // Item 0 toggles selection mode, item 1 asks to delete everything.
        this.popupMenu.show(context, it, (adapterView, view, position, id) -> {
            if (position != 0) {
                if (position == 1) {
                    showDeleteAllDialog();
                }
            } else {
                adapter.setSelectionMode(!adapter.isSelectionMode());
                updateBottomBarVisibility();
            }
        });
    }

    /**
     * Reads the mode from the adapter instead of taking a flag, so callers change the mode first
     * and then call this method.
     */
    private final void updateBottomBarVisibility() {
        if (adapter.isSelectionMode()) {
            binding.bottomTabs.setVisibility(View.VISIBLE);
        } else {
            binding.bottomTabs.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectionStarted() {
        // Enters selection mode and shows the bottom action bar in one step.
        adapter.setSelectionMode(true);
        updateBottomBarVisibility();
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return binding.bannerContainer;
    }

    @Override
    public void onDelete(RecycleBinFile recycleBinFile) {
        // Deleting a single file uses its own confirmation text and wraps the file in a
        // one-element list for deleteItems.
        if (adapter.getItemCount() == 0) {
            return;
        }

        if (dialog != null) {
            Dialog current = dialog;
            if (current.isShowing()) {
                return;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getHostContext()).title(R.string.title_delete
        ).content(R.string.msg_confirm_delete_recycle_bin_file
        ).negativeText(R.string.action_cancel
        ).positiveText(R.string.action_delete
        ).onPositive((dialog, which) -> {
            List arrayList = CollectionsKt.listOf(recycleBinFile);
            adapter.setSelectionMode(false);
            ((RecycleBinMvpPresenter) presenter).deleteItems(arrayList);
            EventTracker.logEvent("recycle_bin_delete");
        });

        dialog = builder.build();
        try {
            Dialog created = dialog;
            created.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected BasePresenter<?> createPresenter() {
        return new RecycleBinPresenter<>(this);
    }

    @Override
    protected void onStoragePermissionDenied() {
        // Without permission, the error view with its reload action replaces the content, and both
        // spinners stop so nothing appears to be pending.
        binding.errorView.container.setVisibility(View.VISIBLE);
        binding.emptyAdView.setVisibility(View.GONE);
        binding.moreMenuIcon.setVisibility(View.GONE);
        binding.loadingIndicator.hide();
        binding.refreshLayout.setRefreshing(false);
    }

    /**
     * Loads as soon as permission is granted, which covers the case where onCreate skipped the
     * load.
     */
    @Override
    protected void onStoragePermissionGranted() {
        ((RecycleBinMvpPresenter) presenter).loadItems();
    }

    @Override
    public void hideWaitDialog() {
        super.hideWaitDialog();

        // Clears both the centre indicator and the pull-to-refresh spinner, since either one may
        // have accompanied the load.
        binding.loadingIndicator.hide();
        binding.refreshLayout.setRefreshing(false);
    }

    @Override
    public void showWaitDialog() {
        super.showWaitDialog();

        binding.loadingIndicator.show();
    }

    @Override
    public void onRestore(RecycleBinFile recycleBinFile) {
        // Restoring a single file skips confirmation and goes straight to the presenter.
        List list = CollectionsKt.listOf(recycleBinFile);
        ((RecycleBinMvpPresenter) presenter).restoreItems(list);
        EventTracker.logEvent("recycle_bin_restore");
    }

    @Override
    public void onBackPressed() {
        // A pending selection must be confirmed as discarded before leaving.
        if (adapter.isSelectionMode()) {
            // In selection mode with nothing selected, back leaves the screen without asking.
            if (!adapter.getSelectedFiles().isEmpty()) {
                showDiscardDialog();
                return;
            }
        }
        super.onBackPressed();
    }

    private final void showDiscardDialog() {
        if (dialog != null) {
            Dialog current = dialog;
            if (current.isShowing()) {
                return;
            }
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getHostContext()).title(R.string.msg_discard_selected
        ).content(R.string.msg_confirm_discard_selected
        ).negativeText(R.string.action_no
        ).positiveText(R.string.action_yes
        ).onPositive((dialog, which) -> {
            // Selection mode is turned off before onBackPressed runs again, so the second call
            // skips the prompt and leaves the screen.
            adapter.setSelectionMode(false);
            onBackPressed();
        });

        dialog = builder.build();
        try {
            Dialog created = dialog;
            created.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Every clicked control plays the shared fade animation before its action runs.
        view.startAnimation(TranslationAnimator.fadeAnimation);

        switch (view.getId()) {
            case R.id.iv_delete:
                showDeleteSelectedDialog();
                break;
            case R.id.iv_select_all:
                adapter.toggleSelectAll();
                break;
            case R.id.iv_restore:
                showRestoreSelectedDialog();
                break;
            case R.id.iv_more_menu:
                showMoreMenu(view);
                break;
            case R.id.tv_reload:
                // The reload text loads only when permission is present; otherwise it returns
                // without loading.
                if (ensureStoragePermission()) {
                    ((RecycleBinMvpPresenter) presenter).loadItems();
                    break;
                } else
                    return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RecycleBinBinding inflate = RecycleBinBinding.inflate(getLayoutInflater());
        binding = inflate;
        setContentView(binding.getRoot());

        // The adapter receives this activity as its listener for the RecycleBinView callbacks.
        adapter = new RecycleBinAdapter(context, this);

        RecyclerView recyclerView = binding.itemList;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // The error view starts hidden, and in this class only onStoragePermissionDenied shows it.
        binding.errorView.container.setVisibility(View.GONE);
        binding.toolbar.setNavigationOnClickListener(v -> {
            onToolbarNavigate(this, v);
        });

        binding.refreshLayout.setOnRefreshListener(() -> {
            onRefreshRequested(this);
        });

        binding.moreMenuIcon.setOnClickListener(this);
        binding.deleteIcon.setOnClickListener(this);
        binding.selectAllIcon.setOnClickListener(this);
        binding.restoreIcon.setOnClickListener(this);
        binding.errorView.reloadText.setOnClickListener(this);

        // Without permission no load happens here; it happens later through
        // onStoragePermissionGranted or the reload action.
        if (ensureStoragePermission()) {
            ((RecycleBinMvpPresenter) presenter).loadItems();
        }
    }

    @Override
    public void showFiles(List<RecycleBinFile> data) {
        adapter.setFiles(data);

        // Once data arrives the pull-to-refresh spinner stops and any error view is hidden.
        binding.refreshLayout.setRefreshing(false);
        binding.errorView.container.setVisibility(View.GONE);

        // An empty list shows the empty view and makes the more menu INVISIBLE, which keeps its
        // layout space, whereas the permission-denied path uses GONE.
        if (data.isEmpty()) {
            binding.emptyAdView.setVisibility(View.VISIBLE);
            binding.moreMenuIcon.setVisibility(View.INVISIBLE);
        } else {
            binding.emptyAdView.setVisibility(View.GONE);
            binding.moreMenuIcon.setVisibility(View.VISIBLE);
        }
    }
}
