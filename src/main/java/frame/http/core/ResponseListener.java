package frame.http.core;

/**
 * Receives the answer of an {@link ApiRequest} on the main thread, with the flag it was sent
 * with.
 */
public interface ResponseListener {
    void onResponse(ApiResponse response, int flag);

    /**
     * Called when the request failed or the answer was not JSON; no response comes with it.
     */
    void onRequestFailed(int flag);
}
