/*
 * Action that opens an AlertDialog listing the names of actions supplied by getActions. Picking
 * one closes the dialog and runs that action with no arguments. The constructor's name is both the
 * action's name and the dialog title.
 */
package ru.dalvilix.safenote.util.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class BaseShowMenuAction implements Action
{
	protected Context context;
	private String title;

	protected BaseShowMenuAction(Context context, String name)
	{
		this.context = context;
		this.title = name;
	}

	@Override
	public CharSequence getName()
	{
		return title;
	}

	@Override
	public int getIcon()
	{
		return -1;
	}

	@Override
	public void performAction(Object... params)
	{
		// getActions is called on every show, so the menu can change between calls. Item index i
		// maps straight to actions[i].
		final Action[] actions = getActions();
		final CharSequence[] menuItems = new CharSequence[actions.length];

		for (int i = 0; i < menuItems.length; i++)
			menuItems[i] = actions[i].getName();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder
				.setItems(menuItems, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						// The menu closes before the chosen action runs, so any dialog that action
						// opens is not stacked on top of it.
						dialog.cancel();
						actions[item].performAction();
					}
				})
				.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						dialogInterface.dismiss();
					}
				})
				.setCancelable(true);

		// A null name leaves the dialog without a title.
		if (title != null)
			builder.setTitle(title);

		AlertDialog dialog = builder.create();

		dialog.show();

	}

	protected abstract Action[] getActions();
}
