/*
 * Holds fixed event identifiers grouped by area of the app. Each is a string made of the event
 * name, a hyphen and the name of the nested object that contains it. The nested objects are
 * singletons reached through the outer type, as in ZAEvents.NOTIFICATIONS.Budget_Tapped, and they
 * share no state. Every value is declared with var, so an assignment anywhere replaces it for all
 * later readers. Nothing here reads or assigns them, so no call order applies.
 */
package com.zoho.apptics.analytics

/**
 * The class declares no members of its own and is abstract, so it is never instantiated; callers
 * reach the nested objects through the type name alone.
 */
abstract class ZAEvents {

    /**
     * Each value ends in "-ADD_EVENTS", matching this object's name; for Configure_Budgets_Tapped
     * the full string is "Configure_Budgets_Tapped-ADD_EVENTS".
     */
    object ADD_EVENTS {
        var Configure_Anomaly_Tapped = "Configure_Anomaly_Tapped-ADD_EVENTS"
        var Configure_BusinessUnit_Tapped = "Configure_BusinessUnit_Tapped-ADD_EVENTS"
        var Configure_Governance_Tapped = "Configure_Governance_Tapped-ADD_EVENTS"
        var Configure_Budgets_Tapped = "Configure_Budgets_Tapped-ADD_EVENTS"
        var Integrate_Account_Tapped = "Integrate_Account_Tapped-ADD_EVENTS"
    }

    /**
     * Three deep-link identifiers; the "-DEEP_LINK_EVENTS" suffix keeps them distinct from any
     * similarly named entry in another group.
     */
    object DEEP_LINK_EVENTS {
        var Link_Received = "Link_Received-DEEP_LINK_EVENTS"
        var Rejected_Untrusted_Host = "Rejected_Untrusted_Host-DEEP_LINK_EVENTS"
        var Dispatched_Tab = "Dispatched_Tab-DEEP_LINK_EVENTS"
    }

    /**
     * No_Network here yields "No_Network-MODULE_EVENTS", while the field of the same name in
     * WIDGET_EVENTS yields "No_Network-WIDGET_EVENTS", so the two stay separate strings even
     * though the property names match.
     */
    object MODULE_EVENTS {
        var No_Network = "No_Network-MODULE_EVENTS"
        var Admin_Cancel_Tapped = "Admin_Cancel_Tapped-MODULE_EVENTS"
        var Reports_Cancel_Tapped = "Reports_Cancel_Tapped-MODULE_EVENTS"
    }

    /**
     * Two navigation bar identifiers, each suffixed with "-NAVIGATION_BAR_EVENTS".
     */
    object NAVIGATION_BAR_EVENTS {
        var Notification_Tapped = "Notification_Tapped-NAVIGATION_BAR_EVENTS"
        var Settings_Tapped = "Settings_Tapped-NAVIGATION_BAR_EVENTS"
    }

    /**
     * The largest group, with twenty-four entries. Property names and string text agree character
     * for character, including spellings such as Recieved. Renaming a property without changing
     * its string, or the reverse, makes them diverge.
     */
    object NOTIFICATIONS {
        var Marked_All_As_Read = "Marked_All_As_Read-NOTIFICATIONS"
        var Play_Services_Not_Available_In_Device = "Play_Services_Not_Available_In_Device-NOTIFICATIONS"
        var Push_Notification_UnRegistration_Failed = "Push_Notification_UnRegistration_Failed-NOTIFICATIONS"
        var Push_Notifications_Not_Enabled_In_Device = "Push_Notifications_Not_Enabled_In_Device-NOTIFICATIONS"
        var Push_Notification_UnRegistered = "Push_Notification_UnRegistered-NOTIFICATIONS"
        var Push_Recieved_without_BudgetID = "Push_Recieved_without_BudgetID-NOTIFICATIONS"
        var InsID_Fetch_From_UserDefaults_failed = "InsID_Fetch_From_UserDefaults_failed-NOTIFICATIONS"
        var Android_FCM_ID_Received = "Android_FCM_ID_Received-NOTIFICATIONS"
        var Push_Notifications_Enabled_In_Device = "Push_Notifications_Enabled_In_Device-NOTIFICATIONS"
        var Mark_All_As_Read_Option_Clicked = "Mark_All_As_Read_Option_Clicked-NOTIFICATIONS"
        var Push_Notification_UnReg_Failed_As_Session_Expired = "Push_Notification_UnReg_Failed_As_Session_Expired-NOTIFICATIONS"
        var Push_Notification_Registration_Failed = "Push_Notification_Registration_Failed-NOTIFICATIONS"
        var Push_Recieved_with_BudgetID = "Push_Recieved_with_BudgetID-NOTIFICATIONS"
        var Device_Token_Fetch_From_UserDefaults_failed = "Device_Token_Fetch_From_UserDefaults_failed-NOTIFICATIONS"
        var Push_Notification_Received = "Push_Notification_Received-NOTIFICATIONS"
        var Installation_ID_Received = "Installation_ID_Received-NOTIFICATIONS"
        var Push_Notification_Registered = "Push_Notification_Registered-NOTIFICATIONS"
        var Get_Installation_ID_Failed = "Get_Installation_ID_Failed-NOTIFICATIONS"
        var Budget_Notification_Tapped = "Budget_Notification_Tapped-NOTIFICATIONS"
        var Governance_Notification_Tapped = "Governance_Notification_Tapped-NOTIFICATIONS"
        var Anomaly_Notification_Tapped = "Anomaly_Notification_Tapped-NOTIFICATIONS"
        /**
         * Budget_Tapped also exists in TAB_BAR_EVENTS; the value here is
         * "Budget_Tapped-NOTIFICATIONS", so code must name the containing object to pick the right
         * one.
         */
        var Budget_Tapped = "Budget_Tapped-NOTIFICATIONS"
        var Anomaly_Tapped = "Anomaly_Tapped-NOTIFICATIONS"
        var Governance_Tapped = "Governance_Tapped-NOTIFICATIONS"
    }

