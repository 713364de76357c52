/*
 * Builds the list of Document entries for one document category, chosen by the numeric type, along
 * with a total count, a downloaded count and an update flag. The constructor stores the key,
 * directory and type, restores the expanded state and calls refresh. refresh resets the list and
 * counters, then fills them from a source that depends on the type. Types 1 and 2 read a
 * pipe-separated index file. Types 3 to 9 use the database document tables or the chart tiles and
 * ULM bases held in app state. Type 10 lists user files. For types 3 to 9, scanFiles runs first to
 * read the current cycle and sort directory files into name sets.
 */
package fr.alvatix.aviation;

import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * Each refresh resets items, downloadedCount, totalCount and updateAvailable. cycle,
 * installedNames and outdatedNames are set only by scanFiles, which runs only for types 3 to 9, so
 * for types 1, 2 and 10 they stay null. expanded is read from preferences only in the constructor.
 */
public final class DocumentListLoader
{
    /** Clé de préférence mémorisant si la liste est dépliée */
    public final String prefKey;
    /** Répertoire où aller lire et écrire */
    public final String directory;
    /** Type de documents listés */
    public final short type;
    /** Indique si l'arbre est déplié ou replié */
    public boolean expanded;
    
    /** Le cycle courant */
    public String cycle;
    /** Ensemble des noms de documents installés du cycle courant */
    public HashSet<String> installedNames; // Sans le cycle
    /** Ensemble des noms de documents installés hors cycle */
    public HashSet<String> outdatedNames;
    
    /** Nombre de documents téléchargés */
    public short downloadedCount;
    /** Nombre total de documents téléchargeables */
    public short totalCount;
    /** Une mise à jour est-elle disponible ? */
    public boolean updateAvailable;
    /** Les documents listés */
    public ArrayList<Document> items;
    
    
    /**
     * The short type selects the branch in refresh. A value outside 1 to 10 matches no case and
     * leaves an empty list with zero counts and no update flagged.
     */
    public DocumentListLoader(String k, String d, short t)
    {
        prefKey = k;
        directory = d;
        type = t;
        // Falls back to false, a collapsed tree, when the preference key has never been stored.
        expanded = AppSettings.getInstance().prefs.getBoolean(prefKey, false);
        // refresh runs during construction, so for types 1 to 9 the directory must already exist
        // and be listable, because every loop iterates listFiles() directly.
        refresh();
    }
    
