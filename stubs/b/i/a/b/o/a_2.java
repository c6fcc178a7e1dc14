// Stand-in: universal-image-loader under its shortened name; hands on to the served com.nostra13 library.
package b.i.a.b.o;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** ImageLoadingListener; a() is onLoadingFailed under its shortened name. */
public abstract class a_2 implements ImageLoadingListener {

    public abstract void a(String imageUri, View view, b.i.a.b.j.b_2 failReason);

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        a(imageUri, view, new b.i.a.b.j.b_2(failReason));
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
