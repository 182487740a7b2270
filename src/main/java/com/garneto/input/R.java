package com.garneto.input;

public final class R {
	public static final class dimen {
		public static final int keyboard_height = 0x7f040000;
	}

	public static final class drawable {
		public static final int bg_popup_background = 0x7f020000;
		public static final int ic_launcher = 0x7f020001;
		public static final int ic_smiley = 0x7f020002;
		public static final int keyboard = 0x7f020005;
		public static final int page_choosed = 0x7f020006;
		public static final int page_unchoosed = 0x7f020007;
		public static final int voice = 0x7f02000a;
	}

	public static final class id {
		public static final int back = 0x7f080003;
		public static final int btnVoice = 0x7f080008;
		public static final int chat_content = 0x7f080009;
		public static final int chat_list = 0x7f08000f;
		public static final int emoticons_button = 0x7f08000a;
		public static final int emoticons_grid = 0x7f080000;
		public static final int emoticons_pager = 0x7f080002;
		public static final int footer_for_emoticons = 0x7f080011;
		public static final int footer_layout = 0x7f080010;
		public static final int imeSwitch = 0x7f080004;
		public static final int indicator_1 = 0x7f08000c;
		public static final int indicator_2 = 0x7f08000b;
		public static final int indicator_3 = 0x7f08000d;
		public static final int item = 0x7f080001;
		public static final int item_text = 0x7f080012;
		public static final int list_parent = 0x7f08000e;
		public static final int menu_settings = 0x7f080023;
		public static final int send = 0x7f080005;
		public static final int switchKeyboard = 0x7f080006;
		public static final int switchVoice = 0x7f080007;
	}

	public static final class layout {
		public static final int ccgame_chat_emoticons_grid = 0x7f030000;
		public static final int ccgame_chat_emoticons_item = 0x7f030001;
		public static final int ccgame_chat_emoticons_popup = 0x7f030002;
		public static final int ccgame_chat_footer = 0x7f030003;
		public static final int ccgame_chat_indicator_layout = 0x7f030004;
		public static final int ccgame_chat_layout = 0x7f030005;
		public static final int ccgame_chat_list_item = 0x7f030006;
	}

	public static final class string {
		public static final int app_name = 0x7f050000;
		public static final int back = 0x7f050006;
		public static final int button_description = 0x7f050003;
		public static final int chat_hint = 0x7f050004;
		public static final int hello_world = 0x7f050001;
		public static final int menu_settings = 0x7f050002;
		public static final int post = 0x7f050005;
	}

	public static final class menu {
		public static final int activity_main = 0x7f070000;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f060000;
		public static final int AppTheme = 0x7f060001;
	}
}
