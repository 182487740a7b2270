/*
 * Checks two process-wide helpers that the game side drives: the engine install command and the
 * screen wake locks. The install tests set the storage state before launch, call the command, run
 * the main looper, and then read the next started activity or the latest toast. The wake-lock test
 * takes and releases locks by type through the static WakeLockManager, whose stored locks
 * GameTestBase clears before every test.
 */
package com.garneto.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tw.com.soltadex.sh.android.gamebar.GameTestBase;

public class EngineAndWakeLockTest extends GameTestBase {

    @Test
    public void installCommandOpensTheInstallerForTheEngine() {
        // The storage state is set before launch and before the command. With storage removed, the
        // second test expects a toast in place of the installer.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        ApkManager.installCmdFromLua();
        // idle lets any work the command posted to the main looper run before the assertions.
        idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is pointed at a fixed file name in the root of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ccgame_engine.apk").getPath(),
                install.getData().getPath());
    }

    @Test
    public void installCommandWithoutStorageShowsTheToast() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        launch();
        ApkManager.installCmdFromLua();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("请检查存储卡再下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachWakeLockTypeIsTakenOnceUntilReleased() {
        launch();
        WakeLockManager.getWakeLockByType(activity, WakeLockManager.TYPE_ON);
        PowerManager.WakeLock on = ShadowPowerManager.getLatestWakeLock();
        // A second request for the same type creates no new lock, so the latest lock is still the
        // first one.
        WakeLockManager.getWakeLockByType(activity, WakeLockManager.TYPE_ON);
        assertSame(on, ShadowPowerManager.getLatestWakeLock());
        WakeLockManager.getWakeLockByType(activity, WakeLockManager.TYPE_DIM);
        PowerManager.WakeLock dim = ShadowPowerManager.getLatestWakeLock();
        // The two types hold separate locks, and the dim lock carries its own tag. Both locks stay
        // held at the same time.
        assertNotSame(on, dim);
        assertTrue(on.isHeld() && dim.isHeld());
        assertEquals("CCGAME_LOCK_DIM", shadowOf(dim).getTag());

        // Releasing one type frees only that lock. A later request for that type makes a new held
        // lock and does not reuse the released one.
        WakeLockManager.releaseWakeLockByType(WakeLockManager.TYPE_ON);
        assertFalse(on.isHeld());
        assertTrue(dim.isHeld());
        WakeLockManager.getWakeLockByType(activity, WakeLockManager.TYPE_ON);
        assertNotSame(on, ShadowPowerManager.getLatestWakeLock());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        WakeLockManager.releaseWakeLockByType(WakeLockManager.TYPE_DIM);
        assertFalse(dim.isHeld());
    }
}
