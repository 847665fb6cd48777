package com.dorvolix.bubblewrappop;

public final class R {

    public static final class animator {
        public static final int slide_in_down = 2130968576;
        public static final int slide_in_left = 2130968577;
        public static final int slide_in_right = 2130968578;
        public static final int slide_in_up = 2130968579;
        public static final int slide_out_down = 2130968580;
        public static final int slide_out_left = 2130968581;
        public static final int slide_out_right = 2130968582;
        public static final int slide_out_up = 2130968583;
    }

    public static final class attr {
        public static final int adSize = 2130771988;
        public static final int adSizes = 2130771989;
        public static final int adUnitId = 2130771990;
        public static final int cameraBearing = 2130771992;
        public static final int cameraTargetLat = 2130771993;
        public static final int cameraTargetLng = 2130771994;
        public static final int cameraTilt = 2130771995;
        public static final int cameraZoom = 2130771996;
        public static final int mapType = 2130771991;
        public static final int ubAdType = 2130771975;
        public static final int ubAutoRefreshInterval = 2130771986;
        public static final int ubBackgroundButton = 2130771984;
        public static final int ubBalloonLayout = 2130771973;
        public static final int ubButtonTextStyle = 2130771981;
        public static final int ubCloseButton = 2130771974;
        public static final int ubCloseButtonGravity = 2130771976;
        public static final int ubCloseButtonPadding = 2130771977;
        public static final int ubDescriptionTextStyle = 2130771979;
        public static final int ubExpirationTextStyle = 2130771983;
        public static final int ubHallColor = 2130771972;
        public static final int ubHighlightColor = 2130771969;
        public static final int ubHighlightTextStyle = 2130771980;
        public static final int ubLoadOnAttach = 2130771985;
        public static final int ubOfferTextStyle = 2130771982;
        public static final int ubRouteColor = 2130771971;
        public static final int ubStoreColor = 2130771968;
        public static final int ubTextColor = 2130771970;
        public static final int ubTimeout = 2130771987;
        public static final int ubTitleTextStyle = 2130771978;
        public static final int uiCompass = 2130771997;
        public static final int uiRotateGestures = 2130771998;
        public static final int uiScrollGestures = 2130771999;
        public static final int uiTiltGestures = 2130772000;
        public static final int uiZoomControls = 2130772001;
        public static final int uiZoomGestures = 2130772002;
        public static final int useViewLifecycle = 2130772003;
        public static final int zOrderOnTop = 2130772004;
    }

    public static final class color {
        public static final int back_ground = 2131230740;
        public static final int common_action_bar_splitter = 2131230738;
        public static final int common_signin_btn_dark_text_default = 2131230729;
        public static final int common_signin_btn_dark_text_disabled = 2131230731;
        public static final int common_signin_btn_dark_text_focused = 2131230732;
        public static final int common_signin_btn_dark_text_pressed = 2131230730;
        public static final int common_signin_btn_default_background = 2131230737;
        public static final int common_signin_btn_light_text_default = 2131230733;
        public static final int common_signin_btn_light_text_disabled = 2131230735;
        public static final int common_signin_btn_light_text_focused = 2131230736;
        public static final int common_signin_btn_light_text_pressed = 2131230734;
        public static final int common_signin_btn_text_dark = 2131230741;
        public static final int common_signin_btn_text_light = 2131230742;
        public static final int grid_color = 2131230739;
        public static final int ub_black_translucid = 2131230720;
        public static final int ub_gray_background = 2131230721;
        public static final int ub_gray_ballon = 2131230722;
        public static final int ub_gray_dark = 2131230723;
        public static final int ub_gray_foreground = 2131230724;
        public static final int ub_green_highlight = 2131230725;
        public static final int ub_native_button = 2131230743;
        public static final int ub_native_button_focused = 2131230726;
        public static final int ub_native_button_normal = 2131230727;
        public static final int ub_native_button_pressed = 2131230728;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361798;
        public static final int activity_vertical_margin = 2131361799;
        public static final int ub_button_height = 2131361792;
        public static final int ub_icon_big = 2131361793;
        public static final int ub_icon_small = 2131361794;
        public static final int ub_margin = 2131361795;
        public static final int ub_margin_large = 2131361796;
        public static final int ub_margin_small = 2131361797;
    }

