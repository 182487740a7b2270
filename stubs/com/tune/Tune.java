/*
 * Stand-in for the Tune attribution SDK, which is not served: it keeps the user and the sessions
 * and events measured, instead of sending them to the attribution servers.
 */
package com.tune;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tune {
    private static Tune instance;
    public String userId;
    public String userName;
    public int sessions;
    public final List<TuneEvent> events = new ArrayList<TuneEvent>();

    public static Tune init(Context context, String advertiserId, String conversionKey) {
        instance = new Tune();
        return instance;
    }

    public static Tune getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
        sessions++;
    }

    public void measureEvent(String eventName) {
        measureEvent(new TuneEvent(eventName));
    }

    public void measureEvent(TuneEvent event) {
        events.add(event);
    }
}
