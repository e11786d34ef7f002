/*
 * Binds the item_vault_file layout, a RelativeLayout root with four required descendants: three
 * image views and a TextView. inflate builds a new tree and passes its root to bind, which finds
 * the four ids in order and throws a NullPointerException naming the first one it could not find.
 * Each inflate call yields a new tree with its own binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;

public final class ItemVaultFileBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView ivMedia;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final AppCompatImageView ivSelect;

  @NonNull
  public final TextView tvFileName;

  private ItemVaultFileBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView ivMedia,
      @NonNull ImageView ivPlay, @NonNull AppCompatImageView ivSelect,
      @NonNull TextView tvFileName) {
    this.rootView = rootView;
    this.ivMedia = ivMedia;
    this.ivPlay = ivPlay;
    this.ivSelect = ivSelect;
    this.tvFileName = tvFileName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVaultFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets parent supply the layout params while the call
    // still returns the new root itself; when the flag is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_vault_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVaultFileBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.iv_media;
      AppCompatImageView ivMedia = ViewBindings.findChildViewById(rootView, id);
      if (ivMedia == null) {
        break missingId;
      }

      id = R.id.iv_play;
      // ivPlay is a plain ImageView while the other two images are AppCompatImageView; each
      // assignment casts to its own declared type, and a mismatch throws ClassCastException.
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.iv_select;
      AppCompatImageView ivSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivSelect == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      // Example: if iv_select is absent, the iv_media and iv_play lookups succeed, id becomes
      // R.id.iv_select, the break skips this call, and the throw names iv_select.
      return new ItemVaultFileBinding((RelativeLayout) rootView, ivMedia, ivPlay, ivSelect,
          tvFileName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
