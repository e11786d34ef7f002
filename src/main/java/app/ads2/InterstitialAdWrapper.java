/*
 * Loads and shows AdMob interstitial ads from an ordered list of ad unit ids, moving to the next
 * id after each failed load. requestLoad checks AdManager, picks the id at adsIndex and calls
 * loadAd. The load callback either stores the ad with its load time or schedules a retry on the
 * main-thread handler. showInterstitial shows the stored ad only while it is under an hour old and
 * AdManager's frequency check passes, with a loading dialog behind it. The full-screen callback
 * releases the ad, dismisses the dialogs and starts the next load, while destroy cancels pending
 * retries and drops the context.
 */
package app.ads2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ads.AdManager;
import com.storevn.applock.R;

import common.CollectionUtils;
import utils.Logger;

import adlog.AdLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class InterstitialAdWrapper {

    /**
     * Ad unit ids tried in order; the constructor and setAdsIds copy the caller's entries into
     * this list, so later changes to the caller's list don't reach it.
     */
    private final List<String> adsIds = new ArrayList<>();
    /**
     * Used only for the 2-second delayed retries, so destroy can cancel every pending retry with
     * one call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAd interstitialAd;
    private Context context;
    /**
     * The instance hash code tells log lines of separate wrappers apart.
     */
    private final String logTag = "[InterstitialAdWrapper] " + this.hashCode() + " -- ";
    private ProgressDialog progressDialog;
    private Dialog loadingDialog;
    private View loadingView;
    private int loadingImageRes;
    private AdListener2 listener;
    private String currentAdsId;
    /**
     * Cached size of adsIds, set by the constructor and setAdsIds; the retry limit in
     * onAdFailedToLoad compares against it.
     */
    private int adsIdsCount;
    /**
     * Index of the next id to load; advanced on each failed load and wrapped to 0 by selectAdsId
     * once it passes the end of the list.
     */
    private int adsIndex = 0;
    /**
     * Failed loads in the current round; reset to 0 on a successful load or once every id has
     * failed.
     */
    private int retryCount = 0;

    /**
     * elapsedRealtime of the last successful load, or 0 when no usable ad is held; elapsedRealtime
     * keeps counting through deep sleep and ignores wall-clock changes.
     */
    private long lastLoadTime = 0;
    /**
     * 3,600,000 ms; an ad older than this no longer counts as loaded.
     */
    private static final long ONE_HOUR_MS = 60 * 60 * 1000;

    public InterstitialAdWrapper(Context context, List<String> adsIds) {
        // Keeping the application context means the wrapper never holds an Activity; a null
        // argument throws NullPointerException here.
        this.context = context.getApplicationContext();
        this.adsIds.addAll(adsIds);
        this.adsIdsCount = this.adsIds.size();
    }

    /**
     * Instance field initializers run before the constructor body, so this callback exists before
     * any load; onAdLoaded attaches it to each ad.
     */
    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();

            interstitialAd = null;
            if (listener != null) listener.onAdClosed();
            // Reloading after a dismissal needs isAdsEnabled in addition to the canShowAds check
            // inside requestLoad.
            if (AdManager.getInstance().isAdsEnabled()) {
                requestLoad();
            }
            dismissDialogs();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            dismissDialogs();

            // Clearing the load time and the ad makes isAdLoaded false before a fresh load starts.
            lastLoadTime = 0;
            interstitialAd = null;
            if (listener != null) listener.onAdClosed();
            requestLoad();
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (listener != null) listener.onAdLoaded();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();

            // A shown interstitial can't be shown again, so it is released as soon as it appears;
            // the next load comes from the dismiss callback.
            interstitialAd = null;
            lastLoadTime = 0;
            if (listener != null) listener.onAdClicked();
            AdManager.getInstance().markInterstitialShown();
        }
    };

    private boolean isCacheFresh() {
        // For example, an ad loaded when the clock read 5,000,000 ms stays fresh while the clock
        // reads below 8,600,000 ms.
        long age = SystemClock.elapsedRealtime() - lastLoadTime;
        return age < ONE_HOUR_MS;
    }

    /**
     * A reference is cleared only when its dialog was showing; exceptions are swallowed so cleanup
     * can't break the ad callbacks that call it.
     */
    private void dismissDialogs() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Chọn adsId hiện tại
     */
    private void selectAdsId() {
        // With an empty list currentAdsId keeps its previous value, which is null on a new
        // wrapper, so requestLoad stops.
        if (CollectionUtils.isEmpty(adsIds)) {
            AdLog.info(logTag + "mAdsIds is EMPTY");
            return;
        }
        // Needed when setAdsIds shrinks the list below the current index.
        if (adsIndex >= adsIds.size()) adsIndex = 0;
        currentAdsId = adsIds.get(adsIndex);
    }


    //#-------------------------------------------------
    //# Load Ad
    //#-------------------------------------------------

    /**
     * Load Admob InterstitialAd
     */
    private void loadAd() {

        // After destroy the context is null, so pending and new loads stop here.
        if (context == null) return;
        // A fresh ad already held is reported to the listener instead of loading another.
        if (isAdLoaded()) {
            if (listener != null) listener.onAdImpression();
            return;
        }

        InterstitialAdLoadCallback interstitialAdCallback = new InterstitialAdLoadCallback() {

            private void retryLoad() {
                if (context != null) requestLoad();
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                AdLog.debug(logTag + "\n---\n[Admob - Interstitial] onAdLoaded - adsId: " + currentAdsId + "\n---");
                // Stamping the load time starts the one-hour window that isAdLoaded checks.
                lastLoadTime = SystemClock.elapsedRealtime();
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(fullScreenCallback);
                retryCount = 0;
                if (listener != null) listener.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                super.onAdFailedToLoad(adError);

                int errorCode = adError.getCode();
                String errorMsg = adError.getMessage();
                if (!TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "\nErrorMessage: " + errorMsg;
                }
                AdLog.debug(logTag + "\n---\n[Admob - Interstitial] adsId: " + currentAdsId + "\nError Code: " + errorCode + errorMsg + "\n---");

                lastLoadTime = 0;
                // Each id is tried once per round. With 3 ids, the first two failures raise
                // retryCount to 1 and then 2 and retry indexes 1 and 2 after 2000 ms each. On the
                // third failure 2 < 2 is false, so both counters reset and the error code is
                // reported. With a single id, the first failure is reported at once.
                if (retryCount < adsIdsCount - 1) {
                    retryCount++;
                    adsIndex++;
                    AdLog.debug(logTag + "Try load InterstitialAd: " + retryCount);
                    // The retry goes through requestLoad, which re-checks canShowAds and selects
                    // the id at the advanced index.
                    handler.postDelayed(this::retryLoad, 2000);
                } else {
                    retryCount = 0;
                    adsIndex = 0;
                    interstitialAd = null;
                    if (listener != null) listener.onAdLoadFailed(errorCode);
                }
            }
        };

        // Strips every ADMOB_ occurrence from the stored id before it is passed to the SDK.
        String adsId = currentAdsId.replaceAll("ADMOB_", "");
        // When AdManager's isBannerEnabled is true, a fixed ad unit id replaces the configured
        // one.
        if (AdManager.getInstance().isBannerEnabled()) {
            adsId = "ca-app-pub-3940256099942544/1033173712";
        }

        lastLoadTime = 0;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, adsId, adRequest, interstitialAdCallback);
    }


    //#-------------------------------------------------
    //# Show Loading
    //#-------------------------------------------------

    private void showLoading(Activity activity) {

        try {
            // If either dialog is already showing, no second dialog is stacked on top of it.
            if (loadingDialog != null && loadingDialog.isShowing()) return;
            if (progressDialog != null && progressDialog.isShowing()) return;

            // Without a custom image, a plain ProgressDialog with the title and message strings
            // replaces the full-screen layout.
            if (loadingImageRes == 0) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle(activity.getString(R.string.gcads_interstitialads_title));
                progressDialog.setMessage(activity.getString(R.string.gcads_interstitialads_message));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                return;
            }

            if (loadingView == null) {
                loadingView = activity.getLayoutInflater().inflate(R.layout.gcads_loading_screen_layout, null);
                ImageView img1 = loadingView.findViewById(R.id.ads_loading_imageView);

                if (loadingImageRes != 0) img1.setImageResource(loadingImageRes);
                else img1.setImageResource(R.drawable.gcads_loading_screen_background);

                img1.setAlpha(0.93f);
            } else {
                // A view can have only one parent, so the cached view is detached from its
                // previous dialog before setContentView adds it again.
                try {
                    if (loadingView.getParent() != null) {
                        ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                    }
                } catch (Exception ignored) {
                }
            }

            loadingDialog = new Dialog(activity);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background together with MATCH_PARENT width and height lets the
            // layout fill the screen.
            Objects.requireNonNull(loadingDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setContentView(loadingView);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(loadingDialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            loadingDialog.getWindow().setAttributes(layoutParams);
            loadingDialog.show();
        } catch (Exception ex) {
            // Errors are logged and swallowed, so showInterstitial still shows the ad without the
            // dialog.
            Logger.logException(ex);
        }
    }


    //#-------------------------------------------------
    //# Public Action
    //#-------------------------------------------------

    public void destroy() {
        AdLog.info(logTag + " Destroy Ad");
        // Cancels any pending 2-second retry.
        handler.removeCallbacksAndMessages(null);
        // loadAd returns early until setContext supplies a new context.
        context = null;
        interstitialAd = null;
        listener = null;
        loadingView = null;
        lastLoadTime = 0;
        dismissDialogs();
    }

    public void requestLoad() {
        if (!AdManager.getInstance().canShowAds()) return;

        selectAdsId();
        // Catches both a null id, when no id was ever selected, and an empty string in the list.
        if (TextUtils.isEmpty(currentAdsId)) {
            AdLog.info(logTag + "mCurrentAdsId is NULL");
            return;
        }

        loadAd();
    }

    public boolean isAdLoaded() {
        return interstitialAd != null && isCacheFresh();
    }

    /**
     * A null list is ignored; adsIndex and retryCount keep their values, and selectAdsId wraps the
     * index if the new list is shorter.
     */
    public void setAdsIds(List<String> adsIds) {
        if (adsIds != null) {
            this.adsIds.clear();
            this.adsIds.addAll(adsIds);
            this.adsIdsCount = this.adsIds.size();
        }
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    public void setLoadingImageRes(int loadingImageRes) {
        this.loadingImageRes = loadingImageRes;
    }

    /**
     * Returns true once the SDK show call has been made; the loading dialog stays up until the
     * dismiss or fail-to-show callback removes it.
     */
    public boolean showInterstitial(Activity activity) {

        try {

            // Without a fresh ad or a passed frequency check, nothing is shown and false is
            // returned.
            if (isAdLoaded() && AdManager.getInstance().isInterstitialFrequencyPassed()) {
                showLoading(activity);
                if (listener != null) listener.onAdOpened();
                interstitialAd.show(activity);
                return true;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            // Removes a loading dialog that may already be up when showing threw.
            dismissDialogs();
        }
        return false;
    }
}
