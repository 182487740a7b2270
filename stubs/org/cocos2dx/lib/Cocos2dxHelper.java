/*
 * Stand-in for the Cocos2d-x engine's helper, which is not built here: it only keeps whether the
 * engine is paused, as the real one does before pausing its sound and sensors.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    private static boolean sActivityVisible;

    public static void onPause() {
        sActivityVisible = false;
    }

    public static void onResume() {
        sActivityVisible = true;
    }
}
