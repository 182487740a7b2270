/*
 * Handles the show-notification broadcast. It reads the id and notificationId extras and shows a
 * notification that opens MainActivity. For broadcasts whose type extra is "dynamic", it also
 * cancels the alarm with the chosen id.
 */
package tw.com.soltadex.sh.android.gamebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garneto.extend.LogUtils;
import com.garneto.manager.NotificationManager;
import com.garneto.other.CommonConst;

public class GameReceiver extends BroadcastReceiver {
  @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action == null || !action.equals(CommonConst.Action.SHOW_NOTIFICATION)){
        return;
      }

      int id = intent.getIntExtra("id", -1);
      int notificationId = intent.getIntExtra("notificationId", -1);
      LogUtils.d(String.format("Receiver 收到通知  Id %d NotifyId %d ", id, notificationId));

      // Both extras default to -1, so the broadcast is dropped only when neither of them was
      // supplied.
      if (id < 0 && notificationId < 0){
        return;
      }

      // Above 1000 the notificationId also replaces id, so a dynamic alarm is cancelled by it.
      // With notificationId 1005 and id 3, 1005 is shown and cancelled. With notificationId 500
      // and id 3, 500 is shown but alarm 3 is cancelled.
      if (notificationId > 1000) {
        id = notificationId;

        LogUtils.d("显示分组通知 ID " + notificationId);
        NotificationManager.showNotification(context, MainActivity.class, notificationId);
      } else {
        LogUtils.d("显示普通通知 ID " + notificationId);
        // Without a notificationId extra, the id extra names the notification.
        NotificationManager.showNotification(context, MainActivity.class, notificationId < 0 ? id : notificationId);
      }

      String type = intent.getStringExtra("type");
      if (type == null || !type.equals("dynamic"))
      {
        return;
      }

      NotificationManager.cancelSingleAlarm(context, id);
    }
}
