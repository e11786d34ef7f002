/*
 * Full-screen lock surface that asks for a fingerprint, pattern or PIN and reports results to a
 * LifecycleListener set by its host. It runs either inside an Activity or as an overlay window
 * added through addToWindow. Several paths check whether the context is an Activity, and only the
 * overlay case listens for the stop broadcast, intercepts Back and reaches the banner logic.
 * setupViewWithBackground resets the failure count, styles the forgot-password link, sets the icon
 * and background, then calls startFingerprintAuth, which falls back to the pattern/PIN screen when
 * fingerprint is unavailable. Wrong attempts go through onIncorrectPassword, and detaching
 * releases the receiver, pending callbacks, the fingerprint scan and the banner.
 */
package com.studio.vault.ui.unlock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ads.AdController;
import app.ads.ConsentManager;
import app.util2.AppUtil;
import app.lock2.AuthStage;
import app.lock2.LockType;
import app.billing.UserManager;
import app.listeners.LifecycleListener;
import app.lock.FingerprintAuthManager;
import app.lock.IntruderCapture;
import app.lock.VaultStorage;
import prefs.AppPrefs;
import common.CollectionUtils;
import utils.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.auto.link.textview.AutoLinkMode;
import com.auto.link.textview.AutoLinkTextView;
import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.storevn.applock.R;
import com.studio.module.lockview.ui.passcode.CustomPasscodeView;
import com.studio.module.lockview.ui.pattern.CustomPatternView;
import com.studio.vault.services.LockViewService;
import com.studio.vault.ui.forgot_pass.ForgotPasswordActivity;
import com.studio.vault.ui.guide.GrantGDPRActivity;

public class LockView extends FrameLayout {
    
    private static final String TAG = "LockView";
    
    /**
     * Minimum gap in milliseconds between two handled Back presses in overlay mode; a press within
     * 200 ms of the last handled one goes to the default dispatch instead.
     */
    private static final long MIN_KEY_TIME = 200;
    
    /**
     * Main-thread handler that holds the delayed window removal; addToWindow and
     * onDetachedFromWindow clear all its pending messages, so a queued removal is dropped when the
     * view is re-added or detached.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    
    private ImageView ivBackground;
    private ImageView ivAppIcon;
    private TextView tvDescription;
    
    private CustomPatternView patternView;
    private CustomPasscodeView passcodeView;
    
    private FrameLayout frBottomBanner;
    
    private ViewStub viewStubSurface;
    private TextView tvForgotPassword;
    private LinearLayout llChangeAuthType;
    private LinearLayout llUseFingerprint;
    
    private AutoLinkTextView tvError;
    
    private Context mContext;
    private LifecycleListener authListener;
    
    private SurfaceView intruderSurface;
    
    private Animation shakeAnim;
    private Camera camera;
    
    /**
     * Wrong attempts since the last setupViewWithBackground; it drives both the forgot-password
     * reveal and the intruder threshold.
     */
    private int incorrectPasswordCount;
    
    /**
     * When true, startFingerprintAuth only attaches fingerprintListener to the manager instead of
     * starting a scan keyed to this view.
     */
    private boolean ignoreAuthFingerprint;
    private WindowManager windowManager;
    
    /**
     * Set only after addView succeeds and cleared before removeView, so addToWindow never adds
     * twice and removeFromWindow never removes a view it did not add.
     */
    private boolean isAddedToWindow = false;
    
    /**
     * Bridges fingerprint manager callbacks: a failed scan shakes the icon, onStop2 switches to
     * the pattern/PIN screen, and onDestroy2 is forwarded to the host listener when one is set.
     */
    private final LifecycleListener fingerprintListener = new LifecycleListener() {
        @Override
        public void onAuthFailed() {
            shakeAppIcon();
        }
        
        @Override
        public void onStop2() {
            setupAuthView();
        }
        
        @Override
        public void onDestroy2() {
            if (authListener != null) {
                authListener.onDestroy2();
            }
        }
    };
    
    private final BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {
        
        private void removeFromWindowSafely() {
            removeFromWindow();
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only for overlay hosts; removal runs 150 ms later, and earlier pending
            // callbacks are cleared first so just one removal stays queued.
            if (TextUtils.equals("ACTION_STOP_SERVICE", intent.getAction())) {
                Logger.info(TAG + " - receiver ACTION_STOP_SERVICE");
                
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(this::removeFromWindowSafely, 150);
            }
        }
    };
    /**
     * Elapsed-realtime timestamp of the last handled Back press; starting at 0 lets the first
     * press be handled.
     */
    private long lastBackPressTime = 0;
    
    public LockView(Context context) { this(context, null); }
    
