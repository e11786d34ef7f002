// Stand-in for afollestad material-dialogs 0.9 (com.afollestad.materialdialogs), which does not
// build against the AndroidX set used here: not the real library. The three dialog buttons.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
