/*
 * Handles a button click for one of several screens, chosen by the action code fixed at
 * construction. Owner and payload are cast to the types that code expects, so a mismatched pairing
 * fails with a ClassCastException only when the button is clicked. Most branches build and show a
 * confirmation or choice dialog and hand the real work to another listener, keyed by its own code.
 * Others act at once: they toggle a map sticker, open a date picker or an airspace list, or start
 * the mail thread.
 */
package fr.alvatix.aviation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.TimeZone;

public final class ActionClickListener implements View.OnClickListener
{
	/**
	 * The object the branch works on; its expected type depends on action.
	 */
	public final Object owner;
	public final int	  action;
	/**
	 * Extra data for the branch: a download holder, button, handler, document, file entry array,
	 * route holder or date-set listener.
	 */
	public final Object payload;

	public ActionClickListener(Object owner1, int param2, Object payload1)
	{
		action = param2;
		owner = owner1;
		payload = payload1;
	}

	@Override
	public final void onClick(final View view)
	{
		AlertDialog              alert;
		AlertDialog.Builder      builder;

		switch (action)
		{
			// Any code not listed below, including unknown values, is treated as a product
			// download click on the settings screen.
			default:
				ProductDownloadHolder holder = (ProductDownloadHolder)payload;
				SettingsActivity          activity = (SettingsActivity)owner;
				// Stored before any check so the settings dialog listeners can tell which product
				// the user chose; it is cleared again when there is no network.
				activity.currentDownload = holder;

				// A holder flagged as cancelled offers deletion instead of download;
				// SettingsDialogListener code 0 handles yes and code 1 handles no.
				if (holder.cancelled)
				{
	    			builder = new AlertDialog.Builder(activity);
		    		builder.setMessage("Supprimer ce produit ? (Si c'est un produit payant, vous aurez la possibilité de le réinstaller sans payer de nouveau)").setTitle(activity.getResources().getText(R.string.dialog_confirm_title));
		    		builder.setPositiveButton(activity.getResources().getText(R.string.yes), new SettingsDialogListener(activity, 0));
		    		builder.setNegativeButton(activity.getResources().getText(R.string.no), new SettingsDialogListener(activity, 1));
		    		alert = builder.create();
					alert.show();
				}
	    		else if (!FileUtils.isNetworkAvailable(activity))
				{
					FileUtils.showAlert(2131755305, activity, "Aucune connexion détectée. Veuillez-vous connecter à Internet pour installer des cartes.");

					activity.currentDownload = null;
			    }
				else
		    {
					// This product offers two qualities, and the chosen index goes to
					// SettingsDialogListener code 2; every other product starts downloading
					// directly.
					if (activity.currentDownload.subtitle.equals("sdoaci"))
			        {
						builder = new AlertDialog.Builder(activity);
						builder.setTitle("Choix de la qualité");

						CharSequence[] items = new CharSequence[3];
						items[0] = "SD (~350 Mo)";
						items[1] = "HD (~780 Mo)";
						items[2] = activity.getResources().getText(R.string.cancel);

		    			builder.setItems(items, new SettingsDialogListener(activity, 2)).create().show();

					} else {
						activity.startDownloadTask();
					}
		    }
				return;
			case 0:
			{
				// The owner is the quote dialog fragment, and its host activity supplies the mail
				// check and the context for both dialogs.
				DevisActivity devis = (DevisActivity)((DevisDialogFragment)owner).getActivity();

				if (FileUtils.canSendMail(devis))
				{
					Button sendButton = (Button)payload;
					// Disabled before the thread starts, so another tap cannot launch a second
					// send; the thread gets the button and both prebuilt dialogs.
					sendButton.setEnabled(false);

					AlertDialog errorDialog = FileUtils.buildEmailErrorDialog(devis);

					AlertDialog.Builder successBuilder = new AlertDialog.Builder(devis);
					successBuilder.setMessage("Le devis carburant au format PDF a été envoyé avec succès. Vérifiez le dossier \"spam\" de votre boite mail si vous ne recevez pas le courriel dans les 5 minutes.").setTitle(devis.getResources().getText(2131755285)).setCancelable(false).setPositiveButton(devis.getResources().getText(2131755273), new DialogClickListener3(7));
					AlertDialog successDialog = successBuilder.create();

					// The thread sends the quote, then shows the success or the error dialog
					new MailSenderThread(devis, sendButton, successDialog, errorDialog).start();
				}
				return;
			}
			case 6:
			{
				// The clicked view's tag carries the chart tile, and toggleSticker returns its new
				// state. The payload button turns green when the sticker is enabled and black
				// otherwise. Nothing happens when there is no map fragment.
				final Callout callout = (Callout)owner;
				MapFragment fragment = callout.activity.getMapFragment();

				if (fragment != null)
				{
					ChartTile   tag = (ChartTile)view.getTag();

					boolean     isEnabled = fragment.toggleSticker(tag);

					final Button button = (Button)payload;
					if (isEnabled)
						button.setTextColor(Color.parseColor("#00AA00"));
					else
						button.setTextColor(Color.BLACK);
				}
				return;
			}
			case 1:
				final AirspaceListFragment fragment = (AirspaceListFragment)owner;
				// Opens the payload document with a progress indicator, using the list fragment's
				// host activity.
				FileUtils.runWithProgress(fragment.getActivity(), (Document)payload);
				return;
			case 2:
			{
				fr.alvatix.aviation.DateRangeDialogFragment dialog = (DateRangeDialogFragment)owner;

				// Both date labels share this listener; the flag tells the payload listener which
				// end of the range the picked date will set.
				dialog.editingStartDate = (view.getId() == R.id.supaip_date_from_label);
				long l = dialog.editingStartDate ? SupAipExporter.getDateFromMillis() : SupAipExporter.getDateToMillis();

				// Read in UTC so the picker shows the calendar day that the stored millisecond
				// value has in UTC. get(1), get(2) and get(5) are the year, the zero-based month
				// and the day of month.
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				calendar.setTimeInMillis(l);

				new DatePickerDialog(dialog.getActivity(), (DateRangeDialogFragment)payload, calendar.get(1), calendar.get(2), calendar.get(5)).show();
				return;
			}
			case 3:
			{
				DossierListAdapter adapter = (DossierListAdapter)owner;
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(view.getContext());
				// Element 1 of the payload array is the file name shown in the prompt; the whole
				// array goes to DialogActionListener2 code 7 on yes.
				String[] array = (String[])payload;
				alertBuilder.setMessage("Supprimer le fichier de points " + array[1] + " ?").setTitle(((TracesActivity)adapter.owner).getResources().getText(R.string.dialog_confirm_title));
				alertBuilder.setPositiveButton(((TracesActivity)adapter.owner).getResources().getText(R.string.yes), new DialogActionListener2(adapter, 7, array));
				alertBuilder.setNegativeButton(((TracesActivity)adapter.owner).getResources().getText(R.string.no), new DialogClickListener3(16));
				alertBuilder.create().show();
				return;
			}
			case 4:
				FlightSettingsDialog gui2 = (FlightSettingsDialog)owner;
				AlertDialog.Builder builder2 = new AlertDialog.Builder(view.getContext());
				builder2.setTitle("Sélectionnez le format ?");
				// Four export formats plus cancel; the picked index goes to DialogActionListener2
				// code 8 together with the payload button.
				CharSequence[] items = new CharSequence[5];
				items[0] = "PDF";
				items[1] = "GPX";
				items[2] = "PLN";
				items[3] = "GARMIN";
				items[4] = gui2.getResources().getText(R.string.cancel);
				Button button = (Button)payload;
				builder2.setItems(items, new DialogActionListener2(gui2, 8, button));
				builder2.create().show();
				return;
			case 5:
				final int defCode = LoginView.DEFAULT;
				LoginView gui3 = (LoginView)owner;
				LoginView fragment2 = gui3;

				AlertDialog.Builder builder3 = new AlertDialog.Builder(fragment2.getContext());
				builder3.setMessage("Etes-vous sûr de vouloir déconnecter ce compte de l'application ? Attention, la déconnexion entraine la perte des cartes gratuites ou payantes déjà installées !").setTitle(gui3.getResources().getText(R.string.dialog_confirm_title));
				// The payload Handler is passed to DialogActionListener2 code 1, which runs the
				// disconnect when the user answers yes.
				builder3.setPositiveButton(gui3.getResources().getText(R.string.yes), new DialogActionListener2(fragment2, 1, (Handler)payload));
				builder3.setNegativeButton(gui3.getResources().getText(R.string.no), new DialogClickListener3(24));
				alert = builder3.create();
				alert.show();
				return;
			case 7:
				final DossierListAdapter listAdapter = (DossierListAdapter)owner;
				// The shared selection is replaced, not extended, so the read-only list shows only
				// this route's selected item.
				AppState.getInstance().selectedAirspaces.clear();
				AppState.getInstance().selectedAirspaces.add(((RouteHolder)payload).selectedItem);

				// The adapter's owner must be a ProfilNavActivity here; its fragment manager hosts
				// the list dialog.
				final FragmentActivity	fragment3 = (ProfilNavActivity)listAdapter.owner;

				final AirspaceListFragment fragment5 = new AirspaceListFragment();
				fragment5.editable = false;
				fragment5.show(fragment3.getSupportFragmentManager(), "InfoWindowEspaces");
		}
	}
}
