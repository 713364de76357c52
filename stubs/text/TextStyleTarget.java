// Stand-in for the font state of AppCompat's AppCompatTextHelper (not the real library, which is not
// on the class path): only the fields FrameDecoder's font-callback role reads and writes.
package text;

import android.graphics.Typeface;

public class TextStyleTarget {
    /** An asynchronous font load is still pending. */
    public boolean active;
    /** The typeface delivered by the font load. */
    public Typeface typeface;
    /** Style bits passed to TextView.setTypeface. */
    public int textStyle;
}
