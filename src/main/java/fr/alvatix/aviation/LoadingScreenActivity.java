/*
 * Serves as the startup screen: it sets an orientation-specific background, shows the app version,
 * requests the Firebase messaging token and keeps the screen on. When launched with a data URI
 * from an ACTION_VIEW intent, it copies that file into a folder chosen by its extension. It then
 * either starts a background GpxImportTask or shows a confirmation dialog. If there is no URI, or
 * any import step throws, it starts a StartupTask on a new thread instead. The shared handler lets
 * worker threads post work back to the UI thread.
 */
package fr.alvatix.aviation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoadingScreenActivity extends Activity {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so runnables posted here run on the UI thread.
     */
    public final Handler handler = new Handler();

    public final static int DEFAULT_CODE = 0;

    /**
     * Advances the parser one event and returns the text only if that event is TEXT. For example,
     * positioned on the START_TAG of <name>Foo</name>, it returns "Foo" and leaves the parser on
     * the END_TAG. For an empty <name></name> it returns "" and the parser sits on END_TAG.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    public final void showMessage(final String message) {
        // Hands the message to a GpxImportTask with code 2 and posts it to the UI-thread handler,
        // so worker threads may call this.
        handler.post(new GpxImportTask(this, message, 2));
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait swap the background; any other orientation value keeps the
        // current one.
        int orientation = newConfig.orientation;
        LinearLayout l = (LinearLayout) findViewById(R.id.LoadingScreenLayout);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            l.setBackgroundResource(R.drawable.paysage);
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            l.setBackgroundResource(R.drawable.portrait);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadingscreen);
        // The token request is asynchronous, and its listener runs later without blocking the
        // loading screen.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new FirebaseTokenListener());
        // Keeps the display awake while the loading or import work runs.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int orientation = getResources().getConfiguration().orientation;
        LinearLayout l = this.findViewById(R.id.LoadingScreenLayout);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            l.setBackgroundResource(R.drawable.paysage);
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            l.setBackgroundResource(R.drawable.portrait);
        }

        TextView ver = this.findViewById(R.id.version);
        ver.setText(FileUtils.getAppVersionName());

        //On instancie les parametres
        AppSettings.getInstance();

        final Intent launcher = getIntent();
        // A null data URI is the ordinary launch, which goes straight to StartupTask in the else
        // branch.
        if(launcher.getData() != null) {
            InputStream is = null; FileOutputStream fos = null;
            String fullPath = null;
            try {
                // Throwing here, like every other throw in this block, goes to the catch below,
                // which falls back to normal startup.
                if (!Intent.ACTION_VIEW.equals(launcher.getAction()))
                    throw new Exception("OpenWith : The action must be ACTION_VIEW !");

                android.net.Uri fileUri = launcher.getData();
                String scheme = fileUri.getScheme();
                String filename = null;

                Log.d("LoadingScreenActivity", "OpenWith : Type is " + launcher.getType());
                Log.d("LoadingScreenActivity", "OpenWith : Scheme is " + scheme);
                Log.d("LoadingScreenActivity", "OpenWith : Uri is " + fileUri.toString());

                //D'abord on determine le nom du fichier selon le scheme
                if(scheme != null) {
                    switch (scheme) {
                        case ContentResolver.SCHEME_CONTENT:
                            // Only the DISPLAY_NAME column is requested, since the name is needed
                            // solely to pick the extension and target file name.
                            android.database.Cursor cursor = getContentResolver().query(fileUri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
                            if (cursor != null) {
                                try {
                                    // An empty cursor leaves filename null and the file is rejected below.
                                    if (cursor.moveToFirst()) {
                                        int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                                        if (columnIndex >= 0)
                                            filename = cursor.getString(columnIndex);
                                    }
                                } finally {
                                    cursor.close();
                                }
                            }
                            break;
                        case ContentResolver.SCHEME_FILE:
                            List<String> segments = fileUri.getPathSegments();
                            if (segments.size() > 0) {
                                filename = segments.get(segments.size() - 1);
                            }
                            break;
                        default:
                            throw new Exception("CatchFileException : Scheme unknown !");
                    }
                }
                else throw new Exception("CatchFileException : Scheme is null !");

                if (filename == null)
                    throw new Exception("CatchFileException : Filename is null !");

                // Strips any directory part from the name, so "docs/route.gpx" becomes "route.gpx"
                // and the copy is written directly into the chosen folder.
                filename = new File(filename).getName();

                Log.d("LoadingScreenActivity", "OpenWith : Name is " + filename);

                //Ensuite selon l'extension on chope le dossier de destination adequat
                //Dans le dossier utilisateur si gpx, csv ou pdf, Dans Layers si kml et dans Maps si mbtiles
                //Sinon on le jette a la poubelle

                String extension = FileUtils.getFileExtension(filename);
                switch (extension) {
                    case "gpx":
                        // The path is rebuilt as folder + "/" + base name + "." + extension. For
                        // example, "route.gpx" becomes <userFilesDir>/route.gpx.
                        fullPath = AppSettings.getInstance().userFilesDir.getPath() + "/" + FileUtils.getFileNameWithoutExtension(filename) + "." + extension;
                        break;
                    case "csv":
                    case "pdf":
                        fullPath = AppSettings.getInstance().userFilesDir.getPath() + "/" + FileUtils.getFileNameWithoutExtension(filename) + "." + extension;
                        break;
                    case "kml":
                        // Uses the first directory returned for "layers". An empty list makes
                        // get(0) throw, which ends in the fallback startup.
                        fullPath = AppSettings.getInstance().listExternalDirs(App.instance, "layers", true).get(0).getPath() + "/" + FileUtils.getFileNameWithoutExtension(filename) + "." + extension;
                        break;
                    case "mbtiles":
                        fullPath = AppSettings.getInstance().listExternalDirs(App.instance, "maps", true).get(0).getPath() + "/" + FileUtils.getFileNameWithoutExtension(filename) + "." + extension;
                        break;
                    default:
                        throw new Exception("OpenWith : Filename extension is not gpx, pdf, csv, kml or mbtiles !");
                }

                //On le copie
                is = getContentResolver().openInputStream(fileUri);
                if (is == null)
                    throw new Exception("OpenWith : Unable to get input stream !");

                // FileOutputStream truncates any existing file with the same name, so a re-import
                // replaces the earlier copy.
                fos = new FileOutputStream(fullPath);
                byte[] buffer = new byte[4096];
                int count;
                // read returns -1 at end of stream, which ends the loop; each chunk writes exactly
                // the count bytes read.
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();

                //Enfin on fait les traitements differents selon le type
                String msg = "";
                // After a successful import, StartupTask is not started here. For GPX, control
                // passes to the import thread; for other types, it passes to the dialog button.
                switch (extension) {
                    case "gpx":
                        //On charge le fichier gpx
                        new Thread(new GpxImportTask(this, fullPath, 0)).start();
                        break;
                    case "pdf":
                        msg = "Le fichier " + filename + " vient d'être importé. Il est désormais disponible l'onglet PERSO de l'explorateur de documents.";
                        break;
                    case "kml":
                        msg = "Le fichier " + filename + " vient d'être importé. Il sera désormais affiché sur la carte de SDVFR.";
                        break;
                    case "csv":
                        msg = "Le fichier " + filename + " vient d'être importé. Il est désormais disponible dans l'outil d'importation de points personnalisés.";
                        break;
                    case "mbtiles":
                        msg = "Le fichier " + filename + " vient d'être importé. Si vous avez acheté l'option \"Cartes personnalisées\", vous la trouverez dans le sélecteur de cartes.";
                        break;
                }

                if(!msg.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog is not cancelable, so the positive button, wired to
                    // FinishOnClickListener with this activity and code 0, is the only way out of
                    // it.
                    builder.setMessage(msg)
                            .setTitle("Importation d'un fichier " + extension.toUpperCase())
                            .setCancelable(false)
                            .setPositiveButton(getResources().getText(R.string.quit), new FinishOnClickListener(this, 0));
                    builder.create().show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if(is != null)
                        is.close();
                    if(fos != null)
                        fos.close();
                    // The delete result is only logged; a failed delete does not stop the fallback
                    // startup.
                    if(fullPath != null && !new File(fullPath).delete()) {
                        Log.d("LoadingScreenActivity", "Unable to delete openwith file");
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The import failed, so the normal startup runs instead.
                new Thread(new StartupTask(this, 0)).start();
            }
        }
        else {
            new Thread(new StartupTask(this, 0)).start();
        }

    }

    @Override
    final public void onBackPressed() {
        // Rien
    }

}
