// Stand-in: universal-image-loader under its shortened name; hands on to the served com.nostra13 library.
package b.i.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** ImageLoader. */
public class d_2 extends ImageLoader {

    private static volatile d_2 instance;

    protected d_2() {
    }

    /** getInstance */
    public static d_2 c() {
        if (instance == null) {
            synchronized (d_2.class) {
                if (instance == null) {
                    instance = new d_2();
                }
            }
        }
        return instance;
    }

    /** init */
    public void a(e_2 configuration) {
        init(configuration.configuration);
    }

    public void a(String uri, ImageView imageView) {
        displayImage(uri, imageView);
    }

    public void a(String uri, ImageView imageView, c_2 options) {
        displayImage(uri, imageView, options.options);
    }

    public void a(String uri, ImageView imageView, ImageLoadingListener listener) {
        displayImage(uri, imageView, listener);
    }

    public void a(String uri, ImageView imageView, c_2 options, ImageLoadingListener listener) {
        displayImage(uri, imageView, options.options, listener);
    }

    /** loadImage */
    public void a(String uri, ImageLoadingListener listener) {
        loadImage(uri, listener);
    }

    /** stop */
    public void a() {
        stop();
    }
}
