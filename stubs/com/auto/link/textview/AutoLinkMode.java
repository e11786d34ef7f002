// Stand-in for armcha AutoLinkTextView's AutoLinkMode (com.luseen.autolinklibrary 0.3.0): not the
// real library; the kinds of text the view can turn into links, with the patterns it matches.
package com.auto.link.textview;

public enum AutoLinkMode {
    MODE_URL("(https?://|www\\.)[^\\s]+"),
    MODE_CUSTOM(null);

    private final String regex;

    AutoLinkMode(String regex) {
        this.regex = regex;
    }

    /** The pattern of this mode; null for MODE_CUSTOM, whose pattern the view is given. */
    String getRegex() {
        return regex;
    }
}
