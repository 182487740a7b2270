/*
 * Installs a downloaded engine APK from the root of external storage by handing it to the system
 * package installer. init stores the activity, creates the shared singleton and handler, and
 * resolves APK_PATH. installCmdFromLua then posts CMD_INSTALL, and the handler either shows a
 * storage warning or calls installApk. init must run first, because the handler and activity
 * fields are null until then.
 */
package com.garneto.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.widget.Toast;

import com.garneto.extend.LogUtils;
import com.garneto.other.MgameHandler;

import java.io.File;

import tw.com.soltadex.sh.android.gamebar.MainActivity;

public class ApkManager {
    /**
     * Set by init to the external storage root with a trailing slash, or to an empty string when
     * storage is not mounted; the handler treats the empty string as "cannot install".
     */
    public static String APK_PATH;
    static final int CMD_INSTALL = 12345;
    
    static MainActivity mActivity;
    static ApkManager instance;
    static ApkManagerHandler handler;
    
    
    public static void init(MainActivity act){
        if (instance == null) {
            instance = new ApkManager();
        }
        // The singleton survives repeated init calls, but the handler and activity are replaced
        // each time, so later messages target the newest activity.
        handler = new ApkManagerHandler(act);
        mActivity = act;
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            APK_PATH = Environment.getExternalStorageDirectory().getPath() + "/";
                } else {
            APK_PATH = "";
            Toast.makeText(act, "请检查存储卡", Toast.LENGTH_LONG).show();
                }
        File file = new File(APK_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
    }
    
    public void installApk() {
            try {
                File fileObj=new File(APK_PATH+"ccgame_engine.apk");
                Intent intent = new Intent();
                          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          intent.setAction(Intent.ACTION_VIEW);
                          // The package-archive MIME type makes ACTION_VIEW resolve to the system
                          // installer, and NEW_TASK lets it start as a task of its own; any
                          // exception is logged and shown as a toast instead of being thrown.
                          intent.setDataAndType(Uri.fromFile(fileObj), "application/vnd.android.package-archive");
                          mActivity.startActivity(intent);
            } catch (Exception e) {
        e.printStackTrace();
        LogUtils.e("安装apk失败");
        Toast.makeText(mActivity, "安装apk失败", Toast.LENGTH_LONG).show();
            }
    }
    
    static void installCmdFromLua(){
        handler.sendEmptyMessage(CMD_INSTALL);
    }

    public static boolean isApkDebugable(Context context) {  
        try {  
            ApplicationInfo info= context.getApplicationInfo();  
            // FLAG_DEBUGGABLE is one bit of the flags mask, so any nonzero AND result means the
            // app is marked debuggable.
            return (info.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;  
        } catch (Exception e) {  
               e.printStackTrace();
        }  
        return false;  
    }  
    
    static class ApkManagerHandler extends MgameHandler {
        public ApkManagerHandler(Activity activity) {
                super(activity);
        }
        @Override
        public void handleMessage(Message msg) {  
            switch (msg.what) {
                case CMD_INSTALL:
                    if (APK_PATH.equals("")) {
                        Toast.makeText(mActivity, "请检查存储卡再下载", Toast.LENGTH_LONG).show();
                    } else {
                        instance.installApk();
                    }
                    break;
            default:
                    break;
            }
        }
    };
}
