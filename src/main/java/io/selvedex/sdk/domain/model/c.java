/*
 * Common fields of an event package, filled by h.c; getJson puts four of them into the package's
 * "common" object under snake_case keys, while e, the event URL, stays out of the JSON.
 */
package io.selvedex.sdk.domain.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Common info of an event package; e is the event endpoint taken from the SDK's settings. */
public class c {
    public final String appKey;
    public final String packageName;
    public final String os;
    public final String requestDatetime;
    public final String e;

    public c(String appKey, String packageName, String os, String requestDatetime, String eventUrl) {
        this.appKey = appKey;
        this.packageName = packageName;
        this.os = os;
        this.requestDatetime = requestDatetime;
        this.e = eventUrl;
    }

    public JSONObject getJson() throws JSONException {
        // A null field is dropped, since JSONObject.put removes the key when the value is null.
        return new JSONObject()
                .put("appkey", appKey)
                .put("package_name", packageName)
                .put("os", os)
                .put("request_datetime", requestDatetime);
    }
}
