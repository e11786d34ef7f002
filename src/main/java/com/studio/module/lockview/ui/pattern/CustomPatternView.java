/*
 * Pattern-grid lock view that turns a finished pattern into a hash and either reports it during
 * setup or checks it during authentication. The grid calls back through ItemListener, and only
 * onAdded does anything. Patterns of two cells or fewer get a toast and the wrong state; longer
 * ones are hashed with SignatureHasher and compared with correctPattern. Colors and stealth mode
 * follow the hide-pattern-line preference at construction, and setForceShowPattern forces them
 * visible. Every outcome resets the grid after a delay on a main-thread handler that is emptied on
 * detach.
 */
package com.studio.module.lockview.ui.pattern;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.List;

import app.lock2.AuthStage;
import app.lock2.LockType;

import app.listeners.LifecycleListener;
import app.listeners.MessageListener;

import app.lock.password.PasswordStore;

import lockres.ColorIds;
import app.resources.ids.PrivateViewIds;
import lockres.StringIds;

import app.util.ResourceUtils;
import app.util.SignatureHasher;

import callbacks.ItemListener;

import common.CollectionUtils;

import patternview.PatternGrid;

import pattern.PatternLinePrefs;

public class CustomPatternView extends PatternGrid implements ItemListener {
    private LifecycleListener authListener;
    private MessageListener setupListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Hash to match; it stays null until a non-null value is set, and until then AUTH entries
     * never match.
     */
    private String correctPattern;
    private AuthStage mode = AuthStage.AUTH;
    /**
     * Set only through setForceShowPattern, which also applies the visible colors right away.
     */
    private boolean forceShowPattern = false;

    public CustomPatternView(Context context, AttributeSet set) {
        super(context, set);
        setItemListener(this);

        // When lines are hidden, all three states share the stealth color, so a correct and a
        // wrong pattern look the same.
        if (PatternLinePrefs.isPatternLineHidden(context)) {
            if (forceShowPattern) {
                setNormalStateColor(getResources().getColor(ColorIds.normalColor));
                setCorrectStateColor(getResources().getColor(ColorIds.correctColor));
                setWrongStateColor(getResources().getColor(ColorIds.wrongColor));
                setInStealthMode(false);
            } else {
                setNormalStateColor(getResources().getColor(ColorIds.stealthColor));
                setCorrectStateColor(getResources().getColor(ColorIds.stealthColor));
                setWrongStateColor(getResources().getColor(ColorIds.stealthColor));
                setInStealthMode(true);
            }
        } else {
            setNormalStateColor(getResources().getColor(ColorIds.normalColor));
            setCorrectStateColor(getResources().getColor(ColorIds.correctColor));
            setWrongStateColor(getResources().getColor(ColorIds.wrongColor));
            setInStealthMode(false);
        }

        // Dot sizes and path width are read as dimensions and truncated to whole pixels by the int
        // cast.
        setDotNormalSize((int) ResourceUtils.getDimension2(context, PrivateViewIds.videoPlayIconId));
        setDotSelectedSize((int) ResourceUtils.getDimension2(context, PrivateViewIds.coverImageId));
        setPathWidth((int) ResourceUtils.getDimension2(context, PrivateViewIds.selectedIconId));
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onAdded(List<Cell> list) {
        // Patterns connecting two dots or fewer are rejected
        if (list.size() <= 2) {
            CollectionUtils.showToast(getContext(), StringIds.patternTooShort);
            setViewMode(2);
            handler.postDelayed(this::resetPattern, 250);
        } else {
            // The hash, not the cell list, is what listeners receive and what gets compared.
            String pattern = SignatureHasher.computeHash(this, list);
            if (mode == AuthStage.SETUP) {
                if (setupListener != null) {
                    setupListener.onMessage(pattern);
                }

                if (!TextUtils.isEmpty(correctPattern) && !TextUtils.equals(pattern, correctPattern)) {
                    setViewMode(2);
                }
            } else if (TextUtils.equals(pattern, correctPattern)) {
                // Mode 0 is used only on a match, and mode 2 on every rejection.
                setViewMode(0);
                if (authListener != null) {
                    authListener.onDestroy2();
                }
            } else {
                setViewMode(2);
                if (authListener != null) {
                    authListener.onAuthFailed();
                }
            }

            // All three hashed outcomes reset after 500 ms, twice the delay used for a too-short
            // pattern.
            handler.postDelayed(this::resetPattern, 500);
        }
    }

    @Override
    public void onRemoved(List<Cell> list) {

    }

    @Override
    public void onCleared() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending resetPattern calls so none runs after detach.
        handler.removeCallbacksAndMessages(null);
    }

    public void setAuthListener(LifecycleListener authListener) {
        this.authListener = authListener;
    }

    /**
     * Overrides the hidden-line preference for this view; even passing false applies the visible
     * colors and turns stealth off.
     */
    public void setForceShowPattern(boolean forceShowPattern) {
        this.forceShowPattern = forceShowPattern;

        setNormalStateColor(getResources().getColor(ColorIds.normalColor));
        setCorrectStateColor(getResources().getColor(ColorIds.correctColor));
        setWrongStateColor(getResources().getColor(ColorIds.wrongColor));
        setInStealthMode(false);
    }

    /**
     * SETUP paints the correct state in the normal color, so a recorded pattern does not show as
     * correct; AUTH loads the stored pattern.
     */
    public void setMode(AuthStage mode) {
        this.mode = mode;

        if (this.mode == AuthStage.SETUP) {
            setCorrectStateColor(getResources().getColor(ColorIds.normalColor));
        }

        if (this.mode == AuthStage.AUTH) {
            setCorrectPattern(PasswordStore.getPassword(getContext(), LockType.PATTERN));
        }
    }

    public void setSetupListener(MessageListener setupListener) {
        this.setupListener = setupListener;
    }

    /**
     * Null is ignored, so the current value stays until a non-null one replaces it.
     */
    public void setCorrectPattern(String correctPattern) {
        if (correctPattern != null) {
            this.correctPattern = correctPattern;
        }
    }
}
