/*
 * Stores the SDK's settings in the private SharedPreferences file "selvedex_sdk", each under its
 * PrefKey's enum name. Readers fall back to the default when a key is missing. save writes one f.c
 * item, choosing the stored type from its value and the write mode from its commit flag, and then
 * logs the key and the writing class.
 */
package io.selvedex.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.keys.PrefKey;

/** The SDK's stored settings, kept in SharedPreferences under the PrefKey names. */
public class Preferences {
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        this.prefs = context.getSharedPreferences("selvedex_sdk", Context.MODE_PRIVATE);
    }

    public String getString(PrefKey key, String defaultValue) {
        return prefs.getString(key.name(), defaultValue);
    }

    public boolean getBoolean(PrefKey key, boolean defaultValue) {
        return prefs.getBoolean(key.name(), defaultValue);
    }

    /** Booleans are stored as booleans, anything else as its text. */
    public void save(io.selvedex.sdk.f.c item) {
        SharedPreferences.Editor editor = prefs.edit();
        if (item.value instanceof Boolean) {
            editor.putBoolean(item.key.name(), (Boolean) item.value);
        } else {
            // Other values are stored as text, e.g. 42 as "42"; a null value makes putString
            // remove the key.
            editor.putString(item.key.name(), item.value == null ? null : String.valueOf(item.value));
        }
        if (item.commit) {
            editor.commit();
        } else {
            editor.apply();
        }
        AbxLog.d("Preferences saved " + item.key + " from " + item.from, true);
    }
}
