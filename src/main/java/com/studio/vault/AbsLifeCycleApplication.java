/*
 * Tracks activity lifecycle events and whole-process foreground state to decide when the app lock
 * applies again. Activity callbacks record the current activity and the last paused or stopped one
 * by simple class name and identity hash. They skip the lock, password recovery and consent
 * screens except to update lockScreenShown. The process ON_STOP event and a delayed check after
 * the last tracked activity is destroyed both set sessionEnded, which isLockActive reports, and
 * only onUnlocked clears it. Subclasses must call super.onCreate so both observers get registered.
 */
package com.studio.vault;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import base.CoreApplication;

import com.studio.vault.ui.forgot_pass.ForgotPasswordActivity;
import com.studio.vault.ui.guide.GrantGDPRActivity;
import com.studio.vault.ui.startup.StartupActivity;
import com.studio.vault.ui.unlock.LockAppActivity;
import com.studio.vault.ui.unlock.UnlockAppActivity;

import utils.Logger;

import java.util.Objects;

import kotlin.Pair;

import prefs.AppPrefs;

import app.util2.AppUtil;

public abstract class AbsLifeCycleApplication extends CoreApplication implements
        Application.ActivityLifecycleCallbacks,
        LifecycleEventObserver
{

    /**
     * Main-looper handler for the delayed end-of-session check, so the runnable runs on the same
     * thread as the activity callbacks that set currentActivity and pausedActivity.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts true, so the app counts as locked until onUnlocked is called.
     */
    private boolean sessionEnded = true;
    /**
     * Set by the process ON_STOP and cleared when a non-ignored activity is created; it selects
     * which time source getLastPauseTime reads.
     */
    private boolean stopped;
    /**
     * True while LockAppActivity is started or resumed. Another ignored screen starting or
     * resuming sets it false, as does LockAppActivity stopping or being destroyed.
     */
    private boolean lockScreenShown;
    private Activity currentActivity;
    private boolean resumed;
    /**
     * Simple class name and identity hash of the last non-ignored activity that paused or stopped;
     * cleared only when that same instance is destroyed.
     */
    private Pair<String, Integer> pausedActivity;
    /**
     * Set for every stopped activity, ignored screens included, so ON_STOP can tell whether the
     * app left from the lock, recovery or consent screen.
     */
    private Pair<String, Integer> stoppedActivity;


    // Ends the session once no tracked activity is left
    private final Runnable endSessionRunnable = () -> {
        // Rechecks after the delay. For example, if the last activity is destroyed and a new one
        // starts within 500 ms, onActivityStarted has set currentActivity again, so the session
        // stays open.
        if (currentActivity == null && pausedActivity == null) {
            Logger.info("END SESSION!");
            sessionEnded = true;
            AppUtil.saveLastTimeUnlockedApp("com.storevn.applock");
        }
    };

    /**
     * Matches by simple class name, so any class sharing one of those names also counts as
     * ignored.
     */
    private boolean isIgnoredActivity(Activity activity) {
        String name = activity.getClass().getSimpleName();
        return isIgnoredActivityName(name);
    }

    // Lock, password recovery and consent screens do not count toward the app session
    private boolean isIgnoredActivityName(String name) {
        return  Objects.equals(name, LockAppActivity.class.getSimpleName())
                ||  Objects.equals(name, ForgotPasswordActivity.class.getSimpleName())
                ||  Objects.equals(name, GrantGDPRActivity.class.getSimpleName());
    }

    /**
     * Saves the background time and marks the app stopped and the session ended, so the next
     * isLockActive call returns true.
     */
    private void onMoveToBackground() {
        AppPrefs.saveLastActiveTime(this);
        stopped = true;
        sessionEnded = true;
        if (currentActivity != null) {
            String activityName = currentActivity.getClass().getSimpleName();
            Logger.info("onMoveToBackground: " + activityName);
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // ProcessLifecycleOwner sends ON_STOP once for the whole process, shortly after its last
        // activity stops, not once per activity.
        if (event == Lifecycle.Event.ON_STOP) {
            stopped = true;
            onMoveToBackground();
            if (currentActivity != null && pausedActivity != null) {
                // Only logs; sessionEnded is set below in every ON_STOP case regardless.
                if (pausedActivity.getFirst().contains(StartupActivity.class.getSimpleName())) {
                    Logger.info("END SESSION!");
                }
            }

            Logger.info("onStateChanged: ON_STOP");
            sessionEnded = true;

            // A null name is allowed here because Objects.equals then matches none of the ignored
            // names. Example: leaving from a main screen saves the unlock time. Leaving from
            // LockAppActivity skips the save, as does leaving with StartupActivity or
            // UnlockAppActivity as the last paused screen.
            if (!isIgnoredActivityName(stoppedActivity != null ? stoppedActivity.getFirst() : null)) {
                if (!Objects.equals(pausedActivity != null ? pausedActivity.getFirst() : null, StartupActivity.class.getSimpleName())
                        && !Objects.equals(pausedActivity != null ? pausedActivity.getFirst() : null, UnlockAppActivity.class.getSimpleName())) {
                    AppUtil.saveLastTimeUnlockedApp("com.storevn.applock");
                }
            }
        }
    }

    public void onUnlocked() {
        Logger.debug("appUnlocked");
        sessionEnded = false;
    }

    /**
     * While stopped, returns the time saved on creation or on going to background; in the
     * foreground it returns the current elapsedRealtime reading.
     */
    public long getLastPauseTime() {
        if (stopped)
            return AppPrefs.getLastActiveTime(this);
        else
            return SystemClock.elapsedRealtime();
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isLockAppActivityAlive() {
        return lockScreenShown;
    }

    /**
     * True until onUnlocked runs, and true again after any process ON_STOP or a fired end-session
     * check.
     */
    public boolean isLockActive() {
        return sessionEnded;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        // A non-ignored activity being created brings the app back from stopped and refreshes the
        // saved active time; ignored screens leave both untouched.
        if (!isIgnoredActivity(activity)) {
            stopped = false;
            handler.removeCallbacksAndMessages(endSessionRunnable);
            AppPrefs.saveLastActiveTime(this);
            Logger.debug("\nonActivityCreated: " + activity.getClass().getSimpleName() + "\nhash: " + activity.hashCode());
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (isIgnoredActivity(activity)) {
            if (activity instanceof LockAppActivity)
                lockScreenShown = false;
            return;
        }
        // Comparing identity hashes matches instances, so a new instance of the same class does
        // not clear the record.
        if (currentActivity != null && activity.hashCode() == (currentActivity != null ? currentActivity.hashCode() : 0)) {
            currentActivity = null;
        }
        if (pausedActivity != null && activity.hashCode() == pausedActivity.getSecond()) {
            pausedActivity = null;
        }
        Logger.info("\nonActivityDestroyed: " + activity.getClass().getSimpleName() + "\nhash: " + activity.hashCode());
        // With no tracked activity left, the end-of-session check is posted 500 ms later rather
        // than run at once, giving a following activity time to start. Leaving from
        // StartupActivity or UnlockAppActivity posts no check.
        if (currentActivity == null && pausedActivity == null) {
            if (!(activity instanceof StartupActivity) && !(activity instanceof UnlockAppActivity)) {
                handler.removeCallbacksAndMessages(endSessionRunnable);
                handler.postDelayed(endSessionRunnable, 500);
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (isIgnoredActivity(activity)) {
            return;
        }
        resumed = false;

        // Overwritten on each pause, so it holds only the latest non-ignored activity.
        pausedActivity = new Pair<>(activity.getClass().getSimpleName(), activity.hashCode());
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (isIgnoredActivity(activity)) {
            lockScreenShown = activity instanceof LockAppActivity;
            return;
        }
        Logger.debug("\nonActivityResumed: " + activity.getClass().getSimpleName() + "\nhash: " + activity.hashCode());

        resumed = false;
        // Kept until that instance is destroyed, because pausing does not clear currentActivity.
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (isIgnoredActivity(activity)) {
            lockScreenShown = activity instanceof LockAppActivity;
            return;
        }

        Logger.debug("\nonActivityStarted: " + activity.getClass().getSimpleName() + "\nhash: " + activity.hashCode());
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Recorded before the ignore check, unlike in the other callbacks, so ON_STOP also sees
        // the ignored screens.
        stoppedActivity = new Pair<>(activity.getClass().getSimpleName(), activity.hashCode());
        if (isIgnoredActivity(activity)) {
            if (activity instanceof LockAppActivity) {
                lockScreenShown = false;
            }
            return;
        }

        Logger.debug("onActivityStopped: " + activity.getClass().getSimpleName() + "\nhash: " + activity.hashCode());

        resumed = false;
        // A stop also updates pausedActivity, so a stopped activity keeps the end-of-session check
        // from firing until that instance is destroyed.
        pausedActivity = new Pair<>(activity.getClass().getSimpleName(), activity.hashCode());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without these two registrations none of the callbacks above would run.
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }


}
