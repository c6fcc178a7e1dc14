// Stand-in for the SVGA player's parser (com.opensource.svgaplayer, not served). It cannot read
// the SVGA format, so every parse (asset name or URL) reports onError on the main thread, which
// the app's callers handle by showing no animation. h_3.b() is the shared parser.
package com.opensource.svgaplayer;

import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        /** The animation was parsed. */
        void a(SVGAVideoEntity videoItem);

        void onError();
    }

    /** Access to the shared parser. */
    public static class h_3 {
        private static final SVGAParser SHARED = new SVGAParser();

        public static SVGAParser b() {
            return SHARED;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Parses an animation from the app's assets. */
    public void b(String assetName, ParseCompletion callback) {
        fail(callback);
    }

    /** Parses an animation downloaded from url. */
    public void b(URL url, ParseCompletion callback) {
        fail(callback);
    }

    private void fail(final ParseCompletion callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }
}
