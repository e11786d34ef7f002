package playback;

/**
 * Receives playback events from a player such as MediaPlayerView: progress ticks, play/pause
 * changes and seeks.
 */
public interface PlaybackListener {

    /** Progress should be redrawn from the player's current state. */
    void updateTime();

    /** A progress tick; currentTime is -1 when the position did not move since the last tick. */
    void updateTime(long currentTime);

    /** Playing/paused changed without playback being started or stopped. */
    void updatePlayState();

    void onPlaybackStarted();

    void onPlaybackStopped();

    void onSeekTo(long currentTime);
}
