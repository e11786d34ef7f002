/*
 * Holds shared state for an ad slot that rotates through a list of ad unit ids. Subclasses supply
 * loading, release, expiry and cancellation. This class tracks the index and current id, the
 * loaded and paused flags, the display time and the host container. canShowAd decides whether a
 * new load is needed. The failure and impression notifications update the flags before listeners
 * run, and destroyAd tears everything down.
 */
package app.ads2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import app.ads.AdManager;

import adlog.AdLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdController extends AdListenerGroup {
    private ViewGroup container;
    private int index;
    private boolean paused;
    private boolean loaded;
    private long loadTime;
    private String logTag;
    private ArrayList<String> adIds;
    private String currentId;
    private Context appContext;
    private final Handler handler;

    public abstract void loadAd();

    public abstract void releaseAd();

    public abstract long getMaxAgeMillis();

    public abstract void cancelPendingWork();

    public BaseAdController(Context context, List<String> adIds) {
        this.logTag = "[" + getClass().getSimpleName() + "] -- ";
        // The id list is copied, so later changes to the caller's list have no effect here; only
        // the application context is kept, and the handler runs on the main thread.
        this.adIds = new ArrayList<>(adIds);
        this.currentId = "";
        this.appContext = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final String getCurrentId() {
        return this.currentId;
    }

    public final void resetIndex() {
        this.index = 0;
    }

    public final void resetLoadTime() {
        this.loadTime = 0L;
    }

    public final void setAdIds(List<String> adIds) {
        this.adIds.clear();
        this.adIds.addAll(adIds);
    }

    public void setLoaded(boolean z) {
        this.loaded = z;
    }

    public void setPaused(boolean z) {
        this.paused = z;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public void onContainerAttached(ViewGroup container) {
    }

    public final void setContainer(ViewGroup container) {
        // A null argument leaves the previous container in place; only clearContainer sets it to
        // null.
        if (container != null) {
            this.container = container;
        }
    }

    @Override
    public void notifyAdLoadFailed(int error) {
        // The flags are reset before listeners run, so a listener that reads isLoaded or isPaused
        // sees the failed state.
        setLoaded(false);
        setPaused(false);
        super.notifyAdLoadFailed(error);
    }

    @Override
    public void notifyAdImpression() {
        setLoaded(true);
        setPaused(false);
        super.notifyAdImpression();
    }

    public void handleLoadError(int error) {
        resetLoadTime();
        notifyAdLoadFailed(error);
    }

    public final void onAdDisplayed() {
        this.loadTime = SystemClock.elapsedRealtime();
        notifyAdImpression();
    }

    public final boolean hasNextAdId() {
        // True only when another id follows the index: with three ids, index 1 gives 1 < 2 and so
        // true, while index 2 gives false.
        if (this.adIds.size() > 1) {
            int i = this.index;
            int size = this.adIds.size() - 1;
            if (i < size) {
                return true;
            }
        }
        return false;
    }

    public final boolean canShowAd() {
        // Returns true only when a new load should start; every other path deals with the request
        // here and returns false.
        if (!AdManager.getInstance().canShowAds()) {
            return false;
        }
        if (getAppContext() == null) {
            return false;
        }
        if (isPaused()) {
            onContainerAttached(getContainer());
            return false;
        }
        // An id in the manager's backoff is reported as a failure, which also clears the loaded
        // and paused flags.
        if (AdManager.getInstance().isAdInBackoff(this.currentId)) {
            AdLog.info(getLogTag() + " RETURN because this id just failed to load\nid: " + this.currentId);
            // -101 is the default load failure code
            notifyAdLoadFailed(-101);
            return false;
        }
        if (!isAdReady()) {
            return true;
        }
        AdLog.debug(getLogTag() + " Ad loaded -> show Ad immediate");
        // A ready ad is shown without a new request and reported as an impression.
        loadAd();
        notifyAdImpression();
        return false;
    }

    public final void clearContainer() {
        ViewGroup group = getContainer();
        if (group != null) {
            group.removeAllViews();
        }
        this.container = null;
    }

    public void destroyAd() {
        AdLog.info(getLogTag() + " Destroy Ad");
        setPaused(false);
        setLoaded(false);
        resetLoadTime();
        // Posted handler work and subclass work are dropped before the ad is released; listeners
        // are cleared last.
        getHandler().removeCallbacksAndMessages(null);
        cancelPendingWork();
        releaseAd();
        clearContainer();
        getListeners().clear();
    }

    public String resolveCurrentId() {
        // With no ids this returns an empty string and leaves currentId unchanged.
        if (this.adIds.isEmpty()) {
            return "";
        }
        // An index past the end wraps to zero, so nextAdId called on the last id returns the
        // first.
        if (this.index >= this.adIds.size()) {
            this.index = 0;
        }
        ArrayList<String> arrayList = this.adIds;
        int i = this.index;
        // Every "ADMOB_" occurrence is removed, so "ADMOB_x" becomes "x".
        this.currentId = arrayList.get(i).replace("ADMOB_", "");
        return this.currentId;
    }

    public final ViewGroup getContainer() {
        return this.container;
    }

    public final int getIndex() {
        return this.index;
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public final String nextAdId() {
        this.index++;
        return resolveCurrentId();
    }

    public String getLogTag() {
        return this.logTag;
    }

    // A loaded ad expires after getMaxAgeMillis() when that age is positive.
    public boolean isAdReady() {
        // Example: max age 60000 and shown at 1000 give, at 61000, an age of 60000, which is not
        // below the limit, so the ad is not ready.
        long maxAge = getMaxAgeMillis();
        return (!isLoaded() || maxAge <= 0) ? isLoaded() : SystemClock.elapsedRealtime() - this.loadTime < maxAge && isLoaded();
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isPaused() {
        return this.paused;
    }
}
