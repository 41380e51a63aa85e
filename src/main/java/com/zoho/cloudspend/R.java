package com.zoho.cloudspend;

public final class R {
  private R() {}

  public static final class color {
    public static final int appColor = 2131099678;

    public static final int appColorBg = 2131099679;

    public static final int appColorDark = 2131099680;

    public static final int black = 2131099727;

    public static final int blue = 2131099729;

    public static final int buttonTextColor = 2131099741;

    public static final int colorPrimary = 2131099752;

    public static final int dark_gray = 2131099764;

    public static final int dark_mode_surface = 2131099765;

    public static final int green = 2131099852;

    public static final int grey = 2131099853;

    public static final int ic_launcher_background = 2131099860;

    public static final int normal_text = 2131100704;

    public static final int onboarding_status_bar = 2131100707;

    public static final int semi_white = 2131100728;

    public static final int sso_privacy_policy_accept_background = 2131100750;

    public static final int sso_privacy_policy_check_box_color = 2131100751;

    public static final int surfaceColor = 2131100758;

    public static final int transparent = 2131100768;

    public static final int white = 2131100771;

    public static final int widget_breached = 2131100772;

    public static final int widget_configured = 2131100773;

    public static final int widget_in_control = 2131100774;

    public static final int widget_near_breach = 2131100775;

    public static final int widget_surface_dark = 2131100776;

    public static final int widget_surface_light = 2131100777;

    private color() {}
  }

  public static final class dimen {
    public static final int on_boarding_description_size = 2131166309;

    public static final int on_boarding_header_size = 2131166310;

    private dimen() {}
  }

  public static final class drawable {
    public static final int bg_gradient = 2131230858;

    public static final int checks_widget_preview = 2131230868;

    public static final int fifth_onboarding_image = 2131230907;

    public static final int fifth_onboarding_image_dark = 2131230908;

    public static final int first_onboarding_image = 2131230911;

    public static final int first_onboarding_image_dark = 2131230912;

    public static final int fourth_onboarding_image = 2131230913;

    public static final int fourth_onboarding_image_dark = 2131230914;

    public static final int ic_about_us = 2131230946;

    public static final int ic_accounts = 2131230947;

    public static final int ic_accounts_add = 2131230948;

    public static final int ic_add = 2131230949;

    public static final int ic_admin = 2131230950;

    public static final int ic_admin_dark = 2131230951;

    public static final int ic_analytics = 2131230952;

    public static final int ic_anomaly_add = 2131230953;

    public static final int ic_bu = 2131230955;

    public static final int ic_bu_add = 2131230956;

    public static final int ic_budget = 2131230957;

    public static final int ic_budget_add = 2131230958;

    public static final int ic_checks = 2131230965;

    public static final int ic_checks_add = 2131230966;

    public static final int ic_checks_anomaly = 2131230967;

    public static final int ic_checks_budget = 2131230968;

    public static final int ic_checks_governance = 2131230969;

    public static final int ic_cs_notification = 2131230973;

    public static final int ic_dark_theme = 2131230974;

    public static final int ic_facebook = 2131230978;

    public static final int ic_feedback = 2131230979;

    public static final int ic_governance_add = 2131230980;

    public static final int ic_language = 2131230982;

    public static final int ic_launcher_about_us = 2131230983;

    public static final int ic_launcher_about_us_dark = 2131230984;

    public static final int ic_launcher_background = 2131230985;

    public static final int ic_launcher_foreground = 2131230986;

    public static final int ic_logout = 2131230988;

    public static final int ic_mark_all_read = 2131230992;

    public static final int ic_more = 2131230994;

    public static final int ic_no_data = 2131231000;

    public static final int ic_notification_alert_info = 2131231001;

    public static final int ic_notification_settings = 2131231002;

    public static final int ic_notification_settings_2 = 2131231003;

    public static final int ic_notifications = 2131231004;

    public static final int ic_privacy_policy = 2131231009;

    public static final int ic_reports = 2131231010;

    public static final int ic_reports_add = 2131231011;

    public static final int ic_reports_dark = 2131231012;

    public static final int ic_settings = 2131231014;

    public static final int ic_terms_of_services = 2131231016;

    public static final int ic_tour = 2131231017;

    public static final int ic_twitter = 2131231018;

    public static final int ic_unread = 2131231019;

    public static final int ic_widget_admin = 2131231020;

    public static final int ic_widget_arrow_down = 2131231021;

    public static final int ic_widget_arrow_up = 2131231022;

    public static final int ic_widget_checks = 2131231023;

    public static final int ic_widget_edit = 2131231024;

    public static final int ic_widget_error = 2131231025;

    public static final int ic_widget_logo = 2131231026;

