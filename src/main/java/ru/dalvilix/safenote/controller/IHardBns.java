/*
 * Callbacks for the hardware back and menu buttons, where the back callback returns a boolean.
 */
package ru.dalvilix.safenote.controller;

public interface IHardBns {
    boolean onHBBackPressed() throws Exception;

    void onHBMenuPressed();
}
