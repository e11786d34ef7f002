/*
 * Loads the stored private notifications from the vault repository on the io thread and hands them
 * to the attached view on the main thread. If the fetch fails, it shows an empty list instead.
 * Setting a view registers the presenter with the default EventBus, and detaching unregisters it,
 * so a list-change event triggers a reload only while a view is set. The delete methods run
 * repository deletes on the io thread and never touch the view, so any refresh comes through that
 * event. Every Rx chain is added to compositeDisposable.
 */
package presenters;

import android.content.Context;

import com.studio.vault.data.models.PrivateNotification;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.mvp.BasePresenter;
import app.util2.PermissionUtils;
import app.vault.store.VaultRepository;
import data.AppDataManager;
import events.EventType;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import utils.Logger;

/**
 * Loads and deletes the stored private notifications (one row per package) on the io thread and
 * reloads the list whenever the repository reports PRIVATE_NOTIFICATION_LIST_CHANGED.
 */
public class PrivateNotificationPresenter<V extends PrivateNotificationView> extends BasePresenter<V> {

    public PrivateNotificationPresenter(Context context) {
        super(context);
    }

    private VaultRepository getRepository() {
        return AppDataManager.getInstance().getVaultRepository(context);
    }

    @Override
    public void setView(V view) {
        super.setView(view);
        // setView may run more than once, and EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void detachView() {
        EventBus.getDefault().unregister(this);
        super.detachView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType event) {
        if (event == EventType.PRIVATE_NOTIFICATION_LIST_CHANGED) {
            loadNotifications();
        }
    }

    public void loadNotifications() {
        showLoading();
        compositeDisposable.add(Single.fromCallable(() -> getRepository().getAllNotifications())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNotificationsLoaded, this::onLoadFailed));
    }

    /**
     * The result can arrive after the view detached, so it is dropped then.
     */
    private void onNotificationsLoaded(List<PrivateNotification> notifications) {
        if (isViewAttached()) {
            getView().showNotifications(notifications);
        }
    }

    private void onLoadFailed(Throwable throwable) {
        // A failed load still ends with a list (an empty one), so the view does not stay on the
        // loading state.
        Logger.error(throwable);
        onNotificationsLoaded(new ArrayList<>());
    }

    /**
     * The package's stored notifications go; the repository then drops its placeholder and
     * reports the list change.
     */
    public void dismissNotification(PrivateNotification notification) {
        if (notification == null) {
            return;
        }
        // The package name is read on the caller's thread, and only that string goes to the io
        // task.
        String packageName = notification.getPackageName();
        // There is no observeOn because no result goes back to the view.
        compositeDisposable.add(Completable.fromAction(() -> getRepository().deleteNotificationsForPackage(packageName))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, Logger::error));
    }

    /**
     * Deletes the given rows (a copy is taken, the caller's list may change meanwhile) and drops
     * the placeholder of each of their packages.
     */
    public void deleteNotifications(List<PrivateNotification> notifications) {
        if (notifications == null || notifications.isEmpty()) {
            return;
        }
        List<PrivateNotification> items = new ArrayList<>(notifications);
        compositeDisposable.add(Completable.fromAction(() -> deleteAll(items))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, Logger::error));
    }

    private void deleteAll(List<PrivateNotification> items) {
        getRepository().deleteNotifications(items);
        // The list holds packages already handled, so each package is reported once: rows from
        // packages a, a and b give two calls, one for a and one for b.
        List<String> packages = new ArrayList<>();
        for (PrivateNotification item : items) {
            if (item.getPackageName() != null && !packages.contains(item.getPackageName())) {
                packages.add(item.getPackageName());
                PermissionUtils.onNotificationsDeleted(context, item.getPackageName());
            }
        }
    }
}
