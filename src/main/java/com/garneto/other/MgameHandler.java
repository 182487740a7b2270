/*
 * Handler that holds its Activity only through a WeakReference; getWeakContext returns that
 * reference object, so callers must call get() and handle null.
 */
package com.garneto.other;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class MgameHandler extends Handler{
	
	WeakReference<Activity> wActivity;

	public MgameHandler(Activity activity) {
		wActivity = new WeakReference<Activity>(activity);
		
	}

	public WeakReference<Activity> getWeakContext() {
		return wActivity;
	}
	
}
