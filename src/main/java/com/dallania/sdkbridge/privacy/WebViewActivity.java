/*
 * Builds its view in code as a single WebView, with no layout file; a missing extra passes null on
 * to setTitle or loadUrl.
 */
package com.dallania.sdkbridge.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the document of a tapped privacy link: extra "name" as the title, extra "url" loaded.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
