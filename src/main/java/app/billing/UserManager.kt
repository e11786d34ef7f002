/*
 * Holds a process-wide premium flag, saved in preferences, and pushes its changes to the ad
 * managers and to registered observers on the main thread. getInstance creates the single instance
 * and loads the saved flag, and setVip then decides the final value, keeping premium on while a
 * reward is active, before saving it and notifying.
 */
package app.billing

import android.content.Context
import android.os.Handler
import android.os.Looper

import app.ads.AdManager
import ads.AdController
import app.lock.RewardAdTimer

import utils.Logger
import utils.PreferenceStore


class UserManager {
    /**
     * Set by init, which getInstance calls before returning a new instance, so setVip can rely on
     * it.
     */
    private lateinit var applicationContext: Context
    private var isPremium = false
    private val observers: MutableList<BillingConnectionListener> =
        ArrayList<BillingConnectionListener>()

    fun addObserver(premiumStateObserver: BillingConnectionListener) {
        if (!observers.contains(premiumStateObserver)) {
            observers.add(premiumStateObserver)
        }
    }

    fun init(context: Context): UserManager {
        this.applicationContext = context.getApplicationContext()
        // Starts from the value last saved by setVip, or false if none was ever saved.
        this.isPremium = PreferenceStore.getBoolean(this.applicationContext, "PREMIUM_USER", false)
        return this
    }

    fun isPremiumUser(): Boolean {
        return this.isPremium
    }

    fun removeObserver(premiumStateObserver: BillingConnectionListener) {
        observers.remove(premiumStateObserver)
    }

    fun setVip(isVip: Boolean) {
        this.isPremium = isVip

        // RewardAdTimer is Java: its Companion field is read as a value, apart from the class name.
        val rewardAdTimers = RewardAdTimer.Companion
        val rewardActive = rewardAdTimers.getInstance(applicationContext).isRewardActive()
        // An active reward keeps premium on even when billing reports no purchase; for example,
        // setVip(false) with a reward active saves true.
        if (!isVip && rewardActive) {
            this.isPremium = true
        }
        PreferenceStore.putBoolean(applicationContext, "PREMIUM_USER", this.isPremium)
        Logger.debug("setVip: " + this.isPremium)

        // Observers update their views, so they are told on the main thread.
        Handler(Looper.getMainLooper()).post {
            // isPremium is read when the posted block runs, so if setVip is called again before
            // then, the later value is the one applied.
            AdManager.getInstance().setDisabledOverride(isPremium)
            if (this@UserManager.isPremium) AdController.getInstance().hide()
            for (observer in observers) {
                observer.onConnectionChanged(isPremium)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: UserManager? = null

        fun getInstance(context: Context): UserManager {
            // Double-checked creation, so init runs only once per process.
            if (instance == null) {
                synchronized(
                    this
                ) {
                    if (this.instance == null) {
                        instance = UserManager().init(context)
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun obtain(context: Context): UserManager {
            return getInstance(context)
        }
    }
}
