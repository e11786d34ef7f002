/*
 * Robolectric tests of how banner and interstitial ads, consent gathering and remote ad settings
 * behave around the home screen, plus static helpers that PremiumTest reuses. Each test starts
 * from reset(), which clears app singletons and library statics and runs ad initialisation again,
 * then drives MainLockAppsActivity and checks banner views, the stored interstitial timestamp,
 * toasts and consent callbacks. Time only moves when a test idles the main looper or advances the
 * shadow clock, so ad back-off, frequency caps and consent timeouts are stepped through with
 * idleFor. reset runs both before and after each test so no state leaks into other test classes.
 */
package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ads.AdController;
import ads.AdHelper;
import ads.AdsConfigurator;
import ads.InterstitialAdManager;
import ads.config.CacheSettings;
import ads.config.RemoteAdConfig;
import app.billing.BillingManager;
import app.billing.UserManager;
import app.lock.RewardAdTimer;
import app.test.config.TestConfigFragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.storevn.applock.R;
import com.studio.ads.models.AdsType;
import com.studio.vault.AppStartTest;
import com.studio.vault.BaseApplication;
import com.studio.vault.ui.main.MainLockAppsActivity;
import com.studio.vault.ui.setup.SetupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The app's singletons outlive a Robolectric test: start each test (and leave it) with fresh ones. */
    public static void reset() throws Exception {
        // Each pair names a class and a static field holding a cached singleton or library state;
        // nulling it means no object from an earlier test is reachable through that field.
        Object[][] statics = {{UserManager.class, "instance"}, {BillingManager.class, "instance"},
                {RewardAdTimer.class, "instance"}, {ConsentManager.class, "instance"}, {AdUnitManager.class, "instance"},
                {AdHelper.class, "instance"}, {AdController.class, "instance"}, {InterstitialAdManager.class, "instance"},
                {RemoteAdConfig.class, "instance"}, {UserMessagingPlatform.class, "consentInformation"},
                {FirebaseRemoteConfig.class, "instance"}, {FirebaseApp.class, "defaultApp"}};
        for (Object[] s : statics) {
            // getDeclaredField only finds fields declared on that exact class, so a wrong class or
            // name throws NoSuchFieldException and fails every test.
            Field field = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            field.setAccessible(true);
            // The null receiver works only because each of these fields is static.
            field.set(null, null);
        }
        // The registry's instance field is not static: it lives on the shared
        // AdsConfigurator.registry object, which is therefore passed as the receiver.
        Field registry = AdsConfigurator.Registry.class.getDeclaredField("instance");
        registry.setAccessible(true);
        registry.set(AdsConfigurator.registry, null);
        // AdManager is reset in place instead: every instance field of the object getInstance
        // returns is overwritten with the value from a newly built AdManager, so code still
        // holding that object sees fresh state.
        AdManager fresh = new AdManager();
        for (Field field : AdManager.class.getDeclaredFields()) {
            // Static fields are skipped, which leaves the singleton reference itself untouched.
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(AdManager.getInstance(), field.get(fresh));
            }
        }
        // Drops test billing data and the forced load failure so a purchase or failLoads setting
        // from the previous test does not carry into this one.
        BillingClient.clearTestData();
        AdRequest.failLoads = false;
        ShadowEnvironment.addExternalDir("sd");
        // Runs last, after every singleton is cleared, so ad setup builds its objects against this
        // test's application.
        BaseApplication.initAds(RuntimeEnvironment.getApplication());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs only main-looper tasks already due; delayed tasks wait until idleFor advances the
     * clock.
     */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Advances the shadow clock by the given seconds, running each main-looper task that falls due
     * on the way.
     */
    public static void idleFor(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Premium the only way the app allows: a purchase of the product, found by the billing query. */
    public static void buyPremium() {
        // The product must exist before the purchase is added and the query run; the idle lets the
        // billing callbacks deliver the purchase before callers check premium status.
        BillingClient.addTestProduct("subs_forever", BillingClient.ProductType.INAPP, "$4.99");
        BillingClient.addTestPurchase("subs_forever", BillingClient.ProductType.INAPP);
        BillingManager.Companion.getInstance(app()).queryPurchasesWhenReady();
        idle();
    }

    public static ActivityController<MainLockAppsActivity> home() {
        // setup() runs create, start, postCreate, resume and visible; the idle then runs work
        // those steps posted.
        ActivityController<MainLockAppsActivity> home = Robolectric.buildActivity(MainLockAppsActivity.class).setup();
        idle();
        return home;
    }

    @Before
    public void setUp() throws Exception {
        reset();
        // Robolectric's clock starts near 0, inside the load back-off of an id never tried.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private static ViewGroup banner(MainLockAppsActivity main) {
        return main.findViewById(R.id.fr_bottom_banner);
    }

    private static long interstitialShownAt() {
        // 0 is the default for an absent key, which these tests read as no interstitial shown yet.
        return PreferenceStore.getLong(app(), "interstitial_showed_timestamp", 0L);
    }

    private static void unlock(MainLockAppsActivity main) {
        // Sent through LocalBroadcastManager, so only receivers registered with that manager hear
        // it; the idle delivers it and runs any ad work it posts.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("BROADCAST_UNLOCK_SUCCESS"));
        idle();
    }

    @Test
    public void freeUserGetsBannerAndInterstitialOnUnlockWithinFrequencyCap() {
        // A free user gets an AdView as the first child of the bottom banner frame. The first
        // unlock stores a non-zero timestamp and closes the frequency window; the second, still
        // inside that window, must leave the timestamp unchanged, so no second interstitial is
        // recorded.
        MainLockAppsActivity main = home().get();
        assertTrue(banner(main).getChildAt(0) instanceof AdView);
        assertTrue(AdManager.getInstance().isInterstitialFrequencyPassed());
        unlock(main);
        long shownAt = interstitialShownAt();
        assertTrue(shownAt > 0);
        assertFalse(AdManager.getInstance().isInterstitialFrequencyPassed());
        unlock(main);
        assertEquals(shownAt, interstitialShownAt());
    }

    @Test
    public void unlockWhileHomeIsPausedShowsTheInterstitialOnResume() {
        ActivityController<MainLockAppsActivity> home = home();
        // While paused the unlock must not record an interstitial; only after resume() does the
        // timestamp become non-zero.
        home.pause();
        unlock(home.get());
        assertEquals(0, interstitialShownAt());
        home.resume();
        idle();
        assertTrue(interstitialShownAt() > 0);
    }

    @Test
    public void watchAdWithNoRewardedIdsTellsTheUserTheAdFailed() {
        MainLockAppsActivity main = home().get();
        // An empty id list leaves no rewarded ad to load; the recycle bin row opens a dialog whose
        // watch-ad row must then fail with exactly one toast carrying the load-failed text and no
        // reward granted.
        AdsConfigurator.registry.getInstance().init(app()).setAdsIdList("");
        main.findViewById(R.id.ll_nav_recycle_bin).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_watch_ad).performClick();
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.msg_error_load_ad_failed),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        assertFalse(RewardAdTimer.Companion.getInstance(app()).isRewardActive());
    }

    @Test
    public void premiumUserGetsNoAds() {
        // Premium is bought before the home screen is built, so the banner frame stays empty,
        // unlocking stores no interstitial time and createInterstitial returns null.
        buyPremium();
        MainLockAppsActivity main = home().get();
        unlock(main);
        assertEquals(0, banner(main).getChildCount());
        assertEquals(0, interstitialShownAt());
        assertNull(AdHelper.getInstance().createInterstitial(main));
    }

    @Test
    public void failedLoadKeepsTheBannerIdInBackoff() {
        // Loads fail while the 11 s idle runs, so the banner id goes into back-off; the first
        // resume after loads are allowed again still gets no banner, and 5 s more take the id out
        // of back-off so the next resume adds an AdView.
        AdRequest.failLoads = true;
        ActivityController<MainLockAppsActivity> home = home();
        idleFor(11);
        AdRequest.failLoads = false;
        home.pause().resume();
        idle();
        assertEquals(0, banner(home.get()).getChildCount());
        idleFor(5);
        home.pause().resume();
        idle();
        assertTrue(banner(home.get()).getChildAt(0) instanceof AdView);
    }

    @Test
    public void consentIsRequestedAtStartAndInSetupAndLetsAdsLoad() throws Exception {
        // After the app start path runs, consent is reported not required, ads may be requested
        // and an interstitial is loaded; moving to the next setup step must give a loaded
        // interstitial too.
        AppStartTest.launch();
        ConsentManager consent = ConsentManager.getInstance(app());
        assertFalse(consent.isConsentRequired());
        assertTrue(consent.canRequestAds());
        assertNotNull(InterstitialAdManager.getInstance().takeLoaded());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.goToNextStep();
        idle();
        assertNotNull(InterstitialAdManager.getInstance().takeLoaded());
    }

    @Test
    public void consentAnswerAfterTheTimeoutIsNotReportedAsWell() throws Exception {
        // UMP answering later than GrantGDPRActivity's 10 s timeout.
        Field info = UserMessagingPlatform.class.getDeclaredField("consentInformation");
        info.setAccessible(true);
        // The replacement's status stays UNKNOWN, so canRequestAds is false, until a success
        // callback posted 11000 ms later sets NOT_REQUIRED.
        info.set(null, new ConsentInformation() {
            int status = ConsentStatus.UNKNOWN;
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                    OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    status = ConsentStatus.NOT_REQUIRED;
                    success.onConsentInfoUpdateSuccess();
                }, 11000);
            }
            public int getConsentStatus() { return status; }
            public boolean canRequestAds() { return status == ConsentStatus.NOT_REQUIRED; }
            public boolean isConsentFormAvailable() { return false; }
            public void reset() { status = ConsentStatus.UNKNOWN; }
        });
        // Cleared after the swap so the manager used below is not one created before it.
        Field manager = ConsentManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        List<String> heard = new ArrayList<>();
        // The 10000 ms timeout is shorter than the 11000 ms delay of the reply.
        ConsentManager.getInstance(app()).gatherConsent(Robolectric.buildActivity(Activity.class).setup().get(), new ConsentCallback() {
            public void onConsentFormLoaded(FormError error) { heard.add("loaded"); }
            public void onConsentManagerSet(ConsentManager consent) { heard.add("set"); }
            public void onConsentRequired() { heard.add("required"); }
        }, 10000);
        // 12 s covers both the timeout and the late reply; only the timeout's onConsentRequired
        // may be recorded, so any callback from the late success would break the equality.
        idleFor(12);
        assertEquals(Arrays.asList("required"), heard);
    }

    @Test
    public void remoteDefaultsReachTheAdCodeAndTestConfigSwitchesChangeThem() throws Exception {
        AppStartTest.launch();
        // The remote default id list is stored as one comma-and-space separated string, and the
        // banner ids come back in that same order.
        assertEquals("ADMOB-2, ADMOB-1, ADMOB-0", PreferenceStore.getString(app(), "ads_id_list", ""));
        assertEquals(Arrays.asList("ADMOB-2", "ADMOB-1", "ADMOB-0"), AdsConfigurator.registry.getInstance().getIds(AdsType.BANNER_BOTTOM));
        // 600000 ms is a 10 minute interstitial cap and 5000 ms a 5 s wait after a failed load.
        assertEquals(600000L, (long) PreferenceStore.getLong(app(), "freq_cap_inter_in_ms", 0L));
        assertEquals(5000L, (long) PreferenceStore.getLong(app(), "waiting_time_when_load_failed", 0L));
        MainLockAppsActivity main = home().get();
        // Opens the test config screen from the drawer; its fragment is then looked up among the
        // activity's fragments, keeping the last match.
        main.findViewById(R.id.ll_test_config).performClick();
        idle();
        TestConfigFragment config = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TestConfigFragment) config = (TestConfigFragment) f;
        }
        assertNotNull(config);
        // Clicking the cache-ad-in-app switch off must change both the stored setting and whether
        // AdManager reports ads enabled.
        assertTrue(AdManager.getInstance().isAdsEnabled());
        ((CompoundButton) config.requireView().findViewById(R.id.switch_cache_ad_inapp)).performClick();
        assertFalse(CacheSettings.isCacheAdInAppEnabledSetting(main));
        assertFalse(AdManager.getInstance().isAdsEnabled());
    }

    @Test
    public void homeCarriesOnWhenNoUpdateIsAvailable() {
        ActivityController<MainLockAppsActivity> home = home();
        // After 3 s and a pause/resume the screen must still be running with the splash view
        // hidden and no IntentSender started, which is how the test sees that no update flow was
        // launched.
        idleFor(3);
        home.pause().resume();
        idle();
        MainLockAppsActivity main = home.get();
        assertFalse(main.isFinishing());
        assertEquals(android.view.View.GONE, main.findViewById(R.id.fr_splash).getVisibility());
        assertNull(shadowOf(main).getLastIntentSenderRequest());
    }
}
