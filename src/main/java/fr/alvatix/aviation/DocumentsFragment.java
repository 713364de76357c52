/*
 * Dialog fragment that lists documents: building its view wires item clicks to ItemClickHandler,
 * shows a loading dialog and starts a FileDownloadTask for documents/XXZ.TXT under the configured
 * data URL, passing itself as the receiver. When it is dismissed inside ExploDocActivity, it
 * refreshes a documentation category and reapplies the activity's filter.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;


public class DocumentsFragment extends SizedDialogFragment {

    public final ArrayList items = new ArrayList();
    public ListView listView;
    public ProgressDialog progressDialog;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        requestNoTitle();
        this.rootView = layoutInflater.inflate(R.layout.fragment_documents, viewGroup, false);
        ListView listView2 = (ListView) this.rootView.findViewById(R.id.docs_list);
        this.listView = listView2;
        listView2.setOnItemClickListener(new ItemClickHandler(3, this));
        // The dialog is kept in a field so that it outlives this method while the download runs.
        this.progressDialog = FileUtils.showLoadingDialog(getContext());
        new FileDownloadTask(StringFormat.concat(new StringBuilder(), AppSettings.getInstance().dataBaseUrl, "documents/XXZ.TXT"), null, "DOCUMENTS", this).execute(new Void[0]);
        return this.rootView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        FragmentActivity activity = getActivity();
        // Other host activities get no refresh; category 10 is reloaded before
        // btnFiltreTouched(null) so the filter runs over the updated data.
        if (activity instanceof ExploDocActivity) {
            DocumentationManager.getInstance().refreshCategory((short) 10);
            ((ExploDocActivity) activity).btnFiltreTouched(null);
        }
    }
}
