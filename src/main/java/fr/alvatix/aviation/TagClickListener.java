/*
 * Handles clicks in the aerodrome fragment. Code 0 passes the click to the fragment's tab handler.
 * Every other code opens the Document stored as the clicked view's tag, with a progress indicator.
 */
package fr.alvatix.aviation;

import android.view.View;

public final class TagClickListener implements View.OnClickListener
{
	public final int	 			action;
	public final AerodromeFragment fragment;

	public TagClickListener(AerodromeFragment frag, int act)
	{
		action = act;
		fragment = frag;
	}

	@Override
	public final void onClick(View view)
	{
		switch (action)
		{
			case 0:
				AerodromeFragment.onTabClicked(fragment, view);
				break;
			case 1:
			{
				final AerodromeFragment frag = fragment;
				// A null tag is passed on as it is, while a tag that is not a Document throws
				// ClassCastException.
				final Document tag = (Document)view.getTag();
				FileUtils.runWithProgress(frag.getActivity(), tag);
			}
				break;
			case 2:
			{
				final AerodromeFragment frag = fragment;
				final Document tag = (Document)view.getTag();
				FileUtils.runWithProgress(frag.getActivity(), tag);
			}
				break;
			default:
			{
				final AerodromeFragment frag = fragment;
				final Document tag = (Document)view.getTag();
				FileUtils.runWithProgress(frag.getActivity(), tag);
			}
				break;
		}
	}
}
