// Stand-in: universal-image-loader under its shortened name; hands on to the served com.nostra13 library.
package b.i.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** ImageLoaderConfiguration (final in the library, so wrapped). */
public class e_2 {

    public final ImageLoaderConfiguration configuration;

    public e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** ImageLoaderConfiguration.Builder */
    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** threadPoolSize */
        public a_2 d(int size) {
            builder.threadPoolSize(size);
            return this;
        }

        /** threadPriority */
        public a_2 c(int priority) {
            builder.threadPriority(priority);
            return this;
        }

        /** diskCacheFileNameGenerator */
        public a_2 a(FileNameGenerator generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        /** diskCacheSize */
        public a_2 a(int bytes) {
            builder.diskCacheSize(bytes);
            return this;
        }

        /** diskCache */
        public a_2 a(DiskCache diskCache) {
            builder.diskCache(diskCache);
            return this;
        }

        /** memoryCacheSize */
        public a_2 b(int bytes) {
            builder.memoryCacheSize(bytes);
            return this;
        }

        /** tasksProcessingOrder */
        public a_2 a(b.i.a.b.j.g_2 order) {
            builder.tasksProcessingOrder(order.type);
            return this;
        }

        /** defaultDisplayImageOptions */
        public a_2 a(c_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        /** build */
        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
