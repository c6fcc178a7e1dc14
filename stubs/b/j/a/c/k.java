// Stand-in for a cloud storage upload SDK (not served) under its shortened name: a small working
// replacement that uploads by HTTP POST (multipart "file", "key", "token") through okhttp.
package b.j.a.c;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** UploadManager: posts one file per put() to the configured zone's upload URL. */
public class k {

    private final a_2 configuration;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public k(a_2 configuration) {
        this.configuration = configuration;
        client = new OkHttpClient.Builder()
                .connectTimeout(configuration.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(configuration.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(configuration.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    /**
     * put: uploads file under key with the upload token; params are extra form fields (may be
     * null). The handler gets the key, the outcome and the reply JSON (null if none).
     */
    public void a(final File file, final String key, final String token, final h handler,
                  final Map<String, String> params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
        if (key != null) {
            body.addFormDataPart("key", key);
        }
        if (token != null) {
            body.addFormDataPart("token", token);
        }
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        final Request request = new Request.Builder().url(configuration.zone.getUpUrl())
                .post(body.build()).build();
        new Thread(() -> {
            b.j.a.b.h info;
            JSONObject reply = null;
            try (Response response = client.newCall(request).execute()) {
                String text = response.body() != null ? response.body().string() : null;
                try {
                    reply = text != null ? new JSONObject(text) : null;
                } catch (JSONException e) {
                    reply = null;
                }
                info = new b.j.a.b.h(response.code(), response.isSuccessful() ? null : response.message());
            } catch (IOException e) {
                info = new b.j.a.b.h(-1, e.toString());
            }
            final b.j.a.b.h finalInfo = info;
            final JSONObject finalReply = reply;
            mainHandler.post(() -> handler.a(key, finalInfo, finalReply));
        }).start();
    }
}
