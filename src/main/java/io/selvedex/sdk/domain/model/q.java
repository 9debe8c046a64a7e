package io.selvedex.sdk.domain.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** A snapshot of the user properties: its id (a) and the properties (b). */
public class q {
    public final String a;
    public final HashMap<String, Object> b;

    public q(String snapshotId, HashMap<String, Object> properties) {
        this.a = snapshotId;
        this.b = properties;
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : b.keySet()) {
            json.put(key, b.get(key));
        }
        return json;
    }
}
