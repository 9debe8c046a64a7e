/*
 * Holds the URL and JSON body of a DELETE request; getJson returns the very JSONObject passed in,
 * so later changes to it reach the request.
 */
package io.selvedex.sdk.domain.model;

import io.selvedex.sdk.request.RequestData;

import org.json.JSONObject;

/** The body and URL of an HTTP DELETE request. */
public class DeleteRequestData implements RequestData {
    private final String url;
    private final JSONObject json;

    public DeleteRequestData(String url, JSONObject json) {
        this.url = url;
        this.json = json;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
