/*
 * Settings screen that shows the stored ad-cache, OPA frequency-cap and consent-geography values
 * from CacheSettings in switches and labels, and writes the user's changes back. onCreateView
 * inflates the layout and bindViews caches the views. onViewCreated then fills them from stored
 * values before it attaches listeners, so the initial setChecked calls never write settings back.
 * Row taps open single-choice MaterialDialogs; their Apply callbacks store the chosen value,
 * notify the ad components and refresh the labels. Consent changes also go through
 * scheduleRestart, which uses the shared main-thread handler to release ads and relaunch the
 * startup activity in a fresh task.
 */
package app.test.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.FragmentUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.storevn.applock.R;
import com.studio.vault.services.AppCheckService;
import com.studio.vault.ui.startup.StartupActivity;

import kotlin.jvm.internal.Intrinsics;

import app.ads.AdManager;
import app.ads.AdsController;
import app.ads.ConsentManager;

import ads.config.CacheSettings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The only state kept here is the cached views and the handler; every label is rebuilt by
 * re-reading CacheSettings, so stored settings are the single source of truth.
 */
public final class TestConfigFragment extends Fragment {

    /**
     * Bound to the main looper so the delayed restart steps run on the UI thread. It is shared by
     * scheduleRestart and restartApp, so clearing it cancels both restart stages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * All view fields are filled by bindViews and stay null if the layout lacks the id, which is
     * why every use below checks for null.
     */
    private SwitchCompat inAppCacheSwitch;
    private TextView inAppCacheTimeText;
    private SwitchCompat outsideCacheSwitch;
    private TextView outsideCacheTimeText;
    private TextView opaFrequencyText;
    private SwitchCompat testCacheTimeSwitch;
    private TextView consentDebugText;
    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kotlin parameter check: it fails fast if the framework passes a null inflater.
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_test_config, container, false);
        Intrinsics.checkNotNull(view);
        // Views must be cached here, before onViewCreated reads the fields to fill and wire them.
        bindViews(view);
        return view;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // Stored geography 1 shows "GEOGRAPHY_EEA"; any other value, such as 2, shows
        // "GEOGRAPHY_NOT_EEA".
        TextView textView = this.consentDebugText;
        if (textView != null) {
            textView.setText(CacheSettings.getConsentDebugGeography(getContext()) == 1 ? "GEOGRAPHY_EEA" : "GEOGRAPHY_NOT_EEA");
        }

        refreshOpaLabel();
        refreshCacheTimeLabels();

        // Switch states are set before the listeners below are attached, so these setChecked calls
        // do not trigger the toggle handlers.
        SwitchCompat switchCompat = this.inAppCacheSwitch;
        if (switchCompat != null) {
            switchCompat.setChecked(CacheSettings.isCacheAdInAppEnabledSetting(getContext()));
        }
        SwitchCompat switchCompat2 = this.outsideCacheSwitch;
        if (switchCompat2 != null) {
            switchCompat2.setChecked(CacheSettings.isCacheAdOutsideEnabledSetting(getContext()));
        }
        SwitchCompat switchCompat3 = this.testCacheTimeSwitch;
        if (switchCompat3 != null) {
            switchCompat3.setChecked(CacheSettings.isTestCacheAdTime(getContext()));
        }

        // Each handler gets the fragment explicitly and compares the new state with the stored one
        // before writing.
        SwitchCompat switchCompat4 = this.inAppCacheSwitch;
        if (switchCompat4 != null) {
            switchCompat4.setOnCheckedChangeListener((buttonView, isChecked) -> onInAppCacheToggled(TestConfigFragment.this, buttonView, isChecked));
        }
        SwitchCompat switchCompat5 = this.outsideCacheSwitch;
        if (switchCompat5 != null) {
            switchCompat5.setOnCheckedChangeListener((buttonView, isChecked) -> onOutsideCacheToggled(TestConfigFragment.this, buttonView, isChecked));
        }
        SwitchCompat switchCompat6 = this.testCacheTimeSwitch;
        if (switchCompat6 != null) {
            switchCompat6.setOnCheckedChangeListener((buttonView, isChecked) -> onTestCacheToggled(TestConfigFragment.this, buttonView, isChecked));
        }

        // Navigation on the cached toolbar pops this fragment off the activity's support back
        // stack.
        Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(v -> onNavigateBack(TestConfigFragment.this, v));
        }

        Toolbar toolbar2 = view.findViewById(R.id.toolbar);
        if (toolbar2 != null) {
            toolbar2.setNavigationOnClickListener(v -> onToolbarNavigate(TestConfigFragment.this, v));
        }

        // Each tappable row opens a dialog; the two ad-check rows share one dialog method and
        // differ only by the in-app flag.
        View consentFormRow = view.findViewById(R.id.ll_enable_consent_form);
        if (consentFormRow != null) {
            consentFormRow.setOnClickListener(v -> onConsentFormClick(TestConfigFragment.this, v));
        }

        View opaFrequencyRow = view.findViewById(R.id.ll_freq_cap_opa);
        if (opaFrequencyRow != null) {
            opaFrequencyRow.setOnClickListener(v -> onOpaFrequencyClick(TestConfigFragment.this, v));
        }

        View inAppCheckRow = view.findViewById(R.id.ll_check_ad_time_inapp);
        if (inAppCheckRow != null) {
            inAppCheckRow.setOnClickListener(v -> onInAppCheckClick(TestConfigFragment.this, v));
        }

        View outsideCheckRow = view.findViewById(R.id.ll_check_ad_time_outside);
        if (outsideCheckRow != null) {
            outsideCheckRow.setOnClickListener(v -> onOutsideCheckClick(TestConfigFragment.this, v));
        }
    }

    /**
     * Looks up every view once so later refreshes do not search the hierarchy again.
     */
    private void bindViews(View view) {
        this.opaFrequencyText = view.findViewById(R.id.tv_freq_cap_opa);
        this.consentDebugText = view.findViewById(R.id.tv_consent_debug_settings);
        this.toolbar = view.findViewById(R.id.toolbar);
        this.inAppCacheTimeText = view.findViewById(R.id.tv_cache_ad_time_in_app);
        this.outsideCacheTimeText = view.findViewById(R.id.tv_cache_ad_time_outside);
        this.inAppCacheSwitch = view.findViewById(R.id.switch_cache_ad_inapp);
        this.outsideCacheSwitch = view.findViewById(R.id.switch_cache_ads_outside);
        this.testCacheTimeSwitch = view.findViewById(R.id.switch_test_cache_ad_time);
    }

    /**
     * Writes and toasts only when the switch state differs from the stored setting. Nothing
     * happens once the fragment is detached, because getContext() is then null.
     */
    private static final void onInAppCacheToggled(TestConfigFragment fragment, CompoundButton button, boolean isChecked) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Context context = fragment.getContext();
        if (context != null && isChecked != CacheSettings.isCacheAdInAppEnabledSetting(fragment.getContext())) {
            CacheSettings.INSTANCE.setCacheAdInAppEnabled(context, isChecked);
            ToastUtils.showLong("Thiết lập đã được áp dụng");
        }
    }

    private static final void onInAppCheckClick(TestConfigFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.showAdCheckDialog(true);
    }

    private static final void onOutsideCheckClick(TestConfigFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.showAdCheckDialog(false);
    }

    /**
     * Same compare-then-write pattern as the in-app switch, applied to the outside-cache setting.
     */
    private static final void onOutsideCacheToggled(TestConfigFragment fragment, CompoundButton button, boolean isChecked) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Context context = fragment.getContext();
        if (context != null && isChecked != CacheSettings.isCacheAdOutsideEnabledSetting(fragment.getContext())) {
            CacheSettings.INSTANCE.setCacheAdOutsideEnabled(context, isChecked);
            ToastUtils.showLong("Thiết lập đã được áp dụng");
        }
    }

    /**
     * Besides storing the flag, this refreshes the cache-time labels, because their unit text
     * switches between minutes and hours. It then asks AppCheckService to refresh ads so the new
     * mode is picked up.
     */
    private static final void onTestCacheToggled(TestConfigFragment fragment, CompoundButton button, boolean isChecked) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Context context = fragment.getContext();
        if (context != null && isChecked != CacheSettings.isTestCacheAdTime(fragment.getContext())) {
            CacheSettings.INSTANCE.setTestCacheAdTime(context, isChecked);
            fragment.refreshCacheTimeLabels();
            AppCheckService.sendRefreshAds(fragment.getContext());
            ToastUtils.showLong("Thiết lập đã được áp dụng");
        }
    }

    /**
     * requireActivity() throws if the fragment is not attached; FragmentUtils.pop removes the top
     * back-stack entry.
     */
    private static final void onNavigateBack(TestConfigFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        FragmentUtils.pop(fragment.requireActivity().getSupportFragmentManager());
    }

    /**
     * Sends navigation to the host activity's back handling; it is skipped when no activity is
     * attached.
     */
    private static final void onToolbarNavigate(TestConfigFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ComponentActivity componentActivity = fragment.getActivity();
        if (componentActivity != null) {
            componentActivity.onBackPressed();
        }
    }

    private static final void onConsentFormClick(TestConfigFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.showGeoDialog();
    }

    private static final void onOpaFrequencyClick(TestConfigFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.showOpaFrequencyDialog();
    }

    /**
     * Builds the geography dialog only while attached to an activity, because the builder needs it
     * as its context.
     */
    private final void showGeoDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            final TestConfigFragment fragment = this;
            FragmentActivity appCompatActivity = activity;

            List<String> items = CollectionsKt.listOf(
                "GEOGRAPHY_EEA",
                "GEOGRAPHY_NOT_EEA"
            );

            // Maps the stored value to a list position: 1 preselects index 0 (EEA), and any other
            // value preselects index 1.
            int selectedIndex = (CacheSettings.getConsentDebugGeography(fragment.getContext()) == 1) ? 0 : 1;

            // Not cancelable, so the dialog closes only through Cancel, Apply or Reset.
            new MaterialDialog.Builder(appCompatActivity)
                    .cancelable(false)
                    .title("Thiết lập vị trí địa lý của user để test GDPR")
                    .items(items)
                    .itemsCallbackSingleChoice(selectedIndex, (dialog, view, index, text) -> allowGeoSelection(dialog, view, index, text))
                    .negativeText("Cancel")
                    .positiveText("Apply")
                    .onPositive((dialog, which) -> applyGeoConsent(appCompatActivity, TestConfigFragment.this, dialog, which))
                    .neutralText("Reset Consent status")
                    .onNeutral((dialog, which) -> resetConsentStatus(appCompatActivity, TestConfigFragment.this, dialog, which))
                    .show();
        }
    }

    /**
     * Returning true lets the tapped item become the selection, which the Apply callback later
     * reads through getSelectedIndex.
     */
    private static final boolean allowGeoSelection(MaterialDialog dialog, View view, int i, CharSequence text) {
        return true;
    }

    private static final void applyGeoConsent(FragmentActivity it, TestConfigFragment fragment, MaterialDialog dialog, DialogAction which) {
        Intrinsics.checkNotNullParameter(it, "$it");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        Intrinsics.checkNotNullParameter(which, "which");
        // Stores dialog.getSelectedIndex() + 1. Readers of this setting treat 1 as EEA, so this write must stay
        // in step with the == 1 checks above.
        CacheSettings.INSTANCE.setConsentDebugGeography(it, dialog.getSelectedIndex() + 1);
        // After storing the new geography, consent is reset and AdsController is told, so the
        // consent flow runs again under the new setting. The label is then refreshed from the
        // stored value and a restart is scheduled.
        ConsentManager.Companion.getInstance(it).resetConsent();
        AdsController.Companion.getInstance().onConsentReset();
        TextView textView = fragment.consentDebugText;
        if (textView != null) {
            textView.setText(CacheSettings.getConsentDebugGeography(fragment.getContext()) == 1 ? "GEOGRAPHY_EEA" : "GEOGRAPHY_NOT_EEA");
        }
        fragment.scheduleRestart();
    }

    /**
     * Clears consent and notifies AdsController without changing the stored geography, then
     * restarts the same way Apply does.
     */
    private static final void resetConsentStatus(FragmentActivity it, TestConfigFragment fragment, MaterialDialog dialog, DialogAction which) {
        Intrinsics.checkNotNullParameter(it, "$it");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        Intrinsics.checkNotNullParameter(which, "which");
        ConsentManager.Companion.getInstance(it).resetConsent();
        AdsController.Companion.getInstance().onConsentReset();
        fragment.scheduleRestart();
    }

    /**
     * Offers fixed OPA frequency-cap choices in minutes and stores the pick in milliseconds.
     */
    private final void showOpaFrequencyDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            final TestConfigFragment fragment = this;
            FragmentActivity it = activity;

            List<Integer> items = CollectionsKt.listOf(
                    0, 1, 2, 5, 10, 15, 30, 1000
            );

            // The stored milliseconds are floor-divided into minutes and looked up in the list.
            // For example, 900000 ms gives 15, which is index 5. A value not in the list, such as
            // 3 minutes, gives -1, so no item starts selected.
            int selectedIndex = items.indexOf((int) (CacheSettings.INSTANCE.getFreqCapInterOpaMs(fragment.getContext()) / 60000));

            new MaterialDialog.Builder(it)
                    .cancelable(false)
                    .title("Giới hạn thời gian giữa 2 lần hiển thị OPA (Minutes)")
                    .items(items)
                    .itemsCallbackSingleChoice(selectedIndex, (dialog, view, index, text) -> allowFrequencySelection(dialog, view, index, text))
                    .negativeText("Cancel")
                    .positiveText("Apply")
                    .onPositive((dialog, which) -> applyOpaFrequency(items, it, fragment, dialog, which))
                    .show();
        }
    }

    private static final boolean allowFrequencySelection(MaterialDialog dialog, View view, int i, CharSequence text) {
        return true;
    }

    private static final void applyOpaFrequency(List items, FragmentActivity it, TestConfigFragment fragment, MaterialDialog dialog, DialogAction which) {
        Intrinsics.checkNotNullParameter(items, "$items");
        Intrinsics.checkNotNullParameter(it, "$it");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        Intrinsics.checkNotNullParameter(which, "which");
        // Apply pressed with nothing selected returns without changing anything.
        if (dialog.getSelectedIndex() < 0) {
            return;
        }
        // Choosing 15 gives 15 × 60000L = 900000 ms; the multiplication is done in long
        // arithmetic.
        int minutes = ((Number) items.get(dialog.getSelectedIndex())).intValue();
        CacheSettings settings = CacheSettings.INSTANCE;
        settings.setFreqCapInterOpaMs(it, minutes * 60000L);
        // Re-reads the persisted value so AdManager receives exactly what was stored.
        AdManager.Companion.getInstance().setOpaFrequencyCap(settings.getFreqCapInterOpaMs(fragment.getContext()));
        fragment.refreshOpaLabel();
        common.CollectionUtils.showToast(fragment.getContext(), "Thiết lập đã được áp dụng!");
    }

    /**
     * Shows a toast, then restarts the app after 2 s through restartApp.
     */
    private final void scheduleRestart() {
        ToastUtils.showLong("App sẽ khởi động lại sau 2s để apply config mới");
        // Drops any pending restart first, so several applies within the delay still lead to a
        // single restart.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(() -> restartApp(TestConfigFragment.this), 2000L);
    }

    /**
     * Releases AdsController and marks it as restarting. After another 250 ms on the same handler
     * it launches the startup activity, so the full restart takes about 2.25 s after
     * scheduleRestart.
     */
    private static final void restartApp(TestConfigFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        AdsController.Companion companion = AdsController.Companion;
        companion.getInstance().release();
        companion.getInstance().setRestarting(true);
        Context it = fragment.getContext();
        // If the fragment has been detached by now there is no context, and no relaunch is posted.
        if (it != null) {
            fragment.handler.postDelayed(() -> launchStartup(it, fragment), 250L);
        }
    }

    private static final void launchStartup(Context it, TestConfigFragment fragment) {
        Intrinsics.checkNotNullParameter(it, "$it");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intent intent = new Intent(it, StartupActivity.class);
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK: start over in a fresh task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fragment.startActivity(intent);
    }

    /**
     * Builds both cache-time labels from the stored numbers. The unit text depends only on the
     * test-time switch: 24 is shown as "24 hours", or as "24 minutes" in test mode.
     */
    private final void refreshCacheTimeLabels() {
        String unit = CacheSettings.isTestCacheAdTime(getContext()) ? "minutes" : "hours";
        long inAppTime = CacheSettings.getCacheAdTimeInAppHours(getContext());
        long outsideTime = CacheSettings.getCacheAdTimeOutsideHours(getContext());

        TextView textView = this.inAppCacheTimeText;
        if (textView != null) {
            // Values of 100 or more, such as the 1000000 dialog option, are shown as "forever"
            // instead of a number.
            textView.setText(inAppTime < 100 ? inAppTime + " " + unit : "forever");
        }
        TextView textView2 = this.outsideCacheTimeText;
        if (textView2 != null) {
            textView2.setText(outsideTime < 100 ? outsideTime + " " + unit : "forever");
        }
    }

    private final void refreshOpaLabel() {
        // Integer division rounds down, so 90000 ms is shown as "1 minutes".
        long minutes = CacheSettings.INSTANCE.getFreqCapInterOpaMs(getContext()) / 60000L;
        TextView textView = this.opaFrequencyText;
        if (textView != null) {
            textView.setText(minutes + " minutes");
        }
    }

    /**
     * Shared dialog for the in-app and outside check limits; isInApp selects which stored value is
     * read, which title is shown and which setter is used on Apply.
     */
    private final void showAdCheckDialog(boolean isInApp) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            final FragmentActivity it = activity;
            final TestConfigFragment fragment = this;

            List<Integer> values = CollectionsKt.listOf(
                0, 1, 2, 3, 4, 5, 12, 24, 1000000
            );

            // The stored value is cast to int and looked up in the list. For example, 24 gives
            // index 7 and 1000000 gives index 8; a value not in the list gives -1, so no item
            // starts selected.
            int selectedIndex = values.indexOf((int) (isInApp ? CacheSettings.getCacheAdTimeInAppHours(it) : CacheSettings.getCacheAdTimeOutsideHours(it)));

            // Uses the same unit rule as refreshCacheTimeLabels, so the dialog title matches the
            // label text.
            String unit = CacheSettings.isTestCacheAdTime(fragment.getContext()) ? "minutes" : "hours";

            String title = isInApp ? "Giới hạn thời gian check/load Ads kể từ khi thoát app (" + unit + ")" : "Giới hạn thời gian check/load Ads kể từ lần cuối show MH Lock app khác (" + unit + ")";

            new MaterialDialog.Builder(it)
                    .cancelable(false)
                    .title(title)
                    .items(values)
                    .itemsCallbackSingleChoice(selectedIndex, TestConfigFragment::allowAdCheckSelection)
                    .negativeText("Cancel")
                    .positiveText("Apply")
                    .onPositive((dialog, which) -> applyAdCheckLimit(values, isInApp, it, fragment, dialog, which))
                    .show();
        }
    }

    private static final boolean allowAdCheckSelection(MaterialDialog dialog, View view, int i, CharSequence text) {
        return true;
    }

    /**
     * Stores the chosen number through the hours setter whatever unit mode is on, refreshes the
     * labels and asks AppCheckService to refresh ads.
     */
    private static final void applyAdCheckLimit(List values, boolean isInApp, FragmentActivity it, TestConfigFragment fragment, MaterialDialog dialog, DialogAction which) {
        Intrinsics.checkNotNullParameter(values, "$items");
        Intrinsics.checkNotNullParameter(it, "$it");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        Intrinsics.checkNotNullParameter(which, "which");
        // Apply with no selection exits before any setting or service is touched.
        if (dialog.getSelectedIndex() < 0) {
            return;
        }
        int hours = ((Number) values.get(dialog.getSelectedIndex())).intValue();
        if (isInApp) {
            CacheSettings.INSTANCE.setCacheAdTimeInAppHours(it, hours);
        } else {
            CacheSettings.INSTANCE.setCacheAdTimeOutsideHours(it, hours);
        }
        fragment.refreshCacheTimeLabels();
        AppCheckService.sendRefreshAds(it);
        common.CollectionUtils.showToast(fragment.getContext(), "Thiết lập đã được áp dụng!");
    }
}
