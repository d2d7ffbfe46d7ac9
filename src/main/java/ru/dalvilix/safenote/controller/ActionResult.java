/*
 * Carries an error message for an action; isOk treats a null or empty message as success.
 */
package ru.dalvilix.safenote.controller;

import ru.dalvilix.safenote.util.StringUtil;

public class ActionResult {

	public String error;
	
	public ActionResult(String error) {
		this.error = error;
	}
	
	public boolean isOk(){
		return StringUtil.isNullOrEmpty(error);
	}
}
