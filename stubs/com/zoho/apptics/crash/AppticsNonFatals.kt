package com.zoho.apptics.crash

import com.zoho.apptics.common.AppticsSettings
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the analytics SDK's non-fatal crash reporting: exceptions are kept in memory
 * instead of being sent. Nothing is kept while the tracking state turns crash tracking off.
 */
object AppticsNonFatals {
    private val exceptions = CopyOnWriteArrayList<Throwable>()

    val recorded: List<Throwable>
        get() = exceptions

    fun recordException(throwable: Throwable) {
        if (AppticsSettings.crashTracked()) exceptions.add(throwable)
    }

    fun clear() {
        exceptions.clear()
    }
}
