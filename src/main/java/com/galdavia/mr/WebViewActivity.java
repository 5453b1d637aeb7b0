/*
 * Opens the address passed in the "URL" intent extra inside a WebView that has JavaScript and
 * built-in zoom enabled.
 */
package com.galdavia.mr;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnotor.utils.Utils;

public class WebViewActivity extends Activity {
    
    @Override
    public void onCreate (Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The theme is applied before setContentView, so the layout is inflated with the
            // full-screen, no-title light style.
            setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            setContentView(R.layout.web_page);
            
            WebView webView = findViewById(R.id.web_view);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading (WebView view, String url) {
                    // Returning false lets the WebView load each link itself rather than handing
                    // it to another app.
                    return false;
                }
                
                @Override
                public void onPageFinished (WebView view, String url) {
                }
            });
            String url = getIntent().getStringExtra("URL");
            webView.loadUrl(url);
        }catch (Exception e) {
            Utils.show(e);
        }
        
    }
    
}
