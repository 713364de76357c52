/*
 * Runs off the UI thread to refresh one of three satellite image sets, chosen by the radio button
 * selected in the activity. When the cached set is older than 15 minutes or a refresh is forced,
 * it downloads a zip and unpacks it into the set's folder, provided the network is up. WHEN.TXT
 * records the Unix seconds of the last complete refresh. The jpg files on disk are then listed and
 * sorted into satActivity.satellites. A UI runnable is posted back through uiHandler in every
 * case.
 */
package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class SatDownloadTask implements Runnable {

    public final boolean forceDownload;
    public final SatActivity satActivity;
    public final SatActivity displayActivity;
    public final Handler uiHandler;
    public final ProgressDialog progressDialog;
    public SatDownloadTask(SatActivity satActivity, boolean forceDownload,  SatActivity activity, final Handler uiHandler, final ProgressDialog progressDialog) {
        this.satActivity = satActivity;
        this.forceDownload = forceDownload;
        displayActivity = activity;
        this.uiHandler = uiHandler;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        String file, path;
        switch (satActivity.selectedId) {
            default:
                file = path = null;
                break;
            case R.id.infraPolairRadio:
                file = "SAT24_INFRAPOLAIR";
                path = AppSettings.getInstance().satInfraDir.getAbsolutePath();
                break;
            case R.id.rainTmcRadio:
                file = "SAT24_RAINTMC";
                path = AppSettings.getInstance().satRainDir.getAbsolutePath();
                break;
            case R.id.visualRadio:
                file = "SAT24_VISUAL";
                path = AppSettings.getInstance().satVisualDir.getAbsolutePath();
                break;
        }
        if (file != null) {

            // images are refreshed at most every 15 minutes unless forced
            String when = FileUtils.readTextFileIfExists(path + "/WHEN.TXT");
            long unixTime = System.currentTimeMillis() / 1000L;
            boolean tooLong = true;
            if (when != null) {
                try {
                    // Example: when WHEN.TXT holds 1000 and now is 1800, 800 ≤ 900 skips the
                    // download, while at 2000 it downloads. A missing or unparsable file also
                    // downloads.
                    if (((unixTime - Long.parseLong(when)) <= 900) && !forceDownload) {
                        tooLong = false;
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Offline, nothing is fetched and the listing below shows the images already cached.
            if (FileUtils.isNetworkAvailable(displayActivity)) {
                if (tooLong) {
                    try {
                        // The zip is saved in the set's own folder, under the set name with no
                        // extension.
                        String filePath = path + "/" + file;
                        URL siaUrl = new URL(AppSettings.getInstance().dataBaseUrl +
                                "sat24/" + file + ".zip");
                        HttpURLConnection c = (HttpURLConnection) siaUrl.openConnection();
                        FileOutputStream f = null;
                        InputStream in = null;
                        try {
                            f = new FileOutputStream(filePath);
                            in = c.getInputStream();
                            byte[] buffer = new byte[1024];
                            int len1;
                            while ((len1 = in.read(buffer)) > 0) {
                                f.write(buffer, 0, len1);
                            }
                            f.close();
                            in.close();
                        } finally {
                            closeQuietly(f);
                            closeQuietly(in);
                            c.disconnect();
                        }
                        // Old jpg frames are deleted before unpacking, so frames from two
                        // downloads never mix. A null listing would throw and skip the rest of the
                        // refresh.
                        for (File imageFile : new File(path).listFiles()) {
                            if (FileUtils.getFileExtension(imageFile.getPath()).equals("jpg")) {
                                if (!imageFile.delete()) {
                                    Log.d("SatActivity", "Unable to delete sat file");
                                }
                            }
                        }
                        FileInputStream is = null;
                        ZipInputStream zis = null;
                        FileOutputStream fout = null;
                        try {
                            is = new FileInputStream(filePath);
                            BufferedInputStream bis = new BufferedInputStream(is);
                            zis = new ZipInputStream(bis);
                            // Entries whose canonical path falls outside the folder, such as names
                            // containing "..", are skipped.
                            String dirCanonical = new File(path).getCanonicalPath() + File.separator;
                            ZipEntry ze;
                            while ((ze = zis.getNextEntry()) != null) {
                                if (!new File(path, ze.getName()).getCanonicalPath().startsWith(dirCanonical)) {
                                    continue;
                                }
                                fout = new FileOutputStream(path + "/" +  ze.getName());
                                byte[] bufferZ = new byte[8 * 1024];
                                int count;
                                while ((count = zis.read(bufferZ)) != -1) {
                                    fout.write(bufferZ, 0, count);
                                }
                                zis.closeEntry();
                                fout.close();
                            }
                            zis.close();
                            is.close();
                        } finally {
                            closeQuietly(fout);
                            closeQuietly(zis);
                            closeQuietly(is);
                        }
                        // The timestamp is written only after download and unpacking succeed, so
                        // any exception above leaves the old time and the next run retries.
                        File whenFile = new File(path + "/WHEN.TXT");
                        FileOutputStream out = new FileOutputStream(whenFile);

                        out.write(String.valueOf(System.currentTimeMillis() / 1000L).getBytes());
                        out.close();
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The list is rebuilt from disk on every run, whether or not a download happened.
            satActivity.satellites = new ArrayList<String>();
            File[] imageFiles = new File(path).listFiles();
            if (imageFiles != null) for (File imageFile : imageFiles) {
                if (FileUtils.getFileExtension(imageFile.getPath()).equals("jpg")) {
                    satActivity.satellites.add(imageFile.getAbsolutePath());
                }
            }
            Collections.sort(satActivity.satellites, new SortComparator(4));
        }

        // Posted even for an unknown selection or a failed refresh, so the UI side always gets the
        // result code 21.
        uiHandler.post(new UiTaskRunnable(satActivity, progressDialog, 21));
    }

    /**
     * Skips null and ignores IOException, so calling it in finally after an explicit close causes
     * no error.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
