/*
 * Collects device facts (model, brand, OS release, SDK level, subscriber ID, a device identifier,
 * screen size, SIM operator name, CPU model, country) into the "phone_info" SharedPreferences,
 * then dumps every stored key to phoneinfo.txt in the app's files directory, all during the first
 * getInstance call. It also tracks connectivity: getNetInfo sets connectType to Wi-Fi or to a
 * mobile generation class. registerStates uses that value to choose between Wi-Fi broadcasts and a
 * telephony signal listener, and always adds the battery broadcast. Both listeners pass battery
 * and signal values to JNIManager through activity.runOnGLThread. getNetInfo must run before
 * registerStates, because registerStates reads connectType and, for mobile, the mTelephonyManager
 * field that getNetInfo fills in.
 */
package com.garneto.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.garneto.extend.LogUtils;
import com.garneto.other.CCSignalStrength;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import tw.com.soltadex.sh.android.gamebar.MainActivity;

public class PhoneInfoManager
{
	private MainActivity			activity;
	public static final int			TYPE_NO_CONNECT			= -1;
	public static final int			TYPE_WIFI				= 0;
	/**
	 * Holds TYPE_NO_CONNECT, TYPE_WIFI, or a class from NetworkHelper.getNetworkClassByType (1 to
	 * 3 for 2G to 4G, 0 for unknown, -1 for unavailable), and is read later on the GL thread when
	 * signal values are sent.
	 */
	private int						connectType				= TYPE_NO_CONNECT;

	private static final int		NETWORK_CLASS_2_G		= 1;
	private static final int		NETWORK_CLASS_3_G		= 2;
	private static final int		NETWORK_CLASS_4_G		= 3;
	public static final long		UPDATE_INTERVAL			= 30 * 1000;
	
	private int						carrierType				= -1;
	/**
	 * Written by StateReceiver on the broadcast thread and read inside the runnable it posts, so
	 * the value sent is whatever is current when the runnable runs.
	 */
	private int						batteryPercent			= 0;
	private int						signalPercent			= 0;
	private int						networkType				= -1;

	/**
	 * Single shared object: only the MainActivity passed on the first getInstance call is kept,
	 * and later arguments are ignored.
	 */
	private static PhoneInfoManager	instance;

	private IntentFilter			mIntentFilter;
	private StateReceiver			mReceiver;
	private TelephonyManager		mTelephonyManager;
	private GamePhoneStateListener	mStateListener;

	private PhoneInfoManager(MainActivity mainActivity)
	{
		this.activity = mainActivity;
	}

	public static PhoneInfoManager getInstance(MainActivity mainActivity)
	{
		// The first call also runs getOtherInfo synchronously, which does file and preference I/O
		// before the instance is returned.
		if (instance == null)
		{
			instance = new PhoneInfoManager(mainActivity);
			instance.getOtherInfo();
		}
		return instance;
	}

	/**
	 * 获取屏幕尺寸
	 */
	public int[] getScreenInfo()
	{
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕的宽
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕的高
		// Sizes are stored as strings, because writeInfo stores value.toString().
		writeInfo("PHONE_WIDTH", width);
		writeInfo("PHONE_HEIGHT", height);
		LogUtils.d(String.format("屏幕 宽  %d 高  %d", width, height));
		return new int[] { width, height };
	}

	/**
	 * 获取设备标识（IMEI，缺失时用MAC地址或随机UUID代替）
	 */
	public void getIMEI()
	{
		SharedPreferences preferences = activity.getSharedPreferences("phone_info",
				Context.MODE_PRIVATE);
		// "ERROR" is the default that marks a missing entry, so a stored identifier is reused and
		// stays the same across launches.
		String imei = preferences.getString("PHONE_IMEI", "ERROR");
		if (imei.equals("ERROR") || imei.length() <= 0)
		{
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();

			// Fallback order is device ID, then the Wi-Fi MAC address, then a random UUID; only
			// the first source that succeeds is stored.
			if (imei != null)
				writeInfo("PHONE_IMEI", imei);
			else
			{

				WifiManager wifiMan = (WifiManager) activity
						.getSystemService(Context.WIFI_SERVICE);
				if (wifiMan != null)
				{
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					if (wifiInf != null && wifiInf.getMacAddress() != null)
					{
						// Colons are stripped, e.g. "aa:bb:cc:dd:ee:ff" is stored as
						// "aabbccddeeff".
						imei = wifiInf.getMacAddress().replaceAll(":", "");
						writeInfo("PHONE_IMEI", imei);
						return;
					}
				}
				// Dashes are removed, so the 36-character UUID string becomes 32 hex characters.
				imei = UUID.randomUUID().toString().replaceAll("-", "");
				writeInfo("PHONE_IMEI", imei);
			}
		}
	}

