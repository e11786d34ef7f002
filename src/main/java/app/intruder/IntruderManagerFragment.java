/*
 * Lists captured intruder photos in a grid. The user can open them full-screen in a pager, select
 * and delete them, share one, or see its size and date. Both views read the single paths list:
 * showPaths refills it in place from the presenter and notifies the grid adapter, and a new pager
 * adapter is built on the same list each time the viewer opens. Whether the pager is visible
 * decides which bars, menu items and delete message apply, and selectionMode adds the bottom bar
 * in grid mode. Loading checks storage permission before asking the presenter for files.
 */
package app.intruder;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;

import app.binding.IntruderManagerBinding;
import app.mvp.BaseFragment;
import app.mvp.BasePresenter;
import app.util2.PermissionUtils;
import app.util2.VaultAppUtils;

import prefs.AppPrefs;

import common.CollectionUtils;
import common.PermissionHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntruderManagerFragment extends BaseFragment<IntruderView> implements IntruderDataView, IntruderPhotoAdapter.OnPhotoClickListener, SwipeRefreshLayout.OnRefreshListener {
    private IntruderPhotoAdapter adapter;
    private IntruderManagerBinding binding;
    private Menu menu;
    /**
     * The same list object goes to the grid adapter and to every pager adapter, and it is cleared
     * and refilled in place rather than replaced.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * The one dialog this fragment shows at a time; each builder first checks that it is not
     * already showing.
     */
    private MaterialDialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True while grid items can be checked; forced back to false whenever paths is empty.
     */
    private boolean selectionMode;
    /**
     * Runs 1500 ms after scheduleHideBars to hide the viewer's toolbar and bottom bar, and does
     * nothing if the bottom bar was already hidden by then.
     */
    private final Runnable hideBarsRunnable = new Runnable() {
        @Override
        public void run() {
            if (IntruderManagerFragment.this.binding.bottomBar != null && IntruderManagerFragment.this.binding.bottomBar.getVisibility() == View.VISIBLE) {
                IntruderManagerFragment.this.binding.toolbar.setVisibility(View.GONE);
                IntruderManagerFragment.this.binding.bottomBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Skipped while another dialog is showing; the message has two lines, size then date, each
     * after its localized label.
     */
    private void showFileInfoDialog(String fileName, String fileSize, String dateCreated) {
        Dialog dialog = this.dialog;
        if (dialog == null || !dialog.isShowing()) {
            String strLblSize = getString(R.string.lbl_file_size);
            String strDateCreated = getString(R.string.lbl_date_created);
            StringBuilder msg = new StringBuilder();
            msg.append(strLblSize);
            msg.append(": ");
            msg.append(fileSize);
            msg.append("\n");
            msg.append(strDateCreated);
            msg.append(": ");
            msg.append(dateCreated);
            this.dialog = new MaterialDialog.Builder(this.context).title(fileName).content(msg.toString()).positiveText(R.string.action_ok).build();
            this.dialog.show();
        }
    }

    /**
     * Call after any change to pager visibility or selectionMode. In the viewer the edit action is
     * hidden; in the grid it is shown and the toolbar is restored with the manager title, since
     * the viewer may have hidden it. The icon is a close icon while selecting and an edit icon
     * otherwise. Without a menu, only the view visibility is updated.
     */
    private void updateMenuItems() {
        if (this.menu != null) {
            if (this.binding.viewPager.getVisibility() == View.VISIBLE) {
                this.menu.findItem(R.id.action_edit).setVisible(false);
            } else {
                this.menu.findItem(R.id.action_edit).setVisible(true);
                this.binding.toolbar.setVisibility(View.VISIBLE);
                this.binding.toolbar.setTitle(getString(R.string.lbl_intruder_manager));
            }
            if (this.selectionMode) {
                this.menu.findItem(R.id.action_edit).setIcon(R.drawable.ic_close_black_24dp);
            } else {
                this.menu.findItem(R.id.action_edit).setIcon(R.drawable.square_edit_outline);
            }
        }
        updateViewVisibility();
    }

    /**
     * With three paths selected, this gives the confirm text, then the lower-cased delete action,
     * 3, the plural files label and the selected label. Only a count above one uses the plural
     * label, so 0 or 1 gets the singular.
     */
    private String buildDeleteMessage() {
        StringBuilder sb = new StringBuilder(getString(R.string.msg_confirm));
        int size = this.adapter.getSelectedPaths().size();
        String fileDesc = getString(R.string.lbl_file);
        if (size > 1) {
            fileDesc = getString(R.string.lbl_files);
        }
        String action = getString(R.string.action_delete).toLowerCase();
        sb.append(" ").append(action).append(" ").append(size);
        sb.append(" ").append(fileDesc).append(" ").append(getString(R.string.lbl_selected));
        return sb.toString();
    }

    /**
     * A null or empty selection only shows a toast. In the viewer, the count-based text is
     * replaced by a one-file message, because the caller passes just the current page. Confirming
     * hands the same list to the presenter's deleteFiles.
     */
    private void confirmDelete(List<String> selectedPaths) {
        if (CollectionUtils.isEmpty(selectedPaths)) {
            ToastUtils.showLong(this.context.getString(R.string.msg_media_item_selected_empty));
            return;
        }
        Dialog dialog = this.dialog;
        if (dialog == null || !dialog.isShowing()) {
            MaterialDialog.Builder b = new MaterialDialog.Builder(this.context).title(getString(R.string.lbl_delete_file));
            String msg = buildDeleteMessage();
            if (this.binding.viewPager.getVisibility() == View.VISIBLE) {
                msg = getString(R.string.msg_confirm_delete_this_file);
            }
            this.dialog = b.content(msg).negativeText(R.string.action_cancel).positiveText(R.string.action_delete).onPositive((confirmDialog, action) -> deleteFiles(selectedPaths, confirmDialog, action)).build();
            this.dialog.show();
        }
    }

    /**
     * Removing the pending runnable first restarts the 1500 ms countdown instead of queuing a
     * second hide.
     */
    private void scheduleHideBars() {
        this.handler.removeCallbacks(this.hideBarsRunnable);
        this.handler.postDelayed(this.hideBarsRunnable, 1500);
    }

    /**
     * Deletes only the page the viewer is showing, wrapped in a one-item list; if the lookup
     * throws, the error is printed and no dialog opens.
     */
    private void onDeleteClick() {
        if (!CollectionUtils.isEmpty(this.paths)) {
            try {
                List<String> arrayList = new ArrayList<>();
                arrayList.add(this.paths.get(this.binding.viewPager.getCurrentItem()));
                confirmDelete(arrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flips selection mode, but an empty list always leaves it off: with no paths, a previous true
     * or false both end as false. The menu and bars are updated before the adapter learns the new
     * mode, and then the bottom bar follows the mode.
     */
    private void toggleSelectionMode() {
        this.selectionMode = !this.selectionMode;
        if (CollectionUtils.isEmpty(this.paths)) {
            this.selectionMode = false;
        }
        updateMenuItems();
        this.adapter.setSelectionMode(this.selectionMode);
        if (this.selectionMode) {
            this.binding.bottomBar.setVisibility(View.VISIBLE);
        } else {
            this.binding.bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search by string equality; returns 0 when the path is absent, so showViewer("") opens
     * at the first page.
     */
    private int indexOfPath(String str) {
        for (int i = 0; i < this.paths.size(); i++) {
            if (TextUtils.equals(this.paths.get(i), str)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The current pager page picks the file; its name without extension becomes the dialog title,
     * and its last-modified time is shown as yyyy-MM-dd HH:mm:ss.
     */
    private void showCurrentFileInfo() {
        if (!CollectionUtils.isEmpty(this.paths)) {
            File file = new File(this.paths.get(this.binding.viewPager.getCurrentItem()));
            showFileInfoDialog(FileUtils.getFileNameNoExtension(file), FileUtils.getSize(file), CollectionUtils.formatDate(FileUtils.getFileLastModified(file), "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Starts in grid mode with the pager and the empty view hidden. The grid has 4 columns in
     * landscape and 2 in portrait, decided once here. The four bottom-bar icons all go through
     * onClick.
     */
    private void setupViews() {
        this.adapter = new IntruderPhotoAdapter(this.context, this.paths, this);
        if (ScreenUtils.isLandscape()) {
            this.binding.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 4));
        } else {
            this.binding.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 2));
        }
        this.binding.recyclerView.setAdapter(this.adapter);
        this.binding.swipeRefreshLayout.setVisibility(View.VISIBLE);
        this.binding.viewPager.setVisibility(View.GONE);
        this.binding.viewEmptyData.setVisibility(View.GONE);
        this.binding.toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        this.binding.ivSelectAll.setOnClickListener(this);
        this.binding.ivDelete.setOnClickListener(this);
        this.binding.ivShare.setOnClickListener(this);
        this.binding.ivInfo.setOnClickListener(this);
        this.binding.swipeRefreshLayout.setOnRefreshListener(this);
        this.binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The toolbar title follows the selected page, built from that file's name.
                IntruderManagerFragment.this.binding.toolbar.setTitle(VaultAppUtils.formatFileNameDate(IntruderManagerFragment.this.context, FileUtils.getFileName(IntruderManagerFragment.this.paths.get(position))));
            }
        });
    }

    /**
     * Only the list is used; the dialog and action come from the positive-button callback's
     * signature.
     */
    private void deleteFiles(List list, MaterialDialog dialog, DialogAction action) {
        this.presenter.deleteFiles(list);
    }

    private void onBackClick(View v) {
        getBaseActivity().onBackPressed();
    }

    /**
     * Shows or hides the toolbar and bottom bar together, depending on whether the bottom bar is
     * visible now.
     */
    private void toggleBars() {
        View v = this.binding.bottomBar;
        if (v != null) {
            if (v.getVisibility() == View.VISIBLE) {
                this.binding.toolbar.setVisibility(View.GONE);
                this.binding.bottomBar.setVisibility(View.GONE);
                return;
            }
            this.binding.toolbar.setVisibility(View.VISIBLE);
            this.binding.bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The toggle is posted to the bottom bar, so it runs later on the UI thread rather than inside
     * the caller.
     */
    public void toggleBarsLater() {
        View v = this.binding.bottomBar;
        if (v != null) {
            v.post(() -> toggleBars());
        }
    }

    public static IntruderManagerFragment newInstance() {
        Bundle args = new Bundle();
        IntruderManagerFragment fragment = new IntruderManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * In the viewer the bottom bar always shows, with share and info but no select-all. In the
     * grid the bar shows only in selection mode and offers select-all.
     */
    private void updateViewVisibility() {
        if (this.binding.viewPager.getVisibility() == View.VISIBLE) {
            this.binding.bottomBar.setVisibility(View.VISIBLE);
            this.binding.ivSelectAll.setVisibility(View.GONE);
            this.binding.ivShare.setVisibility(View.VISIBLE);
            this.binding.ivInfo.setVisibility(View.VISIBLE);
            return;
        }
        this.binding.bottomBar.setVisibility(View.GONE);
        this.binding.ivSelectAll.setVisibility(View.VISIBLE);
        this.binding.ivShare.setVisibility(View.GONE);
        this.binding.ivInfo.setVisibility(View.GONE);
        if (this.selectionMode) {
            this.binding.bottomBar.setVisibility(View.VISIBLE);
        }
    }

    private void shareCurrentFile() {
        if (!CollectionUtils.isEmpty(this.paths)) {
            String str = this.paths.get(this.binding.viewPager.getCurrentItem());
            VaultAppUtils.shareFile(this.context, new File(str));
        }
    }

    /**
     * Switches from grid to pager. A fresh adapter over the shared paths list is set on every
     * call, so a refilled list is picked up when showPaths calls this again.
     */
    private void showViewer(String path) {
        this.binding.swipeRefreshLayout.setVisibility(View.GONE);
        this.binding.viewPager.setVisibility(View.VISIBLE);
        updateMenuItems();
        PagerAdapter pagerAdapter = new PhotoPagerAdapter(getChildFragmentManager(), 1, this.paths);
        this.binding.viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        if (!CollectionUtils.isEmpty(this.paths)) {
            this.binding.viewPager.setCurrentItem(indexOfPath(path));
            this.binding.toolbar.setTitle(VaultAppUtils.formatFileNameDate(this.context, FileUtils.getFileName(this.paths.get(indexOfPath(path)))));
        }
    }

    /**
     * The manager screen has no selfie controls, so this callback is ignored.
     */
    @Override
    public void showSelfieState(boolean enabled, String summary) {
    }

    /**
     * Delete acts on the viewer's current page; edit toggles selection mode; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            onDeleteClick();
            return true;
        } else if (id != R.id.action_edit) {
            return super.onOptionsItemSelected(item);
        } else {
            toggleSelectionMode();
            return true;
        }
    }

    /**
     * For request 1003 the storage permission is re-read rather than taken from grantResults. A
     * denial shows a toast and the empty state, and a grant retries loadFiles.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1003) {
            if (!PermissionUtils.hasStoragePermission(this.context)) {
                ToastUtils.showLong(getString(R.string.msg_alert_not_grant_storage_permissions));
                updateEmptyState(new ArrayList<>());
                return;
            }
            loadFiles();
        }
    }

    /**
     * Reloads on each return to the screen only when permission is already held; asking for it is
     * left to loadFiles.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PermissionUtils.hasStoragePermission(this.context)) {
            this.presenter.loadFiles();
        }
    }

    /**
     * Views are set up before loading, so the adapter exists before any result reaches showPaths.
     * Opening the screen also clears the new-intruder flag.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        loadFiles();
        AppPrefs.setHasNewIntruder(this.context, false);
    }

    // Leaves the full-screen viewer if it is open; returns false when the back press was consumed
    @Override
    public boolean isPresenterEnabled() {
        View view = this.binding.viewPager;
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return true;
        }
        this.binding.swipeRefreshLayout.setVisibility(View.VISIBLE);
        this.binding.viewPager.setVisibility(View.GONE);
        updateMenuItems();
        // updateEmptyState skips its work while the pager is visible, so the grid's empty view and
        // menu are brought up to date here once the pager is hidden.
        updateEmptyState(this.paths);
        return false;
    }

    @Override
    public void onRefresh() {
        loadFiles();
    }

    /**
     * Both intruder fragments create this same presenter type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return new IntruderSettingsPresenter<>(getContext());
    }

    /**
     * Does nothing while the pager is visible. A null or empty list shows the empty view and hides
     * the edit and delete actions; otherwise the empty view is hidden and the menu refreshed. In
     * landscape, hide() is then called on the empty view whichever branch ran.
     */
    public void updateEmptyState(List list) {
        if (this.binding.viewPager.getVisibility() != View.VISIBLE) {
            if (CollectionUtils.isEmpty(list)) {
                this.binding.viewEmptyData.setVisibility(View.VISIBLE);
                this.binding.viewEmptyData.show();
                LogUtils.d("viewEmptyData");
                Menu menu = this.menu;
                if (menu != null) {
                    menu.findItem(R.id.action_edit).setVisible(false);
                    this.menu.findItem(R.id.action_delete).setVisible(false);
                }
            } else {
                this.binding.viewEmptyData.setVisibility(View.GONE);
                updateMenuItems();
            }
            if (ScreenUtils.isLandscape() && this.binding.viewEmptyData != null) {
                this.binding.viewEmptyData.hide();
            }
        }
    }

    /**
     * Stops the refresh spinner and copies the new list into the shared paths, with null counting
     * as empty. If the viewer is open, an empty list closes it; otherwise the viewer is rebuilt
     * and the old page kept, clamped to the last one. For example, viewing page 4 of 5 when one
     * file disappears leaves 4 items, so page 3 is shown. In the grid, an empty list ends
     * selection mode.
     */
    @Override
    public void showPaths(List<String> paths) {
        if (this.binding.swipeRefreshLayout.isRefreshing()) {
            this.binding.swipeRefreshLayout.setRefreshing(false);
        }
        this.paths.clear();
        if (paths != null) {
            this.paths.addAll(paths);
        }
        this.adapter.notifyDataSetChanged();
        if (this.binding.viewPager.getVisibility() == View.VISIBLE) {
            if (CollectionUtils.isEmpty(paths)) {
                isPresenterEnabled();
            } else {
                int pos = this.binding.viewPager.getCurrentItem();
                showViewer("");
                if (pos >= this.paths.size()) {
                    pos = this.paths.size() - 1;
                }
                this.binding.viewPager.setCurrentItem(pos);
            }
        } else if (CollectionUtils.isEmpty(paths)) {
            toggleSelectionMode();
        }
        updateEmptyState(paths);
    }

    /**
     * Below Android 11 the runtime storage permission is requested; from Android 11 on, the
     * activity's all-files dialog is shown instead. Either way the refresh spinner is stopped and
     * nothing loads until a later call finds the permission granted.
     */
    public void loadFiles() {
        if (!PermissionUtils.hasStoragePermission(this.context)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                PermissionHelper.requestStoragePermission(this);
            } else {
                getBaseActivity().showAllFilesPermissionDialog();
            }
            if (this.binding.swipeRefreshLayout.isRefreshing()) {
                this.binding.swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        this.presenter.loadFiles();
    }

    /**
     * Opens the tapped photo with the toolbar visible and starts the auto-hide timer.
     */
    @Override
    public void onPhotoClick(String path) {
        showViewer(path);
        this.binding.toolbar.setVisibility(View.VISIBLE);
        scheduleHideBars();
    }

    /**
     * Delete in the viewer removes the current page; in the grid it removes the adapter's selected
     * paths.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_delete) {
            if (this.binding.viewPager.getVisibility() == View.VISIBLE) {
                onDeleteClick();
            } else {
                confirmDelete(this.adapter.getSelectedPaths());
            }
        } else if (id == R.id.iv_info) {
            showCurrentFileInfo();
        } else if (id == R.id.iv_select_all) {
            this.adapter.selectAll();
        } else if (id == R.id.iv_share) {
            shareCurrentFile();
        }
    }

    /**
     * The menu is kept so later state changes can update its items; until this runs, menu is null
     * and those updates are skipped.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_intruder_manager, menu);
        this.menu = menu;
        updateMenuItems();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The options menu is enabled and the toolbar becomes the activity's action bar before the
     * view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = IntruderManagerBinding.inflate(inflater, container, false);
        setHasOptionsMenu(true);
        getBaseActivity().setSupportActionBar(this.binding.toolbar);
        return this.binding.getRoot();
    }

    /**
     * Drops any pending hide, so it cannot run after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
    }
}
