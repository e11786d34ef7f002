/*
 * Loads, deletes and imports lock-screen backgrounds for a ThemePickerView, doing file work on an
 * io thread and delivering results on the main thread. The presenter registers itself on the
 * default EventBus when built and must be detached to unregister. A delete ends by posting
 * REFRESH_BACKGROUND_THEME_LIST, which each registered presenter answers by rebuilding its list
 * through deleteSelected; SETUP_THEME_SUCCESS clears the view's selection. An image returned from
 * the picker is checked as an image file before the view is asked to preview it.
 */
package app.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.storevn.applock.R;

import common.CollectionUtils;
import utils.Logger;
import events.EventType;
import app.lock2.LockType;
import app.lock.VaultStorage;
import app.mvp.BasePresenter;
import prefs.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.ThreadMode;

public class BackgroundPresenter<V extends ThemePickerView> extends BasePresenter<V>
    implements ThemePickerPresenter<V> {

  /**
   * Holds only the latest list load, so that deleteSelected can cancel one still running.
   */
  private Disposable disposable;
  private LockType lockType;

  BackgroundPresenter(Context context) {
    super(context);
    EventBus.getDefault().register(this);
  }

  @Override
  public void detachView() {
    super.detachView();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void showThemes(List<String> listThemes) {
    // A null or empty list ends here without showing loading or posting a refresh.
    if (CollectionUtils.isEmpty(listThemes)) {
      return;
    }
    showLoading();
    Disposable deleteDisposable =
        Single.<Boolean>create(emitter -> {
                  for (String pathFile : listThemes) {
                    FileUtils.delete(pathFile);
                    // Fall back to the default background when the current one is deleted.
                    if (TextUtils.equals(pathFile, AppPrefs.getBackground(context))) {
                      AppPrefs.setBackground(context, "resource_bg1");
                    }
                  }
                  emitter.onSuccess(true);
                })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                aBoolean -> {
                  // Success and failure both post the refresh, so the list is rebuilt even when a
                  // delete throws partway through.
                  hideLoading();
                  EventBus.getDefault().post(EventType.REFRESH_BACKGROUND_THEME_LIST);
                },
                throwable -> {
                  Logger.logError(throwable.getMessage());
                  hideLoading();
                  EventBus.getDefault().post(EventType.REFRESH_BACKGROUND_THEME_LIST);
                });

    compositeDisposable.add(deleteDisposable);
  }

  @Override
  public void handleResult(int requestCode, int resultCode, Intent data) {
    // Only request code 112 with RESULT_OK is handled; other codes and cancelled results are
    // ignored.
    if (resultCode == Activity.RESULT_OK && requestCode == 112) {
      if (data != null) {
        handlePickedImage(data);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventType eventType) {
    if (eventType == EventType.REFRESH_BACKGROUND_THEME_LIST) {
      // This presenter also receives its own refresh from showThemes and the one CropFragment
      // posts after a save.
      deleteSelected();
    } else if (eventType == EventType.SETUP_THEME_SUCCESS) {
      if (isViewAttached()) {
        getView().clearSelection();
      }
    }
  }

  @Override
  public void applyLockType(LockType lockType) {
    this.lockType = lockType;
    deleteSelected();
  }

  @Override
  public void deleteSelected() {
    // Disposing the previous load first means only the newest list reaches the view when refreshes
    // overlap.
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
    showLoading();
    disposable =
        Single.<List<String>>create(
                emitter -> {
                  List<String> backgrounds = new ArrayList<>();
                  // Order is gallery sentinel, then vault files, then the default_background
                  // array. Example: two vault files and three defaults give six items, with the
                  // gallery tile at position 0.
                  backgrounds.add("ITEM_THEME_GALLERY");
                  List<String> vaultBackgrounds = VaultStorage.listVaultFiles();
                  backgrounds.addAll(vaultBackgrounds);

                  String[] resourceBackgroundsArray =
                      context.getResources().getStringArray(R.array.default_background);
                  List<String> resourceBackgrounds = Arrays.asList(resourceBackgroundsArray);
                  backgrounds.addAll(resourceBackgrounds);

                  emitter.onSuccess(backgrounds);
                })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                list -> {
                  hideLoading();
                  if (isViewAttached()) {
                    getView().onThemesLoaded(list);
                  }
                },
                throwable -> {
                  hideLoading();
                  Logger.logError(throwable.getMessage());
                });
  }

  @SuppressLint("CheckResult")
  private void handlePickedImage(Intent data) {
    Disposable pickDisposable =
        Single.<Boolean>create(e -> checkPickedImage(data, e))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                aBoolean -> {
                  // A false result and a detached view both fall through to the generic error
                  // toast.
                  if (aBoolean && isViewAttached()) {
                    getView().showPreview(data.getData());
                  } else {
                    ToastUtils.showLong(context.getString(R.string.msg_error_has_an_error_occurred));
                  }
                },
                throwable -> ToastUtils.showLong(throwable.getMessage()));

    compositeDisposable.add(pickDisposable);
  }

  private void checkPickedImage(Intent data, SingleEmitter<Boolean> emitter) throws Exception {
    try {
      // path stays empty when the intent has no URI or the URI maps to no file.
      String path = "";
      Uri uri = data.getData();
      if (uri != null) {
        File file = UriUtils.uri2File(uri);
        if (file != null) {
          path = file.getPath();
        }
      }
      if (ImageUtils.isImage(path)) {
        emitter.onSuccess(true);
      } else {
        // The not-image text becomes the throwable's message, which the error handler in
        // handlePickedImage shows as a toast.
        emitter.onError(new Throwable(context.getString(R.string.msg_error_not_image_file)));
      }
    } catch (Exception e) {
      // Logged and passed on, so the failure reaches the error toast.
      Logger.logException(e);
      emitter.onError(e);
    }
  }
}
