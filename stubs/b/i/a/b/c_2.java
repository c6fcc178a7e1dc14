// Stand-in: universal-image-loader under its shortened name; hands on to the served com.nostra13 library.
package b.i.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** DisplayImageOptions (final in the library, so wrapped). */
public class c_2 {

    public final DisplayImageOptions options;

    public c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** DisplayImageOptions.Builder */
    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** showImageForEmptyUri */
        public a_2 a(int imageRes) {
            builder.showImageForEmptyUri(imageRes);
            return this;
        }

        /** showImageOnFail */
        public a_2 b(int imageRes) {
            builder.showImageOnFail(imageRes);
            return this;
        }

        /** showImageOnLoading */
        public a_2 c(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        /** cacheInMemory */
        public a_2 a(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /** cacheOnDisk */
        public a_2 b(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        /** considerExifParams */
        public a_2 c(boolean consider) {
            builder.considerExifParams(consider);
            return this;
        }

        /** resetViewBeforeLoading */
        public a_2 d(boolean reset) {
            builder.resetViewBeforeLoading(reset);
            return this;
        }

        /** build */
        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
