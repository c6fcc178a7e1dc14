// Stand-in: universal-image-loader under its shortened name; hands on to the served com.nostra13 library.
package b.i.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

/** UnlimitedDiskCache */
public class b_2 extends UnlimitedDiskCache {

    public b_2(File cacheDir) {
        super(cacheDir);
    }
}
