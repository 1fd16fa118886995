/*
 * Handles clicks on the buttons of the WebBrowser menu dialog. Each instance is bound to one
 * action number. Every case first dismisses browser.menuDialog, then either passes a WebBrowser
 * option constant to selectOption or, for action 4, opens the HowToDownloadVideos screen.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import pridatix.india.independenceday2018.status.Activities.HowToDownloadVideos;
import pridatix.india.independenceday2018.status.Activities.WebBrowser;

public final class DialogButtonListener implements View.OnClickListener{
    public final WebBrowser browser;
    public final int action;

    public DialogButtonListener(WebBrowser browser, int action) {
        this.action = action;
        this.browser = browser;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0 -> {
                // The dialog is dismissed before the option runs in every case, so the menu does
                // not stay on top of whatever the option opens.
                browser.menuDialog.dismiss();
                browser.selectOption(WebBrowser.OPTION_BOOKMARKS);
                return;
            }
            case 1 -> {
                browser.menuDialog.dismiss();
                browser.selectOption(WebBrowser.OPTION_HISTORY);
                return;
            }
            case 2 -> {
                browser.menuDialog.dismiss();
                browser.selectOption(WebBrowser.OPTION_ADD_BOOKMARK);
                return;
            }
            case 3 -> {
                browser.menuDialog.dismiss();
                browser.selectOption(WebBrowser.OPTION_NEW_TAB);
                return;
            }
            case 4 -> {
                browser.menuDialog.dismiss();
                // Action 4 is the only case that starts an activity itself instead of going
                // through selectOption.
                browser.startActivity(new Intent(browser, HowToDownloadVideos.class));
                return;
            }
            // Share covers action 5 and also any value not matched above, including negative ones.
            default -> {
                browser.menuDialog.dismiss();
                browser.selectOption(WebBrowser.OPTION_SHARE);
            }
        }
    }
}
