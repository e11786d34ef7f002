/*
 * Shows mask icons in a two-column grid and passes the chosen one to the presenter. onCreate
 * inflates the binding, builds the adapter on the inherited context, wires the done and back
 * buttons, and then calls dismiss on the presenter. The presenter later fills the grid through
 * showMaskIcons, which sets the selected alias before handing over the list.
 */
package com.studio.vault.ui.mask_app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.MaskAppIconBinding;

import java.util.List;

import app.sybetro.MaskAppIcon;
import app.sybetro.SybeTroAdapter;
import app.sybetro.SybeTroPresenter;
import app.sybetro.SybeTroPresenterView;
import app.sybetro.SybeTroView;

import app.mvp.BaseActivity;
import app.mvp.BasePresenter;

public final class SybeTroActivity<V extends SybeTroPresenterView> extends BaseActivity<SybeTroView<V>> implements SybeTroPresenterView {
    private MaskAppIconBinding binding;
    private SybeTroAdapter adapter;

    private static final void onBackClick(SybeTroActivity activity, View view) {
        activity.onBackPressed();
    }

    /**
     * Sends the adapter's current selection to the presenter. The presenter field is cast to
     * SybeTroView, so createPresenter must return a compatible type.
     */
    private static final void onApplyClick(SybeTroActivity activity, View view) {
        SybeTroView sybeTroView = (SybeTroView) activity.presenter;
        sybeTroView.showSybeTroChanged(activity.adapter.getSelectedSybeTro());
    }

    @Override
    protected ViewGroup getBannerContainer() {
        // Relies on binding having been assigned in onCreate; before that the field is null.
        return this.binding.frBottomBanner;
    }

    @Override
    protected BasePresenter<?> createPresenter() {
        return new SybeTroPresenter<V>(this);
    }

    @Override
    public void showMaskIcons(List<MaskAppIcon> masks, MaskAppIcon currentMask) {
        // currentMask is dereferenced, so it must be non-null; the adapter learns which alias is
        // selected before it receives the icons it will display.
        this.adapter.setSelectedAlias(currentMask.getActivityAlias());
        this.adapter.setMaskIcons(masks);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MaskAppIconBinding viewBinding = MaskAppIconBinding.inflate(getLayoutInflater());
        this.binding = viewBinding;
        setContentView(viewBinding.getRoot());
        Context context = this.context;
        adapter = new SybeTroAdapter(context);
        MaskAppIconBinding activityBinding = this.binding;
        RecyclerView view = activityBinding.rvItems;
        // A span count of 2 places two icons per row.
        view.setLayoutManager(new GridLayoutManager(this.context, 2));
        RecyclerView itemsView = activityBinding.rvItems;
        itemsView.setAdapter(this.adapter);
        SybeTroActivity activity = this;
        // Done sends the adapter's selection through onApplyClick, and the toolbar's navigation
        // icon behaves like the back key.
        activityBinding.ivDone.setOnClickListener((v) -> onApplyClick(activity, v));
        activityBinding.toolbar.setNavigationOnClickListener((v) -> onBackClick(activity, v));
        ((SybeTroView) this.presenter).dismiss();
    }
}
