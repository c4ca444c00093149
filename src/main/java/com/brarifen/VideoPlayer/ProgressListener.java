/*
 * Callback that receives playback progress together with total duration.
 */
package com.brarifen.VideoPlayer;

public interface ProgressListener {
    void onProgress(int progress, int duration);
}
