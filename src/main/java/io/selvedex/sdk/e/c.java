package io.selvedex.sdk.e;

/** The SDK's settings: the app key and the event upload endpoint (there is no fixed host). */
public class c {
    public final String appKey;
    public final String eventUrl;

    public c(String appKey, String eventUrl) {
        this.appKey = appKey;
        this.eventUrl = eventUrl;
    }
}
