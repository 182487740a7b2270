/*
 * Hosts a ChatLayout as its whole content view, built with the activity itself so the layout can
 * reach its window and focus for the soft keyboard.
 */
package com.garneto.input;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChatLayout view = new ChatLayout(this, this);
        view.setHandler(new Handler());
        setContentView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
}
