/*
 * Does the UI-thread half of the download and browser flows, choosing the behaviour and the casts
 * of target and payload from kind. Kinds 0 to 3 start VideoFileQuality for a result, passing the
 * extras d_url, d_title, type_ and from_. The link-list kinds come from LinksSocialMedia and use
 * request code 8845, while the browser kinds use 1591, so each caller's onActivityResult can tell
 * the replies apart. Any other kind treats target as a WebBrowser and payload as a URL, and
 * updates which layouts are visible.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.content.Intent;
import android.view.View;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PendingUiAction implements Runnable {

    public final int kind;
    public final Object target;
    /**
     * Must match the type that kind casts it to: a link list, a title String, clipboard text, or a
     * URL String for the default branch.
     */
    public final Object payload;

    public PendingUiAction(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                LinksSocialMedia.VideoLinksCallback callback = (LinksSocialMedia.VideoLinksCallback) target;
                @SuppressWarnings("unchecked")
                CopyOnWriteArrayList<UrlDataModel.VideoDataLinks> modelList = (CopyOnWriteArrayList<UrlDataModel.VideoDataLinks>) payload;
                Intent intent = new Intent(callback.media, VideoFileQuality.class);
                intent.putExtra("d_url", callback.media.url);
                // Only the first link's title is used, so an empty list throws
                // IndexOutOfBoundsException here.
                intent.putExtra("d_title", modelList.get(0).getVideoLinkTitle());
                intent.putExtra("type_", "paste_link");
                intent.putExtra("from_", "dash");
                callback.media.startActivityForResult(intent, 8845);
                return;
            }
            case 1: {
                LinksSocialMedia.VideoLinksCallback callback = (LinksSocialMedia.VideoLinksCallback) target;
                @SuppressWarnings("unchecked")
                ArrayList<UrlDataModel.VideoDataLinks> modelList = (ArrayList<UrlDataModel.VideoDataLinks>) payload;
                Intent intent = new Intent(callback.media, VideoFileQuality.class);
                intent.putExtra("d_url", callback.media.url);
                intent.putExtra("d_title", modelList.get(0).getVideoLinkTitle());
                intent.putExtra("type_", "paste_link");
                intent.putExtra("from_", "dash");
                callback.media.startActivityForResult(intent, 8845);
                return;
            }
            case 2: {
                WebBrowser.DownloadClickListener listener = (WebBrowser.DownloadClickListener) target;
                String title = (String) payload;
                Intent intent = new Intent(listener.browser, VideoFileQuality.class);
                // Takes the URL from the browser's current page and the title from the payload.
                // Kind 3 does the reverse: the URL comes from the clipboard and the title from the
                // current tab.
                intent.putExtra("d_url", listener.browser.currentUrl);
                intent.putExtra("d_title", title);
                intent.putExtra("type_", "natural");
                intent.putExtra("from_", "browser");
                listener.browser.startActivityForResult(intent, 1591);
                return;
            }
            case 3: {
                WebBrowser.ClipboardChangeListener listener = (WebBrowser.ClipboardChangeListener) target;
                CharSequence clipboardText = (CharSequence) payload;
                Intent intent = new Intent(listener.browser, VideoFileQuality.class);
                intent.putExtra("d_url", clipboardText.toString());
                intent.putExtra("d_title", listener.browser.currentTab().title);
                intent.putExtra("type_", "natural");
                intent.putExtra("from_", "browser");
                listener.browser.startActivityForResult(intent, 1591);
                return;
            }
            default: {
                WebBrowser browser = (WebBrowser) target;
                // A null payload throws at the equals call below.
                String url = (String) payload;
                // about:blank shows the home layout and hides the web layout. A URL starting with
                // http shows the web layout and passes the URL to checkUrlFor with the current
                // tab's WebView. Any other scheme leaves both layouts unchanged.
                if (url.equals("about:blank")) {
                    browser.homeLayout.setVisibility(View.VISIBLE);
                    browser.webLayout.setVisibility(View.GONE);
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    browser.webLayout.setVisibility(View.VISIBLE);
                    browser.checkUrlFor(url, browser.currentTab().webView);
                }
                return;
            }
        }
    }
}
