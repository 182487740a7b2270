/*
 * Stand-in for the Cocos2d-x engine's activity, which is not built here: it gives the project's
 * MainActivity the members it uses. The root layout holds a plain GLSurfaceView with no renderer,
 * and runOnGLThread runs its task on the main thread, as there is no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;
    public GLSurfaceView mGLSurfaceView;
    private FrameLayout mFrameLayout;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = new GLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public void addContent2RootLayout(View view) {
        mFrameLayout.addView(view);
    }

    public void showWebView(String url) {
        final Cocos2dxWebViewDialog dialog = new Cocos2dxWebViewDialog(this);
        dialog.setListener(new Cocos2dxWebViewDialog.WebViewListener() {
            public void onWebViewClose() {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.loadUrl(url);
    }
}
