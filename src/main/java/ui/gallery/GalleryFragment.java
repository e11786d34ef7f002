/*
 * Lets the user pick media folders or single files from device storage and hand them to
 * LockMediaService to be moved into the vault. GalleryPresenterImpl loads folders in the
 * background and calls back showFolders, showMediaItems or showError. One RecyclerView swaps
 * between folderAdapter and mediaAdapter, and the visibility of rlToolbarGalleryFolder marks
 * whether a single folder is open. On the done button, the chosen items get an SD card access
 * check off the main thread, and then the service either starts or access is asked for first. The
 * binding is created in onCreateView, the adapters in onViewCreated and the menu in
 * onCreateOptionsMenu, so menu updates do nothing until the menu exists.
 */
package ui.gallery;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.MediaFolder;
import com.studio.vault.data.models.MediaObj;
import com.studio.vault.services.vault.LockMediaService;
import com.studio.vault.ui.custom.EmptyDataView;

import app.binding.FragmentMediaBinding;
import app.files.FolderItem;
import app.intro.GrantPermissionFragment;
import app.mvp.BaseFragment;
import app.mvp.BasePresenter;
import prefs.AppPrefs;
import storage.PathRule;
import storage.StorageUtils;
import common.CollectionUtils;
import utils.Logger;
import common.PermissionHelper;
import app.util2.PermissionUtils;
import app.util2.VaultAppUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("RestrictedApi")
public class GalleryFragment extends BaseFragment<GalleryPresenter> implements GalleryView {

    /**
     * These are the backing lists handed to the adapters in setupViews; showFolders and
     * showMediaItems clear and refill these same instances instead of replacing them.
     */
    private final List<MediaFolder> folders = new ArrayList<>();
    private final List<MediaObj> mediaItems = new ArrayList<>();
    /**
     * Filled only in onRequestAccessConfirm with the items waiting for storage access, and cleared
     * when a new move starts or when files are sent to the vault.
     */
    private final List<MediaObj> selectedItems = new ArrayList<>();

    private FolderAdapter folderAdapter;
    private MediaAdapter mediaAdapter;
    private Menu menu;
    private FragmentMediaBinding binding;
    private MaterialDialog confirmDialog;
    /**
     * Set only from EXTRA_PRIVATE_FOLDER; when present, moveFilesToVault sends plain paths for
     * this folder instead of media objects.
     */
    private FolderItem privateFolder;
    /**
     * Read from EXTRA_MEDIA_TYPE in onCreateView and 0 when there are no arguments; the value 2
     * switches media items to a single-column list and is passed as a flag to both adapters.
     */
    private int mediaType = 0;
    private EmptyDataView emptyView;

    public GalleryFragment() {
    }

