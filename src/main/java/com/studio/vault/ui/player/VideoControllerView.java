/*
 * Builds a playback control bar from the media_controller layout: time labels, a seek bar, and
 * play, previous, next, rewind and fast-forward buttons. setMediaPlayer attaches a
 * MediaPlayerControl and registers this view as its PlaybackListener. Each tick, seek, start or
 * stop then redraws the labels, the seek bar or the play icon by reading the controller again.
 * Play, rewind and fast-forward clicks go to the controller, while previous and next go to the
 * NavigationListener. The seek bar seeks only when the user lifts their finger.
 */
package com.studio.vault.ui.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.storevn.applock.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import playback.PlaybackListener;

import app.util2.VaultAppUtils;

public class VideoControllerView extends FrameLayout implements PlaybackListener, View.OnClickListener {

    /**
     * Null until setMediaPlayer is called; each method that uses it checks for null first.
     */
    private MediaPlayerControl controller;
    private NavigationListener listener;
    private Context context;

    TextView currentTimeView;//当前时间控件
    TextView totalTimeView;//总时间控件
    AppCompatSeekBar seekBar;//进度条
    AppCompatImageView playButton;//播放按钮
    AppCompatImageView previousButton;//上一首按钮
    AppCompatImageView nextButton;//下一首按钮
    AppCompatImageView rewindButton;//快退
    AppCompatImageView forwardButton;//快进


    /**
     * MediaPlayerControl has no track-switching calls, so previous and next clicks are forwarded
     * here.
     */
    public interface NavigationListener {

        void onPrevious();

        void onNext();
    }

    /**
     * The player operations this bar needs; MediaPlayerView implements it.
     */
    public interface MediaPlayerControl {
        void start();//开始

        void pause();//暂停

        void fastForward();//快进

        void rewind();//快退

        int getDuration();//获取总时长

        int getCurrentPosition();//获取当前时长

        void seekTo(int pos);//拖动进度条

        boolean isPlaying();//是否正在播放

        void addListener(PlaybackListener listener); //添加监听
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Example: 3725000 ms gives hour 1, then 125000 ms left gives minute 2, then 5000 ms gives
     * second 5, so "01:02:05". Under an hour, 65000 ms gives "01:05". Anything under 1000,
     * including negatives, gives "00:00".
     */
    private String formatTime(int milliseconds) {
        try {
            //millisecond是从0开始的哦，所以等于1的时候，时间就会等于0秒
            String timeStr = "00:00";

            if (milliseconds < 1000) {
                return "00:00";
            }

            if (milliseconds >= 3600 * 1000) {
                long hour = TimeUnit.MILLISECONDS.toHours(milliseconds);
                long minute = TimeUnit.MILLISECONDS.toMinutes(milliseconds - TimeUnit.HOURS.toMillis(hour));
                long second = TimeUnit.MILLISECONDS.toSeconds(milliseconds - TimeUnit.HOURS.toMillis(hour) - TimeUnit.MINUTES.toMillis(minute));
                timeStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
            } else {
                long minute = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
                long second = TimeUnit.MILLISECONDS.toSeconds(milliseconds - TimeUnit.MINUTES.toMillis(minute));
                timeStr = String.format(Locale.getDefault(), "%02d:%02d", minute, second);
            }
            return timeStr;
        } catch (Exception e) {
            // Any formatting failure shows "0" rather than throwing into the UI.
            return "0";
        }
    }

    private void updatePlayButton() {
        if (playButton != null) {
            // The play icon is set first and replaced with pause only while playing, so a missing
            // controller shows play.
            playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            if (controller != null && controller.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_pause_black_24dp);
            }
        }
    }

