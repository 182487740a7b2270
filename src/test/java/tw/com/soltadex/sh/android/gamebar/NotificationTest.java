/*
 * Checks the game's local notifications. showNotification schedules an alarm aimed at
 * GameReceiver, and firing that alarm posts a notification built from the current language's
 * settings. The activity's stop, login, logout, leave and language-change paths decide which
 * alarms stay scheduled. Alarms are told apart by the notificationId extra in their saved intent,
 * and notifications are read back by inflating their remote views. In these tests, ids 1 and 2 are
 * daily alarms, and 3 and 7002 are one-off alarms set the given number of minutes ahead.
 */
package tw.com.soltadex.sh.android.gamebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garneto.manager.JNIManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NotificationTest extends GameTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * -1 marks an alarm that has no notificationId extra.
     */
    private static int idOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("notificationId", -1);
    }

    /**
     * Returns the first scheduled alarm with that id, or null when none is scheduled.
     */
    private ScheduledAlarm alarmFor(int notificationId) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (idOf(alarm) == notificationId) {
                return alarm;
            }
        }
        return null;
    }

    private List<Integer> scheduledIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            ids.add(idOf(alarm));
        }
        Collections.sort(ids);
        return ids;
    }

    private List<Notification> posted() {
        return shadowOf((android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /**
     * Inflates the notification's remote views into a throwaway parent, so the text of a single
     * view can be read.
     */
    private String shownText(Notification notification, int id) {
        FrameLayout parent = new FrameLayout(activity);
        return ((TextView) notification.contentView.apply(activity, parent).findViewById(id)).getText().toString();
    }

    @Test
    public void gameSchedulesDynamicAndDailyAlarms() {
        launch();
        long before = ShadowSystem.currentTimeMillis();
        JNIManager.showNotification(3, 5);
        ScheduledAlarm dynamic = alarmFor(3);
        assertEquals(AlarmManager.RTC, dynamic.type);
        assertEquals(0, dynamic.interval);
        // showNotification(3, 5) sets a one-off RTC alarm five minutes from now with no repeat
        // interval. The one-second tolerance covers the time between reading the clock and making
        // the call.
        assertEquals(before + 5 * 60 * 1000L, dynamic.triggerAtTime, 1000);
        assertEquals(GameReceiver.class.getName(), shadowOf(dynamic.operation).getSavedIntent().getComponent().getClassName());

        // A daily id ignores the minutes argument and repeats each day, first at 12:00.
        JNIManager.showNotification(1, 0);
        ScheduledAlarm daily = alarmFor(1);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.triggerAtTime);
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        JNIManager.showNotification(7002, 10);
        // Id 7002 is scheduled with an id extra of 7 while notificationId stays 7002. It is still
        // a one-off alarm, here ten minutes ahead.
        assertEquals(7, shadowOf(alarmFor(7002).operation).getSavedIntent().getIntExtra("id", -1));
        assertEquals(before + 10 * 60 * 1000L, alarmFor(7002).triggerAtTime, 1000);
    }

    @Test
    public void alarmPostsTheNotificationAndEndsOnlyDynamicAlarms() {
        launch();
        JNIManager.showNotification(3, 1);
        JNIManager.showNotification(2, 0);
        // Both alarms fire, but only one notification is posted. Afterwards the fired one-off
        // alarm 3 is gone, while daily alarm 2 remains scheduled.
        alarms().fireAlarm(alarmFor(3));
        alarms().fireAlarm(alarmFor(2));
        idle();

        List<Notification> shown = posted();
        assertEquals(1, shown.size());
        assertEquals("晚餐時間到了", shown.get(0).tickerText.toString());
        assertEquals("晚餐", shownText(shown.get(0), R.id.title));
        assertEquals("晚餐時間到了，快來領取體力吧！", shownText(shown.get(0), R.id.content));
        // The time view shows hours and minutes as two digits each.
        assertTrue(shownText(shown.get(0), R.id.time).matches("\\d\\d:\\d\\d"));
        assertNull(alarmFor(3));
        assertNotNull(alarmFor(2));

        // An intent with another action, or with the right action but no ids, posts nothing and
        // leaves the daily alarm in place.
        new GameReceiver().onReceive(activity, new Intent("OTHER").putExtra("id", 1).putExtra("notificationId", 1));
        new GameReceiver().onReceive(activity, new Intent("CCGAME_SHOW_NOTIFICATION").putExtra("type", "dynamic"));
        assertNotNull(alarmFor(2));
        assertEquals(1, posted().size());
    }

    @Test
    public void stopSchedulesDailyAlarmsOnlyWhileLoggedIn() {
        launch();
        // A stop before login schedules no alarms. After loginGame, a stop schedules exactly the
        // two daily ones.
        controller.pause().stop();
        assertTrue(scheduledIds().isEmpty());

        controller.restart().resume();
        JNIManager.loginGame();
        idle();
        controller.pause().stop();
        assertEquals(List.of(1, 2), scheduledIds());

        controller.restart().resume();
        // Logout cancels the daily alarms at once, and a later stop adds none back.
        JNIManager.logoutGame();
        idle();
        assertTrue(scheduledIds().isEmpty());
        controller.pause().stop();
        assertTrue(scheduledIds().isEmpty());

        controller.restart().resume();
        JNIManager.loginGame();
        JNIManager.showNotification(3, 1);
        // Leaving the game finishes the activity. The stop that follows leaves nothing scheduled,
        // not even the pending one-off alarm 3.
        JNIManager.leaveGame();
        idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        assertTrue(scheduledIds().isEmpty());
    }

    @Test
    public void resumeKeepsInGameAlarmsAndLanguageChangeClearsAllOnStop() {
        launch();
        JNIManager.showNotification(3, 1);
        JNIManager.showNotification(7, 1);
        // A pause and resume keeps alarm 3 and drops alarm 7.
        controller.pause().resume();
        assertEquals(List.of(3), scheduledIds());

        JNIManager.loginGame();
        // After a language change while logged in, a stop leaves only daily ids 1 and 2, and alarm
        // 3 is cleared.
        JNIManager.changeLanguage();
        idle();
        controller.pause().stop();
        assertEquals(List.of(1, 2), scheduledIds());
    }

    @Test
    public void languageFilePicksThatLanguagesSettings() throws Exception {
        // The language file under the files directory is written before launch, so the settings
        // chosen from it apply to the notification posted later.
        File dat = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "dat/language-android.dat");
        dat.getParentFile().mkdirs();
        Files.write(dat.toPath(), "en".getBytes("UTF-8"));
        launch();
        JNIManager.showNotification(1, 0);
        alarms().fireAlarm(alarmFor(1));
        idle();
        // With the language set to en, the daily id 1 notification gets the title Lunch.
        assertEquals("Lunch", shownText(posted().get(0), R.id.title));
    }
}
