package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.request.RequestData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The event upload: common info and events, posted to the URL from the SDK's settings. */
public class i implements RequestData {
    private final JSONObject common;
    private final JSONArray events;
    private final String url;

    public i(JSONObject common, JSONArray events, String url) {
        this.common = common;
        this.events = events;
        this.url = url;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject().put("common", common).put("events", events);
    }

    @Override
    public String getUrl() {
        return url;
    }
}
