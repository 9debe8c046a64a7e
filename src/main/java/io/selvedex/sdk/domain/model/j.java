/*
 * One event in the form it takes inside a package's events array, {"event_name": name, "param":
 * param}; a null param leaves "param" out.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

/** One event: its name and parameters. */
public class j {
    private final String name;
    private final JSONObject param;

    public j(String name, JSONObject param) {
        this.name = name;
        this.param = param;
    }

    public JSONObject getJson() throws JSONException {
        return new JSONObject().put("event_name", name).put("param", param);
    }
}
