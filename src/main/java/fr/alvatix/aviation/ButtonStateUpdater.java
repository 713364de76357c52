/*
 * Applies a document's state to its image button, then gives the button and its progress bar new
 * layout parameters. Both switch branches run the same steps, so mode never changes the result.
 */
package fr.alvatix.aviation;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public final class ButtonStateUpdater implements Runnable
{
	public final LinearLayout.LayoutParams buttonParams;
	public final ProgressBar			   progressBar;
	public final LinearLayout.LayoutParams progressParams;
	public final int	  mode;
	public final Document item;
	public final ImageButton button;

	public ButtonStateUpdater(Document doc1, ImageButton button1, LinearLayout.LayoutParams layout1, ProgressBar infoItem, LinearLayout.LayoutParams layout2, int param5)
	{
		mode = param5;
		item = doc1;
		button = button1;
		buttonParams = layout1;
		progressBar = infoItem;
		progressParams = layout2;
	}

	@Override
	public final void run()
	{
		switch (mode)
		{
			case 0:
			case 1:
			{
				Document item = this.item;
				View button = this.button;

				// There are three states. Downloaded and current gives an enabled transparent
				// button, and downloaded but outdated gives an enabled orange one. Null or not
				// downloaded gives a disabled button with a solid colour.
				if ((item != null) && (item.downloaded) && (!item.outdated))
				{
					button.setEnabled(true);
					button.setBackgroundColor(0);
				}
				else if ((item != null) && (item.downloaded))
				{
					button.setEnabled(true);
					button.setBackgroundColor(Color.parseColor("#FFA500"));
				}
				else
				{
					button.setBackgroundColor(-65536);
					button.setEnabled(false);
				}

				// The new parameters resize the button and progress bar together. The tag keeps
				// the document, possibly null, so a click listener can read it back with getTag.
				button.setLayoutParams(buttonParams);
				progressBar.setLayoutParams(progressParams);
				button.setTag(item);
			}
				break;
			default:
			{
				Document item = this.item;
				View button = this.button;

				if ((item != null) && (item.downloaded) && (!item.outdated))
				{
					button.setEnabled(true);
					button.setBackgroundColor(0);
				}
				else if ((item != null) && (item.downloaded))
				{
					button.setEnabled(true);
					button.setBackgroundColor(Color.parseColor("#FFA500"));
				}
				else
				{
					button.setBackgroundColor(-65536);
					button.setEnabled(false);
				}

				button.setLayoutParams(buttonParams);
				progressBar.setLayoutParams(progressParams);
				button.setTag(item);
			}
		}
	}
}
