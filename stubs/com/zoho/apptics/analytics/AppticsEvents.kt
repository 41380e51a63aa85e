package com.zoho.apptics.analytics

import android.app.Activity
import android.app.AlertDialog
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.common.AppticsTrackingState
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the analytics SDK's event API: events are kept in memory, in order, instead of
 * being sent. Nothing is kept while the tracking state turns usage tracking off.
 */
object AppticsEvents {
    private val events = CopyOnWriteArrayList<Pair<String, Map<String, Any>>>()

    /** Every event added so far: name and a copy of its properties (empty when none). */
    val recorded: List<Pair<String, Map<String, Any>>>
        get() = events

    fun addEvent(name: String) {
        addEvent(name, HashMap())
    }

    fun addEvent(name: String, props: HashMap<String, Any>) {
        if (AppticsSettings.usageTracked()) events.add(name to HashMap(props))
    }

    fun clear() {
        events.clear()
    }
}

/**
 * Stand-in for the analytics SDK's consent prompt: a plain dialog that sets the tracking state,
 * shown only while the state is UNKNOWN and not already showing over the same activity.
 */
object AppticsAnalytics {
    private var dialog: AlertDialog? = null

    fun showDefaultDeviceTrackingConsent(activity: Activity, isCancelable: Boolean) {
        if (AppticsSettings.trackingStatus != AppticsTrackingState.UNKNOWN) return
        val open = dialog
        if (open != null && open.isShowing && open.ownerActivity === activity) return
        dialog = AlertDialog.Builder(activity)
            .setTitle("Help improve this app")
            .setMessage("Share usage statistics and crash reports (without your email address)?")
            .setPositiveButton("Allow") { _, _ ->
                AppticsSettings.trackingStatus = AppticsTrackingState.USAGE_AND_CRASH_TRACKING_WITHOUT_PII
            }
            .setNegativeButton("Don't allow") { _, _ ->
                AppticsSettings.trackingStatus = AppticsTrackingState.NO_TRACKING
            }
            .setCancelable(isCancelable)
            .create()
            .apply {
                setOwnerActivity(activity)
                show()
            }
    }
}
