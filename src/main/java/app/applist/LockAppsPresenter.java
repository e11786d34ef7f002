/*
 * Loads, filters and groups the apps for one lock-list tab and writes lock choices to preferences.
 * The full list arrives from AppListManager in the public onAppsLoaded and is cached in allApps,
 * and every refilter (search, tab change, preference change) runs filterApps on an io thread over
 * a copy of it. Results come back on the main thread in the private onAppsLoaded, are stored as
 * three group lists, and buildDisplayList adds headers before the view's showApps gets them. The
 * presenter listens to default shared preferences from construction until detachView, and it
 * applies a pending selection from selectApp when auto lock is turned on.
 */
package app.applist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.AppEntity;
import com.studio.vault.data.models.GroupAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ads.config.EventTracker;
import app.listener.AppChangeListener;
import apputils.AppHiddenUtils;
import app.data.AppListManager;
import app.mvp.BasePresenter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import notification.PermissionUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import prefs.AppPrefs;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import common.CollectionUtils;
import utils.Logger;

public class LockAppsPresenter<V extends LockAppsView> extends BasePresenter<V> implements
        LockAppsPresenterApi<V>, AppChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

    //Presenter data.
    private final List<AppEntity> allApps = new ArrayList<>();

    //All data here.
    private final List<AppEntity> systemAppsList = new ArrayList<>();
    /**
     * Priority apps, type-2 apps and the remaining apps from the last result whose query matched;
     * buildDisplayList and toggleGroup rebuild from these without filtering again.
     */
    private final List<AppEntity> userAppsList = new ArrayList<>();
    private final List<AppEntity> otherAppsList = new ArrayList<>();
    /**
     * Locked package names from preferences, reloaded at each filter and before pending changes
     * are applied, and edited in place by toggleLock before being saved.
     */
    private List<String> lockedPackages = new ArrayList<>();
    /**
     * Holds at most one app, because selectApp clears it before adding.
     */
    private final List<AppEntity> pendingApps = new ArrayList<>();
    /**
     * The running filter job; each new load disposes it, so only the latest filter delivers.
     */
    private Disposable loadDisposable;
    /**
     * Current search text; a filter result is applied only if its query equals this.
     */
    private String searchText;
    /**
     * Set by the first empty list that arrives without needRefresh, so such a list triggers a
     * reload only once.
     */
    private boolean groupsLoaded;

    /**
     * Each header keeps its size and whether its rows are shown; the sensitive header covers the
     * priority apps and the system header covers the type-2 apps.
     */
    private final GroupAppInfo sensitiveGroup = new GroupAppInfo(context.getString(R.string.lbl_sensitive_apps), 0);
    private final GroupAppInfo systemGroup = new GroupAppInfo(context.getString(R.string.lbl_system_apps), 0);
    private final GroupAppInfo userGroup = new GroupAppInfo(context.getString(R.string.lbl_user_added_apps), 0);

    /**
     * Recreated by each all-apps filter run without a search.
     */
    private AppEntity privateNotificationEntity;
    private AppEntity systemUiEntity;

    /**
     * True on the locked tab: filterApps then keeps only apps marked for locking and adds no extra
     * rows.
     */
    private boolean lockedOnly;

    /**
     * Registers for preference changes at once; detachView removes the registration.
     */
    LockAppsPresenter(Context context) {
        super(context);
        PreferenceManager.getDefaultSharedPreferences(context)
                .registerOnSharedPreferenceChangeListener(this);
    }


    /**
     * A null list is ignored. The query goes along with the result so that onAppsLoaded can drop
     * results for an outdated search.
     */
    private void loadApps(List<AppEntity> data, String query) {
        if (data == null) {
            return;
        }
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        loadDisposable = Observable.<Object[]>create(emitter -> filterApps(data, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        os -> onAppsLoaded(query, os),
                        error -> onAppsError(error)
                );
    }

    /**
     * Builds the grouped list: sensitive apps, user-added apps and system apps,
     * each group preceded by a header entry.
     */
    private List<AppEntity> buildDisplayList() {
        List<AppEntity> items = new ArrayList<>();
        // Each group's size is set even when its list is empty; the header is added only for a
        // non-empty list, and the rows only while the group is expanded. For example, with 4
        // collapsed priority apps and 10 expanded user apps, the result is a header, then another
        // header and 10 rows.
        sensitiveGroup.setSize(systemAppsList.size());
        if (!CollectionUtils.isEmpty(systemAppsList)) {
            AppEntity headerSystem = new AppEntity();
            headerSystem.setGroupAppInfo(sensitiveGroup);
            // toggleGroup maps this header type back to the group it toggles.
            headerSystem.setAppType(1);
            items.add(headerSystem);
        }
        if (sensitiveGroup.isShowApps()) {
            items.addAll(systemAppsList);
        }
        userGroup.setSize(userAppsList.size());
        if (!CollectionUtils.isEmpty(userAppsList)) {
            AppEntity headerSystem = new AppEntity();
            headerSystem.setGroupAppInfo(userGroup);
            headerSystem.setAppType(0);
            items.add(headerSystem);
        }
        if (userGroup.isShowApps()) {
            items.addAll(userAppsList);
        }
        systemGroup.setSize(otherAppsList.size());
        if (!CollectionUtils.isEmpty(otherAppsList)) {
            AppEntity headerOther = new AppEntity();
            headerOther.setGroupAppInfo(systemGroup);
            headerOther.setAppType(2);
            items.add(headerOther);
        }
        if (systemGroup.isShowApps()) {
            items.addAll(otherAppsList);
        }
        return items;
    }

    /**
     * Builds an extra row that is not an installed app; it shows as locked only when both recent
     * apps lock and app lock are on.
     */
    private AppEntity createSystemUiEntity() {
        AppEntity entity = new AppEntity();
        entity.setPackageName("com.android.systemui.recent");
        entity.setName(context.getString(R.string.lbl_system_ui));
        entity.setDescription(context.getString(R.string.lbl_des_lock_system_ui));
        entity.setAppType(1);
        entity.setNeedLock(AppPrefs.isRecentAppsLockEnabled(context) && AppPrefs.isLockEnabled(context));
        return entity;
    }

    /**
     * Orders by ascending priority; filterApps reverses the sorted list afterwards.
     */
    private static int comparePriority(AppEntity l, AppEntity r) {
        return Integer.compare(l.getPriority(), r.getPriority());
    }

    /**
     * Runs on an io thread over a copy of the cache and emits the three bucket lists as one array.
     */
    private void filterApps(List<AppEntity> data, ObservableEmitter<Object[]> emitter) throws Exception {
        try {
            List<AppEntity> systemApps = new ArrayList<>();
            List<AppEntity> otherApps = new ArrayList<>();
            List<AppEntity> userApps = new ArrayList<>();
            lockedPackages = AppPrefs.getLockedPackages(context);
            //Loop apps and init lock
            for (AppEntity app : data) {
                //Safe checks
                if (app != null && app.getPackageName() != null) {
                    String packageName = app.getPackageName();
                    // Uninstalled packages are dropped before any other work.
                    if (!AppUtils.isAppInstalled(packageName)) {
                        continue;
                    }
                    // Only missing icons are fetched; a protected package that has no icon gets a
                    // bundled drawable.
                    if (app.getIcon() == null) {
                        Drawable icon = AppUtils.getAppIcon(packageName);
                        //Fix uninstall icon
                        if (icon == null && AppHiddenUtils.isProtectedPackage(packageName)) {
                            icon = ContextCompat.getDrawable(context, R.drawable.ic_uninstall);
                        }
                        app.setIcon(icon);
                    }
                    // Lock state is reset on every pass and taken from the saved package list only
                    // while app lock is enabled, so with lock off every app shows as unlocked.
                    app.setNeedLock(false);
                    if (AppPrefs.isLockEnabled(context) && lockedPackages != null) {
                        app.setNeedLock(lockedPackages.contains(packageName));
                    }
                    //Ignore if not match search text
                    if (!TextUtils.isEmpty(searchText)
                            && !app.getName().toLowerCase(Locale.ROOT).contains(searchText.toLowerCase(Locale.ROOT))) {
                        // The search match is a case-insensitive substring test on the name, and
                        // an app that fails it is skipped after its lock state is set.
                        continue;
                    }
                    // A positive priority goes to the sensitive bucket; app type 2 goes to the
                    // system bucket unless the name starts with "com."; anything else goes to the
                    // user bucket. On the locked tab every bucket keeps only apps marked for
                    // locking.
                    if (app.getPriority() > 0) {
                        if (lockedOnly && !app.isNeedLock()) {
                            continue;
                        }
                        systemApps.add(app);
                    } else {
                        if (app.getAppType() == 2) {
                            if (!app.getName().startsWith("com.")) {
                                if (!lockedOnly || app.isNeedLock()) {
                                    otherApps.add(app);
                                }
                            }
                        } else {
                            if (lockedOnly && !app.isNeedLock()) {
                                continue;
                            }
                            userApps.add(app);
                        }
                    }
                }
            }
            //Sort by priority, highest first
            Collections.sort(systemApps, LockAppsPresenter::comparePriority);
            // Reversing the ascending sort puts the highest priority first; because the sort is
            // stable, apps with equal priority end up in reverse of their input order.
            Collections.reverse(systemApps);
            // On the all-apps tab without a search, the two extra rows go to positions 2 and 3
            // when there is room, else to the end. With N for the private notification row and S
            // for the system UI row, [A, B, C] becomes [A, B, N, S, C] and [A] becomes [A, N, S].
            if (!lockedOnly && TextUtils.isEmpty(searchText)) {
                this.privateNotificationEntity = PermissionUtils.createPrivateNotificationEntity(context);
                if (systemApps.size() >= 2) {
                    systemApps.add(2, this.privateNotificationEntity);
                } else {
                    systemApps.add(this.privateNotificationEntity);
                }
                this.systemUiEntity = createSystemUiEntity();
                if (systemApps.size() >= 3) {
                    systemApps.add(3, systemUiEntity);
                } else {
                    systemApps.add(systemUiEntity);
                }
            }

            //Send to UI
            emitter.onNext(new Object[]{systemApps, otherApps, userApps});
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /**
     * Applied only while the view is attached and the query still equals searchText; if "ma" is
     * typed and then "mai", a late result for "ma" is discarded.
     */
    private void onAppsLoaded(String query, Object[] data) throws Exception {
        if (isViewAttached() && TextUtils.equals(query, searchText)) {
            systemAppsList.clear();
            List<AppEntity> systemApps = (List<AppEntity>) data[0];
            systemAppsList.addAll(systemApps);

            otherAppsList.clear();
            List<AppEntity> otherApps = (List<AppEntity>) data[1];
            otherAppsList.addAll(otherApps);

            userAppsList.clear();
            List<AppEntity> userApps = (List<AppEntity>) data[2];
            userAppsList.addAll(userApps);

            List<AppEntity> apps = buildDisplayList();
            getView().showApps(apps);

            // On the locked tab every kept app is marked for locking and no extra rows are added,
            // so the total of the three lists is the locked count.
            if (lockedOnly) {
                int count = systemApps.size() + otherApps.size() + userApps.size();
                getView().updateLockedCount(count);
            }
        }
    }

    /**
     * When filtering fails the view gets an empty list instead of keeping the previous one.
     */
    private void onAppsError(Throwable e) throws Exception {
        Logger.log(e.getMessage());
        if (isViewAttached()) {
            getView().showApps(new ArrayList<>());
        }
    }

    /**
     * Applies the pending selection: the private notification and recent apps rows flip their own
     * preferences, and any other app is added to the locked packages if it is missing. The package
     * list is then saved and the selection cleared.
     */
    private void applyPendingChanges() {
        if (!pendingApps.isEmpty()) {
            lockedPackages = AppPrefs.getLockedPackages(context);
            for (AppEntity app : pendingApps) {
                if (PermissionUtils.isPrivateNotificationEntity(app)) {
                    PermissionUtils.setPrivateNotification(context, !PermissionUtils.isPrivateNotificationEnabled(context));
                } else if (AppHiddenUtils.isRecentAppsEntity(app)) {
                    AppPrefs.setRecentAppsLockEnabled(context, !AppPrefs.isRecentAppsLockEnabled(context));
                } else if (!lockedPackages.contains(app.getPackageName())) {
                    lockedPackages.add(app.getPackageName());
                }
            }
            AppPrefs.setLockedPackages(context, lockedPackages);
            pendingApps.clear();
        }
    }

    /**
     * Filters the last list received in onAppsLoaded. With nothing cached it shows an empty list.
     */
    private void searchLocal(String query) {
        if (allApps.isEmpty()) {
            if (isViewAttached()) {
                getView().showApps(new ArrayList<>());
            }
            return;
        }
        loadApps(new ArrayList<>(allApps), query);
    }

    /**
     * Removes the AppListManager listener and the preference listener and stops any running
     * filter.
     */
    @Override
    public void detachView() {
        super.detachView();
        AppListManager.getInstance().removeListener(this);
        PreferenceManager.getDefaultSharedPreferences(context)
                .unregisterOnSharedPreferenceChangeListener(this);
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * Starts the first load; the list comes back through the public onAppsLoaded.
     */
    @Override
    public void setLockedTab(boolean locked) {
        this.lockedOnly = locked;
        AppListManager.getInstance().load(this);
    }

    /**
     * Caches the full list for later refilters. An empty list triggers a reload every time
     * needRefresh is set and only once otherwise, and the view is not updated for it here.
     */
    @Override
    public void onAppsLoaded(List<AppEntity> apps, boolean needRefresh) {
        //Keep original data
        allApps.clear();
        allApps.addAll(apps);
        if (CollectionUtils.isEmpty(apps) && (needRefresh || !groupsLoaded)) {
            if (!needRefresh) {
                groupsLoaded = true;
            }
            AppListManager.getInstance().load(this);
        }
        if (!CollectionUtils.isEmpty(apps)) {
            loadApps(apps, searchText);
        }
    }

    /**
     * An unchanged query does nothing. Clearing the search refilters everything with an empty
     * query, which equals searchText, so the result is applied; any other text refilters the cache
     * through searchLocal.
     */
    @Override
    public void search(String text) {
        if (TextUtils.equals(text, searchText)) {
            return;
        }

        this.searchText = text;
        if (text.isEmpty()) {
            //Cancel old search
            if (loadDisposable != null && !loadDisposable.isDisposed()) {
                loadDisposable.dispose();
            }
            //Restore data normal
            loadApps(new ArrayList<>(allApps), "");
        } else {
            searchLocal(text);
        }
    }

    /**
     * Expands or collapses the group that matches the header's type and rebuilds from the stored
     * lists, with no filtering.
     */
    @Override
    public void toggleGroup(AppEntity entity) {
        if (entity.getAppType() == 1) {
            sensitiveGroup.setShowApps(!sensitiveGroup.isShowApps());
        } else if (entity.getAppType() == 2) {
            systemGroup.setShowApps(!systemGroup.isShowApps());
        } else {
            userGroup.setShowApps(!userGroup.isShowApps());
        }
        List<AppEntity> apps = buildDisplayList();
        if (isViewAttached()) {
            getView().showApps(apps);
        }
    }

    @Override
    public void refresh(boolean locked) {
        this.lockedOnly = locked;
        // The all-apps tab reloads from AppListManager, and the locked tab refilters the cached list.
        if (!locked) {
            AppListManager.getInstance().load(this);
        } else {
            loadApps(new ArrayList<>(allApps), searchText);
        }
    }

    @Override
    public void selectApp(AppEntity select) {
        //Add new app
        pendingApps.clear();
        // Replacing instead of appending keeps only the latest selection pending.
        pendingApps.add(select);
    }

    /**
     * Only the locked packages and auto lock keys matter. Pending changes are applied only when
     * auto lock changes while lock is enabled, and either key then refilters the cache so lock
     * states are read again.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals(key, "com.storevn.applock.apps_locked")
                || TextUtils.equals(key, "com.storevn.applock.auto_lock_app_enable")) {
            if (TextUtils.equals(key, "com.storevn.applock.auto_lock_app_enable")
                    && AppPrefs.isLockEnabled(context)) {
                applyPendingChanges();
            }
            //On lock enable refresh list app
            loadApps(new ArrayList<>(allApps), searchText);
        }
    }

    @Override
    public void toggleLock(AppEntity entity) {
        // The recent-apps row is stored through its own setter, as its entry in locked packages.
        // The event logged reflects the new state.
        if (AppHiddenUtils.isRecentAppsEntity(entity)) {
            AppPrefs.setRecentAppsLockEnabled(context, !AppPrefs.isRecentAppsLockEnabled(context));
            if (!AppPrefs.isRecentAppsLockEnabled(context)) {
                EventTracker.logEvent("home_disable_lock_recent_apps");
            } else {
                EventTracker.logEvent("home_enable_lock_recent_apps");
            }
            return;
        }
        if (lockedPackages == null) {
            lockedPackages = AppPrefs.getLockedPackages(context);
        }
        // Adds only when locking and not yet present, so there are no duplicates. Unlocking
        // removes it, which does nothing if it is absent.
        if (entity.isNeedLock() && !lockedPackages.contains(entity.getPackageName())) {
            lockedPackages.add(entity.getPackageName());
        } else if (!entity.isNeedLock()) {
            lockedPackages.remove(entity.getPackageName());
        }
        AppPrefs.setLockedPackages(context, lockedPackages);
    }

    /**
     * A reported app change is logged and clears the shown list.
     */
    @Override
    public void onAppChanged(String message) {
        LogUtils.e(message);
        if (isViewAttached()) {
            getView().showApps(new ArrayList<>());
        }
    }
}
