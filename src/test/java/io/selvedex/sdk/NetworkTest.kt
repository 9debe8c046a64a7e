/*
 * Checks ApiRequest building and sending against SiteServer, ApiConnectionManager's handling of
 * statuses and deeplink retries, and that TlsSocketFactory makes TLS sockets. The manager's
 * callback logs each answer into calls as "ok" or "error" with the code and the "p" given at
 * construction. Reply overrides send with a fixed code and text, so the manager runs without a
 * network and its send count can be read.
 */
package io.selvedex.sdk

import io.selvedex.sdk.component.IObserver
import io.selvedex.sdk.configuration.dispatcher.EventDispatcher
import io.selvedex.sdk.data.remote.status.InvalidAppKeyState
import io.selvedex.sdk.domain.model.DeleteRequestData
import io.selvedex.sdk.domain.model.Error
import io.selvedex.sdk.f.c
import io.selvedex.sdk.keys.PrefKey
import io.selvedex.sdk.network.ApiConnectionManager
import io.selvedex.sdk.network.ApiRequest
import io.selvedex.sdk.network.TlsSocketFactory
import io.selvedex.sdk.storage.Preferences
import io.selvedex.sdk.utils.HttpConnectionUtils.RequestMethod
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import site.SiteServer
import java.net.ServerSocket
import javax.net.ssl.SSLSocket

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Preferences(app).apply { save(c(PrefKey.STRING_SECRETKEY, "k".repeat(32), 5, "test", true)) }
    private val calls = mutableListOf<String>()
    private val manager = ApiConnectionManager(object : ApiConnectionManager.Callback2<String> {
        override fun onSuccess(response: String?, responseCode: Int, param: String?) { calls.add("ok $responseCode $param") }
        override fun onError(responseCode: Int, param: String?) { calls.add("error $responseCode $param") }
    }, "p")

    /** Answers code and text without a network. */
    inner class Reply(private val code: Int, private val text: String) : ApiRequest(prefs, app) {
        var sends = 0
        // Sets responseCode as a real send would, since the manager's reports use it after send.
        override fun send(): String { sends++; responseCode = code; return text }
    }

    @Test fun requestBuildsAndSends() {
        SiteServer.start()
        val data = DeleteRequestData(SiteServer.url + "/inappmessage", JSONObject().put("k", 1))
        // post() switches this same request to POST, as the method check after its send shows.
        val request = ApiRequest(prefs, app).delete(data)
        assertEquals(RequestMethod.DELETE, request.method)
        assertTrue(request.post(data).send().contains("/inappmessage"))
        assertEquals(RequestMethod.POST to 200, request.method to request.responseCode)
        val sent = SiteServer.requestsTo("/inappmessage").last()
        assertEquals("{\"k\":1}" to "application/json; charset=utf-8", sent.body to sent.headers["content-type"])
        // ServerSocket(0) takes a free port and use closes it, so nothing listens there.
        request.url = "http://localhost:${ServerSocket(0).use { it.localPort }}/" // refused: nothing of the last reply stays
        assertEquals(null to 0, request.send() to request.responseCode)

        // Each missing field adds its own line to the message: no url and no method for a bare
        // request, and no body once POST is set.
        val missing = listOf(ApiRequest(prefs, app), ApiRequest(prefs, app).apply { method = RequestMethod.POST })
            .map { assertThrows(Exception::class.java) { it.send() }.message }
        assertEquals(listOf("urlString must not be null.\nrequestMethod must not be null.\n",
            "urlString must not be null.\nbody must not be null with POST method.\n"), missing)
    }

    @Test fun managerHandlesStatuses() {
        val dispatched = mutableListOf<String>()
        val observer = IObserver<String> { dispatched.add(it) }
        EventDispatcher.getInstance().handler.observers.add(observer)
        val parsed = mutableListOf<String?>()
        val flags = mutableListOf<Boolean>()
        // A request with no url fails in send, reported as error with code 0.
        manager.handleResponse(ApiRequest(prefs, app)) // send throws: no url
        for (code in listOf(200, 404, 400, 500)) {
            // The flag is shared state, so it is cleared before each code and read right after.
            InvalidAppKeyState.flag.set(false)
            manager.handleResponse(Reply(code, "r$code"))
            flags.add(InvalidAppKeyState.flag.get())
            parsed.add((manager.parseResult(Reply(code, "r$code")) as? Error<*>)?.message)
        }
        // Removed so the shared dispatcher does not feed this list in later tests.
        EventDispatcher.getInstance().handler.observers.remove(observer)
        // Only 200 reaches onSuccess; 404, 400 and 500 set InvalidAppKeyState.flag, and
        // parseResult gives an Error holding the body text for each of them, while two
        // "SelvedexAllStop" dispatches reach the observer across the loop.
        assertEquals(listOf("error 0 p", "ok 200 p", "error 404 p", "error 400 p", "error 500 p"), calls)
        assertEquals(listOf(null, "r404", "r400", "r500"), parsed)
        assertEquals(listOf(false, true, true, true), flags)
        assertEquals(listOf("SelvedexAllStop", "SelvedexAllStop"), dispatched)
    }

    /**
     * A reply with a deeplink succeeds at once; a null deeplink or an error status is sent again
     * by retryTask.
     */
    @Test fun deeplinkRetriesThenGivesUp() {
        manager.handleDeeplinkResponse(Reply(200, "{\"deeplink\":\"app://x\"}"))
        for (notReady in listOf(Reply(200, "{\"deeplink\":null}"), Reply(500, "down"))) {
            manager.handleDeeplinkResponse(notReady)
            // Run the 5/10/15 s retries at once instead of waiting for their timers.
            repeat(3) { manager.retryTask.cancel(); manager.retryTask.run() }
            // One first send plus three retries.
            assertEquals(4, notReady.sends)
        }
        // Each not-ready reply adds a single error across its four sends, carrying its own reply's
        // code.
        assertEquals(listOf("ok 200 p", "error 200 p", "error 500 p"), calls)
    }

    @Test fun tlsFactoryMakesTlsSockets() {
        // The socket is created unconnected; at least one TLSv1 protocol must be enabled.
        val socket = TlsSocketFactory(null, null).createSocket() as SSLSocket
        assertTrue(socket.enabledProtocols.any { it.startsWith("TLSv1") })
        socket.close()
    }
}
