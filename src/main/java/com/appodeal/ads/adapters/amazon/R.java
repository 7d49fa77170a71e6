package com.appodeal.ads.adapters.amazon;

public final class R {
	private R() {
	}

	public static final class attr {
		private attr() {
		}

		public static final int adSize = 2130968611;
		public static final int adSizes = 2130968612;
		public static final int adUnitId = 2130968613;
		public static final int font = 2130968946;
		public static final int fontProviderAuthority = 2130968948;
		public static final int fontProviderCerts = 2130968949;
		public static final int fontProviderFetchStrategy = 2130968950;
		public static final int fontProviderFetchTimeout = 2130968951;
		public static final int fontProviderPackage = 2130968952;
		public static final int fontProviderQuery = 2130968953;
		public static final int fontStyle = 2130968954;
		public static final int fontWeight = 2130968956;
	}
	public static final class bool {
		private bool() {
		}

		public static final int abc_action_bar_embed_tabs = 2131034112;
	}
	public static final class color {
		private color() {
		}

		public static final int notification_action_color_filter = 2131100053;
		public static final int notification_icon_bg_color = 2131100054;
		public static final int notification_material_background_media_default_color = 2131100055;
		public static final int primary_text_default_material_dark = 2131100071;
		public static final int ripple_material_light = 2131100080;
		public static final int secondary_text_default_material_dark = 2131100081;
		public static final int secondary_text_default_material_light = 2131100082;
	}
	public static final class dimen {
		private dimen() {
		}

		public static final int compat_button_inset_horizontal_material = 2131165299;
		public static final int compat_button_inset_vertical_material = 2131165300;
		public static final int compat_button_padding_horizontal_material = 2131165301;
		public static final int compat_button_padding_vertical_material = 2131165302;
		public static final int compat_control_corner_material = 2131165303;
		public static final int notification_action_icon_size = 2131165735;
		public static final int notification_action_text_size = 2131165736;
		public static final int notification_big_circle_margin = 2131165737;
		public static final int notification_content_margin_start = 2131165738;
		public static final int notification_large_icon_height = 2131165739;
		public static final int notification_large_icon_width = 2131165740;
		public static final int notification_main_column_padding_top = 2131165741;
		public static final int notification_media_narrow_margin = 2131165742;
		public static final int notification_right_icon_size = 2131165743;
		public static final int notification_right_side_padding_top = 2131165744;
		public static final int notification_small_icon_background_padding = 2131165745;
		public static final int notification_small_icon_size_as_large = 2131165746;
		public static final int notification_subtext_size = 2131165747;
		public static final int notification_top_pad = 2131165748;
		public static final int notification_top_pad_large_text = 2131165749;
	}
	public static final class drawable {
		private drawable() {
		}

		public static final int notification_action_background = 2131231205;
		public static final int notification_bg = 2131231206;
		public static final int notification_bg_low = 2131231207;
		public static final int notification_bg_low_normal = 2131231208;
		public static final int notification_bg_low_pressed = 2131231209;
		public static final int notification_bg_normal = 2131231210;
		public static final int notification_bg_normal_pressed = 2131231211;
		public static final int notification_icon_background = 2131231213;
		public static final int notification_template_icon_bg = 2131231215;
		public static final int notification_template_icon_low_bg = 2131231216;
		public static final int notification_tile_bg = 2131231217;
		public static final int notify_panel_notification_icon_bg = 2131231218;
	}
	public static final class id {
		private id() {
		}

		public static final int action0 = 2131361831;
		public static final int action_container = 2131361844;
		public static final int action_divider = 2131361847;
		public static final int action_image = 2131361849;
		public static final int action_text = 2131361861;
		public static final int actions = 2131361862;
		public static final int async = 2131361876;
		public static final int blocking = 2131361887;
		public static final int cancel_action = 2131361931;
		public static final int chronometer = 2131361948;
		public static final int end_padder = 2131361997;
		public static final int forever = 2131362071;
		public static final int icon = 2131362141;
		public static final int icon_group = 2131362145;
		public static final int info = 2131362163;
		public static final int italic = 2131362314;
		public static final int line1 = 2131362348;
		public static final int line3 = 2131362349;
		public static final int media_actions = 2131362389;
		public static final int normal = 2131362443;
		public static final int notification_background = 2131362445;
		public static final int notification_main_column = 2131362446;
		public static final int notification_main_column_container = 2131362447;
		public static final int right_icon = 2131362491;
		public static final int right_side = 2131362492;
		public static final int status_bar_latest_event_content = 2131362594;
		public static final int text = 2131362632;
		public static final int text2 = 2131362633;
		public static final int time = 2131362708;
		public static final int title = 2131362711;
	}
	public static final class integer {
		private integer() {
		}

		public static final int cancel_button_image_alpha = 2131427332;
		public static final int google_play_services_version = 2131427337;
		public static final int status_bar_notification_info_maxnum = 2131427352;
	}
	public static final class layout {
		private layout() {
		}

		public static final int notification_action = 2131558644;
		public static final int notification_action_tombstone = 2131558645;
		public static final int notification_media_action = 2131558646;
		public static final int notification_media_cancel_action = 2131558647;
		public static final int notification_template_big_media = 2131558648;
		public static final int notification_template_big_media_custom = 2131558649;
		public static final int notification_template_big_media_narrow = 2131558650;
		public static final int notification_template_big_media_narrow_custom = 2131558651;
		public static final int notification_template_custom_big = 2131558652;
		public static final int notification_template_icon_group = 2131558653;
		public static final int notification_template_lines_media = 2131558654;
		public static final int notification_template_media = 2131558655;
		public static final int notification_template_media_custom = 2131558656;
		public static final int notification_template_part_chronometer = 2131558657;
		public static final int notification_template_part_time = 2131558658;
	}
	public static final class string {
		private string() {
		}

		public static final int common_google_play_services_unknown_issue = 2131886150;
		public static final int s1 = 2131886467;
		public static final int s2 = 2131886468;
		public static final int s3 = 2131886469;
		public static final int s4 = 2131886470;
		public static final int s5 = 2131886471;
		public static final int s6 = 2131886472;
		public static final int s7 = 2131886473;
		public static final int status_bar_notification_info_overflow = 2131886587;
	}
	public static final class style {
		private style() {
		}

		public static final int TextAppearance_Compat_Notification = 2131952080;
		public static final int TextAppearance_Compat_Notification_Info = 2131952081;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131952082;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131952083;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131952084;
		public static final int TextAppearance_Compat_Notification_Media = 2131952085;
		public static final int TextAppearance_Compat_Notification_Time = 2131952086;
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131952087;
		public static final int TextAppearance_Compat_Notification_Title = 2131952088;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131952089;
		public static final int Theme_IAPTheme = 2131952143;
		public static final int Widget_Compat_NotificationActionContainer = 2131952340;
		public static final int Widget_Compat_NotificationActionText = 2131952341;
	}
	public static final class styleable {
		private styleable() {
		}

		public static final int[] AdsAttrs = new int[]{2130968611, 2130968612, 2130968613};
		public static final int[] FontFamily = new int[]{2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953};
		public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968946, 2130968954, 2130968955, 2130968956, 2130969520};
		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
	}
}
