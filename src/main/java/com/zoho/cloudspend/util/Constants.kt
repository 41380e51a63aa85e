/*
 * Gathers the app's fixed string and number values in one stateless object, with nested interfaces
 * whose companion objects group them by area. The areas are preference and intent keys, screen
 * titles, server domains, deep-link paths, notification fields, widget cache and API field names,
 * and timing limits. Every member except the last list is a const val, so its value is copied into
 * each place that reads it at compile time. Several names are aliases of earlier constants, so
 * those pairs always carry the same text.
 */
package com.zoho.cloudspend.util

/**
 * A singleton with no mutable fields, so members can be read from any thread in any order.
 */
object Constants {
    /**
     * The trailing space separates the scheme word from the token appended after it; trimming it
     * would run the two together.
     */
    const val oAuthHeader = "Zoho-oauthtoken "
    const val authorization = "Authorization"
    const val method = "method"
    const val msg = "msg"
    const val admin = "Admin"
    const val budget = "Budget"
    const val entity = "entityFor"
    const val checks = "Checks"
    const val exception = "Exception"

    const val fcmStatus = "FCM_Status"
    const val success = "success"

    const val message = "message"
    const val loggedIn = "logged_in"
    const val add = "Add"
    const val addInfo = "addInfo"
    const val summaryTile = "summaryTile"
    const val addAccount = "Integrate Account"
    const val addAnomaly = "Configure Anomaly"
    const val addBU = "Configure Business Account"
    const val addChecks = "Configure Budget"
    const val addGovernance = "Configure Governance"
    const val reports = "Reports"
    const val privacy = "Privacy"
    const val terms = "Terms"
    const val accounts = "Accounts"
    const val businessUnit = "Business Units"
    /**
     * Only a host label with its trailing dot, with no scheme and no domain.
     */
    const val zoho_url = "accounts."
    const val loggedOutMsg = "You have been logged out"
    const val iamDarkMode = "darkmode"
    const val iamServiceLanguage = "service_language"

    const val deviceAndAppDetails = "Device and App details"
    const val userDetails = "User details"
    const val zuid = "zuid"
    const val uid = "uid"
    const val email = "email"
    const val userAgent = "user_agent"
    const val data = "data"

    const val orgId = "org_id"
    const val roleId = "role_id"
    const val theme = "theme"
    const val emptyString = ""
    const val dark = "dark"
    const val light = "light"
    const val budgetId = "budget_id"
    const val more = "More"
    const val baseDomainPtr = "baseDomainPtr"
    const val isFreeUser = "isFreeUser"
    const val isRoleKnown = "isRoleKnown"
    /**
     * An Int role value, unlike roleId, which is the key name "role_id"; compare role numbers
     * against this pair, not against roleId.
     */
    const val userRoleId = 11
    const val adminRoleId = 12
    const val webPath = "webPath"
    const val toRegisterNotifications = "toRegisterNotifications"
    const val isZodoor = "isZodoor"
    const val isZohoCorp = "isZohoCorp"
    const val isZohoTest = "isZohoTest"
    const val language = "l"
    const val notificationEnabled: String = "notificationEnabled"
    const val CloudSpendNotifications = "CloudSpend Notification"
    const val isPlayServiceAvailable = "isPlayServiceAvailable"
    const val isFromShortcut = "isFromShortcut"
    /**
     * If used as a preferences file name, changing this text would make reads go to a different
     * store that lacks the values already saved.
     */
    const val SHARED_PREFERENCE_NAME="CloudSpend_Pref"


    const val timezone = "timezone"
    const val hideSignup = "hide_signup"
    const val hideFS = "hide_fs"
    const val isCsFreeUser = "is_cs_free_user"
    const val isSessionCheckNeeded = "isSessionCheckNeeded"
    const val isReadOnly = "isReadOnly"
    const val httpsScheme = "https"
    const val isDarkTheme = "isDarkTheme"
    const val budgetName = "budgetName"
    const val budgetLimit = "budgetLimit"
    const val budgetExceededBy = "budgetExceededBy"
    const val messageDataForLanguage: String = "messageDataForLanguage"
    const val notificationMessage: String = "notification_message"

