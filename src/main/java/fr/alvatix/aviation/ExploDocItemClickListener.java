/*
 * Opens a document tapped in the explorer list. It looks up the Document at that position in the
 * activity's adapter, ignores a null item, and starts a DocumentLoaderThread with a new Handler, a
 * loading dialog and the tapped view.
 */
package fr.alvatix.aviation;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

public final class ExploDocItemClickListener implements AdapterView.OnItemClickListener {

    public final ExploDocActivity activity;

    public ExploDocItemClickListener(ExploDocActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Document document = (Document)activity.adapter.getItem(position);
        if (document == null) return;

        DocumentLoaderThread documentThread = new DocumentLoaderThread(this, document, new Handler(), FileUtils.showLoadingDialog(view.getContext()), view, 0);
        documentThread.start();
    }

}
