/*
 * Edits one breakpoint's interrupt context through a combo box whose rows are built from the enum
 * constants in declaration order, so a row index and a constant's ordinal always name the same
 * setting. The constructor fills the box and preselects a row from the breakpoint. ok() writes the
 * selected row back, and LineBreakpointPanel calls it from its own ok().
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;

/**
 * Lets the user pick in which code the breakpoint stops: interrupt code, mainline code, or
 * either; the choice maps to the breakpoint's interrupt context, in the order of
 * MdbBreakpoint.InterruptContextSettings.
 */
public class InterruptContextPanel extends javax.swing.JPanel {

    /**
     * Row labels come from this bundle under keys of the form InterruptContext.<constant name>,
     * for example InterruptContext.BreakInMainline; a missing key makes getString throw while the
     * panel is being built.
     */
    protected ResourceBundle stringsBundle =
        java.util.ResourceBundle.getBundle("com/microchip/mplab/debugger/mdb/breakpoints/Bundle");
    protected MdbBreakpoint breakpoint = null;

    public InterruptContextPanel(MdbBreakpoint breakpoint) {
        this.breakpoint = breakpoint;
        initComponents();
        // Rows must be added in values() order, because both the preselection below and ok()
        // convert between row index and constant by ordinal.
        for (MdbBreakpoint.InterruptContextSettings s : MdbBreakpoint.InterruptContextSettings.values()) {
            contextComboBox.addItem(stringsBundle.getString("InterruptContext." + s.name()));
        }
        // The preselected row is the current context's ordinal: BreakInInterrupt has ordinal 1, so
        // the second row is selected.
        contextComboBox.setSelectedIndex(breakpoint.getBreakInterruptContext().ordinal());
    }

    /**
     * Always accepts; the breakpoint is only written when one was given.
     */
    public boolean ok() {
        // A selected index of -1 (no row chosen) leaves the breakpoint unchanged. Otherwise the
        // index is used as the ordinal, so row 2 sets BreakInMainline.
        if (breakpoint != null && contextComboBox.getSelectedIndex() >= 0) {
            breakpoint.setBreakInterruptContext(MdbBreakpoint.InterruptContextSettings.values()[contextComboBox.getSelectedIndex()]);
        }
        return true;
    }

    /**
     * Places the label and the combo box in one row. The box takes any extra width (minimum 0,
     * preferred 250, no maximum), while the label stays at 89 pixels.
     */
    private void initComponents() {

        contextComboBox = new javax.swing.JComboBox<String>();
        jLabel1 = new javax.swing.JLabel();

        setMinimumSize(new java.awt.Dimension(400, 50));
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(400, 50));

        jLabel1.setText(org.openide.util.NbBundle.getMessage(InterruptContextPanel.class, "InterruptContextPanel.jLabel1.text")); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(contextComboBox, 0, 250, Short.MAX_VALUE)
                .addGap(24, 24, 24))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(contextComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addContainerGap(19, Short.MAX_VALUE))
        );
    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JComboBox<String> contextComboBox;
}
