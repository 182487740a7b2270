/*
 * Checks what the game learns about the device: battery level and signal strength sent on request,
 * and the device identity saved to the phone_info preferences. The helpers set the active network,
 * wifi info and telephony values on Robolectric's shadows before launch, because the activity
 * reads them as it starts. requestInfo then asks for battery and signal reports, and the
 * broadcasts that follow are expected to reach the game as setBattery and setSignal calls. A
 * custom shadow keeps wifi levels on the framework's own scale.
 */
package tw.com.soltadex.sh.android.gamebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.garneto.manager.JNIManager;
import com.garneto.manager.PhoneInfoManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.Collections;

public class DeviceTest extends GameTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * A null name means no active network, and the connectivity shadow is then given null network
     * info. Otherwise a connected NetworkInfo of the given type is built. The factory call takes
     * no type name, so the name is written into mTypeName directly.
     */
    private static void network(int type, String name) {
        NetworkInfo info = null;
        if (name != null) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", name);
        }
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * The MAC address feeds the device-id fallback, and the rssi feeds the wifi signal report.
     */
    private static void wifiInfo(String mac, int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf(info).setRssi(rssi);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    private void requestInfo() {
        JNIManager.requestBatteryAndSignalInfo();
        idle();
    }

    private void battery(int level, int scale) {
        // The broadcast carries a raw level and scale, while the game receives a percentage: level
        // 3 of scale 5 gives setBattery 60.
        app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
        idle();
    }

    @ForType(WifiManager.class)
    interface WifiManagerReflector {
        @Static
        @Direct
        int calculateSignalLevel(int rssi, int numLevels);
    }

    /** Robolectric's WifiManager answers a fixed signal level; this one keeps the framework's scale. */
    @Implements(WifiManager.class)
    public static class ShadowSignalScale extends ShadowWifiManager {
        /**
         * Calls the real WifiManager.calculateSignalLevel through a direct reflector, bypassing
         * the shadow's fixed answer, so rssi values map to levels as the framework computes them.
         */
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            return reflector(WifiManagerReflector.class).calculateSignalLevel(rssi, numLevels);
        }
    }

    @Test
    @Config(shadows = ShadowSignalScale.class)
    public void onWifiBatteryAndWifiStrengthReachTheGame() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI");
        wifiInfo("02:00:00:00:00:00", -60);
        launch();
        requestInfo();
        battery(3, 5);
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        wifiInfo("02:00:00:00:00:00", -80);
        app().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle();
        // Battery comes first, then the signal report after the wifi state broadcast at rssi -60,
        // then the one after the rssi broadcast at -80. Both signal reports use type 0, and the
        // weaker signal gives the lower value.
        assertEquals(java.util.Arrays.asList("setBattery 60", "setSignal 0 88", "setSignal 0 44"), ShadowJNIManager.calls);
    }

    @Test
    public void onMobileSignalChangesReachTheGame() {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        shadowOf(telephony()).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        launch();
        requestInfo();
        // Only the GSM part carries a reading (-100). The other cell types keep their defaults,
        // and the assert below confirms that the overall level is above 0.
        SignalStrength strength = new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(-100, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
        assertTrue(strength.getLevel() > 0);
        shadowOf(telephony()).setSignalStrength(strength);
        idle();
        // On a mobile network the report uses type 3 and the framework's own level. Setting the
        // strength on the telephony shadow is enough for this call to reach the game.
        assertEquals(Collections.singletonList("setSignal 3 " + strength.getLevel()), ShadowJNIManager.calls);
    }

    @Test
    public void withNoNetworkNothingIsRegistered() {
        // With no active network, neither the info request nor a later battery broadcast produces
        // any call to the game.
        network(0, null);
        launch();
        requestInfo();
        battery(1, 2);
        assertTrue(ShadowJNIManager.calls.isEmpty());
    }

    /**
     * Clears the PhoneInfoManager singleton before launching again, so the device info is read
     * afresh and not reused from the previous launch.
     */
    private SharedPreferences relaunch() {
        ReflectionHelpers.setStaticField(PhoneInfoManager.class, "instance", null);
        launch();
        return activity.getSharedPreferences("phone_info", Context.MODE_PRIVATE);
    }

    @Test
    public void deviceInfoTakesImeiElseMacElseAKeptRandomId() {
        shadowOf(telephony()).setDeviceId("356938035643809");
        shadowOf(telephony()).setSubscriberId("466920000000001");
        shadowOf(telephony()).setSimOperator("46001");
        SharedPreferences info = relaunch();
        assertEquals("356938035643809", info.getString("PHONE_IMEI", null));
        assertEquals("466920000000001", info.getString("PHONE_IMSI", null));
        // The operator code 46001 maps to a carrier name that ends in a space. An unlisted code
        // such as 99999 gives a fixed fallback string.
        assertEquals("中国联通 ", info.getString("PHONE_SIM_OPERA", null));
        assertEquals(Build.MODEL, info.getString("PHONE_MODEL", null));
        assertEquals(Build.BRAND, info.getString("PHONE_BRAND", null));
        assertEquals(Build.VERSION.RELEASE, info.getString("PHONE_SYS_VER", null));
        assertEquals(activity.getResources().getConfiguration().locale.getCountry(), info.getString("PHONE_COUNTRY", null));

        info.edit().clear().commit();
        shadowOf(telephony()).setDeviceId(null);
        shadowOf(telephony()).setSimOperator("99999");
        wifiInfo("aa:bb:cc:dd:ee:ff", -50);
        info = relaunch();
        // With no device id, the wifi MAC is used with its colons removed, so aa:bb:cc:dd:ee:ff
        // becomes aabbccddeeff.
        assertEquals("aabbccddeeff", info.getString("PHONE_IMEI", null));
        assertEquals("未知", info.getString("PHONE_SIM_OPERA", null));

        info.edit().clear().commit();
        wifiInfo(null, -50);
        String random = relaunch().getString("PHONE_IMEI", null);
        // With neither a device id nor a MAC, a random id of 32 lowercase hex digits is made. The
        // id is kept: a further relaunch without clearing the preferences returns the same value.
        assertTrue(random, random.matches("[0-9a-f]{32}"));
        assertEquals(random, relaunch().getString("PHONE_IMEI", null));
    }
}
