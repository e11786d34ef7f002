/*
 * Wraps the activity_clear_data layout as typed fields. inflate builds the view tree and hands its
 * root to bind. bind looks up the five required child views by id and passes them, with the root,
 * to the private constructor. A binding therefore exists only when every view was found, so
 * callers can use its fields without null checks. getRoot returns the LinearLayout at the top of
 * the tree.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;

/**
 * Views of activity_clear_data: toolbar, the app-data size with its clear row, and the cache size
 * with its clear row.
 */
public final class ClearDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView dataText;

  @NonNull
  public final LinearLayout dataButton;

  @NonNull
  public final TextView cacheText;

  @NonNull
  public final LinearLayout cacheButton;

  private ClearDataBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView dataText, @NonNull LinearLayout dataButton, @NonNull TextView cacheText, @NonNull LinearLayout cacheButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.dataText = dataText;
    this.dataButton = dataButton;
    this.cacheText = cacheText;
    this.cacheButton = cacheButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClearDataBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout params from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClearDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed here only so the root gets its layout params; attaching is done by hand
    // below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_clear_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClearDataBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Each failed lookup breaks out of this block past the return, with id still holding the view
    // that was not found. For example, a missing tv_data leaves id at R.id.tv_data, and the
    // exception message names that resource.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_data;
      TextView dataText = ViewBindings.findChildViewById(rootView, id);
      if (dataText == null) {
        break missingId;
      }

      id = R.id.lnl_clear_data;
      LinearLayout dataButton = ViewBindings.findChildViewById(rootView, id);
      if (dataButton == null) {
        break missingId;
      }

      id = R.id.tv_cache;
      TextView cacheText = ViewBindings.findChildViewById(rootView, id);
      if (cacheText == null) {
        break missingId;
      }

      id = R.id.lnl_clear_cache;
      LinearLayout cacheButton = ViewBindings.findChildViewById(rootView, id);
      if (cacheButton == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ClearDataBinding((LinearLayout) rootView, toolbar, dataText, dataButton, cacheText, cacheButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
