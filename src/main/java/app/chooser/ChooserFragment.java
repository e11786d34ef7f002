/*
 * Lets the user pick one file, several files or a folder, depending on the mode argument. The
 * lifecycle order matters here. onCreate reads the mode, onCreateView binds the views and builds
 * the presenter, and onViewCreated creates the file adapter before asking the presenter for
 * storage volumes. The presenter answers through setRoot and showFiles. Adapter callbacks
 * (onFolderSelected, onVolumeSelected, onSelectionChanged) push navigation and selection back into
 * the presenter. Results go to the hosting FilePickerActivity: at once in single-file mode, or
 * through the confirm button in the other modes.
 */
package app.chooser;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.storevn.applock.R;
import com.studio.file_chooser.ui.FilePickerActivity;

import common.CollectionUtils;

import storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import prefs.PreferenceUtils;

import model.FileEntry;
import model.VolumeItem;

import adapter.FileAdapter;
import adapter.StorageAdapter;

import base.BaseFragment;
import app.menu.PopupMenu;

public class ChooserFragment extends BaseFragment implements ChooserView {

    private ChooserPresenter presenter;
    private FileAdapter fileAdapter;
    private StorageAdapter storageAdapter;

    /**
     * Set to the hosting activity in onCreateView; the options menu uses it for strings and to
     * show the popup.
     */
    private Context context;

    private Toolbar toolbar;
    private TextView titleView;
    private TextView pathView;
    private RecyclerView fileList;
    private RecyclerView storageList;
    private TextView emptyView;
    private AppCompatImageView upButton;
    private FloatingActionButton fab;
    private FrameLayout searchContainer;
    private EditText searchInput;
    private AppCompatImageView searchButton;
    private AppCompatImageView clearButton;
    private AppCompatImageView menuButton;
    /**
     * Bound to the progressContainer view; showLoading and hideLoading toggle it.
     */
    private ViewGroup containerView;
    private ImageView homeButton;

    /**
     * Local copy of the presenter's volume list, refilled in setRoot and given to the
     * StorageAdapter when the volume list is the root.
     */
    private final List<VolumeItem> volumes = new ArrayList<>();
    // 0 = single file, 1 = multiple files, 2 = folder
    private int mode = 0;
    /**
     * Either the marker "HOME_STORAGE" or the external storage path, as published by setRoot;
     * showFiles hides the up button when the shown folder equals it.
     */
    private String rootPath;
    /**
     * Path of the folder on screen, returned as the result in folder mode; it is empty while the
     * volume list is shown.
     */
    private String currentPath;
    /**
     * showMenu and allSelected record how the last options menu was built, so onOptionSelected can
     * map a tapped position back to its entry.
     */
    private boolean showMenu = true;
    private boolean allSelected = false;
    private MaterialDialog dialog;

    /**
     * Rebuilds the screen for the current root. In volume mode it shows the storage list and
     * clears the presenter's path, so navigateUp returns false and filter does nothing there.
     * Otherwise it asks the presenter to open the external storage root, whose listing arrives
     * later through showFiles.
     */
    private void refreshList() {
        upButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);

