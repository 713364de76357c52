/*
 * Keeps the Météo-France PDFs on the device in step with the published index and the user's chosen
 * products. The constructor fills items from the info files, then builds routeOptions from the
 * index with one option per distinct code|kind|region key, enabled when that key is in the config.
 * synchronize downloads each chosen PDF that is missing, deletes every PDF or INFO file it did not
 * keep, and rereads items. items is swapped under a lock on itself, so code that also locks it
 * never sees a half-filled list.
 */
package fr.alvatix.aviation;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Météo-France products kept in docMeteoFranceDir.
 * XXZ.TXT (data file 9) lists the published files, one per line, as the seven SavedFileInfo
 * fields title|code|kind|region|folder|date|note; the PDF is at dataBaseUrl + "meteofrance/" +
 * folder + "/" + its file name. CONFIG.TXT holds the chosen products as "code|kind|region" lines.
 * Each downloaded PDF has an info file (same name, ".INFO") holding SavedFileInfo.toText().
 */
public final class MeteoFranceData {
    /** Downloaded files, read from the info files. */
    public final ArrayList<SavedFileInfo> items = new ArrayList<>();
    /** Products that can be chosen, enabled when listed in CONFIG.TXT. */
    public final ArrayList<RouteOption> routeOptions = new ArrayList<>();

    public MeteoFranceData() {
        refresh();
        HashSet<String> chosen = readConfig();
        for (SavedFileInfo info : readIndex()) {
            // Same shape as a CONFIG.TXT line: the line "X|Y|Z" enables the product with code X,
            // kind Y and region Z, and any difference in case or spacing leaves it unchosen.
            String key = info.code + "|" + info.kind + "|" + info.region;
            boolean known = false;
            for (RouteOption option : routeOptions) {
                // The index can list one product several times, for example under several dates;
                // only its first entry becomes an option.
                if ((option.identifier + "|" + option.label + "|" + option.note).equals(key)) known = true;
            }
            if (known) continue;
            RouteOption option = new RouteOption();
            option.identifier = info.code;
            option.label = info.kind;
            option.note = info.region;
            option.enabled = chosen.contains(key);
            routeOptions.add(option);
        }
    }

    /** Called once a new XXZ.TXT has been downloaded. */
    public final void load() {
        synchronize();
    }

    /** Rereads the downloaded files from the info files. */
    public final void refresh() {
        ArrayList<SavedFileInfo> found = new ArrayList<>();
        File[] files = AppSettings.getInstance().docMeteoFranceDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".INFO")) {
                    SavedFileInfo info = new SavedFileInfo(file.getName());
                    // An info file is skipped when it has no date or when its PDF is gone, so
                    // items only lists files that can be opened.
                    if (info.date != null && new File(info.buildFilePath("PDF")).exists()) found.add(info);
                }
            }
        }
        synchronized (items) {
            items.clear();
            items.addAll(found);
        }
    }

    /**
     * Downloads the PDFs of the chosen products listed in XXZ.TXT that are not there yet, deletes
     * those no longer listed or chosen, then rereads the list.
     */
    public final void synchronize() {
        HashSet<String> chosen = readConfig();
        HashSet<String> kept = new HashSet<>();
        for (SavedFileInfo info : readIndex()) {
            // Unchosen products are not added to kept, so their files are deleted by the loop
            // below.
            if (!chosen.contains(info.code + "|" + info.kind + "|" + info.region)) continue;
            // Both names are kept before the exists check, so files already downloaded in an
            // earlier run survive the cleanup.
            kept.add(info.buildFileName("PDF"));
            kept.add(info.buildFileName("INFO"));
            File pdf = new File(info.buildFilePath("PDF"));
            if (pdf.exists()) continue;
            // Only the file name is URI-encoded; the folder goes into the address as it stands in
            // the index.
            if (download(AppSettings.getInstance().dataBaseUrl + "meteofrance/" + info.folder + "/" + android.net.Uri.encode(info.buildFileName("PDF")), pdf)) {
                // The info file is written only after the PDF has arrived, so a failed download
                // leaves neither file and is retried on the next synchronize.
                write(new File(info.buildFilePath("INFO")), info.toText());
            }
        }
        File[] files = AppSettings.getInstance().docMeteoFranceDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // Only names ending in .PDF or .INFO are removed; XXZ.TXT, CONFIG.TXT and any
                // leftover ".part" file stay.
                if ((name.endsWith(".PDF") || name.endsWith(".INFO")) && !kept.contains(name)) file.delete();
            }
        }
        refresh();
    }

    private static ArrayList<SavedFileInfo> readIndex() {
        ArrayList<SavedFileInfo> list = new ArrayList<>();
        String content = FileUtils.readTextFileIfExists(AppSettings.getInstance().docMeteoFranceDir.getPath() + "/XXZ.TXT");
        // A missing index gives an empty list, so synchronize then keeps nothing and removes every
        // PDF and info file.
        if (content == null) return list;
        for (String line : content.split("\n", -1)) {
            // trim drops a trailing '\r' from CRLF lines, and any line without exactly seven
            // fields, such as a blank one, is ignored.
            String[] parts = line.trim().split("\\|", -1);
            if (parts.length != 7) continue;
            SavedFileInfo info = new SavedFileInfo();
            info.title = parts[0];
            info.code = parts[1];
            info.kind = parts[2];
            info.region = parts[3];
            info.folder = parts[4];
            info.date = parts[5];
            info.note = parts[6];
            list.add(info);
        }
        return list;
    }

    private static HashSet<String> readConfig() {
        HashSet<String> set = new HashSet<>();
        String content = FileUtils.readTextFileIfExists(AppSettings.getInstance().docMeteoFranceDir.getPath() + "/CONFIG.TXT");
        if (content == null) return set;
        for (String line : content.split("\n", -1)) {
            // Lines are trimmed so that stray spaces or '\r' do not stop them matching the keys
            // built from the index.
            if (!line.trim().isEmpty()) set.add(line.trim());
        }
        return set;
    }

    private static boolean download(String address, File target) {
        // Data goes to a ".part" file and is renamed only when complete, so an existing target
        // means a whole PDF.
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Connect timeout 15 s, read timeout 30 s.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(30 * 1000);
            try (InputStream is = connection.getInputStream(); FileOutputStream output = new FileOutputStream(part)) {
                byte[] data = new byte[4096];
                int count;
                while ((count = is.read(data)) > 0) output.write(data, 0, count);
            }
            return part.renameTo(target);
        } catch (Exception e) {
            Log.e("MeteoFrance", "Unable to download " + address + ": " + e.getMessage());
            // Any failure, including a failed stream, removes the partial file so no half download
            // is left behind.
            part.delete();
            return false;
        }
    }

    private static void write(File file, String text) {
        try (FileOutputStream output = new FileOutputStream(file)) {
            // getBytes uses the platform default charset.
            output.write(text.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
