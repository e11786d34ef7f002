package app.theme;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cf.c_2;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.canhub.cropper.CropImageView;
import com.storevn.applock.R;

import ads.config.EventTracker;

import app.binding.FragmentCropImageBinding;
import app.event.EventType;
import app.lock.VaultStorage;
import app.mvp.BaseFragment;

import java.io.File;

import nc.o_2;
import nc.p_2;

import qc.b_2;

public class CropFragment extends BaseFragment implements View.OnClickListener {
  private FragmentCropImageBinding binding;

  private Uri imageUri;

  /**
   * Runs off the main thread. It succeeds only when the cropped file path exists and encryptFile
   * returns true, and only then posts the refresh event that reloads the background list.
   */
  private void saveCroppedImage(CropImageView.CropResult result, p_2<Boolean> emitter)
      throws Exception {
    boolean success = false;
    String path = result.getUriFilePath(context, true);
    if (path != null) {
      success = VaultStorage.encryptFile(context, new File(path));
    }
    if (success) {
      c_2.c().k(EventType.REFRESH_BACKGROUND_THEME_LIST);
    }
    emitter.onSuccess(success);
  }

  private void onSaveSuccess(Boolean result) throws Exception {
    hideWaitDialog();
    // On success the crop screen is popped from the activity's support fragment manager.
    if (result) {
      FragmentUtils.pop(getBaseActivity().getSupportFragmentManager());
      EventTracker.logEvent("theme_add_from_gallery");
    } else {
      ToastUtils.showLong(U0(R.string.msg_error_common));
    }
  }

  private void onSaveError(Throwable throwable) throws Exception {
    hideWaitDialog();
    ToastUtils.showLong(U0(R.string.msg_error_common));
  }

  // Called when an image has been cropped.
  private void onCropComplete(CropImageView view, CropImageView.CropResult result) {
    if (result.isSuccessful()) {
      showWaitDialog();
      b_2 disposable =
          o_2.b(emitter -> saveCroppedImage(result, emitter))
              .l(jd.a_2.b())
              .h(pc.a_2.a())
              .j(aBoolean -> onSaveSuccess(aBoolean), throwable -> onSaveError(throwable));
      subscriptions.b(disposable);
    } else {
      // Shows the crop error's message if there is one, otherwise the common error text.
      ToastUtils.showLong(
          result.getError() != null ? result.getError().getMessage() : U0(R.string.msg_error_common));
    }
    hideWaitDialog();
  }

  public static CropFragment newInstance(Uri uri) {
    Bundle args = new Bundle();
    // The URI is stored under "uri", which t1 reads back. It is copied into imageUri before
    // onViewCreated loads the image.
    args.putParcelable("uri", uri);
    CropFragment fragment = new CropFragment();
    fragment.D2(args);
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
    // The listener is set before the crop starts because the result arrives asynchronously in
    // onCropComplete.
    binding.cropImageView.setOnCropImageCompleteListener(this::onCropComplete);
    // Saves as JPEG at quality 90, sized to fit the screen width and height.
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
        binding.cropImageView.l(90);
        break;
      default:
        break;
    }
  }

  @Override
  public void t1(Bundle savedInstanceState) {
    super.t1(savedInstanceState);
    // Without arguments, imageUri stays null.
    if (r0() != null) {
      imageUri = r0().getParcelable("uri");
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = FragmentCropImageBinding.inflate(inflater, container, false);
    return binding.a();
  }
}
