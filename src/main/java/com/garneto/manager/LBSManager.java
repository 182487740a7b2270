/*
 * Holds the main activity and a handler bound to it, both replaced on every init call; the handler
 * reads the message type but takes no action for any value.
 */
package com.garneto.manager;

import android.app.Activity;
import android.os.Message;

import com.garneto.extend.LogUtils;
import com.garneto.other.MgameHandler;

import tw.com.soltadex.sh.android.gamebar.MainActivity;

public class LBSManager {
    
    static MainActivity mActivity;
    static LBSHandler handler;
    
    public static void init(MainActivity activity) {
        LogUtils.e("init LBSMGR");
        mActivity = activity;
        handler = new LBSHandler(activity);
    }
    
    static class LBSHandler extends MgameHandler {
        
        public LBSHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {  
            
            int what = msg.what;
        }
        
    }
}