    /**
     * Upper-case values, so an exact, case-sensitive comparison with "budget" would not match
     * budget_notification_entity.
     */
    const val budget_notification_entity :String="BUDGET"
    const val governance_notification_entity :String="GOVERNANCE"
    const val anomaly_notification_entity :String="ANOMALY"
    const val governanceCheckId :String="governance_check_id"
    const val anomalyId :String="anomaly_id"

    /**
     * Three of these ids share text with earlier constants: "Reports" equals reports, "Budget"
     * equals budget and "Accounts" equals accounts. "BU" matches no other constant.
     */
    const val reportsShortcutId : String = "Reports"
    const val budgetShortcutId : String = "Budget"
    const val accountsShortcutId : String = "Accounts"
    const val buShortcutId: String = "BU"
    const val reportsDisabled: String = "Reports Disabled"
    const val budgetDisabled: String = "Budget Disabled"
    const val accountsDisabled: String = "Accounts Disabled"
    const val buDisabled: String = "Business Unit Disabled"
    const val badge: String = "badge"
    const val FROM_NOTIFICATIONS = "from_notifications"
    const val budgetNotificationDetailView : String = "Budget Details"
    const val governanceNotificationDetailView : String = "Governance Details"
    const val screen = "screen"
    /**
     * The four-letter text, not Kotlin null; a template such as "$x" with a null x produces
     * exactly this string, so it can catch values that became text from null.
     */
    const val nullString = "null"

    const val anomalyNotificationDetailView: String = "Anomaly Details"

    const val htmlMimeType = "text/html"

    // Screen keys of the title-bar WebView page (WebviewScreenWithTitle), named as that page reads
    // them; each is the same text as its lower-case look-alike above.
    const val ANOMALY_DETAILS = anomalyNotificationDetailView
    /**
     * Each alias is fixed to its source at compile time, so editing addChecks also changes
     * BUDGET_ADD to the same text. The budget and governance aliases take the checks and
     * governance wording, e.g. AUTOMATION_ADD is "Configure Governance".
     */
    const val BUDGET_DETAILS = budgetNotificationDetailView
    const val AUTOMATION_DETAILS = governanceNotificationDetailView
    const val ACCOUNTS_ADD = addAccount
    const val BUSINESSUNIT_ADD = addBU
    const val BUDGET_ADD = addChecks
    const val ANOMALY_ADD = addAnomaly
    const val AUTOMATION_ADD = addGovernance
    const val REPORTS_DASHBOARD = reports
    const val ADMIN_Dashboard = admin
    const val TERMS = terms
    const val PRIVACY = privacy

    /**
     * Property key names; widgetType has the same text as Widget.EXTRA_TYPE, "widgetType", while
     * TILE_WIDGET is only "widget".
     */
    interface AppticsProps {
        companion object {
            const val TILE_WIDGET = "widget"
            const val tile = "tile"
            const val module = "module"
            const val section = "section"
            const val isAddModule = "isAddModule"
            const val widgetType = "widgetType"
        }
    }

    /**
     * Lower snake_case ids for the five configure actions, compared as exact strings;
     * configureChecks pairs in wording with addChecks, whose text says Budget.
     */
    interface Identifiers {
        companion object {
            const val configureBusinessUnit = "configure_business_unit"
            const val configureChecks = "configure_checks"
            const val integrateAccount = "integrate_account"
            const val configureGovernance = "configure_governance"
            const val configureAnomaly = "configure_anomaly"
        }
    }

    /**
     * The DEFAULT_* and *_SERVER_URL_* values are full https origins with no trailing slash.
     * SITE24X7_LOCAL_DOMAIN_BASE and the BASE_DOMAIN_* values are suffixes that start with a dot,
     * ready to follow a host label.
     */
    interface ServerNames {
        companion object {
            const val DEFAULT_BASE_DOMAIN = "https://www.site24x7.com"
            const val DEFAULT_ME_DOMAIN = "https://www.manageengine.com"
            const val DEFAULT_ZOHO_DOMAIN = "https://www.zoho.com"
            const val DEFAULT_CONTACTS_DOMAIN = "https://contacts.zoho.com"

            const val DEFAULT_LOCAL_BASE_DOMAIN = "https://app.dev-monitor.example"
            const val SITE24X7_LOCAL_DOMAIN_BASE = ".dev-monitor.example"

            const val IAM_SERVER_URL_LOCAL = "https://accounts.dev-auth.example"
            const val CID_LOCAL = "YOUR_LOCAL_CLIENT_ID"

            const val IAM_SERVER_URL_LIVE = "https://accounts.zoho.com"
            const val CID_LIVE = "YOUR_LIVE_CLIENT_ID"

            const val BASE_DOMAIN_US = ".zoho.com"
            const val BASE_DOMAIN_EU = ".zoho.eu"
            const val BASE_DOMAIN_IN = ".zoho.in"
            const val BASE_DOMAIN_CN = ".zoho.com.cn"
            const val BASE_DOMAIN_AU = ".zoho.com.au"
        }
    }

