// Stand-in: okhttp3 under its shortened name; hands on to the served okhttp 3.12.
package e;

import java.io.IOException;

import okhttp3.Call;

/** Call */
public class e {

    private final Call call;

    e(Call call) {
        this.call = call;
    }

    /** execute */
    public b0 T() throws IOException {
        return new b0(call.execute());
    }

    public void cancel() {
        call.cancel();
    }
}
