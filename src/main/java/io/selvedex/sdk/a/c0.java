/*
 * Turns a JSON object of user properties into a change set and applies it through a0, keeping the
 * number of property keys within io.selvedex.sdk.d.d.a_2.a.b_3. Both methods truncate the input,
 * rewrite its values with a type prefix through CommonUtils, and start counting from the key count
 * of the current snapshot. The first adds only keys that are not present yet and stops at the
 * limit; the second also overwrites existing keys and skips only new keys once the limit is
 * reached.
 */
package io.selvedex.sdk.a;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.utils.CommonUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class c0 {

    public io.selvedex.sdk.storage.Preferences d_2;
    public b0 b;
    public a0 a;
    public j c;

    public c0(io.selvedex.sdk.storage.Preferences dataStore,
              a0 userProperties,
              b0 database,
              j pendingQueue) {
        this.d_2 = dataStore;
        this.a = userProperties;
        this.b = database;
        this.c = pendingQueue;
    }

    /**
     * Keys already present are left untouched; for example, with a limit of 100, 99 stored keys
     * and new keys x and y, only the first of them in iteration order is added before the loop
     * stops.
     */
    public final void a(JSONObject properties) {
        try {
            io.selvedex.sdk.domain.model.p updateObject = new io.selvedex.sdk.domain.model.p();
            io.selvedex.sdk.domain.model.q snapshot = a.a();
            properties = CommonUtils.truncate(properties);
            properties = CommonUtils.parseValueWithDataType(properties, CommonUtils.FixType.PREFIX);
            int propCnt = snapshot.b.size();
            Iterator<String> iterator = properties.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (propCnt >= io.selvedex.sdk.d.d.a_2.a.b_3) {
                    AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + io.selvedex.sdk.d.d.a_2.a.b_3, true);
                    break;
                }
                if (!snapshot.b.containsKey(key)) {
                    updateObject.a(key, properties.get(key));
                    propCnt += 1;
                }
            }
            // Applied even when no key was queued; a0 then applies nothing and returns false.
            a.a(updateObject);
        } catch (JSONException exception) {
            // Because changes are applied only after the loop, a JSONException here leaves the
            // stored properties unchanged.
            AbxLog.e(exception, true);
        }
    }

    /**
     * Overwrites existing keys; only keys not already present count against the cap, so existing
     * keys are updated even at the limit.
     */
    public final void b(JSONObject properties) {
        try {
            io.selvedex.sdk.domain.model.p updateObject = new io.selvedex.sdk.domain.model.p();
            io.selvedex.sdk.domain.model.q snapshot = a.a();
            properties = CommonUtils.truncate(properties);
            properties = CommonUtils.parseValueWithDataType(properties, CommonUtils.FixType.PREFIX);
            int propCnt = snapshot.b.size();
            Iterator<String> iterator = properties.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // For example, with a limit of 100 and 100 stored keys, an existing key is still
                // updated while a new key is skipped.
                boolean isNewKey = !snapshot.b.containsKey(key);
                if (isNewKey && propCnt >= io.selvedex.sdk.d.d.a_2.a.b_3) {
                    AbxLog.d("UserProperties reaches MAX_PROPERTY_KEYS: " + io.selvedex.sdk.d.d.a_2.a.b_3, true);
                    continue;
                }
                // Values equal to the current ones are still queued; a0 treats them as no change.
                updateObject.a(key, properties.get(key));
                if (isNewKey) {
                    propCnt += 1;
                }
            }
            a.a(updateObject);
        } catch (JSONException exception) {
            AbxLog.e(exception, true);
        }
    }
}
