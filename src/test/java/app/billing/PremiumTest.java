/*
 * Robolectric tests of premium status and what it opens: purchases from the test billing client,
 * the paywall screen, drawer rows gated behind a premium dialog, recycle-bin copies of vault
 * deletes, and the time-limited premium a rewarded ad grants. Each test runs AdsTest's reset
 * before and after, uses its app, idle, home and buyPremium helpers, and reads status through
 * UserManager. Reward expiry is tested by shifting the stored reward timestamps in PreferenceStore
 * and broadcasting a time event rather than by waiting.
 */
package app.billing;

import static app.ads.AdsTest.app;
import static app.ads.AdsTest.buyPremium;
import static app.ads.AdsTest.home;
import static app.ads.AdsTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.ads.AdManager;
import app.ads.AdsTest;
import app.faq.FaqFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.storevn.applock.R;
import com.studio.vault.AppStartTest;
import com.studio.vault.services.vault.MediaVaultTest;
import com.studio.vault.ui.main.MainLockAppsActivity;
import com.studio.vault.ui.update_vip.UpdateVipActivity;
import com.studio.vault.ui.vault.files.home.PrivateVaultFilesActivity;
import com.studio.vault.ui.vault.recycle_bin.RecycleBinActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import app.recyclebin2.RecycleBinRepository;
import com.studio.vault.data.models.MediaVault;
import com.studio.vault.services.vault.DeleteMediaService;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.robolectric.shadows.ShadowEnvironment;

