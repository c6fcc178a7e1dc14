// Stand-in: universal-image-loader under its shortened name; hands on to the served com.nostra13 library.
package b.i.a.a.a.c;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/** Md5FileNameGenerator */
public class c_2 extends Md5FileNameGenerator {
}
