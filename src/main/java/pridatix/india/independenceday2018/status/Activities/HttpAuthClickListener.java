/*
 * Handles a dialog button for a WebView HTTP authentication request. Kind 0 sends the username and
 * password typed into the dialog, and any other kind cancels the request.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import pridatix.india.independenceday2018.status.R;

public final class HttpAuthClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final HttpAuthHandler handler;

    public HttpAuthClickListener(HttpAuthHandler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                // The dialog must be a Dialog whose layout contains the username and password
                // EditTexts. Otherwise findViewById returns null and getText throws.
                Dialog authDialog = (Dialog) dialog;
                handler.proceed(((EditText) authDialog.findViewById(R.id.username)).getText().toString(), ((EditText) authDialog.findViewById(R.id.password)).getText().toString());
                return;
            }
            default: {
                handler.cancel();
            }
        }
    }
}
