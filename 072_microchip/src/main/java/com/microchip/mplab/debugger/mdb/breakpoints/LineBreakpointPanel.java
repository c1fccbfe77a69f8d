/*
 * Builds the line breakpoint customizer from the breakpoint's current values. On ok it validates
 * the file and line, lets each sub-panel store its own settings, and then writes the file URL,
 * line and panel choice into the breakpoint. Which optional rows and sub-panels appear depends on
 * the emulation capabilities, read once in the constructor; with no control point mediator, only
 * the file, line and pass count are shown. The existing flag decides whether ok also registers the
 * breakpoint with the debugger manager.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;

import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.spi.debugger.ui.Controller;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

/**
 * Customizer of a line breakpoint: the source file and line, the pass count and, where the
 * emulation supports them, trigger out, interrupt context and the flash panel of a dual panel
 * device. A breakpoint that is not existing yet is added to the debugger manager on ok.
 */
public class LineBreakpointPanel extends JPanel implements Controller {

    private final LineBreakpoint breakpoint;
    private final boolean existing;
    /**
     * Null when no control point mediator was available; every optional control is then left out.
     */
    private final EmulationCapabilities emulCap;
    private final PassCountPanel passCountPanel;
    /**
     * Stays null unless the emulation supports trigger out, and ok() skips sub-panels that are
     * null.
     */
    private TriggerOutPanel triggerOutPanel = null;
    private InterruptContextPanel intContextPanel = null;
    private final JTextField tfFile = new JTextField(30);
    private final JTextField tfLine = new JTextField(6);
    /**
     * Stays empty unless panel selection is supported; ok() uses its item count to tell whether
     * the panel choice was offered.
     */
    private final JComboBox<String> cbPanel = new JComboBox<String>();
    String PanelOneStr = NbBundle.getBundle(LineBreakpointPanel.class).getString("LineBreakpointPanel.PanelChoice.one");
    String PanelTwoStr = NbBundle.getBundle(LineBreakpointPanel.class).getString("LineBreakpointPanel.PanelChoice.two");
    String EitherPanelStr = NbBundle.getBundle(LineBreakpointPanel.class).getString("LineBreakpointPanel.PanelChoice.either");

    public LineBreakpointPanel(LineBreakpoint b, boolean existing) {
        this.breakpoint = b;
        this.existing = existing;
        ControlPointMediator cpm = BreakpointEnvironment.initControlPointMediator();
        emulCap = (cpm != null) ? cpm.getEmulationCapabilities() : null;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel settings = new JPanel(new GridLayout(0, 2, 6, 6));
        settings.setBorder(javax.swing.BorderFactory.createTitledBorder(NbBundle.getMessage(LineBreakpointPanel.class, "L_Line_Breakpoint_Settings")));
        settings.add(new JLabel(NbBundle.getMessage(LineBreakpointPanel.class, "L_Line_Breakpoint_File_Name")));
        String url = b.getURL();
        // The leading file: scheme is dropped for display, so file:/src/main.c shows as
        // /src/main.c; ok() rebuilds the URL.
        tfFile.setText(url == null ? "" : url.replaceFirst("^file:", ""));
        settings.add(tfFile);
        settings.add(new JLabel(NbBundle.getMessage(LineBreakpointPanel.class, "L_Line_Breakpoint_Line_Number")));
        // A line of zero or less (new breakpoints start at -1) shows an empty field rather than a
        // number that ok() would reject.
        tfLine.setText(b.getLineNumber() > 0 ? Integer.toString(b.getLineNumber()) : "");
        settings.add(tfLine);
        if (emulCap != null && emulCap.getBreakpointPanelSelectSupported()) {
            // Rows follow the order of PanelBreakContext (either, one, two), so the ordinal
            // selects the row here and the row index picks the constant in ok().
            cbPanel.addItem(EitherPanelStr);
            cbPanel.addItem(PanelOneStr);
            cbPanel.addItem(PanelTwoStr);
            cbPanel.setSelectedIndex(b.getBreakPanel().ordinal());
            settings.add(new JLabel(NbBundle.getMessage(LineBreakpointPanel.class, "LineBreakpointPanel.PanelChoice.label")));
            settings.add(cbPanel);
        }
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
        String file = tfFile.getText().trim();
        int line;
        try {
            // Text that is not an integer, including an empty field, becomes 0, so the check below
            // reports it as a bad line number.
            line = Integer.parseInt(tfLine.getText().trim());
        } catch (NumberFormatException ex) {
            line = 0;
        }
        // An empty file name is reported before a bad line number. Returning false keeps the
        // dialog open.
        if (file.isEmpty() || line <= 0) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                    NbBundle.getMessage(LineBreakpointPanel.class, file.isEmpty() ? "MSG_No_File_Name_Spec" : "MSG_Bad_Line_Number_Spec")));
            return false;
        }
        // Sub-panels are asked in this order, and the first refusal stops ok() before the file,
        // line and panel are written.
        if (!passCountPanel.ok()) {
            return false;
        }
        if (triggerOutPanel != null && !triggerOutPanel.ok()) {
            return false;
        }
        if (intContextPanel != null && !intContextPanel.ok()) {
            return false;
        }
        // Text that already looks like a URL (a scheme of two or more characters, a colon, then a
        // slash after an optional second colon) is kept; anything else is treated as a path. So
        // file:/src/main.c is kept, while /src/main.c and C:/src/main.c become file URLs through
        // File.toURI(), since a one-letter prefix fails the pattern.
        breakpoint.setURL(file.matches("[a-zA-Z][a-zA-Z0-9+.-]+:(.*:)?/.*") ? file : new java.io.File(file).toURI().toString());
        breakpoint.setLineNumber(line);
        // Runs only when the panel rows were added; otherwise the breakpoint keeps its panel
        // setting.
        if (cbPanel.getItemCount() > 0) {
            breakpoint.setBreakPanel(MdbBreakpoint.PanelBreakContext.values()[cbPanel.getSelectedIndex()]);
        }
        // A new breakpoint is registered only here, after every check has passed, so a cancelled
        // or rejected dialog never adds one.
        if (!existing) {
            DebuggerManager.getDebuggerManager().addBreakpoint(breakpoint);
        }
        return true;
    }

    @Override
    public boolean cancel() {
        return true;
    }
}
