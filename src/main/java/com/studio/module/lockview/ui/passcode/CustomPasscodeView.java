/*
 * Builds a numeric keypad with a dot indicator and checks or records a PIN as digits are typed.
 * Every press goes through onKeyPressed, which keeps the typed digits in input and mirrors their
 * count on the indicator. When the count reaches the indicator length, the entry is hashed and
 * either reported to setupListener (SETUP) or compared with correctPasscode (AUTH). setMode(AUTH)
 * loads the stored PIN into correctPasscode, and a later setCorrectPasscode call replaces it.
 * Delayed clears run on a main-thread handler that is emptied when the view leaves the window.
 */
package com.studio.module.lockview.ui.passcode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solrivex.mobile.view.passcode.PasscodeIndicator;
import com.solrivex.mobile.view.passcode.PasscodeView;

import app.notify.LabeledValue;

import app.lock.password.PasswordStore;

import app.lock2.AuthStage;
import app.lock2.LockType;

import app.listeners.LifecycleListener;
import app.listeners.MessageListener;

import app.resources.ids.LayoutIds;
import app.resources.ids.MenuIds;

import common.CollectionUtils;

public class CustomPasscodeView extends FrameLayout {
    private LifecycleListener authListener;
    private MessageListener setupListener;
    /**
     * Main-looper handler for the delayed clear after a setup entry; its callbacks are removed in
     * onDetachedFromWindow.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PasscodeIndicator indicator;
    private PasscodeView passcodeView;

    /**
     * Digits typed so far; its length drives both the indicator level and the completeness check.
     */
    private StringBuilder input = new StringBuilder();
    /**
     * Hashed passcode to match. In setup, null or empty means no comparison is made; in AUTH, a
     * null value never equals a hash, so every entry fails.
     */
    private String correctPasscode;
    private AuthStage mode = AuthStage.AUTH;

    public CustomPasscodeView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public CustomPasscodeView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);

        // Inflated with attachToRoot false and then added, so the layout root becomes this
        // FrameLayout's child.
        View rootView = LayoutInflater.from(context).inflate(LayoutIds.listFileLayout, this, false);
        addView(rootView);

        indicator = rootView.findViewById(MenuIds.deleteMenuId);
        passcodeView = rootView.findViewById(MenuIds.unlockMenuId);

        initKeypad();
    }

    /**
     * Resets the digits and the indicator level together so the next entry starts from zero.
     */
    private void clearInput() {
        input = new StringBuilder();
        indicator.setIndicatorLevel(0);
    }

    private void onKeyPressed(PasscodeView passcodeView, int position, View view, Object value) {
        // While the indicator animates, every key press is ignored, including clear and delete.
        if (indicator.isAnimating()) {
            return;
        }

        // The adapter item at the pressed position, not value, decides the key's role.
        LabeledValue item = passcodeView.getAdapter().getItem(position);
        // Type 2 clears the whole entry, type 1 removes the last digit, anything else is a digit
        if (item.getType() == 2) {
            input = new StringBuilder();
            indicator.clear();
        } else if (item.getType() == 1) {
            int length = input.length();
            // Guards the delete on empty input; indicator.deleteLast() still runs.
            if (length > 0) {
                input.delete(length - 1, length);
            }
            indicator.deleteLast();
        } else {
            // With a 4-dot indicator, for example, the fourth digit makes the input length 4 and
            // triggers the check below.
            input.append(value);
            indicator.setIndicatorLevel(input.length());

            if (indicator.getIndicatorLength() == input.length()) {
                // In setup, every complete entry is reported. When a passcode to match is already
                // set, a differing entry also triggers indicator.wrongInput().
                if (mode == AuthStage.SETUP) {
                    if (setupListener != null) {
                        // The listener receives the hash, never the raw digits.
                        setupListener.onMessage(CollectionUtils.hash(input.toString()));
                    }

                    if (!TextUtils.isEmpty(correctPasscode) && !TextUtils.equals(CollectionUtils.hash(input.toString()), correctPasscode)) {
                        indicator.wrongInput();
                    }

                    // The input is kept for 500 ms before it is cleared, and the delay is
                    // cancelled if the view detaches first.
                    handler.postDelayed(this::clearInput, 500);
                } else if (TextUtils.equals(CollectionUtils.hash(input.toString()), correctPasscode)) {
                    if (authListener != null) {
                        authListener.onDestroy2();
                    }
                } else {
                    // A wrong entry is cleared at once, unlike in setup, so the next digit starts
                    // a new attempt.
                    input = new StringBuilder();
                    indicator.wrongInput();
                    if (authListener != null) {
                        authListener.onAuthFailed();
                    }
                }
            }
        }
    }

    /**
     * Also called from the constructor; calling it again installs a fresh adapter and listener.
     */
    public void initKeypad() {
        passcodeView.setAdapter(new PasscodeAdapter(getContext()));
        passcodeView.setOnItemClickListener((passcodeView, position, view, value) -> {
            onKeyPressed(passcodeView, position, view, value);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending clearInput so it cannot run after detach.
        handler.removeCallbacksAndMessages(null);
    }

    public void setAuthListener(LifecycleListener authListener) {
        this.authListener = authListener;
    }

    /**
     * Only AUTH reads the stored PIN; SETUP keeps whatever correctPasscode already holds.
     */
    public void setMode(AuthStage mode) {
        this.mode = mode;

        if (this.mode == AuthStage.AUTH) {
            setCorrectPasscode(PasswordStore.getPassword(getContext(), LockType.PIN));
        }
    }

    public void setSetupListener(MessageListener setupListener) {
        this.setupListener = setupListener;
    }

    public void setCorrectPasscode(String correctPasscode) {
        this.correctPasscode = correctPasscode;
    }
}
