/*
 * Flow collector that ignores each emitted Unit and calls the view model's new-notification
 * handler once per emission.
 */
package com.zoho.cloudspend.screen

import com.zoho.cloudspend.viewmodel.NotificationViewModel

import kotlinx.coroutines.flow.FlowCollector

class NewNotificationCollector(private val notificationViewModel: NotificationViewModel) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        notificationViewModel.onNewNotificationArrived()
    }
}