    public static final class drawable {
        public static final int back_ground = 2130837504;
        public static final int common_signin_btn_icon_dark = 2130837505;
        public static final int common_signin_btn_icon_disabled_dark = 2130837506;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837507;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837508;
        public static final int common_signin_btn_icon_disabled_light = 2130837509;
        public static final int common_signin_btn_icon_focus_dark = 2130837510;
        public static final int common_signin_btn_icon_focus_light = 2130837511;
        public static final int common_signin_btn_icon_light = 2130837512;
        public static final int common_signin_btn_icon_normal_dark = 2130837513;
        public static final int common_signin_btn_icon_normal_light = 2130837514;
        public static final int common_signin_btn_icon_pressed_dark = 2130837515;
        public static final int common_signin_btn_icon_pressed_light = 2130837516;
        public static final int common_signin_btn_text_dark = 2130837517;
        public static final int common_signin_btn_text_disabled_dark = 2130837518;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837519;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837520;
        public static final int common_signin_btn_text_disabled_light = 2130837521;
        public static final int common_signin_btn_text_focus_dark = 2130837522;
        public static final int common_signin_btn_text_focus_light = 2130837523;
        public static final int common_signin_btn_text_light = 2130837524;
        public static final int common_signin_btn_text_normal_dark = 2130837525;
        public static final int common_signin_btn_text_normal_light = 2130837526;
        public static final int common_signin_btn_text_pressed_dark = 2130837527;
        public static final int common_signin_btn_text_pressed_light = 2130837528;
        public static final int custom_btn_lemonade = 2130837529;
        public static final int ic_launcher = 2130837530;
        public static final int ic_plusone_medium_off_client = 2130837531;
        public static final int ic_plusone_small_off_client = 2130837532;
        public static final int ic_plusone_standard_off_client = 2130837533;
        public static final int ic_plusone_tall_off_client = 2130837534;
        public static final int popped_1 = 2130837535;
        public static final int popped_2 = 2130837536;
        public static final int popped_3 = 2130837537;
        public static final int popped_4 = 2130837538;
        public static final int popped_lucky = 2130837539;
        public static final int ub_background_ad = 2130837540;
        public static final int ub_background_button = 2130837541;
        public static final int ub_balloon = 2130837542;
        public static final int ub_button_close_box = 2130837543;
        public static final int ub_button_close_box_normal = 2130837544;
        public static final int ub_button_close_box_pressed = 2130837545;
        public static final int ub_button_close_normal = 2130837546;
        public static final int ub_button_close_route = 2130837547;
        public static final int ub_button_close_route_pressed = 2130837548;
        public static final int ub_button_native_focused = 2130837549;
        public static final int ub_button_native_normal = 2130837550;
        public static final int ub_button_native_pressed = 2130837551;
        public static final int ub_button_reached_goal = 2130837552;
        public static final int ub_button_reached_goal_normal = 2130837553;
        public static final int ub_button_reached_goal_pressed = 2130837554;
        public static final int ub_button_route = 2130837555;
        public static final int ub_button_route_normal = 2130837556;
        public static final int ub_button_route_pressed = 2130837557;
        public static final int ub_discount_percentage = 2130837558;
        public static final int ub_interstitial_ad_close_button = 2130837559;
        public static final int ub_interstitial_ad_close_button_normal = 2130837560;
        public static final int ub_interstitial_ad_close_button_pressed = 2130837561;
        public static final int ub_logo_webview_actionbar = 2130837562;
        public static final int ub_native_ad_large_icon_placeholder = 2130837563;
        public static final int ub_native_ad_large_placeholder = 2130837564;
        public static final int ub_native_ad_small_icon_placeholder = 2130837565;
        public static final int ub_navigation_arrow_icon = 2130837566;
        public static final int ub_navigation_icon = 2130837567;
        public static final int ub_smart_banner_texture = 2130837568;
        public static final int ub_smart_banner_texture_tile = 2130837569;
        public static final int un_popped = 2130837570;
        public static final int un_popped_old = 2130837571;
    }

