/*
 * Each next call removes the head action from the shared list and calls its act with this XCom and
 * o; an empty list ends the run.
 */
package ru.dalvilix.safenote.util;

import java.util.List;

public class XCom {

    List<AAct> actions;

    public void next( Object o ) throws Exception {
        if ( actions.size() == 0 ) return;

        AAct a = actions.get(0);
        actions.remove(0);

        a.act( this, o );
    }

    public XCom( List<AAct> actions ) {
        this.actions = actions;
    }
}
