/*
 * Collects Apptics analytics event identifiers from the ZAEvents groups into one object and sends
 * them. Each value is a `@JvmField`, so Java callers can read it as a plain static field as well
 * as Kotlin callers. The public send methods are `sendEventToApptics`,
 * `sentEventToAppticsWithCustomProps`, `sendWidgetEvent` and `sendModuleNoNetwork`. All of them
 * funnel into the private `sendEvent` or `sendEventWithCustomProps`. Each of those two records the
 * event with `AppticsEvents.addEvent` and then writes an INFO-level line to `AppticsLogs`. The
 * object keeps no mutable state between calls.
 */
package com.zoho.cloudspend.util

import android.util.Log
import com.zoho.apptics.analytics.AppticsEvents
import com.zoho.apptics.analytics.ZAEvents.ADD_EVENTS
import com.zoho.apptics.analytics.ZAEvents.DEEP_LINK_EVENTS
import com.zoho.apptics.analytics.ZAEvents.MODULE_EVENTS
import com.zoho.apptics.analytics.ZAEvents.NAVIGATION_BAR_EVENTS
import com.zoho.apptics.analytics.ZAEvents.NOTIFICATIONS
import com.zoho.apptics.analytics.ZAEvents.QUICK_SETTINGS_TILE
import com.zoho.apptics.analytics.ZAEvents.SETTINGS_EVENTS
import com.zoho.apptics.analytics.ZAEvents.SHORTCUT
import com.zoho.apptics.analytics.ZAEvents.TAB_BAR_ADD_EVENTS
import com.zoho.apptics.analytics.ZAEvents.TAB_BAR_EVENTS
import com.zoho.apptics.analytics.ZAEvents.USER_ACTIONS
import com.zoho.apptics.analytics.ZAEvents.WARNING
import com.zoho.apptics.analytics.ZAEvents.WIDGET_EVENTS
import com.zoho.apptics.feedback.AppticsLogs

/**
 * Fields are grouped by their ZAEvents source group. A field's Kotlin name need not match the
 * ZAEvents member it reads, so check the right-hand side before renaming or reusing one.
 */
object AppticsEventsClass {
    //Tabs
    @JvmField val Main_View_Fetch_Failed = TAB_BAR_EVENTS.Main_View_Fetch_Failed
    @JvmField val Admin_Tapped = TAB_BAR_EVENTS.Admin_Tapped
    @JvmField val Accounts_Tapped = TAB_BAR_EVENTS.Accounts_Tapped
    @JvmField val Checks_Tapped = TAB_BAR_EVENTS.Checks_Tapped
    @JvmField val BusinessUnit_Tapped = TAB_BAR_EVENTS.BusinessUnit_Tapped
    @JvmField val More_Tapped = TAB_BAR_EVENTS.More_Tapped
    @JvmField val Reports_Tapped = TAB_BAR_EVENTS.Reports_Tapped
    @JvmField val Add_Tapped = TAB_BAR_EVENTS.Add_Tapped
    /**
     * Named `Budget_Tab_Tapped` rather than `Budget_Tapped` because `Budget_Tapped` in this object
     * already holds `NOTIFICATIONS.Budget_Tapped`. The two fields carry events from different
     * groups.
     */
    @JvmField val Budget_Tab_Tapped = TAB_BAR_EVENTS.Budget_Tapped


    //Navigation Bar

    @JvmField val Notification_Tapped = NAVIGATION_BAR_EVENTS.Notification_Tapped
    @JvmField val Settings_Tapped = NAVIGATION_BAR_EVENTS.Settings_Tapped


    //Add Options

    @JvmField val Configure_Anomaly_Tapped = ADD_EVENTS.Configure_Anomaly_Tapped
    @JvmField val Configure_Budgets_Tapped = ADD_EVENTS.Configure_Budgets_Tapped
    @JvmField val Configure_BusinessUnit_Tapped = ADD_EVENTS.Configure_BusinessUnit_Tapped
    @JvmField val Configure_Governance_Tapped = ADD_EVENTS.Configure_Governance_Tapped
    @JvmField val Integrate_Account_Tapped = ADD_EVENTS.Integrate_Account_Tapped
    /**
     * Comes from `TAB_BAR_ADD_EVENTS`, not `ADD_EVENTS`, even though it sits among the Add
     * options.
     */
    @JvmField val Current_View_Fetch_Failed = TAB_BAR_ADD_EVENTS.Current_View_Fetch_Failed