    /**
     * WEB_LINK_PREFIX and MOBILE_PREFIX both extend WEB_PATH_PREFIX and differ only before the
     * '#'. PAGE_* paths start with '/', so WEB_LINK_PREFIX + PAGE_ADMIN_DASHBOARD gives
     * "/cs/cost/#/admin/dashboard". SEGMENT_* and SECTION_* carry no slash.
     */
    interface DeepLink {
        companion object {
            const val WEB_LINK_PREFIX = "/cs/cost/#"
            const val MOBILE_PREFIX = "/cs/cost/mobileapp#"
            const val WEB_PATH_PREFIX = "/cs/cost"

            const val SEGMENT_ADD = "add"
            const val SEGMENT_ACCOUNT = "account"
            const val SEGMENT_SCHEDULE_REPORT = "scheduleReport"

            const val SECTION_ADMIN = "admin"
            const val SECTION_ACCOUNTS = "accounts"
            const val SECTION_CHECKS = "checks"
            const val SECTION_COST_CENTERS = "costCenters"
            const val SECTION_BUSINESS_UNITS = "businessUnits"
            const val SECTION_REPORTS = "reports"

            const val PAGE_UNAUTHORISED = "/static/unauth"
            const val PAGE_ADMIN_DASHBOARD = "/admin/dashboard"
            const val PAGE_ACCOUNTS_DASHBOARD = "/accounts/dashboard"
            const val PAGE_CHECKS_DASHBOARD = "/checks/dashboard/dashboard"
            const val PAGE_COST_CENTERS_DASHBOARD = "/costCenters/dashboard"
            const val PAGE_BUSINESS_UNITS_DASHBOARD = "/businessUnits/dashboard"
            const val PAGE_REPORTS_CONTENT = "/reports/content"
        }
    }

    /**
     * camelCase payload keys; anomalyId here is "anomalyId", not the top-level "anomaly_id", so
     * the two are not interchangeable.
     */
    interface NotificationConstants {
        companion object {
            const val mid  :String="mid"
            const val notifiedTime  :String="notifiedTime"
            const val message:String="message"
            const val readStatus  :String="readStatus"
            const val isEntityExist  :String="isEntityExist"
            const val entityId  :String="entityId"
            const val anomalyId  :String="anomalyId"
        }
    }

    /**
     * The id is reverse-domain text kept apart from the shown name "Default".
     */
    interface Channels {
        companion object {
            const val default_channel_id = "com.zoho.cloudspend.default"
            const val default_channel_name = "Default"
        }
    }

    /**
     * The group id is the channel id with ".group" appended.
     */
    interface Groups {
        companion object {
            const val default_group_id = "com.zoho.cloudspend.default.group"
            const val default_group_name = "Default"
        }
    }

    /**
     * TOTAL's text is "low", not "total", so code reading TOTAL sends and matches "low".
     */
    interface SummaryTile {
        companion object {
            const val DANGER = "danger"
            const val SAFE = "safe"
            const val TOTAL = "low"
            const val WARNING = "warning"
        }
    }

    interface WebViewLoad {
        companion object {
            /**
             * Both timeouts are in milliseconds: 15 s and 6 s. A text zoom of 100 percent leaves
             * page text at its normal size.
             */
            const val LOADER_TIMEOUT_MS = 15_000L
            const val REQUESTED_PAGE_TIMEOUT_MS = 6_000L
            const val TEXT_ZOOM_PERCENT = 100

            /**
             * The %s must be filled (e.g. by String.format) with a CSS class name before running.
             * The script checks every 250 ms for an element with classes cs-circle and that class.
             * When found, it stops polling and clicks the element unless it already has 'fill'. It
             * gives up once the miss count passes 80, i.e. after 81 ticks, about 20.25 s. The
             * wrapping function keeps n and t out of page globals.
             */
            const val SELECT_SUMMARY_TILE_JS =
                "(function(){var n=0,t=setInterval(function(){var e=document.querySelector('.cs-circle.%s');if(e){clearInterval(t);if(!e.classList.contains('fill')){e.click();}}else if(++n>80){clearInterval(t);}},250);})();"
            /**
             * Centres the focused element vertically; the guard makes it do nothing when there is
             * no active element.
             */
            const val SCROLL_FOCUSED_INTO_VIEW_JS =
                "if(document.activeElement){document.activeElement.scrollIntoView({block:'center'});}"
        }
    }

