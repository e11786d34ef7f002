package app.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.blankj.utilcode.util.Utils;
import com.studio.vault.data.models.AppEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.listener.AppChangeListener;
import app.util2.VaultAppUtils;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import utils.Logger;

/**
 * Reads the installed apps that have a launcher entry from the PackageManager, off the main
 * thread, and hands the list to its listeners on the main thread. The last list is kept, so a
 * listener added later gets it at once.
 */
public class AppListManager {

    // Sensitive apps get a priority above 0; the higher, the earlier they are listed.
    private static final List<String> SENSITIVE_PACKAGES = Arrays.asList(
            "com.google.android.gm", "com.google.android.apps.photos", "com.android.gallery3d",
            "com.google.android.apps.messaging", "com.android.mms", "com.android.contacts",
            "com.android.vending", "com.android.settings");

    private static AppListManager instance;

    private final List<AppEntity> apps = new ArrayList<>();
    private final List<AppChangeListener> listeners = new CopyOnWriteArrayList<>();
    private Disposable loadDisposable;
    private boolean loaded;

    private AppListManager() {
    }

    public static synchronized AppListManager getInstance() {
        if (instance == null) {
            instance = new AppListManager();
        }
        return instance;
    }

    /**
     * Registers the listener. It gets the last list on the next main-thread turn; before the first
     * load ends it gets the list when that load ends.
     */
    public void addListener(AppChangeListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (loaded) {
            // Posted, so a listener that registers before its views exist (a fragment's onCreate)
            // gets the list once it is set up; one removed in the meantime gets nothing.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (listeners.contains(listener)) {
                    listener.onAppsLoaded(getApps(), true);
                }
            });
        } else {
            startLoad();
        }
    }

    public void removeListener(AppChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Registers the listener and reads the installed apps again; every listener gets the new list.
     */
    public void load(AppChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        startLoad();
    }

    /** A copy of the last loaded list; empty before the first load ends. */
    public synchronized List<AppEntity> getApps() {
        return new ArrayList<>(apps);
    }

    private void startLoad() {
        // A load that is still running serves this request too.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            return;
        }
        Context context = Utils.getApp();
        loadDisposable = Single.fromCallable(() -> queryLauncherApps(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoaded, this::onLoadError);
    }

    private void onLoaded(List<AppEntity> result) {
        synchronized (this) {
            apps.clear();
            apps.addAll(result);
            loaded = true;
        }
        loadDisposable = null;
        for (AppChangeListener listener : listeners) {
            listener.onAppsLoaded(getApps(), false);
        }
    }

    private void onLoadError(Throwable throwable) {
        loadDisposable = null;
        Logger.logError(throwable);
        for (AppChangeListener listener : listeners) {
            listener.onAppChanged(String.valueOf(throwable.getMessage()));
        }
    }

    /**
     * One entry per package with a launcher activity, this app left out, sorted by name.
     */
    static List<AppEntity> queryLauncherApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        List<AppEntity> result = new ArrayList<>();
        Set<String> packages = new HashSet<>();
        for (ResolveInfo info : infos) {
            if (info.activityInfo == null) {
                continue;
            }
            String packageName = info.activityInfo.packageName;
            if (context.getPackageName().equals(packageName) || !packages.add(packageName)) {
                continue;
            }
            AppEntity app = VaultAppUtils.toAppEntity(context, packageManager, info);
            app.setPriority(SENSITIVE_PACKAGES.indexOf(packageName) + 1);
            result.add(app);
        }
        Collections.sort(result, (l, r) -> String.valueOf(l.getName()).toLowerCase(Locale.ROOT)
                .compareTo(String.valueOf(r.getName()).toLowerCase(Locale.ROOT)));
        return result;
    }
}
