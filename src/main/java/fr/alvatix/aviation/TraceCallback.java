/*
 * Retrofit callback shared by two requests, chosen by mode: 0 handles the response listing traces
 * from the server, and any other value handles saving one trace. data and handler mean an
 * ArrayList and a Handler for mode 0, and a TraceExporter and a CRC string otherwise. Every
 * failure dismisses the progress dialog and shows an alert naming the failed action.
 */
package fr.alvatix.aviation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class TraceCallback implements Callback {
    public final int mode;
    public final TracesListView view;
    public final Object data;
    public final Object handler;
    public final ProgressDialog dialog;

    public TraceCallback(TracesListView view, Object data, Object handler, ProgressDialog dialog, int mode) {
        this.mode = mode;
        this.view = view;
        this.data = data;
        this.handler = handler;
        this.dialog = dialog;
    }

    public final void onFailure(Call call, Throwable throwable) {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                FileUtils.showAlert(2131755280, this.view.getContext(), "Erreur lors de la récupération des traces sur le serveur");
                break;
            default:
                this.dialog.dismiss();
                FileUtils.showAlert(2131755280, this.view.getContext(), "Erreur lors de la sauvegarde de la trace");
                break;
        }
    }

    public final void onResponse(Call call, Response response) {
        switch (this.mode) {
            case 0:
                SDVfrApiTracesResponse sDVfrApiTracesResponse = (SDVfrApiTracesResponse) response.body();
                int code = response.code();
                Dialog dialog = this.dialog;
                // Only a 200 with a body starts the BackgroundTask thread, which receives the
                // dialog instead of it being dismissed here. Any other response just dismisses it.
                if (code == 200 && sDVfrApiTracesResponse != null) {
                    new Thread(new BackgroundTask(this, sDVfrApiTracesResponse, (ArrayList) this.data, (Handler) this.handler, dialog, 0)).start();
                    return;
                } else {
                    dialog.dismiss();
                    return;
                }
            default:
                // On 200 the stored CRC for the trace is updated and the list reloaded. The dialog
                // is dismissed whatever the code.
                boolean z = response.code() == 200;
                if (z) {
                    UserDatabase.getInstance().updateTraceCrc(((TraceExporter) this.data).traceId, (String) this.handler);
                    this.view.reloadTraces();
                }
                this.dialog.dismiss();
                break;
        }
    }
}
