/*
 * Robolectric tests that check user-property handling against the application's real Preferences
 * and a store built on the same app: key filtering and renaming, JSON merges with a size cap,
 * reading an older SQLite database, and delivery of deeplinks to observers. Each test builds its
 * objects from the shared app, prefs and store fields, so what one call writes is read back by
 * later calls in the same test. Every expectation is a fixed literal, so a changed rule shows up
 * as a failed assertion.
 */
package io.selvedex.sdk

import io.selvedex.sdk.a.a0
import io.selvedex.sdk.a.b0
import io.selvedex.sdk.a.c0
import io.selvedex.sdk.a.e
import io.selvedex.sdk.a.f
import io.selvedex.sdk.a.j
import io.selvedex.sdk.a.p
import io.selvedex.sdk.component.IObserver
import io.selvedex.sdk.keys.PrefKey
import io.selvedex.sdk.l.b
import io.selvedex.sdk.storage.Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import io.selvedex.sdk.domain.model.p as Changes

@RunWith(RobolectricTestRunner::class)
class UserDataTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Preferences(app)
    private val store = b(app)
    /**
     * Passes null as the fallback, so the !! at the call site fails the test if no id was stored.
     */
    private fun snapshotId() = prefs.getString(PrefKey.STRING_USER_SNAPSHOT_ID, null)

    @Test fun userPropertiesFollowKeyRules() {
        store.a("LAST_USER_PROPERTY", "{\"string:old\":\"x\"}")
        val props = a0(store, p(), prefs)
        assertEquals(mapOf("string:old" to "x"), props.a().b)
        val changes = Changes().apply {
            // Of these four keys only "my-key" is expected to survive, renamed "my_key": the empty
            // key, the 51-character key and the capitalised "Big" are all absent from the expected
            // map.
            listOf("", "k".repeat(51), "Big", "my-key").forEach { a(it, 2) }
            // Queues a removal of the seeded "string:old" entry, so the expected map holds no old
            // key.
            a.offer(Changes.a_2(Changes.Operation.REMOVE, "string:old", null))
        }
        assertTrue(props.a(changes))
        assertEquals(mapOf("my_key" to 2), props.a().b)
        assertEquals("{\"my_key\":2}", store.a("LAST_USER_PROPERTY"))
        // The id is captured after a real change so that a repeat of the same key and value can be
        // shown to return false and leave the id as it was.
        val id = snapshotId()!!
        assertFalse(props.a(Changes().apply { a("my_key", 2) }))
        assertEquals(id, snapshotId())
    }

    @Test fun mergeAddsOrOverwritesUpToCap() {
        val props = a0(store, p(), prefs)
        val merge = c0(prefs, props, null, j())
        merge.a(JSONObject().put("name", "a").put("age", 3))
        // A second add of an existing key is expected not to overwrite, so the name stays "a"
        // until the replacing merge that follows.
        merge.a(JSONObject().put("name", "b"))
        assertEquals(mapOf("string:name" to "a", "long:age" to 3), props.a().b)
        merge.b(JSONObject().put("name", "b"))
        assertEquals("b", props.a().b["string:name"])
        // Each path gets 120 new keys on top of the 2 already present, 122 in all, and the map is
        // expected to stop at exactly 100 either way.
        for (add in listOf(true, false)) {
            val many = JSONObject().apply { (1..120).forEach { put("k$it$add", it) } }
            if (add) merge.a(many) else merge.b(many)
            assertEquals(100, props.a().b.size)
        }
    }

    @Test fun legacyDatabaseIsRead() {
        app.openOrCreateDatabase("legacy.db", 0, null).apply {
            execSQL("create table string_store (key text, value text)")
            execSQL("create table events (id integer)")
            execSQL("insert into string_store values (?, ?)", arrayOf("adid", "x1"))
            close()
        }
        val legacy = b0(app, "legacy.db", null, 1)
        // A present key is expected to read back its value and an absent key null, checked as one
        // pair.
        assertEquals("x1" to null, legacy.b("adid") to legacy.b("none"))
        assertTrue(legacy.a())
        assertFalse(b0(app, "empty.db", null, 1).a())
        // Expected rewrites: suffix _l becomes prefix long:, _s becomes string: and _d becomes
        // double:, also inside nested objects and arrays, while the location value is expected to
        // become null.
        val json = JSONObject("{\"n\":\"count_l\",\"param\":{\"v\":\"name_s\"},\"location\":5,\"abx:items\":[{\"p\":\"x_d\"}]}")
        assertEquals("{\"n\":\"long:count\",\"param\":{\"v\":\"string:name\"},\"location\":null,\"abx:items\":[{\"p\":\"double:x\"}]}",
            legacy.a(json).toString())
    }

    @Test fun deeplinkReachesEveryObserver() {
        val got = mutableListOf<String?>()
        // Two observers are registered, so each of the four payloads is expected to produce two
        // entries.
        val observers = f().apply { repeat(2) { a.add(IObserver { got.add(it) }) } }
        for (json in listOf("{\"deeplink\":\"app://x\"}", "{}", "{\"deeplink\":null}", "bad")) e(observers, json).run()
        assertEquals(listOf("app://x", "app://x", null, null, null, null), got.take(6))
        // The unparseable payload is expected to reach each observer as a message with this
        // prefix, for 8 entries in all (4 payloads × 2 observers).
        assertTrue(got.drop(6).all { it!!.startsWith("JsonException error : ") } && got.size == 8)
    }
}
