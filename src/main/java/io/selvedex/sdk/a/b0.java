/*
 * Opens an SQLite database through SQLiteOpenHelper and reads two things from it: a single value
 * from the string_store table by key, and whether a string_store or events table exists. The
 * readable database is opened once in the constructor and kept in a; if opening fails, a is null
 * and both reads return null or false without touching the database. onCreate, onUpgrade and
 * onDowngrade are empty, so this helper never creates or changes the schema. It also rewrites
 * event JSON, turning string values that end in _s, _l, _d or _b into type-prefixed strings,
 * recursing into nested objects and item arrays.
 */
package io.selvedex.sdk.a;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import io.selvedex.sdk.component.AbxLog;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class b0 extends SQLiteOpenHelper {
    public SQLiteDatabase a;

    public b0(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
        try {
            // Opening here may create an empty database file, since onCreate adds no tables.
            this.a = getReadableDatabase();
        } catch (Exception exception) {
            this.a = null;
            AbxLog.e(exception, true);
        }
    }

    /**
     * Builds a new object and leaves the input unchanged; for example, a value "level_l" under an
     * ordinary key becomes "long:level".
     */
    public final JSONObject a(JSONObject object) {
        JSONObject sanitizedJsonObject = new JSONObject();
        try {
            Iterator<String> iterator = object.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();

                // These keys must hold objects, which are rewritten recursively; any other value,
                // such as "param": "x", is replaced with JSON null.
                if (key.equals("param") || key.equals("user_properties") || key.equals("location")) {
                    if (object.optJSONObject(key) != null) {
                        sanitizedJsonObject.put(key, a(object.optJSONObject(key)));
                    } else {
                        sanitizedJsonObject.put(key, JSONObject.NULL);
                    }
                } else if (key.equals("abx:items")) {
                    // Every element must be an object; a non-object element makes getJSONObject
                    // throw, which ends the whole rewrite through the catch below.
                    JSONArray array = object.getJSONArray(key);
                    JSONArray sanitizedArray = new JSONArray();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject itemObject = array.getJSONObject(i);
                        if (itemObject != null){
                            sanitizedArray.put(a(itemObject));
                        }
                    }
                    sanitizedJsonObject.put(key, sanitizedArray);
                } else {
                    // Only String values are rewritten; numbers, booleans and nested values under
                    // other keys are copied as they are.
                    Object resultValue = object.get(key);

                    if (resultValue instanceof String) {
                        resultValue = a((String) resultValue);
                    }

                    sanitizedJsonObject.put(key, resultValue);
                }
            }
        } catch (JSONException exception) {
            // On failure the keys processed so far are returned and the remaining keys are
            // dropped.
            AbxLog.e(exception, true);
        }

        return sanitizedJsonObject;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 주어진 키에 대한 값을 반환합니다.
     * @param requestKey 요청키
     * @return 값
     */
    public String b(String requestKey) {
        String value = null;
        if (a == null) return null;
        // Reads the value column of the first matching row, so no match gives null; SQLite errors,
        // stack overflow and other runtime exceptions are logged and also give null.
        try (Cursor cursor = a.query("string_store", new String[] {"key", "value"}, "key = ?", new String[] {requestKey}, null, null, null, null)) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(1);
            }
        } catch (SQLiteException exception) {
            AbxLog.w(String.format("getValue from %s failed: %s", "string_store", exception.getMessage()), true);
        } catch (StackOverflowError error) {
            AbxLog.w(String.format("getValue from %s failed: %s", "string_store", error.getMessage()), true);
        } catch (RuntimeException exception) {
            AbxLog.w(String.format("getValue from %s failed: %s", "string_store", exception.getMessage()), true);
        }
        return value;
    }

    // Turns a value ending in _s, _l, _d or _b into its type-prefixed form.
    public final String a(String key) {
        // Strips the last two characters only when there are at least two, so "12_d" gives
        // "double:12", "_s" gives "string:" and a one-character value comes back unchanged.
        String searchClause = key.length() < 2 ? key : key.substring(0, key.length() - 2);
        String result;

        if (key.endsWith("_s")) {
            result = "string:" + searchClause;
        } else if (key.endsWith("_l")) {
            result = "long:" + searchClause;
        } else if (key.endsWith("_d")) {
            result = "double:" + searchClause;
        } else if (key.endsWith("_b")) {
            result = "boolean:" + searchClause;
        } else {
            result = key;
        }

        return result;
    }

    /**
     * True when either table exists; unlike b, SQLite errors from these queries are not caught
     * here, while the cursors are closed by try-with-resources.
     */
    public boolean a() {
        boolean hasTables = false;
        if (a == null) return hasTables;
        try (Cursor storeCursor = a.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'string_store'", null);
             Cursor logCursor = a.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'events'", null)) {
            if (storeCursor != null && logCursor != null && (storeCursor.getCount() > 0 || logCursor.getCount() > 0)) {
                hasTables = true;
            }
        }
        return hasTables;
    }
}
