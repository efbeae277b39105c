package com.selnotro.atwork.infrastructure;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968751;
        public static final int font = 2130968819;
        public static final int fontProviderAuthority = 2130968821;
        public static final int fontProviderCerts = 2130968822;
        public static final int fontProviderFetchStrategy = 2130968823;
        public static final int fontProviderFetchTimeout = 2130968824;
        public static final int fontProviderPackage = 2130968825;
        public static final int fontProviderQuery = 2130968826;
        public static final int fontStyle = 2130968827;
        public static final int fontWeight = 2130968828;
        public static final int keylines = 2130968917;
        public static final int layout_anchor = 2130968920;
        public static final int layout_anchorGravity = 2130968921;
        public static final int layout_behavior = 2130968922;
        public static final int layout_dodgeInsetEdges = 2130968928;
        public static final int layout_insetEdge = 2130968930;
        public static final int layout_keyline = 2130968931;
        public static final int statusBarBackground = 2130969104;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099815;
        public static final int notification_icon_bg_color = 2131099816;
        public static final int notification_material_background_media_default_color = 2131099817;
        public static final int primary_text_default_material_dark = 2131099832;
        public static final int ripple_material_light = 2131099844;
        public static final int secondary_text_default_material_dark = 2131099847;
        public static final int secondary_text_default_material_light = 2131099848;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165285;
        public static final int compat_button_inset_vertical_material = 2131165286;
        public static final int compat_button_padding_horizontal_material = 2131165287;
        public static final int compat_button_padding_vertical_material = 2131165288;
        public static final int compat_control_corner_material = 2131165289;
        public static final int notification_action_icon_size = 2131165441;
        public static final int notification_action_text_size = 2131165442;
        public static final int notification_big_circle_margin = 2131165443;
        public static final int notification_content_margin_start = 2131165444;
        public static final int notification_large_icon_height = 2131165445;
        public static final int notification_large_icon_width = 2131165446;
        public static final int notification_main_column_padding_top = 2131165447;
        public static final int notification_media_narrow_margin = 2131165448;
        public static final int notification_right_icon_size = 2131165449;
        public static final int notification_right_side_padding_top = 2131165450;
        public static final int notification_small_icon_background_padding = 2131165451;
        public static final int notification_small_icon_size_as_large = 2131165452;
        public static final int notification_subtext_size = 2131165453;
        public static final int notification_top_pad = 2131165454;
        public static final int notification_top_pad_large_text = 2131165455;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231893;
        public static final int notification_bg = 2131231894;
        public static final int notification_bg_low = 2131231895;
        public static final int notification_bg_low_normal = 2131231896;
        public static final int notification_bg_low_pressed = 2131231897;
        public static final int notification_bg_normal = 2131231898;
        public static final int notification_bg_normal_pressed = 2131231899;
        public static final int notification_icon_background = 2131231900;
        public static final int notification_template_icon_bg = 2131231901;
        public static final int notification_template_icon_low_bg = 2131231902;
        public static final int notification_tile_bg = 2131231903;
        public static final int notify_panel_notification_icon_bg = 2131231904;
    }

    public static final class id {
        public static final int action0 = 2131296305;
        public static final int action_container = 2131296320;
        public static final int action_divider = 2131296322;
        public static final int action_image = 2131296323;
        public static final int action_text = 2131296331;
        public static final int actions = 2131296337;
        public static final int async = 2131296395;
        public static final int blocking = 2131296433;
        public static final int bottom = 2131296436;
        public static final int cancel_action = 2131296468;
        public static final int chronometer = 2131296675;
        public static final int end = 2131296878;
        public static final int end_padder = 2131296880;
        public static final int forever = 2131297027;
        public static final int icon = 2131297090;
        public static final int icon_group = 2131297094;
        public static final int info = 2131297129;
        public static final int italic = 2131297139;
        public static final int left = 2131297343;
        public static final int line1 = 2131297391;
        public static final int line3 = 2131297392;
        public static final int media_actions = 2131297523;
        public static final int none = 2131297639;
        public static final int normal = 2131297640;
        public static final int notification_background = 2131297649;
        public static final int notification_main_column = 2131297650;
        public static final int notification_main_column_container = 2131297651;
        public static final int right = 2131297811;
        public static final int right_icon = 2131297821;
        public static final int right_side = 2131297837;
        public static final int start = 2131298143;
        public static final int status_bar_latest_event_content = 2131298147;
        public static final int statusbarutil_fake_status_bar_view = 2131298148;
        public static final int statusbarutil_translucent_view = 2131298149;
        public static final int tag_transition_group = 2131298176;
        public static final int text = 2131298192;
        public static final int text2 = 2131298194;
        public static final int time = 2131298215;
        public static final int title = 2131298218;
        public static final int top = 2131298268;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361801;
    }

    public static final class layout {
        public static final int notification_action = 2131427767;
        public static final int notification_action_tombstone = 2131427768;
        public static final int notification_media_action = 2131427769;
        public static final int notification_media_cancel_action = 2131427770;
        public static final int notification_template_big_media = 2131427771;
        public static final int notification_template_big_media_custom = 2131427772;
        public static final int notification_template_big_media_narrow = 2131427773;
        public static final int notification_template_big_media_narrow_custom = 2131427774;
        public static final int notification_template_custom_big = 2131427775;
        public static final int notification_template_icon_group = 2131427776;
        public static final int notification_template_lines_media = 2131427777;
        public static final int notification_template_media = 2131427778;
        public static final int notification_template_media_custom = 2131427779;
        public static final int notification_template_part_chronometer = 2131427780;
        public static final int notification_template_part_time = 2131427781;
    }

    public static final class string {
        public static final int app_name = 2131755479;
        public static final int status_bar_notification_info_overflow = 2131757341;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820794;
        public static final int TextAppearance_Compat_Notification_Info = 2131820795;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820796;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820797;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820798;
        public static final int TextAppearance_Compat_Notification_Media = 2131820799;
        public static final int TextAppearance_Compat_Notification_Time = 2131820800;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820801;
        public static final int TextAppearance_Compat_Notification_Title = 2131820802;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820803;
        public static final int Widget_Compat_NotificationActionContainer = 2131820935;
        public static final int Widget_Compat_NotificationActionText = 2131820936;
        public static final int Widget_Support_CoordinatorLayout = 2131820949;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = {2130968917, 2130969104};
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130968920, 2130968921, 2130968922, 2130968928, 2130968930, 2130968931};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int[] FontFamily = {2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968819, 2130968827, 2130968828};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
