/*
 * Shows a web page in a dialog whose layout holds a WebView, an OK button and a progress bar.
 * onCreate inflates the layout, turns on JavaScript, turns off the cache and attaches a chrome
 * client that switches between the progress bar and the page as the load progresses. The OK button
 * only reports to the WebViewListener given to setListener. loadUrl and recycle act on the WebView
 * that onCreate assigns.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Cocos2dxWebViewDialog extends Dialog {
  public interface WebViewListener {
    public void onWebViewClose();
  }

  private WebViewListener listener;
  private WebView          cocosWebView;
  private TextView         okButton;  
  private ProgressBar      progressBar;

  public Cocos2dxWebViewDialog(Context context, int theme) {
    super(context, theme);
  }

  public Cocos2dxWebViewDialog(Context context) {
    super(context);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    RelativeLayout root = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.ccgame_webview_dialog, null);

    cocosWebView = (WebView)root.findViewById(R.id.cocosWebView);
    okButton = (TextView)root.findViewById(R.id.btnOK);
    progressBar = (ProgressBar) root.findViewById(R.id.progress);
    // Clicking OK does not dismiss the dialog here. Closing is left to the listener, and with no
    // listener set the click does nothing.
    okButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if(listener != null)
          listener.onWebViewClose();
      }
    });
    
    WebSettings settingsWebView = cocosWebView.getSettings();
    settingsWebView.setJavaScriptEnabled(true);

    cocosWebView.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);  
            // At 100 the page is shown and the bar hidden. Any lower value, such as 40 when a new
            // load starts, hides the page again until loading finishes.
            if(newProgress >= 100){
              // 隐藏进度条  
              progressBar.setVisibility(View.INVISIBLE);
              // 显示内容  
              cocosWebView.setVisibility(View.VISIBLE);
            }else{  
              progressBar.setVisibility(View.VISIBLE);
              cocosWebView.setVisibility(View.INVISIBLE);
            }
        }
      });

    settingsWebView.setCacheMode(WebSettings.LOAD_NO_CACHE);

    setContentView(root);
    // Starting state before the first progress callback arrives: bar shown, page hidden.
    progressBar.setVisibility(View.VISIBLE);
    cocosWebView.setVisibility(View.INVISIBLE);
  }

  /**
   * cocosWebView is assigned in onCreate, so this needs the dialog to have been created, for
   * example by show(), and not yet recycled.
   */
  public void loadUrl(final String url) {
    cocosWebView.loadUrl(url);
  }

  public void setListener(WebViewListener listener) {
    this.listener = listener;
  }

  public void recycle() {
    cocosWebView.destroy();
    cocosWebView = null;
  }
}
