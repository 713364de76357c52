/*
 * Describes one downloadable document and manages its copy on disk. fetchLocalPath returns a local
 * path, downloading from url into localPath when the document is not downloaded or is outdated,
 * and falls back to findLocalFile when there is no network. findLocalFile looks in the folder of
 * localPath for a file name containing fileKey, and delete removes that file or else localPath
 * itself. The downloaded and outdated flags drive these methods and are reset together. compareTo
 * orders type 1 documents by reference, newest first, and all others by file name.
 */
package fr.alvatix.aviation;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Document implements Comparable {
    /**
     * Substring searched for in file names by findLocalFile; null or empty turns that search off.
     */
    public String fileKey;
    public String localPath;
    public boolean downloaded;
    public boolean outdated;
    public String title;
    public String reference;
    public short type;
    public String url;

    // Supprime localPath
    public final void delete() {
        // A file found through fileKey takes priority, and the flags are cleared even when its
        // deletion fails.
        String existingPath = findLocalFile();
        if (existingPath != null) {
            File file = new File(existingPath);
            if (!file.delete()) {
                Log.e("Document", "Unable to delete : " + file.getAbsolutePath());
            }
            this.downloaded = false;
            this.outdated = false;
        } else {
            // Without a fileKey match only localPath is tried, and the flags change only if that
            // file existed.
            File actualfile = new File(this.localPath);
            if (actualfile.exists()) {
                if (!actualfile.delete()) {
                    Log.e("Document", "Unable to delete : " + actualfile.getAbsolutePath());
                }
                this.downloaded = false;
                this.outdated = false;
            }
        }
    }

    // Recupere le chemin du document s'il est en local sinon le telecharge si possible et renvoi le chemin local ou null.
    public final String fetchLocalPath() {
        // A current download is returned without any network access.
        if (downloaded && !outdated) {
            return localPath;
        }
        if (FileUtils.isNetworkAvailable(App.instance.getApplicationContext())) {
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                String prevlocalPath = null;
                if (outdated) {
                    // Si le fichier est out of date, on le garde en localpath temporaire jusqu'au succes du download.
                    prevlocalPath = findLocalFile();
                }
                // Only spaces are escaped, so 'a b.pdf' is requested as 'a%20b.pdf'; other
                // characters are passed unchanged.
                URL destination = new URL(url.replace(" ","%20"));
                conn = (HttpURLConnection) destination.openConnection();
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    // Only a single 301, 302 or 303 redirect is followed, to the Location header.
                    // Other non-200 statuses fall through, and for a status of 400 or more
                    // getInputStream throws, which lands in the catch below.
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER) {
                        String newUrl = conn.getHeaderField("Location");
                        conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    }
                }
                // The body overwrites localPath directly; the outdated file found above is deleted
                // only after the whole body has been written.
                fos = new FileOutputStream(this.localPath);
                is = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int i;
                // Copies in chunks of up to 1024 bytes until read signals end of stream with -1.
                while ((i = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, i);
                }
                fos.close();
                is.close();

                if (outdated && prevlocalPath != null) {
                    File oldfile = new File(prevlocalPath);
                    if (!oldfile.delete()) {
                        Log.e("Document", "Unable to delete : " + oldfile.getAbsolutePath());
                    }
                }
                outdated = false;
                downloaded = true;
                return localPath;
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the partial file at localPath is removed so that a truncated
                // download is not left behind.
                File actualfile = new File(this.localPath);
                if (actualfile.exists()) {
                    if (!actualfile.delete()) {
                        Log.e("Document", "Unable to delete : " + actualfile.getAbsolutePath());
                    }
                }
                return null;
            } finally {
                if (fos != null) {
                    try { fos.close(); } catch (IOException ignored) { }
                }
                if (is != null) {
                    try { is.close(); } catch (IOException ignored) { }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // Reached when the network check fails; the result is whatever findLocalFile finds,
        // possibly an outdated copy, or null.
        return findLocalFile();
    }

    public final String findLocalFile() {
        if (fileKey != null && !fileKey.equals("")) {
            String noaaLocalDir = new File(this.localPath).getParent();
            File[] files = new File(noaaLocalDir).listFiles();
            // listFiles gives null for a missing or unreadable folder, and the empty array turns
            // that into no match. The first matching name wins, in whatever order listFiles
            // returns.
            for (File file : files != null ? files : new File[0]) {
                if (file.getName().contains(fileKey)) {
                    return new File(noaaLocalDir, file.getName()).getPath();
                }
            }
        }
        return null;
    }

    @Override
    public final int compareTo(Object another) {
        Document b = (Document) another;

        // Tri par référence
        int r = 0;
        // Only this document's type picks the rule. For type 1, '123/2019' becomes '2019123', year
        // before number, so string order follows year then number. The operands are swapped for
        // descending order: '045/2020' ('2020045') sorts before '123/2019'. References not
        // matching the pattern become '0' and sort after every matching one.
        if (this.type == 1) {
            Pattern p = Pattern.compile("^([0-9]{3})/(2[0-9]{3})");
            Matcher m1 = p.matcher(reference);
            Matcher m2 = p.matcher(b.reference);
            String reference1 = "0";
            String reference2 = "0";
            if (m1.find()) {
                reference1 = m1.group(2) + m1.group(1);
            }
            if (m2.find()) {
                reference2 = m2.group(2) + m2.group(1);
            }
            r = reference2.compareToIgnoreCase(reference1);
        } else {
            // Other types compare the last path segment of localPath, ignoring case.
            r = this.getFileName().compareToIgnoreCase(b.getFileName());
        }
        return r;
    }

    public final String getFileName() {
        File destination = new File(localPath);

        return destination.getName();
    }
}
