package io.selvedex.sdk.request;

import org.json.JSONException;
import org.json.JSONObject;

/** What an ApiRequest sends: a JSON body and the endpoint URL. */
public interface RequestData {
    JSONObject getJson() throws JSONException;

    String getUrl();
}
