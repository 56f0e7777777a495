package com.dallemex.zampliasdk;

/** Resource identifiers of the SDK. */
public final class R {
  private R() {}

  public static final class array {
    public static int dallemex_titles_any = 2130903040;
    public static int dallemex_titles_long = 2130903041;
    public static int dallemex_titles_quick = 2130903042;
    public static int dallemex_titles_short = 2130903043;
    public static int dallemex_titles_standard = 2130903044;

    private array() {}
  }

  public static final class color {
    public static int dallemex_background = 2131100438;
    public static int dallemex_brand = 2131100439;
    public static int dallemex_error = 2131100440;
    public static int dallemex_on_surface = 2131100441;
    public static int dallemex_on_surface_variant = 2131100442;
    public static int dallemex_outline = 2131100443;
    public static int dallemex_skeleton = 2131100444;
    public static int dallemex_surface = 2131100445;

    private color() {}
  }

  public static final class dimen {
    public static int dallemex_content_max_width = 2131165987;
    public static int dallemex_elevation_none = 2131165988;
    public static int dallemex_elevation_raised = 2131165989;
    public static int dallemex_icon_small = 2131165990;
    public static int dallemex_illustration_height = 2131165991;
    public static int dallemex_illustration_width = 2131165992;
    public static int dallemex_progress_height = 2131165993;
    public static int dallemex_radius_card_rounded = 2131165994;
    public static int dallemex_radius_card_soft = 2131165995;
    public static int dallemex_radius_control_rounded = 2131165996;
    public static int dallemex_radius_control_soft = 2131165997;
    public static int dallemex_radius_square = 2131165998;
    public static int dallemex_space_1 = 2131165999;
    public static int dallemex_space_10 = 2131166000;
    public static int dallemex_space_2 = 2131166001;
    public static int dallemex_space_3 = 2131166002;
    public static int dallemex_space_4 = 2131166003;
    public static int dallemex_space_5 = 2131166004;
    public static int dallemex_space_6 = 2131166005;
    public static int dallemex_space_8 = 2131166006;
    public static int dallemex_state_badge = 2131166007;
    public static int dallemex_state_badge_icon_inset = 2131166008;
    public static int dallemex_stroke = 2131166009;
    public static int dallemex_tile_action = 2131166010;
    public static int dallemex_tile_gap = 2131166011;
    public static int dallemex_tile_min_height = 2131166012;
    public static int dallemex_touch_target = 2131166013;

    private dimen() {}
  }

  public static final class drawable {
    public static int dallemex_ic_arrow_forward = 2131230961;
    public static int dallemex_ic_check = 2131230962;
    public static int dallemex_ic_clock = 2131230963;
    public static int dallemex_ic_close = 2131230964;
    public static int dallemex_ic_error = 2131230965;
    public static int dallemex_ic_info = 2131230966;
    public static int dallemex_ic_offline = 2131230967;
    public static int dallemex_ic_refresh = 2131230968;
    public static int dallemex_ic_star = 2131230969;
    public static int dallemex_ill_empty_accent = 2131230970;
    public static int dallemex_ill_empty_base = 2131230971;
    public static int dallemex_ill_empty_detail = 2131230972;

    private drawable() {}
  }

  public static final class id {
    public static int dallemex_action_refresh = 2131296757;
    public static int dallemex_badge = 2131296758;
    public static int dallemex_card = 2131296759;
    public static int dallemex_clock = 2131296760;
    public static int dallemex_confetti = 2131296761;
    public static int dallemex_currency = 2131296762;
    public static int dallemex_header_label = 2131296763;
    public static int dallemex_header_subtitle = 2131296764;
    public static int dallemex_header_title = 2131296765;
    public static int dallemex_list = 2131296766;
    public static int dallemex_minutes = 2131296767;
    public static int dallemex_name = 2131296768;
    public static int dallemex_progress = 2131296769;
    public static int dallemex_reward = 2131296770;
    public static int dallemex_root = 2131296771;
    public static int dallemex_skeleton = 2131296772;
    public static int dallemex_start = 2131296773;
    public static int dallemex_state = 2131296774;
    public static int dallemex_state_content = 2131296775;
    public static int dallemex_state_highlight = 2131296776;
    public static int dallemex_state_image = 2131296777;
    public static int dallemex_state_message = 2131296778;
    public static int dallemex_state_primary = 2131296779;
    public static int dallemex_state_secondary = 2131296780;
    public static int dallemex_state_title = 2131296781;
    public static int dallemex_swipe = 2131296782;
    public static int dallemex_toolbar = 2131296783;
    public static int dallemex_web_container = 2131296784;
    public static int dallemex_webview = 2131296785;

    private id() {}
  }

  public static final class integer {
    public static int dallemex_survey_columns = 2131361860;

