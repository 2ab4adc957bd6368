// Stand-in for ExoPlayer 2 (no version is served here): what a player can be prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