    public static final int ic_widget_refresh = 2131231027;

    public static final int ic_widget_reports = 2131231028;

    public static final int ic_widget_signin = 2131231029;

    public static final int ic_widget_wifi_off = 2131231030;

    public static final int no_internet = 2131231151;

    public static final int profile = 2131231168;

    public static final int second_onboarding_image = 2131231178;

    public static final int second_onboarding_image_dark = 2131231179;

    public static final int sixth_onboarding_image = 2131231181;

    public static final int sixth_onboarding_image_dark = 2131231182;

    public static final int splash_text = 2131231183;

    public static final int tabview_add = 2131231191;

    public static final int third_onboarding_image = 2131231193;

    public static final int third_onboarding_image_dark = 2131231194;

    public static final int widget_circle_bg = 2131231200;

    public static final int widget_dot = 2131231201;

    public static final int widget_no_ripple = 2131231202;

    public static final int widget_surface_bg = 2131231203;

    public static final int widget_tile_bg = 2131231204;

    private drawable() {}
  }

  public static final class font {
    public static final int zoho_puvi = 2131296260;

    public static final int zoho_puvi_black = 2131296261;

    public static final int zoho_puvi_bold = 2131296262;

    public static final int zoho_puvi_extrabold = 2131296263;

    public static final int zoho_puvi_light = 2131296264;

    public static final int zoho_puvi_medium = 2131296265;

    public static final int zoho_puvi_regular = 2131296266;

    public static final int zoho_puvi_semibold = 2131296267;

    public static final int zoho_puvi_thin = 2131296268;

    private font() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131755008;

    public static final int ic_launcher_foreground = 2131755009;

    public static final int ic_launcher_round = 2131755010;

    private mipmap() {}
  }

  public static final class raw {
    public static final int loader = 2131886082;

    public static final int no_data = 2131886083;

    public static final int no_internet = 2131886084;

    private raw() {}
  }

  public static final class string {
    public static final int about_us = 2131951644;

    public static final int about_us_content = 2131951645;

    public static final int accounts_add = 2131951646;

    public static final int accounts_dashboard = 2131951647;

    public static final int admin_add = 2131951648;

    public static final int admin_dashboard = 2131951649;

    public static final int ago = 2131951650;

    public static final int analytics = 2131951651;

    public static final int anomaly_add = 2131951675;

    public static final int anomaly_details = 2131951676;

    public static final int anomaly_details_header = 2131951677;

    public static final int anomaly_exceed_notification = 2131951678;

    public static final int app_accessToken_notReceived_message = 2131951679;

    public static final int app_alert_enablePushNotification_message = 2131951680;

    public static final int app_alert_enablePushNotification_title = 2131951681;

    public static final int app_alert_login_failure_desc = 2131951694;

    public static final int app_alert_pleaseWait = 2131951682;

    public static final int app_common_button_title_back = 2131951683;

    public static final int app_name = 2131951695;

    public static final int app_notification_downloadingData = 2131951684;

    public static final int app_notification_fetchingData = 2131951685;

    public static final int app_notification_markingAllAsRead = 2131951686;

    public static final int app_notification_unableToDownload = 2131951687;

    public static final int app_settings_cell_darkMode = 2131951688;

    public static final int app_tabView_add_option_ScheduleReport = 2131951689;

    public static final int app_tabView_add_option_TagProfile = 2131951690;

    public static final int app_tabView_add_option_User = 2131951691;

    public static final int app_unknonError_message = 2131951692;

    public static final int app_view_aboutUs_appDescription = 2131951693;

    public static final int bu_add = 2131951763;

    public static final int bu_dashboard = 2131951764;

    public static final int budget_dashboard_list_api = 2131951765;

    public static final int budget_dashboard_summary_api = 2131951766;

    public static final int budget_details = 2131951767;

    public static final int budget_details_header = 2131951768;

    public static final int budget_exceed_notification = 2131951769;

    public static final int budgets_add = 2131951770;

    public static final int budgets_dashboard = 2131951771;

    public static final int c_id = 2131951772;

    public static final int cancel = 2131951780;

    public static final int checks_dashboard_legacy_api = 2131951784;

    public static final int checks_list_page = 2131951785;

    public static final int chinese_simp = 2131951786;

    public static final int choose_file = 2131951787;

    public static final int closeAccount = 2131951789;

    public static final int configure_anomaly = 2131951826;

    public static final int configure_budget = 2131951827;

    public static final int configure_business_unit = 2131951828;

    public static final int configure_checks = 2131951829;

    public static final int configure_cost_centers = 2131951830;

    public static final int configure_governance = 2131951831;

