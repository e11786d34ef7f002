/*
 * Wraps an existing video-player layout whose root is a RelativeLayout. It exposes the toolbar, a
 * video controller and a bottom action row of delete, info, share and unlock icons. There is no
 * inflate method, so callers obtain the layout themselves and pass its root to bind. bind resolves
 * seven children in order and also stores the root a second time as rootLayout.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.storevn.applock.R;
import com.studio.vault.ui.player.VideoControllerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VideoActionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomSheetActions;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivInfo;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final ImageView ivUnlock;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final VideoControllerView videoControllerView;

  /**
   * The same object as rootView, because bind casts the passed root twice, so rootLayout ==
   * getRoot() holds for every bound instance.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  private VideoActionsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomSheetActions, @NonNull ImageView ivDelete,
      @NonNull ImageView ivInfo, @NonNull ImageView ivShare, @NonNull ImageView ivUnlock,
      @NonNull Toolbar toolbar, @NonNull VideoControllerView videoControllerView,
      @NonNull RelativeLayout rootLayout) {
    this.rootView = rootView;
    this.bottomSheetActions = bottomSheetActions;
    this.ivDelete = ivDelete;
    this.ivInfo = ivInfo;
    this.ivShare = ivShare;
    this.ivUnlock = ivUnlock;
    this.toolbar = toolbar;
    this.videoControllerView = videoControllerView;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoActionsBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.bottom_sheet_actions;
      LinearLayout bottomSheetActions = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetActions == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ImageView ivDelete = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_info;
      ImageView ivInfo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivInfo == null) {
        break missingId;
      }

      id = R.id.iv_share;
      ImageView ivShare = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.iv_unlock;
      ImageView ivUnlock = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivUnlock == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.video_controller_view;
      // The cast requires the layout to declare VideoControllerView or a subclass under
      // video_controller_view.
      VideoControllerView videoControllerView = (VideoControllerView) ViewBindings.findChildViewById(rootView, id);
      if (videoControllerView == null) {
        break missingId;
      }

      // Both root casts run only after all children are found, so a root that is not a
      // RelativeLayout throws ClassCastException here.
      RelativeLayout rootLayout = (RelativeLayout) rootView;
      return new VideoActionsBinding((RelativeLayout) rootView, bottomSheetActions, ivDelete, ivInfo,
          ivShare, ivUnlock, toolbar, videoControllerView, rootLayout);
    }
    // Example: a layout without iv_share passes the bottom sheet, delete and info lookups and
    // leaves id at R.id.iv_share, so the NullPointerException message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
