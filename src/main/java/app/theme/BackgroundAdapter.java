/*
 * Shows lock-screen background choices in a RecyclerView. The "ITEM_THEME_GALLERY" entry becomes a
 * gallery tile, and every other path becomes a preview tile laid out for PIN or for the other lock
 * type given at construction. Each preview compares itself with the lock type and background read
 * from AppPrefs to decide whether to show the current-choice badge. In selection mode a tap
 * collects the path in selectedItems; outside it, a tap reports the path through
 * BackgroundSelectListener, and the gallery tile asks the listener to open the gallery.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.storevn.applock.R;

import app.binding.ItemBackgroundBinding;
import app.binding.ItemThemeGalleryBinding;
import app.binding.ItemThemePasscodeBinding;
import app.lock2.LockType;
import app.lock.VaultStorage;
import app.mvp.BindingViewHolder;
import prefs.AppPrefs;
import app.util2.VaultAppUtils;

import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BindingViewHolder> {

  private final List<String> backgrounds;
  private final Context context;
  private final LockType lockType;
  private final BackgroundSelectListener listener;

  /**
   * Paths ticked in selection mode. getSelectedItems hands out this same list, so callers see
   * later toggles, and setSelectionMode(false) empties it.
   */
  private final List<String> selectedItems = new ArrayList<>();
  private boolean selectionMode;
  /**
   * Cached copies of the saved lock type and background, refreshed by reloadPreferences and when
   * selection mode ends. A tile gets the badge only when both match.
   */
  private LockType currentLockType;
  private String currentBackground;

  BackgroundAdapter(
      Context context,
      LockType lockType,
      List<String> backgrounds,
      BackgroundSelectListener listener) {
    this.context = context;
    this.lockType = lockType;
    this.backgrounds = backgrounds;
    this.listener = listener;
    this.currentLockType = AppPrefs.getLockType(context);
    this.currentBackground = AppPrefs.getBackground(context);
  }

  public List<String> getSelectedItems() {
    return selectedItems;
  }

  public boolean isSelectionMode() {
    return selectionMode;
  }

  @Override
  public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Type 0 uses the passcode layout for PIN and the background layout otherwise. Both go into
    // BackgroundViewHolder, which finds its views by id, so both layouts must provide the same
    // ids.
    if (viewType == 0) {
      if (lockType == LockType.PIN) {
        ViewBinding binding =
            ItemThemePasscodeBinding.inflate(LayoutInflater.from(context), parent, false);
        return new BackgroundViewHolder(binding);
      } else {
        ViewBinding binding =
            ItemBackgroundBinding.inflate(LayoutInflater.from(context), parent, false);
        return new BackgroundViewHolder(binding);
      }
    } else {
      ItemThemeGalleryBinding binding =
          ItemThemeGalleryBinding.inflate(LayoutInflater.from(context), parent, false);
      return new GalleryViewHolder(binding);
    }
  }

  @Override
  public void onBindViewHolder(BindingViewHolder holder, int position) {
    holder.setPosition(position);
  }

  void reloadPreferences() {
    currentLockType = AppPrefs.getLockType(context);
    currentBackground = AppPrefs.getBackground(context);
    notifyDataSetChanged();
  }

  public void setSelectionMode(boolean selectionMode) {
    // Returning early on an unchanged mode avoids clearing the selection and redrawing every row.
    if (this.selectionMode == selectionMode) {
      return;
    }
    this.selectionMode = selectionMode;
    if (!this.selectionMode) { // clear selected items
      selectedItems.clear();
      // The saved background is re-read because a delete in BackgroundPresenter.showThemes can
      // reset it to "resource_bg1" while selection was on.
      currentBackground = AppPrefs.getBackground(context);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return backgrounds.size();
  }

  @Override
  public int getItemViewType(int position) {
    if (TextUtils.equals(backgrounds.get(position), "ITEM_THEME_GALLERY")) {
      return 1;
    } else {
      return 0;
    }
  }

  public interface BackgroundSelectListener {
    void onBackgroundSelected(LockType lockType, String pathFile);

    void onGalleryRequested();
  }

  public class BackgroundViewHolder extends BindingViewHolder {

    ImageView preview;
    AppCompatImageView selectionIcon;
    ImageView selectedBadge;
    ImageView appIcon;

    public BackgroundViewHolder(ViewBinding binding) {
      super(binding);
      View view = binding.getRoot();
      preview = view.findViewById(R.id.iv_background_unlock);
      selectionIcon = view.findViewById(R.id.iv_selection);
      selectedBadge = view.findViewById(R.id.iv_selected);
      appIcon = view.findViewById(R.id.iv_app_icon);
    }

    /**
     * Both indicators start hidden here; setPosition only ever makes them visible and never hides
     * them.
     */
    @Override
    protected void onBind() {
      selectedBadge.setVisibility(View.GONE);
      selectionIcon.setVisibility(View.GONE);
    }

    @Override
    public void setPosition(int position) {
      super.setPosition(position);
      String path = backgrounds.get(position);

      // resolveResource may return an Integer resource id, which then also serves as the
      // placeholder; for any other result the placeholder is 0.
      Object resObject = VaultStorage.resolveResource(context, path);
      int placeholder = 0;
      if (resObject instanceof Integer) {
        placeholder = (int) resObject;
      }

      VaultAppUtils.loadThumbnailWithOptions(
          context, resObject, placeholder, Priority.IMMEDIATE, preview);

      // Example: a PIN adapter with saved type PATTERN and the same path shows no badge, because
      // the saved background belongs to the other lock type.
      if (lockType == currentLockType && TextUtils.equals(path, currentBackground)) {
        selectedBadge.setVisibility(View.VISIBLE);
      }
      if (AppPrefs.isAppIconHidden(context)) {
        appIcon.setVisibility(View.GONE);
      } else {
        appIcon.setVisibility(View.VISIBLE);
      }

      if (selectionMode) {
        if (!path.startsWith("resource_")) { // the default backgrounds can't be deleted
          selectionIcon.setVisibility(View.VISIBLE);
        }
      }
      // The checkbox image is set on every bind, even while the icon is hidden, so a recycled view
      // never keeps the state of its previous path.
      if (selectedItems.contains(path)) {
        selectionIcon.setImageResource(R.drawable.ic_check_box_checked);
      } else {
        selectionIcon.setImageResource(R.drawable.ic_check_box_unchecked);
      }
      preview.setOnClickListener(view -> onItemClick(path, position, view));
    }

    /**
     * In selection mode the tap toggles the path and rebinds just this row to redraw its checkbox.
     * Otherwise it passes this adapter's lockType, not the saved one, to the listener.
     */
    private void onItemClick(String path, int position, View v) {
      if (selectionMode) {
        if (selectedItems.contains(path)) {
          selectedItems.remove(path);
        } else {
          selectedItems.add(path);
        }
        BackgroundAdapter.this.notifyItemChanged(position);
      } else {
        if (listener != null) {
          listener.onBackgroundSelected(lockType, path);
        }
      }
    }
  }

  public class GalleryViewHolder extends BindingViewHolder<ItemThemeGalleryBinding> {

    public GalleryViewHolder(ItemThemeGalleryBinding binding) {
      super(binding);
    }

    private void onGalleryClick(View view) {
      if (listener != null) {
        listener.onGalleryRequested();
      }
    }

    @Override
    public void setPosition(int position) {
      super.setPosition(position);
      binding.container.setOnClickListener(this::onGalleryClick);
    }
  }
}
