/*
 * Dismisses the dialog and then finishes the loading screen activity. Every action code takes the
 * same path.
 */
package fr.alvatix.aviation;

import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener
{
	public final int					 action;
	public final LoadingScreenActivity activity;

	public FinishOnClickListener(LoadingScreenActivity act, int act1)
	{
		action = act1;
		activity = act;
	}

	@Override
	public final void onClick(DialogInterface dlg, int which)
	{
		LoadingScreenActivity activity1;
		switch (action)
		{
			case 0:
				final int defCode = LoadingScreenActivity.DEFAULT_CODE;
				activity1 = activity;
				// getClass only dereferences the activity, so a null activity throws here before
				// the dialog is dismissed.
				activity1.getClass();
				dlg.dismiss();
				activity1.finish();
			break;
			case 1:
				final int defcode1 = LoadingScreenActivity.DEFAULT_CODE;
				activity1 = activity;
				activity1.getClass();
				dlg.dismiss();
				activity1.finish();
			break;
			default:
				final int defcode2 = LoadingScreenActivity.DEFAULT_CODE;
				activity1 = activity;
				activity1.getClass();
				dlg.dismiss();
				activity1.finish();
		}
	}
}
