/*
 * Schedules and shows local notifications described by a JSON config in the assets, chosen per
 * language. ReadNotificationFromJSONByType parses one config entry and caches it by config id.
 * makeAlarm turns an entry into an AlarmManager broadcast to GameReceiver: once after a
 * game-supplied interval for dynamic entries, or daily at a fixed time for static ones.
 * cancelAlarm and cancelSingleAlarm undo those alarms, and showNotification builds the visible
 * notification. All state is static and shared across calls.
 */
package com.garneto.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.garneto.extend.LogUtils;
import com.garneto.other.CommonConst;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.soltadex.sh.android.gamebar.GameReceiver;
import tw.com.soltadex.sh.android.gamebar.R;

public class NotificationManager {
    
    /**
     * Keyed by config id, with ids above 1000 divided by 1000, never by the full notification id;
     * an entry whose id is -1 means the config had no matching row.
     */
    public static Map<Integer, NotificationObj> notificationCache;
    /**
     * Keys are full notification ids; the values stored here are always true, so only whether a
     * key is present matters.
     */
    public static Map<Integer, Boolean> notificationIdMap;
    /**
     * Interval in minutes, keyed by either a full notification id or a config id; makeAlarm
     * decides which one wins.
     */
    public static Map<Integer, Integer> mapIdInterval = new HashMap<Integer, Integer>();
    public static boolean isLeavingGame = false;
    //语言是否改变
    public static boolean hasLanguageChanged = false;