    //Settings
    @JvmField val AboutUs_Tapped = SETTINGS_EVENTS.AboutUs_Tapped
    @JvmField val Tour_Tapped = SETTINGS_EVENTS.Tour_Tapped
    @JvmField val Analytics_Tapped = SETTINGS_EVENTS.Analytics_Tapped
    @JvmField val Terms_Tapped = SETTINGS_EVENTS.Terms_Tapped
    @JvmField val PrivacyPolicy_Tapped = SETTINGS_EVENTS.PrivacyPolicy_Tapped
    @JvmField val PushNotification_Tapped = SETTINGS_EVENTS.PushNotification_Tapped
    @JvmField val Manage_Notifications_Tapped = SETTINGS_EVENTS.Manage_Notifications_Tapped
    @JvmField val Appearance_Tapped = SETTINGS_EVENTS.Appearance_Tapped
    @JvmField val Feedback_Tapped = SETTINGS_EVENTS.Feedback_Tapped
    @JvmField val Theme_Tapped = SETTINGS_EVENTS.Theme_Tapped
    @JvmField val LogOut_Tapped = SETTINGS_EVENTS.LogOut_Tapped
    @JvmField val LogOut_Confirmation_Tapped = SETTINGS_EVENTS.LogOut_Confirmation_Tapped
    @JvmField val LogOut_Cancel_Tapped = SETTINGS_EVENTS.LogOut_Cancel_Tapped


    // Notifications
    @JvmField val Marked_All_As_Read = NOTIFICATIONS.Marked_All_As_Read
    @JvmField val Mark_All_As_Read_Option_Clicked = NOTIFICATIONS.Mark_All_As_Read_Option_Clicked
    @JvmField val Push_Notifications_Enabled_In_Device =
        NOTIFICATIONS.Push_Notifications_Enabled_In_Device
    @JvmField val Push_Notifications_Not_Enabled_In_Device =
        NOTIFICATIONS.Push_Notifications_Not_Enabled_In_Device
    @JvmField val Push_Notification_Registered = NOTIFICATIONS.Push_Notification_Registered
    @JvmField val Push_Notification_Registration_Failed =
        NOTIFICATIONS.Push_Notification_Registration_Failed
    @JvmField val Push_Notification_UnRegistered = NOTIFICATIONS.Push_Notification_UnRegistered
    @JvmField val Push_Notification_UnRegistration_Failed =
        NOTIFICATIONS.Push_Notification_UnRegistration_Failed
    @JvmField val Push_Notification_UnReg_Failed_As_Session_Expired =
        NOTIFICATIONS.Push_Notification_UnReg_Failed_As_Session_Expired
    @JvmField val Push_Notification_Received = NOTIFICATIONS.Push_Notification_Received
    @JvmField val Push_Recieved_with_BudgetID = NOTIFICATIONS.Push_Recieved_with_BudgetID
    @JvmField val Push_Recieved_without_BudgetID = NOTIFICATIONS.Push_Recieved_without_BudgetID
    @JvmField val Budget_Notification_Tapped = NOTIFICATIONS.Budget_Notification_Tapped
    @JvmField val Anomaly_Notification_Tapped = NOTIFICATIONS.Anomaly_Notification_Tapped
    @JvmField val Governance_Notification_Tapped = NOTIFICATIONS.Governance_Notification_Tapped
    /**
     * Not the tab-bar event of the same name; see `Budget_Tab_Tapped` for that one.
     */
    @JvmField val Budget_Tapped = NOTIFICATIONS.Budget_Tapped
    @JvmField val Anomaly_Tapped = NOTIFICATIONS.Anomaly_Tapped
    @JvmField val Governance_Tapped = NOTIFICATIONS.Governance_Tapped

    /**
     * The installation-ID and device-token fields below are also read from the `NOTIFICATIONS`
     * group.
     */
    @JvmField val Installation_ID_Received = NOTIFICATIONS.Installation_ID_Received
    @JvmField val Get_Installation_ID_Failed = NOTIFICATIONS.Get_Installation_ID_Failed
    @JvmField val Device_Token_Fetch_From_UserDefaults_failed =
        NOTIFICATIONS.Device_Token_Fetch_From_UserDefaults_failed
    @JvmField val InsID_Fetch_From_UserDefaults_failed = NOTIFICATIONS.InsID_Fetch_From_UserDefaults_failed
    @JvmField val Play_Services_Not_Available_In_Device = NOTIFICATIONS.Play_Services_Not_Available_In_Device
    @JvmField val Android_FCM_ID_Received = NOTIFICATIONS.Android_FCM_ID_Received

    // Warning Events
    @JvmField val UnexpectedError = WARNING.UnexpectedError

