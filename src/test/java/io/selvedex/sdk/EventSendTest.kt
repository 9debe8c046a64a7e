/*
 * Checks that EventSender posts pkg, built from two Event values, to SiteServer's EVENTS_PATH and
 * reports through the callback handed to i, and where pkg ends up: after a send that succeeds
 * pkg.b is in queue.b_3, after one that fails pkg is back at the head of queue.a. A secret key is
 * saved in prefs first, and results collects every callback value.
 */
package io.selvedex.sdk

import android.net.ConnectivityManager
import io.selvedex.sdk.a.i
import io.selvedex.sdk.a.j
import io.selvedex.sdk.domain.model.Error
import io.selvedex.sdk.domain.model.Result
import io.selvedex.sdk.domain.model.Success
import io.selvedex.sdk.keys.PrefKey
import io.selvedex.sdk.q.a_2
import io.selvedex.sdk.storage.Preferences
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import site.SiteServer
import java.util.Base64
import io.selvedex.sdk.a.c as EventSender
import io.selvedex.sdk.domain.model.j as Event
import io.selvedex.sdk.e.c as Settings
import io.selvedex.sdk.f.c as Pref

@RunWith(RobolectricTestRunner::class)
class EventSendTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Preferences(app).apply { save(Pref(PrefKey.STRING_SECRETKEY, "k".repeat(32), 5, "test", true)) }
    private val results = mutableListOf<Result<*>>()
    private val pkg = a_2(listOf(Event("login", JSONObject()), Event("buy", JSONObject().put("n", 1))))

    private fun send(queue: j) {
        SiteServer.start()
        EventSender(prefs, app, Settings("app-key", SiteServer.url + SiteServer.EVENTS_PATH)).a(pkg, i(queue) { results.add(it) })
    }

    @Test fun sendsPackageToSite() {
        SiteServer.eventStatus = 200
        val queue = j()
        send(queue)
        val request = SiteServer.requestsTo(SiteServer.EVENTS_PATH).last()
        // The body is Base64 of JSON; its request_datetime must match the abx-auth-time header,
        // and abx-auth-cs is checked for length 64 only.
        val body = JSONObject(String(Base64.getDecoder().decode(request.body)))
        assertEquals(body.getJSONObject("common").getString("request_datetime"), request.headers["abx-auth-time"])
        assertEquals(64, request.headers["abx-auth-cs"]!!.length)
        // Events keep their order, so index 1 is "buy".
        assertEquals("buy", body.getJSONArray("events").getJSONObject(1).getString("event_name"))
        assertEquals(2, body.getJSONArray("events").length())
        assertEquals("app-key", body.getJSONObject("common").getString("appkey"))
        assertTrue(results.single() is Success<*>)
        assertTrue(pkg.b in queue.b_3)
    }

    @Test fun failedSendRequeuesAtHead() {
        fun forgetMe(on: Boolean) = prefs.save(Pref(PrefKey.BOOLEAN_GDPR_FORGETME, on, 5, "test", true))
        // Each cause undoes the one before it (status back to 200, forget-me off), so one failure
        // reason is active per send.
        val causes = listOf<() -> Unit>(
            { SiteServer.eventStatus = 500 },
            { SiteServer.eventStatus = 200; forgetMe(true) },
            { forgetMe(false); shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null) })
        for (cause in causes) {
            val pending = a_2(listOf())
            // An earlier item waits in the queue, to show the failed package is put in front of
            // it.
            val queue = j().apply { a.offer(pending) }
            cause()
            send(queue)
            assertEquals(listOf(pkg, pending), queue.a.toList())
            assertTrue(results.last() is Error<*>)
        }
        assertEquals(3, results.size)
    }

    /**
     * Calls requeue.a directly: a package whose b is already in b_3 is not requeued and null is
     * rejected, each giving an Error with the messages checked below.
     */
    @Test fun requeueSkipsSentPackagesAndNull() {
        val queue = j().apply { b_3.add(pkg.b) }
        val requeue = i(queue) { results.add(it) }
        requeue.a(pkg)
        requeue.a(null)
        assertTrue(queue.a.isEmpty())
        assertEquals(listOf("network connection error", "onFail() failedEventPackage is null"),
            results.map { (it as Error<*>).message })
    }
}
