package com.brarifen.VideoPlayer;

/**
 * Just a marker.
 */
interface PlayerMarker {
}
