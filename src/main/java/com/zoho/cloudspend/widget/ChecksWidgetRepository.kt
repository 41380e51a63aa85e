/*
 * Builds the dashboard data for three kinds of widget (budget, anomaly, governance) by calling
 * remote JSON endpoints and turning the answers into a WidgetPayload of stat counts plus up to
 * MAX_ROWS attention rows, or into a WidgetStatus failure. A call enters at fetch, which consults
 * the per-type result cache and in-flight map held in the companion object, then fetchUncached
 * checks sign-in and connectivity on the IO dispatcher before dispatching to the per-type builder.
 * Every builder reads data through executeForData, which unwraps the response envelope and turns
 * HTTP and rate-limit failures into exceptions; the anomaly and governance builders fan out over
 * every legacy account type first. Instances are meant to be built with create, which pulls the
 * dependencies from the Hilt entry point.
 */
package com.zoho.cloudspend.widget

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.zoho.cloudspend.R
import com.zoho.cloudspend.network.OAuthUtil
import com.zoho.cloudspend.network.RemoteDataSource
import com.zoho.cloudspend.util.Constants
import com.zoho.cloudspend.util.isConnectedToInternet
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.io.IOException
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The cache and in-flight maps live in the companion object, so separate instances still share
 * results and requests for the same WidgetType.
 */
