/*
 * Keeps the user properties in an in-memory map, restores them from the key-value store when
 * constructed, and applies queued set and remove changes to them. Each change key is checked and
 * normalized before it is applied. After every queued item, valid or not, the whole map is written
 * back to the store under LAST_USER_PROPERTY. When at least one change took effect, a new random
 * snapshot id is saved to preferences, so a() returns the current properties paired with the id of
 * that version.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class a0 implements r {
    /**
     * Current properties by key; restored values are whatever JSONObject.get returned for each
     * stored key.
     */
    public HashMap<String, Object> b = new HashMap<String, Object>();
    public io.selvedex.sdk.l.b c;
    public p a;
    public io.selvedex.sdk.storage.Preferences d;

    public a0(io.selvedex.sdk.l.b store, p logger, io.selvedex.sdk.storage.Preferences dataStore){
        this.c = store;
        this.a = logger;
        this.d = dataStore;

        // With no stored data the map starts empty; if parsing fails partway, entries already put
        // stay in the map and the error is logged.
        String data = store.a("LAST_USER_PROPERTY");
        if (data != null) {
            try {
                JSONObject json = new JSONObject(data);
                Iterator<?> keys = json.keys();
                while(keys.hasNext() ) {
                    String key = keys.next().toString();
                    Object value = json.get(key);
                    b.put(key, value);
                }
            } catch (Exception ex) {
                logger.c(ex.toString());
            }
        }
    }

    /**
     * Drains the change queue completely, so it is empty afterwards; returns true only if some SET
     * added or altered a value or some REMOVE deleted a key that was present.
     */
    public Boolean a(io.selvedex.sdk.domain.model.p changes) {
        Queue<io.selvedex.sdk.domain.model.p.a_2> queue = changes.a;
        boolean changed = false;

        while(!queue.isEmpty()) {
            io.selvedex.sdk.domain.model.p.a_2 item = queue.poll();

            boolean validKey = true;

            // A null or empty key is not applied, but the loop still goes on to write the store
            // for this item.
            if (CommonUtils.isNullOrEmpty(item.b)) {
                a.b(String.format(
                        "UserProperty Key 에는 빈값이나 null을 사용할 수 없습니다. 호출은 무시됩니다. Input key : %s",
                        item.b));
                validKey = false;
            }

            if (validKey) {
                // The key is rewritten on the item itself before the length and pattern checks, so
                // "my-key" becomes "my_key" and then passes.
                if (item.b.contains("-")) {
                    a.b(String.format(
                                    "UserProperty Key 에는 \"-\"를 사용할 수 없습니다. \"_\"으로 대체하여 저장하겠습니다. Input key : %s",
                            item.b));
                    item.b = item.b.replace('-', '_');
                }

                // Exactly 50 characters is allowed; a 51-character key is rejected.
                if (item.b.length() > 50) {
                    a.b(String.format(
                                    "UserProperty Key 는 50자를 넘을 수 없습니다. 호출은 무시됩니다. Input key : %s",
                            item.b));
                    validKey = false;
                }

                if (validKey) {
                    // Only lowercase letters, digits, underscore and colon may remain; "MyKey" is
                    // rejected while "abx:level" is accepted.
                    if (!Pattern.matches("^[a-z0-9_:]*$", item.b)) {
                        a.b(String.format(
                                        "UserProperty Key 는 소문자 알파벳과 숫자만 사용할 수 있습니다. 호출은 무시됩니다. Input key : %s",
                                item.b));
                        validKey = false;
                    }
                }
            }

            if (validKey) {
                switch (item.a) {
                    case SET: {
                        // Setting a value equal to the current one, by equals, is not a change and
                        // so does not rotate the snapshot id.
                        if (!b.containsKey(item.b) || !b.get(item.b).equals(item.c)) {
                            b.put(item.b, item.c);
                            changed = true;
                        }
                    } break;
                    case REMOVE: {
                        // Removing a key that is not present is not a change.
                        if (b.containsKey(item.b)) {
                            b.remove(item.b);
                            changed = true;
                        }
                    } break;
                }
            }

            try {
                // Serializes the map through a(), so the stored JSON holds the same properties the
                // snapshot reports.
                c.a("LAST_USER_PROPERTY", a().getJson().toString());
            } catch (JSONException exception) {
                a.c(exception.toString());
            }
        }

        // The snapshot id is rotated at most once per call, however many items changed.
        if (changed) {
            b();
        }

        return changed;
    }

    @Override
    public io.selvedex.sdk.domain.model.q a() {
        // A new map is returned, so later changes to b do not show up in a snapshot already handed
        // out; the values themselves are shared.
        HashMap<String, Object> copy = new HashMap<String, Object>();
        Iterator<String> keys = b.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            copy.put(key, b.get(key));
        }

        // The snapshot id is null until b() has saved one to preferences.
        return new io.selvedex.sdk.domain.model.q(d.getString(io.selvedex.sdk.keys.PrefKey.STRING_USER_SNAPSHOT_ID, null), copy);
    }

    /**
     * Saves a fresh random UUID as the user snapshot id, marking the current properties as a new
     * version.
     */
    public final void b() {
        d.save(new io.selvedex.sdk.f.c(io.selvedex.sdk.keys.PrefKey.STRING_USER_SNAPSHOT_ID, UUID.randomUUID().toString(), 5, a0.class.getName(), true));
    }
}
