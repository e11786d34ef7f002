/*
 * Enumerates ad placements, each paired with a lowercase key from getValue; ten keys match AdsId
 * field names, while UNKNOWN has no matching field.
 */
package com.studio.ads.models;

public enum AdsType {
    UNKNOWN("unknown"),
    BANNER_BOTTOM("banner_bottom"),
    BANNER_UNLOCK_OTHER_APPS("banner_unlock_other_apps"),
    BANNER_UNLOCK_APPLOCK("banner_unlock_applock"),
    BANNER_EXIT_DIALOG("banner_exit_dialog"),
    BANNER_EMPTY_SCREEN("banner_empty_screen"),
    INTERSTITIAL("interstitial"),
    INTERSTITIAL_OPA("interstitial_opa"),
    INTERSTITIAL_GIFT("interstitial_gift"),
    APP_OPEN_ADS("app_open_ads"),
    REWARDED("rewarded")
    ;

    String value;

    AdsType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