    public static final class id {
        public static final int action_flip = 2131296291;
        public static final int action_flip_2 = 2131296292;
        public static final int action_next = 2131296290;
        public static final int action_settings = 2131296308;
        public static final int adBarBottom = 2131296295;
        public static final int adPlaceholder = 2131296298;
        public static final int chronometer = 2131296297;
        public static final int default_interval = 2131296272;
        public static final int default_timeout = 2131296275;
        public static final int disabled = 2131296271;
        public static final int display_banner_full_iab = 2131296263;
        public static final int display_banner_large = 2131296262;
        public static final int display_banner_medium_rectangle = 2131296264;
        public static final int display_banner_small = 2131296260;
        public static final int display_banner_small_landscape = 2131296261;
        public static final int display_banner_tablet = 2131296265;
        public static final int display_fullscreen = 2131296267;
        public static final int display_fullscreen_landscape = 2131296268;
        public static final int display_fullscreen_tablet = 2131296269;
        public static final int display_fullscreen_tablet_landscape = 2131296270;
        public static final int display_smart_banner = 2131296256;
        public static final int display_tile = 2131296266;
        public static final int googleSignInLinearLayout = 2131296299;
        public static final int gridview = 2131296293;
        public static final int hybrid = 2131296289;
        public static final int max_interval = 2131296274;
        public static final int min_interval = 2131296273;
        public static final int min_timeout = 2131296276;
        public static final int native_large = 2131296258;
        public static final int native_offer = 2131296259;
        public static final int native_small = 2131296257;
        public static final int new_game = 2131296307;
        public static final int none = 2131296285;
        public static final int normal = 2131296286;
        public static final int poppedNumber = 2131296296;
        public static final int rlBackground = 2131296302;
        public static final int satellite = 2131296287;
        public static final int sign_in_button = 2131296300;
        public static final int sign_out_button = 2131296301;
        public static final int terrain = 2131296288;
        public static final int topBar = 2131296294;
        public static final int ub_button = 2131296277;
        public static final int ub_description = 2131296278;
        public static final int ub_expiration = 2131296279;
        public static final int ub_highlight = 2131296280;
        public static final int ub_icon = 2131296281;
        public static final int ub_image = 2131296282;
        public static final int ub_offer = 2131296283;
        public static final int ub_title = 2131296284;
        public static final int viewAchievementsButton = 2131296306;
        public static final int viewLeaderboardFastestTime = 2131296304;
        public static final int viewLeaderboardLuckiest = 2131296305;
        public static final int viewLeaderboardMostBubbles = 2131296303;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492864;
    }

    public static final class layout {
        public static final int activity_advertising = 2130903040;
        public static final int activity_display_message = 2130903041;
        public static final int activity_main = 2130903042;
        public static final int google_sign_in_fragment = 2130903043;
        public static final int new_game = 2130903044;
        public static final int ub_balloon = 2130903045;
        public static final int ub_close_route = 2130903046;
    }

    public static final class menu {
        public static final int activity_display_message = 2131558400;
        public static final int activity_main = 2131558401;
        public static final int advertising = 2131558402;
    }

    public static final class raw {
        public static final int drag_sound = 2131099648;
        public static final int pop_sound_1 = 2131099649;
        public static final int pop_sound_2 = 2131099650;
        public static final int pop_sound_3 = 2131099651;
        public static final int pop_sound_4 = 2131099652;
    }

