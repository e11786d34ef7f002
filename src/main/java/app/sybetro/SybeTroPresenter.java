package app.sybetro;

import android.content.Context;

import app.mvp.BasePresenter;

/**
 * Presenter of the mask icon screen: loads the icons with the current one marked, and applies the
 * icon the user picked.
 */
public class SybeTroPresenter<V extends SybeTroPresenterView> extends BasePresenter<V> implements SybeTroView<V> {

    public SybeTroPresenter(Context context) {
        super(context);
    }

    /**
     * Switches the launcher icon; on success the list is shown again with the new icon marked.
     */
    @Override
    public void showSybeTroChanged(MaskAppIcon maskAppIcon) {
        if (SybeTroManager.instance.setSybeTro(context, maskAppIcon)) {
            dismiss();
        }
    }

    /**
     * Hands the view every mask icon together with the current one.
     */
    @Override
    public void dismiss() {
        if (isViewAttached()) {
            getView().showMaskIcons(SybeTroManager.instance.getMaskIcons(context),
                    SybeTroManager.instance.getCurrentSybeTro(context));
        }
    }
}
