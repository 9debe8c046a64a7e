package io.selvedex.sdk.utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {
    /** Longest string value kept by truncate. */
    public static final int MAX_VALUE_LENGTH = 1024;

    public enum FixType { PREFIX }

    private CommonUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** A copy whose string values are cut to MAX_VALUE_LENGTH characters. */
    public static JSONObject truncate(JSONObject object) throws JSONException {
        JSONObject result = new JSONObject();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof String && ((String) value).length() > MAX_VALUE_LENGTH) {
                value = ((String) value).substring(0, MAX_VALUE_LENGTH);
            }
            result.put(key, value);
        }
        return result;
    }

    /**
     * A copy whose keys carry their value's type in front, e.g. "name" with a String becomes
     * "string:name", 3 gives "long:", 1.5 "double:", true "boolean:". Keys that already hold a
     * ':' and values of other types keep their key.
     */
    public static JSONObject parseValueWithDataType(JSONObject object, FixType fixType) throws JSONException {
        JSONObject result = new JSONObject();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            String type = null;
            if (value instanceof String) {
                type = "string";
            } else if (value instanceof Integer || value instanceof Long) {
                type = "long";
            } else if (value instanceof Float || value instanceof Double) {
                type = "double";
            } else if (value instanceof Boolean) {
                type = "boolean";
            }
            result.put(type == null || key.contains(":") ? key : type + ":" + key, value);
        }
        return result;
    }
}
