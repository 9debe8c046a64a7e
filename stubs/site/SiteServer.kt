/*
 * Stand-in for the score888 web site and the outside HTTP endpoints the app talks to, run on this
 * machine (res/values/strings.xml points site_main_url and google_api_url at it). Built on the
 * JDK's com.sun.net.httpserver. It answers:
 *  - GET /, /main, /social/...: a plain page;
 *  - POST purchase_verify_url: verifies a purchase (a new payment index, or -13 for a purchase
 *    token already credited);
 *  - POST purchase_verify_url/<index>: credits that payment once, answering its product's coins;
 *  - POST /oauth2/v4/token: Google's code exchange (a code from issueGoogleCode gives a token,
 *    anything else 400);
 *  - /api/events: the analytics SDK's event upload, answering eventStatus ("{}" on 200, else no body).
 * Every request is recorded in requests.
 */
package site

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.UUID

object SiteServer {
    const val PORT = 18888
    const val VERIFY_PATH = "/api/purchase/verify"
    const val EVENTS_PATH = "/api/events"
    val url = "http://127.0.0.1:$PORT"

    class Request(val method: String, val path: String, val headers: Map<String, String>, val body: String)

    private class Payment(val productId: String, val purchaseToken: String, var credited: Boolean = false)

    val requests: MutableList<Request> = Collections.synchronizedList(mutableListOf())
    @Volatile var eventStatus = 200
    private val payments = mutableListOf<Payment>()
    private val googleCodes = mutableSetOf<String>()
    private var server: HttpServer? = null

    @Synchronized
    fun start(): SiteServer {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
                createContext("/") { exchange -> exchange.use { handle(it) } }
                start()
            }
        }
        return this
    }

    /** Stops answering (connections are refused) until the next start. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** A server auth code that the token endpoint will exchange once. */
    @Synchronized
    fun issueGoogleCode(): String = ("4/" + UUID.randomUUID()).also { googleCodes.add(it) }

    fun requestsTo(path: String): List<Request> = synchronized(requests) { requests.filter { it.path == path } }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val path = exchange.requestURI.path
        requests.add(Request(exchange.requestMethod, path,
            exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.first() }, body))
        val (status, reply) = when {
            path == VERIFY_PATH -> 200 to verify(params(body))
            path.startsWith("$VERIFY_PATH/") -> 200 to credit(path.substringAfterLast('/').toIntOrNull())
            path == "/oauth2/v4/token" -> exchangeCode(form(body))
            path == EVENTS_PATH -> eventStatus to (if (eventStatus == 200) "{}" else "")
            else -> 200 to "<html><body>score888 $path</body></html>"
        }
        val bytes = reply.toByteArray()
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun params(body: String): Map<String, String> {
        val list = JSONArray(body)
        return (0 until list.length()).associate { list.getJSONObject(it).let { p -> p.getString("name") to p.getString("value") } }
    }

    private fun form(body: String): Map<String, String> = body.split('&').filter { it.contains('=') }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    @Synchronized
    private fun verify(order: Map<String, String>): String {
        val token = order["purchaseToken"] ?: return "{}"
        if (payments.any { it.purchaseToken == token && it.credited }) return "-13"
        payments.add(Payment(order["productId"] ?: "", token))
        return payments.size.toString()
    }

    /** The coins of the payment's product, e.g. score_coin_3000 gives 3000; 0 when unknown or already credited. */
    @Synchronized
    private fun credit(index: Int?): String {
        val payment = payments.getOrNull((index ?: 0) - 1)
        if (payment == null || payment.credited) return "0"
        payment.credited = true
        return payment.productId.substringAfterLast('_').toIntOrNull()?.toString() ?: "0"
    }

    @Synchronized
    private fun exchangeCode(fields: Map<String, String>): Pair<Int, String> {
        if (!googleCodes.remove(fields["code"])) return 400 to JSONObject().put("error", "invalid_grant").toString()
        return 200 to JSONObject().put("access_token", "ya29." + UUID.randomUUID()).put("expires_in", 3599)
            .put("scope", "openid email").put("token_type", "Bearer").put("id_token", UUID.randomUUID().toString()).toString()
    }
}
