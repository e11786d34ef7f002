/*
 * Loads an AdMob rewarded ad from an ordered list of ad unit ids and shows it while a caller is
 * waiting. loadAd marks a request as pending, shows a progress dialog and starts a load. The
 * shared load callback stores the ad and, if the request is still pending, shows it through
 * showIfReady. Rewards reach the listener through notifyReward. Failed loads move on to the next
 * id at once until every id has failed, and then the error is reported. The full-screen callback
 * drops the ad after it is dismissed or fails to show and clears the pending flag.
 */
package app.ads2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.ads.AdManager;
import com.storevn.applock.R;

import common.CollectionUtils;
import utils.Logger;

import adlog.AdLog;

import java.util.ArrayList;
import java.util.List;

public class RewardedAdWrapper {

    private final List<String> adsIds = new ArrayList<>();
    private RewardedAd rewardedAd;
    private int adsIdsCount;
    private ProgressDialog progressDialog;
    /**
     * True while a caller waits for the ad to appear; a finished load shows the ad only when this
     * is set, and preloadAd clears it.
     */
    private boolean isRequesting;
    private RewardedAdListener listener;
    /**
     * Read by the shared load callback when a load finishes; loadAd and preloadAd replace it.
     */
    private Activity activity;
    private String currentAdsId;
    private int adsIndex = 0;
    private int retryCount = 0;

    /**
     * Only onUserEarnedReward and onAdFailedToLoad2 must be implemented; the other callbacks
     * default to doing nothing.
     */
    public interface RewardedAdListener {
        default void onAdLoaded2() {
        }

        default void onAdFailedToShow() {
        }

        void onUserEarnedReward(@NonNull RewardItem rewardItem);

        void onAdFailedToLoad2(int errorCode);

        default void onAdDismissed() {
        }
    }

    public RewardedAdWrapper(Activity activity, List<String> adsIds, RewardedAdListener listener) {
        this.activity = activity;
        this.adsIds.addAll(adsIds);
        this.adsIdsCount = this.adsIds.size();
        this.listener = listener;
    }

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();

