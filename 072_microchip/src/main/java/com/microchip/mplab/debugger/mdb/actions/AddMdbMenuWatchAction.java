package com.microchip.mplab.debugger.mdb.actions;

import org.openide.util.NbBundle;

// Menu variant of the new watch action, with its own display name.

public class AddMdbMenuWatchAction extends AddMdbWatchAction {
    /**
     * Only the menu label differs. All behaviour comes from AddMdbWatchAction.
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(AddMdbMenuWatchAction.class, "CTL_Menu_New_Watch");
    }
}
