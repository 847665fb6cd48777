package com.dorvolix.advertising;

public final class R {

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
        public static final int uiCompass = 2130771997;
        public static final int uiRotateGestures = 2130771998;
        public static final int uiScrollGestures = 2130771999;
        public static final int uiTiltGestures = 2130772000;
        public static final int uiZoomControls = 2130772001;
        public static final int uiZoomGestures = 2130772002;
        public static final int useViewLifecycle = 2130772003;
        public static final int zOrderOnTop = 2130772004;
    }

    public static final class drawable {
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
        public static final int ic_plusone_medium_off_client = 2130837531;
        public static final int ic_plusone_small_off_client = 2130837532;
        public static final int ic_plusone_standard_off_client = 2130837533;
        public static final int ic_plusone_tall_off_client = 2130837534;
    }

    public static final class color {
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
        public static final int common_action_bar_splitter = 2131230738;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361798;
        public static final int activity_vertical_margin = 2131361799;
    }

    public static final class id {
        public static final int action_settings = 2131296308;
        public static final int hybrid = 2131296289;
        public static final int none = 2131296285;
        public static final int normal = 2131296286;
        public static final int satellite = 2131296287;
        public static final int terrain = 2131296288;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131492864;
    }

    public static final class layout {
        public static final int activity_advertising = 2130903040;
    }

    public static final class menu {
        public static final int advertising = 2131558402;
    }

    public static final class string {
        public static final int action_settings = 2131165222;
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
        public static final int hello_world = 2131165223;
        public static final int location_client_powered_by_google = 2131165220;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427340;
        public static final int AppTheme = 2131427328;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
    }
}
