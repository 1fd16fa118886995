/*
 * Handles a dialog button for a WebView SSL error. Kind 0 lets the load continue despite the
 * certificate error, and any other kind cancels it; the dialog and the button index are not read.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslErrorClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final SslErrorHandler handler;

    public SslErrorClickListener(SslErrorHandler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                handler.proceed();
                return;
            }
            default: {
                handler.cancel();
            }
        }
    }
}
