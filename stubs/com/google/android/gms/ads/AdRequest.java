// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads): not the real
// library; a request carries nothing, and every load made with it succeeds at once with a plain
// placeholder unless a test has set failLoads.
package com.google.android.gms.ads;

public class AdRequest {

    /** Test switch of this stand-in: while true, every load reports onAdFailedToLoad (no fill). */
    public static volatile boolean failLoads;

    /** The real library's "no fill" code, used for the failed loads of this stand-in. */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
