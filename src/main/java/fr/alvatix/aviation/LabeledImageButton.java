package fr.alvatix.aviation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that writes its word (its content description) over its art, so that a button
 * whose placeholder art is set at run time still says what it does.
 */
public class LabeledImageButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(3f, 0f, 0f, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null || getWidth() == 0) {
            return;
        }
        // 9 sp, or smaller when the word is wider than the button
        paint.setTextSize(9 * getResources().getDisplayMetrics().scaledDensity);
        float width = paint.measureText(word, 0, word.length());
        if (width > getWidth() - 4) {
            paint.setTextSize(paint.getTextSize() * (getWidth() - 4) / width);
        }
        canvas.drawText(word, 0, word.length(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