    /**
     * Both factories store the type under EXTRA_MEDIA_TYPE, which onCreateView and
     * GalleryPresenterImpl.loadData both read from the same arguments Bundle.
     */
    public static GalleryFragment newInstance(int mediaType) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_MEDIA_TYPE", mediaType);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static GalleryFragment newInstance(int mediaType, FolderItem privateFolder) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_MEDIA_TYPE", mediaType);
        args.putSerializable("EXTRA_PRIVATE_FOLDER", privateFolder);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Select all folders
     */
    private void selectAllFolders() {
        folderAdapter.selectAll();
        updateToolbar();
    }

    private void selectAllMedia() {
        mediaAdapter.selectAll();
    }

    /**
     * Flips folder multi-select on or off; updateToolbar then relabels the menu entry and shows
     * the done button only while selecting.
     */
    private void toggleFolderSelection() {
        folderAdapter.setSelectMode(!folderAdapter.isSelectMode());
        updateToolbar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the scroll listeners added to the list so none outlive the destroyed view.
        binding.rvGallery.clearOnScrollListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_select_folder:
                toggleFolderSelection();
                return true;
            case R.id.action_select_all_item:
                selectAllMedia();
                return true;
            case R.id.action_select_all:
                selectAllFolders();
                return true;
            case R.id.action_tips:
                // Builds a two-line message: the general tip, then the current rule label followed
                // by the move or copy action name, chosen by AppPrefs.isMoveMode.
                String tips = String.format("%s\n%s %s", getString(R.string.msg_tips_move_files_to_vault),
                        getString(R.string.lbl_current_rule), getString(AppPrefs.isMoveMode(context) ? R.string.action_move_files : R.string.action_copy_files));
                getBaseActivity().showInfoDialog(getString(R.string.lbl_moving_files_to_vault), tips);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFolderClick(MediaFolder item) {
        // The folder header must be visible before updateMenuItems runs, because that method uses
        // its visibility to pick which selection actions to show; setCurrentFolder in turn makes
        // the presenter call showMediaItems.
        showFolder(item);
        presenter.setCurrentFolder(item);
        updateMenuItems();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        presenter.loadData(getArguments());
    }

    /**
     * Acts as a back handler. It returns false when it used the press, either by popping an added
     * fragment (and restoring the toolbar and done button hidden in onRequestAccessConfirm) or by
     * leaving an open folder. It returns true only when the caller may leave the screen.
     */
    @Override
    public boolean isPresenterEnabled() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            binding.toolbar.setVisibility(View.VISIBLE);
            binding.fabDone.setVisibility(View.VISIBLE);
            getFragmentManager().popBackStack();
            return false;
        }
        if (binding.rlToolbarGalleryFolder.getVisibility() == View.VISIBLE) {
            exitSelectionMode();
            return false;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        presenter.reloadMedia();
        binding.subviewError.container.setVisibility(View.GONE);
        binding.indicatorLoading.hide();
    }

    @Override
    protected BasePresenter createPresenter() {
        return new GalleryPresenterImpl(getContext());
    }

    @Override
    public void updateToolbar() {
        // Does nothing until both the options menu and folderAdapter exist, so it can be called
        // before onCreateOptionsMenu has run.
        if (menu != null && folderAdapter != null) {
            if (folderAdapter.isSelectMode()) {
                binding.fabDone.setVisibility(View.VISIBLE);
                menu.findItem(R.id.action_select_folder).setTitle(R.string.action_cancel_select_folder);
            } else {
                binding.fabDone.setVisibility(View.GONE);
                menu.findItem(R.id.action_select_folder).setTitle(R.string.action_select_folder);
            }
            // The select-all entry switches its label between select and deselect depending on
            // whether every folder is selected.
            if (folderAdapter.isAllSelected()) {
                menu.findItem(R.id.action_select_all).setTitle(R.string.action_deselect_all);
            } else {
                menu.findItem(R.id.action_select_all).setTitle(R.string.action_select_all);
            }
        }
    }

    @Override
    public void showFolders(List<MediaFolder> items) {
        // Clears first, refills after the adapter is attached and notifies once; the empty state
        // and the menu are updated last because both read folders.
        folders.clear();
        binding.indicatorLoading.hide();
        if (binding.swipeRefreshLayout.isRefreshing()) {
            binding.swipeRefreshLayout.setRefreshing(false);
        }
        binding.rvGallery.setVisibility(View.VISIBLE);
        // Going back to folders resets the grid, which undoes the linear layout that
        // showMediaItems may have set for type 2.
        updateLayoutManager();
        binding.rvGallery.setAdapter(folderAdapter);
        folders.addAll(items);
        folderAdapter.notifyDataChanged();
        updateEmptyState();
        updateMenuItems();
    }

    @Override
    public void showError(String msg) {
        if (binding.swipeRefreshLayout.isRefreshing()) {
            binding.swipeRefreshLayout.setRefreshing(false);
        }
        // Hides the list and shows the error panel with its reload button; msg is not displayed.
        binding.rvGallery.setVisibility(View.GONE);
        binding.indicatorLoading.hide();
        binding.subviewError.container.setVisibility(View.VISIBLE);
    }

    private void updateLayoutManager() {
        // Uses a grid of 4 columns in landscape and 2 in portrait; it runs again whenever the
        // folder adapter is reattached.
        if (ScreenUtils.isLandscape()) {
            binding.rvGallery.setLayoutManager(new GridLayoutManager(context, 4));
        } else {
            binding.rvGallery.setLayoutManager(new GridLayoutManager(context, 2));
        }
    }

    @Override
    public void showMediaItems(List<MediaObj> items) {
        mediaItems.clear();
        binding.indicatorLoading.hide();
        if (binding.swipeRefreshLayout.isRefreshing()) {
            binding.swipeRefreshLayout.setRefreshing(false);
        }
        binding.fabDone.setVisibility(View.VISIBLE);
        binding.rvGallery.setVisibility(View.VISIBLE);
        // Only type 2 changes the layout here; other types keep the folder grid's manager, so
        // their media items appear in the same 2 or 4 column grid.
        if (mediaType == 2) {
            // Select media -> show as list
            binding.rvGallery.setLayoutManager(new LinearLayoutManager(context));
        }
        binding.rvGallery.setAdapter(mediaAdapter);
        mediaItems.addAll(items);
        mediaAdapter.notifyDataChanged();
        // This empty state only toggles frEmptyData and does not call emptyView.show as
        // updateEmptyState does.
        if (mediaItems.isEmpty()) {
            binding.frEmptyData.setVisibility(View.VISIBLE);
        } else {
            binding.frEmptyData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_gallery_select, menu);
        // Kept so updateToolbar and updateMenuItems can change the items later; until this runs
        // both skip their work.
        this.menu = menu;
        updateMenuItems();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns from an open folder to the folder grid; clearing the presenter's current folder
     * stops later reloads in onFoldersLoaded from reopening it.
     */
    void exitSelectionMode() {
        binding.rlToolbarGalleryFolder.setVisibility(View.GONE);
        binding.fabDone.setVisibility(View.GONE);
        presenter.setCurrentFolder(null);
        updateLayoutManager();
        binding.rvGallery.setAdapter(folderAdapter);
        updateMenuItems();
    }

    @Override
    public void setToolbarTitle(String title) {
        binding.toolbar.setTitle(title);
    }

    private void setupViews() {
        // The adapters are built here, after onCreateView has read mediaType, so the type 2 flag
        // they receive matches the arguments.
        mediaAdapter = new MediaAdapter(context, mediaItems, mediaType == 2, this);
        folderAdapter = new FolderAdapter(context, folders, mediaType == 2, this);
        updateLayoutManager();
        binding.rvGallery.setAdapter(folderAdapter);

        emptyView = new EmptyDataView(context);
        binding.frEmptyData.addView(emptyView);

        // Sets the start state: spinner on, with the error panel, empty panel, folder header and
        // done button hidden until the presenter's first result arrives.
        binding.indicatorLoading.show();
        binding.subviewError.container.setVisibility(View.GONE);
        binding.frEmptyData.setVisibility(View.GONE);
        binding.rlToolbarGalleryFolder.setVisibility(View.GONE);
        binding.fabDone.setVisibility(View.GONE);

        // The fragment gets swipe refreshes through GalleryView's OnRefreshListener, which leads
        // to onRefresh.
        binding.swipeRefreshLayout.setOnRefreshListener(this);
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        binding.fabDone.setOnClickListener(this::onMoveClick);
        binding.subviewError.reloadText.setOnClickListener(this::onRetryClick);
        binding.ivBackGallery.setOnClickListener(this::onCancelClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMediaBinding.inflate(inflater, container, false);
        // The binding's toolbar becomes the action bar, so the inflated options menu appears in
        // it.
        getBaseActivity().setSupportActionBar(binding.toolbar);
        if (getArguments() != null) {
            mediaType = getArguments().getInt("EXTRA_MEDIA_TYPE");
        }
        if (getArguments() != null && getArguments().containsKey("EXTRA_PRIVATE_FOLDER")) {
            privateFolder = (FolderItem) getArguments().getSerializable("EXTRA_PRIVATE_FOLDER");
        }
        return binding.getRoot();
    }

    private void updateEmptyState() {
        // An error panel takes priority, so the empty view is never shown over it.
        if (binding.subviewError.container.getVisibility() == View.VISIBLE) {
            return;
        }
        if (folders.isEmpty()) {
            binding.frEmptyData.setVisibility(View.VISIBLE);
            emptyView.show();
        } else {
            binding.frEmptyData.setVisibility(View.GONE);
        }
        // In landscape the empty view's contents are hidden even when there are no folders, while
        // frEmptyData itself stays visible.
        if (ScreenUtils.isLandscape() && emptyView != null) {
            emptyView.hide();
        }
    }

    private void updateMenuItems() {
        if (menu != null) {
            // Inside a folder only the select-all-items action is offered; on the folder list the
            // folder selection actions appear only when at least one folder exists.
            if (binding.rlToolbarGalleryFolder.getVisibility() == View.VISIBLE) {
                menu.findItem(R.id.action_select_folder).setVisible(false);
                menu.findItem(R.id.action_select_all).setVisible(false);
                menu.findItem(R.id.action_select_all_item).setVisible(true);
            } else {
                menu.findItem(R.id.action_select_all_item).setVisible(false);
                if (!CollectionUtils.isEmpty(folders)) {
                    menu.findItem(R.id.action_select_folder).setVisible(true);
                    menu.findItem(R.id.action_select_all).setVisible(true);
                } else {
                    menu.findItem(R.id.action_select_folder).setVisible(false);
                    menu.findItem(R.id.action_select_all).setVisible(false);
                }
            }
        }
    }

    /**
     * Below API 30, items under a restricted path need SD card access first.
     */
    private boolean checkMediaPermission(List<MediaObj> items) {
        // Below Android 11 and without SD card access, the check fails as soon as any item path
        // starts with a prefix from StorageUtils.getPathRules. For example, with a rule prefix P,
        // ten items with one path under P return false. On API 30 and above it always returns
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !StorageUtils.hasSdCardAccess(context)) {
            List<PathRule> pathRules = StorageUtils.getPathRules(context);
            for (MediaObj item : items) {
                if (VaultAppUtils.startsWithAnyPrefix(pathRules, item.getPath())) {
                    return false;
                }
            }
        }
        return true;
    }

    @SuppressLint("CheckResult")
    void moveSelectedItems() {
        // A hidden header means the folder list is showing, so the selection is whole folders
        // whose media lists are merged; otherwise the individually selected media items are used.
        boolean isOwner = binding.rlToolbarGalleryFolder.getVisibility() == View.GONE;
        List<MediaObj> items = new ArrayList<>();
        if (isOwner) {
            List<MediaFolder> selected = folderAdapter.getSelectedFolders();
            // An empty selection only shows a toast and returns before the wait dialog opens, so
            // no dialog is left to close.
            if (CollectionUtils.isEmpty(selected)) {
                ToastUtils.showLong(context.getString(R.string.msg_folder_selected_empty));
                return;
            }
            for (MediaFolder folder : selected) {
                items.addAll(folder.getMediaObjList());
            }
        } else {
            List<MediaObj> selected = mediaAdapter.getSelectedItems();
            if (CollectionUtils.isEmpty(selected)) {
                ToastUtils.showLong(context.getString(R.string.msg_media_item_selected_empty));
                return;
            }
            items.addAll(selected);
        }
        selectedItems.clear();
        showWaitDialog();
        // The permission check runs on the io scheduler and its result comes back on the main
        // thread, where onPermissionResult or onPermissionError closes the wait dialog opened just
        // above.
        Single.<Boolean>create(emitter -> checkPermissionAsync(items, emitter)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(granted -> onPermissionResult(items, granted), this::onPermissionError);

    }

    private void checkPermissionAsync(List<MediaObj> items, SingleEmitter<Boolean> emitter) throws Exception {
        emitter.onSuccess(checkMediaPermission(items));
    }

    private void onPermissionResult(List<MediaObj> items, Boolean granted) throws Exception {
        // With access granted the move starts at once; otherwise the access dialog is shown. The
        // wait dialog is closed in both cases.
        if (granted) {
            moveFilesToVault(items);
        } else {
            showGrantPermissionDialog(items);
        }
        hideWaitDialog();
    }

    private void onPermissionError(Throwable e) throws Exception {
        hideWaitDialog();
        Logger.error(e.getMessage());
    }

    private void showGrantPermissionDialog(List<MediaObj> items) {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs;
        // each new dialog keeps the items of its own request.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new MaterialDialog.Builder(context)
                    .title(getString(R.string.lbl_grant_sdcard_permission))
                    .content(getString(R.string.msg_explain_grant_sdcard_permission))
                    .negativeText(R.string.action_cancel)
                    .onNegative((dialog1, which) -> onGrantPermissionConfirm(items, dialog1, which))
                    .positiveText(R.string.action_ok)
                    .onPositive((dialog1, which) -> onRequestAccessConfirm(items, dialog1, which))
                    .build();
            confirmDialog.show();
        }
    }

    private void onGrantPermissionConfirm(List<MediaObj> items, MaterialDialog dialog, DialogAction which) {
        moveFilesToVault(items);
    }

    private void onRequestAccessConfirm(List<MediaObj> items, MaterialDialog dialog, DialogAction which) {
        selectedItems.clear();
        selectedItems.addAll(items);
        // Either shows the explanatory GrantPermissionFragment on the back stack, hiding the
        // toolbar and done button until isPresenterEnabled pops it, or asks for SD card access
        // directly.
        if (AppPrefs.shouldShowGrantPermission(context)) {
            binding.toolbar.setVisibility(View.GONE);
            binding.fabDone.setVisibility(View.GONE);
            FragmentUtils.add(getFragmentManager(), GrantPermissionFragment.newInstance(), R.id.fragment_container, true, R.anim.fade_in, R.anim.fade_out);
        } else {
            StorageUtils.requestSdCardAccess(getBaseActivity());
        }
    }

    private void showFolder(MediaFolder item) {
        binding.rlToolbarGalleryFolder.setVisibility(View.VISIBLE);
        binding.tvGalleryFolder.setText(item.getPath());
    }

    private void moveFilesToVault(List<MediaObj> items) {
        if (getActivity() != null) {
            PermissionUtils.requestNotificationPermissionIfNeeded(getActivity());
        }
        // With a private folder, only path strings go to startLockFiles for that folder; otherwise
        // the MediaObj list goes to startLockMedia.
        if (privateFolder != null) {
            List<String> paths = new ArrayList<>();
            for (MediaObj mediaObj : items) {
                paths.add(mediaObj.getPath());
            }
            LockMediaService.startLockFiles(context, privateFolder, paths);
        } else {
            LockMediaService.startLockMedia(context, items);
        }
        ToastUtils.showLong(context.getString(R.string.msg_start_move_files_to_vault));
        // After the service starts, the selection UI is reset and the screen is left through
        // handleBackPress.
        binding.rlToolbarGalleryFolder.setVisibility(View.GONE);
        binding.fabDone.setVisibility(View.GONE);
        selectedItems.clear();
        handleBackPress();
    }

    private void onNavigationClick(View view) {
        // Back goes on to the activity only when isPresenterEnabled reports that nothing used the
        // press.
        if (!isPresenterEnabled()) {
            return;
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private void onMoveClick(View view) {
        moveSelectedItems();
    }

    private void onRetryClick(View view) {
        loadMedia();
    }

    public void loadMedia() {
        // Without storage permission it asks for the legacy permission below Android 11 and shows
        // the all-files dialog otherwise; no load starts in that case, so a later retry or refresh
        // is needed.
        if (!PermissionUtils.hasStoragePermission(context)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                PermissionHelper.requestStoragePermission(getContext());
            } else {
                getBaseActivity().showAllFilesPermissionDialog();
            }
        } else {
            binding.subviewError.container.setVisibility(View.GONE);
            binding.indicatorLoading.show();
            presenter.loadData(getArguments());
        }
    }

    private void onCancelClick(View view) {
        exitSelectionMode();
    }

    private void handleBackPress() {
        // If showImportantNoteDialog returns true, leaving waits for onDialogDismiss; otherwise
        // the activity's back action runs at once.
        if (getActivity() != null && !getBaseActivity().showImportantNoteDialog(this::onDialogDismiss)) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    }

    private void onDialogDismiss(MaterialDialog dialog, DialogAction which) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
