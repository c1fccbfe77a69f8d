/*
 * Shows a non-resizable dialog centred on its parent and fills it with an ActivationKeyPanel,
 * which is given the dialog so that it can close it.
 */
package com.microchip.mplab.nbide.toolchain.license.activation;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class ActivationKeyDialog extends JDialog {

    public ActivationKeyDialog(Frame parent, boolean modal) {
        super(parent, modal);
        
        setTitle("Activate Workstation License");
        // The parent must be non-null, because its icon is read here.
        setIconImage(parent.getIconImage());
        setSize(250, 150);
        setResizable(false);
        setLocationRelativeTo(parent);
        initComponents();
        // pack resizes the dialog to the panel's preferred size, which replaces the earlier
        // setSize bounds.
        pack();
    }

    private void initComponents() {
        JPanel p = new ActivationKeyPanel(this).createPanel();
        add(p);
    }
}
