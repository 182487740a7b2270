/*
 * Runs SDK actions on the handler's thread: each incoming Message whose what matches a
 * CommonConst.SDK code is routed to the matching SDKCallback method, along with the Activity and
 * Context given at construction. Pay and charge read a string from the message's Bundle; the other
 * six actions pass msg.obj through unchanged.
 */
package com.garneto.other;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

public class SDKHandler extends MgameHandler {
	private SDKCallback callback;
	private Activity gameActivity;
	private Context gameContext;
	
	public interface SDKCallback {
		abstract void onSdkInit(Activity activity, Context context, Object params);
		
		abstract void onSdkLogin(Activity activity, Context context, Object params);
		
		abstract void onSdkPay(Activity activity, Context context, String payinfo);
		
		abstract void onSdkLogout(Activity activity, Context context, Object params);

		abstract void onSdkUserCenter(Activity activity, Context context, Object params);
		
		abstract void onSdkCharge(Activity activity, Context context, String chargeinfo);
		
		abstract void onSdkSubmitExtendData(Activity activity, Context context, Object params);
		
		abstract void onSdkSetRoleData(Activity activity, Context context, Object params);
	}

	public SDKHandler(Activity activity, Context context,SDKCallback cb) {
		super(activity);
		gameContext = context;
		gameActivity = activity;
		this.callback = cb;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// getWeakContext returns the reference created in the constructor, so this check does not
		// look at whether the Activity is still alive; with a null callback every message is
		// dropped.
		if (getWeakContext() != null && callback != null) {
			switch (msg.what) {
			case CommonConst.SDK.SDK_INIT:
				callback.onSdkInit(gameActivity, gameContext, msg.obj);
				break;
			case CommonConst.SDK.SDK_LOGIN:
				callback.onSdkLogin(gameActivity, gameContext, msg.obj);
				break;
			case CommonConst.SDK.SDK_PAY:
				// getData creates an empty Bundle when none was set, so a message without the
				// payinfo key yields null here rather than an exception.
				String payinfo = msg.getData().getString("payinfo");
				callback.onSdkPay(gameActivity, gameContext, payinfo);
				break;
			case CommonConst.SDK.SDK_LOGOUT:
				callback.onSdkLogout(gameActivity, gameContext, msg.obj);
				break;
			case CommonConst.SDK.SDK_USERCENTER:
				callback.onSdkUserCenter(gameActivity, gameContext, msg.obj);
				break;
			case CommonConst.SDK.SDK_CHARGE:
				String chargeinfo = msg.getData().getString("chargeinfo");
				callback.onSdkCharge(gameActivity, gameContext, chargeinfo);
				break;
			case CommonConst.SDK.SDK_SUBMITEXTEND:
				callback.onSdkSubmitExtendData(gameActivity, gameContext, msg.obj);
				break;
			case CommonConst.SDK.SDK_SETROLEDATA:
				callback.onSdkSetRoleData(gameActivity, gameContext, msg.obj);
				break;
			default:
				break;
			}
		}
	}
}
