/*
 * Connects the native game layer to the Android-side gamebar and Tune SDKs. The game calls static
 * methods such as initSdk, login and pay, which post message codes to the shared SDKHandler. That
 * handler is built with the SDKCallback from setActivity, whose onSdk methods do the work. Results
 * go back to the game through the native notice methods, posted with runOnGLThread. setActivity
 * must run before any static entry point, because it sets main and sdkHandler. Purchase details
 * arrive through the file payinfo.txt and are cached in fields until the gamebar reports the
 * purchase result, which is then sent to Tune.
 */
package com.garneto.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.appmaster.AMGamebarListener;
import com.appmaster.AMJAVAInterface;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;
import com.garneto.other.CommonConst;
import com.garneto.other.SDKHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;

import tw.com.soltadex.sh.android.gamebar.MainActivity;

/**
 * sdk接入管理类
 *
 */

public class SdkManager {

    private static final String TAG = "JNI_SdkManager";
    /**
     * Static and shared by the static entry points; it is null until setActivity runs, so initSdk,
     * login, pay, logout or userCenter called earlier throw NullPointerException.
     */
    public static SDKHandler sdkHandler;

    /**
     * Set by setActivity and dereferenced by the callbacks, reloadOpenGL, onPayResult,
     * showExitMenu and jumpToGooglePlay, which all fail while it is still null.
     */
    private static MainActivity main = null;

    /**
     * Comma-joined login record made of a fixed tag, the account id, nickname and authorized
     * token; it is cleared at each login request and read by the game through getUserInfo.
     */
    public static String user_info = "";

    private static SDKHandler.SDKCallback sdkCallback;

    public static String userId = "";
    public static String sdk_id = "";

    /**
     * Holds the single item of the purchase in progress; onSdkPay clears and refills it, and the
     * purchase handler sends it with the Tune event.
     */
    public static List<TuneEventItem> eventItems = new ArrayList<TuneEventItem>();
    /**
     * Set by onSdkPay and read when the purchase result arrives, so they describe only the latest
     * pay request; a second pay before the first result overwrites them.
     */
    String CURRENCY_TYPE = "";
    String PRODUCT_ID = "";
    double Revenue = 0;

    String GAMEBAR_ID = "YOUR_GAMEBAR_ID";
    String ADVERTISER_ID = "YOUR_ADVERTISER_ID";
    String CONVERSION_KEY = "YOUR_CONVERSION_KEY";

    static SdkManager instance;

    /**
     * Lazily creates one shared instance on first call, without any locking.
     */
    public static SdkManager getInstance() {
        if( instance == null ) {
            instance = new SdkManager();
        }
        return instance;
    }

