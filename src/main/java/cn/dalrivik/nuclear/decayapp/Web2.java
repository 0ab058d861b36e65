/*
 * Reuses web's WebView screen but reads its page address from the url1 intent extra.
 */
package cn.dalrivik.nuclear.decayapp;

/**
 * Shows the decay chain: the local page file:///android_asset/index.html given in url1, which
 * fetches the chain query from its own query string.
 */
public class Web2 extends web {
    public Web2() {
        urlExtra = "url1";
    }
}
