/*
 * Holds int ids of string resources as static final constants, all between 2131755008 and
 * 2131755316. As compile-time constants they are copied into every class that reads them, so a
 * changed value takes effect there only after recompiling. Listing order doesn't follow numeric
 * order, so each id has to be treated as opaque and never derived from a neighbour.
 */
package ch.pete.wakeupwell.library;

/**
 * Ids of the string resources.
 */
public final class StringResources {
    public static final int _minutes = 2131755008;
    /**
     * The abc_ entries take 27 consecutive values, 2131755009 through 2131755035, in the order
     * listed.
     */
    public static final int abc_action_bar_home_description = 2131755009;
    public static final int abc_action_bar_up_description = 2131755010;
    public static final int abc_action_menu_overflow_description = 2131755011;
    public static final int abc_action_mode_done = 2131755012;
    public static final int abc_activity_chooser_view_see_all = 2131755013;
    public static final int abc_activitychooserview_choose_application = 2131755014;
    public static final int abc_capital_off = 2131755015;
    public static final int abc_capital_on = 2131755016;
    public static final int abc_menu_alt_shortcut_label = 2131755017;
    public static final int abc_menu_ctrl_shortcut_label = 2131755018;
    public static final int abc_menu_delete_shortcut_label = 2131755019;
    public static final int abc_menu_enter_shortcut_label = 2131755020;
    public static final int abc_menu_function_shortcut_label = 2131755021;
    public static final int abc_menu_meta_shortcut_label = 2131755022;
    public static final int abc_menu_shift_shortcut_label = 2131755023;
    public static final int abc_menu_space_shortcut_label = 2131755024;
    public static final int abc_menu_sym_shortcut_label = 2131755025;
    public static final int abc_prepend_shortcut_label = 2131755026;
    public static final int abc_search_hint = 2131755027;
    public static final int abc_searchview_description_clear = 2131755028;
    public static final int abc_searchview_description_query = 2131755029;
    public static final int abc_searchview_description_search = 2131755030;
    public static final int abc_searchview_description_submit = 2131755031;
    public static final int abc_searchview_description_voice = 2131755032;
    public static final int abc_shareactionprovider_share_with = 2131755033;
    public static final int abc_shareactionprovider_share_with_application = 2131755034;
    public static final int abc_toolbar_collapse_description = 2131755035;
    /**
     * From here values start skipping between entries; for example, app_name is 2131755041 and
     * at_minutes is 2131755044.
     */
    public static final int about = 2131755036;
    public static final int already_purchased_ = 2131755040;
    /**
     * Listed after already_purchased_ yet has the smaller value, 2131755038 against 2131755040.
     */
    public static final int alarm_set_reminder = 2131755038;
    public static final int app_name = 2131755041;
    public static final int at_minutes = 2131755044;
    /**
     * The com_facebook_ ids are not contiguous: after 2131755065 the next is 2131755068, and
     * several later steps are three apart.
     */
    public static final int com_facebook_device_auth_instructions = 2131755056;
    public static final int com_facebook_image_download_unknown_error = 2131755057;
    public static final int com_facebook_internet_permission_error_message = 2131755058;
    public static final int com_facebook_internet_permission_error_title = 2131755059;
    public static final int com_facebook_like_button_liked = 2131755060;
    public static final int com_facebook_like_button_not_liked = 2131755061;
    public static final int com_facebook_loading = 2131755062;
    public static final int com_facebook_loginview_cancel_action = 2131755063;
    public static final int com_facebook_loginview_log_in_button = 2131755064;
    public static final int com_facebook_loginview_log_in_button_continue = 2131755065;
    public static final int com_facebook_loginview_log_in_button_long = 2131755068;
    public static final int com_facebook_loginview_log_out_action = 2131755069;
    public static final int com_facebook_loginview_log_out_button = 2131755072;
    public static final int com_facebook_loginview_logged_in_as = 2131755075;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131755078;
    public static final int com_facebook_send_button_text = 2131755081;
    public static final int com_facebook_share_button_text = 2131755084;
    public static final int com_facebook_smart_device_instructions = 2131755087;
    public static final int com_facebook_smart_device_instructions_or = 2131755088;
    public static final int com_facebook_smart_login_confirmation_cancel = 2131755089;
    public static final int com_facebook_smart_login_confirmation_continue_as = 2131755092;
    public static final int com_facebook_smart_login_confirmation_title = 2131755095;
    public static final int com_facebook_tooltip_default = 2131755098;
    /**
     * The common_google_play_services_ block runs contiguously from 2131755101 to 2131755115, and
     * common_open_on_phone through copy continue that run to 2131755122.
     */
    public static final int common_google_play_services_enable_button = 2131755101;
    public static final int common_google_play_services_enable_text = 2131755102;
    public static final int common_google_play_services_enable_title = 2131755103;
    public static final int common_google_play_services_install_button = 2131755104;
    public static final int common_google_play_services_install_text = 2131755105;
    public static final int common_google_play_services_install_title = 2131755106;
    public static final int common_google_play_services_notification_channel_name = 2131755107;
    public static final int common_google_play_services_notification_ticker = 2131755108;
    public static final int common_google_play_services_unknown_issue = 2131755109;
    public static final int common_google_play_services_unsupported_text = 2131755110;
    public static final int common_google_play_services_update_button = 2131755111;
    public static final int common_google_play_services_update_text = 2131755112;
    public static final int common_google_play_services_update_title = 2131755113;
    public static final int common_google_play_services_updating_text = 2131755114;
    public static final int common_google_play_services_wear_update_text = 2131755115;
    public static final int common_open_on_phone = 2131755116;
    public static final int common_signin_button_text = 2131755117;
    public static final int common_signin_button_text_long = 2131755118;
    public static final int contact = 2131755119;
    public static final int contact_email = 2131755120;
    public static final int contact_email_text = 2131755121;
    public static final int copy = 2131755122;
    /**
     * Each default_ entry pairs by suffix with a key_ entry below;
     * default_boolean_keep_wake_up_call_card is the only boolean default in this class, the others
     * being in BoolResources.
     */
    public static final int default_boolean_keep_wake_up_call_card = 2131755125;
    public static final int default_int_alarm_reminder_duration = 2131755126;
    public static final int default_int_alarm_reminder_time = 2131755127;
    public static final int default_int_max_window = 2131755128;
    public static final int default_int_sensitivity = 2131755129;
    public static final int default_int_snooze_time = 2131755130;
    public static final int default_int_stop_alarm_when_not_snoozed_minutes = 2131755131;
    public static final int default_int_time_resolution = 2131755132;
    public static final int default_int_vibrator_off_time = 2131755133;
    public static final int default_int_vibrator_on_time = 2131755134;
    public static final int device_id = 2131755136;
    public static final int error_setup_billing = 2131755140;
    public static final int expand_button_title = 2131755143;
    public static final int facebook_app_id = 2131755147;
    public static final int feedback_wake_up_well = 2131755151;
    public static final int fri = 2131755153;
    public static final int generic_error = 2131755157;
    /**
     * The 15 key_ ids are consecutive, 2131755170 through 2131755184, and every one has a default_
     * partner with the same suffix either here or in BoolResources.
     */
    public static final int key_boolean_alarm_reminder = 2131755170;
    public static final int key_boolean_change_window_held = 2131755171;
    public static final int key_boolean_keep_wake_up_call_card = 2131755172;
    public static final int key_boolean_no_wake_up_call_when_charging = 2131755173;
    public static final int key_boolean_premium = 2131755174;
    public static final int key_boolean_stop_alarm_when_not_snoozed = 2131755175;
    public static final int key_int_alarm_reminder_duration = 2131755176;
    public static final int key_int_alarm_reminder_time = 2131755177;
    public static final int key_int_max_window = 2131755178;
    public static final int key_int_sensitivity = 2131755179;
    public static final int key_int_snooze_time = 2131755180;
    public static final int key_int_stop_alarm_when_not_snoozed_minutes = 2131755181;
    public static final int key_int_time_resolution = 2131755182;
    public static final int key_int_vibrator_off_time = 2131755183;
    public static final int key_int_vibrator_on_time = 2131755184;
    public static final int messenger_send_button_text = 2131755190;
    public static final int mon = 2131755191;
    public static final int name = 2131755227;
    public static final int no_stop_alarm_when_not_snoozed = 2131755231;
    public static final int no_wake_up_call_when_charging = 2131755232;
    public static final int not_set = 2131755234;
    public static final int off = 2131755237;
    public static final int on = 2131755238;
    /**
     * Listing and numeric order differ again here: premium is 2131755270 while preference_copied
     * below it is 2131755269.
     */
    public static final int premium = 2131755270;
    public static final int preference_copied = 2131755269;
    public static final int purchase_dialog_opened_on_wear = 2131755274;
    public static final int purchase_dialog_opened_on_wear_failed = 2131755275;
    public static final int purchase_problem = 2131755276;
    public static final int reminder_time = 2131755279;
    public static final int sat = 2131755281;
    public static final int search_menu_title = 2131755282;
    public static final int send_email_ = 2131755283;
    public static final int sensitivity = 2131755285;
    public static final int snooze_time = 2131755293;
    public static final int status_bar_notification_info_overflow = 2131755294;
    public static final int stop_alarm_when_not_snoozed = 2131755295;
    public static final int stop_alarm_when_not_snoozed_minutes = 2131755296;
    public static final int summary_collapsed_preference_list = 2131755299;
    public static final int sun = 2131755300;
    public static final int thank_you_for_buying_ = 2131755302;
    public static final int thank_you_for_the_donation = 2131755303;
    public static final int thu = 2131755304;
    public static final int time_resolution = 2131755305;
    public static final int tue = 2131755306;
    /**
     * v7_preference_off and v7_preference_on take adjacent values, 2131755308 and 2131755309.
     */
    public static final int v7_preference_off = 2131755308;
    public static final int v7_preference_on = 2131755309;
    public static final int version = 2131755310;
    public static final int wake_up_call_when_charging = 2131755311;
    /**
     * This entry holds the largest value in the class, the upper end of its range.
     */
    public static final int wed = 2131755316;
}
