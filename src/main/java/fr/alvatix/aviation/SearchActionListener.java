/*
 * Commits the current edit in LogDeNavActivity when the keyboard's Done action fires and returns
 * true to consume it; any other action returns false so default handling goes on.
 */
package fr.alvatix.aviation;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final public class SearchActionListener implements TextView.OnEditorActionListener {
    public final LogDeNavActivity logActivity;
    public SearchActionListener(LogDeNavActivity activity) {
        this.logActivity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            logActivity.commitEdit();
            return true;
        }
        return false;
    }
}
