package com.microchip.mplab.modules.mcc;

import com.microchip.mplab.modules.pcg.core.PCGManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

/**
 * Opens the code configurator: a running plugin manager shows its windows again, otherwise a new
 * one is started, which loads its resources and opens the windows itself.
 */
@ActionID(category = "Tools", id = "com.microchip.mplab.modules.mcc.CMOpenActionPerformed")
@ActionRegistration(displayName = "#CTL_CMOpenActionPerformed",
        iconBase = "com/microchip/mplab/modules/mcc/resources/mcc16.png")
@ActionReference(path = "Menu/Tools", position = 150)
public class CMOpenActionPerformed implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        PCGManager manager = PCGManager.getManager();
        // A null manager fails instanceof as well, so both null and a non-PluginManager lead to a
        // new PluginManager. The new instance is not kept here; its constructor opens the windows.
        if (manager instanceof PluginManager) {
            ((PluginManager) manager).show();
        } else {
            new PluginManager();
        }
    }
}
