package fr.alvatix.aviation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class MapContainer extends RelativeLayout {

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Place l'infoCalloutBox correctement
        View callout;
        for(int index = 0; index < getChildCount(); ++index) {
            callout = getChildAt(index);
            String callout_tag = ((String) callout.getTag());
            if (callout_tag != null && callout_tag.equals("CALLOUT")) {
                MapLayoutParams lp = ((MapLayoutParams) callout.getLayoutParams());
                int height = callout.getMeasuredHeight();
                int width = callout.getMeasuredWidth();

                // The callout is centred horizontally on its point, with its bottom lp.index/2
                // above it. Point (200,300), size 100x40 and index 20 give 150,250,250,290. Other
                // children fill the container.
                int l = (int) lp.point.getX() - width / 2;
                int t = (int) lp.point.getY() - height - lp.index / 2;
                int r = l + width;
                int b = t + height;
                callout.layout(l, t, r, b);
            } else {
                callout.layout(0, 0, right - left, bottom - top);
            }
        }
    }
}
