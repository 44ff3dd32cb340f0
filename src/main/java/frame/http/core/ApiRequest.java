/*
 * Callers chain param and file, then call send, which runs post on a pooled thread and passes the
 * parsed answer, or a failure, to the listener through the main-thread handler. The flag given to
 * send comes back unchanged, so one listener can tell its requests apart. The address is built
 * when the request runs, so baseUrl must be set before any send.
 */
package frame.http.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A form POST to the API server, or a file's bytes as the body with the parameters in the query
 * string; the JSON answer reaches the listener on the main thread.
 */
public class ApiRequest {
    /** Set at start-up from the app's settings. */
    public static String baseUrl = "";
    /**
     * The cached pool starts threads as requests need them and reuses idle ones, so requests run
     * in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * The handler posts to the main thread, where the listener may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String path;
    /**
     * Insertion order is kept, so the form follows the order of the param calls; setting a key
     * again replaces its value but keeps its first place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private File file;

    public ApiRequest(String path) {
        this.path = path;
    }

    /** Adds a parameter; a null value is left out. */
    public ApiRequest param(String key, Object value) {
        if (value != null) {
            // A value is sent as its string form, so 5 becomes "5" and true becomes "true".
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    /** Sends the file's bytes as the body instead of the form. */
    public ApiRequest file(File file) {
        this.file = file;
        return this;
    }

    public void send(ResponseListener listener, int flag) {
        send(listener, flag, null);
    }

    /** The context is the screen that asked, and it takes the answer. */
    public void send(Context context, int flag, String tag) {
        // The context has to implement ResponseListener, or this cast throws at once.
        send((ResponseListener) context, flag, tag);
    }

    public void send(final ResponseListener listener, final int flag, final String tag) {
        EXECUTOR.execute(() -> {
            JSONObject json = null;
            try {
                // Any failure, whether network, HTTP error status or a body that is not JSON,
                // leaves json null.
                json = new JSONObject(post());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A final copy is needed because the main-thread lambda can only capture effectively
            // final values.
            final JSONObject answer = json;
            MAIN.post(() -> {
                // A null answer reports failure; a good answer is passed whole, even when its ret
                // is not 0.
                if (answer == null) {
                    listener.onRequestFailed(flag);
                } else {
                    listener.onResponse(new ApiResponse(answer), flag);
                }
            });
        });
    }

    private String post() throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are URL-encoded, so params a=1 and b="x y" give "a=1&b=x+y".
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // Without a file the form is the body; with a file the file's bytes are the body.
        byte[] body = file == null ? form.toString().getBytes("UTF-8") : Files.readAllBytes(file.toPath());
        // With a file the form moves to the query, for example path?a=1&b=x+y; with no params the
        // address ends in "?".
        String url = baseUrl + path + (file == null ? "" : "?" + form);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The connect timeout is 10 seconds and the read timeout 20 seconds, and exceeding either
        // fails the request.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", file == null
                ? "application/x-www-form-urlencoded; charset=UTF-8" : "application/octet-stream");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
