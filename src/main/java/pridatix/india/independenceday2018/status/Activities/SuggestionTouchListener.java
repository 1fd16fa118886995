/*
 * Listens for touches on one row of the browser's autocomplete list. A press-down inside the
 * TextView's right compound padding, where the right drawable sits, fills the search box with that
 * row's suggestion and consumes the event. Every other touch is left unconsumed.
 */
package pridatix.india.independenceday2018.status.Activities;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class SuggestionTouchListener implements View.OnTouchListener {

    public final WebBrowser.AutoCompleteAdapter adapter;
    public final int position;

    public SuggestionTouchListener(WebBrowser.AutoCompleteAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean returned;
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            TextView tv = (TextView) v;
            // Check if the right drawable was clicked
            if (event.getX() > tv.getWidth() - tv.getCompoundPaddingRight()) {
                ((SearchCommitHandler) adapter.searchCommitListener).applySearchText(adapter.getItem(position).toString());
                returned = true;
            } else {
                returned = false;
            }
        } else {
            returned = false;
        }
        return returned;
    }
}
