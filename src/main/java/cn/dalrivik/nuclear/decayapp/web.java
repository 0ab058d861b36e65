/*
 * Creates a WebView in code, turns on JavaScript and loads the string held in the intent extra
 * named by urlExtra; subclasses change only that extra's name.
 */
package cn.dalrivik.nuclear.decayapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the intent's url extra in a WebView; links open inside it.
 */
public class web extends AppCompatActivity {
    // The intent extra that holds the page to show.
    protected String urlExtra = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets the local chain page fetch its data from the server.
        settings.setAllowUniversalAccessFromFileURLs(true);
        setContentView(webView);
        // urlExtra is read here, after any subclass constructor has set it, so Web2 loads url1
        // instead of url.
        webView.loadUrl(getIntent().getStringExtra(urlExtra));
    }
}
