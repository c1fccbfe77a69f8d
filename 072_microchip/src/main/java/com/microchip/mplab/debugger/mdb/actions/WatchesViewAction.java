/*
 * Builds an action from a file-system entry: create reads the entry's "number" attribute as an
 * int, using 0 when it is not a valid integer, and the action always reports itself as enabled.
 */
package com.microchip.mplab.debugger.mdb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.filesystems.FileObject;

public class WatchesViewAction extends AbstractAction {
    private int num;

    public static Object create(FileObject instance) {
        String i = (String)instance.getAttribute("number");
        assert i != null;

        int num;
        try {
            num = Integer.parseInt(i);
        } catch(NumberFormatException nfe) {
            num = 0;
        }
        return new WatchesViewAction(num);
    }

    private WatchesViewAction(int num) {
        this.num = num;
    }

    public void actionPerformed(ActionEvent evt) {
    }

    public boolean isEnabled() {
        return true;
    }
}
