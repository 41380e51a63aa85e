package com.zoho.cloudspend.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.Log

import androidx.datastore.preferences.core.MutablePreferences
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.zoho.cloudspend.util.AppticsEventsClass

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Background work that fetches the data the Checks widgets display, writes it into each widget's
 * Glance state and then redraws them.
 *
 * Each widget stores its own [WidgetType] in [ChecksWidgetKeys.TYPE]. When the work was started
 * from the host, widgets that have no type yet are not fetched now; they get a delayed refresh
 * instead.
 */
class ChecksWidgetWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    companion object {
        /** Log tag. */
        const val TAG = "ChecksWidget"

        private const val UNIQUE_PERIODIC = "checks_widget_periodic_refresh"

        /** Unique work name for immediate refreshes. */
        private const val UNIQUE_ONE_TIME = "checks_widget_refresh_now"

        /** Unique work name for delayed refreshes. */
        private const val UNIQUE_LATER = "checks_widget_refresh_later"

        /** Unique work name for the refresh that waits for connectivity. */
        private const val UNIQUE_WHEN_ONLINE = "checks_widget_refresh_when_online"
        /**
         * Put on every one-time request. cancelAll and ensureRefreshQueued select work by it.
         */
        private const val TAG_ONE_TIME = "checks_widget_one_time"
        /**
         * Marks requests that cover every instance.
         */
        private const val TAG_ALL = "checks_widget_all"

        /** Key of the `IntArray` naming the widget instances to refresh. Empty / absent ⇒ every instance. */
        private const val KEY_APP_WIDGET_IDS = "app_widget_ids"
        /**
         * Set only through refreshNow. Requests from refreshLater and retryWhenOnline carry false.
         */
        private const val KEY_FROM_HOST = "from_host"

        /**
         * Per-widget unique names, e.g. "checks_widget_refresh_now:42", let REPLACE for one widget
         * leave other widgets' requests alone.
         */
        private fun uniqueFor(prefix: String, appWidgetId: Int): String = "$prefix:$appWidgetId"
        /**
         * Added to per-widget requests so ensureRefreshQueued can find work covering a given
         * widget.
         */
        private fun widgetTag(appWidgetId: Int): String = "checks_widget_id_$appWidgetId"

        /**
         * Also used as the initial delay, so the first periodic run comes one full period after
         * scheduling rather than alongside an immediate refresh.
         */
        private const val PERIOD_MINUTES = 30L
        private const val BACKOFF_SECONDS = 30L

        private const val RATE_LIMIT_DELAY_SECONDS = 75L
        private const val RESTRICTED_RETRY_SECONDS = 60L
        private const val OFFLINE_RETRIES = 6
        private const val UNCONFIGURED_DELAY_SECONDS = 90L

        /** Upper bound for a single fetch. */
        private const val FETCH_TIMEOUT_MS = 45_000L

        /** Minimum time the loading state stays visible. */
        private const val MIN_LOADING_MS = 800L
        /**
         * runAttemptCount starts at 0, so a value of 2 allows attempts 0, 1 and 2, which is three
         * runs in all.
         */
        private const val MAX_RETRIES = 2

        /**
         * States of work that hasn't finished yet. BLOCKED work is waiting on prerequisites and
         * will still run.
         */
        private val ACTIVE_STATES = setOf(
            androidx.work.WorkInfo.State.ENQUEUED,
            androidx.work.WorkInfo.State.RUNNING,
            androidx.work.WorkInfo.State.BLOCKED,
        )

