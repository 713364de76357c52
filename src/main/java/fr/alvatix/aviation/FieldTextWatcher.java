/*
 * Copies the text of an edited field into the owner's current point, choosing the name or the
 * comment by mode. Only afterTextChanged acts; the other callbacks and the four private helpers
 * have empty bodies.
 */
package fr.alvatix.aviation;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldTextWatcher implements TextWatcher {
    public final int mode;
    public final NearbyHost owner;

    public FieldTextWatcher(NearbyHost nearbyHost, int mode) {
        this.mode = mode;
        this.owner = nearbyHost;
    }

    private final void onTextInserted(int start, int count, int after, CharSequence text) {
    }

    private final void onTextRemoved(int start, int count, int after, CharSequence text) {
    }

    private final void onTextReplaced(int start, int count, int after, CharSequence text) {
    }

    private final void onTextCleared(int start, int count, int after, CharSequence text) {
    }

    // Mode 0 edits the point's name, any other mode its comment.
    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        int current = this.mode;
        if (current == 0) {
            // This runs after every change, so the point holds the full current text after each
            // keystroke; nothing is saved to storage here.
            this.owner.point.name = editable.toString();
            AppState.getInstance().navigation.getClass();
        } else {
            this.owner.point.comment = editable.toString();
            AppState.getInstance().navigation.getClass();
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        switch (this.mode) {
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        int current = this.mode;
    }
}
