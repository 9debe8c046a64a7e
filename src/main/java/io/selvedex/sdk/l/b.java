/*
 * A string store in the private SharedPreferences file "selvedex_store", apart from
 * storage.Preferences' "selvedex_sdk"; a(key) gives null for a missing key, and a(key, value)
 * writes in the background through apply.
 */
package io.selvedex.sdk.l;

import android.content.Context;
import android.content.SharedPreferences;

/** A small text store (SharedPreferences): a(key) reads, a(key, value) writes. */
public class b {
    private final SharedPreferences prefs;

    public b(Context context) {
        this.prefs = context.getSharedPreferences("selvedex_store", Context.MODE_PRIVATE);
    }

    public String a(String key) {
        return prefs.getString(key, null);
    }

    public void a(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