	/**
	 * 获取地区
	 */
	public void getLanguage()
	{
		// Only the locale's country code is kept (for example "US"), not its language.
		String country = activity.getResources().getConfiguration().locale.getCountry();
		writeInfo("PHONE_COUNTRY", country);
		LogUtils.e("getLanguage===== " + country);
	}

	// 获取各种机型信息
	public void getOtherInfo()
	{
		TelephonyManager mTm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTm.getSubscriberId();
		// A null subscriber ID is replaced with an empty string, because writeInfo calls toString
		// on the value.
		if (imsi == null)
		{
			imsi = "";
		}
		writeInfo("PHONE_MODEL", android.os.Build.MODEL);
		writeInfo("PHONE_BRAND", android.os.Build.BRAND);
		writeInfo("PHONE_SYS_VER", android.os.Build.VERSION.RELEASE);
		writeInfo("PHONE_SDK_VER", android.os.Build.VERSION.SDK);
		writeInfo("PHONE_IMSI", imsi);
		// Each of these helpers writes its own preference keys; getOSInfo only logs, and its
		// returned string is ignored here.
		getIMEI();
		getScreenInfo();
		writeInfo("PHONE_SIM_OPERA", getSimOperatorInfo());
		getOSInfo();
		getCpuInfo();
		getLanguage();

		SharedPreferences preferences = activity.getSharedPreferences("phone_info",
				Context.MODE_PRIVATE);
		// The dump includes every key in the preference file, including entries written in earlier
		// runs, one line each in the form key = "value".
		Map<String, ?> all = preferences.getAll();
		Set<String> keySet = all.keySet();
		StringBuilder builder = new StringBuilder("");
		for (String key : keySet)
		{
			builder.append(key + " = \"" + all.get(key) + "\"\n");
		}
		File file = new File(activity.getFilesDir() + "/phoneinfo.txt");
		// Removes an older dump so the file reflects only the current preference contents.
		if (file.exists())
		{
			file.delete();
		}
		BufferedWriter bw = null;
		try
		{
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(builder.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (bw != null)
			{
				try
				{
					bw.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/* 手机操作系统信息 */
	public String getOSInfo()
	{
		LogUtils.d("手机型号: " + android.os.Build.MODEL + ",\nSDK版本:"
				+ android.os.Build.VERSION.SDK + ",\n系统版本:" + android.os.Build.VERSION.RELEASE);
		return "手机型号: " + android.os.Build.MODEL + ",\nSDK版本:"
				+ android.os.Build.VERSION.SDK + ",\n系统版本:" + android.os.Build.VERSION.RELEASE;
	}

	/* cpu 信息 */
	public String[] getCpuInfo()
	{
		// Reads only the first two lines of /proc/cpuinfo; if the file cannot be read, both
		// entries stay as empty strings.
		String cpuInfoPath = "/proc/cpuinfo";
		String line = "";
		String[] cpuInfo = { "", "" }; // 1-cpu型号 //2-cpu频率
		String[] tokens;
		try
		{
			FileReader fr = new FileReader(cpuInfoPath);
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();
			tokens = line.split("\\s+");
			// Skips the label and separator tokens, e.g. "Processor : ARMv7 rev 1" splits into
			// five tokens and yields "ARMv7 rev 1 " with a trailing space.
			for (int i = 2; i < tokens.length; i++)
			{
				cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
			}
			line = reader.readLine();
			tokens = line.split("\\s+");
			// Takes the third token of the second line; only cpuInfo[0] is persisted below, under
			// the key "cpu".
			cpuInfo[1] += tokens[2];
			reader.close();
		}
		catch (IOException e)
		{
		}
		LogUtils.d("cpuinfo:" + cpuInfo[0] + " " + cpuInfo[1]);
		writeInfo("cpu", cpuInfo[0]);
		return cpuInfo;
	}

	/* 将相应的信息保存到sharedpreferences中 */
	public void writeInfo(String key, Object value)
	{
		// Each call opens the preferences, writes one key, and commits synchronously, so repeated
		// calls each block on a disk write.
		SharedPreferences preferences = activity.getSharedPreferences("phone_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value.toString());
		editor.commit();
	}

	/* 获取Sim卡运营商名字 */
	public String getSimOperatorInfo()
	{
		TelephonyManager telephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		/*
		 * getSimOperator 返回 MCC+MNC，据此判断运营商
		 */
		String operatorString = telephonyManager.getSimOperator();
		// Only four operator codes map to names; any other string, including an empty one, yields
		// the unknown label.
		if (operatorString == null)
			return "未知";
		if (operatorString.equals("46000") || operatorString.equals("46002"))
			return "中国移动";
		if (operatorString.equals("46001"))
			return "中国联通 ";
		if (operatorString.equals("46003"))
			return "中国电信";
		return "未知";
	}



	/**
	 * 获取外网 网络信息
	 */
	public void getNetInfo()
	{
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		LogUtils.d("=====getNetInfo");
		// When there is no active network, connectType keeps whatever value it held before rather
		// than being reset.
		if (ni != null && ni.isConnectedOrConnecting())
		{
			LogUtils.d("NetworkInfo      " + ni.getTypeName());

			String name = ni.getTypeName();
			// The type name is matched case-insensitively; types other than WIFI and MOBILE also
			// leave connectType unchanged.
			if (name == null)
				connectType = TYPE_NO_CONNECT;
			else if (name.equalsIgnoreCase("WIFI"))
			{
				connectType = TYPE_WIFI;
			}
			else if (name.equalsIgnoreCase("MOBILE"))
			{
				// Stored in the field because registerStates and unregisterStates use the same
				// TelephonyManager for the signal listener.
				mTelephonyManager = (TelephonyManager) activity.getSystemService(
						Context.TELEPHONY_SERVICE);
				networkType = mTelephonyManager.getNetworkType();
				connectType = NetworkHelper.getNetworkClassByType(networkType);
				LogUtils.d("=====网络类型   " + mTelephonyManager.getNetworkType() + "  "
						+ connectType);
			}
		}
	}

	class GamePhoneStateListener extends PhoneStateListener
	{

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			// The level is read once here and captured by the runnable, while connectType is read
			// later when the runnable runs on the GL thread.
			final CCSignalStrength ccSignalStrength = new CCSignalStrength(signalStrength);
			LogUtils.d("========移动信号改变！！！！！      " + ccSignalStrength.getLevel());
			activity.runOnGLThread(new Runnable()
			{

				@Override
				public void run()
				{
					LogUtils.d(String.format("外网信号   %d   %d", connectType,
							ccSignalStrength.getLevel()));
					JNIManager.setSignal(connectType, ccSignalStrength.getLevel());
				}
			});

		}
	}

	public void registerStates()
	{
		// Registers nothing when no connection was detected, so getNetInfo must have run first.
		if (connectType != TYPE_NO_CONNECT)
		{
			mIntentFilter = new IntentFilter();
			if (connectType == TYPE_WIFI)
			{
				mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			}
			else
			{
				// The listener is created once and reused across register and unregister cycles.
				if (mStateListener == null)
				{
					mStateListener = new GamePhoneStateListener();
				}
				mTelephonyManager.listen(mStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				LogUtils.d("初始化  监听移动网络");
			}
			if (mReceiver == null)
				mReceiver = new StateReceiver();

			// The battery action is added for every connection type; because that broadcast is
			// sticky, the receiver gets the current level right after registration.
			mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			activity.registerReceiver(mReceiver, mIntentFilter);
			LogUtils.d("=====registerStates");
		}
	}

	public void unregisterStates()
	{
		// This removes the broadcast receiver and stops the phone state listener.
		if (mStateListener != null)
		{
			mTelephonyManager.listen(mStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (mReceiver != null)
		{
			activity.unregisterReceiver(mReceiver);
			// Cleared so that the next registerStates call creates a new receiver.
			mReceiver = null;
		}
	}

	/**
	 * This receiver handles the battery broadcast and the Wi-Fi state and signal strength
	 * broadcasts, and forwards the values to JNIManager on the GL thread.
	 */
	class StateReceiver extends BroadcastReceiver
	{
		public static final String	WIFI_STATE_CHANGED	= WifiManager.WIFI_STATE_CHANGED_ACTION;
		public static final String	BATTERY_POWER		= Intent.ACTION_BATTERY_CHANGED;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (BATTERY_POWER.equals(action))
			{
				// Both extras default to 100; float division keeps the ratio, e.g. level 45 and
				// scale 100 give 45, where integer division would give 0.
				int level = intent.getIntExtra("level", 100);
				int scale = intent.getIntExtra("scale", 100);
				int percentage = (int) ((level / (float) scale) * 100);
				batteryPercent = percentage;
				activity.runOnGLThread(new Runnable()
				{

					@Override
					public void run()
					{
						JNIManager.setBattery(batteryPercent);
					}
				});
			}
			else if (WIFI_STATE_CHANGED.equals(action) || WifiManager.RSSI_CHANGED_ACTION.equals(action))
			{
				intent.getIntExtra("wifi_state", 0);

				WifiManager mWifiManager = (WifiManager) activity
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
				int strength = mWifiInfo.getRssi();
				// With 100 levels the RSSI is mapped to a value from 0 to 99, used as a
				// percentage.
				signalPercent = WifiManager.calculateSignalLevel(strength, 100);
				activity.runOnGLThread(new Runnable()
				{

					@Override
					public void run()
					{
						LogUtils.d(String.format("wifi信号   %d   %d", connectType,
								signalPercent));
						JNIManager.setSignal(connectType, signalPercent);
					}
				});
			}
		}
	}

	/**
	 * Mirrors the TelephonyManager constants so that the switch below can use short local names.
	 */
	static class NetworkHelper
	{

		public static final int	NETWORK_TYPE_UNKNOWN	= TelephonyManager.NETWORK_TYPE_UNKNOWN;
		public static final int	NETWORK_TYPE_GPRS		= TelephonyManager.NETWORK_TYPE_GPRS;
		public static final int	NETWORK_TYPE_EDGE		= TelephonyManager.NETWORK_TYPE_EDGE;
		public static final int	NETWORK_TYPE_UMTS		= TelephonyManager.NETWORK_TYPE_UMTS;
		public static final int	NETWORK_TYPE_CDMA		= TelephonyManager.NETWORK_TYPE_CDMA;
		public static final int	NETWORK_TYPE_EVDO_0		= TelephonyManager.NETWORK_TYPE_EVDO_0;
		public static final int	NETWORK_TYPE_EVDO_A		= TelephonyManager.NETWORK_TYPE_EVDO_A;
		public static final int	NETWORK_TYPE_1xRTT		= TelephonyManager.NETWORK_TYPE_1xRTT;
		public static final int	NETWORK_TYPE_HSDPA		= TelephonyManager.NETWORK_TYPE_HSDPA;
		public static final int	NETWORK_TYPE_HSUPA		= TelephonyManager.NETWORK_TYPE_HSUPA;
		public static final int	NETWORK_TYPE_HSPA		= TelephonyManager.NETWORK_TYPE_HSPA;
		public static final int	NETWORK_TYPE_IDEN		= TelephonyManager.NETWORK_TYPE_IDEN;
		public static final int	NETWORK_TYPE_EVDO_B		= TelephonyManager.NETWORK_TYPE_EVDO_B;
		public static final int	NETWORK_TYPE_LTE		= TelephonyManager.NETWORK_TYPE_LTE;
		public static final int	NETWORK_TYPE_EHRPD		= TelephonyManager.NETWORK_TYPE_EHRPD;
		public static final int	NETWORK_TYPE_HSPAP		= TelephonyManager.NETWORK_TYPE_HSPAP;

		private static final int NETWORK_TYPE_UNAVAILABLE	= -1;
		private static final int NETWORK_TYPE_WIFI			= -101;
		private static final int NETWORK_CLASS_UNKNOWN		= 0;

		/**
		 * Maps a TelephonyManager network type to a generation class: for example LTE gives 3
		 * (4G), HSPA gives 2 (3G), EDGE gives 1 (2G), -1 stays -1, and any unlisted type gives 0.
		 */
		static int getNetworkClassByType(int networkType)
		{
			int cls;
			switch (networkType)
			{
			case NETWORK_TYPE_UNAVAILABLE:
				cls = NETWORK_TYPE_UNAVAILABLE;
				break;
			case NETWORK_TYPE_GPRS:
			case NETWORK_TYPE_EDGE:
			case NETWORK_TYPE_CDMA:
			case NETWORK_TYPE_1xRTT:
			case NETWORK_TYPE_IDEN:
				cls = NETWORK_CLASS_2_G;
				break;
			case NETWORK_TYPE_UMTS:
			case NETWORK_TYPE_EVDO_0:
			case NETWORK_TYPE_EVDO_A:
			case NETWORK_TYPE_HSDPA:
			case NETWORK_TYPE_HSUPA:
			case NETWORK_TYPE_HSPA:
			case NETWORK_TYPE_EVDO_B:
			case NETWORK_TYPE_EHRPD:
			case NETWORK_TYPE_HSPAP:
				cls = NETWORK_CLASS_3_G;
				break;
			case NETWORK_TYPE_LTE:
				cls = NETWORK_CLASS_4_G;
				break;
			default:
				cls = NETWORK_CLASS_UNKNOWN;
			}
			return cls;
		}

		/**
		 * 运营商类型
		 */
		public static final int	CARRIER_MOBILE	= 1;
		public static final int	CARRIER_UNICOM	= 2;
		public static final int	CARRIER_TELECOM	= 3;
	}
}
