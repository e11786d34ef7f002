/*
 * Wraps VideoView as a MediaPlayerControl and reports playback events to registered
 * PlaybackListeners. start posts a main-thread runnable that reads the position every 100 ms and
 * keeps the latest positive forward position in restorePosition. It then reports that position to
 * the listeners; pause and stopPlayback remove the runnable and report a stop. Fast forward,
 * rewind and external seeks all go through seekToPosition, which updates restorePosition and
 * notifies listeners. Fast forward and rewind act only after setVideoPath has stored a path and
 * while extraError is zero.
 */
package com.studio.vault.ui.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import playback.PlaybackListener;

public class MediaPlayerView extends VideoView implements VideoControllerView.MediaPlayerControl {
    private String videoPath;
    private int extraError;
    private List<PlaybackListener> listeners = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at -1 so the first tick at position 0 counts as forward movement.
     */
    private long lastPosition = -1;
    /**
     * Last known useful position; callers read it through getRestorePosition to resume later.
     */
    private long restorePosition = 0;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = -1;
            // If the position has not advanced since the last tick, listeners get -1. For example,
            // lastPosition 5000 and current 5000 gives -1, while current 5100 gives 5100 and saves
            // it.
            if (MediaPlayerView.this.getCurrentPosition() > MediaPlayerView.this.lastPosition) {
                currentTime = MediaPlayerView.this.getCurrentPosition();
                if (currentTime > 0) {
                    MediaPlayerView.this.restorePosition = currentTime;
                }
            }
            MediaPlayerView.this.lastPosition = (long) MediaPlayerView.this.getCurrentPosition();
            for (PlaybackListener listener : MediaPlayerView.this.listeners) {
                listener.updateTime(currentTime);
            }
            // Re-posts itself, so ticks continue until removeCallbacks drops the runnable.
            MediaPlayerView.this.handler.postDelayed(this, 100);
        }
    };
    private Context context;

    public MediaPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    private void startProgressUpdates() {
        this.handler.post(this.progressRunnable);
        for (PlaybackListener listener : this.listeners) {
            listener.onPlaybackStarted();
        }
    }

    private void stopProgressUpdates() {
        this.handler.removeCallbacks(this.progressRunnable);
        for (PlaybackListener listener : this.listeners) {
            listener.onPlaybackStopped();
        }
    }

    /**
     * 根据当前的状态， 增加
     * 快进10秒
     */
    @Override
    public void fastForward() {
        if (MediaPlayerView.this.videoPath != null && MediaPlayerView.this.extraError == 0) {
            // Example: at 55000 ms with a 60000 ms duration, 65000 overshoots and becomes 59990,
            // just short of the end.
            int nowCurrentPosition = MediaPlayerView.this.getCurrentPosition() + 10000;
            if (nowCurrentPosition > MediaPlayerView.this.getDuration()) {
                nowCurrentPosition = MediaPlayerView.this.getDuration() - 10;
            }
            MediaPlayerView.this.seekToPosition(nowCurrentPosition);
        }
    }

    /**
     * 根据当前的状态， 减少
     * 快退10秒
     */
    @Override
    public void rewind() {
        if (MediaPlayerView.this.videoPath != null && MediaPlayerView.this.extraError == 0) {
            int nowCurrentPosition = MediaPlayerView.this.getCurrentPosition() - 10000;
            // Example: at 4000 ms, 4000 - 10000 = -6000 is clamped to 0.
            if (nowCurrentPosition < 0) {
                nowCurrentPosition = 0;
            }
            MediaPlayerView.this.seekToPosition(nowCurrentPosition);
        }
    }


    @Override
    public void addListener(PlaybackListener listener) {
        // Duplicates are ignored, so each listener gets each event once even if registered twice.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Stops only the progress ticks and notifies listeners; it does not pause the underlying
     * video.
     */
    public void pausePlayback() {
        this.handler.removeCallbacks(this.progressRunnable);
        for (PlaybackListener listener : this.listeners) {
            listener.updatePlayState();
        }
    }

    /**
     * Only asks listeners to refresh; it neither restarts playback nor restarts the tick runnable.
     */
    public void resumePlayback() {
        for (PlaybackListener listener : this.listeners) {
            listener.updateTime();
        }
    }

    public void seekToPosition(long restorePosition) {
        this.restorePosition = restorePosition;
        // The long position is narrowed to int for VideoView.seekTo.
        seekTo((int) restorePosition);
        for (PlaybackListener listener : this.listeners) {
            listener.onSeekTo(restorePosition);
        }
    }


    public void setExtraError(int extraError) {
        this.extraError = extraError;
    }

    public String getPath() {
        return this.videoPath;
    }

    @Override
    public void pause() {
        super.pause();
        stopProgressUpdates();
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        this.videoPath = path;
        // A new path clears extraError, so seeking works again after an earlier error.
        extraError = 0;
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        super.setVideoURI(uri, headers);
        // A new source resets the saved position to zero; to resume, call setRestorePosition after
        // setting the source.
        this.restorePosition = 0;
    }

    @Override
    public void start() {
        super.start();
        startProgressUpdates();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        stopProgressUpdates();
    }

    public long getRestorePosition() {
        return this.restorePosition;
    }

    public void setRestorePosition(long restorePosition) {
        this.restorePosition = restorePosition;
    }

    public MediaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Makes the view focusable and requests focus so it can receive key events.
        initFocus();
    }
}
