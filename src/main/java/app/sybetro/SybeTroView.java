/*
 * MVP view contract for reporting a changed icon and closing.
 */
package app.sybetro;

import app.mvp.MvpView;

public interface SybeTroView<V extends SybeTroPresenterView> extends MvpView<V> {
    void showSybeTroChanged(MaskAppIcon maskAppIcon);

    void dismiss();
}