    public LockView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    
    public LockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        initViews(context);
    }
    
    /**
     * Uses the same Activity check as registerReceiver, so only a receiver that was registered
     * gets unregistered; errors are logged, not thrown.
     */
    private void unregisterReceiver() {
        try {
            if (!(getContext() instanceof Activity)) { LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopServiceReceiver); }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    
    /**
     * Loads the shake animation on first use and reuses the same instance afterwards.
     */
    private Animation getShakeAnim() {
        if (shakeAnim == null) {
            shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake);
        }
        return shakeAnim;
    }
    
    /**
     * When the last recorded foreground package is the recents screen, Back only shows a hint;
     * otherwise it sends the user home, so Back never simply dismisses the lock.
     */
    private void handleBackPress() {
        if (TextUtils.equals(AppPrefs.getLastForegroundPackage(mContext), "com.android.systemui.recent")) {
            CollectionUtils.showMessage(mContext, R.string.msg_click_home_button_to_exit, 1);
        }
        else {
            AppUtil.goToHomeScreen(mContext);
        }
    }
    
    private void initViews(Context context) {
        mContext = context;
        // Attaching to this view makes the layout's children children of this FrameLayout; the
        // lookups below depend on that.
        LayoutInflater.from(context).inflate(R.layout.lock_view, this, true);
        
        ivBackground = findViewById(R.id.iv_background_unlock);
        ivAppIcon = findViewById(R.id.iv_app_icon);
        tvDescription = findViewById(R.id.tv_setup_description);
        
        patternView = findViewById(R.id.pattern_view);
        passcodeView = findViewById(R.id.passcode_view);
        
        frBottomBanner = findViewById(R.id.fr_bottom_banner_unlock);
        viewStubSurface = findViewById(R.id.view_stub_surface);
        tvForgotPassword = findViewById(R.id.tv_forgot_password);
        llChangeAuthType = findViewById(R.id.ll_change_authenticate_type);
        llUseFingerprint = findViewById(R.id.ll_use_fingerprint);
        tvError = findViewById(R.id.tv_error);
        
        // Tapping the change-type control leaves the fingerprint screen for pattern/PIN entry.
        llChangeAuthType.setOnClickListener(this::onChangeAuthTypeClick);
        tvForgotPassword.setOnClickListener(this::onForgotPasswordClick);
    }
    
    /**
     * Stops any fingerprint scan held by this view, wires the current host listener into both
     * input views in AUTH mode, and shows the one matching the stored lock type; any type other
     * than PATTERN gets the PIN pad. The fingerprint controls are hidden at the end.
     */
    private void setupAuthView() {
        stopFingerprintAuth();
        
        LockType mType = AppPrefs.getLockType(mContext);
        
        passcodeView.setAuthListener(authListener);
        patternView.setAuthListener(authListener);
        
        passcodeView.setMode(AuthStage.AUTH);
        patternView.setMode(AuthStage.AUTH);
        
        if (mType == LockType.PATTERN) {
            passcodeView.setVisibility(GONE);
            patternView.setVisibility(VISIBLE);
            tvDescription.setText(mContext.getString(R.string.lbl_draw_lock_pattern));
        } else {
            passcodeView.setVisibility(VISIBLE);
            patternView.setVisibility(GONE);
            tvDescription.setText(mContext.getString(R.string.lbl_enter_lock_pin));
        }
        
        llUseFingerprint.setVisibility(GONE);
        llChangeAuthType.setVisibility(GONE);
    }
    
    private void onChangeAuthTypeClick(View view) {
        setupAuthView();
    }
    
    private void onForgotPasswordClick(View view) {
        Intent intent = new Intent(mContext, ForgotPasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // From an Activity the result returns with request code 11, which UnlockAppActivity uses
        // to hide the link; other contexts have no result path and use a plain start.
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, 11);
        } else {
            mContext.startActivity(intent);
        }
    }
    
    private void startShakeAnim() {
        if (ivAppIcon != null) {
            ivAppIcon.startAnimation(getShakeAnim());
        }
    }
    
    private void onGdprWarningClick(View view) {
        openGdprActivity();
    }
    
    /**
     * Runs the caller's handler with the error view as its source, then hides the warning whether
     * or not a handler was given.
     */
    private void onAutoLinkClick(View.OnClickListener clickListener, AutoLinkMode mode, String s) {
        if (clickListener != null) {
            clickListener.onClick(tvError);
        }
        tvError.setVisibility(GONE);
    }
    
    private void openGdprActivity() {
        try {
            Intent intent = new Intent(getContext(), GrantGDPRActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
            
            if (getContext() instanceof LockViewService) {
            
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    
    private void registerReceiver() {
        try {
            // Only non-Activity hosts register, since the receiver's job is to remove the view
            // from the window manager.
            if (!(getContext() instanceof Activity)) {
                IntentFilter intentFilter = new IntentFilter("ACTION_STOP_SERVICE");
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(stopServiceReceiver, intentFilter);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    
    public void shakeAppIcon() {
        if (ivAppIcon != null) {
            // Posting to the icon queues the shake on the icon's UI thread instead of starting it
            // inside the caller.
            ivAppIcon.post(this::startShakeAnim);
        }
    }
    
    /**
     * Adds this view as a full-screen translucent overlay, with -1 meaning MATCH_PARENT for both
     * sizes. API 26 and later need TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE. Flags
     * come from AppUtil.getWindowFlags(isSybeTro). Pending callbacks are cleared first so a queued
     * stop removal cannot take down the new view. If addView throws, the flag stays false and a
     * later call can retry.
     */
    public void addToWindow(WindowManager windowManager, boolean isSybeTro) {
        if (isAddedToWindow) {
            return;
        }
        
        if (windowManager != null) {
            try {
                handler.removeCallbacksAndMessages(null);
                
                this.windowManager = windowManager;
                int overlayParams = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
                final WindowManager.LayoutParams params = new WindowManager.LayoutParams(-1, -1, overlayParams, AppUtil.getWindowFlags(isSybeTro), PixelFormat.TRANSLUCENT);
                
                windowManager.addView(this, params);
                
                isAddedToWindow = true;
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
    
    public void showBanner() {
        if (getContext() != null) {
            // Premium users and Activity hosts get no banner logic. Otherwise, when the consent
            // manager reports consent not required, the GDPR warning is shown with a link to the
            // grant screen; else the warning is hidden and a banner goes into the bottom
            // container.
            if (!UserManager.obtain(getContext()).isPremiumUser()) {
                if (getContext() instanceof Activity) {
                    return;
                }
                
                if (!ConsentManager.getInstance(getContext()).isConsentRequired()) {
                    showWarningGDPR(true, this::onGdprWarningClick);
                } else {
                    showWarningGDPR(false, null);
                    AdController.getInstance().showBanner(frBottomBanner);
                }
            }
        }
    }
    
    public void showForgotPassword() {
        if (tvForgotPassword != null) {
            tvForgotPassword.setVisibility(VISIBLE);
        }
    }
    
    public void setupView(Drawable drawable) {
        setupViewWithBackground(drawable, true);
    }
    
    public void setupViewWithBackground(Drawable drawable, boolean isAnimBackground) {
        // Resetting here means the forgot-password link reappears only after two fresh failures.
        incorrectPasswordCount = 0;
        
        String forgotPasswordText = mContext.getString(R.string.action_forgot_password);
        SpannableString spannableString = new SpannableString(forgotPasswordText);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Underlines the whole label, from index 0 to its full length.
        spannableString.setSpan(underlineSpan, 0, forgotPasswordText.length(), 0);
        tvForgotPassword.setText(spannableString);
        
        tvForgotPassword.setVisibility(GONE);
        
        if (AppPrefs.isIconHidden(mContext)) {
            // INVISIBLE instead of GONE keeps the icon's space, so the layout does not shift when
            // the icon is hidden.
            ivAppIcon.setVisibility(INVISIBLE);
        }
        else {
            ivAppIcon.setVisibility(VISIBLE);
            
            if (drawable != null) {
                setAppIcon(drawable);
            }
        }
        
        if (isAnimBackground) {
            loadBackground();
        }
        else {
            ivBackground.setImageDrawable(null);
        }
        
        // Runs last because it picks the visible auth screen and overrides the description text.
        startFingerprintAuth();
    }
    
    public void showWarningGDPR(boolean show, View.OnClickListener clickListener) {
        // Offline, nothing changes, including the warning's current visibility.
        if (!NetworkUtils.isConnected()) {
            return;
        }
        
        if (tvError != null) {
            Logger.debug("showWarningGDPR " + show + " : " + hashCode());
            
            String warning = getContext().getString(R.string.msg_warning_gdpr_denied);
            String action = getContext().getString(R.string.action_grant_gdpr_now);
            StringBuilder text = new StringBuilder();
            text.append(warning).append(" ").append(action);
            
            tvError.setVisibility(show ? VISIBLE : GONE);
            tvError.addAutoLinkMode(AutoLinkMode.MODE_CUSTOM);
            // The action phrase serves as the custom pattern, so only that phrase is styled in the
            // link colour and routed to onAutoLinkClick.
            tvError.setCustomRegex(action);
            tvError.enableUnderLine();
            tvError.setCustomModeColor(ContextCompat.getColor(getContext(), R.color.lock_link));
            tvError.setAutoLinkOnClickListener((mode, s) -> this.onAutoLinkClick(clickListener, mode, s));
            tvError.setAutoLinkText(text.toString());
        }
    }
    
    public void stopFingerprintAuth() {
        // The scan is keyed by this view's hashCode, matching startAuthFor in
        // startFingerprintAuth.
        FingerprintAuthManager.getInstance().stopAuth(hashCode());
        FingerprintAuthManager.getInstance().removeListener(fingerprintListener);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back is consumed only in overlay mode; an Activity host gets the default dispatch
            // and its own onBackPressed.
            if (!(getContext() instanceof Activity)) {
                if ((SystemClock.elapsedRealtime() - lastBackPressTime) < MIN_KEY_TIME) {
                    return super.dispatchKeyEvent(event);
                }
                
                lastBackPressTime = SystemClock.elapsedRealtime();
                
                handleBackPress();
                
                return true;
            }
        }
        
        return super.dispatchKeyEvent(event);
    }
    
    public void removeFromWindow() {
        try {
            if (windowManager != null && isAddedToWindow) {
                // Cleared before removeView, so if removal throws, the view is still treated as
                // detached and no second removal is tried.
                isAddedToWindow = false;
                windowManager.removeView(this);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    
    public void showAuthView() {
        setupAuthView();
    }
    
    /**
     * Example with the intruder threshold at 3: the first failure only shakes; the second also
     * shows forgot-password; the third and every later one also trigger capture while intruder
     * mode is on.
     */
    public void onIncorrectPassword() {
        ++incorrectPasswordCount;
        
        if (incorrectPasswordCount == 2) {
            showForgotPassword();
        }
        
        shakeAppIcon();
        
        Logger.info("mIncorrectPasswordCount: " + incorrectPasswordCount);
        
        if (AppPrefs.isIntruderEnabled(mContext) && incorrectPasswordCount >= AppPrefs.getIntruderThreshold(mContext)) {
            if (viewStubSurface != null) {
                // A ViewStub can be inflated only once, so the resulting surface is cached and
                // reused for later captures.
                if (intruderSurface == null) {
                    intruderSurface = (SurfaceView) viewStubSurface.inflate();
                }
                
                IntruderCapture.capture(mContext, camera, intruderSurface);
            }
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // Attach and detach pair the receiver registration, so each attach registers once and each
        // detach unregisters.
        registerReceiver();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        unregisterReceiver();
        
        // Drops any queued removal before the fingerprint scan and banner are released.
        handler.removeCallbacksAndMessages(null);
        
        stopFingerprintAuth();
        
        clearBanner();
    }
    
    public void setAppIcon(Drawable drawable) {
        // Honours the hidden-icon preference even when called directly, not just from
        // setupViewWithBackground.
        if (ivAppIcon != null && !AppPrefs.isIconHidden(mContext)) {
            ivAppIcon.setImageDrawable(drawable);
        }
    }
    
    public void setAuthListener(LifecycleListener listener) {
        authListener = listener;
    }
    
    public void setIgnoreAuthFingerprint(boolean ignoreAuthFingerprint) { this.ignoreAuthFingerprint = ignoreAuthFingerprint; }
    
    public void setShowForgotPassword(boolean show) {
        if (tvForgotPassword != null) {
            tvForgotPassword.setVisibility(show ? VISIBLE : GONE);
        }
    }
    
    public void loadBackground() {
        // Shows the bg1 placeholder until the stored background loads, center-cropped into the
        // background view.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.bg1).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).priority(Priority.IMMEDIATE).centerCrop();
        Glide.with(mContext).load(VaultStorage.getBackground(mContext)).apply(requestOptions).into(ivBackground);
    }
    
    public void clearBanner() {
        if (frBottomBanner != null) {
            frBottomBanner.removeAllViews();
        }
    }
    
    public void removeAuthListener(LifecycleListener listener) {
        // Clears only when the same listener is passed, so an older host cannot remove a newer
        // host's listener.
        if (authListener == listener) {
            authListener = null;
        }
    }
    
    public void startFingerprintAuth() {
        // Needs both the user preference and device support; when either is missing it goes
        // straight to pattern/PIN. The fingerprint screen keeps the change-type control visible
        // for switching.
        if (AppPrefs.isFingerprintEnabled(mContext) && FingerprintAuthManager.getInstance().canAuthenticate(mContext)) {
            llUseFingerprint.setVisibility(VISIBLE);
            llChangeAuthType.setVisibility(VISIBLE);
            
            passcodeView.setVisibility(GONE);
            patternView.setVisibility(GONE);
            
            tvDescription.setText(R.string.msg_scan_fingerprint);
            
            if (!ignoreAuthFingerprint) {
                FingerprintAuthManager.getInstance().startAuthFor(mContext, hashCode(), fingerprintListener);
            } else {
                FingerprintAuthManager.getInstance().addListener(fingerprintListener);
            }
        } else {
            setupAuthView();
        }
    }
}
