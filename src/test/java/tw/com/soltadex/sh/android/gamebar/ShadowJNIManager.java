/*
 * A Robolectric shadow that replaces each of JNIManager's static calls into the game with a line
 * appended to one shared list. Each line is the method name followed by its arguments, separated
 * by single spaces, so setSignal(1, 3) records "setSignal 1 3". Tests match these strings exactly.
 */
package tw.com.soltadex.sh.android.gamebar;

import com.garneto.manager.JNIManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Stands in for the game: records each call that Java makes into it through JNIManager. */
@Implements(JNIManager.class)
public class ShadowJNIManager {
    /**
     * Because the list is static, entries stay across tests until something clears it.
     */
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void setBattery(int power) {
        calls.add("setBattery " + power);
    }

    @Implementation
    protected static void setSignal(int connectType, int level) {
        calls.add("setSignal " + connectType + " " + level);
    }

    @Implementation
    protected static void setVoiceVolume(int volume) {
        calls.add("setVoiceVolume " + volume);
    }

    @Implementation
    protected static void newTextMsg(int msgType, String text) {
        calls.add("newTextMsg " + msgType + " " + text);
    }

    @Implementation
    protected static void getPower() {
        calls.add("getPower");
    }

    @Implementation
    protected static void asyncLuaUpload(String path) {
        calls.add("asyncLuaUpload " + path);
    }

    @Implementation
    protected static void showDebugMenu() {
        calls.add("showDebugMenu");
    }

    @Implementation
    protected static void showExitMenu() {
        calls.add("showExitMenu");
    }
}
