package com.microchip.mplab.nbide.simdisplays.stimulus.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Undecorated pop-up that shows an editing panel at a screen position (below the clicked cell);
 * the panel writes its edits to the table model itself, and the pop-up closes when it loses the
 * focus.
 */
@SuppressWarnings("serial")
public class FramelessDialog extends JDialog {

    public FramelessDialog(Component container, JPanel panel, int x, int y) {
        // Owned by the window that holds the clicked cell, so the pop-up belongs to that window.
        super(SwingUtilities.getWindowAncestor(container));
        setUndecorated(true);
        panel.setBorder(BorderFactory.createEtchedBorder());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        // Sized to the panel before it is placed, so x and y are its top-left corner.
        pack();
        setLocation(x, y);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowDeactivated(WindowEvent e) {
                // A click anywhere else ends the edit; the container is repainted so the cell
                // shows what the panel wrote.
                dispose();
                if (container != null) {
                    container.repaint();
                }
            }
        });
    }
}
