package fr.alvatix.aviation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads one product file into its folder, then hands it to DatabaseImportTask or, for mbtiles
 * files, writes the install id into the tile database. The result is null on success, otherwise
 * the message shown to the user.
 */
public final class SdvfrDownloadTask extends AsyncTask<Void, Integer, String> {

    public final ProductDownloadHolder downloadView;

    public final SettingsActivity activity;
    public PowerManager.WakeLock wakeLock;

    public SdvfrDownloadTask(SettingsActivity aActivity, ProductDownloadHolder aDownloadView) {
        activity = aActivity;
        downloadView = aDownloadView;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) App.context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // The lock times out by itself after one hour (3,600,000 ms), even if onPostExecute
            // never runs.
            wakeLock.acquire(60*60*1000L /*1 hour*/);
        }
    }

    @Override
    public String doInBackground(Void... sUrl) {

        Thread.currentThread().setName("SDVfrDownloadTask");

        FileOutputStream ioOutput = null;
        HttpURLConnection connection = null;
        InputStream ioInput = null;
        try {

            Authenticator.setDefault(new ProxyAuthenticator());
            String urlStr = AppSettings.getInstance().downloadsUrl;

            // The URL is base + subtitle + "/" + title; the same title is used as the saved file
            // name.
            urlStr += downloadView.subtitle + "/";
            urlStr += downloadView.title;

            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report instead the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return  "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // Remove all files into the product folder
            File productFolder = new File (downloadView.footer);
            // The folder is emptied before writing, so after a successful download it holds only
            // this file.
            FileUtils.deleteRecursive(productFolder,true);

            // Recreate product folder
            if (!productFolder.mkdirs()) Log.d("DownloadTask", "Unable to recreate the productView folder !");

            // download the file
            ioInput = connection.getInputStream();
            // footer + "/" + title is the path the mbtiles branch in onPostExecute reopens.
            String outputFile = downloadView.footer + "/" + downloadView.title;
            ioOutput = new FileOutputStream(outputFile);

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

                // total is a long, so total * 100 does not overflow int on large files; 2,048 of
                // 8,192 bytes reports 25.
                total += count;

                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
            }
            return null;
        } catch (Exception e) {
            // Any exception becomes the result text, so onPostExecute takes the failure path and
            // deletes the product folder.
            return e.toString();
        } finally {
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
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        downloadView.progressBar.setProgress(progress[0]);
        downloadView.titleText.setText(String.format(Locale.US, "%d%%", progress[0]));
    }

    @Override
    public void onCancelled(String result) {
        super.onCancelled(result);

        if (wakeLock != null)
            wakeLock.release();

        // Delete partial files if download was canceled
        FileUtils.deleteRecursive(new File(downloadView.footer), false);
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);

        // wakeLock stays null when no PowerManager was available.
        if (wakeLock != null)
            wakeLock.release();

        if (result != null) {
            Toast.makeText(activity.getApplicationContext(), "Erreur : " + result, Toast.LENGTH_LONG).show();

            // Delete files if download failed
            File productFolder = new File (activity.currentDownload.footer);
            // On failure the folder named by activity.currentDownload is removed, then
            // currentDownload is cleared and the product list is requested again.
            FileUtils.deleteRecursive(productFolder,false);
            activity.currentDownload = null;
            activity.startProductsRequest();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Début de l'installation", Toast.LENGTH_SHORT).show();

            downloadView.actionButton.setText(activity.getResources().getText(R.string.settings_product_installing));

            // Every title that does not contain "mbtiles" goes through the import task, which is
            // kept in activity.downloadAdapter.
            if (!downloadView.title.contains("mbtiles") )
                (activity.downloadAdapter = new DatabaseImportTask(activity, downloadView)).execute();
            else {
                CacheDatabaseHelper cacheDatabaseHelper = new CacheDatabaseHelper(downloadView.footer + "/" + downloadView.title);
                SQLiteDatabase database = null;
                // If the database cannot be opened, the metadata step is skipped and the install
                // is still reported as finished.
                try {
                    database = cacheDatabaseHelper.getWritableDatabase();
                } catch(Exception ignored) {
                }

                if (database != null) {
                    // Deleting before inserting leaves exactly one 'olog' row, whatever the file
                    // held before.
                    SQLiteStatement statement = database.compileStatement("DELETE FROM metadata WHERE name = 'olog'");
                    statement.executeUpdateDelete();
                    statement.close();

                    statement = database.compileStatement("INSERT INTO metadata (name, value) VALUES ('olog', ?)");
                    statement.bindString(1, FileUtils.getInstallId(App.context));
                    statement.executeInsert();
                    statement.close();

                    cacheDatabaseHelper.close();
                }

                activity.onInstallFinished(null, downloadView);
            }

            // This runs after either install branch, for any subtitle containing "sdoaci".
            if (downloadView.subtitle.contains("sdoaci"))
                new SettingsTask(activity, activity).start();
        }
    }
}
