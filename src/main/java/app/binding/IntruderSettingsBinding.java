/*
 * Wraps fragment_intruder_settings as typed fields. inflate builds the view tree and passes its
 * root to bind, which looks up the five required rows and widgets by id and passes them, with the
 * root, to the private constructor. Any missing view stops binding with a NullPointerException
 * naming it, so a binding's fields are never null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.storevn.applock.R;

/**
 * Views of fragment_intruder_settings: the selfie on/off row with its switch, the wrong-try row
 * with its summary, and the row that opens the intruder photos.
 */
public final class IntruderSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llOnOffIntruderSelfie;

  @NonNull
  public final SwitchCompat switchIntruderSelfie;

  @NonNull
  public final LinearLayout llWrongTimeSetting;

  @NonNull
  public final TextView tvSummary;

  @NonNull
  public final LinearLayout llIntruderManager;

  private IntruderSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llOnOffIntruderSelfie, @NonNull SwitchCompat switchIntruderSelfie, @NonNull LinearLayout llWrongTimeSetting, @NonNull TextView tvSummary, @NonNull LinearLayout llIntruderManager) {
    this.rootView = rootView;
    this.llOnOffIntruderSelfie = llOnOffIntruderSelfie;
    this.switchIntruderSelfie = switchIntruderSelfie;
    this.llWrongTimeSetting = llWrongTimeSetting;
    this.tvSummary = tvSummary;
    this.llIntruderManager = llIntruderManager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntruderSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only the root's layout params; the root is added by hand when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_intruder_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntruderSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // Each failed lookup breaks out of this block past the return, with id still set to the view
    // not found. For example, a missing tv_summary leaves id at R.id.tv_summary, after the three
    // lookups before it succeeded.
    missingId: {
      id = R.id.ll_on_off_intruder_selfie;
      LinearLayout llOnOffIntruderSelfie = ViewBindings.findChildViewById(rootView, id);
      if (llOnOffIntruderSelfie == null) {
        break missingId;
      }

      id = R.id.switch_intruder_selfie;
      SwitchCompat switchIntruderSelfie = ViewBindings.findChildViewById(rootView, id);
      if (switchIntruderSelfie == null) {
        break missingId;
      }

      id = R.id.ll_wrong_time_setting;
      LinearLayout llWrongTimeSetting = ViewBindings.findChildViewById(rootView, id);
      if (llWrongTimeSetting == null) {
        break missingId;
      }

      id = R.id.tv_summary;
      TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvSummary == null) {
        break missingId;
      }

      id = R.id.ll_intruder_manager;
      LinearLayout llIntruderManager = ViewBindings.findChildViewById(rootView, id);
      if (llIntruderManager == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new IntruderSettingsBinding((LinearLayout) rootView, llOnOffIntruderSelfie, switchIntruderSelfie, llWrongTimeSetting, tvSummary, llIntruderManager);
    }
    // The message carries the full resource name of the missing id: the package name followed by
    // :id/tv_summary in the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
