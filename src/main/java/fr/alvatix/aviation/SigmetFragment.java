/*
 * Lists every sigmet held in the shared app state as HTML in a scrolling text view, bolding the
 * one equal to selectedSigmet and posting a DispatchRunnable with the built text when one is
 * selected. A header shows the count with a singular or plural word. When the list yields no text,
 * a no-sigmet message replaces it, and any exception replaces it with an error message.
 */
package fr.alvatix.aviation;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Locale;

import app.tasks.DispatchRunnable;

public class SigmetFragment extends SizedDialogFragment {
    /** Sigmet shown in bold and scrolled to, if any. */
    public NoticeItem selectedSigmet = null;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        requestNoTitle();
        this.rootView = layoutInflater.inflate(R.layout.dialog_sigmet_after_sdk_19, viewGroup, false);
        TextView textView = (TextView) this.rootView.findViewById(R.id.text_view);
        try {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator it = AppState.getInstance().sigmets.iterator();
            while (it.hasNext()) {
                NoticeItem noticeItem = (NoticeItem) it.next();
                NoticeItem selected = this.selectedSigmet;
                // Matching uses equals, so any item equal to the selected one is bolded as well.
                if (selected == null || !selected.equals(noticeItem)) {
                    // Newlines become <br> because Html.fromHtml does not keep plain line breaks.
                    stringBuilder.append(noticeItem.toString().replace("\n", "<br>"));
                } else {
                    stringBuilder.append("<b>");
                    stringBuilder.append(noticeItem.toString().replace("\n", "<br>"));
                    stringBuilder.append("</b>");
                }
            }
            TextView textView2 = (TextView) this.rootView.findViewById(R.id.info_label);
            Locale locale = Locale.US;
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(AppState.getInstance().sigmets.size());
            stringBuilder2.append(" ");
            // Zero and one both use the singular word; for example, an empty list gives "0
            // Sigmet".
            stringBuilder2.append(AppState.getInstance().sigmets.size() <= 1 ? "Sigmet" : "Sigmets");
            textView2.setText(stringBuilder2.toString());
            textView.setText(Html.fromHtml(stringBuilder.toString()));
            textView.setMovementMethod(new ScrollingMovementMethod());
            if (this.selectedSigmet != null) {
                // Posting runs the runnable later on the UI thread, after the text set above is in
                // place.
                textView.post(new DispatchRunnable(this, textView, stringBuilder.toString(), 4));
            }
            // Checked after the text is set, so an empty list replaces the blank HTML with the
            // message.
            if (stringBuilder.toString().equals("")) {
                textView.setText(getResources().getText(R.string.sigmet_no_mail));
            }
        } catch (Exception e) {
            e.printStackTrace();
            textView.setText(getResources().getText(R.string.sigmet_errored));
        }
        return this.rootView;
    }
}
