/*
 * Static bridge between the script layer and the app, with no state of its own. Most Java methods
 * forward unchanged to MainActivity static methods. The notification methods record scheduling
 * data in NotificationManager and schedule an alarm. The native declarations let Java push
 * battery, signal, voice and menu events into natively implemented code. All shared state lives in
 * MainActivity and NotificationManager.
 */
package com.garneto.manager;

import com.garneto.extend.LogUtils;

import java.util.HashMap;

import tw.com.soltadex.sh.android.gamebar.MainActivity;

public class JNIManager {
    
    //lua->java    规则:    统一调用MainActivity的静态方法；

    //调用MainActivity的方法
    
    public static void startCombat(){
        MainActivity.startCombat();
    }
    
    public static void endCombat(){
        MainActivity.endCombat();
    }
    
    public static void requestBatteryAndSignalInfo(){
        MainActivity.requestBatteryAndSignalInfo();
    }
    
    //游戏聊天录音
    public static void requestVoiceStop(){
        MainActivity.requestVoiceStop();
    }
    
    public static void requestVoiceStart(int msgType ,String md5Name){
        MainActivity.requestVoiceStart(msgType , md5Name);
    }
    
    public static void requestVoiceCancel(){
        MainActivity.requestVoiceCancel();
    }
    
    public static void requestHideEmotionIme(){
        MainActivity.requestHideEmotionIme();
    }
    
    public static void requestShowEmotionIme(int chatType, int showEmotionIme){
        MainActivity.requestShowEmotionIme(chatType , showEmotionIme);
    }
    
    public static void PCMEncodeOK(String name){
        MainActivity.PCMEncodeOK(name);
    }
    
    public static void showNotification(int  id, int interval){
        // Only schedules an alarm; the visible notification is built later, when the alarm
        // broadcast is handled.
        startAlarm(id ,interval );
    }
    
    public static void requestShowWebView(String url){
        MainActivity.requestShowWebView(url);
    }
    
    public static void changeLanguage() {
        // Only raises the flag; startStaticNotification later cancels every alarm once and clears
        // it, so the next scheduling reads the config for the newly selected language.
        NotificationManager.hasLanguageChanged = true;
    }
    
    public static void startAlarm(int notificationId ,int interval){
        if (NotificationManager.mapIdInterval == null) {
            NotificationManager.mapIdInterval = new HashMap<Integer, Integer>();
        }
        LogUtils.d("游戏内设置推送   " + "Id   " + notificationId  + "  时间 "+interval );
        // Only positive ids record an interval, keyed by the full id. makeAlarm checks this key
        // after the config id, so it wins: an interval of 30 stored for 5003 overrides one stored
        // for 5, and the alarm fires 30 minutes later. makeAlarm still runs for zero or negative
        // ids, using any interval already stored.
        if (notificationId > 0 ) {
            NotificationManager.mapIdInterval.put(notificationId, interval);
        }
        NotificationManager.makeAlarm(MainActivity.getContext() ,notificationId);
    }
    
    public static void leaveGame(){
        MainActivity.leaveGame();
    }
    
    public static void restartGame(){
        MainActivity.restartGame();
    }
    
    public static void loginGame(){
        MainActivity.loginGame();
    }
    
    public static void logoutGame(){
        MainActivity.logoutGame();
    }
    
    //调用lua层方法
    
    //当前电量
    public static native void setBattery(int power);
    //当前信号
    public static native void setSignal(int connectType ,int signalLevel);

    ///////////////////////游戏内语音接口/////////////////////////////////
    //当前音量
    public static native void setVoiceVolume(int volume);
    //语音识别
    public static native void newTextMsg(int msgType, String text);
    /**
     * Like the other native methods, these have no Java body; calling one before the native
     * library that registers them is loaded throws UnsatisfiedLinkError.
     */
    public static native void notifyWhenRecognizingError(String errorCodeAndDes);
    public static native void newVoiceMsg(int msgType, String md5FileName, int vtime);

    //游戏内语音接口end/////////////////////////////////////////////////////////////
    
    //更新个人的语音条
    public static native void updateLuaVoiceItem(int msgType, String userName, String lyric, String semiKey);
    public static native void getPower();
    
    public static native void asyncLuaUpload(String path);
    
    public static native void showDebugMenu();
    
    public static native void showExitMenu();
}
