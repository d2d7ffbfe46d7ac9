package ru.dalvilix.safenote.util;

/**
 * One step of an XCom chain; it calls com.next to hand on to the following step.
 */
public interface AAct {
    /**
     * Any exception thrown here reaches whoever invoked act.
     */
    void act(XCom com, Object o) throws Exception;
}
