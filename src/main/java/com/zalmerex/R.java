package com.zalmerex;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int alertDialogBackground = 2131099688;
  }

  public static final class dimen {
    private dimen() {}

    public static int filter_preview_margin = 2131165393;

    public static int filter_preview_size = 2131165394;

    public static int focus_indicator_size = 2131165397;

    public static int focus_indicator_stroke_size = 2131165398;

    public static int shutter_button_inner_circle_size = 2131166305;

    public static int shutter_button_size = 2131166306;
  }

  public static final class drawable {
    private drawable() {}

    public static int baseline_add_24 = 2131230958;

    public static int baseline_blur_on_24 = 2131230959;

    public static int baseline_close_24 = 2131230960;

    public static int baseline_photo_filter_24 = 2131230961;

    public static int baseline_photo_library_24 = 2131230962;

    public static int distortion_grid = 2131231099;

    public static int filter_view_background = 2131231123;

    public static int ic_baseline_fullscreen_24 = 2131231156;

    public static int ic_baseline_fullscreen_exit_24 = 2131231157;

    public static int ic_check_white_24dp = 2131231164;

    public static int ic_crop_white_24dp = 2131231168;

    public static int ic_flash_auto_white_24dp = 2131231171;

    public static int ic_flash_off_white_24dp = 2131231172;

    public static int ic_flash_on_white_24dp = 2131231173;

    public static int ic_rotate_left_white_24dp = 2131231183;

    public static int straightened_distortion_grid = 2131231482;

    public static int user_guidance_background = 2131231546;
  }

  public static final class id {
    private id() {}

    public static int add_page_button = 2131361983;

    public static int batch_mode_bottom_sheet = 2131362129;

    public static int bottom_layout = 2131362183;

    public static int bottom_toolbar = 2131362185;

    public static int buttons_layout = 2131362555;

    public static int cancel_button = 2131362565;

    public static int capture_button = 2131362573;

    public static int codes_recycler_view = 2131362793;

    public static int container = 2131362857;

    public static int detect_button = 2131362937;

    public static int distortion_correction_button = 2131362965;

    public static int done_button = 2131362967;

    public static int edit_filter_button = 2131363046;

    public static int empty_state_text = 2131363060;

    public static int filter_layout = 2131363119;

    public static int filter_linear_layout = 2131363120;

    public static int flash_button = 2131363132;

    public static int focus_indicator = 2131363138;

    public static int guideline = 2131363202;

    public static int image_layout = 2131363265;

    public static int image_view = 2131363266;

    public static int magnifier_view = 2131363531;

    public static int overlay_surface = 2131363759;

    public static int photo_library_button = 2131363851;

    public static int post_processing_view = 2131363872;

    public static int preview_layout = 2131363882;

    public static int preview_surface_view = 2131363883;

    public static int progress_bar = 2131363894;

    public static int readability_warning_layout = 2131363924;

    public static int readable_code_overlay = 2131363925;

    public static int recrop_button = 2131363926;

    public static int retry_button = 2131363955;

    public static int rotate_left_button = 2131363968;

    public static int scan_fragment_container = 2131363990;

    public static int scan_fragment_layout = 2131363991;

    public static int text_view = 2131364353;

    public static int title_text = 2131364380;

    public static int top_toolbar = 2131364404;

    public static int user_guidance = 2131364495;

    public static int validate_button = 2131364497;

    public static int validate_filter_button = 2131364498;

    public static int validate_layout = 2131364499;
  }

  public static final class layout {
    private layout() {}

    public static int batch_mode_bottom_sheet = 2131558475;

    public static int border_detection_fragment = 2131558478;

    public static int camera_fragment = 2131558482;

    public static int edit_filter_fragment = 2131558537;

    public static int filter_item = 2131558549;

    public static int post_processing_fragment = 2131558778;

    public static int readable_code_scan_activity = 2131558798;

    public static int scan_activity = 2131558805;

    public static int scan_fragment = 2131558806;
  }

  public static final class plurals {
    private plurals() {}

    public static int gssdk_batch_mode_codes_detected = 2131886087;

    public static int gssdk_flow_confirm_cancellation = 2131886088;
  }

  public static final class raw {
    private raw() {}

    public static int ocr_languages = 2131951782;
  }

  public static final class string {
    private string() {}

    public static int gssdk_action_back = 2132018294;

    public static int gssdk_action_cancel = 2132018295;

    public static int gssdk_action_capture = 2132018296;

    public static int gssdk_action_change_filter = 2132018297;

    public static int gssdk_action_crop = 2132018298;

    public static int gssdk_action_discard = 2132018299;

    public static int gssdk_action_done = 2132018300;

    public static int gssdk_action_next = 2132018301;

    public static int gssdk_action_retry = 2132018302;

    public static int gssdk_action_rotate_left = 2132018303;

    public static int gssdk_batch_mode_no_code_found = 2132018304;

    public static int gssdk_batch_mode_title = 2132018305;

    public static int gssdk_camera_permission_denied_message = 2132018306;

    public static int gssdk_camera_permission_denied_title = 2132018307;

    public static int gssdk_crop_autodetect = 2132018308;

    public static int gssdk_crop_maximize = 2132018309;

    public static int gssdk_distortion_correction = 2132018310;

    public static int gssdk_filter_automatic = 2132018311;

    public static int gssdk_filter_automatic_black_and_white = 2132018312;

    public static int gssdk_filter_automatic_color = 2132018313;

    public static int gssdk_filter_automatic_monochrome = 2132018314;

    public static int gssdk_filter_black_and_white = 2132018315;

    public static int gssdk_filter_color = 2132018316;

    public static int gssdk_filter_dark_background = 2132018317;

    public static int gssdk_filter_instructions = 2132018318;

    public static int gssdk_filter_monochrome = 2132018319;

    public static int gssdk_filter_none = 2132018320;

    public static int gssdk_filter_photo = 2132018321;

    public static int gssdk_filter_soft_black_and_white = 2132018322;

    public static int gssdk_filter_soft_color = 2132018323;

    public static int gssdk_filter_strong_black_and_white = 2132018324;

    public static int gssdk_filter_strong_color = 2132018325;

    public static int gssdk_filter_strong_monochrome = 2132018326;

    public static int gssdk_flash_mode = 2132018327;

    public static int gssdk_flash_mode_auto = 2132018328;

    public static int gssdk_flash_mode_off = 2132018329;

    public static int gssdk_flash_mode_on = 2132018330;

    public static int gssdk_flow_add_page = 2132018331;

    public static int gssdk_flow_add_pages = 2132018332;

    public static int gssdk_flow_cancel = 2132018333;

    public static int gssdk_flow_confirm_cancellation_keep_scanning = 2132018334;

    public static int gssdk_flow_done = 2132018335;

    public static int gssdk_flow_page = 2132018336;

    public static int gssdk_off = 2132018337;

    public static int gssdk_on = 2132018338;

    public static int gssdk_photo_library_button = 2132018339;

    public static int gssdk_progress_generating_document = 2132018340;

    public static int gssdk_progress_recognizing_text = 2132018341;

    public static int gssdk_settings = 2132018342;

    public static int gssdk_user_guidance_document_found = 2132018343;

    public static int gssdk_user_guidance_readability = 2132018344;

    public static int gssdk_user_guidance_searching = 2132018345;

    public static int license_key_api_url = 2132018554;
  }

  public static final class style {
    private style() {}

    public static int MaterialAlertDialog_App = 2132082996;

    public static int SDKTheme = 2132083097;

    public static int ThemeOverlay_App_MaterialAlertDialog = 2132083456;

    public static int Widget_App_Button = 2132083578;
  }
}
