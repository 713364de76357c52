/*
 * Downloads a URL over HTTP. The file goes into a given folder under a name taken from the URL;
 * with no folder it goes to a temporary cache file, whose text is kept in content before the file
 * is deleted. onPreExecute takes a partial wake lock. doInBackground streams 4 KB chunks,
 * publishes a percentage and returns null on success or an error string. onPostExecute or
 * onCancelled releases the lock. On success the holder's list gets a new adapter; for type
 * DOCUMENTS the text is first split into lines and added to the holder's items.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public final class FileDownloadTask extends AsyncTask<Void, Integer, String> {

    public final String url;
    public final String folder;
    public final String type;
    public String content;
    /**
     * Supplies progressDialog, items and listView. It is used only in the UI-thread callbacks,
     * never in doInBackground.
     */
    public final DocumentsFragment holder;

    public PowerManager.WakeLock wakeLock;

    public FileDownloadTask(String aUrl, String aFolder, String aType, DocumentsFragment aHolder) {
        url = aUrl;
        folder = aFolder;
        type = aType;
        holder = aHolder;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) App.context.getSystemService(Context.POWER_SERVICE);
        if (pm!=null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // The timed acquire releases itself after 3,600,000 ms, even if neither onPostExecute
            // nor onCancelled runs.
            wakeLock.acquire(60*60*1000L /*1 hour*/);
        }
    }

    @Override
    public String doInBackground(Void... arg) {
        // Stays null only when no early return or exception happens, and onPostExecute treats null
        // as success.
        String errorMessage = null;

        InputStream ioInput = null;
        FileOutputStream ioOutput = null;
        HttpURLConnection connection = null;

        try {
            URLConnection myConnection = new URL(url).openConnection();
            connection = (HttpURLConnection)myConnection;
            connection.setUseCaches(false);
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // For example, a 404 answer returns "Server returned HTTP 404 Not Found" before
                // any output file is opened.
                errorMessage = "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
                return  errorMessage;
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            ioInput = connection.getInputStream();
            if (folder != null)
                ioOutput = new FileOutputStream(folder + "/" + FileUtils.getFileName(url));

            File file = null;
            if (ioOutput == null) {
                // Used only when no folder was given. The file gets the prefix downloader and the
                // suffix ext in the app's cache directory.
                file = File.createTempFile("downloader", "ext", App.context.getCacheDir());
                ioOutput = new FileOutputStream(file);
            }

            byte[] data = new byte[4096];
            long total = 0;
            int count;
            while ((count = ioInput.read(data)) != -1) {

                // allow canceling with back button
                if (isCancelled()) {
                    ioInput.close();
                    return "Canceled";
                }

                ioOutput.write(data, 0, count);

                total += count;

                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
            }

            // file is non-null only when folder was null, which marks the temporary-file case.
            if (folder == null && file != null) {
                // If temporary file, return file in string
                content = FileUtils.readTextFileIfExists(file.getPath());

                boolean status = file.delete();
                Log.d("Downloader", "Tempo file deletion result = "+status);
            }
        } catch (Exception e) {
            // Any failure, including failing to open the output file, becomes the result as the
            // exception's text.
            errorMessage = e.toString();
        } finally {
            // A failure while closing is only printed; it does not replace a null result.
            try {
                if (ioOutput != null)
                    ioOutput.close();
                if (ioInput != null)
                    ioInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null)
                connection.disconnect();
        }
        return errorMessage;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Shows the percentage as text, for example "50%".
        holder.progressDialog.setMessage(progress[0] + "%");
    }

    @Override
    public void onCancelled(String result) {
        super.onCancelled(result);

        // wakeLock is null when no PowerManager was available in onPreExecute.
        if (wakeLock != null)
            wakeLock.release();
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);

        if (wakeLock != null)
            wakeLock.release();

        if (result != null) {
            holder.progressDialog.dismiss();

            // Every non-null result shows an alert. Type DOCUMENTS gets the library message; any
            // other type gets a message naming that type.
            if (type.equals("DOCUMENTS"))
                FileUtils.showAlert(R.string.documents_title, holder.getContext(), "Impossible de récupérer la bibliothèque");
            else
                FileUtils.showAlert(R.string.documents_title, holder.getContext(), "Erreur lors de la récupération du document " + type);
        } else {
            if (folder != null)
                FileUtils.getFileName(url);

            String textContent = content;

            holder.progressDialog.dismiss();

            if (type.equals("DOCUMENTS")) {
                // A limit of -1 keeps trailing empty strings, so "a\nb\n" adds three items: "a",
                // "b" and "".
                holder.items.addAll(Arrays.asList(textContent.split("\n", -1)));
            }

            // A new adapter with mode 2 is built after every successful download, whatever the
            // type.
            DossierListAdapter stationAdapter = new DossierListAdapter(holder, holder.getActivity(), holder.items, 2);

            holder.listView.setAdapter(stationAdapter);
            holder.listView.invalidate();
        }
    }
}
