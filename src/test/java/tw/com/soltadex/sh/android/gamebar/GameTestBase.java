/*
 * Base for the app's Robolectric tests. Before each test it restores the static state of the
 * managers, the shadows' recorded calls and the login flag, so nothing carries over from an
 * earlier test run in the same process. Subclasses call launch to build the main activity through
 * its full start-up, and idle to run the work posted to the main looper.
 */
package tw.com.soltadex.sh.android.gamebar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appmaster.AMJAVAInterface;
import com.garneto.manager.NotificationManager;
import com.garneto.manager.PhoneInfoManager;
import com.garneto.manager.SdkManager;
import com.garneto.manager.WakeLockManager;
import com.garneto.pcmspeex.PCMRecoder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/** Clears the process-wide state that one app run would start with, and launches the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetProcessState() {
        ShadowJNIManager.calls.clear();
        ShadowSdkManager.calls.clear();
        // The singletons and wake locks live in static fields, which outlive one activity. Without
        // this reset a later test would see the previous test's device info, recorder or held
        // locks.
        ReflectionHelpers.setStaticField(PhoneInfoManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PCMRecoder.class, "instance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "hasLogin", false);
        ReflectionHelpers.setStaticField(WakeLockManager.class, "onWakeLock", null);
        ReflectionHelpers.setStaticField(WakeLockManager.class, "dimWakeLock", null);
        NotificationManager.notificationCache = null;
        NotificationManager.notificationIdMap = null;
        NotificationManager.mapIdInterval = new HashMap<Integer, Integer>();
        NotificationManager.isLeavingGame = false;
        NotificationManager.hasLanguageChanged = false;
        AMJAVAInterface.setPurchasesPaid(false);
        SdkManager.user_info = "";
    }

    protected MainActivity launch() {
        // setup takes the activity through create, start and resume. idle then lets whatever
        // start-up posted to the main looper finish.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs every task queued on the main looper right away, because the code under test posts
        // its work there.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