import utils.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @Before
    public void setUp() throws Exception {
        // Same start as AdsTest: fresh singletons, then the clock moved 10 s forward.
        AdsTest.reset();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    }

    @After
    public void tearDown() throws Exception {
        AdsTest.reset();
    }

    private static boolean premium() {
        return UserManager.obtain(app()).isPremiumUser();
    }

    private static UpdateVipActivity openVip() {
        UpdateVipActivity vip = Robolectric.buildActivity(UpdateVipActivity.class).setup().get();
        idle();
        return vip;
    }

    private static String startedScreen(MainLockAppsActivity main) {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous one; null means none.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Taps a drawer row; a free user gets the premium dialog, whose row of the given id is then tapped. */
    private static void tapInDrawer(MainLockAppsActivity main, int row, int dialogRow) {
        main.findViewById(row).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The idle after the dialog row tap lets any screen start or reward it triggers finish
        // before the caller checks.
        dialog.findViewById(dialogRow).performClick();
        idle();
    }

    @Test
    public void emptyStoreKeepsUserFreeAndPurchaseFlowEndsUnavailable() {
        UpdateVipActivity vip = openVip();
        // With no products in the store the buy button is disabled and the one-time purchase offer
        // hidden.
        assertFalse(vip.binding.tvUpdateNow.isEnabled());
        assertEquals(View.GONE, vip.binding.llOnetimePurchase.getVisibility());
        vip.binding.ivFaq.performClick();
        idle();
        assertTrue(vip.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FaqFragment));

        BillingClient.addTestProduct("subs_forever", BillingClient.ProductType.INAPP, "$4.99");
        // The billing manager is reset after the product is added, and the price must then reach
        // the screen already open.
        BillingManager.Companion.getInstance(app()).reset();
        idle();
        assertEquals("$4.99", vip.binding.tvPriceSubsForever.getText().toString());
        vip.binding.tvUpdateNow.performClick();
        idle();
        // Code 4 is BillingResponseCode.ITEM_UNAVAILABLE; the flow must end with it in the
        // BillingManager log, the user still free and the buy button still visible.
        assertTrue(ShadowLog.getLogsForTag("BillingManager").stream().anyMatch(l -> l.msg.contains("Response code: 4")));
        assertFalse(premium());
        assertEquals(View.VISIBLE, vip.binding.tvUpdateNow.getVisibility());
    }

    @Test
    public void acknowledgedPurchaseMakesUserPremiumAndStopsAds() {
        BillingClient.addTestProduct("subs_forever", BillingClient.ProductType.INAPP, "$4.99");
        Purchase purchase = BillingClient.addTestPurchase("subs_forever", BillingClient.ProductType.INAPP);
        boolean[] connected = {false};
        // Added before the screen opens so the connection event is not missed.
        BillingManager.Companion.getInstance(app()).addListener(new BillingEventListener() {
            @Override
            public void onBillingServiceConnected() {
                connected[0] = true;
            }
        });
        UpdateVipActivity vip = openVip();
        assertTrue(connected[0]);
        // Opening the screen leads to the found purchase being acknowledged, the user becoming
        // premium, the already-premium panel shown and ads turned off.
        assertTrue(purchase.isAcknowledged());
        assertTrue(premium());
        assertEquals(View.VISIBLE, vip.binding.llAlreadyPremiumUser.getVisibility());
        assertEquals(View.GONE, vip.binding.tvUpdateNow.getVisibility());
        assertFalse(AdManager.getInstance().canShowAds());
    }

    @Test
    public void drawerGatesRecycleBinAndFilesBehindPremium() {
        MainLockAppsActivity main = home().get();
        // Clears activities started during home setup so startedScreen sees only the drawer's
        // results.
        shadowOf(main).clearNextStartedActivities();
        tapInDrawer(main, R.id.ll_nav_private_files, R.id.ll_update_vip);
        assertEquals(UpdateVipActivity.class.getName(), startedScreen(main));
        // Closing the dialog must start nothing.
        tapInDrawer(main, R.id.ll_nav_recycle_bin, R.id.iv_close);
        assertNull(startedScreen(main));

        buyPremium();
        // Once premium, the rows open their screens directly with no dialog in between.
        main.findViewById(R.id.ll_nav_recycle_bin).performClick();
        assertEquals(RecycleBinActivity.class.getName(), startedScreen(main));
        main.findViewById(R.id.ll_nav_private_files).performClick();
        assertEquals(PrivateVaultFilesActivity.class.getName(), startedScreen(main));
    }

    @Test
    public void paywallFromTheDrawerShowsTheOfferAndItsButtonsOnBothScreenSizes() {
        BillingClient.addTestProduct("subs_forever", BillingClient.ProductType.INAPP, "$4.99");
        for (String size : MediaVaultTest.SIZES) {
            RuntimeEnvironment.setQualifiers(size);
            MainLockAppsActivity main = home().get();
            shadowOf(main).clearNextStartedActivities();
            tapInDrawer(main, R.id.ll_nav_private_files, R.id.ll_update_vip);
            // The paywall is built from the intent the drawer started, so it gets the same extras
            // as in the app.
            UpdateVipActivity vip = Robolectric.buildActivity(UpdateVipActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            idle();
            System.out.println(AppStartTest.screen(vip));
            MediaVaultTest.shown(vip, R.id.iv_close, R.id.iv_faq, R.id.ll_onetime_purchase, R.id.tv_price_subs_forever, R.id.tv_update_now);
            assertEquals("$4.99", vip.binding.tvPriceSubsForever.getText().toString());
            vip.binding.ivClose.performClick();
            assertTrue(vip.isFinishing());
        }
    }

    private static File deleteFromVault(String name) throws Exception {
        File file = new File(app().getFilesDir(), name);
        // A one-byte file gives the delete real content to move.
        Files.write(file.toPath(), new byte[]{1});
        MediaVault media = new MediaVault();
        media.setPath(file.getPath());
        media.setOriginalName(name);
        DeleteMediaService.startDelete(app(), Collections.singletonList(media));
        // The service is created from the intent startDelete queued and given one start command
        // with startId 1.
        Robolectric.buildService(DeleteMediaService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        idle();
        assertFalse(file.exists());
        // The expected recycle-bin copy lies in the repository's folder under md5Name of the
        // deleted file; callers check whether it exists.
        return new File(RecycleBinRepository.INSTANCE.getFolderPath(), RecycleBinRepository.INSTANCE.md5Name(file));
    }

    @Test
    public void vaultDeleteGoesToRecycleBinOnlyForPremium() throws Exception {
        // Trampoline runs io work synchronously, so the delete is done by the time the helper
        // checks.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // A free user's delete leaves no recycle-bin copy; a premium user's keeps one.
        assertFalse(deleteFromVault("free.jpg").exists());
        buyPremium();
        assertTrue(deleteFromVault("paid.jpg").exists());
        RxJavaPlugins.reset();
    }

    private static void shiftRewardTimes(long ms) {
        // Both reward timestamps move together: a negative shift makes the reward look older, a
        // positive one puts it ahead of the clock.
        for (String key : new String[]{"EARNED_REWARD_AD_TIMESTAMP", "FREQ_CHECK_TIMESTAMP"}) {
            PreferenceStore.putLong(app(), key, PreferenceStore.getLong(app(), key, 0L) + ms);
        }
    }

    private static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        idle();
    }

    @Test
    public void rewardedAdGivesVipForFourHours() {
        MainLockAppsActivity main = home().get();
        tapInDrawer(main, R.id.ll_nav_recycle_bin, R.id.ll_watch_ad);
        assertTrue(premium());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // -(4 * 3600000 - 60000) = -14340000 ms makes the reward 3 h 59 min old, still inside four
        // hours; a further -120000 ms makes it 4 h 1 min old, and the next time tick ends premium.
        shiftRewardTimes(-(4 * 3600_000L - 60_000L));
        broadcast(Intent.ACTION_TIME_TICK);
        assertTrue(premium());
        shiftRewardTimes(-120_000L);
        broadcast(Intent.ACTION_TIME_TICK);
        assertFalse(premium());
    }

    @Test
    public void restartKeepsTheRewardButSettingTheClockBackEndsIt() throws Exception {
        MainLockAppsActivity main = home().get();
        tapInDrawer(main, R.id.ll_nav_recycle_bin, R.id.ll_watch_ad);
        // Launching the app again must keep a reward earned before the restart.
        AppStartTest.launch();
        assertTrue(premium());
        // The device clock now reads one hour earlier than when the reward was stored.
        shiftRewardTimes(3600_000L);
        // After the time-changed broadcast, stored reward times an hour ahead of the clock must
        // end premium.
        broadcast(Intent.ACTION_TIME_CHANGED);
        assertFalse(premium());
    }
}
