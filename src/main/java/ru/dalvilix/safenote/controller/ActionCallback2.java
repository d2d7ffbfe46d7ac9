/*
 * Receives the ActionResult once an action, such as a backup restore, has finished.
 */
package ru.dalvilix.safenote.controller;

public interface ActionCallback2 {

	void actionPerformed(ActionResult actionResult) throws Exception;
	
}
