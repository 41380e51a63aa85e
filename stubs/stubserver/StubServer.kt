// Stand-in for the app's server: a small HTTP server on 127.0.0.1 that serves the JSON API the app
// calls (user info, push registration, notifications and mark-read, the widget's budget / anomaly /
// governance dashboards), with its state in memory, loaded from one JSON data file. The request
// paths are the app's own string resources, read from its strings.xml at start.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.math.floor
import org.w3c.dom.Element

/** A device kept by url_fcm_register, with the fields of the request body. */
data class RegisteredDevice(
    val zuid: String,
    val oscode: String,
    val appid: String,
    val nfid: String,
    val nfchannel: String,
    val insid: String,
    val sinfo: String,
    val dinfo: String,
)

class StubServer(
    dataFile: File? = null,
    private val stringsXml: File = File("src/main/res/values/strings.xml"),
) {
    @Suppress("UNCHECKED_CAST")
    private val data = Json.parse((dataFile ?: File("stubs/server-data.json")).readText()) as Map<String, Any?>

    /** Times in the data file ("*_min_ago") count back from this moment. */
    val loadedAt: Long = System.currentTimeMillis()

    private val lock = Any()
    private val accounts = data.list("accounts")
    private val budgets = data.list("budgets")
    private val anomalies = data.list("anomalies")
    private val governance = data.list("governance")
    private val nearBreachPercent = (data["nearBreachPercent"] as? Number)?.toInt() ?: 80
    private val notifications = data.list("notifications").sortedByDescending { it.int("mid") }
    private val readMids = notifications.filter { it["read"] == true }.map { it.int("mid") }.toMutableSet()
    private val revoked = mutableSetOf<String>()
    private val installIds = mutableSetOf<String>()
    private val devices = mutableListOf<RegisteredDevice>()
    private var server: HttpServer? = null
    private var routes: List<Route> = emptyList()

    /** While true every authorised request gets the API's rate-limit answer (HTTP 429). */
    @Volatile
    var rateLimited: Boolean = data["rateLimited"] == true

    /** Prints one line per request to stdout. */
    @Volatile
    var verbose: Boolean = false

    val registeredDevices: List<RegisteredDevice>
        get() = synchronized(lock) { devices.toList() }

    /** Installation ids handed out by url_fcm_get_insid. */
    val issuedInstallIds: Set<String>
        get() = synchronized(lock) { installIds.toSet() }

    /** Reads the paths from [stringsXml], binds 127.0.0.1:[port] (0 = any free port), returns the base URL. */
    fun start(port: Int = 0): String {
        routes = readRoutes(stringsXml)
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.executor = Executors.newCachedThreadPool { Thread(it, "stubserver").apply { isDaemon = true } }
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}"
    }

    fun stop() {
        server?.let {
            it.stop(0)
            (it.executor as ExecutorService).shutdown()
        }
        server = null
    }

    /** From now on requests carrying [token] get 401. */
    fun revoke(token: String) {
        synchronized(lock) { revoked += token }
    }

    // ── Routing ─────────────────────────────────────────────────────────────────────────

    private class Route(
        val name: String,
        val method: String,
        val path: Regex,
        val pathArgs: List<Int>,
        val queryArgs: Map<String, Int>,
        val queryLiterals: Map<String, String>,
    )

    private class Reply(val status: Int, val body: Any?)

    private fun readRoutes(file: File): List<Route> {
        val nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("string")
        val values = (0 until nodes.length).map { nodes.item(it) as Element }
            .associate { it.getAttribute("name") to unescape(it.textContent) }
        return METHODS.mapNotNull { (name, method) ->
            val pattern = values[name]
            if (pattern == null) System.err.println("stubserver: no string '$name' in $file; not served")
            pattern?.let { route(name, method, it) }
        }
    }

    /** Path part -> regex with one group per placeholder; query "key=%s" -> the key of that argument. */
    private fun route(name: String, method: String, pattern: String): Route {
        var next = 0
        fun argIndex(m: MatchResult) = m.groupValues[1].toIntOrNull()?.minus(1) ?: next++
        val path = normalize(pattern.substringBefore('?').replace(Regex("^[a-zA-Z]+://[^/]*"), ""))
        val regex = StringBuilder()
        val pathArgs = mutableListOf<Int>()
        var last = 0
        PLACEHOLDER.findAll(path).forEach { m ->
            regex.append(Regex.escape(path.substring(last, m.range.first))).append("([^/]+)")
            pathArgs += argIndex(m)
            last = m.range.last + 1
        }
        regex.append(Regex.escape(path.substring(last)))
        val queryArgs = LinkedHashMap<String, Int>()
        val queryLiterals = LinkedHashMap<String, String>()
        pattern.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.forEach { pair ->
            val key = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            val m = PLACEHOLDER.find(value)
            if (m != null) queryArgs[key] = argIndex(m) else queryLiterals[key] = value
        }
        return Route(name, method, Regex(regex.toString()), pathArgs, queryArgs, queryLiterals)
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            dispatch(ex)
        } catch (e: Exception) {
            fail(500, "Internal error: ${e.message}")
        }
        if (verbose) println("${ex.requestMethod} ${ex.requestURI} -> ${reply.status}")
        val bytes = Json.write(reply.body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun dispatch(ex: HttpExchange): Reply {
        // The URI's text, not .path: a path starting "//" would otherwise be read as a host.
        val uri = ex.requestURI.toString()
        val path = normalize(URLDecoder.decode(uri.substringBefore('?'), "UTF-8"))
        val query = uri.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val byPath = routes.filter { it.path.matches(path) }
        if (byPath.isEmpty()) return fail(404, "No such API: /$path")
        val byMethod = byPath.filter { it.method == ex.requestMethod }
        if (byMethod.isEmpty()) return fail(405, "Use ${byPath.joinToString { it.method }} for /$path")
        val route = byMethod
            .filter { r -> r.queryArgs.keys.all(query::containsKey) && r.queryLiterals.all { (k, v) -> query[k] == v } }
            .maxByOrNull { it.queryArgs.size + it.queryLiterals.size }
            ?: return fail(400, "Missing parameters: ${byMethod.flatMap { it.queryArgs.keys + it.queryLiterals.keys }}")
        val args = HashMap<Int, String>()
        val groups = route.path.matchEntire(path)!!.groupValues
        route.pathArgs.forEachIndexed { g, index -> args[index] = groups[g + 1] }
        route.queryArgs.forEach { (key, index) -> args[index] = query.getValue(key) }

        val header = ex.requestHeaders.getFirst("Authorization")
        val token = header?.takeIf { it.startsWith(AUTH_SCHEME) }?.removePrefix(AUTH_SCHEME)?.trim()
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        return synchronized(lock) {
            // A token is accepted only when it equals an account's token from the data file and
            // has not been passed to revoke. No OAuth authority is asked, so token expiry and
            // scopes play no part here.
            val account = accounts.firstOrNull { token != null && it.str("token") == token && token !in revoked }
            when {
                account == null -> fail(401, "Invalid OAuth token")
                rateLimited -> Reply(
                    429,
                    mapOf("code" to 1115, "error_code" to 1115, "message" to "You have reached the maximum number of requests allowed. Try again later."),
                )
                else -> serve(route.name, args, body, account)
            }
        }
    }

    // ── API ─────────────────────────────────────────────────────────────────────────────

    private fun serve(name: String, args: Map<Int, String>, body: String, account: Map<String, Any?>): Reply {
        @Suppress("UNCHECKED_CAST")
        val json = if (body.isBlank()) emptyMap() else Json.parse(body) as Map<String, Any?>
        return when (name) {
            "cost_user_info" -> ok(
                mapOf(
                    "role_id" to account.int("role_id"),
                    "email" to account.str("email"),
                    "zuid" to account.str("zuid"),
                    "display_name" to account.str("display_name"),
                    "org_id" to account["org_id"],
                    "is_cs_free_user" to (account["is_cs_free_user"] == true),
                ),
            )
            "url_fcm_get_insid" -> {
                val id = UUID.randomUUID().toString()
                installIds += id
                ok(mapOf("response" to id))
            }
            "url_fcm_register" -> {
                val insid = json.str("insid")
                when {
                    insid !in installIds -> fail(400, "Unknown installation id")
                    json.str("nfid").isEmpty() -> fail(400, "nfid is required")
                    else -> {
                        devices.removeAll { it.insid == insid }
                        devices += RegisteredDevice(
                            account.str("zuid"), json.str("oscode"), json.str("appid"), json.str("nfid"),
                            json.str("nfchannel"), insid, json.str("sinfo"), json.str("dinfo"),
                        )
                        ok(mapOf("insid" to insid))
                    }
                }
            }
            "url_fcm_unregister" -> {
                val insid = json.str("insid")
                val removed = devices.removeAll { it.insid == insid && it.zuid == account.str("zuid") }
                ok(mapOf("removed" to removed))
            }
            "mobile_url_notifications" -> {
                val offset = args[0]?.toIntOrNull() ?: return fail(400, "Invalid offset")
                val limit = args[1]?.toIntOrNull()?.takeIf { it > 0 } ?: return fail(400, "Invalid limit")
                ok(notifications.filter { offset < 0 || it.int("mid") < offset }.take(limit).map(::notificationJson))
            }
            "mark_all_read_notifications" -> {
                val eventId = (json["event_id"] as? Number)?.toInt() ?: return fail(400, "event_id is required")
                if (json.int("status") != 1) return fail(400, "Unsupported status")
                if (eventId != -1 && notifications.none { it.int("mid") == eventId }) return fail(404, "No such notification")
                val mids = if (eventId == -1) notifications.map { it.int("mid") } else listOf(eventId)
                val updated = mids.count { readMids.add(it) }
                ok(mapOf("updated" to updated))
            }
            "budget_dashboard_summary_api" -> {
                val items = liveBudgets()
                ok(
                    mapOf(
                        "total" to items.size,
                        "breached" to items.count { it["status"] == "breached" },
                        "nearBreached" to items.count { it["status"] == "nearBreached" },
                        "inControl" to items.count { it["status"] == "inControl" },
                    ),
                )
            }
            "budget_dashboard_list_api" -> {
                val limit = args[0]?.toIntOrNull()?.takeIf { it > 0 } ?: return fail(400, "Invalid limit")
                val filter = args[1]
                if (filter != "all" && filter !in BUDGET_STATES) return fail(400, "Unsupported filter: $filter")
                ok(liveBudgets().filter { filter == "all" || it["status"] == filter }.sortedByDescending { it.int("percent") }.take(limit))
            }
            "checks_dashboard_legacy_api" -> {
                val listType = args[0]?.toIntOrNull()
                val accountType = args[1]?.toIntOrNull()
                if (accountType == null || accountType !in 0..4) return fail(400, "Unsupported accountType")
                when (listType) {
                    1 -> ok(liveBudgets().filter { it.int("account_type") == accountType })
                    2 -> ok(
                        ANOMALY_GROUPS.map { (id, state) ->
                            mapOf(
                                "id" to id,
                                "values" to anomalies.filter { it.int("account_type") == accountType && it.str("state") == state }
                                    .map(::anomalyJson),
                            )
                        },
                    )
                    3 -> ok(governance.filter { it.int("account_type") == accountType }.map(::governanceJson))
                    else -> fail(400, "Unsupported listType")
                }
            }
            else -> fail(404, "No such API")
        }
    }

    /** Budgets not deleted, with percent, remaining and status worked out from spending vs budget value. */
    private fun liveBudgets(): List<Map<String, Any?>> = budgets.filter { it["deleted"] != true }.map { b ->
        val spending = b.num("spending")
        val value = b.num("budget_value")
        val percent = if (value > 0) floor(spending * 100 / value).toInt() else 0
        mapOf(
            "checks_id" to b["checks_id"],
            "budget_id" to b["checks_id"],
            "budget_name" to b.str("budget_name"),
            "account_type" to b.int("account_type"),
            "display_currency" to b.str("display_currency"),
            "currency_locale" to b.str("currency_locale"),
            "currency_unicode" to b.str("currency_unicode"),
            "spending" to spending,
            "budget_value" to value,
            "remaining" to spending - value,
            "percent" to percent,
            "period" to b.str("period"),
            "status" to when {
                percent >= 100 -> "breached"
                percent >= nearBreachPercent -> "nearBreached"
                else -> "inControl"
            },
        )
    }

    private fun anomalyJson(a: Map<String, Any?>): Map<String, Any?> {
        val detected = minutesAgo(a, "last_detected_min_ago")
        return mapOf(
            "status" to if (a["active"] == false) 0 else 1,
            "checks_id" to a["checks_id"],
            "anomaly_id" to a["anomaly_id"],
            "checks_name" to a.str("checks_name"),
            "occurrences" to a.int("occurrences"),
            "last_detected_time" to detected,
            "last_detected_timestamp" to detected?.let(::display).orEmpty(),
            "last_checked_timestamp" to minutesAgo(a, "last_checked_min_ago")?.let(::display).orEmpty(),
        )
    }

    /** Status 5 when suspended, else 2 (non-compliant) when the current value is over the threshold, else 1. */
    private fun governanceJson(g: Map<String, Any?>): Map<String, Any?> = mapOf(
        "status" to when {
            g["suspended"] == true -> 5
            g.num("current_value") > g.num("threshold") -> 2
            else -> 1
        },
        // "0" is what the API sends for a check that has never run.
        "last_checked_timestamp" to (minutesAgo(g, "last_checked_min_ago")?.let(::display) ?: "0"),
        "checks_id" to g["checks_id"],
        "checks_name" to g.str("checks_name"),
        "current_value" to g.num("current_value"),
        "threshold" to g.num("threshold"),
    )

    /** A list entry; BUDGET / ANOMALY amounts are the recorded spend against the entity's limit. */
    private fun notificationJson(n: Map<String, Any?>): Map<String, Any?> {
        val kind = n.str("entityFor")
        val source = when (kind) {
            "BUDGET" -> budgets
            "ANOMALY" -> anomalies
            else -> governance
        }
        val entity = source.first { it.str("checks_id") == n.str("entityId") }
        val name = entity.str(if (kind == "BUDGET") "budget_name" else "checks_name")
        val messageData = LinkedHashMap<String, Any?>()
        val message = if (kind == "GOVERNANCE") {
            messageData["budgetName"] = name
            "$name is non-compliant: current value ${number(entity.num("current_value"))}, " +
                "threshold ${number(entity.num("threshold"))}"
        } else {
            val limit = entity.num(if (kind == "BUDGET") "budget_value" else "expected_cost")
            val symbol = entity.str("currency_unicode")
            messageData["budgetExceededBy"] = money(symbol, n.num("spend") - limit)
            messageData["budgetLimit"] = money(symbol, limit)
            messageData["budgetName"] = name
            "$name exceeded by ${messageData["budgetExceededBy"]} (limit ${messageData["budgetLimit"]})"
        }
        val item = linkedMapOf(
            "mid" to n.int("mid"),
            "notifiedTime" to minutesAgo(n, "notified_min_ago"),
            "entityId" to entity["checks_id"],
            "readStatus" to if (n.int("mid") in readMids) 1 else 0,
            "isEntityExist" to (entity["deleted"] != true),
            "entityFor" to kind,
            "message" to message,
            "messageDataForLanguage" to messageData,
        )
        if (kind == "ANOMALY") item["anomalyId"] = entity["anomaly_id"]
        return item
    }

    private fun minutesAgo(m: Map<String, Any?>, key: String): Long? =
        (m[key] as? Number)?.let { loadedAt - it.toLong() * 60_000L }

    private fun display(time: Long) = SimpleDateFormat("MMM d, yyyy hh:mm a", Locale.US).format(Date(time))

    private fun money(symbol: String, amount: Double) = symbol + String.format(Locale.US, "%,.2f", amount)

    private fun number(v: Double) = if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()

    private fun ok(data: Any?) = Reply(200, mapOf("code" to 0, "message" to "success", "data" to data))

    private fun fail(status: Int, message: String) = Reply(status, mapOf("code" to status, "message" to message))

    private companion object {
        const val AUTH_SCHEME = "Zoho-oauthtoken "
        val PLACEHOLDER = Regex("%(?:(\\d+)\\$)?[sd]")
        val BUDGET_STATES = setOf("breached", "nearBreached", "inControl")
        val ANOMALY_GROUPS = listOf(1 to "open", 2 to "false_positive", 3 to "acknowledged")

        /** The string resources served, with their HTTP method. */
        val METHODS = linkedMapOf(
            "cost_user_info" to "GET",
            "url_fcm_get_insid" to "GET",
            "url_fcm_register" to "POST",
            "url_fcm_unregister" to "POST",
            "mobile_url_notifications" to "GET",
            "mark_all_read_notifications" to "PUT",
            "budget_dashboard_summary_api" to "GET",
            "budget_dashboard_list_api" to "GET",
            "checks_dashboard_legacy_api" to "GET",
        )

        fun normalize(path: String) = path.replace(Regex("/+"), "/").trim('/')

        /** Android string escapes: surrounding quotes, \' and \". */
        fun unescape(s: String) = s.trim().removeSurrounding("\"").replace("\\'", "'").replace("\\\"", "\"")

        fun Map<String, Any?>.str(key: String) = this[key]?.toString() ?: ""

        fun Map<String, Any?>.num(key: String) = (this[key] as? Number)?.toDouble() ?: 0.0

        fun Map<String, Any?>.int(key: String) = (this[key] as? Number)?.toInt() ?: 0

        @Suppress("UNCHECKED_CAST")
        fun Map<String, Any?>.list(key: String) = this[key] as? List<Map<String, Any?>> ?: emptyList()
    }
}

/** Usage: [port (8080)] [data file] [strings.xml]. Prints the base URL and serves until killed. */
fun main(args: Array<String>) {
    val server = StubServer(
        args.getOrNull(1)?.let(::File),
        args.getOrNull(2)?.let(::File) ?: File("src/main/res/values/strings.xml"),
    )
    server.verbose = true
    println(server.start(args.getOrNull(0)?.toInt() ?: 8080))
    Thread.currentThread().join()
}
