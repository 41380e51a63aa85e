/*
 * Handles incoming Firebase push messages. onMessageReceived reads the data payload, updates the
 * badge and the in-app notification state, and passes the payload to notify when it carries msg
 * and its uid matches zuid. notify builds the title and body from msg and the optional addInfo
 * JSON, then picks the entity id for the reported type. It posts a system notification whose tap
 * opens MainActivity with those ids as extras. Every received message also yields an analytics
 * event tagged with or without msg.
 */
package com.zoho.cloudspend.fcm

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zoho.apptics.core.currentTime
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.MainActivity
import com.zoho.cloudspend.R
import com.zoho.cloudspend.screen.NotificationStateHolder
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.setBadge
import com.zoho.cloudspend.util.setToRegisterNotifications
import com.zoho.cloudspend.util.zuid
import org.json.JSONObject

class MyFirebaseMessagingService: FirebaseMessagingService() {

    /**
     * A random id lets successive posts usually appear as separate notifications rather than
     * replacing one another.
     */
    private fun getId():Int {
        return Math.abs((0..9999999).random())
    }

    /**
     * Only the flag is set here; the token itself is neither stored nor sent from this method.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        setToRegisterNotifications(true)

    }
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("Notification-", "Message Received" );
       val map = HashMap<String, Any>()

        // The badge is applied only when data has both badge and a uid equal to zuid; a badge
        // value that is not an integer makes toInt throw.
        if(!remoteMessage.data.isNullOrEmpty() && remoteMessage.data.containsKey("badge")&& remoteMessage.data.get("uid").equals(zuid,false))
        {
            remoteMessage.data["badge"]?.toInt()?.let { setBadge(CloudSpendApplication.instance,it) }
        }

        // This runs for any message with msg, whatever its uid, unlike the system notification
        // below.
        if (remoteMessage.data.containsKey("msg")) {
            NotificationStateHolder.notifyNewNotification()
        }
       Log.e("Notification - ",remoteMessage.data.toString())
        // map records only whether a msg for this user arrived; both branches send it with the
        // Push_Notification_Received event.
        if(!remoteMessage.data.isNullOrEmpty() && remoteMessage.data.containsKey("msg")
            && remoteMessage.data.get("uid").equals(zuid,false)){
            map["data"]="With msg"
            notify(remoteMessage.data)

        }else
        {
            map["data"]="Without msg"
        }
        AppticsEventsClass.sentEventToAppticsWithCustomProps(AppticsEventsClass.Push_Notification_Received,map)
    }



    private fun notify(data: Map<String, String>) {
        // A missing msg gives a default title. The exact text You have been logged out posts
        // nothing and returns before any analytics event.
        val title: String = if (data.get("msg") == null) {
            "CloudSpend Notification"
        } else if (data.get("msg").toString()=="You have been logged out") {
            setToRegisterNotifications(true)
            return
        } else {
            data.get("msg").toString()
        }

        var budgetID=""
        var anomId=""
        var govrId=""
        var notifMessage = ""
        var type = ""
        // A malformed addInfo string fails in the JSONObject constructor before type is set, so
        // the catch leaves type and notifMessage empty: the notification shows only its title and
        // carries empty ids.
        try {
            if (data.containsKey("addInfo")) {
                val additionalInfo = JSONObject(data.get("addInfo")!!)
                type = additionalInfo.optString("entityFor")
                // BUDGET and ANOMALY fill string resources with three fields in the order
                // exceeded-by, limit, name; other types, GOVERNANCE included, use
                // notification_message as is. optString yields an empty string for absent keys.
                notifMessage = when (type) {
                    "BUDGET" -> {
                        String.format(
                            getString(R.string.budget_exceed_notification),
                            additionalInfo.optString("budgetExceededBy"),
                            additionalInfo.optString("budgetLimit"),
                            additionalInfo.optString("budgetName")
                        )
                    }
                    "ANOMALY" -> {
                        String.format(
                            getString(R.string.anomaly_exceed_notification),
                            additionalInfo.optString("budgetExceededBy"),
                            additionalInfo.optString("budgetLimit"),
                            additionalInfo.optString("budgetName")
                        )
                    }

                    else -> {
                        additionalInfo.optString("notification_message")
                    }
                }

                // All three ids are read whatever the type; the tap intent carries all of them,
                // while id below keeps only the one matching type.
                budgetID = additionalInfo.optString("budget_id")
                anomId = additionalInfo.optString("anomaly_id")
                govrId = additionalInfo.optString("governance_check_id")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            budgetID = ""
            anomId=""
            govrId=""
        }

        // Example: type ANOMALY with anomaly_id 42 gives id 42 and the with-BudgetID event; an
        // unknown type, or a matching type with an empty id, gives the without-BudgetID event.
        val id = when(type) {
            "BUDGET" -> budgetID
            "ANOMALY" -> anomId
            "GOVERNANCE" -> govrId
            else -> ""
        }



        AppticsEventsClass.sendEventToApptics(if (id.length>0) AppticsEventsClass.Push_Recieved_with_BudgetID else AppticsEventsClass.Push_Recieved_without_BudgetID)

        val notification: Notification = getNotification(title, notifMessage, getOnClickIntent(budgetID,anomId,govrId,type))

        val mNotificationManager =
            applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(getId(), notification)
    }

    /**
     * CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh task, with
     * from_notifications, the three ids and entityFor as extras.
     */
    private fun getOnClickIntent(budgetId: String,anomId: String,govrId: String,entity: String): PendingIntent {
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.putExtra("from_notifications", true)
        intent.putExtra("budget_id", budgetId)
        intent.putExtra("anomaly_id", anomId)
        intent.putExtra("governance_check_id", govrId)
        intent.putExtra("entityFor", entity)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The time-based request code keeps notifications from sharing a PendingIntent; a shared
        // code with FLAG_UPDATE_CURRENT would overwrite an earlier notification's extras.
        // FLAG_IMMUTABLE is required when targeting Android 12 and above.
        return PendingIntent.getActivity(
            applicationContext, System.currentTimeMillis().toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getNotification(
        title: String,
        message: String,
        onClickIntent: PendingIntent
    ): Notification {
        // The com.zoho.cloudspend.default channel must already exist on Android 8 and above for
        // this to show. BigTextStyle lets long messages expand, and auto-cancel dismisses the
        // notification once tapped.
        val notificationBuilder = NotificationCompat.Builder(applicationContext, "com.zoho.cloudspend.default")
            .setContentIntent(onClickIntent)
            .setWhen(currentTime)
            .setSmallIcon(R.drawable.ic_cs_notification)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
            )

        return notificationBuilder.build()
    }
}
