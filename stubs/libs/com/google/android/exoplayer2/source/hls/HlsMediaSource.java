// Stand-in for ExoPlayer 2 (no version is served here): names an HLS stream, reads nothing.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class HlsMediaSource implements MediaSource {
    public static class Factory {
        public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource();
        }
    }
}
