/*
 * Maps the SeekBar's progress onto a float range, with each progress step worth one hundredth of
 * the span between minValue and maxValue.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {
    public float minValue;
    public float maxValue;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValueRounded() {
        // Example: min 0, max 200 and progress 50 give 0 + 50*200/100 = 100.
        return Math.round((float)this.minValue + (getProgress()) * (this.maxValue - this.minValue) / 100.0f);
    }

    public void setMaxValue(float max) {
        this.maxValue = max;
    }

    public void setMinValue(float min) {
        this.minValue = min;
    }

    public void setProgressWithValue(float value) {
        // Inverse of getValueRounded: with min 0 and max 200, a value of 150 gives 150/2 = 75.
        int progress = Math.round((value - this.minValue) / ((this.maxValue - this.minValue) / 100.0f));
        setProgress(progress);
    }
}
