/*
 * Lets the user crop and rotate a picked image, then saves the crop into the vault as a new
 * background. The image URI travels through the fragment arguments into imageUri and is loaded
 * once the view is created. The done button starts an asynchronous crop, and its result is
 * encrypted into storage on an io thread. On success a refresh event is posted and the fragment is
 * popped; otherwise an error toast appears.
 */
package app.theme;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.canhub.cropper.CropImageView;
import com.storevn.applock.R;

import ads.config.EventTracker;

import app.binding.FragmentCropImageBinding;
import events.EventType;
import app.lock.VaultStorage;
import app.mvp.BaseFragment;

import java.io.File;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CropFragment extends BaseFragment implements View.OnClickListener {
  private FragmentCropImageBinding binding;

  private Uri imageUri;

  private void saveCroppedImage(CropImageView.CropResult result, SingleEmitter<Boolean> emitter)
      throws Exception {
    boolean success = false;
    // getUriFilePath turns the crop result into a file path; a null path skips encryption and
    // counts as failure.
    String path = result.getUriFilePath(context, true);
    if (path != null) {
      success = VaultStorage.encryptFile(context, new File(path));
    }
    if (success) {
      // The refresh is posted from the io thread before the emitter reports, so background lists
      // reload without waiting for the fragment to pop.
      EventBus.getDefault().post(EventType.REFRESH_BACKGROUND_THEME_LIST);
    }
    emitter.onSuccess(success);
  }

  private void onSaveSuccess(Boolean result) throws Exception {
    hideWaitDialog();
    if (result) {
      // The fragment pops back only after a successful save; on failure the user stays on the crop
      // screen.
      FragmentUtils.pop(getBaseActivity().getSupportFragmentManager());
      EventTracker.logEvent("theme_add_from_gallery");
    } else {
      ToastUtils.showLong(getString(R.string.msg_error_common));
    }
  }

  private void onSaveError(Throwable throwable) throws Exception {
    hideWaitDialog();
    ToastUtils.showLong(getString(R.string.msg_error_common));
  }

  // Called when an image has been cropped.
  private void onCropComplete(CropImageView view, CropImageView.CropResult result) {
    if (result.isSuccessful()) {
      showWaitDialog();
      Disposable disposable =
          Single.<Boolean>create(emitter -> saveCroppedImage(result, emitter))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(aBoolean -> onSaveSuccess(aBoolean), throwable -> onSaveError(throwable));
      subscriptions.add(disposable);
    } else {
      ToastUtils.showLong(
          result.getError() != null ? result.getError().getMessage() : getString(R.string.msg_error_common));
      // On success the wait dialog stays up until the save ends in onSaveSuccess or onSaveError.
      hideWaitDialog();
    }
  }

  public static CropFragment newInstance(Uri uri) {
    Bundle args = new Bundle();
    // The URI is stored under "uri", which onCreate reads back. It is copied into imageUri before
    // onViewCreated loads the image.
    args.putParcelable("uri", uri);
    CropFragment fragment = new CropFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void onBackClick(View v) {
    getBaseActivity().onBackPressed();
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    binding.toolbar.setNavigationOnClickListener(this::onBackClick);

    binding.cropImageView.setImageUriAsync(imageUri);
    binding.ivDone.setOnClickListener(this);
    binding.ivRotate.setOnClickListener(this);
  }

  public void startCrop() {
    showWaitDialog();
    // The listener is attached just before cropping, so the completed crop is delivered to
    // onCropComplete.
    binding.cropImageView.setOnCropImageCompleteListener(this::onCropComplete);
    // Output is JPEG at quality 90, resized to fit within the screen width and height.
    binding.cropImageView.croppedImageAsync(
        Bitmap.CompressFormat.JPEG,
        90,
        ScreenUtils.getScreenWidth(),
        ScreenUtils.getScreenHeight(),
        CropImageView.RequestSizeOptions.RESIZE_FIT,
        null);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_done:
        startCrop();
        break;
      case R.id.iv_rotate:
        // Each tap turns the image a further 90 degrees.
        binding.cropImageView.rotateImage(90);
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      imageUri = getArguments().getParcelable("uri");
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = FragmentCropImageBinding.inflate(inflater, container, false);
    return binding.getRoot();
  }
}
