/*
 * Runs the settings screen: a four-page ViewPager picked with four tab buttons, a catalogue of
 * downloadable products, last-sync labels, and many option controls that write straight into the
 * preferences held by AppSettings. While resumed it binds SdvfrService, listens for local
 * broadcasts and runs a one-minute timer, and onPause undoes all three. The catalogue goes from
 * startProductsRequest to ProductsRequester and comes back to onProductsRequestSuccess or
 * onProductsRequestError. A row button leads to startDownloadTask and then onInstallFinished,
 * which asks for the list again. currentDownload is shared state: while it is set, list requests
 * are skipped and the back key asks for confirmation.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;


/**
 * Implements ResultCallback through onResult and ProductsRequestCallback through the two
 * onProductsRequest methods. The view fields below are filled in onCreate and initViews and are
 * used by the click handlers named in the layout.
 */
public class SettingsActivity extends BaseActivity implements ResultCallback, ProductsRequestCallback {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Exists only between onResume and onPause. A cancelled Timer cannot schedule again, so each
     * onResume creates a new one.
     */
    public Timer updateTimer;
    /**
     * Shown by startProductsRequest and dismissed by both product callbacks, so it must be set
     * before either callback arrives.
     */
    public ProgressDialog progressDialog;
    /**
     * Raw list of the ten sync ImageButtons, in the order initViews adds them. It stays null until
     * initViews runs, and updateWhenLabels returns early while it is null.
     */
    public ArrayList listOfProductButtons;
    /**
     * Holds one ProductDownloadHolder per row currently shown. Each successful product reply
     * rebuilds it, and startDownloadTask walks it to disable every row button.
     */
    public ArrayList productViews;
    public SdvfrService sdvfrService;
    /**
     * Non-null while a product download is in flight. onInstallFinished clears it, and until then
     * startProductsRequest does nothing and onBackPressed asks before leaving.
     */
    public ProductDownloadHolder currentDownload;
    public SdvfrDownloadTask downloadTask;
    /**
     * Final so the same object goes to bindService in onResume and unbindService in onPause;
     * Android matches the two calls by the connection instance.
     */
    public final ActivityServiceConnection serviceConnection = new ActivityServiceConnection(this, 2);
    public ViewPager pager;
    public TabsPagerAdapter tabAdapter;
    public Button tabButtonFirst;
    public Button tabButtonSecond;
    public Button tabButtonThird;
    public Button tabButtonFourth;
    public DatabaseImportTask downloadAdapter;
    public final SettingsTextWatcher tabListenerOne = new SettingsTextWatcher(3);
    public final SettingsTextWatcher tabListenerTwo = new SettingsTextWatcher(4);
    public final SettingsTextWatcher tabListenerThree = new SettingsTextWatcher(5);
    /**
     * Final so the instance registered in onResume is the same one unregistered in onPause.
     */
    public final SessionEventReceiver broadcastReceiver = new SessionEventReceiver(this);

    @Override
    public final void onResult(String value, boolean flag) {
        AppSettings.getInstance().prefsEditor.putString("SDOACI_VERSION", value).apply();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.d("SettingsActivity", "onCreate");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings);