    /**
     * camelCase cache keys; checksId here is "checksId", while WidgetApi.checksId is "checks_id",
     * so cached and API forms need separate keys.
     */
    interface WidgetCache {
        companion object {
            const val kind = "kind"
            const val type = "type"
            const val count = "count"
            const val fetchedAt = "fetchedAt"
            const val stats = "stats"
            const val rows = "rows"
            const val listIndex = "listIndex"
            const val title = "title"
            const val label = "label"
            const val primary = "primary"
            const val secondaryId = "secondaryId"
            const val tone = "tone"
            const val trailing = "trailing"
            const val footLeft = "footLeft"
            const val footRight = "footRight"
            const val checksId = "checksId"
            const val progress = "progress"
            const val arrow = "arrow"
        }
    }

    interface Widget {
        companion object {
            /**
             * Lower-case type names listed in the same order as LEGACY_LIST_BUDGET,
             * LEGACY_LIST_ANOMALY and LEGACY_LIST_GOVERNANCE (1, 2, 3).
             */
            const val TYPE_BUDGET = "budget"
            const val TYPE_ANOMALY = "anomaly"
            const val TYPE_GOVERNANCE = "governance"

            const val ACTION_PREFIX = "com.zoho.cloudspend.widget.action"
            /**
             * Templates of const values are still constants. ACTION_CHECKS becomes
             * "com.zoho.cloudspend.widget.action.CHECKS_", and its trailing underscore expects a
             * suffix; ACTION_SECTION works the same way. ACTION_SIGN_IN is complete as it stands.
             */
            const val ACTION_CHECKS = "${ACTION_PREFIX}.CHECKS_"
            const val ACTION_SIGN_IN = "${ACTION_PREFIX}.SIGN_IN"
            const val ACTION_SECTION = "${ACTION_PREFIX}.SECTION_"
            const val GLANCE_ACTION_SCHEME = "glance-action"
            const val EXTRA_STAT = "widgetStat"

            const val KEY_APP_WIDGET_IDS = "app_widget_ids"
            const val KEY_FROM_HOST = "from_host"
            const val EXTRA_TYPE = "widgetType"

            /**
             * Ends with '/', so appending a widget id such as 42 yields the prefix followed
             * directly by "42". The three defaults below agree with each other: USD, en-US and
             * "$".
             */
            const val CONFIGURE_URI_PREFIX = "cloudspend://widget/configure/"
            const val DEFAULT_CURRENCY = "USD"
            const val DEFAULT_LOCALE_TAG = "en-US"
            const val DEFAULT_CURRENCY_SYMBOL = "$"
            const val MAX_ROWS = 10

            // Worker enqueue tags/names.
            const val TAG_ALL = "checks_widget_all"
            const val TAG_ONE_TIME = "checks_widget_one_time"
            /**
             * With a widget id of 7 appended, the tag reads "checks_widget_id_7".
             * UNIQUE_ID_SEPARATOR ":" is the text that can join a unique name to such an id.
             */
            const val TAG_WIDGET_ID_PREFIX = "checks_widget_id_"
            const val UNIQUE_PERIODIC = "checks_widget_periodic_refresh"
            const val UNIQUE_ONE_TIME = "checks_widget_refresh_now"
            const val UNIQUE_LATER = "checks_widget_refresh_later"
            const val UNIQUE_WHEN_ONLINE = "checks_widget_refresh_when_online"
            const val UNIQUE_ID_SEPARATOR = ":"

            /**
             * Units follow the suffix: FETCH_TIMEOUT_MS and MIN_LOADING_MS are milliseconds, the
             * *_SECONDS values are seconds and PERIOD_MINUTES is minutes. MAX_RETRIES and
             * OFFLINE_RETRIES are counts. Mixing the units is off by a factor of 1000 or 60.
             */
            const val FETCH_TIMEOUT_MS = 45_000L
            const val MAX_RETRIES = 2
            const val MIN_LOADING_MS = 800L
            const val PERIOD_MINUTES = 30L
            const val RESTRICTED_RETRY_SECONDS = 60L
            const val RATE_LIMIT_DELAY_SECONDS = 75L
            const val UNCONFIGURED_DELAY_SECONDS = 90L
            const val OFFLINE_RETRIES = 6
            /**
             * RESULT_TTL_MS (30,000 ms) and BACKOFF_SECONDS (30 s) both come to 30 seconds, but in
             * different units.
             */
            const val RESULT_TTL_MS = 30_000L
            const val BACKOFF_SECONDS = 30L

            const val PACKAGE_URI_PREFIX = "package:"

            // Compact (K/M) threshold; sub-unit precision only below COMPACT_TWO_DECIMALS_BELOW.
            const val COMPACT_AMOUNT_FROM = 100_000.0
            const val COMPACT_TWO_DECIMALS_BELOW = 1_000.0
            const val AMOUNT_FORMAT_WHOLE = "%,.0f"
            const val AMOUNT_FORMAT_CENTS = "%,.2f"

            // Cached widget payload and request state.
            const val PREF_TYPE = "checks_widget_type"
            const val PREF_PAYLOAD = "checks_widget_payload"
            const val PREF_STATUS = "checks_widget_status"

            // Legacy widget list type values.
            const val LEGACY_LIST_BUDGET = 1
            const val LEGACY_LIST_ANOMALY = 2
            const val LEGACY_LIST_GOVERNANCE = 3
        }
    }

