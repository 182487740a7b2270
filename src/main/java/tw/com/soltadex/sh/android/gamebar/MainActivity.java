/*
 * Hosts the Cocos2d-x game and passes requests between the native layer and Android. Static
 * request methods build Messages and post them to nativeCallbackHandler, which onCreate creates.
 * Its handleMessage does the Android-side work (recording, encoding, chat input, web view,
 * restart, login state) and hands results back through JNIManager calls queued with runOnGLThread.
 * Lifecycle callbacks forward to SdkManager and also toggle keep-screen-on, alarms and the static
 * notification.
 */
package tw.com.soltadex.sh.android.gamebar;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.bugly.crashreport.CrashReport;
import com.garneto.extend.LogUtils;
import com.garneto.input.ChatLayout;
import com.garneto.manager.ApkManager;
import com.garneto.manager.JNIManager;
import com.garneto.manager.LBSManager;
import com.garneto.manager.NotificationManager;
import com.garneto.manager.PhoneInfoManager;
import com.garneto.manager.SdkManager;
import com.garneto.manager.VoiceManager;
import com.garneto.other.CommonConst;
import com.garneto.other.MgameHandler;
import com.garneto.pcmspeex.Encoder;
import com.garneto.pcmspeex.PCMRecoder;

import org.cocos2dx.lib.Cocos2dxActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Cocos2dxActivity {

  private VoiceManager    voiceManager;
  private ChatLayout      chatLayout;
  private PhoneInfoManager phoneInfoManager;
  private AudioFileCleaner cleaner = new AudioFileCleaner();
  private String mVoiceResult;
  /**
   * Static and changed only by the LOGIN_GAME and LOGOUT_GAME cases. onStop reads it to decide
   * whether to start the static notification.
   */
  private static boolean hasLogin = false;
  /**
   * Assigned in onCreate. Every static request method below posts to it, so none of them may run
   * before onCreate has run.
   */
  public static MgameHandler nativeCallbackHandler;

  static{
    // Runs once when the class is initialized, so both libraries are loaded before onCreate or any
    // static entry point is used. The data-directory path is only logged.
    System.loadLibrary("fmod");
    String cocoPath = Environment.getDataDirectory().toString();

    LogUtils.e(cocoPath);
    System.loadLibrary("cocos2dlua");
  }

  long lastPressTime =0L;
  /**
   * 处理Lua层回调主线程
   */

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    SdkManager.getInstance().setActivity(this, this);

    nativeCallbackHandler = new MgameHandler(this)
    {

      @Override
      public void handleMessage(Message msg)
      {
        Bundle data = null;
        // When the weak context is gone, the message is dropped and no case runs.
        if(getWeakContext() != null)
        {
          switch (msg.what)
          {
            case CommonConst.BATTERY_AND_SIGNAL: // 请求电量和信号信息
              // The instance is kept in the field and fetched again in onResume, where net info is
              // also refreshed.
              phoneInfoManager = PhoneInfoManager.getInstance(MainActivity.this);
              phoneInfoManager.getNetInfo();

              phoneInfoManager.registerStates();
              break;
            case CommonConst.VOICE_INPUT_START: // 开始录音
              data = msg.getData();
              String fileName = data.getString("md5");
              LogUtils.d("------startRecordPCM------");
              PCMRecoder.getInstance(this).startRecord(fileName);
              break;
            case CommonConst.VOICE_INPUT_STOP: // 停止录音，编码后上传
              PCMRecoder.getInstance(this).stopRecord(true);
              break;
            case CommonConst.VOICE_INPUT_CANCEL: // 取消录音
              PCMRecoder.getInstance(this).stopRecord(false);
              break;
            case CommonConst.AFTER_RECORD_PCM: { // 录音结束 -> 编码
              // Encoding runs on its own thread so the handler is not blocked. The finished file
              // comes back through PCMEncodeOK as an ENCODE_OK message.
              Encoder encoder = new Encoder(msg.getData().getString("pcmpath"));
              encoder.init(this);
              new Thread(encoder).start();
            }
              break;

            case CommonConst.IME_SHOW: // 显示表情输入
              // arg1 is passed through unchanged from requestShowEmotionIme.
              int showEmotionIme = msg.arg1;
              chatLayout.onShow(showEmotionIme);
              break;

            case CommonConst.IME_HIDE: //用于隐藏
              chatLayout.onHide();
              //设置GLSurfaceView获得焦点
              mGLSurfaceView.requestFocus();
              break;
            case CommonConst.ENCODE_OK://PCM编码完成-》成功文件生成
              String spxFileName = (String) msg.obj; //obj 有文件名
              if(spxFileName != null) {
                // Work on the native side is queued to the GL thread with runOnGLThread, here and
                // in the cases below, instead of calling JNIManager on this thread.
                runOnGLThread(new Runnable() {
                  @Override
                  public void run() {
                    JNIManager.asyncLuaUpload(spxFileName);
                  }
                });
              }
              break;
            case CommonConst.VOICE_INPUT_VOLUME: { // 录音音量更新
              // arg1 is copied into a final local before the runnable is queued, because Android
              // recycles the Message once handleMessage returns.
              final int level = msg.arg1;

              runOnGLThread(new Runnable() {
                @Override
                public void run() {
                  JNIManager.setVoiceVolume(level);
                }
              });
            }
              break;
            case CommonConst.SET_TXT_MSG: { // 语音识别成功
              data = msg.getData();
              // Read now, while the message is valid. A null text is skipped inside the runnable,
              // so no chat message is created.
              final String txt = data.getString("txt");
              runOnGLThread(new Runnable() {

                @Override
                public void run() {
                  if (txt != null)
                    JNIManager.newTextMsg(VoiceManager.chatType, txt);
                }
              });
            }

              break;

            case CommonConst.RECOG_ERROR: { // 语音识别失败
              data = msg.getData();
              // The wav path identifies which voice item is marked with TRANSLATE_ERROR.
              final String wavpath = data.getString("wavpath");
              runOnGLThread(new Runnable() {

                @Override
                public void run() {
                  JNIManager.updateLuaVoiceItem(VoiceManager.chatType, wavpath, "Recognize", "TRANSLATE_ERROR");
                }
              });
            }
              break;

            case CommonConst.SHOW_WEBVIEW: // 显示网页
              String url = (String)msg.obj;
              // A null URL is ignored and no dialog is shown.
              if (url != null ) {
                showWebView(url);
              }
              break;
            case CommonConst.RESTART_APP: // 重启游戏
              // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP
              // drops any activities above MainActivity. The process is then killed, so the new
              // instance does not share state with this one.
              Intent i = new Intent(getApplicationContext(), MainActivity.class);
              i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
              getApplication().startActivity(i);
              android.os.Process.killProcess(android.os.Process.myPid());
              break;
            case CommonConst.FINISH_APP: // 退出游戏
              finish();
              break;

            case CommonConst.LOGIN_GAME: // 登录
              hasLogin = true;
              break;

            case CommonConst.LOGOUT_GAME: // 登出
              hasLogin = false;
              // Logging out passes true to cancelAlarm, while onResume passes false.
              NotificationManager.cancelAlarm(MainActivity.this, true);
              break;
            default:
              break;
          }
        }
      }
    };

    // The chat layout starts hidden. IME_SHOW and IME_HIDE show and hide it.
    chatLayout = new ChatLayout(MainActivity.this, this);
    chatLayout.setHandler(nativeCallbackHandler);
    // The chat overlay goes into the root layout above the game view, and its handler is the same
    // one that drives IME_SHOW and IME_HIDE.
    addContent2RootLayout(chatLayout);
    chatLayout.setVisibility(View.GONE);

    // 赋值
    VoiceManager.RECORD_ROOT = getApplicationContext().getFilesDir().getAbsolutePath()+"/voice/";

    //打印引擎的路径
    LogUtils.d("Engine path------" + ApkManager.APK_PATH);
    // APK_PATH is logged before ApkManager.init runs, so the logged value is whatever it held
    // before init.
    LogUtils.d("file path------" + this.getFilesDir());
    ApkManager.init(this);
    LBSManager.init(this);
  }

  /**
   * Uses the static getContext(), so it needs the activity to exist. Reports are delayed by 5000
   * ms through the strategy.
   */
  public static void initCrashReport(){

    //这里替换成你的应用的appId
    String appId = "YOUR_BUGLY_APP_ID";
    boolean isDebug = BuildConfig.DEBUG;
    CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getContext());

    //延迟5秒上报
    strategy.setAppReportDelay(5000);

    CrashReport.initCrashReport(getContext(), appId, isDebug, strategy);

  }

  /**
   * Each resume refreshes network info, keeps the screen on, reloads notification data and cancels
   * pending alarms with false.
   */
  protected void onResume()
  {
    super.onResume();
    LogUtils.d("=======ONRESUME======");
    phoneInfoManager = PhoneInfoManager.getInstance(this);
    phoneInfoManager.getNetInfo();

    //防止锁屏
    mGLSurfaceView.setKeepScreenOn(true);

    NotificationManager.loadNotificationData(this);
    NotificationManager.cancelAlarm(this, false);
    SdkManager.onResume();
  }

  @Override
  protected void onStart() {
    super.onStart();
    SdkManager.onStart();
  }

  @Override
  protected void onStop() {
    LogUtils.e("=======onStop======");

    //取消防止锁屏
    mGLSurfaceView.setKeepScreenOn(false);
    // The static notification starts only while logged in and when leaveGame has not set
    // isLeavingGame, so leaving the game on purpose does not post it.
    if (!NotificationManager.isLeavingGame && hasLogin) {
      NotificationManager.startStaticNotification(this);
    }
    super.onStop();
    SdkManager.onStop();
  }

  @Override
  protected void onDestroy()
  {
    LogUtils.d("=======onDestroy======");
    super.onDestroy();
    SdkManager.onDestroy();
    // Runs after super.onDestroy and SdkManager.onDestroy so both finish before the process exits.
    System.exit(0); //退出当前应用

  }

  @Override
  protected void onPause()
  {
    // The chat overlay is hidden, and the power query is queued, before super.onPause runs.
    chatLayout.onHide();

    runOnGLThread(new Runnable() {
      @Override
      public void run() {
        JNIManager.getPower();
      }
    });
    super.onPause();
    SdkManager.onPause();
  }


  @Override
  protected void onRestart() {
    super.onRestart();
    SdkManager.onRestart();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    SdkManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    SdkManager.onNewIntent(intent);
  }

  @Override
  public void onBackPressed() {
    // Back first closes a visible chat overlay. Otherwise SdkManager decides how to show the exit
    // menu.
    if (chatLayout.getVisibility() == View.VISIBLE) {
      chatLayout.onHide();
    } else {
      SdkManager.showExitMenu();
    }
  }

  /**
   * Asks the native layer for its exit menu, queued on the GL thread.
   */
  public void showExitMenu() {
    runOnGLThread(new Runnable() {
      @Override
      public void run() {
        JNIManager.showExitMenu();
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key is consumed here, opening the native debug menu. Returning true keeps the
    // default handling from running.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      runOnGLThread(new Runnable() {
        @Override
        public void run() {
          JNIManager.showDebugMenu();
        }
      });
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public static void startCombat() {
    nativeCallbackHandler.sendEmptyMessage(CommonConst.START_COMBAT);
  }

  public static void endCombat() {
    nativeCallbackHandler.sendEmptyMessage(CommonConst.END_COMBAT);
  }

  public static void requestBatteryAndSignalInfo() {
    nativeCallbackHandler.sendEmptyMessage(CommonConst.BATTERY_AND_SIGNAL);
  }

  public static void requestVoiceStart(int channelType, String fileName) {
    // chatType is set on the caller's thread before the message is queued. The SET_TXT_MSG and
    // RECOG_ERROR cases read it later, when recognition results arrive.
    VoiceManager.chatType = channelType;
    Message msg = new Message();
    Bundle data = new Bundle();
    data.putString("md5", fileName); //用于生成文件名的校验
    msg.setData(data);
    msg.what = CommonConst.VOICE_INPUT_START;
    nativeCallbackHandler.sendMessage(msg);
  }

  public static void requestVoiceStop() {
    nativeCallbackHandler.sendEmptyMessage(CommonConst.VOICE_INPUT_STOP);
  }

  public static void requestVoiceCancel(){
    nativeCallbackHandler.sendEmptyMessage(CommonConst.VOICE_INPUT_CANCEL);
  }

  public static void requestHideEmotionIme() {
    nativeCallbackHandler.sendEmptyMessage(CommonConst.IME_HIDE);
  }

  /**
   * Sets chatType for later voice results, as requestVoiceStart does, before posting IME_SHOW with
   * the flag in arg1.
   */
  public static void requestShowEmotionIme(int chatType, int showEmotionIme) {
    VoiceManager.chatType = chatType;
    Message msg = new Message();
    msg.arg1 = showEmotionIme;
    msg.what = CommonConst.IME_SHOW;
    nativeCallbackHandler.sendMessage(msg);
  }
  /*
   * PCM编码完成后，通知上传
   */
  public static void PCMEncodeOK(String  filename){
    Message msg = new Message();
    Bundle data = new Bundle();
    data.putString("spx",filename);//生产后文件
    msg.setData(data);
    // The ENCODE_OK case reads the file name from msg.obj and skips a null name.
    msg.obj = filename;
    msg.what = CommonConst.ENCODE_OK;
    nativeCallbackHandler.sendMessage(msg);
  }
  /**
   * isLeavingGame is set before FINISH_APP is posted, so the onStop that follows finish() skips
   * the static notification. Alarms are cancelled with true first.
   */
  public static void leaveGame(){
    NotificationManager.isLeavingGame = true;
    NotificationManager.cancelAlarm(getContext(), true);
    nativeCallbackHandler.sendEmptyMessage(CommonConst.FINISH_APP);
  }
  public static void requestShowWebView(String url) {
    Message msg = new Message();
    msg.what = CommonConst.SHOW_WEBVIEW;
    msg.obj = url;
    nativeCallbackHandler.sendMessage(msg);
  }

  public static void restartGame() {
    nativeCallbackHandler.sendEmptyMessage(CommonConst.RESTART_APP);
  }

  /**
   * Only posts a message; hasLogin changes when the handler processes LOGIN_GAME, not when this
   * returns.
   */
  public static void loginGame() {
    nativeCallbackHandler.sendEmptyMessage(CommonConst.LOGIN_GAME);
  }

  /**
   * LOGOUT_GAME clears hasLogin and cancels alarms once the handler runs it.
   */
  public static void logoutGame() {
    nativeCallbackHandler.sendEmptyMessage(CommonConst.LOGOUT_GAME);
  }

  class AudioFileCleaner implements Runnable{
    @Override
    public void run() {

    }
  }
}
