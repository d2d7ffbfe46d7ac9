/*
 * Base for tasks that keep the TotalActivity and reach the App object through it with get_ap.
 */
package ru.dalvilix.safenote.controller;

import ru.dalvilix.safenote.App;
import ru.dalvilix.safenote.TotalActivity;

public class BaseTask {
	public TotalActivity ac;

	public BaseTask(TotalActivity ac) {
		this.ac = ac;
	}

	public App get_ap() {
		return App.getApp(ac);
	}
}