            if (listener != null) listener.onAdDismissed();
            // A shown ad cannot be shown again, so the next request loads a new one.
            rewardedAd = null;
            isRequesting = false;
            dismissProgress();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (listener != null) listener.onAdFailedToShow();
            rewardedAd = null;
            isRequesting = false;
            dismissProgress();
        }
    };

    /**
     * A reference is cleared only when the dialog was showing; exceptions are printed and
     * swallowed.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chọn adsId hiện tại
     */
    private void selectAdsId() {
        if (CollectionUtils.isEmpty(adsIds)) {
            AdLog.info("mAdsIds is EMPTY");
            return;
        }
        // Wraps to the first id when the index has passed the end of a shorter list.
        if (adsIndex >= adsIds.size()) adsIndex = 0;
        currentAdsId = adsIds.get(adsIndex);
    }

    /**
     * Static, so it forwards to the listener passed to showIfReady rather than the stored field.
     */
    private static void notifyReward(RewardedAdListener listener, @NonNull RewardItem item) {
        AdLog.debug("[UserEarnedReward]\nAmount: " + item.getAmount() + "\nType: " + item.getType());
        if (listener != null) listener.onUserEarnedReward(item);
    }

    private void showProgress(Activity activity) {
        try {
            // If a dialog is already showing, it is kept instead of stacking a second one.
            if (progressDialog != null && progressDialog.isShowing()) return;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.gcads_interstitialads_title));
            progressDialog.setMessage(activity.getString(R.string.gcads_interstitialads_message));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public boolean isAdLoaded() {
        // Unlike the interstitial wrapper, there is no age limit here, so any held ad counts as
        // loaded.
        return rewardedAd != null;
    }

    public void loadAd(Activity activity, RewardedAdListener listener) {
        if (!AdManager.getInstance().canShowAds()) return;

        isRequesting = true;
        // isRequesting is set first, so when the held ad is shown here it stays true until a
        // full-screen callback clears it.
        if (isAdLoaded() && showIfReady(activity, listener)) return;

        showProgress(activity);

        // The shared load callback reads these when the load completes, so a later call changes
        // which listener and activity it uses.
        this.activity = activity;
        this.listener = listener;

        selectAdsId();
        // Only null is checked; when no id was ever set, the caller gets ERROR_CODE_NO_FILL and
        // the progress dialog is removed.
        if (currentAdsId == null) {
            isRequesting = false;
            dismissProgress();
            if (listener != null) listener.onAdFailedToLoad2(AdRequest.ERROR_CODE_NO_FILL);
            return;
        }
        String adsId = currentAdsId.replaceAll("ADMOB_", "");

        // When AdManager's isBannerEnabled is true, a fixed ad unit id replaces the configured
        // one.
        if (AdManager.getInstance().isBannerEnabled()) {
            adsId = "ca-app-pub-3940256099942544/5224354917";
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(activity, adsId, adRequest, rewardedLoadCallback);
    }

    public void preloadAd(Activity activity) {
        if (!AdManager.getInstance().canShowAds()) return;

        // With the pending flag cleared, a load that finishes later is stored but not shown.
        isRequesting = false;
        this.activity = activity;

        dismissProgress();
        if (isAdLoaded()) return;

        selectAdsId();
    }

    public void setAdsIds(List<String> adsIds) {
        if (adsIds != null) {
            this.adsIds.clear();
            this.adsIds.addAll(adsIds);
            this.adsIdsCount = this.adsIds.size();
            // Unlike the interstitial wrapper, a new list also restarts the rotation at the first
            // id.
            retryCount = 0;
            adsIndex = 0;
        }
    }

    public boolean showIfReady(Activity activity, RewardedAdListener listener) {
        if (!AdManager.getInstance().canShowAds()) return false;

        if (isAdLoaded()) {
            // With a null or destroyed activity the ad is kept and false is returned.
            if (activity != null && !activity.isDestroyed()) {
                // Reward events go to this call's listener, which can differ from the stored one
                // that receives the load and dismiss callbacks.
                rewardedAd.show(activity, item -> notifyReward(listener, item));
                return true;
            }
        }
        return false;
    }

    /**
     * A single callback object serves every load and reads the wrapper's fields when the load
     * completes, not the values of the call that started it.
     */
    private final RewardedAdLoadCallback rewardedLoadCallback =
            new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    super.onAdLoaded(ad);
                    AdLog.debug("[Admob - RewardedAd] onAdLoaded");
                    rewardedAd = ad;
                    rewardedAd.setFullScreenContentCallback(fullScreenCallback);
                    dismissProgress();
                    if (listener != null) listener.onAdLoaded2();
                    // Shows the ad right away only while loadAd is still waiting; otherwise the ad
                    // is just kept.
                    if (isRequesting) showIfReady(activity, listener);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);

                    int errorCode = adError.getCode();
                    String errorMsg = adError.getMessage();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "\nErrorMessage: " + errorMsg;
                    }
                    AdLog.debug("\n---\n[Admob - RewardedAd] onAdFailedToLoad\nadsId: " + currentAdsId + "\nError Code: " + errorCode + errorMsg + "\n---");

                    // Retries start at once. With 2 ids, the first failure sets retryCount and the
                    // index to 1 and retries. On the second failure 1 < 1 is false, so both
                    // counters reset, the pending flag clears and the error code is reported. With
                    // one id, the first failure is reported.
                    if (retryCount < adsIdsCount - 1) {
                        retryCount++;
                        adsIndex++;
                        // A pending request retries through loadAd with the next id; otherwise
                        // preloadAd selects that id.
                        if (isRequesting) loadAd(activity, listener);
                        else preloadAd(activity);
                    } else {
                        retryCount = 0;
                        adsIndex = 0;
                        rewardedAd = null;
                        isRequesting = false;
                        dismissProgress();
                        if (listener != null) listener.onAdFailedToLoad2(errorCode);
                    }
                }
            };

}
