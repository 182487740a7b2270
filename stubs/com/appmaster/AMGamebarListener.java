/*
 * Stand-in for the sign-in and billing SDK's listener: the callbacks the project implements.
 */
package com.appmaster;

public interface AMGamebarListener {
    void onLoginHandler(String aid, String nickname);

    void onCustomPurchaseHandler(boolean paySuccess, String uuid, String productId, String callbackInfo);

    void onQueryGamePtsHandler(boolean success, int amount);
}
