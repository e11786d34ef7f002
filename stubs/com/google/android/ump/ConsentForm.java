// Stand-in for UMP's ConsentForm: not the real library; this stand-in never has a form to show.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
