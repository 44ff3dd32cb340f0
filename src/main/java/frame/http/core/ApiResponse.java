package frame.http.core;

import org.json.JSONObject;

/**
 * One JSON answer of the server: {"ret":0,"msg":"",...}.
 */
public class ApiResponse {
    private final JSONObject json;
    private final String tag;

    public ApiResponse(JSONObject json, String tag) {
        this.json = json;
        this.tag = tag;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getString(String key) {
        return json.optString(key);
    }

    public String getTag() {
        return tag;
    }
}
