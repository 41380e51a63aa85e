/*
 * Sets refreshing to true while the view model's refreshNotifications runs, then sets it back to
 * false when that call returns.
 */
package com.zoho.cloudspend.screen

import androidx.compose.runtime.MutableState

import com.zoho.cloudspend.viewmodel.NotificationViewModel

internal suspend fun refreshNotifications(
    notificationViewModel: NotificationViewModel,
    refreshing: MutableState<Boolean>
) {
    refreshing.value = true
    notificationViewModel.refreshNotifications()
    refreshing.value = false
}
