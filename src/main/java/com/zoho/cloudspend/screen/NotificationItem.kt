/*
 * Plain holder for one notification; only readStatus is mutable, so it can be changed in place.
 */
package com.zoho.cloudspend.screen

class NotificationItem(
    val messageId: Int,
    val notificationMessage: String,
    val timestamp: Long,
    val entityId: Int,
    var readStatus: Int,
    val isEntityExist: Boolean,
    val anomalyId: Int,
    val entity: String
)
