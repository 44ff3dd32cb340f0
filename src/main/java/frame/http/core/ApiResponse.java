/*
 * Wraps one parsed JSON answer; getString gives "" for a missing key, not null.
 */
package frame.http.core;

import org.json.JSONObject;

/**
 * One JSON answer of the server: {"ret":0,"msg":"",...}.
 */
public class ApiResponse {
    private final JSONObject json;

    public ApiResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getString(String key) {
        return json.optString(key);
    }
}
