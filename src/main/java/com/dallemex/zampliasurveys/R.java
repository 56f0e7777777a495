package com.dallemex.zampliasurveys;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_main = 2131492893;
        public static int activity_developer = 2131492892;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 2131886108;
        public static int home_headline = 2131886192;
        public static int home_subhead = 2131886203;
        public static int home_how_title = 2131886194;
        public static int home_step1_title = 2131886198;
        public static int home_step1_body = 2131886197;
        public static int home_step2_title = 2131886200;
        public static int home_step2_body = 2131886199;
        public static int home_step3_title = 2131886202;
        public static int home_step3_body = 2131886201;
        public static int home_mode_mock = 2131886195;
        public static int home_mode_test = 2131886196;
        public static int home_footer = 2131886191;
        public static int dev_title = 2131886174;
        public static int dev_subtitle = 2131886173;
        public static int demo_title = 2131886172;
        public static int demo_subtitle = 2131886168;
        public static int demo_env_test = 2131886141;
        public static int demo_env_production = 2131886140;
        public static int demo_env_mock = 2131886139;
        public static int demo_section_respondent = 2131886164;
        public static int demo_section_panel = 2131886163;
        public static int demo_section_environment = 2131886161;
        public static int demo_section_scenario = 2131886166;
        public static int demo_scenario_surveys = 2131886158;
        public static int demo_scenario_empty = 2131886154;
        public static int demo_scenario_error = 2131886155;
        public static int demo_scenario_offline = 2131886156;
        public static int demo_scenario_slow = 2131886157;
        public static int demo_section_behaviour = 2131886160;
        public static int demo_switch_close = 2131886169;
        public static int demo_switch_result = 2131886171;
        public static int demo_switch_logging = 2131886170;
        public static int demo_show_surveys = 2131886167;
        public static int demo_reward_help = 2131886151;
        public static int demo_section_log = 2131886162;
        public static int demo_clear_log = 2131886133;
        public static int demo_log_empty = 2131886147;
        public static int demo_hint_respondent = 2131886145;
        public static int demo_hint_panel = 2131886144;
        public static int demo_default_respondent = 2131886138;
        public static int demo_default_panel = 2131886137;
        public static int demo_error_respondent = 2131886142;
        public static int demo_section_reward = 2131886165;
        public static int demo_reward_per_minute = 2131886152;
        public static int demo_reward_survey_value = 2131886153;
        public static int demo_hint_title = 2131886146;
        public static int demo_hint_currency = 2131886143;
        public static int currency_default = 2131886127;
        public static int demo_section_appearance = 2131886159;
        public static int demo_mode_system = 2131886150;
        public static int demo_mode_light = 2131886149;
        public static int demo_mode_dark = 2131886148;
        public static int demo_accent_brand = 2131886129;
        public static int demo_accent_green = 2131886130;
        public static int demo_accent_purple = 2131886131;
        public static int demo_accent_amber = 2131886128;
        public static int demo_accent_rose = 2131886132;
        public static int demo_corner_rounded = 2131886134;
        public static int demo_corner_soft = 2131886135;
        public static int demo_corner_square = 2131886136;
        public static int home_brand = 2131886183;
        public static int home_card_title = 2131886185;
        public static int home_card_subtitle = 2131886184;
        public static int home_balance_label = 2131886181;
        public static int home_balance_value = 2131886182;
        public static int home_completed = 2131886186;
        public static int home_earned = 2131886189;
        public static int home_cta = 2131886187;
        public static int home_developer_options = 2131886188;
        public static int home_hint_member_id = 2131886193;
        public static int home_error_member_id = 2131886190;

        private string() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230872;
        public static int ic_launcher_foreground = 2131230873;
        public static int ic_brand_mark = 2131230861;
        public static int ic_star = 2131230884;
        public static int ic_check_circle = 2131230868;
        public static int ic_schedule = 2131230881;
        public static int ic_settings = 2131230883;
        public static int bg_hero = 2131230844;
        public static int bg_card = 2131230843;
        public static int bg_balance = 2131230842;
        public static int bg_step_icon = 2131230846;
        public static int bg_mode_chip = 2131230845;

        private drawable() {}
    }

    public static final class color {
        public static int brand = 2131099688;
        public static int brand_dark = 2131099690;
        public static int brand_container = 2131099689;
        public static int on_brand = 2131100415;
        public static int mode_chip = 2131100356;
        public static int mode_chip_text = 2131100357;
        public static int demo_accent_green = 2131099706;
        public static int demo_accent_purple = 2131099707;
        public static int demo_accent_amber = 2131099705;
        public static int demo_accent_rose = 2131099708;
        public static int app_primary = 2131099682;
        public static int app_background = 2131099677;
        public static int app_surface = 2131099683;
        public static int app_on_primary = 2131099678;
        public static int app_on_surface = 2131099679;
        public static int app_on_surface_variant = 2131099680;
        public static int app_outline = 2131099681;

        private color() {}
    }

    public static final class style {
        public static int DemoSectionLabel = 2131951906;
        public static int HomeStep = 2131951907;
        public static int HomeStepBody = 2131951908;
        public static int HomeStepIcon = 2131951909;
        public static int HomeStepText = 2131951910;
        public static int HomeStepTitle = 2131951911;
        public static int Theme_Zampliasurveys = 2131952250;

        private style() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {}
    }

    public static final class id {
        public static int scroll = 2131296632;
        public static int content = 2131296374;

        public static int btnShowSurveys = 2131296352;
        public static int btnDeveloper = 2131296351;

        public static int envTest = 2131296430;
        public static int envProduction = 2131296429;
        public static int envMock = 2131296428;
        public static int scenarioSurveys = 2131296630;
        public static int scenarioEmpty = 2131296626;
        public static int scenarioError = 2131296627;
        public static int scenarioOffline = 2131296628;
        public static int scenarioSlow = 2131296629;
        public static int switchClose = 2131296683;
        public static int switchResult = 2131296685;
        public static int switchLogging = 2131296684;
        public static int tvLog = 2131296737;
        public static int tvFooter = 2131296736;
        public static int layoutMemberId = 2131296488;
        public static int rewardPerMinute = 2131296614;
        public static int rewardSurveyValue = 2131296615;
        public static int modeDark = 2131296525;
        public static int modeLight = 2131296526;
        public static int modeSystem = 2131296527;
        public static int accentBrand = 2131296272;
        public static int accentGreen = 2131296273;
        public static int accentPurple = 2131296274;
        public static int accentAmber = 2131296271;
        public static int accentRose = 2131296275;
        public static int cornerRounded = 2131296378;
        public static int cornerSoft = 2131296379;
        public static int cornerSquare = 2131296380;
        public static int hero = 2131296465;
        public static int tvMode = 2131296738;
        public static int tvVersion = 2131296739;
        public static int tvBalance = 2131296735;
        public static int balanceCard = 2131296342;

        public static int edCurrency = 2131296415;

        public static int groupReward = 2131296460;
        public static int groupMode = 2131296459;
        public static int groupEnvironment = 2131296458;
        public static int groupScenario = 2131296461;
        public static int groupAccent = 2131296456;
        public static int groupCorners = 2131296457;

        public static int btnClearLog = 2131296350;
        public static int edMemberId = 2131296416;
        public static int edPanelId = 2131296417;
        public static int edTitle = 2131296418;

        public static int sectionScenario = 2131296647;

        private id() {}
    }
}
