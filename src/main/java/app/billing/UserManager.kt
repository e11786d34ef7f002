package app.billing

import android.content.Context

import app.ads.AdManager
import app.ads.BannerAdManager
import app.lock.RewardAdTimer

import app.util2.CoroutineContexts

import app.common.Logger
import app.common.PreferenceStore

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserManager {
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

        val rewardActive = RewardAdTimer.getInstance(applicationContext).isRewardActive()
        if (!isVip && rewardActive) {
            this.isPremium = true
        }
        PreferenceStore.putBoolean(applicationContext, "PREMIUM_USER", this.isPremium)
        Logger.debug("setVip: " + this.isPremium)

        GlobalScope.launch(CoroutineContexts.getIoContext()) {
            AdManager.getInstance().setDisabledOverride(isPremium)
            if (this@UserManager.isPremium) BannerAdManager.Companion.getInstance().hide()
            for (observer in observers) {
                observer.onConnectionChanged(isPremium)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: UserManager? = null

        fun getInstance(context: Context): UserManager {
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