    /** Liste les différents documents dans les répertoires correspondants */
    public void refresh()
    {
        // A new list is allocated rather than the old one cleared, so a reference to items taken
        // before this call keeps its previous contents.
        items = new ArrayList<>();
        downloadedCount = 0;
        totalCount = 0;
        updateAvailable = false;
        
        switch(type)
        {
            // Each non-blank line of XXZ.TXT must hold exactly five pipe-separated fields: url,
            // reference, the text shown after "Diffusion", then start and end times in seconds
            // since the epoch.
            case 1: // SUP AIP
                
                // Liste les documents communiqués au téléphone
                String txt = FileUtils.readTextFileIfExists(AppSettings.getInstance().supAipDir.getPath() + "/XXZ.TXT");
                if(txt != null)
                {
                    // The -1 limit keeps trailing empty strings, so a line ending in empty fields
                    // still yields the full field count instead of a shorter array.
                    for(String line : txt.split("\n", -1))
                    {
                        if(!line.trim().equals(""))
                        {
                            String[] texts = line.split("\\|", -1);
                            
                            // Lines with any other field count are dropped silently, without a log
                            // entry.
                            if(texts.length == 5)
                            {
                                try
                                {
                                    Document d = new Document();
                                    d.downloaded = false;
                                    d.outdated = false;
                                    d.reference = texts[1];
                                    d.url = texts[0];
                                    // Local file name is the last URL segment, e.g. url a/b/c.pdf
                                    // gives directory + "/c.pdf". With no slash, lastIndexOf
                                    // returns -1 and the whole url is used.
                                    d.localPath = directory + "/" + d.url.substring(d.url.lastIndexOf('/') + 1);
                                    d.type = 1;
                                    d.fileKey = "";
                                    
                                    SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.FRANCE);
                                    // The stored seconds are multiplied by 1000 for Date. A
                                    // non-numeric field throws NumberFormatException, which is
                                    // caught below.
                                    Date from = new Date(Long.parseLong(texts[3]) * 1000);
                                    Date to = new Date(Long.parseLong(texts[4]) * 1000);
                                    if(Long.parseLong(texts[4]) >= 253370764800L) // 01/01/9999
                                        d.title = "Diffusion : " + texts[2] + " - Valide du " + displayFormat.format(from) + " jusqu'à l'émission d'un NOTAM";
                                    else
                                        d.title = "Diffusion : " + texts[2] + " - Valide du " + displayFormat.format(from) + " au " + displayFormat.format(to);
                                    
                                    // The add and the count come after all parsing, so a line that
                                    // throws leaves neither a partial entry nor an increment.
                                    items.add(d);
                                    totalCount++;
                                }
                                catch(Exception e)
                                { // Une ligne mal construite. On ignore
                                    Log.d("DocumentType", "==> Error while reading SUPAIP line : " + e.getMessage());
                                }
                            }
                        }
                    }
                }
                
                // Supprime les fichiers trop anciens (qui ne sont plus dans la liste)
                for(File f : new File(directory).listFiles())
                {
                    // A directory file is kept only if its name equals getFileName() of a listed
                    // entry, and a match also marks that entry downloaded. Every other file is
                    // deleted, and a failed delete is only logged.
                    boolean keep = false;
                    for(Document d : items)
                    {
                        if(d.type == 1 && f.getName().equals(d.getFileName()))
                        {
                            d.downloaded = true;
                            keep = true;
                            break;
                        }
                    }
                    if(!keep)
                    {
                        if(!f.delete())
                        {
                            Log.d("DocumentType", "Unable to delete SUPAIP file");
                        }
                    }
                }
                
                // Tri alternatif des SUP AIP selon la préférence
                if(AppSettings.getInstance().prefs.getInt("SUPAIP_ORDERBY", 1) == 2)
                {
                    Log.d("DocumentType", "Alternate SUP AIP sorting...");
                    // Uses Document's natural ordering. With any other preference value, including
                    // the default 1, entries stay in file line order.
                    Collections.sort(items);
                }
                
                // Détermine si une mise à jour est nécessaire
                downloadedCount = (short)new File(directory).listFiles().length;
                updateAvailable = (downloadedCount != totalCount);
                
                break;
            // Same pattern as type 1, but each line needs exactly four fields and only the url and
            // reference are read. Nothing is parsed as a number, and there is no try block around
            // the entry.
            case 2: // AZBA
                
                // Liste les fichiers communiqués au téléphone
                String azba = FileUtils.readTextFileIfExists(AppSettings.getInstance().azbaDir.getPath() + "/XXZ.TXT");
                if(azba != null)
                {
                    for(String line : azba.split("\n", -1))
                    {
                        if(!line.trim().equals(""))
                        {
                            String[] texts = line.split("\\|", -1);
                            
                            if(texts.length == 4)
                            {
                                Document d = new Document();
                                d.downloaded = false;
                                d.outdated = false;
                                d.reference = texts[1];
                                d.url = texts[0];
                                d.localPath = directory + "/" + d.url.substring(d.url.lastIndexOf('/') + 1);
                                d.type = 2;
                                d.fileKey = "";
                                d.title = "";
                                items.add(d);
                                totalCount++;
                            }
                        }
                    }
                }
                
                // Supprime les fichiers non pertinents
                for(File f : new File(directory).listFiles())
                {
                    // Same keep-or-delete pass as for type 1: matching files mark their entry
                    // downloaded, and all others are removed.
                    boolean keep = false;
                    for(Document d : items)
                    {
                        if(d.type == 2 && f.getName().equals(d.getFileName()))
                        {
                            d.downloaded = true;
                            keep = true;
                            break;
                        }
                    }
                    if(!keep)
                    {
                        if(!f.delete())
                        {
                            Log.d("DocumentType", "Unable to delete AZBA file");
                        }
                    }
                }
                
                // Détermine si une mise à jour est nécessaire
                downloadedCount = (short)new File(directory).listFiles().length;
                // Here too the surviving file count is compared with the listed entries. For
                // example, 2 entries with no files yields 0 != 2 and flags an update.
                updateAvailable = (downloadedCount != totalCount);
                
                break;
            // Lists the chart document table entries whose description is exactly VAC. The
            // downloaded and outdated flags come from the name sets that scanFiles just built.
            case 3: // VAC
                
                // Liste tous les documents de carte disponibles sur le téléphone (cycle courant et périmés)
                scanFiles();
                
                // Documents VAC
                for(DocumentInfo info : AeroDatabase.getInstance().getChartDocuments())
                {
                    if(info.description.equals("VAC"))
                    {
                        Document d = new Document();
                        // Name is the part after the last slash of the document name. This is the
                        // key looked up in the name sets, which hold file names with the cycle
                        // prefix removed.
                        String name = info.name.substring(info.name.lastIndexOf('/') + 1);
                        // A copy under any cycle counts as downloaded, but outdated is true
                        // whenever a copy exists under another cycle. Example with cycle C1: files
                        // C1_A.pdf and C0_B.pdf give A downloaded, B downloaded and outdated, and
                        // a third name neither.
                        d.downloaded = installedNames.contains(name) || outdatedNames.contains(name);
                        d.outdated = outdatedNames.contains(name);
                        // One outdated entry is enough to flag an update, even when every entry is
                        // downloaded. The final check combines this with a count mismatch.
                        if(d.outdated)
                            updateAvailable = true;
                        
                        if(d.downloaded)
                            downloadedCount += 1;
                        
                        d.reference = info.code + " - " + info.description + " - " + info.path;
                        d.url = info.name;
                        // Downloads are named with the current cycle prefix, so scanFiles classes
                        // them as installed on the next refresh and as outdated once the cycle
                        // changes.
                        d.localPath = directory + "/" + cycle + "_" + name;
                        d.type = 3;
                        d.fileKey = info.code;
                        d.title = "VAC (Visual Approach Chart) éditée par le SIA";
                        items.add(d);
                        totalCount++;
                    }
                }
                
                // Évalue si une mise à jour est disponible
                updateAvailable = updateAvailable || (downloadedCount != totalCount);
                
                break;
            // Same as type 3, but covers every chart document whose description is not VAC. The
            // title text is the same as for VAC entries.
            case 4: // Autres documents de carte
                
                // Liste tous les documents de carte disponibles sur le téléphone (cycle courant et périmés)
                scanFiles();
                
                // Documents autres que VAC
                for(DocumentInfo info : AeroDatabase.getInstance().getChartDocuments())
                {
                    if(!info.description.equals("VAC"))
                    {
                        Document d = new Document();
                        String name = info.name.substring(info.name.lastIndexOf('/') + 1);
                        d.downloaded = installedNames.contains(name) || outdatedNames.contains(name);
                        d.outdated = outdatedNames.contains(name);
                        if(d.outdated)
                            updateAvailable = true;
                        
                        if(d.downloaded)
                            downloadedCount += 1;
                        
                        d.reference = info.code + " - " + info.description + " - " + info.path;
                        d.url = info.name;
                        d.localPath = directory + "/" + cycle + "_" + name;
                        d.type = 4;
                        d.fileKey = info.code;
                        d.title = "VAC (Visual Approach Chart) éditée par le SIA";
                        items.add(d);
                        totalCount++;
                    }
                }
                
                // Évalue si une mise à jour est disponible
                updateAvailable = updateAvailable || (downloadedCount != totalCount);
                
                break;
            // Lists the chart tiles in app state that have primary set. The tile file name serves
            // as the lookup key in the name sets and as fileKey.
            case 5: // Cartes SIA (premier groupe)
                
                // Liste toutes les cartes SIA disponibles sur le téléphone (cycle courant et périmées)
                scanFiles();
                
                for(ChartTile info : AppState.getInstance().charts)
                {
                    if(info.primary)
                    {
                        Document d = new Document();
                        d.downloaded = installedNames.contains(info.fileName()) || outdatedNames.contains(info.fileName());
                        d.outdated = outdatedNames.contains(info.fileName());
                        if(d.outdated)
                            updateAvailable = true;
                        
                        if(d.downloaded)
                            downloadedCount += 1;
                        
                        d.reference = "";
                        // Base URL, fixed path and file name are joined as is, with no separator
                        // inserted, so dataBaseUrl must end with one.
                        d.url = AppSettings.getInstance().dataBaseUrl + "sia/FINAL/" + info.fileName();
                        d.localPath = directory + "/" + cycle + "_" + info.fileName();
                        d.type = 5;
                        d.fileKey = info.fileName();
                        d.title = "";
                        items.add(d);
                        totalCount++;
                    }
                }
                
                // Évalue si une mise à jour est disponible
                updateAvailable = updateAvailable || (downloadedCount != totalCount);
                
                break;
            // Complement of type 5: only tiles with primary false, built in the same way.
            case 6: // Cartes SIA (second groupe)
                
                // Liste toutes les cartes SIA disponibles sur le téléphone (cycle courant et périmées)
                scanFiles();
                
                for(ChartTile info : AppState.getInstance().charts)
                {
                    if(!info.primary)
                    {
                        Document d = new Document();
                        d.downloaded = installedNames.contains(info.fileName()) || outdatedNames.contains(info.fileName());
                        d.outdated = outdatedNames.contains(info.fileName());
                        if(d.outdated)
                            updateAvailable = true;
                        
                        if(d.downloaded)
                            downloadedCount += 1;
                        
                        d.reference = "";
                        d.url = AppSettings.getInstance().dataBaseUrl + "sia/FINAL/" + info.fileName();
                        d.localPath = directory + "/" + cycle + "_" + info.fileName();
                        d.type = 6;
                        d.fileKey = info.fileName();
                        d.title = "";
                        items.add(d);
                        totalCount++;
                    }
                }
                
                // Évalue si une mise à jour est disponible
                updateAvailable = updateAvailable || (downloadedCount != totalCount);
                
                break;
            // Lists every ULM base with no filtering. The expected file name is the base code
            // followed by .pdf, for both the set lookup and the local path.
            case 7: // Bases ULM
                
                // Liste toutes les fiches ULM disponibles sur le téléphone (cycle courant et périmées)
                scanFiles();
                
                // Liste de bases
                for(UlmField info : AppState.getInstance().ulmBases)
                {
                    Document d = new Document();
                    String name = info.code + ".pdf";
                    d.downloaded = installedNames.contains(name) || outdatedNames.contains(name);
                    d.outdated = outdatedNames.contains(name);
                    if(d.outdated)
                        updateAvailable = true;
                    
                    if(d.downloaded)
                        downloadedCount += 1;
                    
                    d.reference = info.code + " - " + info.name;
                    // The URL prefix comes from the ULM_DOC_URL preference, with a built-in
                    // default when it is unset, and the code plus .pdf is appended.
                    d.url = AppSettings.getInstance().prefs.getString("ULM_DOC_URL", "https://basulm.ffplum.fr/PDF/") + info.code + ".pdf";
                    d.localPath = directory + "/" + cycle + "_" + name;
                    d.type = 7;
                    d.fileKey = info.code;
                    d.title = "Descriptif d'une base ULM édité par la fédération française d'ULM";
                    items.add(d);
                    totalCount++;
                }
                
                // Évalue si une mise à jour est disponible
                updateAvailable = updateAvailable || (downloadedCount != totalCount);
                
                break;
            // Uses the AIP document table rather than the chart table, keeping only entries whose
            // description is exactly AIP FRANCE. The rest is as for type 3.
            case 8: // AIP FRANCE
                
                // Liste tous les documents AIP disponibles sur le téléphone (cycle courant et périmés)
                scanFiles();
                
                for(DocumentInfo info : AeroDatabase.getInstance().getAipDocuments())
                {
                    if(info.description.equals("AIP FRANCE"))
                    {
                        Document d = new Document();
                        String name = info.name.substring(info.name.lastIndexOf('/') + 1);
                        d.downloaded = installedNames.contains(name) || outdatedNames.contains(name);
                        d.outdated = outdatedNames.contains(name);
                        if(d.outdated)
                            updateAvailable = true;
                        
                        if(d.downloaded)
                            downloadedCount += 1;
                        
                        d.reference = info.code + " - " + info.description + " - " + info.path;
                        d.url = info.name;
                        d.localPath = directory + "/" + cycle + "_" + name;
                        d.type = 8;
                        d.fileKey = info.code;
                        d.title = "Document AIP regroupant les informations AIP et les anciens ARR DEP & IAC Edité par le SIA";
                        items.add(d);
                        totalCount++;
                    }
                }
                
                // Évalue si une mise à jour est disponible
                updateAvailable = updateAvailable || (downloadedCount != totalCount);
                
                break;
            // Same AIP table as type 8, filtered on the description VAC HELISTATIONS.
            case 9: // VAC HELISTATIONS
                
                // Liste tous les document VAC Hélistations disponibles sur le téléphone (cycle courant et périmés)
                scanFiles();
                
                for(DocumentInfo info : AeroDatabase.getInstance().getAipDocuments())
                {
                    if(info.description.equals("VAC HELISTATIONS"))
                    {
                        Document d = new Document();
                        String name = info.name.substring(info.name.lastIndexOf('/') + 1);
                        d.downloaded = installedNames.contains(name) || outdatedNames.contains(name);
                        d.outdated = outdatedNames.contains(name);
                        if(d.outdated)
                            updateAvailable = true;
                        
                        if(d.downloaded)
                            downloadedCount += 1;
                        
                        d.reference = info.code + " - " + info.description + " - " + info.path;
                        d.url = info.name;
                        d.localPath = directory + "/" + cycle + "_" + name;
                        d.type = 9;
                        d.fileKey = info.code;
                        d.title = "VAC HELISTATION (Visual Approach Chart) éditée par le SIA";
                        items.add(d);
                        totalCount++;
                    }
                }
                
                // Évalue si une mise à jour est disponible
                updateAvailable = updateAvailable || (downloadedCount != totalCount);
                
                break;
            // Lists files from every external perso directory, keeping only pdf, kml and gpx
            // extensions. Each kept file raises both counters, so updateAvailable stays false for
            // this type.
            case 10: // Fichiers personnels
                
                // Liste les fichiers personnalisés sur le téléphone
                for(File dir : AppSettings.getInstance().listExternalDirs(App.instance, "perso", true))
                {
                    for(File f : dir.listFiles())
                    {
                        if(FileUtils.getFileExtension(f.getPath()).equals("pdf") ||
                           FileUtils.getFileExtension(f.getPath()).equals("kml") ||
                           FileUtils.getFileExtension(f.getPath()).equals("gpx"))
                        {
                            Document d = new Document();
                            d.downloaded = true;
                            d.outdated = false;
                            d.reference = f.getName();
                            // Personal files have no download source, so url is null and localPath
                            // is the file's actual path.
                            d.url = null;
                            d.localPath = f.getPath();
                            d.type = 10;
                            d.fileKey = "";
                            String ext = FileUtils.getFileExtension(f.getPath());
                            switch(ext)
                            {
                                case "pdf":
                                    d.title = "Document PDF de l'utilisateur";
                                    break;
                                case "kml":
                                    d.title = "Trace GPS au format KML";
                                    break;
                                // The extension filter above leaves gpx as the only remaining case
                                // here.
                                default:
                                    d.title = "Trace GPX ou Navigation au format GPX";
                                    break;
                            }
                            items.add(d);
                            downloadedCount += 1;
                            totalCount += 1;
                        }
                    }
                }
                
                // Always sorted by Document's natural ordering, independent of the SUPAIP_ORDERBY
                // preference used for type 1.
                Collections.sort(items);
                
                break;
        }
    }
    
    /** Analyse les fichiers de documents installés dans le répertoire */
    public void scanFiles()
    {
        // Détermine le cycle courant
        Cursor cursor = AeroDatabase.getInstance().db.rawQuery("SELECT CYCLE FROM CONFIG", null);
        // Takes the first row's CYCLE value. An empty CONFIG table falls back to "0000", so any
        // file carrying another prefix is classed as outdated.
        if(cursor.moveToFirst())
            cycle = cursor.getString(0);
        else
            cycle = "0000";
        // Closed before the directory scan, since only the single string value is needed.
        cursor.close();
        
        // Liste tous les documents de carte disponibles sur le téléphone (cycle courant et périmés)
        installedNames = new HashSet<>();
        // Both sets are rebuilt on each call, so names from a previous scan do not carry over.
        outdatedNames = new HashSet<>();
        
        for(File f : new File(directory).listFiles())
        {
            // Nom de fichier de la forme CYCLE_NOM
            String[] parts = f.getName().split("_", 2);
            // Splitting into at most two parts keeps underscores inside the name: C1_A_B.pdf gives
            // prefix C1 and name A_B.pdf. A file with no underscore yields one part and is
            // ignored.
            if(parts.length > 1)
            {
                // The same name lands in both sets when copies exist under the current cycle and
                // another one.
                if(parts[0].equals(cycle))
                    installedNames.add(parts[1]);
                else
                    outdatedNames.add(parts[1]);
            }
        }
    }
}
