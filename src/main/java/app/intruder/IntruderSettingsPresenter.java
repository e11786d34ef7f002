/*
 * Backs the intruder settings screen. It loads the captured intruder photo paths and deletes
 * chosen photos, both on the io scheduler with results delivered on the main thread. It also reads
 * and writes the capture switch and wrong-attempt threshold in AppPrefs. Every view update is
 * gated on isViewAttached. Only the load subscription is tracked, so a new load cancels a pending
 * one. A deletion, whether it succeeds or fails, finishes by calling loadFiles so the list is
 * refreshed.
 */
package app.intruder;

import android.annotation.SuppressLint;
import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;

import java.util.ArrayList;
import java.util.List;

import app.mvp.BasePresenter;
import app.lock.IntruderCapture;

import ads.config.EventTracker;
import prefs.AppPrefs;
import utils.Logger;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class IntruderSettingsPresenter<V extends IntruderDataView> extends BasePresenter<V> implements IntruderView<V> {

    /**
     * Holds only the most recent load subscription.
     */
    private Disposable disposable;

    IntruderSettingsPresenter(final Context context) {
        super(context);
    }

    @Override
    public void loadFiles() {
        // Disposing the pending load means its callbacks will not run after the newer load has
        // started.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = Single.<List<String>>create(emitter -> loadIntruderPhotos(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paths -> onPhotosLoaded(paths), e -> onPhotosLoadError(e));
    }

    @Override
    public void setSelfieEnabled(boolean b) {
        // The event is logged only on a real change; setting true when already true still writes
        // the pref but logs nothing.
        if (AppPrefs.isIntruderCaptureEnabled(context) != b) {
            EventTracker.logEvent("setting_intruder_capture_" + (b ? "on" : "off"));
        }

        AppPrefs.setIntruderCaptureEnabled(context, b);
        loadSettings();
    }

    @Override
    public void loadSettings() {
        String[] wrongTimeLabels = context.getResources().getStringArray(R.array.wrong_time_labels);
        boolean captureEnbaled = AppPrefs.isIntruderCaptureEnabled(context);
        // The labels array is indexed with positions from wrong_time_values, so the two arrays
        // must line up and the fallback index 2 needs at least three labels.
        String triesLabel = wrongTimeLabels[getWrongTimeIndex()];
        if (isViewAttached())
            getView().showSelfieState(captureEnbaled, triesLabel);
    }

    /**
     * The subscription result is discarded, so a started deletion cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    @Override
    public void deleteFiles(List<String> list) {
        Single.<Boolean>create(emitter -> deleteFiles(list, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isDeleted -> onDeleteSuccess(isDeleted), e -> onDeleteError(e));
    }

    /**
     * Deletes the paths one after another and emits true once the loop ends, whatever each delete
     * reports; an exception thrown in the loop reaches onDeleteError instead.
     */
    private static void deleteFiles(List<String> list, SingleEmitter<Boolean> emitter) throws Exception {
        for (String path : list) {
            FileUtils.delete(path);
        }

        emitter.onSuccess(true);
    }

    private void onDeleteSuccess(Boolean isDeleted) throws Exception {
        hideLoading();
        loadFiles();
    }

    /**
     * Still reloads, since some files may already have been removed before the failure.
     */
    private void onDeleteError(Throwable throwable) throws Exception {
        hideLoading();
        ToastUtils.showLong(R.string.msg_error_has_an_error_occurred);
        loadFiles();
        Logger.error(throwable.getMessage());
    }

    private void loadIntruderPhotos(final SingleEmitter<List<String>> emitter) throws Exception {
        List<String> paths = IntruderCapture.getIntruderPhotoPaths(context);
        emitter.onSuccess(paths);
    }

    private void onPhotosLoaded(List<String> paths) throws Exception {
        hideLoading();

        if (isViewAttached()) {
            getView().showPaths(paths);
        }
    }

    /**
     * Shows an empty list, so the view leaves its loading state with no items.
     */
    private void onPhotosLoadError(Throwable error) throws Exception {
        hideLoading();

        Logger.error(error.getMessage());
        if (isViewAttached()) {
            getView().showPaths(new ArrayList<>());
        }
    }

    /**
     * Returns the position of the stored try count in wrong_time_values; for example, values {1,
     * 3, 5} with 5 stored give 2. A count missing from the array falls back to index 2.
     */
    @Override
    public int getWrongTimeIndex() {
        int tryCount = AppPrefs.getWrongTimeValue(context);
        int [] triesValues = context.getResources().getIntArray(R.array.wrong_time_values);
        for (int i = 0; i < triesValues.length; i++) {
            if (triesValues[i] == tryCount) {
                return i;
            }
        }

        return 2;
    }

    @Override
    public void setWrongTimeValue(int tryCount) {
        AppPrefs.setWrongTimeValue(context, tryCount);
        loadSettings();
    }
}
