/*
 * Contract for a user action: a display name, an icon id and a varargs perform method.
 */
package ru.dalvilix.safenote.util.action;

public interface Action<T>
{
	CharSequence getName();
	int getIcon();
	void performAction(T... value);
}
