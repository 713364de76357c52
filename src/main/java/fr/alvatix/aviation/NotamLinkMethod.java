/*
 * Handles touches on a TextView that has links. When the finger lifts over a URLSpan, it passes
 * the span's URL to the UrlHandler host and consumes the event; any other touch goes to
 * LinkMovementMethod.
 */
package fr.alvatix.aviation;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Custom {@link LinkMovementMethod} forwarding clicked links to its host
 */
public final class NotamLinkMethod extends LinkMovementMethod {

    public final Fragment host;

    public NotamLinkMethod(UrlHandler host) {
        // The handler must also be a Fragment, otherwise this cast throws ClassCastException.
        this.host = (Fragment) host;
    }

    @Override
    public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll, so the offset lookup lands on the touched character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Looks up spans over a zero-width range at the offset; when several spans cover it,
            // only the first is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {

                String url = link[0].getURL();

                Log.d("CustomLinkMoveMethod", url);

                ((UrlHandler) host).openUrl(url);

                return true;
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