    /**
     * Entries come in one set of four per tile kind (Budget, BU, Anomaly, Governance) for each of
     * tapped, added and removed, plus one lock-screen entry, giving thirteen strings.
     */
    object QUICK_SETTINGS_TILE {
        var Configure_Budget_Tile_Tapped = "Configure_Budget_Tile_Tapped-QUICK_SETTINGS_TILE"
        var Configure_BU_Tile_Tapped = "Configure_BU_Tile_Tapped-QUICK_SETTINGS_TILE"
        var Configure_Anomaly_Tile_Tapped = "Configure_Anomaly_Tile_Tapped-QUICK_SETTINGS_TILE"
        var Configure_Governance_Tile_Tapped = "Configure_Governance_Tile_Tapped-QUICK_SETTINGS_TILE"

        var Configure_Budget_Tile_Added = "Configure_Budget_Tile_Added-QUICK_SETTINGS_TILE"
        var Configure_BU_Tile_Added = "Configure_BU_Tile_Added-QUICK_SETTINGS_TILE"
        var Configure_Anomaly_Tile_Added = "Configure_Anomaly_Tile_Added-QUICK_SETTINGS_TILE"
        var Configure_Governance_Tile_Added = "Configure_Governance_Tile_Added-QUICK_SETTINGS_TILE"

        var Configure_Budget_Tile_Removed = "Configure_Budget_Tile_Removed-QUICK_SETTINGS_TILE"
        var Configure_BU_Tile_Removed = "Configure_BU_Tile_Removed-QUICK_SETTINGS_TILE"
        var Configure_Anomaly_Tile_Removed = "Configure_Anomaly_Tile_Removed-QUICK_SETTINGS_TILE"
        var Configure_Governance_Tile_Removed = "Configure_Governance_Tile_Removed-QUICK_SETTINGS_TILE"

        var Tile_Tapped_On_Lock_Screen = "Tile_Tapped_On_Lock_Screen-QUICK_SETTINGS_TILE"
    }

    /**
     * Thirteen settings identifiers; logout has three separate entries (tapped, confirmation,
     * cancel), each with its own string.
     */
    object SETTINGS_EVENTS {
        var PrivacyPolicy_Tapped = "PrivacyPolicy_Tapped-SETTINGS_EVENTS"
        var Analytics_Tapped = "Analytics_Tapped-SETTINGS_EVENTS"
        var PushNotification_Tapped = "PushNotification_Tapped-SETTINGS_EVENTS"
        var Manage_Notifications_Tapped = "Manage_Notifications_Tapped-SETTINGS_EVENTS"
        var Appearance_Tapped = "Appearance_Tapped-SETTINGS_EVENTS"
        var LogOut_Confirmation_Tapped = "LogOut_Confirmation_Tapped-SETTINGS_EVENTS"
        var Tour_Tapped = "Tour_Tapped-SETTINGS_EVENTS"
        var Terms_Tapped = "Terms_Tapped-SETTINGS_EVENTS"
        var LogOut_Cancel_Tapped = "LogOut_Cancel_Tapped-SETTINGS_EVENTS"
        var Feedback_Tapped = "Feedback_Tapped-SETTINGS_EVENTS"
        var Theme_Tapped = "Theme_Tapped-SETTINGS_EVENTS"
        var LogOut_Tapped = "LogOut_Tapped-SETTINGS_EVENTS"
        var AboutUs_Tapped = "AboutUs_Tapped-SETTINGS_EVENTS"
    }

