/*
 * Builds a dialog with a colour preview and four sliders, each ranging 0 to 255, for alpha, red,
 * green and blue. Moving any slider rebuilds color from all four sliders and repaints the preview,
 * so color always matches what is shown when OK passes it to the listener.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The settings' colour picker: a preview and one slider per channel (alpha, red, green, blue).
 * OK hands the colour to the listener's onOk, Cancel calls onCancel.
 */
public final class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener {
    public final AlertDialog dialog;
    public final SeekBar[] channels = new SeekBar[4];
    public final View preview;
    public int color;

    public ColorPickerDialog(Context context, int color, SettingsTask listener) {
        this.color = color;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is 16 dp in pixels, and the preview is three paddings tall: at density 2.0 that
        // gives 32 px padding and a 96 px preview.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        this.preview = new View(context);
        this.preview.setBackgroundColor(color);
        layout.addView(this.preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding));
        int[] values = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 4; i++) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress(values[i]);
            // The listener is attached only after setProgress, because onProgressChanged reads all
            // four sliders and the later ones don't exist yet while the loop runs.
            bar.setOnSeekBarChangeListener(this);
            this.channels[i] = bar;
            layout.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Both the negative button and a back or outside-touch cancel call onCancel.
        this.dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onOk(this, this.color))
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel(this))
                .setOnCancelListener(d -> listener.onCancel(this))
                .create();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The whole colour is recomposed from every bar, not just the moved one, and fromUser is
        // ignored. Progress 255, 255, 0, 0 gives opaque red, 0xFFFF0000.
        this.color = Color.argb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress(), channels[3].getProgress());
        this.preview.setBackgroundColor(this.color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
