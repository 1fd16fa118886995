/*
 * Answers an ad-status callback by posting a PendingUiAction to the owning Activity's UI thread,
 * carrying the target and payload captured at construction. kind picks the casts and is handed on
 * as the PendingUiAction kind: 0, 1 and 2 keep their value, and every other value becomes 3. No
 * branch reads the status value passed in.
 */
package pridatix.india.independenceday2018.status.Activities;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

public final class AdStatusDispatcher implements AdOnStatus {

    public final int kind;
    public final Object target;
    /**
     * Holds the data the later UI action needs: a link list for kinds 0 and 1, a title String for
     * kind 2, and clipboard text otherwise. Its runtime type must match kind, or the cast fails.
     */
    public final Object payload;

    public AdStatusDispatcher(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void adsStatusChanged(int statusOfAds) {
        switch (kind) {
            case 0: {
                LinksSocialMedia.VideoLinksCallback callback = (LinksSocialMedia.VideoLinksCallback) target;
                @SuppressWarnings("unchecked")
                CopyOnWriteArrayList<UrlDataModel.VideoDataLinks> links = (CopyOnWriteArrayList<UrlDataModel.VideoDataLinks>) payload;
                // runOnUiThread runs the action at once when called on the UI thread and queues it
                // otherwise, so the next screen is started on the UI thread either way.
                callback.media.runOnUiThread(new PendingUiAction(callback, links, 0));
                return;
            }
            case 1: {
                LinksSocialMedia.VideoLinksCallback callback = (LinksSocialMedia.VideoLinksCallback) target;
                @SuppressWarnings("unchecked")
                ArrayList<UrlDataModel.VideoDataLinks> links = (ArrayList<UrlDataModel.VideoDataLinks>) payload;
                callback.media.runOnUiThread(new PendingUiAction(callback, links, 1));
                return;
            }
            case 2: {
                WebBrowser.DownloadClickListener listener = (WebBrowser.DownloadClickListener) target;
                String title = (String) payload;
                listener.browser.runOnUiThread(new PendingUiAction(listener, title, 2));
                return;
            }
            default: {
                WebBrowser.ClipboardChangeListener listener = (WebBrowser.ClipboardChangeListener) target;
                CharSequence clipboardText = (CharSequence) payload;
                listener.browser.runOnUiThread(new PendingUiAction(listener, clipboardText, 3));
                return;
            }
        }
    }
}
