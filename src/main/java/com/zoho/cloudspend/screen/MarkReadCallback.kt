/*
 * Callback passed to markAsRead as onSuccess; it sets the view model's notification at the
 * captured index to read status 1.
 */
package com.zoho.cloudspend.screen

import com.zoho.cloudspend.viewmodel.NotificationViewModel

class MarkReadCallback(
    private val notification: NotificationItem,
    private val notificationViewModel: NotificationViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        // Only acts when the captured notification still shows status 0.
        if (notification.readStatus == 0) {
            notificationViewModel.notifications[index].readStatus = 1
        }
    }
}
