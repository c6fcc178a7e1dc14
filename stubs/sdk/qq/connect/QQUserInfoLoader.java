// Stand-in for the QQ Connect SDK's user info loader: not the vendor's code. The QQ profile
// service cannot be reached, so load answers onError.
package sdk.qq.connect;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQUserInfoLoader {
    private final QQToken token;

    public QQUserInfoLoader(Activity activity, QQToken token) {
        this.token = token;
    }

    public void load(IUiListener listener) {
        listener.onError(new UiError(Tencent.ERROR_QQ_UNAVAILABLE, "QQ user info is not available", null));
    }
}
