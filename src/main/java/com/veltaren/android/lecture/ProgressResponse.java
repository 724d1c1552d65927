/*
 * Immutable snapshot of an asset's playback: whether it plays, its position and its total length.
 */
package com.veltaren.android.lecture;

public class ProgressResponse {
    final boolean playing;
    final int position;
    final int total;

    public ProgressResponse(boolean playing, int position, int total) {
        this.playing = playing;
        this.position = position;
        this.total = total;
    }
}
