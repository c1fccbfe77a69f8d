package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;

import javax.swing.JComponent;

import org.netbeans.spi.debugger.ui.BreakpointType;
import org.openide.util.NbBundle;

/**
 * The event breakpoints (reset, sleep, watchdog, ...) in the New Breakpoint dialog. The panel
 * offers the events the active project's debug tool supports; without a project and tool there
 * is nothing to offer.
 */
@BreakpointType.Registration(displayName = "#CTL_Mdb_Event_Breakpoint")
public class EventBreakpointType extends BreakpointType {

    /**
     * This key is shared with DataBreakpointType, so both types fall under one category.
     */
    public String getCategoryDisplayName() {
        return NbBundle.getMessage(EventBreakpointType.class, "CTL_Mdb_breakpoint_events_category_name");
    }

    public boolean isDefault() {
        return false;
    }

    public JComponent getCustomizer() {
        ControlPointMediator cpm = BreakpointEnvironment.initControlPointMediator();
        // A missing mediator or missing emulation capabilities means there are no events to offer,
        // so the unavailable panel is shown instead of the event panel.
        if (cpm == null || cpm.getEmulationCapabilities() == null) {
            return new UnavailableBreakpointPanel();
        }
        return new EventBreakpointPanel(false);
    }

    public String getTypeDisplayName() {
        return NbBundle.getMessage(EventBreakpointType.class, "CTL_Mdb_Event_Breakpoint");
    }
}
