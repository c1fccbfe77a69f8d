package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Stands in for a system configuration panel (clock, watchdog...) that the selected device has
 * none of: a titled, empty panel saying so.
 */
public class MCU16DefaultPanel extends JPanel {

    public MCU16DefaultPanel(String name) {
        super(new BorderLayout());
        setName(name);
        // If the look and feel lacks this key, color is null and the panel takes its parent's
        // background.
        Color color = UIManager.getColor("PCG.backgroundColor");
        setBackground(color);
        setBorder(BorderFactory.createTitledBorder(name));
        JLabel label = new JLabel("No " + name + " settings for this device", SwingConstants.CENTER);
        // Drawn disabled so the text reads as a notice rather than a setting.
        label.setEnabled(false);
        add(label, BorderLayout.CENTER);
    }
}