        // The pager and adapter are created before the tab buttons are looked up, but selectTab
        // needs all four buttons, so it must stay last.
        this.pager = (ViewPager) this.findViewById(R.id.pager);
        this.tabAdapter = new TabsPagerAdapter(this, this.pager, this.getSupportFragmentManager());
        this.pager.setAdapter(this.tabAdapter);
        this.tabButtonFirst = (Button) this.findViewById(R.id.tabOne_btn);
        this.tabButtonSecond = (Button) this.findViewById(R.id.tabTwo_btn);
        this.tabButtonThird = (Button) this.findViewById(R.id.tabThree_btn);
        this.tabButtonFourth = (Button) this.findViewById(R.id.tabFourth_btn);
        new Handler();
        // Starts with the first page styled as selected, to match the pager's initial item of 0.
        this.selectTab(0);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Log.d("SettingsActivity", "onStart");
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.positionMarker(null);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.positionMarker(null);
        }

    }

    @Override
    public final void onResume() {
        Log.d("SettingsActivity", "onResume");
        super.onResume();

        // BIND_AUTO_CREATE starts the service if it is not already running. sdvfrService stays
        // null until it is set elsewhere after this binding.
        this.bindService(new Intent(this, SdvfrService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);

        // Only these three local actions reach broadcastReceiver. Broadcasts sent while paused are
        // missed, because the receiver is unregistered in onPause.
        IntentFilter intents = new IntentFilter();
        intents.addAction("SYNC_PROCESS");
        intents.addAction("LOGIN_OK");
        intents.addAction("USER_MSG");

        // Register the receiver in the local broadcast registry
        LocalBroadcastManager.getInstance(this).registerReceiver(this.broadcastReceiver, intents);

        // Because onResume runs on the UI thread, this Handler is bound to the main looper. The
        // Timer thread runs the task at once and then every 60000 ms, which is one minute.
        Handler updateHandler = new Handler();
        this.updateTimer = new Timer("SettingsActivityUpdateUI");
        this.updateTimer.scheduleAtFixedRate(new DelayedPostTask(this, updateHandler, 2), 0L, 60000L);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Remove the receiver from the local broadcast registry
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);

        this.updateTimer.cancel();
        this.updateTimer = null;
        this.sdvfrService = null;
        this.unbindService(this.serviceConnection);
    }

    /**
     * Re-enables every sync button, then fills each last-sync label from the WHEN.TXT file in the
     * matching data folder. It returns without changes if initViews has not run, or if the first
     * label is missing from the current layout. The other nine labels are assumed to be present
     * whenever the first one is.
     */
    public final void updateWhenLabels() {
        if (this.listOfProductButtons == null) {
            return;
        }
        for (ImageButton productButton : (ArrayList<ImageButton>)this.listOfProductButtons) {
            productButton.setEnabled(true);
        }
        TextView lblAeroSyncUpdate = this.findViewById(R.id.lblAeroSyncUpdate);
        if (lblAeroSyncUpdate == null) {
            return;
        }
        // For example metarsDir + "/WHEN.TXT" goes through formatStoredDate. A missing file shows
        // an empty label.
        lblAeroSyncUpdate.setText(formatStoredDate(AppSettings.getInstance().metarsDir + "/WHEN.TXT"));
        ((TextView) findViewById(R.id.lblAzbaSyncUpdate)).setText(formatStoredDate(AppSettings.getInstance().azbaDir + "/WHEN.TXT"));
        ((TextView) findViewById(R.id.lblNotamADSyncUpdate)).setText(formatStoredDate(AppSettings.getInstance().notamsAdDir + "/WHEN.TXT"));
        ((TextView) findViewById(R.id.lblNotamFIRSyncUpdate)).setText(formatStoredDate(AppSettings.getInstance().notamsFirDir + "/WHEN.TXT"));
        ((TextView) findViewById(R.id.lblSigmetsSyncUpdate)).setText(formatStoredDate(AppSettings.getInstance().sigmetsDir + "/WHEN.TXT"));
        ((TextView) findViewById(R.id.lblSupAipSyncUpdate)).setText(formatStoredDate(AppSettings.getInstance().supAipDir + "/WHEN.TXT"));
        ((TextView) findViewById(R.id.lblTafSyncUpdate)).setText(formatStoredDate(AppSettings.getInstance().tafsDir + "/WHEN.TXT"));
        ((TextView) findViewById(R.id.lblWintemsSyncUpdate)).setText(formatStoredDate(AppSettings.getInstance().wintemsDir + "/WHEN.TXT"));
        ((TextView) findViewById(R.id.lblAfisSyncUpdate)).setText(formatStoredDate(AppSettings.getInstance().docMeteoFranceDir + "/WHEN.TXT"));
        ((TextView) findViewById(R.id.lblSupAipZrtSyncUpdate)).setText(formatStoredDate(AppSettings.getInstance().supAipZrtDir + "/WHEN.TXT"));
    }

    /**
     * Wires the connection and import buttons, shows the subscription end and free status, and
     * then builds the list of ten sync buttons. It finishes with updateWhenLabels so the dates
     * appear straight away.
     */
    public final void initViews() {
        ((TextView) findViewById(R.id.btnConnexion)).setOnClickListener(new SyncClickListener(this));
        ((TextView) findViewById(R.id.btnImportData)).setOnClickListener(new ActionClickListener2(16, this));
        TextView subscriptionEndText = (TextView) findViewById(R.id.subscriptionEndText);
        subscriptionEndText.setText(AeroDatabase.getInstance().getSubscriptionEnd());
        TextView statusFree = (TextView) findViewById(R.id.statusFree);
        // Shadow with radius 3, offset one pixel left and one down. INVISIBLE, unlike GONE, keeps
        // the label's space in the layout when the user is subscribed.
        statusFree.setShadowLayer(3, -1, 1, Color.GRAY);
        statusFree.setVisibility(!AeroDatabase.getInstance().isSubscribed() ? View.VISIBLE : View.INVISIBLE);
        subscriptionEndText.setOnLongClickListener(new OptionLongClickListener(this, 3));
        this.listOfProductButtons = new ArrayList();
        this.listOfProductButtons.add(findViewById(R.id.imageButtonAsSync));
        this.listOfProductButtons.add(findViewById(R.id.imageButtonAzbaSync));
        this.listOfProductButtons.add(findViewById(R.id.imageButtonNotamAdSync));
        this.listOfProductButtons.add(findViewById(R.id.imageButtonNotamFirSync));
        this.listOfProductButtons.add(findViewById(R.id.imageButtonSigmetsSync));
        this.listOfProductButtons.add(findViewById(R.id.imageButtonSupAipSync));
        this.listOfProductButtons.add(findViewById(R.id.imageButtonSupAipZrtSync));
        this.listOfProductButtons.add(findViewById(R.id.imageButtonTafSync));
        this.listOfProductButtons.add(findViewById(R.id.imageButtonWintemsSync));
        this.listOfProductButtons.add(findViewById(R.id.imageButtonAfisSync));
        this.updateWhenLabels();
    }

    @Override
    public final void onProductsRequestSuccess(List products) {
        int[] scroll = new int[2];
        ScrollView v = (ScrollView) this.findViewById(R.id.scrollView1);
        scroll[0] = v.getScrollX();
        scroll[1] = v.getScrollY();
        LinearLayout container = (LinearLayout) this.findViewById(R.id.lstProducts);
        container.removeAllViews();
        StringBuilder fondsList = new StringBuilder();
        this.productViews = new ArrayList();
        Iterator productIterator = products.iterator();

        while (productIterator.hasNext()) {
            SDVfrApiShopProduct product = (SDVfrApiShopProduct) productIterator.next();
            final ProductDownloadHolder download = new ProductDownloadHolder();
            download.title = product.getRemoteFilename();
            download.subtitle = product.getRemoteFolder();
            // A title of exactly "ARCHIVE" becomes "ARCHIVE.mbtiles". onInstallFinished keeps any
            // downloaded file whose title contains "mbtiles", so this rename keeps that file from
            // being deleted after install.
            if (download.title.equals("ARCHIVE")) {
                download.title = "ARCHIVE.mbtiles";
            }
            // footer holds the product's install folder. onInstallFinished deletes it on error, or
            // writes WHEN.TXT into it on success.
            final String productDirectory = ProductDownloadHolder.getProductDirectory(this, product);
            download.footer = productDirectory;

            final Context context = this;
            View row = LayoutInflater.from(context).inflate(R.layout.product_row, null);
            download.rootView = row;
            ImageView image = row.findViewById(R.id.imgProduct);
            TextView status = row.findViewById(R.id.lblProductPercent);
            // titleText is the percentage label, not the product title.
            download.titleText = status;
            Button button = row.findViewById(R.id.btnDownload);
            download.actionButton = button;
            ProgressBar progress = row.findViewById(R.id.productActionProgress);
            download.progressBar = progress;
            progress.setMax(100);
            TextView titleView = row.findViewById(R.id.productActionProgressTitle);
            TextView descriptionView = row.findViewById(R.id.productActionProgressText);
            titleView.setText(product.getTitle());
            descriptionView.setText(product.getDescription());
            // The button carries its holder, so code that receives the button can find its
            // product.
            button.setTag(download);
            // Builds <siteUrl>/media/image/<thumbnail>. encodedPath and appendEncodedPath take
            // their text as already encoded, while appendPath escapes its segment.
            Uri.Builder thumbnailUri = new Uri.Builder();
            thumbnailUri
                    .encodedPath(AppSettings.getInstance().siteUrl)
                    .appendPath("media")
                    .appendPath("image")
                    .appendEncodedPath(product.getThumbnail());

            // Show the thumbnail from the memory cache, or queue a request for it
            Picasso.get().load(thumbnailUri.build().toString()).into(image);

            // A WHEN.TXT file in the product folder marks the product as installed. In that case
            // the holder's cancelled flag is true, the row shows 100% and a different button
            // label, and its background is tinted. Otherwise the row shows 0% on a fully
            // transparent background.
            if (new File(productDirectory, "WHEN.TXT").exists()) {
                download.cancelled = true;
                Locale locale = Locale.US;
                status.setText("100%");
                download.progressBar.setProgress(100);
                button.setText(row.getResources().getText(2131755277));
                row.setBackgroundColor(Color.parseColor("#2000FF00"));
            } else {
                download.cancelled = false;
                Locale locale = Locale.US;
                status.setText("0%");
                download.progressBar.setProgress(0);
                button.setText(row.getResources().getText(2131755316));
                row.setBackgroundColor(Color.parseColor("#00000000"));
            }

            // For the "custom" SKU, the install id is saved under MLOG with a synchronous commit.
            // The status, progress bar and button are hidden with 4 (View.INVISIBLE), and the row
            // gets the installed tint whatever the WHEN.TXT check found.
            if (product.getSku().equals("custom")) {
                AppSettings.getInstance().prefsEditor.putString("MLOG", FileUtils.getInstallId(App.context));
                AppSettings.getInstance().prefsEditor.commit();
                status.setVisibility(4);
                progress.setVisibility(4);
                button.setVisibility(4);
                row.setBackgroundColor(Color.parseColor("#2000FF00"));
            }

            container.addView(row);
            this.productViews.add(download);
            ProductDownloadHolder productDownloadEntry = download;
            String productRemoteFileName = product.getRemoteFilename();
            // The test uses the raw remote filename, not the renamed title. Each installed archive
            // adds a line "title;folder\n", so two installed archives give two lines.
            if (productDownloadEntry.cancelled && productRemoteFileName.contains("ARCHIVE")) {
                fondsList.append(product.getTitle());
                fondsList.append(";");
                fondsList.append(productDirectory);
                fondsList.append("\n");
            }

            // row download button perform download click action
            button.setOnClickListener(new ActionClickListener(this, 8, download));
        }

        // Saved even when empty, so a reply with no installed archive clears the previous list.
        AppSettings.getInstance().prefsEditor.putString("FONDS_LIST_VIEW", fondsList.toString()).apply();
        v.scrollTo(scroll[0], scroll[1]);
        this.progressDialog.dismiss();
    }

    @Override
    public final void onProductsRequestError(String error) {
        LinearLayout lstProducts = this.findViewById(R.id.lstProducts);
        lstProducts.removeAllViews();
        TextView tv = new TextView(this);
        tv.setTextColor(Color.RED);
        tv.setTextSize(2, 30.0F);
        tv.setGravity(17);
        tv.setText(error);
        lstProducts.addView(tv);
        this.progressDialog.dismiss();
    }

    @Override
    public final void onBackPressed() {
        if (this.currentDownload != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Un téléchargement est en cours. Si vous confirmez la fermeture, le téléchargement sera annulé.")
                    .setTitle(this.getResources().getText(R.string.dig_title_download));
            builder.setPositiveButton(this.getResources().getText(R.string.dig_confirm), new SettingsDialogListener(this, 3));
            builder.setNegativeButton(this.getResources().getText(R.string.dig_cancel_download), new DialogClickListener3(5));
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Disables every row's button so no second download can start from the list. It then runs
     * SdvfrDownloadTask on currentDownload, which must already be set. productViews must have been
     * filled by a successful product reply.
     */
    public final void startDownloadTask() {
        Iterator productIterator = this.productViews.iterator();

        while (productIterator.hasNext()) {
            ProductDownloadHolder item = (ProductDownloadHolder) productIterator.next();
            ProductDownloadHolder holder = item;
            holder.actionButton.setEnabled(false);
        }

        this.downloadTask = new SdvfrDownloadTask(this, this.currentDownload);
        this.downloadTask.execute();
    }

    /**
     * Reads the stored number, trims it, and formats the time elapsed since then. It returns ""
     * when the file is absent, and Long.parseLong throws NumberFormatException on content that is
     * not a number.
     */
    public static String formatStoredDate(String filePath) {
        final String date = FileUtils.readTextFileIfExists(filePath);
        return date != null ? FileUtils.formatElapsedTime(Long.parseLong(date.trim())) : "";
    }

    /**
     * Shows PROF_ALTITUDE in feet, 1000 by default, and in metres at 0.3048 per foot. For example
     * 1000 gives "1000 pieds / 305 mètres", because %.0f rounds 304.8.
     */
    public static void setAltitudeLabel(TextView label) {
        label.setText(String.format(Locale.US, "Altitude maximum du profil (Altitude de l'appareil + %d pieds / %.0f mètres)",
                AppSettings.getInstance().prefs.getInt("PROF_ALTITUDE", 1000),
                (double) AppSettings.getInstance().prefs.getInt("PROF_ALTITUDE", 1000) * 0.3048D));
    }

    /**
     * Shows PROF_REFRESH, 3 by default, for example "... : 3 secondes". The value is not clamped
     * to the 1-6 range named in the text.
     */
    public static void setRefreshLabel(TextView label) {
        Locale locale = Locale.US;
        label.setText("Taux de rafraichissement du profil (1 à 6 secondes) : " + AppSettings.getInstance().prefs.getInt("PROF_REFRESH", 3) + " secondes");
    }

    /**
     * Does nothing while currentDownload is set. Otherwise it shows a wait dialog that cannot be
     * cancelled and asks ProductsRequester for the catalogue. The reply goes to
     * onProductsRequestSuccess or onProductsRequestError, and either one dismisses the dialog.
     */
    public final void startProductsRequest() {
        if (this.currentDownload == null) {
            progressDialog = new ProgressDialog(this);
            ProgressDialog dialog = progressDialog;
            dialog.setTitle(this.getResources().getText(R.string.app_name_template));
            progressDialog.setMessage(this.getResources().getText(R.string.dig_please_wait));

            ProgressDialog waitDialog = progressDialog;
            waitDialog.setCancelable(false);
            progressDialog.show();
            new ProductsRequester(this).fetchProducts(this);
        }
    }

    /**
     * Called when a product install ends. error is null on success.
     */
    public final void onInstallFinished(String error, final ProductDownloadHolder productDownload) {
        if (error != null) {
            Toast.makeText(this.getApplicationContext(), "Erreur : " + error, Toast.LENGTH_LONG).show();
            // On failure the whole install folder is removed, so no partial product is later shown
            // as installed.
            FileUtils.deleteRecursive(new File(productDownload.footer), false);
        } else {
            Toast.makeText(this.getApplicationContext(), "Installation terminée", Toast.LENGTH_SHORT).show();
            final String title = productDownload.title;
            String folder = productDownload.footer;
            // The downloaded file folder/title is deleted after install unless it is an mbtiles
            // file, which is kept in place.
            if (!(title.contains("mbtiles"))) {
                if (!(new File(folder, title)).delete()) {
                    Log.d("SettingsActivity", "Unable to delete productView archive !");
                }
            }

            // The empty WHEN.TXT marker is what onProductsRequestSuccess checks to show the
            // product as installed. createNewFile returns false when the file already exists.
            File when = new File(folder, "/WHEN.TXT");
            try {
                if (!when.createNewFile()) {
                    Log.d("SettingsActivity", "Unable to create when file !");
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }

            // A title containing "srtm" reopens the SRTM database so it picks up the newly
            // installed data.
            if (title.contains("srtm")) {
                SrtmDatabase.getInstance().openSrtm();
            }
        }

        // currentDownload must be cleared before the list is requested, because
        // startProductsRequest does nothing while it is set.
        this.currentDownload = null;
        this.startProductsRequest();
    }


    /**
     * The clicked view's tag is the preference key. Its stored color, opaque black "#FF000000" by
     * default, seeds the picker.
     */
    public void lblColorClicked(View view) {
        ColorPickerDialog pickerDialog = new ColorPickerDialog(this, Color.parseColor(AppSettings.getInstance().prefs.getString((String) view.getTag(), "#FF000000")), new SettingsTask(this, view, 13, false));
        pickerDialog.dialog.show();
    }

    public void rdgUserWaypointLetterClicked(View view) {
        RadioButton whiteRadioButton = (RadioButton) view;
        // UW_LETTER is true only when the W radio is the one clicked.
        AppSettings.getInstance().prefsEditor.putBoolean("UW_LETTER", whiteRadioButton.getId() == R.id.swUserWaypointLetterW ? true : false);
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgUniteDistanceClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        // UNIT_DISTANCE is "NM" for the miles button and "KM" for any other radio in the group.
        AppSettings.getInstance().prefsEditor.putString("UNIT_DISTANCE", radioButton.getId() == R.id.btnUniteDistanceMiles ? "NM" : "KM");

        AppSettings.getInstance().prefsEditor.commit();
    }

    /**
     * Swaps the seven marker buttons between two sets of backgrounds. It then sends the button
     * stored in iconMarker's tag through btnMarkerClicked, so LOCATION_MARKER is saved again with
     * the new offset. The radio is already checked when onClick runs.
     */
    public void rdgTypeIconeClicked(View view) {
        if (view.getId() == R.id.btnTypeIcone1) {
            this.findViewById(R.id.btnMarker1).setBackgroundResource(R.drawable.selected_round);
            this.findViewById(R.id.btnMarker2).setBackgroundResource(R.drawable.marker2);
            this.findViewById(R.id.btnMarker3).setBackgroundResource(R.drawable.marker3);
            this.findViewById(R.id.btnMarker4).setBackgroundResource(R.drawable.marker4);
            this.findViewById(R.id.btnMarker5).setBackgroundResource(R.drawable.marker5);
            this.findViewById(R.id.btnMarker6).setBackgroundResource(R.drawable.marker6);
            this.findViewById(R.id.btnMarker7).setBackgroundResource(R.drawable.marker7);
        } else {
            this.findViewById(R.id.btnMarker1).setBackgroundResource(R.drawable.unselected_round);
            this.findViewById(R.id.btnMarker2).setBackgroundResource(R.drawable.unselected_round2);
            this.findViewById(R.id.btnMarker3).setBackgroundResource(R.drawable.selected_2);
            this.findViewById(R.id.btnMarker4).setBackgroundResource(R.drawable.square_orange);
            this.findViewById(R.id.btnMarker5).setBackgroundResource(R.drawable.selected_4);
            this.findViewById(R.id.btnMarker6).setBackgroundResource(R.drawable.selected_5);
            this.findViewById(R.id.btnMarker7).setBackgroundResource(R.drawable.selected_15);
        }

        this.btnMarkerClicked((ImageButton) ((ImageView) this.findViewById(R.id.iconMarker)).getTag());
    }

    /**
     * All five seek bars share one listener and a 0-20 range. Each bar's tag is its preference
     * key, and a missing value shows 10. The text views are read from their own tags, not from the
     * bars at the same position.
     */
    public final void initSeekBars() {
        SeekBarChangeHandler seekbar = new SeekBarChangeHandler(this, 3);
        int[] seekBarResIds = new int[]{R.id.sbAlti, R.id.sbPente, R.id.sbItemNumber, R.id.sbSafeH, R.id.sbGoodH};
        int textIndex = 0;

        for (int barIndex = 0; barIndex < seekBarResIds.length; ++barIndex) {
            CustomSeekBar seekBar = (CustomSeekBar) this.findViewById(seekBarResIds[barIndex]);
            seekBar.setMinValue(0.0F);
            seekBar.setMaxValue(20.0F);
            seekBar.setProgressWithValue(AppSettings.getInstance().prefs.getInt((String) seekBar.getTag(), 10));
            seekBar.setOnSeekBarChangeListener(seekbar);
        }

        int[] textResIds = new int[]{R.id.sbAltiText, R.id.sbPenteText, R.id.sbItemNumberText, R.id.sbSafeHText, R.id.sbGoodHText};

        for (; textIndex < textResIds.length; ++textIndex) {
            TextView valueText = (TextView) this.findViewById(textResIds[textIndex]);
            valueText.setText(String.valueOf(AppSettings.getInstance().prefs.getInt((String) valueText.getTag(), 10)));
        }

    }

    public void rdgFormatCoordClicked(View view) {
        int coordStyle;
        // Buttons 2 and 3 store 2 and 3. Any other view, including button 1, stores 1.
        switch (view.getId()) {
            case R.id.btnFmtCoord2:
                coordStyle = 2;
                break;
            case R.id.btnFmtCoord3:
                coordStyle = 3;
                break;
            default:
                coordStyle = 1;
        }

        AppSettings.getInstance().prefsEditor.putInt("STYLE_COORD", coordStyle);
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgNavTextOptClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        // Options 1-3 store 1-3, and any other radio in the group stores 4.
        AppSettings.getInstance().prefsEditor.putInt("DIST_TIME_BOTH", radioButton.getId() == R.id.NavTextOpt1 ? 1 : (radioButton.getId() == R.id.NavTextOpt2 ? 2 : (radioButton.getId() == R.id.NavTextOpt3 ? 3:4)));
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgLongPressNavPointOptionClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        // The first radio stores 1 and any other stores 2, an int rather than a boolean.
        AppSettings.getInstance().prefsEditor.putInt("DISABLE_LONGPRESS", radioButton.getId() == R.id.longPressRadio1 ? 1 : 2);
        AppSettings.getInstance().prefsEditor.commit();
    }

    /**
     * Fills each of the seven swatches with a bitmap of its stored color, opaque black by default.
     * It must run after layout, because Bitmap.createBitmap throws IllegalArgumentException when
     * the width or height is 0.
     */
    public final void tintColorViews() {
        int[] colorViewIds = new int[]{R.id.lblColorNavLigne, R.id.lblColorNavTexte, R.id.lblColorNavTxtNxt, R.id.lblColorNavTxtGPS, R.id.lblColorNavTxtDirDefaut, R.id.lblColorNavArthur, R.id.lblColorOAT};

        for (int index = 0; index < colorViewIds.length; ++index) {
            int resId = colorViewIds[index];
            ImageView colorView = (ImageView) this.findViewById(resId);
            Bitmap colorBitmap = Bitmap.createBitmap(colorView.getWidth(), colorView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(colorBitmap);
            canvas.drawColor(Color.parseColor(AppSettings.getInstance().prefs.getString((String) colorView.getTag(), "#FF000000")));
            colorView.setImageBitmap(colorBitmap);
        }

    }

    public void rdgAutoCentrageClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        // Yes/no options here and below are stored as the strings "YES"/"NO", decided by whether
        // the clicked radio is the yes button.
        AppSettings.getInstance().prefsEditor.putString("LOCATION_AUTOCENTRAGE", (radioButton.getId() == R.id.btnAutoCentrageOui ? "YES" : "NO"));
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgOrientationClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        // "NORD_VRAI" for the cardinal button, "DIRECTION_APPAREIL" for the other radio.
        AppSettings.getInstance().prefsEditor.putString("LOCATION_ORIENTATION", radioButton.getId() == R.id.btnOrienationCardinal ? "NORD_VRAI" : "DIRECTION_APPAREIL");
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgNavReminderClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        // Stores 1 for the first radio and 2 otherwise.
        AppSettings.getInstance().prefsEditor.putInt("NAV_REMAINDER", radioButton.getId() == R.id.navReminderRadio1 ? 1 : 2);
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgVoirNdbClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        AppSettings.getInstance().prefsEditor.putString("NAV_VOIRNDB", (radioButton.getId() == R.id.btnVoirBalisesOui ? "YES" : "NO"));
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgCorrectionGUNDClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        AppSettings.getInstance().prefsEditor.putString("CORRECTION_GUND", (radioButton.getId() == R.id.btnCorrGUNDOui ? "YES" : "NO"));
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgScaleViewClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        // Visibility is stored as 1 (shown) or 2, not as a boolean.
        AppSettings.getInstance().prefsEditor.putInt("SCALE_VIEW_VISIBLE", radioButton.getId() == R.id.btnScaleViewOui ? 1 : 2);
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgTypeVecteurClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        // "BULLES" for the bubble button, "TIRETS" for the other radio.
        AppSettings.getInstance().prefsEditor.putString("VECTEUR_STYLE", radioButton.getId() == R.id.btnTypeVecteurBulle ? "BULLES" : "TIRETS");
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgUserWaypointLabelClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        // Stored as a boolean that is true only for the yillowLabel radio.
        AppSettings.getInstance().prefsEditor.putBoolean("UW_LABEL", radioButton.getId() == R.id.yillowLabel);
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgDistanceDMEClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        AppSettings.getInstance().prefsEditor.putString("DISTANCE_DME", radioButton.getId() == R.id.btnDmeDist ? "YES" : "NO");
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgUniteAltitudeClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        // "FT" for the feet button, "M" otherwise.
        AppSettings.getInstance().prefsEditor.putString("UNIT_ALTITUDE", radioButton.getId() == R.id.btnUniteAltitudeFeet ? "FT" : "M");
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgQDMQDRBOTHClicked(View view) {
        RadioButton radioButton = (RadioButton) view;
        // QDM stores 1, QDR stores 2, and the remaining radio stores 3.
        AppSettings.getInstance().prefsEditor.putInt("QDM_QDR_BOTH", radioButton.getId() == R.id.btnQDM ? 1 : (radioButton.getId() == R.id.btnQDR ? 2 : 3));
        AppSettings.getInstance().prefsEditor.commit();
    }

    public void rdgModeSimulateurClicked(View view) {
        // The flag is true only for btnSimuZ. The GPS is then stopped and started again on the
        // bound service, which needs sdvfrService to be set.
        AppSettings.getInstance().simulatorMode = view.getId() == R.id.btnSimuZ;
        SdvfrService service = sdvfrService;
        service.stopGps();
        service.startGps();
    }

    /**
     * Puts the id of the nearest TAF station, by haversine distance in NM from AppState's origin,
     * into the widget field. The tafData == null test accepts the first station whatever its
     * distance, so the starting 0 never wins. For stations at 12 NM and then 5 NM, the 5 NM one is
     * kept. On ties the earlier station stays, and an empty list leaves the field unchanged.
     */
    public void btnWidgetTafClick(View view) {
        double distance = 0.0D;
        WeatherInfo tafData = null;

        // Keep the nearest TAF station
        for (WeatherInfo taf : AppState.getInstance().tafs) {
            double tempDistance = FileUtils.haversineDistance(taf.latitude, taf.longitude, AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, "NM");
            if (tempDistance < distance || tafData == null) {
                tafData = taf;
                distance = tempDistance;
            }
        }

        if (tafData != null) {
            EditText txtWidgetTafSt = (EditText) this.findViewById(R.id.txtWidgetTafSt);
            txtWidgetTafSt.setText(tafData.id);
        }

    }

    /**
     * Does the same search as btnWidgetTafClick over the METAR list, filling the station code of
     * the nearest one.
     */
    public void btnWidgetMetarClick(View view) {
        double distance = 0.0D;
        MetarData metarData = null;

        // Keep the nearest METAR station
        for (MetarData metar : (ArrayList<MetarData>) AppState.getInstance().metars) {
            double tempDistance = FileUtils.haversineDistance(metar.latitude, metar.longitude, AppState.getInstance().origin.latitude, AppState.getInstance().origin.longitude, "NM");
            if (tempDistance < distance || metarData == null) {
                metarData = metar;
                distance = tempDistance;
            }
        }

        if (metarData != null) {
            EditText txtWidgetMetarSt = (EditText) this.findViewById(R.id.txtWidgetMetarSt);
            txtWidgetMetarSt.setText(metarData.station);
        }

    }

    public void btnAdsbSetupClick(View view) {
        startActivity(new Intent(this, AdsbActivity.class));
    }

    /**
     * Maps each tab button to page 0-3. A tap on the tab already shown does nothing. Otherwise the
     * pager moves and the buttons are restyled.
     */
    public void defineDisplayedTab(View view) {
        switch (view.getId()) {
            case R.id.tabFourth_btn:
                if (this.pager.getCurrentItem() != 3) {
                    this.tabAdapter.getClass();
                    this.pager.setCurrentItem(3);
                    this.selectTab(3);
                }
                break;
            case R.id.tabOne_btn:
                if (this.pager.getCurrentItem() != 0) {
                    this.tabAdapter.getClass();
                    this.pager.setCurrentItem(0);
                    this.selectTab(0);
                }
                break;
            case R.id.tabThree_btn:
                if (this.pager.getCurrentItem() != 2) {
                    this.tabAdapter.getClass();
                    this.pager.setCurrentItem(2);
                    this.selectTab(2);
                }
                break;
            case R.id.tabTwo_btn:
                if (this.pager.getCurrentItem() != 1) {
                    this.tabAdapter.getClass();
                    this.pager.setCurrentItem(1);
                    this.selectTab(1);
                }
        }

    }

    /**
     * The selected button gets a white background, the color_old_dark text color and a bold face.
     * The other three get a transparent background (0), dark gray text and the normal face. An
     * index outside 0-3 changes nothing.
     */
    public final void selectTab(int index) {
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index == 3) {
                        Button tabFourthBtn = this.tabButtonFourth;
                        tabFourthBtn.setBackgroundColor(Color.WHITE);
                        tabFourthBtn.setTextColor(ContextCompat.getColor(this, R.color.color_old_dark));
                        tabFourthBtn.setTypeface(Typeface.DEFAULT_BOLD);
                        tabButtonFirst.setBackgroundColor(0);
                        tabButtonFirst.setTextColor(Color.DKGRAY);
                        tabButtonFirst.setTypeface(Typeface.DEFAULT);
                        this.tabButtonSecond.setBackgroundColor(0);
                        this.tabButtonSecond.setTextColor(Color.DKGRAY);
                        this.tabButtonSecond.setTypeface(Typeface.DEFAULT);
                        tabButtonThird.setBackgroundColor(0);
                        tabButtonThird.setTextColor(Color.DKGRAY);
                        tabButtonThird.setTypeface(Typeface.DEFAULT);
                    }
                } else {
                    Button tabThreeBtn = this.tabButtonThird;
                    tabThreeBtn.setBackgroundColor(Color.WHITE);
                    tabThreeBtn.setTextColor(ContextCompat.getColor(this, R.color.color_old_dark));
                    tabThreeBtn.setTypeface(Typeface.DEFAULT_BOLD);
                    tabButtonFirst.setBackgroundColor(0);
                    tabButtonFirst.setTextColor(Color.DKGRAY);
                    tabButtonFirst.setTypeface(Typeface.DEFAULT);
                    this.tabButtonSecond.setBackgroundColor(0);
                    this.tabButtonSecond.setTextColor(Color.DKGRAY);
                    this.tabButtonSecond.setTypeface(Typeface.DEFAULT);
                    tabButtonFourth.setBackgroundColor(0);
                    tabButtonFourth.setTextColor(Color.DKGRAY);
                    tabButtonFourth.setTypeface(Typeface.DEFAULT);
                }
            } else {
                Button tabTwoBtn = this.tabButtonSecond;
                tabTwoBtn.setBackgroundColor(Color.WHITE);
                tabTwoBtn.setTextColor(ContextCompat.getColor(this, R.color.color_old_dark));
                tabTwoBtn.setTypeface(Typeface.DEFAULT_BOLD);
                tabButtonFirst.setBackgroundColor(0);
                tabButtonFirst.setTextColor(Color.DKGRAY);
                tabButtonFirst.setTypeface(Typeface.DEFAULT);
                tabButtonThird.setBackgroundColor(0);
                tabButtonThird.setTextColor(Color.DKGRAY);
                tabButtonThird.setTypeface(Typeface.DEFAULT);
                tabButtonFourth.setBackgroundColor(0);
                tabButtonFourth.setTextColor(Color.DKGRAY);
                tabButtonFourth.setTypeface(Typeface.DEFAULT);
            }

        } else {
            Button tabOneBtn = this.tabButtonFirst;
            tabOneBtn.setBackgroundColor(Color.WHITE);
            tabOneBtn.setTextColor(ContextCompat.getColor(this, R.color.color_old_dark));
            tabOneBtn.setTypeface(Typeface.DEFAULT_BOLD);
            this.tabButtonSecond.setBackgroundColor(0);
            this.tabButtonSecond.setTextColor(Color.DKGRAY);
            this.tabButtonSecond.setTypeface(Typeface.DEFAULT);
            tabButtonThird.setBackgroundColor(0);
            tabButtonThird.setTextColor(Color.DKGRAY);
            tabButtonThird.setTypeface(Typeface.DEFAULT);
            tabButtonFourth.setBackgroundColor(0);
            tabButtonFourth.setTextColor(Color.DKGRAY);
            tabButtonFourth.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Forces a download for one source unless AppState reports an automatic one in progress. The
     * view tag "SRC_n" gives the number n, for example "SRC_4" gives 4. A tag without a number
     * after the prefix throws NumberFormatException.
     */
    public void btnForcerClicked(View v) {
        if (!AppState.getInstance().busy) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getText(R.string.dig_prog_loading));
            progressDialog.setMessage(getResources().getText(R.string.dig_please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            Handler handler = new Handler();
            int source = Integer.parseInt(v.getTag().toString().replace("SRC_", ""));
            (new Thread(new DownloadRunnable(this, source, handler, progressDialog))).start();
        } else {
            FileUtils.showAlert(R.string.dig_title_alert, this, "Un téléchargement automatique est déjà en cours. Impossible de forcer. Veuillez ré-essayer.");
        }

    }

    /**
     * Marker button tags are index strings, and offset 7 separates the second icon set. Tag "3"
     * with the second set stores 10.
     */
    public void btnMarkerClicked(View view) {
        int offset = 0;
        if (((RadioButton) findViewById(R.id.btnTypeIcone1)).isChecked()) {
            offset = 0;
        } else {
            offset = 7;
        }
        ImageButton marker = (ImageButton) view;

        // With no view, the saved value is turned back into a tag. A default of 6 with the first
        // set looks for tag "6". With the second set it looks for tag "-1", which matches nothing,
        // so the method returns.
        if (marker == null) {
            int index = AppSettings.getInstance().prefs.getInt("LOCATION_MARKER", 6) - offset;
            marker = this.getWindow().getDecorView().findViewWithTag(String.valueOf(index));
            if (marker == null) {
                return;
            }
            ((ImageView) findViewById(R.id.iconMarker)).setTag(marker);
        }

        AppSettings.getInstance().prefsEditor.putInt("LOCATION_MARKER", Integer.parseInt((String) marker.getTag()) + offset);
        AppSettings.getInstance().prefsEditor.commit();
        this.positionMarker(marker);
    }

    /**
     * Stores the given button in iconMarker's tag, or reuses the stored one when passed null. If
     * there is still no button, nothing moves.
     */
    public final void positionMarker(ImageButton button) {
        ImageView markerIcon = (ImageView) findViewById(R.id.iconMarker);
        if (button != null) {
            markerIcon.setTag(button);
        } else {
            ImageButton taggedButton = (ImageButton) markerIcon.getTag();
            button = taggedButton;
        }

        if (button != null) {
            // Centres the icon on the button's right edge: x = 100 + 48 - 20/2 = 138 for a button
            // at 100 that is 48 wide and an icon 20 wide. The icon's top is lined up with the
            // button's top.
            markerIcon.setX((float) button.getX() + (float) button.getWidth() - (float) markerIcon.getWidth() / 2.0F);
            markerIcon.setY((float) button.getY());
        }

    }

}