    public static final int cost_user_info = 2131951834;

    public static final int danish = 2131951835;

    public static final int dark_theme = 2131951836;

    public static final int days = 2131951837;

    public static final int default_web_client_id = 2131951841;

    public static final int english = 2131951843;

    public static final int enter_url = 2131951844;

    public static final int error = 2131951845;

    public static final int feedback = 2131951855;

    public static final int fewSecsAgo = 2131951856;

    public static final int french = 2131951864;

    public static final int gallery = 2131951865;

    public static final int gcm_defaultSenderId = 2131951866;

    public static final int german = 2131951870;

    public static final int google_api_key = 2131951874;

    public static final int google_app_id = 2131951875;

    public static final int google_crash_reporting_api_key = 2131951876;

    public static final int google_storage_bucket = 2131951877;

    public static final int governance_add = 2131951878;

    public static final int governance_details = 2131951879;

    public static final int governance_details_header = 2131951880;

    public static final int hours = 2131951882;

    public static final int iam_server_url = 2131951883;

    public static final int integrate_account = 2131951887;

    public static final int invalid_user = 2131951888;

    public static final int italy = 2131951889;

    public static final int japanese = 2131951891;

    public static final int language = 2131951892;

    public static final int light_theme = 2131951893;

    public static final int link_page_unavailable = 2131951894;

    public static final int logging_out = 2131951896;

    public static final int login = 2131951897;

    public static final int logout_alert_text = 2131951898;

    public static final int logout_alert_title = 2131951899;

    public static final int logout_success = 2131951900;

    public static final int mark_all_as_read = 2131951986;

    public static final int mark_all_read_alert_text = 2131951987;

    public static final int mark_all_read_alert_title = 2131951988;

    public static final int mark_all_read_notifications = 2131951989;

    public static final int mins = 2131952018;

    public static final int mobile_url_notifications = 2131952019;

    public static final int months = 2131952020;

    public static final int nederlands = 2131952096;

    public static final int new_notification_toast = 2131952097;

    public static final int no = 2131952098;

    public static final int no_access = 2131952099;

    public static final int no_anomaly_details = 2131952100;

    public static final int no_browser_found = 2131952101;

    public static final int no_budget_details = 2131952102;

    public static final int no_create_permission = 2131952103;

    public static final int no_create_permission_short = 2131952104;

    public static final int no_details_header = 2131952105;

    public static final int no_governance_details = 2131952106;

    public static final int no_internet = 2131952107;

    public static final int no_notifications = 2131952108;

    public static final int no_notifications_found = 2131952109;

    public static final int no_page_permission = 2131952110;

    public static final int notification_settings = 2131952112;

    public static final int notifications = 2131952113;

    public static final int ok = 2131952114;

    public static final int onboarding_fifth_description = 2131952115;

    public static final int onboarding_fifth_title = 2131952116;

    public static final int onboarding_first_description = 2131952117;

    public static final int onboarding_first_title = 2131952118;

    public static final int onboarding_fourth_description = 2131952119;

    public static final int onboarding_fourth_title = 2131952120;

    public static final int onboarding_second_description = 2131952121;

    public static final int onboarding_second_title = 2131952122;

    public static final int onboarding_sixth_description = 2131952123;

    public static final int onboarding_sixth_title = 2131952124;

    public static final int onboarding_third_description = 2131952125;

    public static final int onboarding_third_title = 2131952126;

    public static final int one_day = 2131952127;

    public static final int one_hour = 2131952128;

    public static final int one_min = 2131952129;

    public static final int one_month = 2131952130;

    public static final int one_year = 2131952131;

    public static final int polish = 2131952137;

    public static final int portuguese = 2131952138;

    public static final int privacy_policy = 2131952139;

    public static final int privacy_policy_url = 2131952140;

    public static final int profile_image = 2131952142;

    public static final int profile_status = 2131952143;

    public static final int project_id = 2131952144;

    public static final int redir_url = 2131952147;

    public static final int refresh = 2131952148;

    public static final int report_add = 2131952149;

    public static final int reports_dashboard = 2131952150;

    public static final int retry = 2131952151;

    public static final int secs = 2131952156;

    public static final int select_theme = 2131952157;

    public static final int settings = 2131952159;

    public static final int spanish = 2131952164;

    public static final int swedish = 2131952169;

    public static final int system_default = 2131952171;

    public static final int tabview_accounts = 2131952173;

    public static final int tabview_add = 2131952174;

    public static final int tabview_admin = 2131952175;

    public static final int tabview_bu = 2131952176;

    public static final int tabview_budget = 2131952177;

    public static final int tabview_business_units = 2131952178;

    public static final int tabview_checks = 2131952179;

