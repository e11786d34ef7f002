/*
 * Shows the stored private notifications as a pull-to-refresh list. The presenter loads the data
 * and calls back into showNotifications, which refills the list the adapter shares and toggles the
 * delete icon and the empty text. showWaitDialog and hideWaitDialog map onto the refresh spinner.
 * Tapping a row launches that app and asks the presenter to dismiss the entry. The delete icon
 * asks for confirmation before the presenter deletes every listed entry.
 */
package com.studio.vault.ui.private_notification;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.AppUtils;
import com.storevn.applock.R;
import com.studio.vault.data.models.PrivateNotification;

import app.binding.PrivateNotificationBinding;
import app.mvp.BaseActivity;
import app.mvp.BasePresenter;

import ads.config.EventTracker;

import presenters.PrivateNotificationPresenter;
import presenters.PrivateNotificationView;

import common.CollectionUtils;
import utils.Logger;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class PrivateNotificationActivity extends BaseActivity<PrivateNotificationPresenter> implements
        PrivateNotificationView,
        PrivateNotificationAdapter.OnItemClickListener {

    private PrivateNotificationBinding binding;

    private MaterialDialog deleteDialog;
    /**
     * The adapter holds this same list instance. It must be changed in place, never reassigned,
     * and each change must be followed by notifyDataSetChanged.
     */
    private final List<PrivateNotification> notifications = new ArrayList<>();
    private PrivateNotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before setupViews and loadNotifications, because the view
        // callbacks and getBannerContainer read it.
        binding = PrivateNotificationBinding.inflate(this.getLayoutInflater());
        setContentView(binding.getRoot());

        // The presenter comes from createPresenter, set up by BaseActivity.onCreate.

        //Set view
        setupViews();

        //Load notifications
        presenter.loadNotifications();
    }

    @Override
    protected ViewGroup getBannerContainer() {
        return binding.bannerContainer;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new PrivateNotificationPresenter<>(context);
    }

    @Override
    protected void onDestroy() {
        // The view is detached from the presenter before the activity is torn down.
        presenter.detachView();
        super.onDestroy();
    }

    //--------------------------------------------------------------
    //Implements PrivateNotificationAdapter.OnItemClickListener
    @Override
    public void onNotificationClick(PrivateNotification notification) {
        // Opens the originating app by its package name, then removes the entry through the
        // presenter.
        AppUtils.launchApp(notification.getPackageName());
        presenter.dismissNotification(notification);
    }

    private void setupViews() {
        // Both start hidden. showNotifications decides which one appears once data arrives.
        binding.deleteIcon.setVisibility(View.INVISIBLE);
        binding.emptyText.setVisibility(View.GONE);
        adapter = new PrivateNotificationAdapter(notifications, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.itemList.setLayoutManager(layoutManager);
        binding.itemList.setAdapter(adapter);

        // Pull-to-refresh reloads the whole list through the presenter.
        binding.refreshLayout.setOnRefreshListener(this::refreshList);

        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        binding.deleteIcon.setOnClickListener(this::onDeleteClicked);
    }

    private void refreshList() {
        presenter.loadNotifications();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void onDeleteClicked(View v) {
        showDeleteDialog();
    }

    private void onDeleteConfirmed(MaterialDialog dialog, DialogAction which) {
        // Passes the whole displayed list, so confirming deletes every entry shown rather than a
        // selection.
        if (presenter != null) {
            presenter.deleteNotifications(notifications);
        }

        EventTracker.logEvent("private_notification_delete");
    }

    private void showDeleteDialog() {
        // Prevents a second dialog from stacking if the icon is tapped while one is still open.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }

        deleteDialog = new MaterialDialog.Builder(this)
                .title(R.string.title_delete_private_notification)
                .content(R.string.msg_confirm_delete_private_notification)
                .negativeText(R.string.action_cancel)
                .positiveText(R.string.action_delete)
                .onPositive(this::onDeleteConfirmed)
                .build();
        // A failure while showing the dialog is logged instead of propagating.
        try {
            deleteDialog.show();
        } catch (Exception e) {
            Logger.logError(e);
        }

    }

    //---------------------------------------------------------------------
    // implements PrivateNotificationView

    @Override
    public void showNotifications(List<PrivateNotification> notificationResults) {
        // Stops the refresh spinner first, whatever the result.
        hideWaitDialog();

        notifications.clear();
        // A null result is treated like an empty one: the list ends up empty, so the empty text
        // appears.
        if (notificationResults != null) {
            notifications.addAll(notificationResults);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // When the list is empty, the delete icon becomes INVISIBLE, keeping its space, and the
        // empty text shows. When it has entries, the reverse applies.
        if (CollectionUtils.isEmpty(notifications)) {
            binding.deleteIcon.setVisibility(View.INVISIBLE);
            binding.emptyText.setVisibility(View.VISIBLE);
        } else {
            binding.deleteIcon.setVisibility(View.VISIBLE);
            binding.emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void showWaitDialog() {
        binding.refreshLayout.setRefreshing(true);
    }

    @Override
    public void hideWaitDialog() {
        binding.refreshLayout.setRefreshing(false);
    }
}
