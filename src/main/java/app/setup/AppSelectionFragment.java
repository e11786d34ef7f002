/*
 * Runs the setup step where the user picks which apps to lock, searches the list, and clears the
 * required permissions before moving on. AppListManager delivers the loaded apps through
 * onAppsLoaded, which builds an AppListAdapter over a copy of allApps; search text goes through a
 * debounced PublishSubject and then a background filter whose result replaces the adapter's rows.
 * Pressing Done checks overlay permission first, then usage access, showing one dialog at a time
 * through the shared permissionDialog field. Only when both are granted are the selected packages
 * saved to AppPrefs, app lock enabled and the host activity advanced.
 */
package app.setup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.storevn.applock.R;
import com.studio.vault.data.models.AppEntity;
import com.studio.vault.ui.setup.SetupActivity;

import app.binding.SuggestLockAppsBinding;

import app.mvp.BaseFragment;
import app.mvp.BasePresenter;

import app.util2.PermissionUtils;

import ads.config.EventTracker;

import app.data.AppListManager;

import prefs.AppPrefs;

import utils.Logger;
import app.util.TextNormalizer;

import io.reactivex.subjects.PublishSubject;

import app.listener.AppChangeListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AppSelectionFragment extends BaseFragment implements AppChangeListener, View.OnClickListener {

    /**
     * Set only after the overlay settings screen is opened; checkPendingPermission reads it to
     * chain into the usage-access dialog once, then clears it.
     */
    private boolean waitingForOverlayPermission;
    private SuggestLockAppsBinding binding;
    private MaterialDialog permissionDialog;
    /**
     * The unfiltered list every search filters against; the adapter only ever receives copies, so
     * its setApps cannot empty this list.
     */
    private List<AppEntity> allApps = new ArrayList<>();
    private AppListAdapter appAdapter;
    /**
     * Holds the running filter job so a newer query can dispose it before its result arrives.
     */
    private Disposable loadDisposable;
    private PublishSubject<String> searchSubject;
    private Disposable searchDisposable;

    public static AppSelectionFragment newInstance() {
        Bundle bundle = new Bundle();
        AppSelectionFragment fragment = new AppSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        binding = SuggestLockAppsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading view stays up until AppListManager reports the apps or a search finishes.
        binding.llLoadingData.setVisibility(View.VISIBLE);
        binding.ivClear.setVisibility(View.INVISIBLE);
        binding.etSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String keyword = binding.etSearch.getText()
                                .toString()
                                .trim();
                        // An empty or all-space query restores the full list at once, skipping the
                        // debounce so the list never lags behind clearing the box.
                        if (keyword.isEmpty()) {
                            if (appAdapter != null) {
                                appAdapter.setApps(new ArrayList<>(allApps));
                            }
                        } else {
                            // Non-empty queries go through the subject so only the last one typed
                            // within the debounce window reaches searchApps.
                            searchSubject.onNext(keyword);
                        }
                        // Uses the raw text, not the trimmed keyword, so a box holding only spaces
                        // still shows the clear icon.
                        if (s.toString().isEmpty()) {
                            binding.ivClear.setVisibility(View.INVISIBLE);
                        } else {
                            binding.ivClear.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                }
        );
        binding.btnDone.setOnClickListener(this);
        binding.ivClear.setOnClickListener(this);
        setupSearch();
        // Registration here is paired with removeListener in onDestroyView so callbacks stop once
        // the binding is gone.
        AppListManager.getInstance()
                .addListener(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppListManager.getInstance().removeListener(this);
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }

    @Override
    public void onAppsLoaded(List<AppEntity> apps, boolean hasNewApp) {
        // Copies from AppListManager's own list rather than the callback argument, so allApps
        // mirrors the manager's current state.
        allApps.clear();
        allApps.addAll(AppListManager.getInstance()
                .getApps());
        binding.llLoadingData.setVisibility(View.GONE);
        // A fresh adapter each time reloads the saved or default selection from SetupPrefs and
        // drops any in-memory picks not yet saved.
        appAdapter = new AppListAdapter(getContext(), new ArrayList<>(allApps));
        binding.rvApps.setLayoutManager(new LinearLayoutManager(context));
        binding.rvApps.setAdapter(appAdapter);
    }

    @Override
    public void onAppChanged(String packageName) {
        // Only hides the loading view; the list is not rebuilt for a single changed package.
        binding.llLoadingData.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button label when the user comes back, for example from a permission
        // settings screen.
        updateDoneButton();
    }

    @SuppressLint("CheckResult")
    private void setupSearch() {
        // For example, typing "c", "a", "m" within 400 ms each produces one emission, "cam", so a
        // single filter runs.
        searchSubject = PublishSubject.create();
        // Debounce typing before filtering the list
        searchDisposable = searchSubject.debounce(400,
                TimeUnit.MILLISECONDS
        )
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(this::onSearchQuery);
    }

    private void onSearchQuery(String query) throws Exception {
        // Guards the subscriber in case an empty string is ever pushed; the text watcher already
        // handles that case itself.
        if (query == null ||
                query.isEmpty()) {
            return;
        }
        searchApps(query);
    }

    private void searchApps(String keyword) {
        // Disposing the previous job means a slow earlier filter can no longer deliver after a
        // newer one starts.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        binding.llLoadingData.setVisibility(View.VISIBLE);
        // Filtering runs on the io scheduler and the result is delivered on the main thread, where
        // the views can be touched.
        loadDisposable = Single.<List<AppEntity>>create(emitter -> filterApps(keyword,
                emitter
        )).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(apps -> onSearchResult(keyword,
                                    apps
                            ), this::onSearchError);
    }

    private void filterApps(String keyword,
                            SingleEmitter<List<AppEntity>> emitter) throws Exception {
        List<AppEntity> filtered = new ArrayList<>();
        // Both sides are normalized and lower-cased before a substring test, so the keyword "cam"
        // matches an app named "Camera".
        for (AppEntity app : allApps) {
            if (TextNormalizer.normalize(app.getName())
                               .toLowerCase()
                               .contains(TextNormalizer.normalize(keyword).toLowerCase())) {
                filtered.add(app);
            }
        }
        emitter.onSuccess(filtered);
    }

    private void onSearchResult(String keyword,
                                List<AppEntity> apps) throws Exception {
        // The loading view is hidden even when the result is then discarded as stale.
        binding.llLoadingData.setVisibility(View.GONE);
        // Ignore results for a query the user has already changed
        String currentKeyword = binding.etSearch.getText()
                                                .toString()
                                                .trim();
        if (TextUtils.equals(currentKeyword,
                keyword
        ) &&
                appAdapter != null) {
            appAdapter.setApps(apps);
        }
    }

    private void onSearchError(Throwable throwable) throws Exception {
        // A failed filter leaves the current rows unchanged and only logs the message.
        binding.llLoadingData.setVisibility(View.GONE);
        Logger.log(throwable.getMessage());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_done) {
            onDoneClick();
        } else if (id == R.id.iv_clear) {
            // Emptying the box fires the text watcher, which restores the full list and hides the
            // clear icon.
            binding.etSearch.setText("");
        }
    }

    public void onDoneClick() {
        // Each missing permission shows its dialog and returns, so Done must be pressed again once
        // both are granted before anything is saved.
        if (!PermissionUtils.canDrawOverlays(context)) {
            showOverlayPermissionRequest();
            return;
        }
        if (!PermissionUtils.hasUsageAccess(context)) {
            showUsageAccessDialog();
            return;
        }
        saveSelectedApps();
        AppPrefs.setAppLockEnabled(context, true);
        finishSetup();
    }

    private void saveSelectedApps() {
        // Without an adapter (apps not loaded yet) nothing is written to AppPrefs, though
        // onDoneClick still enables the lock.
        if (appAdapter == null) {
            return;
        }
        List<AppEntity> selectedApps = appAdapter.getSelectedApps();
        List<String> selectedPkg = new ArrayList<>();
        for (AppEntity app : selectedApps) {
            selectedPkg.add(app.getPackageName());
        }
        AppPrefs.saveSelectedPackages(context, selectedPkg);
        // Fires only for three or more packages; two selected apps log nothing.
        if (selectedPkg.size() > 2) {
            EventTracker.logEvent("setup_app_suggest_selected");
        }
    }

    private void finishSetup() {
        // Does nothing when the fragment is hosted by any other activity.
        if (getActivity() instanceof SetupActivity) {
            ((SetupActivity) getActivity()).goToNextStep();
        }
    }

    public void updateDoneButton() {
        // Shows "Done" only when both permissions are already granted, otherwise "Next", matching
        // what onDoneClick will do.
        if (PermissionUtils.canDrawOverlays(context) && PermissionUtils.hasUsageAccess(context)) {
            binding.btnDone.setText(context.getString(R.string.action_done));
        } else {
            binding.btnDone.setText(context.getString(R.string.action_next));
        }
    }

    public void showOverlayPermissionRequest() {
        try {
            // The shared permissionDialog field stops a second permission dialog from stacking on
            // one still showing.
            if (permissionDialog != null &&
                    permissionDialog.isShowing()) {
                return;
            }
            // Cancel only closes; Ignore clears the selection, turns the lock off and advances;
            // Allow goes to onAllowOverlayClick.
            permissionDialog = new MaterialDialog.Builder(context).cancelable(false)
                                                   .title(R.string.title_request_overlay_permission)
                                                   .content(R.string.content_request_overlay_permission)
                                                   .negativeText(R.string.action_cancel)
                                                   .onNegative((dialog,
                                                       action
                                                   ) -> dismissDialog(dialog,
                                                           action
                                                   ))
                                                   .neutralText(R.string.action_ignore)
                                                   .onNeutral((dialog,
                                                       action
                                                   ) -> onIgnoreOverlayClick(dialog,
                                                           action
                                                   ))
                                                   .positiveText(R.string.lbl_allow)
                                                   .onPositive((dialog,
                                                       action
                                                   ) -> onAllowOverlayClick(dialog,
                                                           action
                                                   ))
                                                   .build();
            permissionDialog.show();
        } catch (Exception ignored) {
        }
    }

    public void showUsageAccessDialog() {
        if (permissionDialog != null &&
                permissionDialog.isShowing()) {
            return;
        }
        // Here only Allow and Ignore have handlers; Allow opens the usage-access settings and
        // leaves the dialog open.
        permissionDialog = new MaterialDialog.Builder(context).cancelable(false)
                                               .title(R.string.title_enable_use_access_data)
                                               .content(getString(R.string.msg_grant_usage_access_permission))
                                               .positiveText(R.string.lbl_allow)
                                               .onPositive((dialog,
                                                   which
                                               ) -> onAllowUsageClick(dialog,
                                                       which
                                               ))
                                               .negativeText(R.string.action_cancel)
                                               .neutralText(R.string.action_ignore)
                                               .onNeutral((dialog,
                                                   which
                                               ) -> onSkipUsageClick(dialog,
                                                       which
                                               ))
                                               .build();
        try {
            permissionDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Public so the host can call it after the overlay screen returns; it shows the usage dialog
     * only if usage access is still missing.
     */
    public void checkPendingPermission() {
        if (waitingForOverlayPermission &&
                !PermissionUtils.hasUsageAccess(context)) {
            waitingForOverlayPermission = false;
            showUsageAccessDialog();
        }
    }

    /**
     * Ignore on the unsupported-device dialog takes the same exit as Ignore on the overlay
     * request.
     */
    private void onDoneOverlayClick(MaterialDialog dialog,
                                    DialogAction which) {
        clearSelectionAndFinish();
        dialog.cancel();
    }

    private void onAllowUsageClick(MaterialDialog dialog,
                                   DialogAction action) {
        PermissionUtils.openUsageAccessSettings(context);
    }

    private void onSkipUsageClick(MaterialDialog dialog,
                                  DialogAction action) {
        // Unlike clearSelectionAndFinish, this leaves the app-lock flag untouched and does nothing
        // beyond closing the dialog when no adapter exists yet.
        if (appAdapter != null) {
            appAdapter.clearSelection();
            finishSetup();
        }
        dialog.cancel();
    }

    private void onAllowOverlayClick(MaterialDialog dialog,
                                     DialogAction action) {
        // Cancelling first makes permissionDialog stop showing, so the fallback dialog's guard
        // does not block it.
        dialog.cancel();
        if (!PermissionUtils.isOverlayPermissionSupported()) {
            showOverlayPermissionDialog();
        } else {
            PermissionUtils.requestOverlayPermission(context);
            // The flag is set after the request so checkPendingPermission can follow up with usage
            // access.
            waitingForOverlayPermission = true;
        }
    }

    private void onIgnoreOverlayClick(MaterialDialog dialog,
                                      DialogAction action) {
        clearSelectionAndFinish();
        dialog.cancel();
    }

    private static void dismissDialog(MaterialDialog dialog,
                                      DialogAction action) {
        dialog.cancel();
    }

    private void showOverlayPermissionDialog() {
        try {
            if (permissionDialog != null &&
                    permissionDialog.isShowing()) {
                return;
            }
            // Fallback when overlay permission is reported unsupported: Allow opens the system
            // Settings screen, Ignore leaves setup with the lock off.
            permissionDialog = new MaterialDialog.Builder(context).cancelable(false)
                                                   .title(R.string.title_request_overlay_permission)
                                                   .content(R.string.msg_error_device_not_support_overlay_permission)
                                                   .negativeText(R.string.action_ignore)
                                                   .onNegative((dialog,
                                                       action
                                                   ) -> onDoneOverlayClick(dialog,
                                                           action
                                                   ))
                                                   .positiveText(R.string.lbl_allow)
                                                   .onPositive((dialog,
                                                       action
                                                   ) -> openSettings(dialog,
                                                           action
                                                   ))
                                                   .build();
            permissionDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The selection is cleared only in memory and app lock is turned off before the host advances.
     */
    private void clearSelectionAndFinish() {
        if (appAdapter != null) {
            appAdapter.clearSelection();
        }
        AppPrefs.setAppLockEnabled(context, false);
        finishSetup();
    }

    private void openSettings(MaterialDialog dialog,
                              DialogAction action) {
        // Opens the general Settings screen, not a specific permission page.
        startActivity(new Intent(Settings.ACTION_SETTINGS));
        dialog.cancel();
    }
}
