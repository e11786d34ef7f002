/*
 * Holds lists of ad unit ID strings per ad placement; the field names match the keys returned by
 * AdsType.getValue.
 */
package com.studio.ads.models;

import java.util.List;

public class AdsId {

    public List<String> app_open_ads;
    public List<String> banner_bottom;
    public List<String> banner_empty_screen;
    public List<String> banner_exit_dialog;
    public List<String> banner_unlock_applock;
    public List<String> banner_unlock_other_apps;
    public List<String> interstitial;
    public List<String> interstitial_gift;
    public List<String> interstitial_opa;
    public List<String> rewarded;
}
