package com.microchip.mplab.nbide.embedded.makeproject.ui.utils;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.util.NbBundle;

/**
 * A chooser's accessory that says how a chosen path is stored in the project: relative to the
 * project folder where it lies inside it, else absolute (mode 0), relative (1) or absolute (2).
 * The mode chosen last is kept for all choosers.
 */
public class PathPanel extends JPanel {

    /**
     * Shared by every instance, so each new chooser opens on the mode picked last. Values 0, 1 and
     * 2 are the combo's indices, in the order the items are listed.
     */
    private static int mode = 0;

    public PathPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel(new GridLayout(0, 1, 0, 4));
        JComboBox<String> modes = new JComboBox<>(new String[]{text("PathPanel.relOrAbs"), text("PathPanel.rel"), text("PathPanel.abs")});
        modes.setSelectedIndex(mode);
        // Written on every selection change, not on approval. A mode picked in a chooser that is
        // then cancelled still carries over to the next one.
        modes.addActionListener(e -> mode = modes.getSelectedIndex());
        top.add(new JLabel(text("PathPanel.label")));
        top.add(modes);
        add(top, BorderLayout.NORTH);
    }

    public static int getMode() {
        return mode;
    }

    private static String text(String key) {
        return NbBundle.getMessage(PathPanel.class, key);
    }
}
