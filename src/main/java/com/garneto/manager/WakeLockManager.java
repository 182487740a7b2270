/*
 * Keeps at most one bright and one dim screen wake lock in static fields, creating and acquiring
 * each on first request and releasing it on demand.
 */
package com.garneto.manager;

import android.content.Context;
import android.os.PowerManager;

import com.garneto.extend.LogUtils;

public class WakeLockManager {

    static PowerManager.WakeLock onWakeLock, dimWakeLock;

    public static final int TYPE_ON = 1;
    public static final int TYPE_DIM = 2;

    public static void getWakeLockByType(Context context, int type) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        // A request for a type whose field is already set is ignored, so each lock is acquired
        // once.
        if(type == TYPE_ON && onWakeLock == null) {
            LogUtils.d("wakelock on!");
            onWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CCGAME_LOCK_ON");
            onWakeLock.acquire();
        }else if(type == TYPE_DIM &&  dimWakeLock == null){
            dimWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "CCGAME_LOCK_DIM");
            LogUtils.d("wakelock dim!");
            dimWakeLock.acquire();
        }
    }

    public static void releaseWakeLockByType(int type) {
        // Any type other than TYPE_ON releases the dim lock; a lock that is not held is skipped
        // and its field stays set, which blocks a new one.
        if(type == TYPE_ON) {
            if (onWakeLock != null && onWakeLock.isHeld()) {
                onWakeLock.release();
                onWakeLock = null;
            }
        } else {
            if( dimWakeLock != null && dimWakeLock.isHeld()) {
                dimWakeLock.release();
                dimWakeLock = null;
            }
        }

    }
}
