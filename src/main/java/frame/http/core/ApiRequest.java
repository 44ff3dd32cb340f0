package frame.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A form POST to the API server; the JSON answer reaches the listener on the main thread.
 */
public class ApiRequest {
    /** Set at start-up from the app's settings. */
    public static String baseUrl = "";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String path;
    private final Map<String, String> params = new LinkedHashMap<>();

    public ApiRequest(String path) {
        this.path = path;
    }

    /** Adds a parameter; a null value is left out. */
    public ApiRequest param(String key, Object value) {
        if (value != null) {
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    public void send(ResponseListener listener, int flag) {
        send(listener, flag, null);
    }

    /** The context is the screen that asked, and it takes the answer. */
    public void send(Context context, int flag, String tag) {
        send((ResponseListener) context, flag, tag);
    }

    public void send(final ResponseListener listener, final int flag, final String tag) {
        EXECUTOR.execute(() -> {
            JSONObject json = null;
            try {
                json = new JSONObject(post());
            } catch (Exception e) {
                e.printStackTrace();
            }
            final JSONObject answer = json;
            MAIN.post(() -> {
                if (answer == null) {
                    listener.onRequestFailed(flag);
                } else {
                    listener.onResponse(new ApiResponse(answer, tag), flag);
                }
            });
        });
    }

    private String post() throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
