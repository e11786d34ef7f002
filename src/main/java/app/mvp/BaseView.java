package app.mvp;

/**
 * Marker for the views a BasePresenter drives. Host extends it, so every BaseActivity and
 * BaseFragment can be handed to a presenter.
 */
public interface BaseView {
}
