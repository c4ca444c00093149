/*
 * Implements every VideoPlayerListener callback with an empty body. A caller can pass it where a
 * listener is required, or subclass it and override only the events it needs, instead of writing
 * all eight methods.
 */
package com.brarifen.VideoPlayer.util;

import com.brarifen.VideoPlayer.BetterVideoPlayer;
import com.brarifen.VideoPlayer.VideoPlayerListener;

public class NoOpVideoPlayerListener implements VideoPlayerListener {

    @Override
    public void onStarted(BetterVideoPlayer player) {

    }

    @Override
    public void onPaused(BetterVideoPlayer player) {

    }

    @Override
    public void onPreparing(BetterVideoPlayer player) {

    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {

    }

    @Override
    public void onBufferChanged(int percent) {

    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {

    }

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {

    }

}
