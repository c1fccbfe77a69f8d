/*
 * Edits a breakpoint's pass count or delay count through a condition combo box and a count text
 * field. The constructor reads hardware limits from the control point mediator, offers only the
 * conditions whose maximum is above zero, and preselects the condition that matches the
 * breakpoint's stored counts. Each change of selection runs setVisibleCount, which shows or hides
 * the count field and sets its range label. The caller invokes ok() when the dialog is confirmed;
 * it checks the text and writes both counts back to the breakpoint only when the check succeeds.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;

import java.util.ArrayList;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

public class PassCountPanel extends javax.swing.JPanel {

  
    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");
    /**
     * Both stay null when BreakpointEnvironment returns no mediator.
     */
    private ControlPointMediator cpm = null;
    private EmulationCapabilities emulCap = null;
    private MdbBreakpoint breakpoint;
    private static final String STR_NULL = "";
    private static final String STR_ZERO = "0";
    /**
     * These three strings are both the combo box item text and the keys that ok() and
     * setVisibleCount compare with equals, so editing one changes what the user sees and what is
     * matched.
     */
    public static final String STR_PASS_COND_ALWAYS_BREAK = "Always Break";
    public static final String STR_PASS_COND_BREAK_AFTER_TIMES = "Event must occur Count times";
    public static final String STR_PASS_COND_BREAK_PASS_EVENT = "Break occurs Count instructions after Event";
    private ArrayList<String> strPassCountChoices = new ArrayList<String>();
    /**
     * Hardware maxima; they stay 0 without a mediator, which leaves Always Break as the only
     * choice.
     */
    private int cpmMaxDelayCount = 0;
    private int cpmMaxPassCount = 0;
    /**
     * Working copies of the breakpoint's counts; ok() restores the field from them when the text
     * cannot be read as an int.
     */
    private int nDelayCount = 0;    // Delay
    private int nPassCount = 0;     // Pass
    private String strPassCountCondition;               // selected condition

    /**
     * Creates new form PassCountPanel
     */
    public PassCountPanel(MdbBreakpoint breakpoint) {

        this.breakpoint = breakpoint;
        // The components and their item listener must exist before items are added below, because
        // adding the first item selects it and fires cbConditionItemStateChanged.
        initComponents();
        cpm = BreakpointEnvironment.initControlPointMediator();
        if (cpm != null) {

            emulCap = cpm.getEmulationCapabilities();
            cpmMaxPassCount = emulCap.getMaxPasscount();
            cpmMaxDelayCount = emulCap.getMaxDelayCount();
        } else {
            emulCap = null;
        }

        // Must follow reading the maxima, because the choice list depends on them.
        initConditionChoices();
        for (String s : strPassCountChoices) {
            this.cbCondition.addItem(s);
        }
        nPassCount =  breakpoint.getPassCount();
        nDelayCount =  breakpoint.getDelayCount();
        // The pass count wins when both are set, e.g. pass 3 and delay 5 selects "Event must occur
        // Count times" and shows 3.
        if (nPassCount > 0) {
            cbCondition.setSelectedItem(STR_PASS_COND_BREAK_AFTER_TIMES);
            tfCount.setText(Integer.toString(nPassCount));
        } else if (nDelayCount > 0) {
            cbCondition.setSelectedItem(STR_PASS_COND_BREAK_PASS_EVENT);
            tfCount.setText(Integer.toString(nDelayCount));
        } else {
            cbCondition.setSelectedItem(STR_PASS_COND_ALWAYS_BREAK);
            tfCount.setText(STR_NULL);
        }

    }

    /**
     * Returns false and leaves the field focused for correction when the text is not decimal or is
     * too large; returns true after storing the counts on the breakpoint.
     */
    public boolean ok() {

        int val;

        // check decimal
        try {
            // An empty field counts as 0, so Always Break with a hidden, blank field still passes
            // the check.
            if (tfCount.getText().length() == 0) {
                tfCount.setText(STR_ZERO);
            }
            // Parsing as a long is only a format check and its value is discarded; a number beyond
            // int range passes here but fails Integer.valueOf below.
            Long.parseLong(tfCount.getText().trim(), 10);
            tfCount.setText(tfCount.getText().trim());
        } catch (NumberFormatException ex) {
            String msg = NbBundle.getBundle(PassCountPanel.class).getString("MSG_Non_Dec_Passcount");
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg));
            tfCount.requestFocusInWindow();
            tfCount.selectAll();
            return false;
        }

        // The items are only ever the three constants, so exactly one branch below runs.
        strPassCountCondition = cbCondition.getSelectedItem().toString();
        // always break
        if (strPassCountCondition.equals(STR_PASS_COND_ALWAYS_BREAK)) {
            nPassCount = 0;
            nDelayCount = 0;
            // check delay count "break if event occurs n instructions after."
        } else if (strPassCountCondition.equals(STR_PASS_COND_BREAK_PASS_EVENT)) {

            try {
                val = Integer.valueOf(tfCount.getText());
                // e.g. with a maximum of 10, entering "12" shows the too-large message and returns
                // false with the text selected.
                if (val > cpmMaxDelayCount) {
                    String msg = NbBundle.getBundle(PassCountPanel.class).getString("MSG_Passcount_Exceeds_Maximum");
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg));
                    tfCount.requestFocusInWindow();
                    tfCount.selectAll();
                    return false;
                }
            } catch (Exception ex) {
                // Reached when the text fits a long but not an int, e.g. "5000000000"; the field
                // is reset to the previous delay count and no message is shown.
                val = nDelayCount;
                tfCount.setText(Integer.toString(val));
                tfCount.requestFocusInWindow();
                tfCount.selectAll();
                return false;
            }
            // Delay and pass are exclusive: choosing one zeroes the other.
            nDelayCount = val;
            nPassCount = 0;
            // check pass count "event must occur exactly n times before a break occurs."
        } else if (strPassCountCondition.equals(STR_PASS_COND_BREAK_AFTER_TIMES)) {
            try {
                val = Integer.valueOf(tfCount.getText());
                if (val > cpmMaxPassCount) {
                    String msg = NbBundle.getBundle(PassCountPanel.class).getString("MSG_Passcount_Exceeds_Maximum");
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(msg));
                    tfCount.requestFocusInWindow();
                    tfCount.selectAll();
                    return false;
                }
            } catch (Exception ex) {
                // Same fallback as the delay branch, restoring the previous pass count.
                val = nPassCount;
                tfCount.setText(Integer.toString(val));
                tfCount.requestFocusInWindow();
                tfCount.selectAll();
                return false;
            }
            // e.g. "  7 " was trimmed above, so nPassCount becomes 7 and nDelayCount 0.
            nPassCount = val;
            nDelayCount = 0;
        }

        // After a successful check at most one of the two counts is nonzero.
        breakpoint.setDelayCount(nDelayCount);
        breakpoint.setPassCount(nPassCount);
        return true;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        cbCondition = new javax.swing.JComboBox();
        lbCount = new javax.swing.JLabel();
        tfCount = new javax.swing.JTextField();
        lbCountRange = new javax.swing.JLabel();

        setPreferredSize(new java.awt.Dimension(216, 100));
        setLayout(new java.awt.GridLayout(1, 0));

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(org.openide.util.NbBundle.getMessage(PassCountPanel.class, "PassCountPanel.jPanel1.border.title"))); // NOI18N
        jPanel1.setMinimumSize(new java.awt.Dimension(300, 75));
        jPanel1.setPreferredSize(new java.awt.Dimension(300, 75));
        jPanel1.setRequestFocusEnabled(false);

        jLabel1.setText(org.openide.util.NbBundle.getMessage(PassCountPanel.class, "PassCountPanel.jLabel1.text_1")); // NOI18N
        jLabel1.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);

        cbCondition.setMinimumSize(new java.awt.Dimension(270, 18));
        cbCondition.setPreferredSize(new java.awt.Dimension(270, 22));
        // Selections made by the constructor also fire this listener, so the field's visibility is
        // set before the panel is shown.
        cbCondition.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbConditionItemStateChanged(evt);
            }
        });

        lbCount.setText(org.openide.util.NbBundle.getMessage(PassCountPanel.class, "PassCountPanel.lbCount.text_1")); // NOI18N

        tfCount.setText(org.openide.util.NbBundle.getMessage(PassCountPanel.class, "PassCountPanel.tfCount.text_1")); // NOI18N

        lbCountRange.setText(org.openide.util.NbBundle.getMessage(PassCountPanel.class, "PassCountPanel.lbCountRange.text_1")); // NOI18N

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(14, 14, 14)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jLabel1)
                    .add(lbCount))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
                        .add(tfCount, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 41, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(lbCountRange))
                    .add(cbCondition, 0, 306, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbCondition, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(tfCount, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lbCountRange)
                    .add(lbCount))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(jPanel1);
    }// </editor-fold>//GEN-END:initComponents

    private void cbConditionItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_cbConditionItemStateChanged
        setVisibleCount();
    }//GEN-LAST:event_cbConditionItemStateChanged
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox cbCondition;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lbCount;
    private javax.swing.JLabel lbCountRange;
    private javax.swing.JTextField tfCount;
    // End of variables declaration//GEN-END:variables

    private void initConditionChoices() {
        // Always Break is always offered; each counted condition only when the hardware reports a
        // nonzero maximum for it.
        strPassCountChoices.add(STR_PASS_COND_ALWAYS_BREAK);
        if (cpmMaxDelayCount > 0) {
            strPassCountChoices.add(STR_PASS_COND_BREAK_PASS_EVENT);
        }
        if (cpmMaxPassCount > 0) {
            strPassCountChoices.add(STR_PASS_COND_BREAK_AFTER_TIMES);
        }
    }

    /**
     * Matches the count field and range label to the selected condition, hiding both for Always
     * Break.
     */
    private void setVisibleCount() {
        strPassCountCondition = cbCondition.getSelectedItem().toString();
        if (strPassCountCondition.equals(STR_PASS_COND_ALWAYS_BREAK)) {
            // Always Break, pass count visible = false
            lbCount.setVisible(false);
            lbCountRange.setVisible(false);
            tfCount.setVisible(false);
            tfCount.setEditable(false);
        } else if (strPassCountCondition.equals(STR_PASS_COND_BREAK_PASS_EVENT)) {
            // Break Occurs after n Instructions
            lbCount.setVisible(true);
            // e.g. a maximum delay of 255 gives the label "(0 - 255 Decimal)".
            lbCountRange.setText("(0 - " + Integer.toString(cpmMaxDelayCount) + " Decimal)");
            lbCountRange.setVisible(true);
            // A blank field is seeded with 0 so ok() has a number to check.
            if (tfCount.getText().length() == 0) {
                tfCount.setText(STR_ZERO);
            }
            tfCount.setVisible(true);
            tfCount.setEditable(true);
            // Focus and selection let the user type over the value at once.
            tfCount.requestFocusInWindow();
            tfCount.selectAll();
        } else if (strPassCountCondition.equals(STR_PASS_COND_BREAK_AFTER_TIMES)) {
            // Event must occur n Times Before a Break Occurs.
            lbCount.setVisible(true);
            lbCountRange.setText("(0 - " + Integer.toString(cpmMaxPassCount) + " Decimal)");
            lbCountRange.setVisible(true);
            if (tfCount.getText().length() == 0) {
                tfCount.setText(STR_ZERO);
            }
            tfCount.setVisible(true);
            tfCount.setEditable(true);
            tfCount.requestFocusInWindow();
            tfCount.selectAll();
        }
    }
}
