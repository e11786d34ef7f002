/*
 * Shows one tab of the app-lock list, either all apps or only locked ones, and turns taps on rows
 * into lock changes. The presenter filters and groups the apps and calls showApps, which hands the
 * list to the adapter and then streams icons in on an io thread. onLockToggled routes each tap:
 * the private notification row goes to its own flow, missing lock setup or permissions leave the
 * app pending in the presenter, and unlocking a prevent-uninstall app needs a confirming dialog
 * first. One confirmDialog field guards all three dialogs, and a polling timer watches for
 * notification access after the user is sent to grant it.
 */
package app.applist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.AppUtils;
import com.storevn.applock.R;
import com.studio.vault.BaseApplication;
import com.studio.vault.data.models.AppEntity;
import com.studio.vault.ui.lock_apps.LockAppsActivity;

import ads.config.EventTracker;
import apputils.AppHiddenUtils;
import app.binding.FragmentAllAppsBinding;
import app.lock.DeviceAdminManager;
import app.mvp.BaseFragment;
import app.mvp.BasePresenter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import notification.PermissionUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import prefs.AppPrefs;
import io.reactivex.disposables.Disposable;
import app.ui.PermissionGrantDialog;
import utils.Logger;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockAppsFragment extends BaseFragment<LockAppsPresenterApi> implements LockAppsView {

    /**
     * The list handed to the adapter in onViewCreated; loadAppIcons looks entities up in it and
     * passes the found index to notifyItemChanged, and showApps tests its emptiness to choose the
     * empty-state text.
     */
    private final List<AppEntity> apps = new ArrayList<>();
    private FragmentAllAppsBinding binding;
    private AppListAdapter appAdapter;
    /**
     * Polls for notification access every 200 ms and is null when not running;
     * startPermissionCheck cancels the old one first, so timers are replaced, not stacked.
     */
    private Timer permissionTimer;
    /**
     * Read from the "locked_apps_tab" argument in onCreate; true makes a lock toggle drop the row
     * and makes an empty result show the no-locked-apps text.
     */
    private boolean lockedTab;
    /**
     * Shared by the three dialogs: while any one of them is showing, a request for another is
     * ignored.
     */
    private MaterialDialog confirmDialog;
    /**
     * The current icon stream, disposed before a new one starts so an older load stops writing
     * icons.
     */
    private Disposable iconDisposable;
    /**
     * Last text passed to searchApps; showApps uses it to show the no-match text instead of the
     * tab's usual empty text.
     */
    private String searchQuery;

    /**
     * Does nothing when no timer runs; nulling the field lets the next check create a fresh Timer,
     * since a cancelled Timer accepts no new tasks.
     */
    private void cancelPermissionTimer() {
        if (permissionTimer != null) {
            permissionTimer.cancel();
            permissionTimer = null;
        }
    }

    /**
     * Restarts icon loading for the current apps list; with an empty list it only stops the old
     * stream.
     */
    private void loadAppIcons() {
        if (iconDisposable != null && !iconDisposable.isDisposed()) {
            iconDisposable.dispose();
        }
        if (!apps.isEmpty()) {
            //Show icons
            Observable.create(this::emitAppIcons)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Pair<AppEntity, Drawable>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            iconDisposable = d;
                            subscriptions.add(d);
                        }

                        @Override
                        public void onNext(Pair<AppEntity, Drawable> appIconPair) {
                            // Looks the entity up by equality rather than trusting an emitted
                            // position, because the list may change while icons load; an entity no
                            // longer present gives -1 and its icon is dropped.
                            int index = apps.indexOf(appIconPair.first);
                            if (index >= 0) {
                                // The icon is stored on the entity in every case, but only rows
                                // currently on screen get notifyItemChanged.
                                apps.get(index).setIcon(appIconPair.second);
                                if (isItemVisible(index)) {
                                    appAdapter.notifyItemChanged(index);
                                }
                            }
                        }

                        // An error ends the stream silently, and rows keep whatever icon they
                        // already had.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Runs on an io thread. It iterates a copy so the main thread can change apps meanwhile
     * without a ConcurrentModificationException, and it skips the private notification and recent
     * apps rows, so no package icon is fetched for them.
     */
    private void emitAppIcons(ObservableEmitter<Pair<AppEntity, Drawable>> emitter) throws Exception {
        List<AppEntity> appsCopy = new ArrayList<>(apps);
        for (AppEntity entity : appsCopy) {
            if (entity != null && !PermissionUtils.isPrivateNotificationEntity(entity)
                    && !AppHiddenUtils.isRecentAppsEntity(entity)) {
                Drawable icon = AppUtils.getAppIcon(entity.getPackageName());
                emitter.onNext(new Pair<>(entity, icon));
            }
        }
        emitter.onComplete();
    }

    /**
     * Pull-to-refresh handler: the presenter reloads on the all-apps tab and refilters its cached
     * list on the locked tab.
     */
    private void refreshApps() {
        //Refresh new lock app
        if (presenter != null) {
            presenter.refresh(lockedTab);
        }
    }

    /**
     * Positive action of the prevent-uninstall dialog: once the device admin is removed and the
     * preference cleared, calling onLockToggled again passes the prevent-uninstall check and
     * performs the unlock.
     */
    private void disableAppPreventUninstall(int position, AppEntity app, MaterialDialog dialog, DialogAction which) {
        DeviceAdminManager.getInstance().removeAdmin(context);
        AppPrefs.setPreventUninstall(context, false);
        onLockToggled(position, app);
    }

    /**
     * Positive action of the private notification dialog: removeAppLock leaves the private
     * notification row pending in the presenter.
     */
    private void lockAppForNotification(AppEntity app, MaterialDialog dialog, DialogAction which) {
        removeAppLock(app);
    }

    /**
     * Opens the notification access screen and starts polling, so the grant is noticed while the
     * user is still on that screen.
     */
    private void grantNotificationAccess(MaterialDialog dialog, DialogAction which) {
        PermissionUtils.requestNotificationAccess(context);
        startPermissionCheck();
    }

    /**
     * The flag is stored under "locked_apps_tab", the key onCreate reads back.
     */
    public static LockAppsFragment newInstance(boolean locked) {
        Bundle args = new Bundle();
        args.putBoolean("locked_apps_tab", locked);
        LockAppsFragment fragment = new LockAppsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shown when private notification is turned on before app lock is enabled and all permissions
     * are granted.
     */
    private void showPrivateNotificationDialog(AppEntity app) {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new MaterialDialog.Builder(context)
                    .title(R.string.lbl_private_notification)
                    .content(R.string.content_enable_app_lock_for_private_notify)
                    .negativeText(R.string.action_cancel)
                    .positiveText(R.string.action_continue)
                    .onPositive((dialog, which) -> lockAppForNotification(app, dialog, which))
                    .build();
            try {
                confirmDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown when lock is set up but the app still lacks notification access.
     */
    private void showGrantAccessDialog() {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new MaterialDialog.Builder(context)
                    .title(R.string.lbl_private_notification)
                    .content(R.string.content_grant_access_notification)
                    .negativeText(R.string.action_cancel)
                    .positiveText(R.string.action_allow)
                    .onPositive((dialog, which) ->
                            grantNotificationAccess(dialog, which))
                    .build();
            try {
                confirmDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First check after 200 ms, then every 200 ms, on the Timer thread rather than the main
     * thread. Once access is granted it enables auto lock, refreshes the lock manager and finishes
     * the activity started with request code 201, the code handleActivityResult checks. Polling
     * goes on until onResume or onDestroyView cancels the timer.
     */
    private void startPermissionCheck() {
        cancelPermissionTimer();
        permissionTimer = new Timer("Check permission granted");
        permissionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (PermissionUtils.hasNotificationAccess(context)) {
                    AppPrefs.setAutoLockAppEnabled(context, true);
                    if (BaseApplication.getLockManager() != null) {
                        BaseApplication.getLockManager().refreshLock();
                    }
                    if (getActivity() != null) {
                        getActivity().finishActivity(201);
                    }
                }
            }
        }, 200, 200);
    }

    /**
     * Stops polling so the timer thread no longer uses context after the view is gone, and halts
     * scrolling before the adapter is disposed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelPermissionTimer();
        binding.rvAllApps.stopScroll();
        if (appAdapter != null) {
            appAdapter.dispose();
        }
    }

    /**
     * Re-sends a copy of apps to the adapter and stops any permission polling left over from
     * startPermissionCheck.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAppList();
        cancelPermissionTimer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is both host and listener for the adapter and shares its apps list with it.
        appAdapter = new AppListAdapter(this, apps, this);
        binding.rvAllApps.setLayoutManager(new LinearLayoutManager(context));
        binding.rvAllApps.setAdapter(appAdapter);
        binding.swipeRefreshLayout.setOnRefreshListener(this::refreshApps);
        binding.tvEmptyData.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.VISIBLE);
        // Last step: the presenter records the tab and starts loading; the result arrives later in
        // showApps, which hides the progress bar.
        presenter.setLockedTab(lockedTab);
    }

    @Override
    protected BasePresenter createPresenter() {
        return new LockAppsPresenter<>(getContext());
    }

    @Override
    public void onInfoClick(AppEntity entity) {
        presenter.toggleGroup(entity);
    }

    /**
     * Checks run in order and each returns early: the private notification row, then missing lock
     * setup or permissions, then unlocking a protected or hidden package while prevent-uninstall
     * is on. For example, unlocking a hidden package with prevent-uninstall on opens the dialog;
     * if it is confirmed, disableAppPreventUninstall clears the preference and calls back here,
     * and the same tap now flips the flag.
     */
    @Override
    public void onLockToggled(int position, AppEntity entity) {
        if (PermissionUtils.isPrivateNotificationEntity(entity)) {
            togglePrivateNotification(entity);
            return;
        }
        if (!AppPrefs.isLockEnabled(context)
                || !PermissionGrantDialog.hasAllPermissions(context)) {
            // Without lock setup the app is not changed now but stored as pending in the
            // presenter.
            removeAppLock(entity);
            EventTracker.logEvent("home_lock_apps_missing_permissions");
            return;
        }
        //Check prevent uninstall
        if (AppPrefs.isPreventUninstallEnabled(context) && entity.isNeedLock()
                && (AppHiddenUtils.isProtectedPackage(entity.getPackageName())
                || AppHiddenUtils.isHiddenPackage(entity.getPackageName()))) {
            showPreventUninstallDialog(position, entity);
            return;
        }
        //Main change logic
        entity.setNeedLock(!entity.isNeedLock());
        presenter.toggleLock(entity);
        // On the locked tab the toggled row is dropped from a copy handed to the adapter, with no
        // reload; on the all-apps tab only that row is redrawn.
        if (lockedTab) {
            List<AppEntity> locks = new ArrayList<>(apps);
            locks.remove(entity);
            appAdapter.setApps(locks);
        } else {
            appAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Only request 201 is handled, the same code the polling timer finishes. With access granted,
     * private notification is turned on and the adapter refreshes that row; otherwise the denial
     * is logged.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 201) {
            if (PermissionUtils.hasNotificationAccess(context)) {
                PermissionUtils.setPrivateNotification(context, true);
                if (appAdapter != null) {
                    appAdapter.updateNotificationLock();
                }
            } else {
                EventTracker.logEvent("home_notification_access_denied");
            }
        }
    }

    @Override
    public void updateLockedCount(int size) {
        // Only the locked tab reports its count, and only when its context is a LockAppsActivity.
        if (context instanceof LockAppsActivity && lockedTab) {
            ((LockAppsActivity) context).updateLockedCount(size);
        }
    }

    /**
     * Turning off needs no checks. Turning on takes one of three paths: without lock setup or
     * permissions it offers the pending flow, without notification access it asks for access, and
     * otherwise it turns on at once.
     */
    public void togglePrivateNotification(AppEntity entity) {
        if (!PermissionUtils.isPrivateNotificationEnabled(context)) {
            if (!AppPrefs.isLockEnabled(context)
                    || !PermissionGrantDialog.hasAllPermissions(context)) {
                showPrivateNotificationDialog(entity);
            } else if (!PermissionUtils.hasNotificationAccess(context)) {
                showGrantAccessDialog();
            } else {
                PermissionUtils.setPrivateNotification(context, true);
                appAdapter.updateNotificationLock();
                EventTracker.logEvent("home_private_notification_enable");
            }
        } else {
            PermissionUtils.setPrivateNotification(context, false);
            appAdapter.updateNotificationLock();
            EventTracker.logEvent("home_private_notification_disable");
        }
    }

    /**
     * Returns false before the adapter exists. Otherwise a row counts as visible when its position
     * lies between the first and last visible positions inclusive; with rows 3 to 9 on screen,
     * position 5 is visible and 10 is not. Both branches read the same positions, because
     * GridLayoutManager is a subclass of LinearLayoutManager.
     */
    public boolean isItemVisible(int position) {
        boolean visible = false;
        if (appAdapter != null) {
            int first = -1, last = -1;
            RecyclerView.LayoutManager manager = binding.rvAllApps.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) manager;
                first = layoutManager.findFirstVisibleItemPosition();
                last = layoutManager.findLastVisibleItemPosition();
            } else if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                first = layoutManager.findFirstVisibleItemPosition();
                last = layoutManager.findLastVisibleItemPosition();
            }
            if (position >= first && position <= last) {
                visible = true;
            }
        }
        return visible;
    }

    @Override
    public void onOpenClick(int position, AppEntity entity) {
        // The sheet reports lock toggles back through this fragment as both its listener and its
        // target.
        AppOptionsSheet sheetDialog = AppOptionsSheet.newInstance(position, entity);
        sheetDialog.setListener(this);
        sheetDialog.setTargetFragment(this, 0);
        sheetDialog.show(getActivity().getSupportFragmentManager(), sheetDialog.getTag());
    }

    /**
     * Stores the app as the presenter's single pending selection and calls onEnableClicked on the
     * host activity; the presenter applies the selection later, when it sees the auto-lock
     * preference change while lock is enabled.
     */
    public void removeAppLock(AppEntity entity) {
        presenter.selectApp(entity);
        if (getActivity() instanceof LockAppsActivity) {
            ((LockAppsActivity) getActivity()).onEnableClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lockedTab = getArguments().getBoolean("locked_apps_tab");
        }
    }

    /**
     * Does nothing before onViewCreated creates the adapter; the adapter gets a copy rather than
     * the field itself.
     */
    public void updateAppList() {
        if (appAdapter != null) {
            appAdapter.setApps(new ArrayList<>(apps));
        }
    }

    /**
     * The query is stored before the presenter is asked, so showApps can pick the no-match text
     * when results arrive.
     */
    public void searchApps(String text) {
        Logger.log("search: " + text);
        searchQuery = text;
        if (presenter != null) {
            presenter.search(text);
        }
    }

    /**
     * Confirming removes device admin and prevent-uninstall before the unlock goes through.
     */
    public void showPreventUninstallDialog(int position, AppEntity entity) {
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new MaterialDialog.Builder(context)
                    .title(R.string.lbl_prevent_uninstall)
                    .content(R.string.msg_confirm_unlock_app_and_disable_prevent_uninstall)
                    .negativeText(R.string.action_cancel)
                    .positiveText(R.string.action_ok)
                    .onPositive((dialog, which) ->
                            disableAppPreventUninstall(position, entity, dialog, which))
                    .build();
            try {
                confirmDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAllAppsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * Receives the grouped list, headers included, from the presenter. The refresh spinner and
     * progress bar are hidden and icons load afresh. An empty list shows the no-match text during
     * a search and the tab's own text otherwise; on the all-apps tab with no search, an empty
     * result also asks the presenter to reload.
     */
    @Override
    public void showApps(List<AppEntity> apps) {
        if (binding.swipeRefreshLayout.isRefreshing()) {
            binding.swipeRefreshLayout.setRefreshing(false);
        }
        binding.progressBar.setVisibility(View.GONE);
        appAdapter.setApps(apps);
        loadAppIcons();
        if (this.apps.isEmpty()) {
            if (lockedTab) {
                binding.tvEmptyData.setText(getString(R.string.lbl_no_locked_apps));
            } else {
                binding.tvEmptyData.setText(getString(R.string.lbl_no_data));
            }
            if (!TextUtils.isEmpty(searchQuery)) {
                binding.tvEmptyData.setText(getString(R.string.lbl_no_apps_found));
            } else if (!lockedTab && presenter != null) {
                presenter.refresh(false);
            }
            binding.tvEmptyData.setVisibility(View.VISIBLE);
        } else {
            binding.tvEmptyData.setVisibility(View.GONE);
        }
    }
}