    /**
     * Four shortcut-opened identifiers, each suffixed with "-SHORTCUT".
     */
    object SHORTCUT {
        var Budgets_Shortcut_Opened = "Budgets_Shortcut_Opened-SHORTCUT"
        var Accounts_Shortcut_Opened = "Accounts_Shortcut_Opened-SHORTCUT"
        var BU_Shortcut_Opened = "BU_Shortcut_Opened-SHORTCUT"
        var Reports_Shortcut_Opened = "Reports_Shortcut_Opened-SHORTCUT"
    }

    /**
     * TAB_BAR_ADD_EVENTS and TAB_BAR_EVENTS are separate objects, so their suffixes differ even
     * though both names begin with TAB_BAR.
     */
    object TAB_BAR_ADD_EVENTS {
        var Current_View_Fetch_Failed = "Current_View_Fetch_Failed-TAB_BAR_ADD_EVENTS"
    }

    object TAB_BAR_EVENTS {
        var Main_View_Fetch_Failed = "Main_View_Fetch_Failed-TAB_BAR_EVENTS"
        var More_Tapped = "More_Tapped-TAB_BAR_EVENTS"
        var Reports_Tapped = "Reports_Tapped-TAB_BAR_EVENTS"
        var Checks_Tapped = "Checks_Tapped-TAB_BAR_EVENTS"
        var Add_Tapped = "Add_Tapped-TAB_BAR_EVENTS"
        var Budget_Tapped = "Budget_Tapped-TAB_BAR_EVENTS"
        var Admin_Tapped = "Admin_Tapped-TAB_BAR_EVENTS"
        var Accounts_Tapped = "Accounts_Tapped-TAB_BAR_EVENTS"
        var BusinessUnit_Tapped = "BusinessUnit_Tapped-TAB_BAR_EVENTS"
    }

    /**
     * The only timer identifier; its value is "StartAndEndTimedEvent-TIMER_EVENTS".
     */
    object TIMER_EVENTS {
        var StartAndEndTimedEvent = "StartAndEndTimedEvent-TIMER_EVENTS"
    }

    /**
     * Five identifiers for sign-in and sign-out outcomes, each ending in "-USER_ACTIONS".
     */
    object USER_ACTIONS {
        var Logged_In_As_Cost_User = "Logged_In_As_Cost_User-USER_ACTIONS"
        var Un_Authorised_And_Logged_Out = "Un_Authorised_And_Logged_Out-USER_ACTIONS"
        var Logged_Out_Successfully = "Logged_Out_Successfully-USER_ACTIONS"
        var Logged_In_As_Cost_Admin = "Logged_In_As_Cost_Admin-USER_ACTIONS"
        var Logged_In_Successfully = "Logged_In_Successfully-USER_ACTIONS"
    }

    /**
     * A single catch-all warning identifier, "UnexpectedError-WARNING".
     */
    object WARNING {
        var UnexpectedError = "UnexpectedError-WARNING"
    }

    /**
     * Blank lines split this group into failures, widget lifecycle changes and taps inside the
     * widget; all share the "-WIDGET_EVENTS" suffix.
     */
    object WIDGET_EVENTS {

        var Data_Fetch_Failed = "Data_Fetch_Failed-WIDGET_EVENTS"
        var No_Network = "No_Network-WIDGET_EVENTS"
        var Not_Signed_In = "Not_Signed_In-WIDGET_EVENTS"

        var Added = "Added-WIDGET_EVENTS"
        var Removed = "Removed-WIDGET_EVENTS"
        var Type_Changed = "Type_Changed-WIDGET_EVENTS"

        var Edit_Tapped = "Edit_Tapped-WIDGET_EVENTS"
        var Refresh_Tapped = "Refresh_Tapped-WIDGET_EVENTS"
        var Checks_Opened = "Checks_Opened-WIDGET_EVENTS"
        var Shortcut_Tapped = "Shortcut_Tapped-WIDGET_EVENTS"
        var Sign_In_Tapped = "Sign_In_Tapped-WIDGET_EVENTS"
    }
}