    public static void loadNotificationData(Context context) {
        // The asset idList is read only while the map is still null, so if makeAlarm created the
        // map first, the list is not loaded afterwards; a parse error keeps the ids added before
        // it.
        if (notificationIdMap == null) {
            notificationIdMap = new HashMap<Integer, Boolean>();
            
            String jsonStr = getFromAssets(context);
            if (jsonStr != null) {
                JSONObject jobj1;
                try {
                    jobj1 = new JSONObject(jsonStr);
                    JSONArray jArray = jobj1.optJSONArray("idList");
                    if (jArray != null) {
                        for (int i = 0; i < jArray.length(); i++) {
                            notificationIdMap.put(jArray.getInt(i), true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static void showNotification(Context context, Class<?> clazz,int notificationId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent i = new Intent(context, clazz);
        // SINGLE_TOP reuses the activity if it is already on top; request code 0 with
        // UPDATE_CURRENT means every notification shares one content PendingIntent.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        // Ticker, title and text come from the cached entry for this id's config id, so 5003 reads
        // entry 5.
        NotificationObj notificationObj = ReadNotificationFromJSONByType(context, notificationId);
        
        builder.setSmallIcon(R.drawable.icon).setTicker(notificationObj.ticker).setAutoCancel(true).setWhen(System.currentTimeMillis());
        
        Notification  notification =builder.build();
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.ccgame_notification);
        contentView.setTextViewText(R.id.content, notificationObj.content);
        contentView.setTextViewText(R.id.title, notificationObj.title);

        String timeStr = new SimpleDateFormat("HH:mm").format(new Date());
        contentView.setTextViewText(R.id.time, timeStr);
        notification.contentView = contentView;
        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationObj.notificationId, notification);
    }
    
    public static void makeAlarm(Context context, int notificationId) {
        //拿到时间读表
        int cfgId = notificationId;
        // Ids above 1000 encode several instances of one config entry: 5003 / 1000 gives config 5,
        // while 1000 itself stays 1000.
        if (notificationId > 1000) {
            cfgId = notificationId/1000;
        }
        NotificationObj notificationObj = ReadNotificationFromJSONByType(context, cfgId);
        LogUtils.e("=====生成推送==========" + "cfgId   " + cfgId);
        if (notificationObj != null) {
            if (notificationId > 0) {
                if (notificationIdMap == null ) {
                    notificationIdMap = new HashMap<Integer, Boolean>();
                }
                // Registers the full id so cancelAlarm can later find and cancel this alarm.
                if ( notificationIdMap.get(notificationId) == null 
                        || !notificationIdMap.get(notificationId)) {
                    notificationIdMap.put(notificationId, true);
                }
            }
            Intent intent = new Intent(context, GameReceiver.class);
            intent.setAction(CommonConst.Action.SHOW_NOTIFICATION);
            intent.putExtra("id" ,cfgId);
            intent.putExtra("notificationId" ,notificationId);
            intent.putExtra("type" ,notificationObj.type);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            
            if (notificationObj.type.equals("dynamic")) {
                long now = System.currentTimeMillis();
                //检查是map中是否有配置的时间
                int interval = -1;
                // An interval stored under the full id overrides one stored under the config id;
                // with neither, interval stays -1 and no alarm is set. For example, 30 minutes
                // gives now + 30*60*1000 = now + 1,800,000 ms, and the L suffix makes the final
                // multiply long.
                if (mapIdInterval.get(cfgId) != null) {
                    interval = mapIdInterval.get(cfgId);
                }
                if (mapIdInterval.get(notificationId) != null) {
                    interval = mapIdInterval.get(notificationId);
                }
                if (interval >= 0) {
                    LogUtils.e("mapIdInterval===  " + cfgId + "  " + notificationId + "  " + interval);
                    long triggerTime = now + interval*60*1000L;
                    // Dynamic alarms use the full notification id as the request code, so each
                    // instance gets its own PendingIntent and must be cancelled with that same id.
                    PendingIntent sender = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    am.set(AlarmManager.RTC, triggerTime, sender);
                }
            }else {
                if (notificationObj.hour != -1 ) {
                    // A negative minute (absent from the config) becomes 0, so an entry with only
                    // hour 8 fires at 08:00.
                    notificationObj.minute = notificationObj.minute > 0? notificationObj.minute: 0 ;
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.HOUR_OF_DAY,notificationObj.hour);
                    calendar.set(Calendar.MINUTE, notificationObj.minute);
                    long now = System.currentTimeMillis();
                    long triggerTime = calendar.getTimeInMillis();
                    // Static alarms use the config id as the request code, unlike dynamic ones.
                    PendingIntent sender = PendingIntent.getBroadcast(context, cfgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // A time already past today moves to tomorrow: at 21:00, an entry for 20:30
                    // first fires tomorrow at 20:30 and then every 24 hours. RTC does not wake the
                    // device, so a due alarm is delivered when the device next wakes.
                    if (triggerTime < now) {
                        triggerTime += AlarmManager.INTERVAL_DAY;
                    }
                    am.setRepeating(AlarmManager.RTC, triggerTime, AlarmManager.INTERVAL_DAY, sender);
                }
            }
        }
    }
    
    //参数为true时取消全部
    public static void cancelAlarm(Context context ,boolean isCancelAll) {
        // Nothing is cancelled unless both maps exist and at least one id is registered.
        if (notificationCache == null || notificationIdMap == null || notificationIdMap.size() == 0) {
            return;
        }
        Set<Integer> idSet = notificationIdMap.keySet();
        // The ids are copied first because the loop below removes entries from notificationIdMap,
        // which would break iteration over its live key set.
        Set<Integer> tempSet = new HashSet<Integer>();
        Iterator<Integer> everyId = idSet.iterator();
        while (everyId.hasNext()) {
            int i = everyId.next();
            tempSet.add(i);
        }
        everyId = tempSet.iterator();
        while (everyId.hasNext()) {
            int id = everyId.next();
            NotificationObj obj = notificationCache.get(id);
            if (obj == null) {
                obj = ReadNotificationFromJSONByType(context, id);
            }
            // An id with no readable config is cancelled and unregistered. With isCancelAll false,
            // entries marked triggerInGame keep their alarms. Any other id is cancelled, but only
            // ids above 1000 leave the map, so plain config ids stay registered for
            // startStaticNotification to reschedule.
            if(obj == null && notificationIdMap.get(id)!= null){
                cancelSingleAlarm(context,id);
                notificationIdMap.remove(id);
            }else if (obj.isTriggerInGame && !isCancelAll) {
                continue;
            }else {
                cancelSingleAlarm(context,id);
                if (id > 1000) {
                    notificationIdMap.remove(id);
                }
            }
        }
    }
    public static void cancelSingleAlarm(Context context, int id) {
        LogUtils.e("=============取消单个推送=============  " + id);
        // Alarm matching uses the request code and the intent's action and component, not its
        // extras, so this cancels the alarm that was scheduled with the same id as its request
        // code.
        Intent intent = new Intent(context, GameReceiver.class);
        intent.setAction(CommonConst.Action.SHOW_NOTIFICATION);
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }
    
    public static void startStaticNotification(Context context){
        // After a language change every alarm is cancelled once and the flag is cleared, before
        // the static ones are scheduled again.
        if (hasLanguageChanged) {
            NotificationManager.cancelAlarm(context,true);
            hasLanguageChanged = false;
        }
        NotificationManager.loadNotificationData(context);
        if (notificationIdMap.size() != 0) {
            Set<Integer> idSet = notificationIdMap.keySet();
            Iterator<Integer> everyId = idSet.iterator();
            while (everyId.hasNext()) {
                int id = everyId.next();
                if (notificationCache == null) {
                    ReadNotificationFromJSONByType(context, id);
                }
                NotificationObj obj = notificationCache.get(id);
                if (obj == null) {
                    obj = ReadNotificationFromJSONByType(context, id);
                }
                // Only static entries are scheduled here; dynamic ones wait until the game
                // supplies an interval through startAlarm.
                if(obj != null && obj.type.equals("static")){
                    makeAlarm(context, id);
                }
            }
        }
    }
    
    public static NotificationObj ReadNotificationFromJSONByType(Context context, int notificationId){
        int cfgId = notificationId;
        if (notificationId > 1000) {
            cfgId = notificationId/1000;
        }
        NotificationObj object = null;
        if (notificationCache != null && notificationCache.get(cfgId) != null) {
            object = notificationCache.get(cfgId);
        } else {
            if (notificationCache == null) {
                notificationCache = new HashMap<Integer, NotificationObj>();
            }
            NotificationObj notificationObj = new NotificationObj();
            String jsonStr = getFromAssets(context);
            if (jsonStr != null) {
                JSONObject jobj1;
                try {
                    jobj1 = new JSONObject(jsonStr);
                    JSONArray jsonArray = jobj1.optJSONArray("detail");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            // Matches on the config id. Required keys are read with getInt and
                            // getString, so an entry missing ticker, title or content throws and
                            // nothing is cached for that id. Only static entries read hour and
                            // minute, both defaulting to -1.
                            if (jobj.getInt("id") == cfgId) {
                                notificationObj.id = jobj.getInt("id");
                                notificationObj.type = jobj.getString("type");
                                notificationObj.ticker = jobj.getString("ticker");
                                notificationObj.title = jobj.getString("title");
                                notificationObj.content = jobj.getString("content");
                                int groupMode = jobj.optInt("groupMode" , -1);
                                notificationObj.isGroupMode = groupMode == 1;
                                
                                notificationObj.isTriggerInGame = jobj.optBoolean("triggerInGame");
                                if (notificationObj.type.equals("static")) {
                                    notificationObj.hour = jobj.optInt("hour" ,-1);
                                    notificationObj.minute = jobj.optInt("minute" ,-1);
                                }
                                break;
                            }
                        }
                        // Cached even when no row matched, so an unknown id yields an empty entry
                        // (id -1, type "") instead of null. Null is returned only when the asset
                        // is unreadable, lacks "detail", or fails to parse.
                        notificationCache.put(cfgId, notificationObj);
                        object = notificationObj;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }
    
    
     static String getFromAssets(Context context) {
         // Lines are joined without newlines; any failure, such as a missing asset, returns null
         // instead of the partial text.
         String Result = "";
         try {
             LogUtils.e(getJsonCfgPath(context));
             InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(getJsonCfgPath(context)));
             BufferedReader bufReader = new BufferedReader(inputReader);
             String line = "";
             while ((line = bufReader.readLine()) != null)
                 Result += line;
             bufReader.close();
         } catch (Exception e) {
             e.printStackTrace();
             Result = null;
         }
         return Result;
     }
     
     static String getJsonCfgPath(Context context){
         String path = "";
         try {
             String rootPath = context.getFilesDir().getAbsolutePath();
             LogUtils.e(rootPath);
             String dataFilePath = rootPath + "/" + CommonConst.MULTY_LANGUAGE_DATA;
             String languageName = "";
             InputStreamReader inputReader = new InputStreamReader(new FileInputStream(new File(dataFilePath)));
             BufferedReader bufReader = new BufferedReader(inputReader);
             String line = "";
             while ((line = bufReader.readLine()) != null)
                 languageName += line;
             bufReader.close();
             // The language file in the files dir holds a language name. "default" or an empty
             // name selects the default config; otherwise "en", for example, gives
             // PUSH_CFG_PATH_PREFIX + "language/en/" + PUSH_CFG_NAME. A missing or unreadable file
             // also falls back to the default.
             if (languageName.equals("default") || languageName.equals("")) {
                 path = CommonConst.PUSH_CFG_PATH_DEFAULT;
             }else {
                 path = CommonConst.PUSH_CFG_PATH_PREFIX + "language/" + languageName + "/" + CommonConst.PUSH_CFG_NAME;
             }
         } catch (Exception e) {
             e.printStackTrace();
             path = CommonConst.PUSH_CFG_PATH_DEFAULT;
         }
         return path;
     }
    
}
