/*
 * Handles clicks for two kinds of dialog, chosen by action. With action 0 it serves the long-press
 * link menu: item 0 opens the URL in a new browser tab and item 1 copies it to the clipboard. With
 * any other action, the button click sends the URL to another app through an ACTION_VIEW intent,
 * and shows an error dialog if starting that app throws.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import pridatix.india.independenceday2018.status.Activities.WebBrowser;
import pridatix.india.independenceday2018.status.R;

public final class BrowserLinkDialogListener implements DialogInterface.OnClickListener{

    public final String url;
    public final WebBrowser browser;

    public BrowserLinkDialogListener(WebBrowser browser, String url, int action) {
        this.action = action;
        this.browser = browser;
        this.url = url;
    }

    /**
     * 0 selects the long-press menu behaviour. Any other value selects the external-open
     * behaviour, regardless of which button was pressed.
     */
    public final int action;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                // 0 = "Open in new tab", 1 = "Copy link"
                if (which != 0) {
                    // Indexes other than 0 and 1 do nothing. Each index must stay in step with the
                    // item order set by LinkLongPressListener.
                    if (which == 1) {
                        ((ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText("URL", url));
                    }
                } else {
                    browser.openInNewTab(url);
                }
                return;
            }
            default: {
                // The URL is parsed as-is into the intent data. Which app handles it depends on
                // its scheme and the apps installed.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    browser.startActivity(intent);
                } catch (Exception e) {
                    new AlertDialog.Builder(browser).setTitle("open")
                            .setMessage(browser.getResources().getString(R.string.cant_open_files))
                            .setPositiveButton("OK", DialogDismissListener.WEB_BROWSER_NOOP_SECOND).show();
                }
                return;
            }
        }
    }

}