class ChecksWidgetRepository
    constructor(
        private val context: Context,
        private val remoteDataSource: RemoteDataSource,
        private val oAuthUtil: OAuthUtil,
    ) {
    // What the widget shows: a payload on success, or only a status on failure; exceptions are
    // logged and mapped, never carried out to the caller.
    sealed class Result {
        data class Success(
            val payload: WidgetPayload,
        ) : Result()

        data class Failure(
            val status: WidgetStatus,
        ) : Result()
    }

    // Hilt entry point that lets create obtain the singleton dependencies without constructor
    // injection.
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface WidgetEntryPoint {
        fun remoteDataSource(): RemoteDataSource

        fun oAuthUtil(): OAuthUtil
    }

    /**
     * Fetches the payload for [type]. Runs off the main thread itself.
     *
     * A successful result is reused for [RESULT_TTL_MS] per type, and concurrent callers for the
     * same type share one in-flight request. Only successes are shared — failures always retry live.
     */
    suspend fun fetch(type: WidgetType): Result {
        // One lock on the shared scope guards both recent and inFlight; the block only picks or
        // starts a Deferred, and the await happens after the lock is released, so no caller
        // suspends while holding it.
        synchronized(shared) {
            val cached = recent[type]
            // Strict less-than: a result stored at 100000 ms is reused for reads up to 129999 ms,
            // and a read at 130000 ms starts a new request.
            if (cached != null && System.currentTimeMillis() - cached.first < RESULT_TTL_MS) {
                Log.d(TAG, "reusing ${(System.currentTimeMillis() - cached.first) / 1000}s-old result for $type")
                return cached.second
            }
            // A second caller for the same type gets the running Deferred and awaits the same
            // request.
            inFlight[type]?.let { return@synchronized it }
            val request =
                shared.async {
                    fetchUncached(type).also { result ->
                        if (result is Result.Success) {
                            // The cache is written under the same lock as the reads, and only
                            // successes are stored.
                            synchronized(shared) { recent[type] = System.currentTimeMillis() to result }
                        }
                    }
                }
            inFlight[type] = request
            // If the request already finished, the handler runs at once, so the entry is still
            // removed; the identity check leaves alone any other Deferred stored under the type.
            request.invokeOnCompletion { synchronized(shared) { if (inFlight[type] === request) inFlight.remove(type) } }
            // The block's value is the Deferred that is awaited.
            request
        }.let { return it.await() }
    }

    private suspend fun fetchUncached(type: WidgetType): Result {
        // The whole fetch, including the blocking HTTP calls in executeForData, runs on the IO
        // dispatcher, so fetch can be called from the main thread.
        return withContext(Dispatchers.IO) {
            // A failed init is only logged; isLoggedIn() decides below.
            runCatching { oAuthUtil.init() }.onFailure { Log.w(TAG, "oAuth init failed: ${it.message}") }
            val loggedIn = oAuthUtil.isLoggedIn()
            Log.d(TAG, "fetch type=$type loggedIn=$loggedIn")
            if (!loggedIn) {
                // Not signed in — a re-auth state, not a network problem.
                return@withContext Result.Failure(WidgetStatus.NOT_LOGGED_IN)
            }
            // Connectivity is checked directly from the widget process.
            if (!isConnectedToInternet(context)) {
                // Telling background restriction apart from a missing network lets the widget show
                // which one to act on.
                val restricted = isBackgroundDataRestricted(context)
                Log.d(TAG, "no usable network from the widget process; backgroundRestricted=$restricted")
                return@withContext Result.Failure(
                    if (restricted) WidgetStatus.BACKGROUND_RESTRICTED else WidgetStatus.NO_NETWORK,
                )
            }
            try {
                // As an expression this when must be exhaustive, so these three branches cover
                // every WidgetType.
                val payload =
                    when (type) {
                        WidgetType.BUDGET -> fetchBudget()
                        WidgetType.ANOMALY -> fetchAnomaly()
                        WidgetType.GOVERNANCE -> fetchGovernance()
                    }
                Result.Success(payload)
            } catch (e: RateLimitedException) {
                Log.w(TAG, "fetch rate limited for $type: ${e.message}")
                Result.Failure(WidgetStatus.RATE_LIMITED)
            } catch (e: Exception) {
                Log.e(TAG, "fetch failed for $type", e)
                // Offline failures map to NO_NETWORK, anything else to ERROR.
                Result.Failure(if (isOfflineFailure(e)) WidgetStatus.NO_NETWORK else WidgetStatus.ERROR)
            }
        }
    }

    /**
     * True when background data is restricted for this app (status 3 is
     * RESTRICT_BACKGROUND_STATUS_ENABLED); false when it can't be determined.
     */
    private fun isBackgroundDataRestricted(context: Context): Boolean {
        // A missing or unexpected system service gives false rather than throwing.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // Any exception from reading the status also gives false.
        return runCatching { connectivityManager.restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED }.getOrDefault(false)
    }

    /**
     * True when [e] or any of its causes shows the device couldn't reach the network.
     */
    private fun isOfflineFailure(e: Throwable?): Boolean {
        // Walks the cause chain, e.g. an IOException wrapping a ConnectException returns true; the
        // loop ends when getCause returns null.
        var cause = e
        while (cause != null) {
            if (cause is java.net.UnknownHostException ||
                cause is java.net.ConnectException ||
                cause is java.net.NoRouteToHostException
            ) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    // ── Budget ──────────────────────────────────────────────────────────────────────────
    private suspend fun fetchBudget(): WidgetPayload {
        // The summary endpoint URL comes from a string resource.
        val summaryUrl = context.getString(R.string.budget_dashboard_summary_api)
        val summary = executeForData(summaryUrl)
        // A data value that is not an object throws ClassCastException here, which fetchUncached
        // reports as ERROR.
        val body = summary as JSONObject
        // The counts may sit under a summary object or directly in data; missing counts read as 0
        // through optInt.
        val inner = body.optJSONObject("summary") ?: body

        val stats =
            listOf(
                WidgetStat(StatKind.CONFIGURED, inner.optInt("total"), Tone.BLUE),
                WidgetStat(StatKind.BREACHED, inner.optInt("breached"), Tone.RED, primary = true),
                WidgetStat(StatKind.NEAR_BREACH, inner.optInt("nearBreached"), Tone.AMBER),
                WidgetStat(StatKind.IN_CONTROL, inner.optInt("inControl"), Tone.GREEN),
            )

        // Rows come from the breached list, already capped at MAX_ROWS by either path in
        // fetchBreachedBudgets.
        val attention =
            fetchBreachedBudgets()
                .map { budget ->
                    val currencyCode = budget.optString("display_currency", "USD")
                    val currencyLocale = budget.optString("currency_locale", "en-US")
                    val symbol = budget.optString("currency_unicode", "$")
                    val spend = budget.optDouble("spending", 0.0)
                    val limit = budget.optDouble("budget_value", 0.0)
                    val remaining = budget.optDouble("remaining", 0.0)
                    val percent = budget.optInt("percent", 0)
                    // Zero counts as having remaining. For remaining -250 the row shows 250 with a
                    // green down arrow; for remaining 40 it shows 40 with a red up arrow.
                    val hasRemaining = remaining >= 0
                    // checks_id falls back to budget_id, and budget_name to checks_name. Progress
                    // clamps percent first, so 135 gives 1.0 and -5 gives 0.0.
                    WidgetRow(
                        checksId = budget.optString("checks_id", budget.optString("budget_id")),
                        secondaryId = "",
                        title = budget.optString("budget_name", budget.optString("checks_name")),
                        trailing = ChecksWidgetFormat.amount(abs(remaining), currencyCode, currencyLocale, symbol),
                        tone = if (hasRemaining) Tone.RED else Tone.GREEN,
                        arrow = if (hasRemaining) WidgetRow.ARROW_UP else WidgetRow.ARROW_DOWN,
                        progress = percent.coerceIn(0, 100) / 100f,
                        footLeft =
                            context.getString(
                                R.string.widget_spend_of_budget,
                                ChecksWidgetFormat.compactCurrency(spend, currencyCode, currencyLocale, symbol),
                                ChecksWidgetFormat.compactCurrency(limit, currencyCode, currencyLocale, symbol),
                            ),
                        footRight = context.getString(R.string.widget_percent_of_period, percent, budget.optString("period")),
                    )
                }

        // The timestamp records when this payload was built.
        return WidgetPayload(WidgetType.BUDGET, stats, attention, System.currentTimeMillis())
    }

    // Breached budgets from the filtered list endpoint; when that answers 400, the legacy list is
    // filtered and ranked locally instead (highest percent first, then highest remaining).
    private suspend fun fetchBreachedBudgets(): List<JSONObject> {
        // The list template takes the row limit and the breached filter; Locale.ROOT keeps the
        // number formatted the same whatever the device locale.
        val endpoint =
            String.format(
                Locale.ROOT,
                context.getString(R.string.budget_dashboard_list_api),
                MAX_ROWS,
                "breached",
            )
        return try {
            executeForData(endpoint).asObjects()
        } catch (e: HttpStatusException) {
            // Only a 400 switches to the legacy list; any other status, and any other exception,
            // propagates to fetchUncached.
            if (e.code == Constants.WidgetApi.HTTP_BAD_REQUEST) {
                Log.d(TAG, "filtered budget list unsupported here; using legacy per-account-type list")

                // Merges every account type's list, so breached budgets from all types compete for
                // the MAX_ROWS slots.
                val all = fetchLegacyAll(WidgetType.BUDGET)
                all
                    .filter { it.has("percent") && it.has("spending") }
                    .filter { it.optInt("percent") >= Constants.WidgetApi.BREACHED_PERCENT }
                    .sortedWith(
                        compareByDescending<JSONObject> {
                            // Example order: percent 120 with remaining 10, then percent 120 with
                            // remaining 5, then percent 110.
                            it.optInt("percent")
                        }.thenByDescending { it.optDouble("remaining", 0.0) },
                    ).take(
                        MAX_ROWS,
                    )
            } else {
                throw e
            }
        }
    }

    // ── Anomaly ─────────────────────────────────────────────────────────────────────────
    private suspend fun fetchAnomaly(): WidgetPayload {
        // Maps each account type that answered to its list of groups.
        val raw = fetchLegacyRaw(WidgetType.ANOMALY)
        // Counts span all account types together; values with a status other than
        // ANOMALY_STATUS_ACTIVE are already dropped by mergeGroups.
        val merged = mergeGroups(raw.values.flatten())
        val configured = merged.values.sumOf { it.size }
        // Only the group whose id is ANOMALY_OPEN feeds the attention rows.
        val open = merged[ANOMALY_OPEN] ?: emptyList()

        val stats =
            listOf(
                WidgetStat(StatKind.CONFIGURED, configured, Tone.BLUE),
                WidgetStat(StatKind.OPEN_ANOMALY, open.size, Tone.RED, primary = true),
                WidgetStat(StatKind.FALSE_POSITIVE, (merged[ANOMALY_FALSE_POSITIVE] ?: emptyList()).size, Tone.GREEN),
                WidgetStat(StatKind.ACKNOWLEDGED, (merged[ANOMALY_ACKNOWLEDGED] ?: emptyList()).size, Tone.AMBER),
            )

        val attention =
            open
                .sortedByDescending { it.optString("last_detected_time").toLongOrNull() ?: 0L }
                .take(MAX_ROWS)
                .map { item ->
                    val occurrences = item.optString("occurrences").toIntOrNull() ?: 0
                    // An unparseable occurrences count shows as 0; blank timestamps leave the foot
                    // texts empty.
                    WidgetRow(
                        checksId = item.optString("checks_id"),
                        secondaryId = item.optString("anomaly_id"),
                        title = item.optString("checks_name").trim(),
                        trailing = context.getString(R.string.widget_occurrences, occurrences),
                        tone = Tone.RED,
                        arrow = WidgetRow.ARROW_NONE,
                        progress = null,
                        footLeft =
                            item.optString("last_detected_timestamp").takeIf { it.isNotBlank() }
                                ?.let { context.getString(R.string.widget_last_detected, it) }.orEmpty(),
                        footRight = item.optString("last_checked_timestamp").takeIf { it.isNotBlank() }
                            ?.let { context.getString(R.string.widget_last_checked, it) }.orEmpty(),
                    )
                }

        // Account type the list opens on: open anomalies first, then configured ones.
        val openByType = raw.mapValues { (_, value) -> mergeGroups(value)[ANOMALY_OPEN]?.size ?: 0 }
        // Each account type's groups are merged on their own here, unlike the merged totals above.
        val configuredByType = raw.mapValues { (_, value) -> mergeGroups(value).values.sumOf { it.size } }
        return WidgetPayload(
            WidgetType.ANOMALY,
            stats,
            attention,
            System.currentTimeMillis(),
            listIndexFor(openByType, configuredByType),
        )
    }

    // ── Governance ──────────────────────────────────────────────────────────────────────
    private suspend fun fetchGovernance(): WidgetPayload {
        val raw = fetchLegacyRaw(WidgetType.GOVERNANCE)
        // Suspended checks are left out of the stat counts and the attention list.
        val active = raw.mapValues { (_, value) -> value.filter { it.optInt("status") != GOVERNANCE_SUSPENDED } }
        // The map is ordered by ascending account type, so the flattened list, and the rows taken
        // from it, follow that order.
        val all = active.values.flatten()

        // Both predicates require hasBeenChecked, so configured can exceed compliant plus
        // non-compliant.
        val nonCompliant = all.filter { it.isNonCompliant() }
        val configured = all.size
        val compliant = all.count { it.isCompliant() }

        val stats =
            listOf(
                WidgetStat(StatKind.CONFIGURED, configured, Tone.BLUE),
                WidgetStat(StatKind.NON_COMPLIANT, nonCompliant.size, Tone.RED, primary = true),
                WidgetStat(StatKind.COMPLIANT, compliant, Tone.GREEN),
            )

        val attention =
            nonCompliant.take(MAX_ROWS).map { item ->
                WidgetRow(
                    checksId = item.optString("checks_id"),
                    secondaryId = "",
                    title = item.optString("checks_name").trim(),
                    trailing =
                        context.getString(
                            R.string.widget_governance_value,
                            ChecksWidgetFormat.number(item.optDouble("current_value", 0.0)),
                            ChecksWidgetFormat.number(item.optDouble("threshold", 0.0)),
                        ),
                    tone = Tone.RED,
                    arrow = WidgetRow.ARROW_NONE,
                    progress = null,
                    footLeft =
                        item.optString("last_checked_timestamp").takeIf { it.isNotBlank() }
                            ?.let { context.getString(R.string.widget_last_checked, it) }.orEmpty(),
                    footRight = "",
                )
            }

        // Account type the list opens on: non-compliant checks first, then configured ones.
        val nonCompliantByType = active.mapValues { (_, value) -> value.count { it.isNonCompliant() } }
        // Counts use the same active lists as the stats, so suspended checks never decide the
        // initial account type.
        val configuredByType = active.mapValues { (_, value) -> value.size }
        // Despite the name, listIndexFor returns an account-type key.
        val initialAccountType = listIndexFor(nonCompliantByType, configuredByType)
        return WidgetPayload(WidgetType.GOVERNANCE, stats, attention, System.currentTimeMillis(), initialAccountType)
    }

    // A check that has never been checked is neither compliant nor non-compliant, so it counts
    // toward neither.
    private fun JSONObject.hasBeenChecked(): Boolean {
        // opt may yield a number or a string; toString and trim make 0 and "0" compare the same,
        // and a missing key or blank text also counts as never checked.
        val lastChecked = opt("last_checked_timestamp")?.toString()?.trim()
        return !lastChecked.isNullOrEmpty() && lastChecked != "0"
    }

    private fun JSONObject.isNonCompliant() = hasBeenChecked() && optInt("status") == GOVERNANCE_NON_COMPLIANT

    private fun JSONObject.isCompliant() = hasBeenChecked() && optInt("status") == GOVERNANCE_COMPLIANT

    /**
     * The account type with the most items in [attention] (ties to the first one), else the
     * lowest account type with anything in [configured], else 0.
     */
    private fun listIndexFor(
        attention: Map<Int, Int>,
        configured: Map<Int, Int>,
    ): Int =
        attention
            .filterValues { it > 0 }
            .maxByOrNull { it.value }
            ?.key ?: configured.filterValues { it > 0 }.keys.minOrNull() ?: 0

    // ── Legacy list ─────────────────────────────────────────────────────────────────────

    private suspend fun fetchLegacyAll(type: WidgetType): List<JSONObject> = fetchLegacyRaw(type).values.flatten()

    /** Merges the groups by their `id`, keeping only values with status 1. */
    private fun mergeGroups(raw: List<JSONObject>): Map<Int, List<JSONObject>> =
        buildMap<Int, MutableList<JSONObject>> {
            // Groups sharing an id across the list are appended together; a missing id lands under
            // 0 and a missing values array adds nothing.
            raw.forEach { group ->
                getOrPut(group.optInt("id")) { mutableListOf() }.addAll(
                    group.optJSONArray("values").asObjects().filter { it.optInt("status") == ANOMALY_STATUS_ACTIVE },
                )
            }
        }

    /**
     * Fetches every legacy account type concurrently. Failed account types are skipped and a single
     * success is enough, but a rate limit fails the whole fetch.
     */
    private suspend fun fetchLegacyRaw(type: WidgetType): Map<Int, List<JSONObject>> =
        coroutineScope {
            // Recorded by the child that hit the rate limit so it can be thrown after all children
            // finish.
            var rateLimited: RateLimitedException? = null
            val groups =
                LEGACY_ACCOUNT_TYPES.map { accountType ->
                    async {
                        try {
                            val url =
                                String.format(
                                    Locale.ROOT,
                                    context.getString(R.string.checks_dashboard_legacy_api),
                                    type.legacyListType,
                                    accountType,
                                )
                            // Pairs the account type with its groups so the result can be keyed
                            // and ordered by it.
                            accountType to executeForData(url).asObjects()
                        } catch (e: RateLimitedException) {
                            // Rethrown once every account type has finished.
                            rateLimited = e
                            null
                        } catch (e: Exception) {
                            Log.w(TAG, "legacy list failed for type=$type account_type=$accountType: ${e.message}")
                            null
                        }
                    }
                }.awaitAll()
            rateLimited?.let { throw it }
            // sortedBy then toMap keeps ascending account-type order. When every account type
            // failed, the plain IOException is reported as ERROR, since it is none of the offline
            // exception types.
            groups.filterNotNull().sortedBy { it.first }.toMap()
                .takeIf { it.isNotEmpty() }
                ?: throw IOException("legacy list failed for every account type (type=$type)")
        }

    // Accepts either a bare array or an object wrapping one under data; entries that are not
    // objects are skipped, and anything else yields an empty list.
    private fun Any?.asObjects(): List<JSONObject> {
        val array: JSONArray? =
            when (this) {
                is JSONArray -> {
                    this
                }

                is JSONObject -> {
                    optJSONArray("data")
                }

                else -> {
                    null
                }
            }
        if (array == null) return emptyList()
        return (0 until array.length()).mapNotNull { array.optJSONObject(it) }
    }

    /** Returns the envelope's `data`; a non-zero `code` fails with the envelope's own message. */
    private fun executeForData(url: String): Any {
        Log.d(TAG, "GET $url")
        // execute blocks until the response arrives, which is why callers reach this through the
        // IO dispatcher.
        val response = remoteDataSource.getResponseString(url).execute()
        val body = response.body()
        Log.d(TAG, "HTTP ${response.code()} for $url (${body?.length ?: 0} bytes)")
        if (response.isSuccessful && body != null) {
            // A body that is not JSON throws JSONException, reported as ERROR.
            val envelope = JSONObject(body)
            // A missing code reads as -1, so an envelope without one is treated as a failure too.
            if (envelope.optInt("code", -1) != 0) {
                throw IOException(envelope.optString("message", "Unexpected response"))
            }
            // get throws if data is absent, so callers always receive a value.
            return envelope.get("data")
        }
        // The error body is read once into a string and reused for the log and the rate-limit
        // check.
        val errorBody = response.errorBody()?.string()
        if (!errorBody.isNullOrBlank()) Log.w(TAG, "error body: ${errorBody.take(300)}")
        // A rate limit shows as HTTP 429 or as an error body saying so.
        if (response.code() == Constants.WidgetApi.HTTP_TOO_MANY_REQUESTS || isRateLimitBody(errorBody)) throw RateLimitedException(url)
        // Carries the status code so fetchBreachedBudgets can recognise a 400.
        throw HttpStatusException(response.code(), url)
    }

    private fun isRateLimitBody(error: String?): Boolean {
        if (error.isNullOrBlank()) return false
        // A body that is not JSON reads as code 0 and falls through to the text match.
        val errorCode = runCatching { JSONObject(error).optInt("error_code") }.getOrDefault(0)
        return errorCode == Constants.WidgetApi.RATE_LIMIT_ERROR_CODE ||
            error.contains("maximum number of requests", ignoreCase = true)
    }

    // The code is kept as a field for callers that branch on status.
    private class HttpStatusException(
        val code: Int,
        url: String,
    ) : IOException("HTTP $code for $url")

    /**
     * The API's rate limit: HTTP 429, or an error body with error_code 1115.
     */
    private class RateLimitedException(
        url: String,
    ) : IOException("rate limited for $url")

    // State here is per process and shared by all instances, behind the lock on shared.
    companion object {
        private const val TAG = "ChecksWidget"

        /** How long a successful result is reused for the same widget type. */
        private const val RESULT_TTL_MS = 30_000L
        /**
         * This scope is never cancelled, so requests started in it keep running even when their
         * callers go away.
         */
        private val shared = CoroutineScope(Dispatchers.IO + SupervisorJob())
        /**
         * Both maps are plain mutable maps and are only touched inside synchronized(shared).
         */
        private val inFlight = mutableMapOf<WidgetType, Deferred<Result>>()
        private val recent = mutableMapOf<WidgetType, Pair<Long, Result.Success>>()

        fun create(context: Context): ChecksWidgetRepository {
            // The application context keeps the repository from holding on to any one widget's
            // context; the dependencies come from the Hilt entry point.
            val appContext = context.applicationContext
            // Resolved against the application, so the dependencies are the app's singletons.
            val entryPoint = EntryPointAccessors.fromApplication(appContext, WidgetEntryPoint::class.java)
            return ChecksWidgetRepository(appContext, entryPoint.remoteDataSource(), entryPoint.oAuthUtil())
        }

        /**
         * Caps both the rows per widget and the size requested from the filtered budget list.
         */
        private const val MAX_ROWS = 10

        private const val ANOMALY_OPEN = 1
        private const val ANOMALY_STATUS_ACTIVE = 1
        private const val ANOMALY_FALSE_POSITIVE = 2
        private const val ANOMALY_ACKNOWLEDGED = 3

        /**
         * Every anomaly and governance fetch issues one request per entry here.
         */
        internal val LEGACY_ACCOUNT_TYPES = Constants.WidgetApi.LEGACY_ACCOUNT_TYPES

        private const val GOVERNANCE_COMPLIANT = 1
        private const val GOVERNANCE_NON_COMPLIANT = 2
        private const val GOVERNANCE_SUSPENDED = 5
    }
}
