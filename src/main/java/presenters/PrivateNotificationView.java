package presenters;

import com.studio.vault.data.models.PrivateNotification;

import java.util.List;

import app.mvp.BaseView;

/**
 * The screen that lists the stored private notifications.
 */
public interface PrivateNotificationView extends BaseView {

    void showNotifications(List<PrivateNotification> notifications);
}
