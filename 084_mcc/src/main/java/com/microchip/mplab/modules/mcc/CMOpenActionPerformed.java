package com.microchip.mplab.modules.mcc;

import com.microchip.mplab.modules.pcg.core.PCGManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the code configurator: a running plugin manager shows its windows again, otherwise a new
 * one is started, which loads its resources and opens the windows itself.
 */
public class CMOpenActionPerformed implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        PCGManager manager = PCGManager.getManager();
        if (manager instanceof PluginManager) {
            ((PluginManager) manager).show();
        } else {
            new PluginManager();
        }
    }
}
