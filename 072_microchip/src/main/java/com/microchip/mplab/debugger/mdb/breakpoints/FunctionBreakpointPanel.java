/*
 * Builds the customizer as a vertical stack in the constructor: a titled grid with the
 * function-name field, then the pass-count panel, then the trigger-out and interrupt-context
 * panels, each added only if the active project's emulation capabilities report support for it.
 * ok() checks the name and then each sub-panel that is present, in the order they were added,
 * stopping at the first refusal. The name is written to the breakpoint only after every check
 * passes.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;

import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.spi.debugger.ui.Controller;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * Customizer of a function breakpoint: the function's name, the pass count and, where the
 * emulation supports them, trigger out and interrupt context.
 */
public class FunctionBreakpointPanel extends JPanel implements Controller {

    private final FunctionBreakpoint breakpoint;
    private final PassCountPanel passCountPanel;
    /**
     * Stays null when the emulation lacks this capability; ok() checks for null before using it.
     */
    private TriggerOutPanel triggerOutPanel = null;
    private InterruptContextPanel intContextPanel = null;
    /**
     * The 30 columns set only the preferred width, not a limit on the name's length.
     */
    private final JTextField tfFunctionName = new JTextField(30);

    public FunctionBreakpointPanel(FunctionBreakpoint b) {
        this.breakpoint = b;
        ControlPointMediator cpm = BreakpointEnvironment.initControlPointMediator();
        // With no mediator, emulCap is null and both optional panels are skipped, leaving only the
        // name and the pass count.
        EmulationCapabilities emulCap = (cpm != null) ? cpm.getEmulationCapabilities() : null;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Zero rows with two columns lets the grid grow row by row, labels on the left and fields
        // on the right.
        JPanel settings = new JPanel(new GridLayout(0, 2, 6, 6));
        settings.setBorder(javax.swing.BorderFactory.createTitledBorder(NbBundle.getMessage(FunctionBreakpointPanel.class, "L_Function_Breakpoint_Settings")));
        settings.add(new JLabel(NbBundle.getMessage(FunctionBreakpointPanel.class, "L_Function_Breakpoint_Function_Name")));
        tfFunctionName.setText(b.getFunctionName());
        settings.add(tfFunctionName);
        add(settings);

        passCountPanel = new PassCountPanel(b);
        add(passCountPanel);
        if (emulCap != null && emulCap.getTriggerOutSupported()) {
            triggerOutPanel = new TriggerOutPanel(b);
            add(triggerOutPanel);
        }
        if (emulCap != null && emulCap.getInterruptMatchSupported()) {
            intContextPanel = new InterruptContextPanel(b);
            add(intContextPanel);
        }
    }

    @Override
    public boolean ok() {
        // For example, "  main " becomes "main"; text of only spaces counts as empty.
        String name = tfFunctionName.getText().trim();
        if (name.isEmpty()) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                    NbBundle.getMessage(FunctionBreakpointPanel.class, "MSG_No_Function_Name_Spec")));
            // Returning false keeps the dialog open after the message so the name can be entered.
            return false;
        }
        // The first sub-panel that returns false stops the checks of the panels after it.
        if (!passCountPanel.ok()) {
            return false;
        }
        if (triggerOutPanel != null && !triggerOutPanel.ok()) {
            return false;
        }
        if (intContextPanel != null && !intContextPanel.ok()) {
            return false;
        }
        // Set last, so a refusal by any sub-panel leaves the breakpoint's name unchanged.
        breakpoint.setFunctionName(name);
        return true;
    }

    @Override
    public boolean cancel() {
        // Always lets the dialog close; this panel itself writes nothing to the breakpoint before
        // ok.
        return true;
    }
}