    interface WidgetApi {
        companion object {
            /**
             * Response field names, mostly snake_case; inControl and nearBreached are camelCase
             * and must match exactly.
             */
            const val errorCode = "error_code"
            const val status = "status"
            const val currencyUnicode = "currency_unicode"
            const val currencyLocale = "currency_locale"
            const val summary = "summary"
            const val total = "total"
            const val displayCurrency = "display_currency"
            const val values = "values"

            const val spending = "spending"

            const val checksName = "checks_name"
            const val percent = "percent"
            const val inControl = "inControl"
            const val nearBreached = "nearBreached"
            const val breached = "breached"
            const val budgetName = "budget_name"
            const val budgetValue = "budget_value"
            const val currentValue = "current_value"
            const val lastCheckedTimestamp = "last_checked_timestamp"
            const val threshold = "threshold"
            const val occurrences = "occurrences"
            const val lastDetectedTimestamp = "last_detected_timestamp"
            const val lastDetectedTime = "last_detected_time"
            const val remaining = "remaining"
            const val checksId = "checks_id"
            const val period = "period"
            const val code = "code"
            const val id = "id"

            // Numeric status values.
            const val STATUS_BREACHED = "breached"
            const val GOVERNANCE_COMPLIANT = 1
            const val GOVERNANCE_NON_COMPLIANT = 2
            const val GOVERNANCE_SUSPENDED = 5
            const val ANOMALY_NONE = 0
            const val ANOMALY_OPEN = 1
            const val ANOMALY_FALSE_POSITIVE = 2
            const val ANOMALY_ACKNOWLEDGED = 3
            const val ANOMALY_STATUS_ACTIVE = 1
            const val BREACHED_PERCENT = 100

            // last_checked_timestamp value for a check that has never run.
            const val UNCHECKED_TIMESTAMP = "0"

            /**
             * 429 and 400 are the standard HTTP codes for too many requests and bad request.
             * RATE_LIMIT_MESSAGE is lower-case text and matches only text with the same case.
             */
            const val HTTP_TOO_MANY_REQUESTS = 429
            const val HTTP_BAD_REQUEST = 400
            const val RATE_LIMIT_ERROR_CODE = 1115
            const val RATE_LIMIT_MESSAGE = "maximum number of requests"
            const val DEFAULT_LIST_INDEX = 0
            const val UNEXPECTED_RESPONSE = "Unexpected response"

            // Legacy widget list account type values.
            val LEGACY_ACCOUNT_TYPES = listOf(0, 1, 2, 3, 4)
        }
    }
}
