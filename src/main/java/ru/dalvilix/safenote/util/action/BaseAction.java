/*
 * Default Action base: empty name, icon 0, the theme text colour for text and for the icon at full
 * alpha, a transparent background and text size 1. Subclasses override these and supply
 * performAction.
 */
package ru.dalvilix.safenote.util.action;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import ru.dalvilix.safenote.util.ThemeUtil;

public abstract class BaseAction implements Action
{
	@Override
	public CharSequence getName()
	{
		return "";
	}

	@Override
	public int getIcon()
	{
		return 0;
	}

	public int getIconColor(Context context)
	{
		return ThemeUtil.setAlpha(ThemeUtil.getTextColor(context), 1f);
	}

	public int getTextColor(Context context)
	{
		return ThemeUtil.getTextColor(context);
	}

	public int getBackgroundColor(Context context)
	{
		return ContextCompat.getColor(context, android.R.color.transparent);
	}

	public int getTextSize()
	{
		return 1;
	}
}
