/*
 * Singleton that records a pending push in a flag and emits an event to current collectors;
 * nothing is replayed, so late subscribers must check pushPending.
 */
package com.zoho.cloudspend.screen

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object NotificationStateHolder {
    var pushPending: Boolean = false

    /**
     * One extra buffer slot lets tryEmit succeed without suspending while no collector is waiting.
     */
    private val _newNotificationEvent = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val newNotificationEvent: SharedFlow<Unit> = _newNotificationEvent

    fun notifyNewNotification() {
        pushPending = true
        _newNotificationEvent.tryEmit(Unit)
    }
}
