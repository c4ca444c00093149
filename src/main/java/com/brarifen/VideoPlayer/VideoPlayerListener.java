/*
 * Callbacks for player lifecycle events (preparing, prepared, started, paused, completed), plus
 * buffer percentage, control visibility changes and errors; most of them receive the player.
 */
package com.brarifen.VideoPlayer;

public interface VideoPlayerListener {

    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onBufferChanged(int percent);

    void onCompletion(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);

    void onError(BetterVideoPlayer player, Exception e);
}
