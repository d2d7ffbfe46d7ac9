/*
 * Receives a finished action's result and may throw back to its caller.
 */
package ru.dalvilix.safenote.util.action;

public interface ActionCallback<T>
{
	void actionPerformed(T results) throws Exception;
}