    //外部activity调用接口
    public void setActivity(MainActivity activity, Context context) {
        // Tune is set up here so that the later Tune.getInstance() calls in onResume and in the
        // listener handlers find it configured.
        main = activity;
        //AppEvent
        Tune.init(main, ADVERTISER_ID, CONVERSION_KEY);

        sdkCallback = new SDKHandler.SDKCallback() {
            @Override
            public void onSdkInit(Activity activity, Context mContext, Object params) {
                Log.e(TAG, "InitSdk...");
                MainActivity.initCrashReport();


                // Six fixed fields joined with commas in this order give the string passed to
                // noticeSdkInfo, here 50000,0,1,false,false,0.
                final String sdkId = "50000";
                final String channel = "0";
                final String subChannel = "1";
                final String logout = "false";
                final String userCenter = "false";
                final String native_charge = "0";

                final String sdkInfo = sdkId + "," + channel + "," + subChannel + "," + logout + "," + userCenter + "," + native_charge;

                // Native notices are posted to the GL thread instead of being called directly, so
                // the game code runs on the thread that owns its rendering state.
                main.runOnGLThread(new Runnable() {
                    public void run() {
                        SdkManager.noticeSdkInfo(sdkInfo);
                    }
                });
            }

            @Override
            public void onSdkLogin(Activity activity, Context mContext, Object params) {
                Log.e(TAG, "LoginSdk...");
                // Cleared before the gamebar starts, so getUserInfo returns empty until
                // onLoginHandler fills it again.
                user_info = "";

                /// after game bar init, all callback will run in this listener
                AMJAVAInterface.initGameBarLib(main, GAMEBAR_ID, "zh-tw", false, new AMGamebarListener() {

                    // After gamebar login this shows the floating button, restarts the GL view,
                    // stores the account, sends a login event to Tune, then notifies the game on
                    // the GL thread.
                    public void onLoginHandler(String aid, String nickname) {

                        String token = AMJAVAInterface.getAuthorizedString();
                        Log.e(TAG, "onLoginHandler, aid: " + aid + ", nickname: " + nickname);

                        //after get user token, show the float button
                        AMJAVAInterface.hideButton(false);
                        reloadOpenGL();

                        //通知游戏端登录成功: 1、获取sdkid. 2、获取sdk的callback info
                        userId = aid;
                        // Example: aid 123, nickname Bob and token t give OMG,123,Bob,t; a comma
                        // inside the nickname or token adds extra fields for whoever splits this
                        // string.
                        user_info = "OMG" + "," + aid + "," + nickname + "," + token;
                        Tune tune = Tune.getInstance();
                        tune.setUserId(userId);
                        tune.setUserName(nickname);
                        tune.measureEvent("login");

                        main.runOnGLThread(new Runnable() {
                            public void run() {
                                SdkManager.noticeLoginSuccess();
                            }
                        });


                    }

                    public void onNicknameChangedHandler(String nickname) {

                        Log.e(TAG, "onNicknameChangedHandler, nickname: " + nickname);
                    }

                    public void onPurchaseHandler() {
                        Log.e(TAG, "onPurchaseHandler");
                    }

                    // Both outcomes notify the game through onPayResult, but only a successful
                    // payment is sent to Tune, using the item, revenue, currency and product id
                    // cached by the latest onSdkPay.
                    public void onCustomPurchaseHandler(boolean paySuccess, String uuid, String productId, String callbackInfo) {
                        Log.e(TAG, "onCustomPurchaseHandler, paySuccess: " + paySuccess + ", uuid: " + uuid + ", productId: " + productId + ", callbackInfo: " + callbackInfo);

                        //after pay succeed, pay failed or pay canceled, the app will get the purchase result here.
                        if (paySuccess) {
                            //pay succeed
                            Log.e(TAG, "============= 支付成功! ============");

                            Tune tune = Tune.getInstance();
                            tune.setUserId(userId);

                            tune.measureEvent(new TuneEvent("purchase").withEventItems(eventItems).withRevenue(Revenue).withCurrencyCode(CURRENCY_TYPE).withAdvertiserRefId(PRODUCT_ID));

                            onPayResult();
                        } else {
                            // pay failed or canceled
                            Log.e(TAG, "============= 支付失败! ============");
                            onPayResult();
                        }
                    }

                    public void onConsumeHandler(boolean success, String uuid) {

                        Log.e(TAG, "onConsumeHandler");
                    }


                    @Override
                    public void onQueryGamePtsHandler(boolean success, int amount) {

                        Log.e(TAG, "onQueryGamePtsHandler");
                    }

                    public void onReceiveInstallReferrerHandler(Context context, Intent intent) {
                        Log.e(TAG, "onReceiveInstallReferrerHandler");
                    }

                    public void onMenuShowupHandler() {
                        Log.e(TAG, "onMenuShowupHandler");
                    }

                    public void onMenuClosedHandler() {
                        Log.e(TAG, "onMenuClosedHandler");
                    }

                });

            }

            @Override
            public void onSdkLogout(Activity activity, Context mContext, Object params) {
            }

            @Override
            public void onSdkCharge(Activity activity, Context mContext, String params) {
            }

            @Override
            public void onSdkPay(Activity activity, Context mContext, String params) {
                // Reads the order from the app-private file payinfo.txt, not from the pay()
                // argument; if the file is missing the data stays empty and the length check below
                // returns.
                Log.e(TAG, "onSdkPay...");

                FileInputStream in = null;
                try {
                    in = main.openFileInput("payinfo.txt");

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Bytes are collected in 1024-byte chunks and decoded as UTF-8 only once at the
                // end, so a multi-byte character split across two chunks still decodes correctly.
                byte[] buf = new byte[1024];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                int hasRead = 0;
                String pdata = "";
                if (in != null) {
                    try {
                        while ((hasRead = in.read(buf)) > 0) {
                            bytes.write(buf, 0, hasRead);
                        }
                        pdata = bytes.toString("UTF-8");
                        in.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Log.e(TAG, pdata);

                // Needs at least 14 tab-separated fields in this fixed order; an empty or short
                // file gives fewer and returns before any purchase starts, and extra fields are
                // ignored.
                String[] pinfo = pdata.split("\t");
                if (pinfo.length < 14) {
                    Log.e(TAG, "onSdkPay, params is error");
                    return;
                }
                //读取 game_code
                String gameCode = pinfo[0];
                // 读取server_id
                String serverId = pinfo[1];
                // 读取 user_id
                String userId = pinfo[2];
                // 读取role_id
                String roleId = pinfo[3];
                // 读取 role name
                String roleName = pinfo[4];
                // 读取level
                String level = pinfo[5];
                // 读取 vip_level
                String vipLevel = pinfo[6];
                // 读取school
                String school = pinfo[7];
                String itemName = pinfo[8];
                String price = pinfo[9];
                // 读取extrno callback data info
                String callbackInfo = pinfo[10];
                // Field 11 is parsed as a long just below, so a non-numeric value there throws
                // NumberFormatException and the purchase is never started.
                String[] ids = callbackInfo.split(",");
                // 读取product id
                long productIdBase = Long.parseLong(pinfo[11]);
                String currencyType = pinfo[12];
                String productId = pinfo[13];

                //生成全局唯一的uuid
                String uuid = UUID.randomUUID().toString().replaceAll("-", "");

                // The uuid is a random UUID with its dashes removed, a 32-character hex string
                // that identifies this purchase to the gamebar.
                Log.e(TAG, "onSdkPay: uuid: " + uuid + ", productId: " + productId + ", itemName: " + itemName + ", price: " + price + ",currencyType: " + currencyType + ", callbackInfo: " + callbackInfo);

                //自定义商品的支付，如果商品购买价格需要动态定，可以使用该方法来处理
                AMJAVAInterface.customPurchase(uuid, productId, itemName, price, currencyType, callbackInfo);

                // The cached Tune data is refilled only after customPurchase is called; price must
                // parse as a double, e.g. "30" gives revenue and unit price 30.0, or
                // NumberFormatException is thrown after the purchase has started.
                eventItems.clear();
                TuneEventItem item = new TuneEventItem(itemName);
                item.quantity = 1;
                item.revenue = new Double(price);
                item.unitPrice = new Double(price);
                eventItems.add( item );
                Revenue = new Double(price);
                PRODUCT_ID = productId;
                // Only NT$ and US$ map to TWD and USD; any other label leaves CURRENCY_TYPE at its
                // earlier value, which is empty before the first match.
                if(currencyType.equals("NT$")) {
                    CURRENCY_TYPE = "TWD";
                } else if(currencyType.equals("US$")) {
                    CURRENCY_TYPE = "USD";
                }
            }

            @Override
            public void onSdkUserCenter(Activity activity, Context mContext, Object params) {
            }

            @Override
            public void onSdkSubmitExtendData(Activity activity, Context mContext, Object params) {
            }

            @Override
            public void onSdkSetRoleData(Activity activity, Context mContext, Object params) {
            }
        };

        // Created last, once sdkCallback exists, because the handler receives the callback at
        // construction.
        sdkHandler = new SDKHandler(activity, context, sdkCallback);
    }

    /**
     * Pauses, then resumes, the engine helper and the GL surface view in that order; it is called
     * right after login shows the floating button.
     */
    private void reloadOpenGL() {
        Cocos2dxHelper.onPause();
        main.mGLSurfaceView.onPause();
        Cocos2dxHelper.onResume();
        main.mGLSurfaceView.onResume();
    }

    //sdk通知游戏端回调函数
    // 通知游戏端 sdk_init_callback
    // sdk_info
    public static native void noticeSdkInfo(String sdkInfo);

    // 通知游戏端 login successful
    public static native void noticeLoginSuccess();

    // 通知游戏端 login failed
    public static native void noticeLoginFailed();

    // 通知游戏端 logout
    public static native void noticeLogout();

    // 通知游戏端 pay
    public static native void noticePay();


    //游戏端SDK调用接口
    public static void initSdk() {
        Log.e(TAG, "initSdk calling...");
        // Only posts a message code; the actual work runs later through SDKHandler and the
        // callback.
        sdkHandler.sendEmptyMessage(CommonConst.SDK.SDK_INIT);
    }

    public static void login() {
        Log.e(TAG, "login calling...");
        sdkHandler.sendEmptyMessage(CommonConst.SDK.SDK_LOGIN);
    }

    /**
     * payInfo is not forwarded: the order reaches onSdkPay through payinfo.txt, which must be
     * written before this call.
     */
    public static void pay(String payInfo) {
        Log.e(TAG, "pay calling...");
        sdkHandler.sendEmptyMessage(CommonConst.SDK.SDK_PAY);
    }

    public static void charge(String chargeInfo) {
        Log.e(TAG, "charge calling...");
    }

    public static String getUserInfo() {
        Log.e(TAG, "getUserInfo calling...");
        // Returns empty rather than null, also before any login.
        return user_info != null ? user_info : "";
    }

    public static void logout() {
        Log.e(TAG, "logout calling...");
        sdkHandler.sendEmptyMessage(CommonConst.SDK.SDK_LOGOUT);
    }

    public static void userCenter() {
        Log.e(TAG, "userCenter calling ...");
        sdkHandler.sendEmptyMessage(CommonConst.SDK.SDK_USERCENTER);
    }

    public static void onStart() {
    }

    public static void onDestroy() {
    }

    public static void onStop() {
    }


    public static void onPause() {
        AMJAVAInterface.onPause();
    }

    public static void onResume() {
        // Each resume refreshes Tune's referral sources from the activity and measures a session,
        // then resumes the gamebar.
        Tune.getInstance().setReferralSources( main );
        Tune.getInstance().measureSession();

        AMJAVAInterface.onResume();
    }

    public static void onRestart() {
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    public static void onNewIntent(Intent intent) {

    }

    public static void setRoleData() {
    }

    public static void setFloatButtonVisible(int show) {
        // show = 1
        // hide = 0
        if (show == 0) {
            AMJAVAInterface.hideButton(true);
        } else {
            AMJAVAInterface.hideButton(false);
        }
    }

    public static void submitExtendData(String serverId, String postId, String serverName,
                                        String roleLevel, String roleName, String rolePower, String fatherVip, String vipLevel, String school) {
        Log.e(TAG, "submitExtendData calling.......");

    }

    public static void showExitMenu() {
        Log.e(TAG, "showExitMenu calling ... ");
        main.showExitMenu();
    }

    /**
     * Used by the purchase listener for both success and failure, so the game is told only that a
     * result arrived, not which one.
     */
    public void onPayResult() {
        main.runOnGLThread(new Runnable() {
            public void run() {
                SdkManager.noticePay();
            }
        });
    }

    public static void jumpToGooglePlay(String url) {
        main.getPackageName();

        Log.e(TAG, "jumpToGooglePlay url: " + url);
        try {
            // Opens url with an ACTION_VIEW intent; if no activity can handle it, the exception is
            // caught and nothing else happens.
            main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
        }
    }
}
