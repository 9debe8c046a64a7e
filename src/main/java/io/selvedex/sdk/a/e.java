/*
 * Reads the deeplink field from a JSON string and passes it to every observer in f's collection a.
 * A missing or null deeplink gives null, and unparseable JSON gives an error message instead of a
 * link, so observers are called in every case.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class e implements Runnable {
    public final f b;
    public final String a;

    public e(f observers, String deeplinkJson) {
        this.b = observers;
        this.a = deeplinkJson;
    }

    @Override
    public void run() {
        String url = null;
        try {
            JSONObject json = new JSONObject(a);

            if (!json.isNull("deeplink")) {
                url = String.valueOf(json.get("deeplink"));
            }
        } catch (JSONException exception) {
            AbxLog.e(exception, true);
            // Observers receive this text in place of a link and can only tell them apart by its
            // content.
            url = "JsonException error : " + exception.getMessage();
        }
        for (IObserver<String> observer : b.a) {
            observer.update(url);
        }
    }
}