    private void updateProgress() {
        if (controller == null) {
            return;
        }
        int position = controller.getCurrentPosition();
        int duration = controller.getDuration();

        if (currentTimeView != null && totalTimeView != null) {
            //更新时间显示
            currentTimeView.setText(formatTime(position));
            totalTimeView.setText(formatTime(duration));
        }

        if (seekBar != null) {
            //更新SeekBar进度
            seekBar.setMax(duration);
            seekBar.setProgress(position);
        }
    }


    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener
                (new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {
                        // Seeking happens only on release; onProgressChanged is left empty, so
                        // dragging does not seek continuously.
                        if (controller != null) {//防止没有播放时空指针异常
                            controller.seekTo(bar.getProgress());//拖动进度条以后的到最新进度
                        }
                    }
                });
    }

    @Override
    public void updateTime() {
        updateProgress();
    }

    @Override
    public void updatePlayState() {
        updatePlayButton();
    }

    @Override
    public void onPlaybackStopped() {
        updatePlayButton();
    }

    @Override
    public void updateTime(long currentTime) {
        updateProgress();
    }

    @Override
    public void onSeekTo(long currentTime) {
        updateProgress();
    }

    @Override
    public void onPlaybackStarted() {
        updatePlayButton();
    }

    public void setMediaPlayer(MediaPlayerControl controller) {
        // Passing null detaches the bar but does not unregister it from a previous player.
        this.controller = controller;
        if (this.controller != null) {
            this.controller.addListener(this);
        }
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }


    /**
     * Controls the skip-next button, not the fast-forward one; when disabled it is dimmed to 40%
     * opacity.
     */
    public void setForwardEnabled(boolean enabled) {
        if (nextButton != null) {
            if (enabled) {
                nextButton.setEnabled(true);
                nextButton.setAlpha(1.0f);
            } else {
                nextButton.setEnabled(false);
                nextButton.setAlpha(0.4f);
            }
        }
    }

    /**
     * Controls the skip-previous button; the fast-rewind button is not affected.
     */
    public void setRewindEnabled(boolean enabled) {
        if (previousButton != null) {
            if (enabled) {
                previousButton.setEnabled(true);
                previousButton.setAlpha(1.0f);
            } else {
                previousButton.setEnabled(false);
                previousButton.setAlpha(0.4f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All clicks are dropped without a controller, including previous and next, which only
        // need the listener. Clicks are also dropped when VaultAppUtils.isNotDoubleClick() returns
        // false.
        if (controller == null || !VaultAppUtils.isNotDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_play: {
                if (controller != null) {
                    // The icon is not changed here; it changes when the controller reports
                    // onPlaybackStarted or onPlaybackStopped, as MediaPlayerView does from start
                    // and pause.
                    if (controller.isPlaying()) {
                        controller.pause();
                    } else {
                        controller.start();
                    }
                }
                break;
            }
            case R.id.iv_skip_previous: {
                if (listener != null) {
                    listener.onPrevious();
                }
                break;
            }
            case R.id.iv_skip_next: {
                if (listener != null) {
                    listener.onNext();
                }
                break;
            }
            case R.id.iv_fast_rewind: {
                if (controller != null) {
                    controller.rewind();
                }
                break;
            }
            case R.id.iv_fast_forward: {
                if (controller != null) {
                    controller.fastForward();
                }
                break;
            }
        }
    }


    public VideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
        currentTimeView = view.findViewById(R.id.tv_current_time);
        totalTimeView = view.findViewById(R.id.tv_total_time);
        seekBar = view.findViewById(R.id.seek_bar_progress);
        playButton = view.findViewById(R.id.iv_play);
        previousButton = view.findViewById(R.id.iv_skip_previous);
        nextButton = view.findViewById(R.id.iv_skip_next);
        rewindButton = view.findViewById(R.id.iv_fast_rewind);
        forwardButton = view.findViewById(R.id.iv_fast_forward);
        // The views are used without null checks here, so the layout must contain every id. Both
        // labels start at "00:00" before any player is attached.
        currentTimeView.setText(formatTime(0));
        totalTimeView.setText(formatTime(0));
        setupSeekBar();

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
    }
}
