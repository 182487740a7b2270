/*
 * A Robolectric shadow of SdkManager's three notice methods only. Each one appends its name, plus
 * the info string for noticeSdkInfo, to a shared static list. SdkManager's other methods still run
 * their own code.
 */
package tw.com.soltadex.sh.android.gamebar;

import com.garneto.manager.SdkManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the game: records each notice that SdkManager sends it. */
@Implements(SdkManager.class)
public class ShadowSdkManager {
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void noticeSdkInfo(String sdkInfo) {
        calls.add("noticeSdkInfo " + sdkInfo);
    }

    @Implementation
    protected static void noticeLoginSuccess() {
        calls.add("noticeLoginSuccess");
    }

    @Implementation
    protected static void noticePay() {
        calls.add("noticePay");
    }
}
