/*
 * Host contract that receives the icon list and the current icon.
 */
package app.sybetro;

import java.util.List;

import app.mvp.Host;

public interface SybeTroPresenterView extends Host {
    void showMaskIcons(List<MaskAppIcon> maskAppIcons, MaskAppIcon maskAppIcon);
}
