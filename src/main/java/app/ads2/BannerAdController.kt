/*
 * Loads and shows a banner ad in one of two formats, medium or bottom, on top of the id rotation,
 * container and load state kept by BaseAdController. loadMedium and loadBottom record the
 * container, check canShowAd and connectivity, and only then request an ad. Each request marks the
 * controller paused and not loaded, destroys the previous AdView and creates a new one with a
 * listener bound to the chosen id. On success the listener clears the id's shown mark, reports the
 * display and attaches the view through loadAd. On failure it marks the id, then onLoadFailed
 * either retries with the next id after a growing delay or resets the rotation and reports the
 * error.
 */
package app.ads2

import android.content.Context
import android.view.ViewGroup
import app.ads.AdManager
import app.ads.AdNotifier
import adlog.AdLog
import app.adsutils.AdLoader
import app.adview.AdUtils
import app.utils.formatTime
import com.blankj.utilcode.util.NetworkUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class BannerAdController(
    context: Context,
    adsId: List<String>
) : BaseAdController(context, adsId) {

    /**
     * The single live view for both formats, so a new medium request destroys a bottom banner and
     * the reverse.
     */
    private var adView: AdView? = null
    /**
     * Chooses between the adaptive and normal banner in requestBottomBanner; nothing shown here
     * changes it from true.
     */
    private var adaptive = true

    init {
        // Adding hashCode to the tag lets log lines from several controllers be told apart.
        setLogTag("[${BannerAdController::class.java.simpleName}] ${this.hashCode()} -- ")
    }

    /**
     * Gives 120000 ms when rewards are enabled and 3600000 ms otherwise.
     */
    override fun getMaxAgeMillis(): Long =
        if (AdManager.getInstance().isRewardEnabled) 2 * 60000L else 60 * 60000L

    override fun cancelPendingWork() {
        // Removes every child of the banner's parent, not only the banner, so anything else in
        // that container is cleared too.
        adView?.let {
            val parent = it.parent
            if (parent is ViewGroup)
                parent.removeAllViews()
        }
    }

    /**
     * State is set before the null check on appContext, so a null context leaves the controller
     * paused and not loaded with no load in flight.
     */
    private fun requestMediumAd() {
        setPaused(true)
        setLoaded(false)
        resetLoadTime()

        val adId = resolveCurrentId()

        val listener = MediumAdListener(adId, this)

        AdLog.debug("$logTag Start load MediumAdView id $adId")

        // The +1 keeps this notification id apart from the plain hashCode id the listeners use for
        // their result notifications.
        AdNotifier.showTestNotification(
            appContext,
            "AppLock - Medium Banner",
            "Load MediumAdView (new instance)\n" +
                    "timestamp = ${System.currentTimeMillis().formatTime("HH:mm:ss")} \n" +
                    "adId: ${AdUtils.formatAdId(adId)}",
            adId.hashCode() + 1
        )

        appContext?.let {
            // The old view is destroyed before the reference is replaced, so only one AdView is
            // kept alive at a time.
            adView?.destroy()
            adView = AdLoader.loadMediumAdView(it.applicationContext, adId, listener)
        }
    }

    private fun requestBottomBanner() {
        setPaused(true)
        setLoaded(false)
        resetLoadTime()

        val adId = resolveCurrentId()

        val listener = BottomAdListener(adId, this)

        // Unlike the medium path, the test notification is sent only when a context exists.
        if (appContext != null) {
            adView?.destroy()
            adView = if (adaptive) {
                AdLoader.loadAdaptiveBanner(
                    appContext!!.applicationContext,
                    adId,
                    listener
                ).also {
                    AdLog.debug("$logTag Start load AdaptiveBanner id $adId")
                }
            } else {
                AdLoader.loadNormalBanner(
                    appContext!!.applicationContext,
                    adId,
                    listener
                ).also {
                    AdLog.debug("$logTag Start load NormalBanner id $adId")
                }
            }

            AdNotifier.showTestNotification(
                appContext,
                "AppLock - Bottom Banner",
                "Load Bottom Banner (new instance)\n" +
                        "timestamp = ${System.currentTimeMillis().formatTime("HH:mm:ss")} \n" +
                        "adId: ${AdUtils.formatAdId(adId)}",
                adId.hashCode() + 1
            )
        }
    }

    /**
     * Example with three ids: after a failure on the first, nextAdId runs, and with index 1 at
     * that point the retry waits (1+1)*2000 = 4000 ms. When no id is left, the index is reset
     * before the error is reported, so the next load starts from the first id.
     */
    private fun onLoadFailed(isAdaptive: Boolean, errorCode: Int) {
        if (hasNextAdId()) {
            // Clears the container first, so no stale banner stays on screen during the back-off.
            cancelPendingWork()
            nextAdId()
            val delay = (index + 1) * 2000L
            scheduleLoad(isAdaptive, delay)
        } else {
            resetIndex()
            handleLoadError(errorCode)
        }
    }

    /**
     * Called on a click, so each click replaces the banner with a fresh load of the same format.
     */
    private fun refreshAd(isAdaptive: Boolean) {
        cancelPendingWork()
        releaseAd()
        if (isAdaptive) {
            loadBottom()
        } else {
            loadMediumAd()
        }
    }

    private fun scheduleLoad(isAdaptive: Boolean, delayMillis: Long) {
        // The release happens when the posted block runs, not when it is scheduled, so the failed
        // view lives until the delay ends.
        handler.postDelayed({
            releaseAd()
            if (isAdaptive) {
                loadBottom()
            } else {
                loadMediumAd()
            }
        }, delayMillis)
    }

    fun resetAd() {
        cancelPendingWork()
        clearContainer()
    }

    fun loadMediumAd() {
        loadMedium(null)
    }

    fun loadBottom(
        container: ViewGroup? = null
    ) {
        // The container is recorded before the guards, so it stays set even when canShowAd or the
        // network check ends the call.
        setContainer(container)
        if (!canShowAd()) return

        // When offline it returns without scheduling a retry; a later call must start the load
        // again.
        if (!NetworkUtils.isConnected()) {
            return
        }
        requestBottomBanner()
    }

    fun loadMedium(container: ViewGroup? = null) {
        setContainer(container)
        if (!canShowAd()) return

        if (!NetworkUtils.isConnected()) {
            return
        }
        requestMediumAd()
    }

    override fun loadAd() {
        // Called only from the listeners' onAdLoaded, after the view has content.
        AdUtils.attach(this.container, adView)
    }

    override fun releaseAd() {
        // Paused goes back to false here, while each request sets it to true until a result
        // arrives.
        setPaused(false)
        setLoaded(false)
        adView?.destroy()
        adView = null
    }

    override fun resolveCurrentId(): String {
        // When isBannerEnabled is true, this fixed id replaces every id from the rotation.
        return if (AdManager.getInstance().isBannerEnabled) {
            "ca-app-pub-3940256099942544/6300978111"
        } else {
            super.resolveCurrentId()
        }
    }

    /**
     * Keeps the id it was built with, so its messages name the id actually requested even after
     * the controller's rotation has moved on.
     */
    private class MediumAdListener :
        AdListener {

        private val controller: BannerAdController
        private val adId: String

        constructor(
            adId: String,
            controller: BannerAdController
        ) : super() {
            this.adId = adId
            this.controller = controller
        }

        override fun onAdClicked() {
            super.onAdClicked()
            controller.notifyAdClicked()

            controller.refreshAd(false)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)

            // An empty error message leaves only the code and id in the log text.
            val errMsg = if (loadAdError.message.isNotEmpty()) {
                "\nErrorMsg: ${loadAdError.message}"
            } else {
                ""
            }

            val finalErrMsg = "\nErrorCode: ${loadAdError.code}$errMsg\nid: $adId"

            AdLog.error("${controller.logTag} MediumAdView $finalErrMsg")

            AdNotifier.showTestNotification(
                controller.appContext,
                "AppLock - Medium Banner",
                "onAdFailedToLoad \n" +
                        "message = $errMsg \n" +
                        "adId: ${AdUtils.formatAdId(adId)}",
                adId.hashCode()
            )

            // Runs before onLoadFailed, which advances the id rotation. The failed id then waits out
            // the back-off before canShowAd lets it load again.
            AdManager.getInstance().markShown(controller.currentId)

            controller.onLoadFailed(false, loadAdError.code)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            // Reads controller.currentId at callback time rather than the adId captured at request
            // time.
            AdLog.info("${controller.logTag} MediumAdView loaded - mAdId: ${controller.currentId}")
            AdNotifier.showTestNotification(
                controller.appContext,
                "AppLock - Medium Banner",
                "onAdLoaded \n" +
                        "timestamp = ${System.currentTimeMillis().formatTime("HH:mm:ss")} \n" +
                        "adId: ${AdUtils.formatAdId(adId)}",
                adId.hashCode()
            )

            AdManager.getInstance().clearShown(controller.currentId)

            // The display is reported before the view is attached to the container.
            controller.onAdDisplayed()
            controller.loadAd()
        }
    }

    /**
     * Same flow as MediumAdListener, but it passes true so retries and refreshes go through
     * loadBottom.
     */
    private class BottomAdListener :
        AdListener {

        private val controller: BannerAdController
        private val adId: String

        constructor(
            adId: String,
            controller: BannerAdController
        ) : super() {
            this.adId = adId
            this.controller = controller
        }

        override fun onAdClicked() {
            super.onAdClicked()
            controller.notifyAdClicked()

            controller.refreshAd(true)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)

            val errMsg = if (loadAdError.message.isNotEmpty()) {
                "\nErrorMsg: ${loadAdError.message}"
            } else {
                ""
            }
            val finalErrMsg = "\nErrorCode: ${loadAdError.code}$errMsg\nid: $adId"
            AdLog.error("${controller.logTag} AdaptiveBanner $finalErrMsg")

            AdNotifier.showTestNotification(
                controller.appContext,
                "AppLock - Bottom Banner",
                "onAdFailedToLoad \n" +
                        "message = $errMsg \n" +
                        "adId: ${AdUtils.formatAdId(adId)}",
                adId.hashCode()
            )

            // Runs before onLoadFailed, which advances the id rotation. The failed id then waits out
            // the back-off before canShowAd lets it load again.
            AdManager.getInstance().markShown(controller.currentId)

            controller.onLoadFailed(true, loadAdError.code)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()

            AdLog.info(
                "${controller.logTag} \nAdaptiveBanner loaded - mAdId: $adId"
            )

            AdNotifier.showTestNotification(
                controller.appContext,
                "AppLock - Bottom Banner",
                "onAdLoaded \n" +
                        "timestamp = ${System.currentTimeMillis().formatTime("HH:mm:ss")} \n" +
                        "adId: ${AdUtils.formatAdId(adId)}",
                adId.hashCode()
            )

            // Clears the mark for the id this listener loaded, which is the same id marked on
            // failure.
            AdManager.getInstance().clearShown(adId)

            controller.onAdDisplayed()
            controller.loadAd()
        }
    }
}