    public static final int tabview_cost_centers = 2131952180;

    public static final int tabview_more = 2131952181;

    public static final int tabview_reports = 2131952182;

    public static final int tag_profile_add = 2131952183;

    public static final int terms = 2131952185;

    public static final int terms_url = 2131952186;

    public static final int theme = 2131952187;

    public static final int tile_anomaly = 2131952188;

    public static final int tile_budget = 2131952189;

    public static final int tile_configure = 2131952190;

    public static final int tile_cost_centers = 2131952191;

    public static final int tile_governance = 2131952192;

    public static final int tile_no_permission = 2131952193;

    public static final int tour = 2131952196;

    public static final int unAuthorised = 2131952197;

    public static final int url_fcm_get_insid = 2131952198;

    public static final int url_fcm_register = 2131952199;

    public static final int url_fcm_unregister = 2131952200;

    public static final int user_plan_changed = 2131952202;

    public static final int user_role_changed = 2131952203;

    public static final int user_roleOrPlan_changed_desc = 2131952201;

    public static final int validating_user = 2131952204;

    public static final int version = 2131952205;

    public static final int webview_preload_url = 2131952206;

    public static final int widget_acknowledged = 2131952207;

    public static final int widget_bg_data_desc = 2131952208;

    public static final int widget_bg_data_short = 2131952209;

    public static final int widget_bg_data_title = 2131952210;

    public static final int widget_breached = 2131952211;

    public static final int widget_checks_description = 2131952212;

    public static final int widget_checks_name = 2131952213;

    public static final int widget_compliant = 2131952214;

    public static final int widget_config_save = 2131952215;

    public static final int widget_config_title = 2131952216;

    public static final int widget_config_update = 2131952217;

    public static final int widget_configured = 2131952218;

    public static final int widget_edit = 2131952219;

    public static final int widget_error_desc = 2131952220;

    public static final int widget_error_title = 2131952221;

    public static final int widget_false_positive = 2131952222;

    public static final int widget_governance_value = 2131952223;

    public static final int widget_in_control = 2131952224;

    public static final int widget_last_checked = 2131952225;

    public static final int widget_last_detected = 2131952226;

    public static final int widget_near_breach = 2131952227;

    public static final int widget_no_anomaly = 2131952228;

    public static final int widget_no_breached = 2131952229;

    public static final int widget_no_governance_issues = 2131952230;

    public static final int widget_no_internet_desc = 2131952231;

    public static final int widget_no_internet_short = 2131952232;

    public static final int widget_no_internet_title = 2131952233;

    public static final int widget_no_open_anomalies = 2131952234;

    public static final int widget_non_compliant = 2131952235;

    public static final int widget_occurrences = 2131952236;

    public static final int widget_open_anomaly = 2131952237;

    public static final int widget_open_settings = 2131952238;

    public static final int widget_percent_of_period = 2131952239;

    public static final int widget_rate_limited_desc = 2131952240;

    public static final int widget_rate_limited_short = 2131952241;

    public static final int widget_rate_limited_title = 2131952242;

    public static final int widget_refresh = 2131952243;

    public static final int widget_refresh_failed = 2131952244;

    public static final int widget_retry = 2131952245;

    public static final int widget_sign_in_action = 2131952246;

    public static final int widget_signed_out_desc = 2131952247;

    public static final int widget_signed_out_title = 2131952248;

    public static final int widget_spend_of_budget = 2131952249;

    public static final int widget_type_anomaly = 2131952250;

    public static final int widget_type_anomaly_desc = 2131952251;

    public static final int widget_type_budget = 2131952252;

    public static final int widget_type_budget_desc = 2131952253;

    public static final int widget_type_governance = 2131952254;

    public static final int widget_type_governance_desc = 2131952255;

    public static final int widget_updated = 2131952256;

    public static final int widget_updating = 2131952257;

    public static final int years = 2131952258;

    public static final int yes = 2131952259;

    private string() {}
  }

  public static final class style {
    public static final int AppLockTheme = 2132017164;

    public static final int AppLockThemeDark = 2132017165;

    public static final int AppticsPopupTheme = 2132017170;

    public static final int AppticsPopupThemeDark = 2132017171;

    public static final int AppticsTheme = 2132017174;

    public static final int AppticsThemeDark = 2132017175;

    public static final int Theme_CloudSpend = 2132017899;

    public static final int Theme_MySplash = 2132018070;

    public static final int button = 2132018744;

    public static final int privacy_policy_progressbar_color = 2132018745;

    private style() {}
  }

  public static final class xml {
    public static final int checks_widget_info = 2132148225;

    public static final int locales_config = 2132148227;

    private xml() {}
  }
}
