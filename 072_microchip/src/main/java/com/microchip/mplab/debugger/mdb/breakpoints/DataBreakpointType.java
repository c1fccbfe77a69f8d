package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;

import javax.swing.JComponent;

import org.netbeans.spi.debugger.ui.BreakpointType;
import org.openide.util.NbBundle;

/**
 * Data breakpoints in the New Breakpoint dialog: the panel's break choices come from the active
 * project's debug tool, so without a project and tool there is nothing to offer.
 */
@BreakpointType.Registration(displayName = "#CTL_Mdb_Data_Breakpoint")
public class DataBreakpointType extends BreakpointType {

    /**
     * This is the same category key EventBreakpointType uses, so data and event breakpoints are
     * listed in one category of the dialog.
     */
    public String getCategoryDisplayName() {
        return NbBundle.getMessage(DataBreakpointType.class, "CTL_Mdb_breakpoint_events_category_name");
    }

    public boolean isDefault() {
        return false;
    }

    public JComponent getCustomizer() {
        ControlPointMediator cpm = BreakpointEnvironment.initControlPointMediator();
        // Without a mediator, or when its tool reports no emulation capabilities, the dialog shows
        // the unavailable panel instead.
        if (cpm == null || cpm.getEmulationCapabilities() == null) {
            return new UnavailableBreakpointPanel();
        }
        return new DataBreakpointPanel();
    }

    public String getTypeDisplayName() {
        return NbBundle.getMessage(DataBreakpointType.class, "CTL_Mdb_Data_Breakpoint");
    }
}
