/*
 * Shows a heading naming the device above a scrollable list of the given peripheral names, in list
 * order.
 */
package com.microchip.mplab.nbide.projectenv.ui;

import com.microchip.mplab.nbide.projectenv.resource.BundleStrings;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lists the peripherals the simulator models for the device.
 */
public class DlgSimPeripherals extends JPanel {

    public DlgSimPeripherals(String devName, List<String> simList) {
        super(new BorderLayout(4, 4));
        add(new JLabel(BundleStrings.getBundleString("LBL_Sim_Peripherals", "Simulated peripherals of") + " " + devName), BorderLayout.NORTH);
        // simList must not be null; an empty list shows an empty scroll pane.
        add(new JScrollPane(new JList<>(simList.toArray(new String[0]))), BorderLayout.CENTER);
    }
}
