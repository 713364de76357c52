/*
 * Compound view listing recorded traces from UserDatabase. The constructor inflates custom_traces,
 * wires item click, long click and two buttons, then fills the list; reloadTraces builds a fresh
 * MultiModeAdapter from the trace summaries on every call. showExportDialog offers four export
 * targets, and ExportDialogClickListener with action 3 handles the choice.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class TracesListView extends LinearLayout {

    public static final int DEFAULT_MODE = 0;

    public MultiModeAdapter adapter;
    public ListView listView;

    public TracesListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.custom_traces, this);

        // Skipped in the layout editor, so the preview never touches the database or the
        // listeners.
        if (!isInEditMode()) {
            listView = (ListView)findViewById(R.id.traces_list_view);
            listView.setOnItemClickListener(new ItemClickHandler(8, this));
            listView.setOnItemLongClickListener(new ListLongClickListener(3, this));

            TextView btnShowTraces = (TextView)findViewById(R.id.show_traces);
            btnShowTraces.setOnClickListener(new TracesButtonClickListener(this, 0));

            TextView btnShowDocs = (TextView)findViewById(R.id.show_docs);
            btnShowDocs.setOnClickListener(new TracesButtonClickListener(this, 1));

            reloadTraces();
        }
    }

    public final void showExportDialog(String code, TraceExporter tc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("Export ?");
        builder.setItems(new CharSequence[]
                        {"Par email", "Sur le répertoire PERSO", "Sur une autre application", getResources().getText(R.string.derniere_position)},
                new ExportDialogClickListener(this, code, tc, 3));

        Dialog dlg = builder.create();
        // Only picking an item closes the dialog; a tap outside does nothing.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }


    public final void reloadTraces()
    {
        ArrayList<TraceExporter> items = UserDatabase.getInstance().getTraceSummaries();
        int points = UserDatabase.getInstance().countTracePoints();
        // Prepend the trace still being recorded (no end time yet)
        if (points > 20) {
            TraceExporter tc = null;

            UserDatabase db = UserDatabase.getInstance();
            if (db.isDatabaseOpen()) {
                Cursor cursor = db.database.rawQuery("SELECT id, crc FROM Traces WHERE endTime IS NULL ORDER BY id DESC LIMIT 0,1", null);
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(0);
                    tc = new TraceExporter(id, null, false);
                }
                cursor.close();
            }
            // Index 0 puts the trace in progress ahead of the finished ones.
            items.add(0, tc);
        }

        adapter = new MultiModeAdapter(getContext(), items, 2);
        listView.setAdapter(adapter);
        listView.invalidateViews();
        listView.refreshDrawableState();
    }

}
