/*
 * Handles a WebView download request by showing a confirmation dialog. The dialog shows the
 * guessed file name and the size in megabytes, with three buttons. Download hands off to
 * DownloadConfirmListener, open passes the URL to BrowserLinkDialogListener in its external-view
 * mode, and Cancel uses a shared dismiss listener.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import pridatix.india.independenceday2018.status.Activities.WebBrowser;

import java.util.Locale;

public final class BrowserDownloadListener implements android.webkit.DownloadListener{
    public final WebBrowser activity;

    public BrowserDownloadListener(WebBrowser activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // guessFileName uses the URL, the Content-Disposition header and the MIME type to build a
        // name, so the name can differ from the last path segment.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle("Download");
        // The size is converted from bytes by dividing twice by 1024. For example, 5,242,880 bytes
        // shows as "5.00 MB". The decimal separator follows the default locale.
        builder.setMessage(String.format(Locale.getDefault(), "Filename: %s\nSize: %.2f MB", fileName.trim(), contentLength / 1024.0 / 1024.0));
        builder.setPositiveButton("Download", new DownloadConfirmListener(activity, url, fileName));
        builder.setNeutralButton("open", new BrowserLinkDialogListener(activity, url, 1));
        builder.setNegativeButton("Cancel", DialogDismissListener.WEB_BROWSER_NOOP_FIRST);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(dialog, 2));
        dialog.show();
    }
}
