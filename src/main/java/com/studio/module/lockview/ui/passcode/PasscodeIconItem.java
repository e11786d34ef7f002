/*
 * Keypad entry that carries a drawable resource alongside its label and type, so the adapter draws
 * an icon instead of text.
 */
package com.studio.module.lockview.ui.passcode;

import app.notify.LabeledValue;

class PasscodeIconItem extends LabeledValue {
    private int iconRes;

    public PasscodeIconItem(String label, int type, int iconRes) {
        super(label, type);
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
