/*
 * Handles a tap on one notification. When its entity exists, it asks the view model to mark the
 * message read, with MarkReadCallback updating the list entry, then logs an analytics event and
 * navigates to the details route. Otherwise it writes the entity name into the shared
 * noDetailsEntity state instead.
 */
package com.zoho.cloudspend.screen

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.viewmodel.NotificationViewModel

class NotificationClickAction(
    private val notification: NotificationItem,
    private val notificationViewModel: NotificationViewModel,
    private val navController: NavHostController,
    private val index: Int,
    private val noDetailsEntity: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (notification.isEntityExist) {
            // Mark as read first
            notificationViewModel.markAsRead(
                notification.messageId,
                onSuccess = MarkReadCallback(notification, notificationViewModel, index)
            )

            // Navigate based on entity type
            when (notification.entity) {
                "BUDGET" -> {
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Budget_Tapped)
                    // Budget and governance build the same route shape, route/entityId/entity, for
                    // example route/42/BUDGET.
                    navController.navigate("${Screen.NotificationDetails.route}" + "/${notification.entityId}" + "/${notification.entity}")
                }
                "GOVERNANCE" -> {
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Governance_Tapped)
                    navController.navigate("${Screen.NotificationDetails.route}" + "/${notification.entityId}" + "/${notification.entity}")
                }
                else -> {
                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Anomaly_Tapped)
                    // Any other entity value falls through to the anomaly path,
                    // route/anomaly/entityId/anomalyId.
                    navController.navigate("${Screen.NotificationDetails.route}" + "/anomaly" + "/${notification.entityId}" + "/${notification.anomalyId}")
                }
            }
        } else {
            // Writing this state is the only effect here: no read marking and no navigation.
            noDetailsEntity.value = notification.entity
        }
    }
}
