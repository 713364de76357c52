package fr.alvatix.aviation;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * Three-tab dialog: notams, settings and terms. Whether it can be dismissed depends on the stored
 * CGU state.
 */
public class NotamDialogFragment extends SizedDialogFragment
{
    /** Les éléments d'affichage de l'interface */
    public TextView titleView;
    public Button tabFirst;
    public Button tabSecond;
    public Button tabThird;
    public ViewPager viewPager;
    /** Adaptateur des pages des onglets */
    public TabsPagerAdapter pagerAdapter;
    /** Demande la sélection différée du deuxième onglet */
    public boolean pendingShow = false;
    
    
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Uses TermsDialog instead of the default dialog, with the fragment's theme.
        return new TermsDialog(this, getActivity(), getTheme());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must run before the view is shown, so the dialog has no title bar.
        requestNoTitle();
        
        rootView = inflater.inflate(R.layout.notams_dialog_fragment, container, false);
        titleView = (TextView)rootView.findViewById(R.id.title);
        tabFirst = (Button)rootView.findViewById(R.id.first_tab);
        tabSecond = (Button)rootView.findViewById(R.id.second_tab);
        tabThird = (Button)rootView.findViewById(R.id.third_tab);
        
        View.OnClickListener listener = view -> defineDisplayedTab(view);
        tabFirst.setOnClickListener(listener);
        tabSecond.setOnClickListener(listener);
        tabThird.setOnClickListener(listener);
        // Runs before the ViewPager exists. selectTab only restyles the buttons and sets the title
        // text.
        selectTab(0);
        
        // Annulable selon l'état des CGU
        getDialog().setCancelable(AppSettings.getInstance().prefs.getInt("CGU_SDVFR", -1) == 2);
        getDialog().setCanceledOnTouchOutside(AppSettings.getInstance().prefs.getInt("CGU_SDVFR", -1) == 2);
        
        viewPager = (ViewPager)rootView.findViewById(R.id.pager);
        // The child fragment manager ties the tab pages to this dialog rather than to the
        // activity.
        pagerAdapter = new TabsPagerAdapter(this, viewPager, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        
        // Sélectionne le deuxième onglet après un court délai
        if(pendingShow)
        {
            // Cleared first, so a recreated view does not switch tabs again. The Handler posts to
            // the current thread, which runs the switch after this method returns.
            pendingShow = false;
            Handler handler = new Handler();
            // Skipped when the dialog is gone by then (the app closed at once).
            handler.postDelayed(() -> { if (isAdded()) defineDisplayedTab(tabSecond); }, 300);
        }
        
        return rootView;
    }
    
    
    /**
     * Permet de sélectionner l'onglet à afficher.
     * @param tab le bouton de l'onglet à afficher.
     */
    public final void defineDisplayedTab(View tab)
    {
        // Clicking the tab already shown changes neither the page nor the styling. Unknown ids do
        // nothing.
        switch(tab.getId())
        {
            case R.id.first_tab:
                if(viewPager.getCurrentItem() != 0)
                { // Ne le sélectionne pas si c'est déjà l'onglet actuel
                    viewPager.setCurrentItem(0);
                    selectTab(0);
                }
                break;
            case R.id.second_tab:
                if(viewPager.getCurrentItem() != 1)
                {
                    viewPager.setCurrentItem(1);
                    selectTab(1);
                }
                break;
            case R.id.third_tab:
                if(viewPager.getCurrentItem() != 2)
                { // Ne le sélectionne pas si c'est déjà l'onglet actuel
                    viewPager.setCurrentItem(2);
                    selectTab(2);
                }
                break;
        }
    }
    
    /**
     * Sélectionne l'onglet d'affichage.
     * @param position l'identifiant de l'onglet à afficher.
     */
    public final void selectTab(int position)
    {
        // Effacer le fond de tous les boutons onglets
        tabFirst.setBackgroundColor(0);
        tabFirst.setTextColor(Color.DKGRAY);
        tabFirst.setTypeface(Typeface.DEFAULT);
        tabSecond.setBackgroundColor(0);
        tabSecond.setTextColor(Color.DKGRAY);
        tabSecond.setTypeface(Typeface.DEFAULT);
        tabThird.setBackgroundColor(0);
        tabThird.setTextColor(Color.DKGRAY);
        tabThird.setTypeface(Typeface.DEFAULT);
        
        switch(position)
        {
            case 0:
                // Style pour l'onglet actuel
                tabFirst.setBackgroundColor(Color.WHITE);
                tabFirst.setTextColor(ContextCompat.getColor(getActivity(), R.color.actionBarTitle));
                tabFirst.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setText("SDVFR " + FileUtils.getAppVersionName() + " Notams");
                break;
            case 1:
                tabSecond.setBackgroundColor(Color.WHITE);
                tabSecond.setTextColor(ContextCompat.getColor(getActivity(), R.color.actionBarTitle));
                tabSecond.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setText(getResources().getText(R.string.nav_settings_dialog_title2));
                break;
            case 2:
                tabThird.setBackgroundColor(Color.WHITE);
                tabThird.setTextColor(ContextCompat.getColor(getActivity(), R.color.actionBarTitle));
                tabThird.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setText(getResources().getText(R.string.terms_and_conditions));
                break;
        }
    }
    
    /** Récupère et formate le fichier de status des notams */
    public final void bindStatusViews()
    {
        // Affiche des indications concernant le fichier SDVFR
        final TextView notams = (TextView)rootView.findViewById(R.id.message);
        notams.setMovementMethod(new ScrollingMovementMethod());
        TextView text = (TextView)rootView.findViewById(R.id.last_updated);
        
        // Indique le temps écoulé depuis la dernière mise à jour sdvfr
        String txt = FileUtils.readTextFileIfExists(AppSettings.getInstance().notamsSdvfrDir.getPath() + "/WHEN.TXT");
        if(txt != null)
        {
            // Long.parseLong throws NumberFormatException if WHEN.TXT holds anything but a whole
            // number, including a trailing newline.
            long fetchedAt = Long.parseLong(txt);
            text.setText("Vérifiés il y a ".concat(FileUtils.formatElapsedTime(fetchedAt)));
        }
        else
        { // Il n'y a encore eu aucune mise à jour
            text.setText(getResources().getText(R.string.update_sdvfr_needed));
        }
        
        // Le message principal
        txt = FileUtils.readTextFileIfExists(AppSettings.getInstance().notamsSdvfrDir.getPath() + "/XXZ.TXT");
        if(txt != null)
        {
            notams.setText(txt);
        }
        else
        { // Le fichier des notams est absent
            // The error goes into the last_updated view and replaces the elapsed-time text. The
            // message view keeps its previous content.
            text.setText(getResources().getText(R.string.update_sdvfr_problem_occured));
        }
        
        // Ferme le dialogue
        TextView bBack = (TextView)rootView.findViewById(R.id.bBack);
        bBack.setOnClickListener(view -> dismiss());
    }
}
