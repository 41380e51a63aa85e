/*
 * Loads a paged list of notifications from a remote service, turns each JSON entry into a
 * `NotificationItem` kept in one shared list, and publishes progress and results through a
 * `LoadingState` flow. `getNotifications` asks `notificationUtils` for the request, enqueues a
 * Retrofit call, and its callback parses the body, appends to `notifications` and emits SUCCESS or
 * FAILURE. `markAsRead` sends a PUT and, for mark-all, reloads the first page. The field `call`,
 * the list and both state holders are shared by these methods. The first page is requested as soon
 * as the ViewModel is constructed.
 */
package com.zoho.cloudspend.viewmodel

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.apptics.crash.AppticsNonFatals
import com.zoho.cloudspend.R
import com.zoho.cloudspend.network.RemoteDataSource
import com.zoho.cloudspend.screen.NotificationItem
import com.zoho.cloudspend.util.LoadingState
import com.zoho.cloudspend.util.NotificationUtils
import com.zoho.cloudspend.util.isConnectedToInternet
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@HiltViewModel
class NotificationViewModel @Inject constructor(
    private val notificationUtils: NotificationUtils,
    private val remoteDataSource: RemoteDataSource,
    @ApplicationContext val context: Context
) :
    ViewModel() {

    /**
     * Holds the most recent enqueued request; each method assigns it before calling `enqueue`, so
     * it is never read uninitialised.
     */
    private lateinit var call: Call<String>

    /**
     * Starts at START and moves through LOADING to SUCCESS or FAILURE; emissions from callbacks
     * are wrapped in `Dispatchers.Main`.
     */
    private val _notificationsFlow =
        MutableStateFlow<LoadingState<NotificationItem>>(LoadingState.START())
    /**
     * Same instance as the private flow, exposed with its mutable type.
     */
    val notificationsFlow: MutableStateFlow<LoadingState<NotificationItem>> = _notificationsFlow
    /**
     * Accumulates items across pages and is cleared only by a first-page ("-1") response. The same
     * list object is passed to each SUCCESS emission.
     */
    val notifications = ArrayList<NotificationItem>()
    /**
     * Compose state for a "new notifications" prompt; it becomes true only while the list is in
     * SUCCESS.
     */
    private val _newNotificationArrived = mutableStateOf(false)
    val newNotificationArrived: State<Boolean> = _newNotificationArrived

    companion object {
        /**
         * A start value of "-1" marks a first-page load: it emits LOADING, and its response
         * replaces the list instead of appending to it.
         */
        const val DEFAULT_START_VALUE = "-1"
        const val DEFAULT_LIMIT = "20"
    }

    /**
     * Construction triggers the first-page load with the default start and limit.
     */
    init {
        getNotifications()
    }

    /**
     * A new notification only raises the flag when a list is already shown; during LOADING or
     * FAILURE the flag is cleared instead.
     */
    fun onNewNotificationArrived() {
        if (_notificationsFlow.value is LoadingState.SUCCESS<*>) {
            _newNotificationArrived.value = true
        } else {
            _newNotificationArrived.value = false
        }
    }

    /**
     * `getNotifications` only launches its own coroutine and returns, so the 500 ms delay does not
     * wait for the response; the flag is cleared after that fixed pause.
     */
    fun refreshNotifications() {
        viewModelScope.launch {
            getNotifications()
            delay(500)
            _newNotificationArrived.value = false
        }
    }

    /**
     * Sends a PUT whose body holds `eventId` and status 1 to the URL from
     * `markAllAsReadNotifications`. `onSuccess` runs only on an HTTP success, and mark-all
     * additionally shows LOADING and then reloads.
     */
    fun markAsRead(
        eventId: Int = -1,
        isFromMarkAllAsRead: Boolean = false,
        onSuccess: () -> Unit = {},
    ) {
        if (isConnectedToInternet(context)) {
            viewModelScope.launch {
                try {
                    // Only mark-all shows LOADING, so marking one item leaves the visible list in
                    // place.
                    if (isFromMarkAllAsRead) {
                        withContext(Dispatchers.Main) {
                            _notificationsFlow.emit(LoadingState.LOADING())
                        }
                    }
                    // For mark-all with the default id the body is {"event_id":-1,"status":1}.
                    val json = JSONObject()
                    json.putOpt("event_id", eventId)
                    json.putOpt("status", 1)
                    call = remoteDataSource.getPutResponseString(
                        json.toString(),
                        notificationUtils.markAllAsReadNotifications()
                    )
                    call.enqueue(object : Callback<String> {
                        override fun onResponse(call: Call<String>, response: Response<String>) {
                            if (response.isSuccessful) {
                                onSuccess()
                                if (isFromMarkAllAsRead) {
                                    // Reloading from the first page replaces the list, so read
                                    // states come back from the server.
                                    refreshNotifications()
                                }
                            } else if (isFromMarkAllAsRead) {
                                // A failed single mark leaves the list as it is.
                                viewModelScope.launch {
                                    withContext(Dispatchers.Main) {
                                        _notificationsFlow.emit(
                                            LoadingState.FAILURE(
                                                context.getString(
                                                    R.string.no_notifications
                                                )
                                            )
                                        )
                                    }
                                }
                            }
                        }

                        // A transport failure emits FAILURE even for a single-item mark, which
                        // replaces the shown list state.
                        override fun onFailure(call: Call<String>, t: Throwable) {
                            viewModelScope.launch {
                                withContext(Dispatchers.Main) {
                                    _notificationsFlow.emit(
                                        LoadingState.FAILURE(
                                            context.getString(
                                                R.string.no_notifications
                                            )
                                        )
                                    )
                                }
                            }
                        }

                    })
                } catch (e: Exception) {
                    // An exception while building or enqueueing is only recorded; no state is
                    // emitted, so a mark-all LOADING stays.
                    AppticsNonFatals.recordException(e)
                }
            }
        } else {
            // Offline, both single and mark-all requests emit the no-internet FAILURE.
            viewModelScope.launch {
                withContext(Dispatchers.Main) {
                    _notificationsFlow.emit(LoadingState.FAILURE(context.getString(R.string.no_internet)))
                }
            }
        }
    }

    /**
     * `startValue` and `limit` go to `notificationUtils.getNotifications` to build the request;
     * "-1" fetches the first page, and any other value appends a later page to `notifications`.
     */
    fun getNotifications(
        startValue: String = DEFAULT_START_VALUE,
        limit: String = DEFAULT_LIMIT
    ) {
        if (isConnectedToInternet(context)) {
            viewModelScope.launch {
                // Later pages skip LOADING so the items already shown stay visible while more
                // load.
                if (startValue == DEFAULT_START_VALUE) {
                    _notificationsFlow.emit(LoadingState.LOADING())
                }
                try {
                    call = remoteDataSource.getResponseString(
                        notificationUtils.getNotifications(
                            context, startValue, limit
                        )
                    )
                    call.enqueue(object : Callback<String> {
                        override fun onResponse(call: Call<String>, response: Response<String>) {
                            // The body check lets the `!!` below hold.
                            if (response.isSuccessful && response.body() != null) {
                                // Clearing happens in the callback, after the response, so old
                                // items stay in the list until new data replaces them.
                                if (startValue == DEFAULT_START_VALUE) { // Only clear when startValue is default
                                    notifications.clear()
                                }
                                val data = response.body()!!
                                val jsonObject = JSONObject(data)
                                if (jsonObject.has("data")) {
                                    val jsonArray = jsonObject.getJSONArray("data")
                                    // An empty array on the first page shows the no-notifications
                                    // FAILURE; on a later page nothing is emitted and the list
                                    // stays as it was.
                                    if (jsonArray.length() > 0) {
                                        for (index in 0 until jsonArray.length()) {
                                            val notificationData =
                                                jsonArray.getJSONObject(index)
                                            // Entries without `messageDataForLanguage` are skipped
                                            // entirely.
                                            if (notificationData.has("messageDataForLanguage")) {
                                                val messageDataForLanguage =
                                                    notificationData.getJSONObject("messageDataForLanguage")
                                                var title: String? = null
                                                try {
                                                    // The title depends on `entityFor`: BUDGET and
                                                    // ANOMALY fill their string resources with
                                                    // `budgetExceededBy`, `budgetLimit` and `budgetName`
                                                    // in that order, GOVERNANCE uses `message`, and any
                                                    // other type leaves the title null so the entry is
                                                    // dropped at the check below. For example, BUDGET
                                                    // with "120", "100" and "Ops" formats the budget
                                                    // string with those three values; a missing key
                                                    // gives "".
                                                    if (notificationData.optString("entityFor") == "BUDGET") {
                                                        title = context.getString(
                                                            R.string.budget_exceed_notification
                                                        )
                                                        title = title.format(
                                                            messageDataForLanguage.optString("budgetExceededBy"),
                                                            messageDataForLanguage.optString("budgetLimit"),
                                                            messageDataForLanguage.optString("budgetName")
                                                        )
                                                    } else if (notificationData.optString("entityFor") == "ANOMALY") {
                                                        title = context.getString(
                                                            R.string.anomaly_exceed_notification
                                                        )
                                                        title = title.format(
                                                            messageDataForLanguage.optString("budgetExceededBy"),
                                                            messageDataForLanguage.optString("budgetLimit"),
                                                            messageDataForLanguage.optString("budgetName")
                                                        )
                                                    } else if (notificationData.optString("entityFor") == "GOVERNANCE") {
                                                        title =
                                                            notificationData.optString("message")
                                                    }
                                                } catch (e: Exception) {
                                                    // If fetching or formatting the resource throws, the
                                                    // server's own `message` text is used as the title.
                                                    title =
                                                        notificationData.optString("message")
                                                }
                                                // Null or empty titles are dropped. `getInt("mid")`
                                                // requires the id to be present, while the other
                                                // fields fall back to the `opt` defaults.
                                                if (!title.isNullOrEmpty()) {
                                                    notifications.add(
                                                        NotificationItem(
                                                            messageId = notificationData.getInt("mid"),
                                                            notificationMessage = title,
                                                            timestamp = notificationData.optLong(
                                                                "notifiedTime"
                                                            ),
                                                            entityId = notificationData.optInt("entityId"),
                                                            readStatus = notificationData.optInt("readStatus"),
                                                            isEntityExist = notificationData.optBoolean(
                                                                "isEntityExist"
                                                            ),
                                                            anomalyId = notificationData.optInt("anomalyId"),
                                                            entity = notificationData.optString("entityFor")
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                        // SUCCESS is emitted once, after the whole page is parsed,
                                        // even when every entry was dropped.
                                        viewModelScope.launch {
                                            withContext(Dispatchers.Main) {
                                                _notificationsFlow.emit(
                                                    LoadingState.SUCCESS(
                                                        notifications
                                                    )
                                                )
                                            }
                                        }
                                    } else {
                                        // A later page with an empty array keeps the current
                                        // state.
                                        if (startValue == DEFAULT_START_VALUE) {
                                            viewModelScope.launch {
                                                withContext(Dispatchers.Main) {
                                                    _notificationsFlow.emit(
                                                        LoadingState.FAILURE(
                                                            context.getString(
                                                                R.string.no_notifications
                                                            )
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                } else if (startValue == DEFAULT_START_VALUE) {
                                    // A first page without "data" is an empty one.
                                    viewModelScope.launch { withContext(Dispatchers.Main) { _notificationsFlow.emit(LoadingState.FAILURE(context.getString(R.string.no_notifications))) } }
                                }
                            } else {
                                // For an HTTP error or a successful response without a body, the
                                // first page clears the list; later pages change nothing. With no
                                // error body, no state is emitted.
                                if (startValue == DEFAULT_START_VALUE) {
                                    notifications.clear()
                                    if (response.errorBody() != null) {
                                        viewModelScope.launch {
                                            withContext(Dispatchers.Main) {
                                                // `string()` reads the error body once, and the text
                                                // is then parsed for a `message` field.
                                                val errorBody =
                                                    response.errorBody()!!.string()
                                                // A body that isn't JSON, such as an HTML error
                                                // page, gives the no-notifications text.
                                                _notificationsFlow.emit(
                                                    LoadingState.FAILURE(
                                                        runCatching { JSONObject(errorBody).optString(
                                                            "message"
                                                        ) }.getOrDefault(context.getString(R.string.no_notifications))
                                                    )
                                                )

                                            }

                                        }
                                    }
                                }
                            }
                        }

                        // A transport failure emits FAILURE for first and later pages alike,
                        // replacing the SUCCESS state during paging.
                        override fun onFailure(call: Call<String>, t: Throwable) {
                            viewModelScope.launch {
                                withContext(Dispatchers.Main) {
                                    _notificationsFlow.emit(
                                        LoadingState.FAILURE(
                                            context.getString(
                                                R.string.no_notifications
                                            )
                                        )
                                    )
                                }
                            }
                        }
                    })
                } catch (e: Exception) {
                    // Exceptions thrown while building or enqueueing the request are recorded and
                    // leave the current state unchanged.
                    AppticsNonFatals.recordException(e)
                }
            }
        } else {
            // Offline, any page request emits the no-internet FAILURE without touching the list.
            viewModelScope.launch {
                withContext(Dispatchers.Main) {
                    _notificationsFlow.emit(LoadingState.FAILURE(context.getString(R.string.no_internet)))
                }
            }
        }
    }
}
