package pridatix.india.independenceday2018.status.Activities;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import pridatix.india.independenceday2018.status.Models.UrlDataModel;
import pridatix.india.independenceday2018.status.Utils.AdOnStatus;

/**
 * Ad callback that moves work onto the UI thread. kind picks the casts for target and payload and
 * the matching PendingUiAction kind, so all three must agree or a ClassCastException is thrown.
 */
public final class AdStatusDispatcher implements AdOnStatus {

    public final int kind;
    public final Object target;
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
                LinksSocialMedia.VideoLinksCallback t = (LinksSocialMedia.VideoLinksCallback) target;
                @SuppressWarnings("unchecked")
                CopyOnWriteArrayList<UrlDataModel.VideoDataLinks> p = (CopyOnWriteArrayList<UrlDataModel.VideoDataLinks>) payload;
                t.media.runOnUiThread(new PendingUiAction(t, p, 0));
                return;
            }
            case 1: {
                LinksSocialMedia.VideoLinksCallback t = (LinksSocialMedia.VideoLinksCallback) target;
                @SuppressWarnings("unchecked")
                ArrayList<UrlDataModel.VideoDataLinks> p = (ArrayList<UrlDataModel.VideoDataLinks>) payload;
                t.media.runOnUiThread(new PendingUiAction(t, p, 1));
                return;
            }
            case 2: {
                WebBrowser.DownloadClickListener t = (WebBrowser.DownloadClickListener) target;
                String p = (String) payload;
                t.browser.runOnUiThread(new PendingUiAction(t, p, 2));
                return;
            }
            // Any kind other than 0, 1 or 2 is treated as the clipboard case and maps to action
            // kind 3.
            default: {
                WebBrowser.ClipboardChangeListener t = (WebBrowser.ClipboardChangeListener) target;
                CharSequence p = (CharSequence) payload;
                t.browser.runOnUiThread(new PendingUiAction(t, p, 3));
                return;
            }
        }
    }
}
