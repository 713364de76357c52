/*
 * Unpacks, off the UI thread, the zip named download.title inside the folder download.footer into
 * that same folder, one entry at a time. The percentage reached is pushed to the row's bar and
 * text. The result string is null on success, "Canceled" when cancelled, otherwise the exception
 * text. onPostExecute clears the activity's downloadAdapter before passing that result on.
 */
package fr.alvatix.aviation;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs a downloaded product archive: unpacks the zip file (footer/title) into the product
 * folder, showing the progress on the row, then reports to SettingsActivity.onInstallFinished
 * (null on success, otherwise the message), which deletes the archive and writes WHEN.TXT.
 */
public final class DatabaseImportTask extends AsyncTask<Void, Integer, String> {
    public final SettingsActivity activity;
    public final ProductDownloadHolder download;

    public DatabaseImportTask(SettingsActivity activity, ProductDownloadHolder download) {
        this.activity = activity;
        this.download = download;
    }

    @Override
    public String doInBackground(Void... params) {
        Thread.currentThread().setName("SDVfrImportTask");
        File folder = new File(this.download.footer);
        File archive = new File(folder, this.download.title);
        long total = archive.length();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (FileInputStream file = new FileInputStream(archive); ZipInputStream zip = new ZipInputStream(file)) {
            // The trailing separator keeps a sibling folder sharing the prefix, such as "maps2"
            // next to "maps", from passing the startsWith check.
            String root = folder.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Cancellation is checked only between entries, so files already written stay on
                // disk.
                if (isCancelled()) {
                    return "Canceled";
                }
                File target = new File(folder, entry.getName());
                // Entries that would land outside the product folder are refused.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created because an archive may list files without listing their
                // directory entries.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zip, out, buffer);
                }
                // The file channel position counts bytes read from the archive itself, the same
                // unit as total. For example, 30 MB read of 120 MB gives 25.
                done = file.getChannel().position();
                // This guards the division for a zero-length archive.
                if (total > 0) {
                    publishProgress((int) (done * 100 / total));
                }
            }
            return null;
        } catch (Exception e) {
            // Any failure, including a refused entry, becomes a non-null result, which
            // onInstallFinished treats as the message.
            return e.toString();
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int count;
        // read returns -1 at the end of the current entry, not the archive, so each call copies
        // exactly one file.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        // This runs on the UI thread, so the row's views can be touched here.
        this.download.progressBar.setProgress(progress[0]);
        this.download.titleText.setText(String.format(Locale.US, "%d%%", progress[0]));
    }

    @Override
    public void onPostExecute(String result) {
        this.activity.downloadAdapter = null;
        this.activity.onInstallFinished(result, this.download);
    }
}