    private integer() {}
  }

  public static final class layout {
    public static int dallemex_activity_survey = 2131492973;
    public static int dallemex_activity_surveys = 2131492974;
    public static int dallemex_item_featured = 2131492975;
    public static int dallemex_item_header = 2131492976;
    public static int dallemex_item_survey = 2131492977;
    public static int dallemex_view_state = 2131492978;

    private layout() {}
  }

  public static final class menu {
    public static int dallemex_menu_surveys = 2131623936;

    private menu() {}
  }

  public static final class plurals {
    public static int dallemex_list_count = 2131755009;
    public static int dallemex_minutes = 2131755010;
    public static int dallemex_minutes_spoken = 2131755011;

    private plurals() {}
  }

  public static final class raw {
    public static int dallemex_mock_survey = 2131820544;

    private raw() {}
  }

  public static final class string {
    public static int dallemex_action_close = 2131886318;
    public static int dallemex_action_done = 2131886319;
    public static int dallemex_action_go_back = 2131886320;
    public static int dallemex_action_leave_survey = 2131886321;
    public static int dallemex_action_refresh = 2131886322;
    public static int dallemex_action_retry = 2131886323;
    public static int dallemex_action_start = 2131886324;
    public static int dallemex_badge_best_value = 2131886325;
    public static int dallemex_badge_quick = 2131886326;
    public static int dallemex_badge_top_reward = 2131886327;
    public static int dallemex_card_description = 2131886328;
    public static int dallemex_card_description_no_reward = 2131886329;
    public static int dallemex_default_currency = 2131886330;
    public static int dallemex_empty_illustration = 2131886331;
    public static int dallemex_empty_message = 2131886332;
    public static int dallemex_empty_title = 2131886333;
    public static int dallemex_error_message = 2131886334;
    public static int dallemex_error_title = 2131886335;
    public static int dallemex_generated_title = 2131886336;
    public static int dallemex_leave_cancel = 2131886337;
    public static int dallemex_leave_confirm = 2131886338;
    public static int dallemex_leave_message = 2131886339;
    public static int dallemex_leave_title = 2131886340;
    public static int dallemex_list_headline = 2131886341;
    public static int dallemex_list_headline_same = 2131886342;
    public static int dallemex_list_label = 2131886343;
    public static int dallemex_list_subtitle = 2131886344;
    public static int dallemex_loading = 2131886345;
    public static int dallemex_offline_message = 2131886346;
    public static int dallemex_offline_title = 2131886347;
    public static int dallemex_result_complete_highlight = 2131886348;
    public static int dallemex_result_complete_message = 2131886349;
    public static int dallemex_result_complete_message_no_reward = 2131886350;
    public static int dallemex_result_complete_title = 2131886351;
    public static int dallemex_result_quota_message = 2131886352;
    public static int dallemex_result_quota_title = 2131886353;
    public static int dallemex_result_security_message = 2131886354;
    public static int dallemex_result_security_title = 2131886355;
    public static int dallemex_result_terminate_message = 2131886356;
    public static int dallemex_result_terminate_title = 2131886357;
    public static int dallemex_reward_unknown = 2131886358;
    public static int dallemex_survey_blocked_message = 2131886359;
    public static int dallemex_survey_error_detail = 2131886360;
    public static int dallemex_survey_error_message = 2131886361;
    public static int dallemex_survey_error_title = 2131886362;
    public static int dallemex_survey_insecure_message = 2131886363;
    public static int dallemex_survey_insecure_title = 2131886364;
    public static int dallemex_survey_loading = 2131886365;
    public static int dallemex_title_survey = 2131886366;
    public static int dallemex_title_surveys = 2131886367;
    public static int dallemex_unavailable_message = 2131886368;
    public static int dallemex_unavailable_title = 2131886369;

    private string() {}
  }

  public static final class style {
    public static int Dallemex_Button_Primary = 2131952749;
    public static int Dallemex_Button_Secondary = 2131952750;
    public static int Dallemex_Text = 2131952751;
    public static int Dallemex_Text_Body = 2131952752;
    public static int Dallemex_Text_BodyStrong = 2131952753;
    public static int Dallemex_Text_Button = 2131952754;
    public static int Dallemex_Text_Caption = 2131952755;
    public static int Dallemex_Text_Display = 2131952756;
    public static int Dallemex_Text_Headline = 2131952757;
    public static int Dallemex_Text_Hero = 2131952758;
    public static int Dallemex_Text_Label = 2131952759;
    public static int Dallemex_Text_Tag = 2131952760;
    public static int Dallemex_Text_TileTitle = 2131952761;
    public static int Dallemex_Text_Title = 2131952762;
    public static int Dallemex_Theme_Sdk = 2131952763;

    private style() {}
  }
}
