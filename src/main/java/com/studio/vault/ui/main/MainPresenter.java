/*
 * Presenter for MainActivity that adds nothing beyond passing a Context to BasePresenter's
 * constructor.
 */
package com.studio.vault.ui.main;

import android.content.Context;

import app.mvp.BasePresenter;
import app.mvp.BaseView;
import app.mvp.MvpView;

public class MainPresenter<V extends BaseView> extends BasePresenter<V> implements MvpView<V> {

    MainPresenter(Context context) {
        super(context);
    }
}
