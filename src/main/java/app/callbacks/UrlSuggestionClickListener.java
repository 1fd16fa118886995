/*
 * When a suggestion under the URL bar is chosen, it focuses the WebView, loads the URL bar's
 * current text and clears the bar's focus.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

import pridatix.india.independenceday2018.status.Activities.WebBrowser;

public final class UrlSuggestionClickListener implements android.widget.AdapterView.OnItemClickListener{
    public final WebBrowser browser;

    public UrlSuggestionClickListener(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id) {
        browser.getWebView().requestFocus();
        // The URL is read from urlInput's current text, not looked up by position or id.
        browser.openUrl(browser.urlInput.getText().toString(), browser.getWebView());
        browser.urlInput.clearFocus();
    }
}
