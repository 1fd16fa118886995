/*
 * Loads the address typed in the browser's URL bar when Enter is pressed, then moves focus to the
 * WebView.
 */
package app.callbacks;

import android.view.KeyEvent;
import android.view.View;

import pridatix.india.independenceday2018.status.Activities.WebBrowser;

public final class UrlBarKeyListener implements View.OnKeyListener{
    public final WebBrowser browser;

    public UrlBarKeyListener(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyevent) {
        // Only ACTION_DOWN is handled, so the down and up events of one Enter press do not load
        // the page twice.
        if(keyevent.getAction() != KeyEvent.ACTION_DOWN){
            return false;
        }
        // Other keys return false so the text field still receives normal typing.
        if(keyCode != KeyEvent.KEYCODE_ENTER)
            return false;
        browser.openUrl(browser.urlInput.getText().toString(),browser.getWebView());
        browser.getWebView().requestFocus();
        browser.urlInput.clearFocus();
        // True consumes Enter, so no newline or other default action follows.
        return true;
    }
}
