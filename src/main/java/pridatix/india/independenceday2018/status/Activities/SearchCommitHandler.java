/*
 * Tied to one WebBrowser, it acts both as the listener for committed search suggestions and as an
 * ad-status callback. applySearchText copies a chosen suggestion into the search box, runs the
 * browser's text-change handling and moves the cursor to the end. adsStatusChanged posts a
 * BrowserNavigationTask on the UI thread: kind 1 becomes task 1, 2 becomes 0, 3 becomes 2, and
 * every other value becomes 3.
 */
package pridatix.india.independenceday2018.status.Activities;

import app.callbacks.BrowserNavigationTask;

import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

public final class SearchCommitHandler implements WebBrowser.AutoCompleteAdapter.OnSearchCommitListener, AdOnStatus {

    public final int kind;
    public final WebBrowser browser;

    public SearchCommitHandler(WebBrowser browser, int kind) {
        this.kind = kind;
        this.browser = browser;
    }

    public final void applySearchText(String searchText) {
        browser.searchInput.setText(searchText);
        browser.onSearchTextChanged(searchText);
        // Setting the selection to searchText.length() puts the cursor after the last character,
        // so further typing appends to the suggestion.
        browser.searchInput.setSelection(searchText.length());
    }

    @Override
    public final void adsStatusChanged(int statusOfAds) {
        switch (kind) {
            case 1: {
                browser.runOnUiThread(new BrowserNavigationTask(browser, 1));
                return;
            }
            case 2: {
                browser.runOnUiThread(new BrowserNavigationTask(browser, 0));
                return;
            }
            case 3: {
                browser.runOnUiThread(new BrowserNavigationTask(browser, 2));
                return;
            }
            default: {
                browser.runOnUiThread(new BrowserNavigationTask(browser, 3));
            }
        }
    }
}
