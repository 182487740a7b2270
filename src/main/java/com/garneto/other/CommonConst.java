/*
 * Shared integer codes and string paths for the game's Android side. The integer codes serve as
 * Message.what values: SDKHandler switches on the SDK group to pick an SDKCallback method, and
 * Encoder tags its result with ENCODE_OK. The nested classes only group constants, which callers
 * reach as CommonConst.SDK.SDK_INIT and similar.
 */
package com.garneto.other;

public class CommonConst {
    public final static int IME_SHOW = 401;
    public final static int IME_HIDE = 402;

    public final static int BATTERY_AND_SIGNAL = 201;

    public final static int START_COMBAT = 101;
    public final static int END_COMBAT = 102;
    
    public final static int VOICE_INPUT_START = 301;
    public final static int VOICE_INPUT_STOP = 302;
    public final static int VOICE_INPUT_CANCEL = 303;
    public final static int VOICE_INPUT_VOLUME = 304;
    
    public final static int AFTER_RECORD_PCM = 501;
    public final static int RECOG_OK = 502;
    
    public final static int ENCODE_OK = 701;
    
    public final static int SHOW_WEBVIEW = 801;
    
    public final static int SET_VOICE_MSG = 601;
    public final static int SET_TXT_MSG = 602;
    public final static int RECOG_ERROR = 603;
    
    public final static int RESTART_APP = 1024;
    public final static int FINISH_APP = 1025;			//用于完全退出游戏
    public final static int LOGIN_GAME = 1026;			//游戏相关，登录
    public final static int LOGOUT_GAME = 1027;			//游戏相关，退出登录，并没有退出游戏，用于注销
    
    public final static String WEBVIEW_URL = "http://192.168.1.6/game/index.html";
    
    public final static String PUSH_CFG_NAME = "push.json";
	public final static String PUSH_CFG_PATH_PREFIX = "script/setting/";
	/**
	 * Resolves to script/setting/push.json, the prefix joined with the file name.
	 */
	public final static String PUSH_CFG_PATH_DEFAULT = PUSH_CFG_PATH_PREFIX + PUSH_CFG_NAME;
	public static final String MULTY_LANGUAGE_DATA = "dat/language-android.dat";

	public class Action {
		public static final String SHOW_NOTIFICATION = "CCGAME_SHOW_NOTIFICATION";
	}

	public class Notification {
		/**
		 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds in one day; it is computed in int
		 * arithmetic and fits without overflow before widening to long.
		 */
		public final static long INTERVAL_DAY = 24 * 60 * 60 * 1000;
		public final static int TYPE_LUNCH = 1;
		public final static int TYPE_SUPPER = 2;
		public final static int TYPE_POWER = 3;
		public final static int TYPE_AREANA = 7;
	}
	
	/**
	 * These values are case labels in SDKHandler.handleMessage, so each must stay distinct and a
	 * compile-time constant.
	 */
	public class SDK {
		public static final int SDK_INIT = 10;
		public static final int SDK_LOGIN = 11;
		public static final int SDK_PAY = 12;
		public static final int SDK_LOGOUT = 13;
		public static final int SDK_USERCENTER = 14;
		public static final int SDK_CHARGE = 15;
		public static final int SDK_SUBMITEXTEND = 16;
		public static final int SDK_SETROLEDATA = 17;
	}
	
	public class SDKPlatform {
		public static final int UC = 1;
		public static final int QIHU = 2;
		public static final int TENCENT = 3;
		public static final int OTHER = 4;
	}
}
