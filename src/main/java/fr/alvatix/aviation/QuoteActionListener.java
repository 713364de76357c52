/*
 * Handles the two quote dialog buttons. Code 0 saves the fuel quote as a PDF and reports success
 * or failure in an alert. Any other code sends the quote to the Android print service through a
 * DevisPrintAdapter.
 */
package fr.alvatix.aviation;

import android.print.PrintManager;
import android.view.View;

public final class QuoteActionListener implements View.OnClickListener
{
	public final int	 			 action;
	public final DevisDialogFragment fragment;

	public QuoteActionListener(DevisDialogFragment fragment1, int param2)
	{
		action = param2;
		fragment = fragment1;
	}

	@Override
	public final void onClick(View view)
	{
		switch (action)
		{
			case 0:
			{
				DevisDialogFragment dialog = fragment;
				// A null path means the PDF could not be written.
				if (((DevisActivity)dialog.getActivity()).savePdf() == null)
					FileUtils.showAlert(R.string.erreur, dialog.getActivity(), "Le devis carburant au format PDF n'a pas pu être généré.");
				else
					FileUtils.showAlert(2131755285, dialog.getActivity(), "Le devis carburant au format PDF a été généré avec succès. Vous le trouverez dans l'explorateur de documents (onglet \"PERSO\") ou directement dans le répertoire " + AppSettings.getInstance().persoDir.getPath());
			}
				break;
			default:
			{
				DevisDialogFragment gui2 = fragment;
				PrintManager printManager = (PrintManager)gui2.getActivity().getSystemService("print");
				DevisActivity activity = (DevisActivity)gui2.getActivity();
				// The job name is a string resource followed by the current date string from
				// DevisActivity.
				String        jobName = gui2.getActivity().getString(2131755036) + " " + DevisActivity.getDateString();

	    		// getSystemService can return null, and then the click does nothing.
	    		if (printManager != null) printManager.print(jobName, new DevisPrintAdapter(gui2), null);
			}
		}
	}
}