        // "HOME_STORAGE" marks the list of storage volumes as root
        if (TextUtils.equals(rootPath, "HOME_STORAGE")) {
            pathView.setText(getString(R.string.text_storage_volumes));
            storageAdapter = new StorageAdapter(getContext(), volumes, this);
            storageList.setLayoutManager(new LinearLayoutManager(getContext()));
            storageList.setAdapter(storageAdapter);
            storageList.setVisibility(View.VISIBLE);
            fileList.setVisibility(View.GONE);
            fileAdapter.setItems(new ArrayList<>());
            presenter.setCurrentPath("");
            currentPath = "";
            hideSearch();
            homeButton.setVisibility(View.INVISIBLE);
        } else {
            hideSearch();
            storageList.setVisibility(View.GONE);
            fileList.setVisibility(View.VISIBLE);
            fileAdapter.setItems(new ArrayList<>());
            presenter.openStorageRoot();
            currentPath = Environment.getExternalStorageDirectory().getPath();
            updateFabVisibility();
        }
    }

    /**
     * Builds a popup whose entry count varies. Search is always at position 0. Select-all or
     * deselect-all follows only in multiple-files mode with a non-empty list, and the hidden-files
     * toggle comes last. In folder mode, for example, there are two entries and the toggle sits at
     * position 1.
     */
    private void showOptionsMenu(View anchor) {
        showMenu = !fileAdapter.isEmpty();
        // select-all entries are only offered in multiple-files mode
        if (mode != 1) showMenu = false;

        PopupMenu menu = new PopupMenu();
        menu.addItem(context.getString(R.string.text_search), R.drawable.ic_search);

        if (showMenu) {
            allSelected = fileAdapter.isAllSelected();
            if (!allSelected) {
                menu.addItem(context.getString(R.string.text_select_all), R.drawable.ic_select_all);
            } else {
                menu.addItem(context.getString(R.string.text_deselect_all), R.drawable.ic_select_all);
            }
        }

        if (PreferenceUtils.isShowHidden(context)) {
            menu.addItem(context.getString(R.string.text_hide_hidden), R.drawable.ic_show_hidden);
        } else {
            menu.addItem(context.getString(R.string.text_show_hidden), R.drawable.ic_hide);
        }

        menu.show(context, anchor, this::onOptionSelected);
    }

    /**
     * Opening the search bar hides the title and the menu button; hideSearch restores them.
     */
    private void toggleSearch() {
        if (searchContainer.getVisibility() == View.VISIBLE) {
            hideSearch();
        } else {
            searchContainer.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            KeyboardUtils.showSoftInput(searchInput);
            titleView.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from onCreateView, after onCreate has read the mode, which picks the toolbar title
     * here.
     */
    private void bindViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        titleView = view.findViewById(R.id.title);
        searchContainer = view.findViewById(R.id.searchContainer);
        searchButton = view.findViewById(R.id.searchButton);
        clearButton = view.findViewById(R.id.clearButton);
        searchInput = view.findViewById(R.id.searchInput);
        menuButton = view.findViewById(R.id.menuButton);
        pathView = view.findViewById(R.id.pathView);
        upButton = view.findViewById(R.id.upButton);
        fileList = view.findViewById(R.id.fileList);
        storageList = view.findViewById(R.id.storageList);
        emptyView = view.findViewById(R.id.emptyView);
        fab = view.findViewById(R.id.fabConfirm);
        containerView = view.findViewById(R.id.progressContainer);
        homeButton = view.findViewById(R.id.homeButton);

        fab.setOnClickListener(this::onFabClick);
        homeButton.setOnClickListener(this::onHomeClick);
        menuButton.setOnClickListener(this::onMenuClick);
        searchButton.setOnClickListener(this::onSearchClick);
        clearButton.setOnClickListener(this::onClearClick);
        upButton.setOnClickListener(this::onUpClick);

        if (mode == 2) {
            titleView.setText(getString(R.string.text_choose_folder));
        } else if (mode == 0) {
            titleView.setText(getString(R.string.text_pick_file));
        } else {
            titleView.setText(getString(R.string.text_select_files));
        }
    }

    /**
     * The first press of the clear button empties the text, which through the text watcher brings
     * back the full listing; a press on empty text closes the search bar.
     */
    private void clearSearchText() {
        String val = searchInput.getText().toString();
        if (val.isEmpty()) {
            hideSearch();
        } else {
            searchInput.setText("");
        }
    }

    /**
     * Emptying the text also fires the text watcher, so a debounced empty query reaches the
     * presenter and the unfiltered listing is shown again.
     */
    private void hideSearch() {
        searchInput.setText("");
        searchInput.clearFocus();
        KeyboardUtils.hideSoftInput(searchInput);
        searchContainer.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the file adapter, which refreshList, showFiles and the selection handlers use, so it
     * must run before presenter.loadVolumes in onViewCreated.
     */
    private void setupViews() {
        upButton.setVisibility(View.GONE);
        searchContainer.setVisibility(View.GONE);
        fileAdapter = new FileAdapter(getContext(), new ArrayList<>(), mode, this);
        fileList.setLayoutManager(new LinearLayoutManager(getContext()));
        fileList.setAdapter(fileAdapter);
        titleView.setFocusable(true);
        titleView.setSelected(true);
        toolbar.setNavigationOnClickListener(this::onNavigateUp);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke goes into the presenter's debounced subject; only the text left
                // after 300 ms without typing is filtered.
                presenter.submitQuery(searchInput.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
    }

    private void onFabClick(View v) {
        confirmSelection();
    }

    private void onHomeClick(View v) {
        refreshList();
    }

    private void onMenuClick(View v) {
        showOptionsMenu(v);
    }

    private void onSearchClick(View v) {
        // The search button filters at once, bypassing the debounce.
        presenter.filter(searchInput.getText().toString());
    }

    private void onClearClick(View v) {
        clearSearchText();
    }

    /**
     * Clears the list before the presenter loads the parent, so old entries are not shown while it
     * loads.
     */
    private void onUpClick(View v) {
        if (fileAdapter != null) {
            fileAdapter.setItems(new ArrayList<>());
        }
        emptyView.setVisibility(View.GONE);
        presenter.navigateUp();
    }

    private void onNavigateUp(View v) {
        getActivity().onBackPressed();
    }

    /**
     * Only the keyboard's search action is consumed; other actions return false so the default
     * handling runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            presenter.filter(searchInput.getText().toString());
            return true;
        }
        return false;
    }

    /**
     * A positive answer in the leave dialog discards the selection, then triggers the activity's
     * back handling.
     */
    private void onDialogConfirm(MaterialDialog materialDialog, DialogAction action) {
        fileAdapter.clearSelection();
        getActivity().onBackPressed();
    }

    /**
     * Positions follow the layout built in showOptionsMenu, using the saved showMenu flag. With
     * the select entries present, 1 toggles the selection and 2 toggles hidden files; without
     * them, 1 is the hidden-files toggle.
     */
    private void onOptionSelected(AdapterView parent, View view, int pos, long id) {
        switch (pos) {
            case 0:
                toggleSearch();
                break;
            case 1:
                if (showMenu) {
                    if (allSelected) {
                        fileAdapter.deselectAll();
                    } else {
                        fileAdapter.selectAll();
                    }
                } else {
                    presenter.toggleHidden();
                }
                break;
            case 2:
                presenter.toggleHidden();
                break;
        }
    }

    /**
     * The mode travels as a fragment argument, so onCreate can read it again when the fragment is
     * recreated.
     */
    public static ChooserFragment newInstance(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_CHOOSER_MODE", mode);
        ChooserFragment f = new ChooserFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Reached from the confirm button, which updateFabVisibility never shows in single-file mode.
     * Folder mode returns the folder on screen. The file modes need at least one selected path, or
     * they show a toast instead.
     */
    private void confirmSelection() {
        if (mode == 2) {
            confirmDirectory();
        } else {
            List<String> selected = fileAdapter.getSelectedPaths();
            if (selected.isEmpty()) {
                ToastUtils.showLong(getString(R.string.text_file_not_selected));
                return;
            }
            if (getContext() instanceof FilePickerActivity) {
                ((FilePickerActivity) getContext()).returnMultipleFilesResult(selected);
            }
        }
    }

    private void confirmDirectory() {
        if (getContext() instanceof FilePickerActivity) {
            ((FilePickerActivity) getContext()).returnFolderResult(currentPath);
        }
    }

    /**
     * Single-file mode returns the first selected path as soon as the selection changes, with no
     * confirm step; nothing happens when no path is selected.
     */
    private void pickFirstFile() {
        List<String> selected = fileAdapter.getSelectedPaths();
        if (getContext() instanceof FilePickerActivity && !CollectionUtils.isEmpty(selected)) {
            ((FilePickerActivity) getContext()).returnSingleFileResult(selected.get(0));
        }
    }

    /**
     * The confirm button stays hidden in single-file mode, and refreshList hides it while the
     * volume list is shown.
     */
    private void updateFabVisibility() {
        if (mode != 0) {
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The isShowing check stops repeated back presses from stacking dialogs.
     */
    private void showConfirmDialog() {
        if (dialog != null && dialog.isShowing()) return;
        dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.text_confirmation)
                .content(R.string.text_confirm_selection)
                .negativeText(R.string.text_no)
                .positiveText(R.string.text_yes)
                .onPositive(this::onDialogConfirm)
                .build();
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After detaching, the presenter's callbacks find no attached view and skip their UI
        // updates.
        presenter.detachView();
    }

    /**
     * Returns true only when the search bar is closed, the presenter cannot climb further and
     * nothing is selected. Otherwise it closes the search bar or moves up a level and returns
     * false; if nothing is left to climb but files are selected, it first asks for confirmation.
     */
    public boolean handleBack() {
        if (searchContainer.getVisibility() == View.VISIBLE) {
            hideSearch();
            return false;
        }
        boolean stop = !presenter.navigateUp();
        emptyView.setVisibility(View.GONE);
        if (!stop && fileAdapter != null) {
            fileAdapter.setItems(new ArrayList<>());
        }
        if (stop && fileAdapter.getSelectedPaths().size() > 0) {
            showConfirmDialog();
            return false;
        }
        return stop;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_chooser, container, false);
        bindViews(v);
        context = getActivity();
        // Built here because the presenter's constructor needs the mode read in onCreate.
        presenter = new ChooserPresenter(getActivity(), mode, this);
        presenter.attachView(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        // Starts the volume scan; the result arrives through setRoot.
        presenter.loadVolumes();
    }

    /**
     * Called by the file adapter when a folder row is tapped; the list is cleared and search
     * closed while the presenter loads the folder.
     */
    @Override
    public void onFolderSelected(FileEntry item) {
        currentPath = item.file.getPath();
        pathView.setText(currentPath);
        if (fileAdapter != null) {
            fileAdapter.setItems(new ArrayList<>());
        }
        presenter.openFolder(item);
        hideSearch();
        updateFabVisibility();
    }

    /**
     * Below Android 11, a volume flagged needsPermission opens only when storage permission is
     * already granted; otherwise the activity is asked to request it and nothing opens.
     * setCurrentPath anchors navigateUp at the volume path, so going up stops there and returns to
     * the volume list.
     */
    @Override
    public void onVolumeSelected(VolumeItem volume) {
        if (volume.needsPermission) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !StorageUtils.hasStoragePermission(getContext())) {
                if (getActivity() instanceof FilePickerActivity) {
                    ((FilePickerActivity) getActivity()).requestPermission();
                }
                return;
            }
        }

        FileEntry item = new FileEntry();
        item.file = new File(volume.path);
        // loadFolder replaces this placeholder count once the listing is read.
        item.childCount = 0;

        storageList.setVisibility(View.GONE);
        fileList.setVisibility(View.VISIBLE);
        fileAdapter.setItems(new ArrayList<>());
        presenter.setCurrentPath(volume.path);
        presenter.openFolder(item);
        updateFabVisibility();
        homeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Rescans the storage volumes and publishes the root again through setRoot.
     */
    public void refreshFromStorage() {
        presenter.loadVolumes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument the mode stays 0.
        if (getArguments() != null && getArguments().containsKey("EXTRA_CHOOSER_MODE")) {
            mode = getArguments().getInt("EXTRA_CHOOSER_MODE");
        }
    }

    /**
     * Copies the list instead of keeping the presenter's reference, then redraws for the new root.
     */
    @Override
    public void setRoot(String path, List<VolumeItem> list) {
        rootPath = path;
        volumes.clear();
        volumes.addAll(list);
        refreshList();
    }

    @Override
    public void showFiles(List<FileEntry> items, FileEntry folder) {
        // Results without a folder are dropped; this happens while the volume list is shown and
        // the presenter's current folder is null.
        if (folder == null || folder.file == null) return;
        String path = folder.file.getPath();
        currentPath = path;
        pathView.setText(path);
        // With root /storage/emulated/0, showing that folder hides the up button, while any
        // subfolder shows it. In volume mode the root is the marker, so every folder shows the
        // button, and going up leads back to the volume list.
        upButton.setVisibility(TextUtils.equals(path, rootPath) ? View.GONE : View.VISIBLE);
        fileAdapter.setItems(items);
        if (CollectionUtils.isEmpty(items)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Keeps the menu button hidden while the search bar is open.
        if (searchContainer.getVisibility() == View.GONE) {
            menuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Outside single-file mode, the title shows the count: three selected paths give the
     * select-files text followed by "(3)".
     */
    @Override
    public void onSelectionChanged(int count) {
        if (mode == 0) {
            pickFirstFile();
        } else {
            if (count == 0) {
                titleView.setText(getString(R.string.text_select_files));
            } else {
                titleView.setText(String.format("%s (%s)", getString(R.string.text_select_files), count));
            }
        }
    }

    @Override
    public void showLoading() {
        if (containerView != null) containerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (containerView != null) containerView.setVisibility(View.GONE);
    }
}