    // User Actions Events
    @JvmField val Logged_In_Successfully = USER_ACTIONS.Logged_In_Successfully
    @JvmField val Logged_In_As_Cost_User = USER_ACTIONS.Logged_In_As_Cost_User
    @JvmField val Logged_In_As_Cost_Admin = USER_ACTIONS.Logged_In_As_Cost_Admin
    @JvmField val Logged_Out_Successfully = USER_ACTIONS.Logged_Out_Successfully
    @JvmField val Un_Authorised_And_Logged_Out = USER_ACTIONS.Un_Authorised_And_Logged_Out
    // Not in ZAEvents; named in its "<Name>-<GROUP>" form.
    @JvmField val Sign_Out_Failure = "Sign_Out_Failure-USER_ACTIONS"
    /**
     * Like `Sign_Out_Failure`, this is a literal string rather than a ZAEvents member. It is
     * passed to Apptics exactly as written.
     */
    @JvmField val User_Details_Fetch_Failed = "User_Details_Fetch_Failed-USER_ACTIONS"

    //Long Press Shortcut Events

    @JvmField val Accounts_Shortcut_Opened = SHORTCUT.Accounts_Shortcut_Opened
    /**
     * Reads `SHORTCUT.Budgets_Shortcut_Opened`, which is plural on the ZAEvents side.
     */
    @JvmField val Budget_Shortcut_Opened = SHORTCUT.Budgets_Shortcut_Opened
    /**
     * The ZAEvents member is `BU_Shortcut_Opened`; only the Kotlin field name is spelled out.
     */
    @JvmField val BusinessUnit_Shortcut_Opened = SHORTCUT.BU_Shortcut_Opened
    @JvmField val Reports_Shortcut_Opened = SHORTCUT.Reports_Shortcut_Opened

    /**
     * Quick Settings tile events come as tapped, added and removed sets. Each set has one entry
     * per tile: Budget, BU, Anomaly and Governance.
     */
    @JvmField val Configure_Budget_Tile_Tapped = QUICK_SETTINGS_TILE.Configure_Budget_Tile_Tapped
    @JvmField val Configure_BU_Tile_Tapped = QUICK_SETTINGS_TILE.Configure_BU_Tile_Tapped
    @JvmField val Configure_Anomaly_Tile_Tapped = QUICK_SETTINGS_TILE.Configure_Anomaly_Tile_Tapped
    @JvmField val Configure_Governance_Tile_Tapped = QUICK_SETTINGS_TILE.Configure_Governance_Tile_Tapped

    @JvmField val Configure_Budget_Tile_Added = QUICK_SETTINGS_TILE.Configure_Budget_Tile_Added
    @JvmField val Configure_BU_Tile_Added = QUICK_SETTINGS_TILE.Configure_BU_Tile_Added
    @JvmField val Configure_Anomaly_Tile_Added = QUICK_SETTINGS_TILE.Configure_Anomaly_Tile_Added
    @JvmField val Configure_Governance_Tile_Added = QUICK_SETTINGS_TILE.Configure_Governance_Tile_Added

    @JvmField val Configure_Budget_Tile_Removed = QUICK_SETTINGS_TILE.Configure_Budget_Tile_Removed
    @JvmField val Configure_BU_Tile_Removed = QUICK_SETTINGS_TILE.Configure_BU_Tile_Removed
    @JvmField val Configure_Anomaly_Tile_Removed = QUICK_SETTINGS_TILE.Configure_Anomaly_Tile_Removed
    @JvmField val Configure_Governance_Tile_Removed = QUICK_SETTINGS_TILE.Configure_Governance_Tile_Removed

    /**
     * A single event shared by all tiles; it is not split per tile.
     */
    @JvmField val Tile_Tapped_On_Lock_Screen = QUICK_SETTINGS_TILE.Tile_Tapped_On_Lock_Screen

    // Deep-link events
    @JvmField val Link_Received = DEEP_LINK_EVENTS.Link_Received
    /**
     * Deep-link events from `DEEP_LINK_EVENTS`; the object only exposes them and does not decide
     * when each is sent.
     */
    @JvmField val Rejected_Untrusted_Host = DEEP_LINK_EVENTS.Rejected_Untrusted_Host
    @JvmField val Dispatched_Tab = DEEP_LINK_EVENTS.Dispatched_Tab

