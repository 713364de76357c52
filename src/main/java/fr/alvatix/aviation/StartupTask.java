package fr.alvatix.aviation;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

// The initialization code that must be run before the interface can be used
// It is executed in a separate thread from the LoadingScreenActivity
public final class StartupTask implements Runnable {
	
	public final static int MODE_DATABASE_UPDATE  = 0;
	public final static int MODE_INIT             = 1;
	
	public final LoadingScreenActivity activity;
	public final int mode;
	
	public StartupTask(LoadingScreenActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}
	
	@Override
    public void run() {
		
		switch (mode) {
		
			case MODE_DATABASE_UPDATE:
				// Set thread priority
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
				
				// Startup timing
				long startTiming = System.currentTimeMillis();
				
				// Text de feedback pour l'utilisateur 
				activity.showMessage("V\u00e9rification de la base de donn\u00e9es");
				
				// See if we need to download a more fresh version of the default SIA :
				// Open the database cache and get informations about DB validity status.
				
				CacheDatabaseHelper tmpCacheHelper = new CacheDatabaseHelper(App.instance.getApplicationContext(), "SIA.s3db", null, 1);

				// Récuperation des statuts sur la durée de validité de la base de donnée
				String ddbPath = App.instance.getDatabasePath("SIA.s3db").getPath();
				File diskDDB = new File(ddbPath);
				boolean ddbExistOnDisk = diskDDB.exists();
				boolean ddbExpired = true;
				if (ddbExistOnDisk && tmpCacheHelper.getTempoStatus() != 0 && tmpCacheHelper.getTempoStatus() != 2)
					ddbExpired = false;
				
				// Test si la base de donnée doit être téléchargée :
				// -----------------------------------------------
				// En cas d'absence fichier SIA ---> oui
				// S'il n'existe pas et si on a pas de réseau -> il faut être connecté à internet
				if (ddbExistOnDisk == false || ddbExpired == true)
					if (FileUtils.isNetworkAvailable(activity.getApplicationContext()))
					{
						// Mise à jour de la base de donnée
						// --------------------------------
						
						// User feedback
					    activity.showMessage("Mise \u00e0 jour de la base de donn\u00e9es");
						
						// Backup location of the current database
						File dbFileBackup = activity.getApplicationContext().getDatabasePath("SIA.s3db.backup");
						
						// Download new database

						InputStream dbInputStream = null;
						OutputStream dbFileOutputStream = null;
						
						try {
							// Current database rename and backup
							File dbFile = activity.getApplicationContext().getDatabasePath("SIA.s3db");
							if(dbFile.renameTo(dbFileBackup) == false)
							{
								Log.d("LoadingScreenActivity", "=====> Unable to rename existing SIA database");
							}
							
							// Get data base from web
							String urlString = AppSettings.getInstance().dataBaseUrl + "sqlite/SQL/SIA.s3db";						
							// Connect input stream to url
							dbInputStream = new URL(urlString).openStream();
							
							// Create necessary output stream.
							dbFile = activity.getApplicationContext().getDatabasePath("SIA.s3db");
				
							// Check databases directory
							File databasesDir = new File(dbFile.getParent());
							if (!databasesDir.exists()) {
								Log.d("LoadingScreenActivity", "=====> Databases folder does not exist. Create it...");
								if (!databasesDir.mkdirs()) {
									Log.d("LoadingScreenActivity", "=====> Unable to create databases folder !");
								}
							}
							
							// Connect output stream to database file
							dbFileOutputStream = new FileOutputStream(dbFile);
				
							// Write the database to local folder
							byte[] buffer = new byte[1024];
							int length;
							while((length = dbInputStream.read(buffer)) > 0)
							{
								dbFileOutputStream.write(buffer, 0, length);
							}
							
							// Delete the backup (if everything's fine !)
							if(dbFileBackup.delete() == false)
							{
								Log.d("LoadingScreenActivity", "=====> Unable to delete the backup after success download of the SIA database");
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("LoadingScreenActivity", "=====> Error while downloading new database !");
							
							// Restore old database
							if(dbFileBackup.renameTo(activity.getApplicationContext().getDatabasePath("SIA.s3db")))
							{
								Log.d("LoadingScreenActivity", "=====> Database backup restored...");
							}
							else {Log.d("LoadingScreenActivity", "=====> Unable to restore database backup !!!");}
				
						} finally {
							try {
								if (dbInputStream != null) {
									dbInputStream.close();
								}
								if (dbFileOutputStream != null) {
									dbFileOutputStream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} // fin de l'update database
					else 
					{
						if (ddbExistOnDisk == false)
						{
							// Affichage du warning connexion dans le cas ou l'application n'a jamais été lancé
							activity.handler.post(new GpxImportTask(activity, "Il est nécessaire d'être connecté à Internet pour le premier lancement de l'application.", 1));
							return;
						}
					}
				
				// Test de la base de donnée
				// -------------------------
				// Vérifier si on a une base de donnée tronquée ou corrompue
				tmpCacheHelper.close(); // the file read first may have been replaced by the download
				if(tmpCacheHelper.getTempoStatus() == 2)
				{
					// Affichage du warning connexion
					activity.handler.post(new GpxImportTask(activity,
							"La base de donn\u00e9es semble corrompue, veuillez v\u00e9rifier votre connexion " 
							+ "Internet puis relancez l'application.", 1));
					
					// On supprime le fichier de la base de donnée corrompue
					File dbFile = new File(ddbPath);
					if (dbFile.exists()) {
						if (!dbFile.delete())
							Log.d("LoadingScreenActivity", "=====> Unable to delete part of the SIA database (corrupt)");
					}
					return;
				}

				tmpCacheHelper.close();

				// Affichage du titre de l'étape
				activity.showMessage("Ouverture de la base de donn\u00e9es");

				// Open the SIA database
				AeroDatabase.open();
				
				// Open the SRTM elevations database
				activity.showMessage("Ouverture des donn\u00e9es de relief");
				SrtmDatabase.getInstance();

			    // Load app state
				activity.showMessage("Chargement des donn\u00e9es");
				AppState.getInstance();
				
				// Load the documentation database
				activity.showMessage("Chargement de la documentation");
				DocumentationManager.getInstance();
				
				// Initialiser EGM96
				activity.showMessage("Chargement de la correction GUND");
				Egm9615Singleton.getInstance();

				// Clean remaining archive caches
				// ------------------------------
				activity.showMessage("Chargement des fonds");
				
				FileUtils.cleanArchiveCaches(AppSettings.getInstance().ign500Dir.getPath());
			    FileUtils.cleanArchiveCaches(AppSettings.getInstance().cartabossyDir.getPath());
			    FileUtils.cleanArchiveCaches(AppSettings.getInstance().editerraDir.getPath());
			    FileUtils.cleanArchiveCaches(AppSettings.getInstance().sia250RpDir.getPath());
			    FileUtils.cleanArchiveCaches(AppSettings.getInstance().sia250SDir.getPath());
			    FileUtils.cleanArchiveCaches(AppSettings.getInstance().sia250LDir.getPath());
			    FileUtils.cleanArchiveCaches(AppSettings.getInstance().sia250TDir.getPath());
			    FileUtils.cleanArchiveCaches(AppSettings.getInstance().sia250DrDir.getPath());
			    FileUtils.cleanArchiveCaches(AppSettings.getInstance().sia250NDir.getPath());
			    FileUtils.cleanArchiveCaches(AppSettings.getInstance().paidMapsDir.getPath());

			    // ---
				// Delete the mbtiles overlays whose metadata holds an olog entry
				for (File root_it : (ArrayList<File>) AppSettings.listExternalDirs(App.instance, "maps", true)) {
					String p = root_it.getPath(); File dir = new File(p);
					
					// Take care of null pointers
					File[] files = dir.listFiles();
					if (files == null)
							continue;
					
					// Check if we have some olog file entry in the metadata for each file that is a database		
					for (File file_it : files) {
						if ((FileUtils.getFileExtension(file_it.getPath())).equals("mbtiles") == true) {
							boolean isOverlayOGLFlag = false;
							
							// Check the database
							CacheDatabaseHelper mbtilesDatabase = new CacheDatabaseHelper(file_it.getPath());
							SQLiteDatabase db = null;
							try {
								db = mbtilesDatabase.getReadableDatabase();
							} catch (Exception e) { db = null; }
							
							// Check the metadata table (if existing) for an olog entry
							if (db != null) {
								try {
									Cursor cursor = db.rawQuery("SELECT value FROM metadata WHERE name = 'olog'", null);
									if (cursor.moveToFirst())
										isOverlayOGLFlag = true;
									cursor.close();
									mbtilesDatabase.close();
								} catch (Exception e) {
									isOverlayOGLFlag = false;
									e.printStackTrace();
									mbtilesDatabase.close();
								}
							}
							
							// Perform deletion if flagged
							if (isOverlayOGLFlag == true)
								FileUtils.deleteRecursive(file_it, true);
						}
					}
				}
				// ---
				
			    // Restauration navigation
			    String navigationXml = AppSettings.getInstance().prefs.getString("NAVIGATION_XML", "");
			    if (!navigationXml.equals("")) {
			    	AppState.getInstance().navigation.setXml(navigationXml);
			    	AppState.getInstance().navigation.aircraft = 
			    			AppState.getInstance().documentation.findAircraftById(AppSettings.getInstance().prefs.getInt("AIRCRAFT_ID", -1));
			    	AppState.getInstance().navigation.refresh();
			    }
		    
		    	// Load the encrypted store
				activity.showMessage("Connexion au profil");
		    	EncryptedStore.getInstance();

				// Append this step to activity's feedback
		    	activity.showMessage("Chargement de la carte");
		    	
		    	// Affichage info timing
				Locale locale =  Locale.US;
				Log.d("LoadingScreenActivity", 
						String.format(locale, "Total time to start SDVFR = [%d ms]", System.currentTimeMillis() - startTiming));

				// Lancement de l'écran de chargement de la carte
				activity.handler.post(new StartupTask(activity, StartupTask.MODE_INIT));
				break;
				
			default:
				// Launch the main activity
				Intent intent = new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				
				// End this activity
				activity.finish();
				break;
		}
    }
}
