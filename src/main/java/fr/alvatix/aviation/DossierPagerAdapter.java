/*
 * Drives the dossier screen's three-tab pager, holding WeatherTabFragment, NotamTabFragment and
 * TerrainTabFragment in a fixed order. It mirrors the selected page onto the activity's tab
 * buttons, filter button and title. The constructor registers the adapter as its own page listener
 * and immediately selects page 0, so the first tab is refreshed and highlighted before any swipe.
 * Page positions double as indexes into dossier.tabButtons, so that list must hold one button per
 * page in the same order.
 */
package fr.alvatix.aviation;

import android.graphics.Typeface;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;

public final class DossierPagerAdapter
extends androidx.fragment.app.FragmentPagerAdapter
implements ViewPager.OnPageChangeListener {
    public final DossierActivity dossier;
    public final ViewPager pager;
    public final ArrayList pages;

    public DossierPagerAdapter(DossierActivity dossierActivity, ViewPager viewPager, androidx.fragment.app.FragmentManager fragmentManager) {
        super(fragmentManager);
        this.dossier = dossierActivity;
        this.pager = viewPager;
        this.pages = new ArrayList();
        this.pages.add(new WeatherTabFragment());
        this.pages.add(new NotamTabFragment());
        this.pages.add(new TerrainTabFragment());
        // An offscreen limit equal to the page count keeps all three fragments alive, so switching
        // tabs does not recreate them.
        this.pager.setOffscreenPageLimit(this.pages.size());
        this.pager.addOnPageChangeListener(this);
        // Called by hand because registering a listener does not fire a first selection.
        this.onPageSelected(0);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        ((BaseTabFragment) this.pages.get(position)).refreshContent();
        DossierActivity dossierActivity = this.dossier;
        Log.d("DossierActivity", "onTabSelected");
        Iterator iterator = dossierActivity.tabButtons.iterator();
        do {
            if (!iterator.hasNext()) break;
            Button button = (Button) iterator.next();
            button.setBackgroundColor(0);
            button.setTextColor(-12303292);
            button.setTypeface(Typeface.DEFAULT);
        } while (true);
        Button button = (Button) dossierActivity.tabButtons.get(position);
        button.setBackgroundColor(-1);
        button.setTextColor(ContextCompat.getColor(dossierActivity, 2131099740));
        button.setTypeface(Typeface.DEFAULT_BOLD);
        // The filter button is shown (0, VISIBLE) only at position 1, the NOTAM page, and gone (8)
        // elsewhere; the title comes from the selected button's tag, which must be a String.
        dossierActivity.findViewById(R.id.dossier_filter_button).setVisibility(position != 1 ? 8 : 0);
        ((TextView) dossierActivity.findViewById(R.id.dossier_title)).setText((String) button.getTag());
    }

    @Override
    public final int getCount() {
        return this.pages.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) this.pages.get(position);
    }
}