    // Widget events
    @JvmField val Widget_Data_Fetch_Failed = WIDGET_EVENTS.Data_Fetch_Failed
    /**
     * Widget fields carry a `Widget_` prefix that their ZAEvents members lack
     * (`WIDGET_EVENTS.No_Network`). This keeps them apart from `Module_No_Network`, which reads
     * `MODULE_EVENTS.No_Network`.
     */
    @JvmField val Widget_No_Network = WIDGET_EVENTS.No_Network
    @JvmField val Widget_Not_Signed_In = WIDGET_EVENTS.Not_Signed_In
    @JvmField val Widget_Added = WIDGET_EVENTS.Added
    @JvmField val Widget_Removed = WIDGET_EVENTS.Removed
    @JvmField val Widget_Type_Changed = WIDGET_EVENTS.Type_Changed
    @JvmField val Widget_Edit_Tapped = WIDGET_EVENTS.Edit_Tapped
    @JvmField val Widget_Refresh_Tapped = WIDGET_EVENTS.Refresh_Tapped
    @JvmField val Widget_Checks_Opened = WIDGET_EVENTS.Checks_Opened
    @JvmField val Widget_Shortcut_Tapped = WIDGET_EVENTS.Shortcut_Tapped
    @JvmField val Widget_Sign_In_Tapped = WIDGET_EVENTS.Sign_In_Tapped

    // Module events
    @JvmField val Module_No_Network = MODULE_EVENTS.No_Network
    /**
     * The cancel events come from the same `MODULE_EVENTS` group as `Module_No_Network` but take
     * no custom props here.
     */
    @JvmField val Admin_Cancel_Tapped = MODULE_EVENTS.Admin_Cancel_Tapped
    @JvmField val Reports_Cancel_Tapped = MODULE_EVENTS.Reports_Cancel_Tapped

    /**
     * Custom helper for widget events so callers can pass only the
     * props they have in hand. Any null entry is dropped; with no
     * props left the plain event is sent.
     */
    fun sendWidgetEvent(
        event: String,
        widgetType: String?,
        tile: String? = null,
        section: String? = null
    ) {
        // A `HashMap` is built because `sendEventWithCustomProps` accepts only that type. Keys are
        // added only for non-null arguments, so the map holds zero to three entries.
        val props = HashMap<String, Any>()
        widgetType?.let { props["widgetType"] = it }
        tile?.let { props["tile"] = it }
        section?.let { props["section"] = it }

        // For example, `sendWidgetEvent(Widget_Added, "small")` yields `{widgetType=small}` and
        // takes the custom-props path. `sendWidgetEvent(Widget_Refresh_Tapped, null)` leaves the
        // map empty and sends the bare event.
        if (props.isEmpty()) {
            sendEvent(event)
        } else {
            sendEventWithCustomProps(event, props)
        }
    }

    /**
     * Custom helper for [Module_No_Network] so call sites read as a single
     * line. `module` names the failing module and `isAddModule` tells
     * whether the failure came from the Add flow or the main-fetch flow.
     */
    fun sendModuleNoNetwork(module: String, isAddModule: Boolean) {
        // `isAddModule` is stored as a boxed Boolean under the `Any` value type. For example,
        // `sendModuleNoNetwork("Reports", false)` sends `Module_No_Network` with `{module=Reports,
        // isAddModule=false}`.
        sendEventWithCustomProps(
            Module_No_Network,
            hashMapOf<String, Any>(
                "module" to module,
                "isAddModule" to isAddModule
            )
        )
    }

    /**
     * Public entry point for callers that build their own props map; it forwards the event and map
     * unchanged to the private sender.
     */
    fun sentEventToAppticsWithCustomProps(
        event: String,
        custom_props: HashMap<String, Any>
    ){
        sendEventWithCustomProps(event,custom_props)

    }

    /**
     * Public entry point for an event with no props; it adds nothing of its own before delegating.
     */
    fun sendEventToApptics(
        event: String
    ){
        sendEvent(event)
    }

    private fun sendEventWithCustomProps(
        event: String,
        custom_props: HashMap<String, Any>
    ) {
        // Apptics receives the event first; the log line is written only after `addEvent` returns.
        AppticsEvents.addEvent(event,custom_props)
        val logLevel = Log.INFO
        // The map is rendered with `HashMap.toString`, so the line reads like `Event : <event>
        // {tile=..., widgetType=...}`, with keys in hash-map iteration order rather than insertion
        // order.
        AppticsLogs.writeLog("Event : $event $custom_props", logLevel)
    }

    private fun sendEvent(
        event: String
    ) {
        // Uses the no-props overload of `addEvent`; empty prop maps from `sendWidgetEvent` end up
        // here instead of being sent as an empty map.
        AppticsEvents.addEvent(event)
        val logLevel = Log.INFO
        // Unlike the props variant, the logged line holds only the event name.
        AppticsLogs.writeLog("Event : $event", logLevel)
    }
}
