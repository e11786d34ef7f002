/*
 * Declares the playback, control, fullscreen and state-restore operations of a media preview
 * presenter, typed on a PreviewView subtype.
 */
package app.mediapreview;

import android.os.Bundle;

import app.mvp.MvpView;

public interface PreviewPresenter<V extends PreviewView> extends MvpView<V> {
    void showControls();
    void retry();
    void hideControls();
    void toggleFullscreen();
    void release();
    void pausePlayback();
    boolean isPlaying();
    void onItemSelected(Object item);
    void restoreState(Bundle savedInstanceState);
    boolean isFullscreen();
}
