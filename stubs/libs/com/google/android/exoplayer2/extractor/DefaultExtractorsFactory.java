// Stand-in for ExoPlayer 2 (no version is served here).
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
