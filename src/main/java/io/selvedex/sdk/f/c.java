package io.selvedex.sdk.f;

import io.selvedex.sdk.keys.PrefKey;

/**
 * One value to store in storage.Preferences: key, value, the caller's type code, the writing
 * class, and whether to write at once (commit) rather than in the background (apply).
 */
public class c {
    public final PrefKey key;
    public final Object value;
    public final int type;
    public final String from;
    public final boolean commit;

    public c(PrefKey key, Object value, int type, String from, boolean commit) {
        this.key = key;
        this.value = value;
        this.type = type;
        this.from = from;
        this.commit = commit;
    }
}