        /**
         * Schedules the recurring refresh on a connected network. [ExistingPeriodicWorkPolicy.KEEP]
         * leaves an already scheduled one in place.
         */
        fun schedulePeriodic(context: Context) {
            val request = PeriodicWorkRequestBuilder<ChecksWidgetWorker>(PERIOD_MINUTES, TimeUnit.MINUTES)
                .setInitialDelay(PERIOD_MINUTES, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.LINEAR, BACKOFF_SECONDS, TimeUnit.SECONDS)
                .build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_PERIODIC,
                ExistingPeriodicWorkPolicy.KEEP,
                request,
            )
        }

        /**
         * Enqueues a one-time refresh per widget id, or a single one for every instance when
         * [appWidgetIds] is empty.
         *
         * With [ExistingWorkPolicy.REPLACE], a pending delayed refresh for the widget is cancelled
         * first.
         *
         * [fromHost] makes the worker defer widgets that have no type yet instead of fetching them.
         */
        fun refreshNow(context: Context, appWidgetIds: IntArray, policy: ExistingWorkPolicy = ExistingWorkPolicy.REPLACE, fromHost: Boolean = false) {
            val workManager = WorkManager.getInstance(context)
            // INVALID_APPWIDGET_ID entries are dropped before enqueueing.
            val ids = appWidgetIds.filter { it != AppWidgetManager.INVALID_APPWIDGET_ID }

            // No ids: one refresh covering every instance.
            if (ids.isEmpty()) {
                // The all-instances refresh uses an unsuffixed name, so per-widget REPLACE calls
                // never cancel it.
                workManager.enqueueUniqueWork(UNIQUE_ONE_TIME, policy, oneTimeRequest(IntArray(0), TAG_ALL, 0L, fromHost))
                return
            }

            for (id in ids) {
                if (policy == ExistingWorkPolicy.REPLACE) {
                    // Cancels the pending delayed refresh so the widget isn't fetched again
                    // shortly after this one.
                    workManager.cancelUniqueWork(uniqueFor(UNIQUE_LATER, id))
                }
                workManager.enqueueUniqueWork(
                    uniqueFor(UNIQUE_ONE_TIME, id),
                    policy,
                    oneTimeRequest(intArrayOf(id), widgetTag(id), 0L, fromHost),
                )
            }
        }

        /**
         * REPLACE restarts the delay on each call. Repeated rate-limit results therefore keep
         * pushing the refresh out by the full delay.
         */
        fun refreshLater(context: Context, appWidgetIds: List<Int>, delaySeconds: Long) {
            val workManager = WorkManager.getInstance(context)
            if (appWidgetIds.isEmpty()) {
                workManager.enqueueUniqueWork(UNIQUE_LATER, ExistingWorkPolicy.REPLACE, oneTimeRequest(IntArray(0), TAG_ALL, delaySeconds, false))
                return
            }
            for (id in appWidgetIds) {
                workManager.enqueueUniqueWork(
                    uniqueFor(UNIQUE_LATER, id),
                    ExistingWorkPolicy.REPLACE,
                    oneTimeRequest(intArrayOf(id), widgetTag(id), delaySeconds, false),
                )
            }
        }

        private fun oneTimeRequest(appWidgetIds: IntArray, scopeTag: String, delaySeconds: Long, fromHost: Boolean): OneTimeWorkRequest =
            OneTimeWorkRequestBuilder<ChecksWidgetWorker>()
                .setInputData(workDataOf(
                    KEY_APP_WIDGET_IDS to appWidgetIds,
                    KEY_FROM_HOST to fromHost,
                ))
                .addTag(TAG_ONE_TIME)
                .addTag(scopeTag)
                .setBackoffCriteria(BackoffPolicy.LINEAR, BACKOFF_SECONDS, TimeUnit.SECONDS)
                .apply {
                    // Only immediate requests are expedited, because WorkManager rejects expedited
                    // work that has an initial delay. RUN_AS_NON_EXPEDITED lets the request still
                    // run as normal work when expedited quota is used up.
                    if (delaySeconds > 0L) {
                        setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    }
                }
                .build()

        /**
         * Queues a full refresh that runs once the network is connected. REPLACE keeps a single
         * pending request.
         */
        fun retryWhenOnline(context: Context) {
            // No input data is set, so the worker sees no ids (every instance) and fromHost false.
            val request = OneTimeWorkRequestBuilder<ChecksWidgetWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(TAG_ONE_TIME)
                .addTag(TAG_ALL)
                .apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    }
                }
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE_WHEN_ONLINE, ExistingWorkPolicy.REPLACE, request)
        }

        /**
         * Enqueues a refresh for [appWidgetId] unless an active one-time refresh already covers it
         * or the periodic refresh is running.
         */
        suspend fun ensureRefreshQueued(context: Context, appWidgetId: Int) {
            // A failed query counts as not covered. This leans toward enqueueing, and the KEEP
            // policy below leaves any existing request in place.
            val covered = try {
                withContext(Dispatchers.IO) {
                    val workManager = WorkManager.getInstance(context)
                    // get() blocks until WorkManager answers, which is why this runs on
                    // Dispatchers.IO.
                    val oneTimeActive = workManager.getWorkInfosByTag(TAG_ONE_TIME).get().any {
                        it.state in ACTIVE_STATES &&
                            (it.tags.contains(TAG_ALL) || it.tags.contains(widgetTag(appWidgetId)))
                    }
                    // Only a RUNNING periodic run counts, because an enqueued one may be up to
                    // PERIOD_MINUTES away.
                    val periodicRunning = workManager.getWorkInfosForUniqueWork(UNIQUE_PERIODIC).get().any {
                        it.state == androidx.work.WorkInfo.State.RUNNING
                    }
                    oneTimeActive || periodicRunning
                }
            } catch (e: Exception) {
                Log.w(TAG, "could not query work state: ${e.message}")
                false
            }
            if (!covered) {
                Log.d(TAG, "no refresh covering widget $appWidgetId while it is loading; enqueueing")
                // KEEP in schedulePeriodic makes this a no-op when the periodic refresh already
                // exists.
                schedulePeriodic(context)
                // A non-positive id is treated as unknown and refreshes every instance.
                if (appWidgetId <= 0) {
                    // An empty target set refreshes every instance.
                    refreshNow(context, IntArray(0), ExistingWorkPolicy.KEEP)
                } else {
                    refreshNow(context, intArrayOf(appWidgetId), ExistingWorkPolicy.KEEP)
                }
            }
        }

        /** Cancels all widget refresh work. */
        fun cancelAll(context: Context) {
            val wm = WorkManager.getInstance(context)
            wm.cancelUniqueWork(UNIQUE_PERIODIC)
            wm.cancelAllWorkByTag(TAG_ONE_TIME)
        }
    }

    override suspend fun doWork(): Result {
        val manager = GlanceAppWidgetManager(applicationContext)

        // Scope to just the widgets we were asked about (see refreshNow). Empty ⇒ all instances.
        val targetIds = inputData.getIntArray(KEY_APP_WIDGET_IDS)?.toSet().orEmpty()
        // An id whose app widget id can't be resolved maps to null, is not in targetIds, and is
        // dropped.
        val glanceIds = manager.getGlanceIds(ChecksWidget::class.java).let { ids ->
            if (targetIds.isEmpty()) ids else ids.filter { runCatching { manager.getAppWidgetId(it) }.getOrNull() in targetIds }
        }
        Log.d(TAG, "doWork attempt=$runAttemptCount targets=${targetIds.ifEmpty { "all" }} widgets=${glanceIds.size}")

        val routed = if (inputData.getBoolean(KEY_FROM_HOST, false)) {
            // A state that can't be read counts as having no type.
            val (bound, unbound) = glanceIds.partition { id ->
                readState(id)?.get(ChecksWidgetKeys.TYPE) != null
            }
            if (unbound.isNotEmpty()) {
                // Ids that can't be resolved get no delayed refresh.
                val ids = unbound.mapNotNull { runCatching { manager.getAppWidgetId(it) }.getOrNull() }
                Log.d(TAG, "widgets $ids have no type yet; deferring their first fetch")
                // Widgets without a type get a delayed refresh instead of a fetch now.
                if (ids.isNotEmpty()) refreshLater(applicationContext, ids, UNCONFIGURED_DELAY_SECONDS)
                bound
            } else glanceIds
        } else glanceIds
        // This happens when no placed instance matches the targets, or every target was deferred.
        if (routed.isEmpty()) return Result.success()

        // Kotlin's CancellationException is this same java.util.concurrent class, so worker
        // cancellation is rethrown here instead of being turned into the ERROR state below.
        return try { refresh(routed) } catch (e: CancellationException) {
            // Preserve structured concurrency.
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "refresh failed", e)
            // Show the error state on every widget.
            for (id in routed) {
                writeState(id) { it[ChecksWidgetKeys.STATUS] = "ERROR" }
            }
            updateWidgets(routed)
            // Report only on the first attempt.
            if (runAttemptCount == 0) AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Widget_Data_Fetch_Failed)
            // Retry up to MAX_RETRIES times, then fail.
            Result.retry().takeUnless { runAttemptCount >= MAX_RETRIES } ?: Result.failure()
        }
    }

    private suspend fun refresh(glanceIds: List<GlanceId>): Result {
        // Each widget's configured type.
        val routed = glanceIds.associateWith { id -> WidgetType.from(readState(id)?.get(ChecksWidgetKeys.TYPE)) }

        // Show the loading state while fetching.
        for (id in glanceIds) writeState(id) { it[ChecksWidgetKeys.STATUS] = "LOADING" }
        updateWidgets(glanceIds)

        // elapsedRealtime is monotonic, so wall-clock changes can't skew the wait. If the fetches
        // took 300 ms the delay below waits 500 ms; a negative remainder makes delay return at
        // once.
        val started = SystemClock.elapsedRealtime()

        val repository = ChecksWidgetRepository.create(applicationContext)

        // Fetch each widget type once even if several instances of that type are placed.
        val results = routed.values.distinct().associateWith { type -> fetchWithTimeout(repository, type) }

        // Keep the loading state up for at least MIN_LOADING_MS.
        delay(MIN_LOADING_MS - (SystemClock.elapsedRealtime() - started))

        // Report each distinct failure status once, on the first attempt only.
        if (runAttemptCount == 0) {
            // distinct() limits reporting to one event per status even when several types fail the
            // same way.
            val statuses = results.values
                .filterIsInstance<ChecksWidgetRepository.Result.Failure>()
                .map { it.status }
                .distinct()

            for (status in statuses) {
                val eventName = when (status) {
                    WidgetStatus.ERROR, WidgetStatus.RATE_LIMITED -> AppticsEventsClass.Widget_Data_Fetch_Failed
                    WidgetStatus.NO_NETWORK, WidgetStatus.BACKGROUND_RESTRICTED -> AppticsEventsClass.Widget_No_Network
                    WidgetStatus.NOT_LOGGED_IN -> AppticsEventsClass.Widget_Not_Signed_In
                    else -> null
                }
                eventName?.let(AppticsEventsClass::sendEventToApptics)
            }
        }

        // Write results
        for (id in glanceIds) {
            // getValue can't miss because results holds a key for every distinct type in routed.
            val result = results.getValue(routed.getValue(id))
            writeState(id) { prefs ->
                when (result) {
                    is ChecksWidgetRepository.Result.Success -> {
                        prefs[ChecksWidgetKeys.STATUS] = "SUCCESS"
                        prefs[ChecksWidgetKeys.PAYLOAD] = WidgetPayloadJson.encode(result.payload)
                    }
                    is ChecksWidgetRepository.Result.Failure -> {
                        // The cached payload is kept on failure, except when signed out.
                        prefs[ChecksWidgetKeys.STATUS] = result.status.name
                        // The payload is removed so a signed-out widget stops showing the previous
                        // account's data.
                        if (result.status == WidgetStatus.NOT_LOGGED_IN) {
                            prefs.remove(ChecksWidgetKeys.PAYLOAD)
                        }
                    }
                }
            }
        }
        updateWidgets(glanceIds)

        // Offline: wait for connectivity, and retry a bounded number of times.
        if (results.values.any { it is ChecksWidgetRepository.Result.Failure && it.status == WidgetStatus.NO_NETWORK }) {
            // NO_NETWORK is checked before BACKGROUND_RESTRICTED and RATE_LIMITED, so when widget
            // types fail differently, offline handling wins.
            retryWhenOnline(applicationContext)
            // After OFFLINE_RETRIES attempts this returns success and leaves the
            // connectivity-constrained request to refresh later.
            return if (runAttemptCount < OFFLINE_RETRIES) Result.retry() else Result.success()
        }

        if (results.values.any { it is ChecksWidgetRepository.Result.Failure && it.status == WidgetStatus.BACKGROUND_RESTRICTED }) {
            // Background network access was denied: wait for connectivity and also retry after a delay.
            retryWhenOnline(applicationContext)
            // Success is returned because the delayed per-widget request replaces WorkManager's
            // backoff retry.
            refreshLater(applicationContext, glanceIds.mapNotNull { runCatching { GlanceAppWidgetManager(applicationContext).getAppWidgetId(it) }.getOrNull() }, RESTRICTED_RETRY_SECONDS)
            return Result.success()
        }

        if (results.values.any { it is ChecksWidgetRepository.Result.Failure && it.status == WidgetStatus.RATE_LIMITED }) {
            refreshLater(applicationContext, glanceIds.mapNotNull {
                runCatching { GlanceAppWidgetManager(applicationContext).getAppWidgetId(it) }.getOrNull()
            }, RATE_LIMIT_DELAY_SECONDS)
            return Result.success()
        }

        // Errors retry up to MAX_RETRIES times with WorkManager's linear backoff.
        return if (runAttemptCount < MAX_RETRIES && results.values.any {
                it is ChecksWidgetRepository.Result.Failure && it.status == WidgetStatus.ERROR
            }) Result.retry() else Result.success()
    }

    /**
     * The fetch runs under its own SupervisorJob, so a timeout or a worker cancellation doesn't
     * cancel it. An exception it throws surfaces through await and reaches the Exception branch.
     */
    private suspend fun fetchWithTimeout(
        repository: ChecksWidgetRepository,
        type: WidgetType,
    ): ChecksWidgetRepository.Result = try {
        // The request runs in its own scope; on timeout it is left running and ERROR is returned.
        val request = CoroutineScope(Dispatchers.IO + SupervisorJob()).async { repository.fetch(type) }
        withTimeoutOrNull(FETCH_TIMEOUT_MS) { request.await() }
            ?: ChecksWidgetRepository.Result.Failure(WidgetStatus.ERROR)
                .also { Log.e(TAG, "fetch for $type timed out after ${FETCH_TIMEOUT_MS}ms") }
    } catch (e: CancellationException) {
        // Rethrown so a cancelled worker stops instead of reporting ERROR.
        throw e
    } catch (e: Exception) {
        // A failing fetch becomes an ERROR result.
        Log.e(TAG, "fetch for $type threw", e)
        ChecksWidgetRepository.Result.Failure(WidgetStatus.ERROR)
    }.also { result -> Log.d(TAG, "fetch $type result=${result::class.simpleName}") }

    // ── Glance state helpers ──

    /** Reads a widget's Glance state, or null if it can't be read. */
    private suspend fun readState(glanceId: GlanceId): androidx.datastore.preferences.core.Preferences? =
        try {
            // A read failure returns null, which callers treat the same as a widget with no type
            // stored.
            getAppWidgetState(applicationContext, PreferencesGlanceStateDefinition, glanceId)
        } catch (e: Exception) {
            null
        }

    /** Updates one widget's Glance state; a failed write is logged and skipped. */
    private suspend fun writeState(glanceId: GlanceId, block: (MutablePreferences) -> Unit) {
        try {
            updateAppWidgetState(applicationContext, glanceId) { block(it) }
        } catch (e: Exception) {
            Log.w(TAG, "state write skipped for $glanceId: ${e.message}")
        }
    }

    /** Redraws each widget; a failure on one doesn't stop the others. */
    private suspend fun updateWidgets(glanceIds: List<GlanceId>) {
        // One instance is reused for every redraw.
        val widget = ChecksWidget()
        for (glanceId in glanceIds) {
            try {
                widget.update(applicationContext, glanceId)
            } catch (e: Exception) {
                Log.w(TAG, "update skipped for $glanceId: ${e.message}")
            }
        }
    }
}
