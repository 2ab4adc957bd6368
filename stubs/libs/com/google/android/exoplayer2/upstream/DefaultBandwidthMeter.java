// Stand-in for ExoPlayer 2 (no version is served here).
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
