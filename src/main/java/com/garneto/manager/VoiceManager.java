/*
 * Holds two static settings, a chat type and a record root path, shared app-wide.
 */
package com.garneto.manager;

public class VoiceManager {
    public static int chatType = 0;
    public static String RECORD_ROOT = "";
}
