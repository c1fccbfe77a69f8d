package com.microchip.mplab.modules.mcc.diff;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.netbeans.api.diff.DiffController;

/**
 * Holds the side-by-side view of a diff controller, shown in the dialog where the user chooses
 * which code to keep when generated code differs from the file in the project.
 */
public class DiffPanel extends JPanel {

    private final DiffController controller;

    public DiffPanel(DiffController controller) {
        super(new BorderLayout());
        this.controller = controller;
        // The controller's side-by-side view is the panel's only child. BorderLayout.CENTER gives
        // it all the space the dialog provides.
        add(controller.getJComponent(), BorderLayout.CENTER);
    }
}
