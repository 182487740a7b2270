/*
 * Stand-in for the sign-in and billing SDK, which is not rebuilt here. Sign-in is at once a local
 * guest, whose id is kept in the app's preferences and whose token is new at each sign-in. A
 * purchase always answers unpaid; only a test's own call to setPurchasesPaid changes that.
 */
package com.appmaster;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AMJAVAInterface {
    private static AMGamebarListener listener;
    private static String token;
    private static boolean purchasesPaid;
    public static boolean buttonHidden = true;
    public static boolean resumed;

    public static void initGameBarLib(Activity activity, String gamebarId, String language,
                                      boolean debug, AMGamebarListener gamebarListener) {
        listener = gamebarListener;
        SharedPreferences prefs = activity.getSharedPreferences("gamebar_guest", Activity.MODE_PRIVATE);
        String aid = prefs.getString("aid", null);
        if (aid == null) {
            aid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("aid", aid).commit();
        }
        token = UUID.randomUUID().toString();
        listener.onLoginHandler(aid, "Guest-" + aid.substring(0, 6));
    }

    public static String getAuthorizedString() {
        return token;
    }

    public static void hideButton(boolean hide) {
        buttonHidden = hide;
    }

    /** Answers later on the main thread, as a purchase screen would. */
    public static void customPurchase(final String uuid, final String productId, String itemName, String price,
                                      String currencyType, final String callbackInfo) {
        final boolean paid = purchasesPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onCustomPurchaseHandler(paid, uuid, productId, callbackInfo);
            }
        });
    }

    /** For tests only: makes later purchases answer paid or unpaid. */
    public static void setPurchasesPaid(boolean paid) {
        purchasesPaid = paid;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }
}
