package fr.alvatix.aviation;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;

/**
 * Satellite images (MeteoFranceActivity.btnOpenSatTouched): one radio button per product, a
 * slider through the downloaded images (SeekBarChangeHandler mode 2). SatDownloadTask fetches the
 * product's zip at most every 15 minutes unless forced, then UiTaskRunnable 21 shows the last image.
 */
public class SatActivity extends BaseActivity {
    /** Id of the checked radio button: infraPolairRadio, rainTmcRadio or visualRadio. */
    public int selectedId;
    /** Image paths of the selected product, sorted. */
    public ArrayList satellites = new ArrayList();
    public ZoomImageView photoView;
    /** The view does its own zooming; refresh() fits a new image. */
    public ZoomImageView zoomHelper;
    public CustomSeekBar seekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sat);
        photoView = (ZoomImageView) findViewById(R.id.satImageView);
        zoomHelper = photoView;
        seekBar = (CustomSeekBar) findViewById(R.id.satSeekBar);
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this, 2));
        RadioGroup group = (RadioGroup) findViewById(R.id.satRadioGroup);
        selectedId = R.id.rainTmcRadio;
        group.check(selectedId);
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            selectedId = checkedId;
            loadImages(false);
        });
        loadImages(false);
    }

    public void btnSatRefreshTouched(View v) {
        loadImages(true);
    }

    /** Downloads the selected product in the background (when due or forced), then shows it. */
    public final void loadImages(boolean force) {
        ProgressDialog progressDialog = FileUtils.showLoadingDialog(this);
        new Thread(new SatDownloadTask(this, force, this, new Handler(), progressDialog)).start();
    }
}
