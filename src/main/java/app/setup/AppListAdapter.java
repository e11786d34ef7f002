/*
 * Shows a checkable list of apps in a RecyclerView and keeps the user's picks in one selection
 * list that binding, tapping and saving all share. At construction and after each setApps, the
 * selection is rebuilt from the package names SetupPrefs holds, or seeded with two system packages
 * when nothing was ever stored. The inner view holder reads the adapter's apps and selectedApps
 * directly. Every tap writes the whole selection back to SetupPrefs as package names, so the
 * stored list follows what the screen shows.
 */
package app.setup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.storevn.applock.R;
import com.studio.vault.data.models.AppEntity;

import app.binding.ItemSuggestAppBinding;

import app.mvp.BindingViewHolder;

import utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<BindingViewHolder<ItemSuggestAppBinding>> {

    private Context context;
    private final List<AppEntity> apps;
    /**
     * Kept in tap order and tested with contains, so membership rests on AppEntity equality; it is
     * never cleared when apps is replaced, so picks survive a search that hides them.
     */
    private final List<AppEntity> selectedApps = new ArrayList<>();

    public AppListAdapter(Context context,
                          List<AppEntity> apps) {
        this.context = context;
        this.apps = apps;
        // Runs before any row is bound, so the first layout already shows the saved or default
        // checkmarks.
        loadSelection();
    }

    @Override
    public BindingViewHolder<ItemSuggestAppBinding> onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        ItemSuggestAppBinding binding = ItemSuggestAppBinding.inflate(LayoutInflater.from(context),
                parent,
                false
        );
        return new AppViewHolder(binding);
    }

    /**
     * Refills the same list instead of swapping the reference, because the holders read this list;
     * the selection is merged rather than reset, so an app picked before a search stays selected
     * while filtered out and shows checked when it returns.
     */
    public void setApps(List<AppEntity> newApps) {
        apps.clear();
        if (newApps != null) {
            apps.addAll(newApps);
        }
        loadSelection();
        notifyDataSetChanged();
    }

    /**
     * Empties only the in-memory selection; SetupPrefs keeps the last saved packages until a later
     * tap calls saveSelected.
     */
    public void clearSelection() {
        selectedApps.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<ItemSuggestAppBinding> holder,
                  int position) {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Stores package names rather than entities so a later loadSelection can match them against
     * freshly loaded apps; two picked apps give a two-entry list.
     */
    private void saveSelected() {
        List<String> pkgList = new ArrayList<>();
        for (AppEntity app : selectedApps) {
            pkgList.add(app.getPackageName());
        }
        SetupPrefs.saveSelectedApps(context, pkgList);
    }

    /**
     * Saved packages are matched against the apps present at construction and after each
     * setApps; apps already selected are not added twice. Null from
     * SetupPrefs means nothing was ever stored, and only then are the defaults preselected.
     */
    private void loadSelection() {
        List<String> appPackages = SetupPrefs.getSelectedApps(context);
        Logger.log("appPackages: " + appPackages);
        if (appPackages != null) {
            for (AppEntity app : apps) {
                if (app != null && appPackages.contains(app.getPackageName())
                        && !selectedApps.contains(app)) {
                    selectedApps.add(app);
                }
            }
        } else {
            preselectSystemApps();
        }
    }

    // Nothing saved yet: preselect Play Store and Settings
    private void preselectSystemApps() {
        for (AppEntity app : apps) {
            if (app != null) {
                // Every non-null app gets setNeedLock(false) here, whether or not it is one of the
                // two preselected packages.
                app.setNeedLock(false);
                if (TextUtils.equals(app.getPackageName(), "com.android.vending") ||
                        TextUtils.equals(app.getPackageName(), "com.android.settings")) {
                    if (!selectedApps.contains(app)) {
                        selectedApps.add(app);
                    }
                }
            }
        }
    }

    public List<AppEntity> getSelectedApps() {
        return selectedApps;
    }

    public class AppViewHolder extends BindingViewHolder<ItemSuggestAppBinding> {

        public AppViewHolder(ItemSuggestAppBinding binding) {
            super(binding);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void setPosition(int position) {
            super.setPosition(position);
            AppEntity item = apps.get(position);
            binding.tvAppName.setText(item.getName());
            if (item.getIcon() != null) {
                binding.ivAppIcon.setImageDrawable(item.getIcon());
            } else {
                binding.ivAppIcon.setImageResource(R.drawable.default_app_icon);
            }
            if (selectedApps.contains(item)) {
                binding.ivSelected.setImageResource(R.drawable.ic_check_circle_white);
            } else {
                binding.ivSelected.setImageResource(R.drawable.bg_circle_white);
            }
            // The lambda captures this bind's item and position; they stay current because each
            // toggle rebinds the row through notifyItemChanged.
            binding.container.setOnClickListener(view -> toggleSelection(item,
                    position,
                    view
            ));
        }

        private void toggleSelection(AppEntity app,
                                     int position,
                                     View view) {
            if (selectedApps.contains(app)) {
                selectedApps.remove(app);
            } else {
                selectedApps.add(app);
            }
            // Redraws only the tapped row, then saves the full selection, so the stored list
            // matches what was last shown.
            AppListAdapter.this.notifyItemChanged(position);
            saveSelected();
        }
    }
}
