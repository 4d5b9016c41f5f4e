package com.milavan.wireless.sdk.scan;

public final class R {
    public R() {
    }

    public static final class attr {
        public static final int font = 2130903229;
        public static final int fontProviderAuthority = 2130903231;
        public static final int fontProviderCerts = 2130903232;
        public static final int fontProviderFetchStrategy = 2130903233;
        public static final int fontProviderFetchTimeout = 2130903234;
        public static final int fontProviderPackage = 2130903235;
        public static final int fontProviderQuery = 2130903236;
        public static final int fontStyle = 2130903237;
        public static final int fontWeight = 2130903238;
        public attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;
        public bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034312;
        public static final int notification_icon_bg_color = 2131034313;
        public static final int notification_material_background_media_default_color = 2131034314;
        public static final int primary_text_default_material_dark = 2131034319;
        public static final int ripple_material_light = 2131034324;
        public static final int secondary_text_default_material_dark = 2131034325;
        public static final int secondary_text_default_material_light = 2131034326;
        public color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099827;
        public static final int compat_button_inset_vertical_material = 2131099828;
        public static final int compat_button_padding_horizontal_material = 2131099829;
        public static final int compat_button_padding_vertical_material = 2131099830;
        public static final int compat_control_corner_material = 2131099831;
        public static final int notification_action_icon_size = 2131099905;
        public static final int notification_action_text_size = 2131099906;
        public static final int notification_big_circle_margin = 2131099907;
        public static final int notification_content_margin_start = 2131099908;
        public static final int notification_large_icon_height = 2131099909;
        public static final int notification_large_icon_width = 2131099910;
        public static final int notification_main_column_padding_top = 2131099911;
        public static final int notification_media_narrow_margin = 2131099912;
        public static final int notification_right_icon_size = 2131099913;
        public static final int notification_right_side_padding_top = 2131099914;
        public static final int notification_small_icon_background_padding = 2131099915;
        public static final int notification_small_icon_size_as_large = 2131099916;
        public static final int notification_subtext_size = 2131099917;
        public static final int notification_top_pad = 2131099918;
        public static final int notification_top_pad_large_text = 2131099919;
        public dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165513;
        public static final int notification_bg = 2131165514;
        public static final int notification_bg_low = 2131165515;
        public static final int notification_bg_low_normal = 2131165516;
        public static final int notification_bg_low_pressed = 2131165517;
        public static final int notification_bg_normal = 2131165518;
        public static final int notification_bg_normal_pressed = 2131165519;
        public static final int notification_icon_background = 2131165520;
        public static final int notification_template_icon_bg = 2131165521;
        public static final int notification_template_icon_low_bg = 2131165522;
        public static final int notification_tile_bg = 2131165523;
        public static final int notify_panel_notification_icon_bg = 2131165524;
        public static final int scan_ray;

        static {
            scan_ray = 2131165542;
        }

        public drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131230781;
        public static final int action_container = 2131230789;
        public static final int action_divider = 2131230791;
        public static final int action_image = 2131230792;
        public static final int action_text = 2131230802;
        public static final int actions = 2131230803;
        public static final int async = 2131230942;
        public static final int blocking = 2131230948;
        public static final int cancel_action = 2131230978;
        public static final int chronometer = 2131230994;
        public static final int end_padder = 2131231196;
        public static final int forever = 2131231215;
        public static final int icon = 2131231236;
        public static final int icon_group = 2131231237;
        public static final int info = 2131231241;
        public static final int italic = 2131231245;
        public static final int line1 = 2131231270;
        public static final int line3 = 2131231271;
        public static final int media_actions = 2131231278;
        public static final int normal = 2131231295;
        public static final int notification_background = 2131231296;
        public static final int notification_main_column = 2131231297;
        public static final int notification_main_column_container = 2131231298;
        public static final int right_icon = 2131231337;
        public static final int right_side = 2131231338;
        public static final int status_bar_latest_event_content = 2131231386;
        public static final int text = 2131231402;
        public static final int text2 = 2131231403;
        public static final int time = 2131231425;
        public static final int title = 2131231429;
        public id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int status_bar_notification_info_maxnum = 2131296266;
        public integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361938;
        public static final int notification_action_tombstone = 2131361939;
        public static final int notification_media_action = 2131361940;
        public static final int notification_media_cancel_action = 2131361941;
        public static final int notification_template_big_media = 2131361942;
        public static final int notification_template_big_media_custom = 2131361943;
        public static final int notification_template_big_media_narrow = 2131361944;
        public static final int notification_template_big_media_narrow_custom = 2131361945;
        public static final int notification_template_custom_big = 2131361946;
        public static final int notification_template_icon_group = 2131361947;
        public static final int notification_template_lines_media = 2131361948;
        public static final int notification_template_media = 2131361949;
        public static final int notification_template_media_custom = 2131361950;
        public static final int notification_template_part_chronometer = 2131361951;
        public static final int notification_template_part_time = 2131361952;
        public layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558563;
        public static final int status_bar_notification_info_overflow = 2131558758;
        public string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624227;
        public static final int TextAppearance_Compat_Notification_Info = 2131624228;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131624229;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624230;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624231;
        public static final int TextAppearance_Compat_Notification_Media = 2131624232;
        public static final int TextAppearance_Compat_Notification_Time = 2131624233;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131624234;
        public static final int TextAppearance_Compat_Notification_Title = 2131624235;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131624236;
        public static final int Widget_Compat_NotificationActionContainer = 2131624360;
        public static final int Widget_Compat_NotificationActionText = 2131624361;
        public style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130903231, 2130903232, 2130903233, 2130903234, 2130903235, 2130903236};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130903229, 2130903237, 2130903238};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public styleable() {
        }
    }
}