    public static final class string {
        public static final int action_settings = 2131165222;
        public static final int app_id = 2131165228;
        public static final int app_name = 2131165221;
        public static final int auth_client_needs_enabling_title = 2131165215;
        public static final int auth_client_needs_installation_title = 2131165216;
        public static final int auth_client_needs_update_title = 2131165217;
        public static final int auth_client_play_services_err_notification_msg = 2131165218;
        public static final int auth_client_requested_by_msg = 2131165219;
        public static final int auth_client_using_bad_version_title = 2131165214;
        public static final int common_google_play_services_enable_button = 2131165200;
        public static final int common_google_play_services_enable_text = 2131165199;
        public static final int common_google_play_services_enable_title = 2131165198;
        public static final int common_google_play_services_install_button = 2131165197;
        public static final int common_google_play_services_install_text_phone = 2131165195;
        public static final int common_google_play_services_install_text_tablet = 2131165196;
        public static final int common_google_play_services_install_title = 2131165194;
        public static final int common_google_play_services_invalid_account_text = 2131165206;
        public static final int common_google_play_services_invalid_account_title = 2131165205;
        public static final int common_google_play_services_network_error_text = 2131165204;
        public static final int common_google_play_services_network_error_title = 2131165203;
        public static final int common_google_play_services_unknown_issue = 2131165207;
        public static final int common_google_play_services_unsupported_date_text = 2131165210;
        public static final int common_google_play_services_unsupported_text = 2131165209;
        public static final int common_google_play_services_unsupported_title = 2131165208;
        public static final int common_google_play_services_update_button = 2131165211;
        public static final int common_google_play_services_update_text = 2131165202;
        public static final int common_google_play_services_update_title = 2131165201;
        public static final int common_signin_button_text = 2131165212;
        public static final int common_signin_button_text_long = 2131165213;
        public static final int done_text = 2131165249;
        public static final int free_play_mode = 2131165233;
        public static final int gamehelper_app_misconfigured = 2131165225;
        public static final int gamehelper_license_failed = 2131165226;
        public static final int gamehelper_sign_in_failed = 2131165224;
        public static final int gamehelper_unknown_error = 2131165227;
        public static final int hello_world = 2131165223;
        public static final int large_wrap = 2131165246;
        public static final int leaderboard_fastest_time = 2131165229;
        public static final int leaderboard_luckiest = 2131165231;
        public static final int leaderboard_most_bubbles = 2131165230;
        public static final int location_client_powered_by_google = 2131165220;
        public static final int lucky_mode = 2131165235;
        public static final int medium_wrap = 2131165247;
        public static final int new_game = 2131165244;
        public static final int popped_number = 2131165250;
        public static final int sign_in_to_view_achievements = 2131165243;
        public static final int sign_in_to_view_leaderboard_fastest_time = 2131165241;
        public static final int sign_in_to_view_leaderboard_luckiest = 2131165242;
        public static final int sign_in_to_view_leaderboard_most_bubbles = 2131165240;
        public static final int size_menu = 2131165245;
        public static final int smaato_mode_test_or_prod = 2131165232;
        public static final int small_wrap = 2131165248;
        public static final int timed_mode = 2131165234;
        public static final int ub_description = 2131165184;
        public static final int ub_error_different_floors = 2131165185;
        public static final int ub_error_graph_not_found = 2131165186;
        public static final int ub_expiration = 2131165187;
        public static final int ub_goal_reached = 2131165188;
        public static final int ub_highlight = 2131165189;
        public static final int ub_icon = 2131165190;
        public static final int ub_offer = 2131165191;
        public static final int ub_text_button = 2131165192;
        public static final int ub_title = 2131165193;
        public static final int view_achievements = 2131165236;
        public static final int view_leaderboard_fastest_time = 2131165238;
        public static final int view_leaderboard_luckiest = 2131165239;
        public static final int view_leaderboard_most_bubbles = 2131165237;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427340;
        public static final int AppTheme = 2131427328;
        public static final int MyActionBarTitleText = 2131427329;
        public static final int Theme_UBAdActivity = 2131427330;
        public static final int Theme_UBAdActivity_ActionBar = 2131427331;
        public static final int UBActionBar_ActionBar = 2131427332;
        public static final int UBNativeAd = 2131427333;
        public static final int UBNativeAd_ButtonText = 2131427334;
        public static final int UBNativeAd_Description = 2131427335;
        public static final int UBNativeAd_Expiration = 2131427336;
        public static final int UBNativeAd_Highlight = 2131427337;
        public static final int UBNativeAd_Offer = 2131427338;
        public static final int UBNativeAd_Title = 2131427339;
        public static final int btnStyleLemonade = 2131427341;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] IndoorMapView = {R.attr.ubStoreColor, R.attr.ubHighlightColor, R.attr.ubTextColor, R.attr.ubRouteColor, R.attr.ubHallColor, R.attr.ubBalloonLayout, R.attr.ubCloseButton};
        public static final int IndoorMapView_ubBalloonLayout = 5;
        public static final int IndoorMapView_ubCloseButton = 6;
        public static final int IndoorMapView_ubHallColor = 4;
        public static final int IndoorMapView_ubHighlightColor = 1;
        public static final int IndoorMapView_ubRouteColor = 3;
        public static final int IndoorMapView_ubStoreColor = 0;
        public static final int IndoorMapView_ubTextColor = 2;
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] ubAdContentView = {R.attr.ubAdType, R.attr.ubCloseButtonGravity, R.attr.ubCloseButtonPadding, R.attr.ubTitleTextStyle, R.attr.ubDescriptionTextStyle, R.attr.ubHighlightTextStyle, R.attr.ubButtonTextStyle, R.attr.ubOfferTextStyle, R.attr.ubExpirationTextStyle, R.attr.ubBackgroundButton};
        public static final int ubAdContentView_ubAdType = 0;
        public static final int ubAdContentView_ubBackgroundButton = 9;
        public static final int ubAdContentView_ubButtonTextStyle = 6;
        public static final int ubAdContentView_ubCloseButtonGravity = 1;
        public static final int ubAdContentView_ubCloseButtonPadding = 2;
        public static final int ubAdContentView_ubDescriptionTextStyle = 4;
        public static final int ubAdContentView_ubExpirationTextStyle = 8;
        public static final int ubAdContentView_ubHighlightTextStyle = 5;
        public static final int ubAdContentView_ubOfferTextStyle = 7;
        public static final int ubAdContentView_ubTitleTextStyle = 3;
        public static final int[] ubAdView = {R.attr.ubLoadOnAttach, R.attr.ubAutoRefreshInterval, R.attr.ubTimeout};
        public static final int ubAdView_ubAutoRefreshInterval = 1;
        public static final int ubAdView_ubLoadOnAttach = 0;
        public static final int ubAdView_ubTimeout = 2;
    }

    public static final class xml {
        public static final int analytics = 2131034112;
        public static final int preferences = 2131034113;
    }
}
