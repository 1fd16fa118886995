/*
 * Long-press handler for the browser's WebView that offers a menu for the pressed link or image.
 * It reads the WebView hit test. For plain images and anchors the URL comes straight from it, and
 * for unknown, email and image-anchor hits it asks the page for the focused node's href and src.
 * When a link or image URL is found, it shows a two-item dialog whose clicks go to
 * BrowserLinkDialogListener in mode 0.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import pridatix.india.independenceday2018.status.Activities.WebBrowser;

public final class LinkLongPressListener implements View.OnLongClickListener{
    public final WebBrowser browser;

    public LinkLongPressListener(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onLongClick(View view) {
        // The cast assumes this listener is attached only to a WebView.
        WebView webView = (WebView) view;
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();

        String url = null;
        String imageUrl = null;
        int type = hitTestResult.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE) {
            imageUrl = hitTestResult.getExtra();
        } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            url = hitTestResult.getExtra();
        } else if (type == WebView.HitTestResult.UNKNOWN_TYPE || type == WebView.HitTestResult.EMAIL_TYPE
                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // ask the page for the focused link and image
            Message message = (new Handler()).obtainMessage();
            // The bundle is read directly after this call, and empty strings are treated as
            // absent.
            webView.requestFocusNodeHref(message);
            url = message.getData().getString("url");
            if ("".equals(url)) {
                url = null;
            }
            String src = message.getData().getString("src");
            // A missing src is null and passes this test, so imageUrl is set to null. That value
            // is still correctly absent.
            if (!"".equals(src)) {
                imageUrl = src;
            }
            if (url == null && imageUrl == null) {
                // Returning false with nothing found leaves the long press unconsumed, so default
                // handling can run.
                return false;
            }
        } else {
            // Other hit types, such as phone, geo or editable text, are not handled.
            return false;
        }
        String title;
        String target;
        // A link is preferred over an image. With only an image, the title becomes "Image: " plus
        // its URL and the target is the image URL. With a link, both title and target are the
        // link, even if an image is also present.
        if (imageUrl == null) {
            if (url == null) {
                // Earlier branches return unless at least one URL is set, so this throw guards
                // against a state those branches already rule out.
                throw new IllegalArgumentException("Bad null arguments in showLongPressMenu");
            }
            title = url;
            target = url;
        } else if (url == null) {
            title = "Image: " + imageUrl;
            target = imageUrl;
        } else {
            title = url;
            target = url;
        }
        // The item order must match the indexes tested in BrowserLinkDialogListener: 0 opens a new
        // tab and 1 copies the link.
        String[] items = new String[] { "Open in new tab", "Copy link" };
        (new android.app.AlertDialog.Builder(browser)).setTitle(title).setItems(items, new BrowserLinkDialogListener(browser, target, 0)).show();
        // Returning true consumes the long press, so the WebView does not also run its own
        // handling.
        return true;
    }
}
