/*
 * Registers the address breakpoint type with the NetBeans breakpoint dialog. Each time
 * getCustomizer is called, it refreshes the control point mediator and the emulation capabilities,
 * and then checks them against the number of hardware breakpoints in use. The result is either the
 * entry panel or a panel saying there is no room.
 */
package com.microchip.mplab.debugger.mdb.breakpoints;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;

import java.util.UUID;

import javax.swing.JComponent;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.spi.debugger.ui.BreakpointType;
import org.openide.util.NbBundle;

@BreakpointType.Registration(displayName = "#CTL_Mdb_Address_Breakpoint")
public class AddressBreakpointType extends BreakpointType {

    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.debugger.mdb");

    private ControlPointMediator cpm = null;
    private EmulationCapabilities emulCap = null;

    public String getCategoryDisplayName() {
        return NbBundle.getMessage(AddressBreakpointType.class, "CTL_Mdb_breakpoint_events_category_name");

    }

    public boolean isDefault() {
        return false;
    }

    public JComponent getCustomizer() {

        // These fields are re-read on every call because hasRoomForNewBreakpoint relies on them.
        cpm = BreakpointEnvironment.initControlPointMediator();
        if (cpm != null) {
            emulCap = cpm.getEmulationCapabilities();
        } else {
            emulCap = null;
        }

        if (!hasRoomForNewBreakpoint()) {
            return new UnavailableBreakpointPanel(NbBundle.getMessage(AddressBreakpointType.class, "UnavailableBreakpointPanel.JTextAreaMessage.NoRoomAddressBreakpoint.text"));  
        }

        return new AddressBreakpointPanel();
        
    }

    /**
     * Counts every ComplexBreakpointComponent whose control point, found by the initialized
     * project UUID, is enabled and is not a software breakpoint.
     */
    private int getNumEnabledBreakpoints(ControlPointStore cps) {
        Breakpoint[] bs = DebuggerManager.getDebuggerManager().getBreakpoints();
        int k = bs.length;
        int count = 0;
        if(cps == null)
            return 0;

        for (int i = 0; i < k; i++) {
            if(bs[i] instanceof MdbBreakpoint == false)
                continue;

            MdbBreakpoint mdbbp = (MdbBreakpoint)bs[i];
            UUID cpm_id = mdbbp.getProjectControlUUIDInfo(BreakpointEnvironment.getInitializedProjectUUID());
            ControlPoint cp = cps.getControlPoint(cpm_id);
            boolean enabled = false;
            if(cp != null && cp.getIsSoftwareBreakpoint() == false) {
                enabled = cp.getEnabled();
            }

            if (bs[i] instanceof ComplexBreakpointComponent) {
                if (enabled) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts line and address breakpoints whose control point is enabled; unlike the count above,
     * software control points are included here.
     */
    private int getNumEnabledInstructionBreakpoints(ControlPointStore cps) {
        Breakpoint[] bs = DebuggerManager.getDebuggerManager().getBreakpoints();
        int k = bs.length;
        int count = 0;
        if(cps == null)
            return 0;
        for (int i = 0; i < k; i++) {
            if(bs[i] instanceof MdbBreakpoint == false)
                continue;
            MdbBreakpoint mdbbp = (MdbBreakpoint)bs[i];
            UUID cpm_id = mdbbp.getProjectControlUUIDInfo(BreakpointEnvironment.getInitializedProjectUUID());
            ControlPoint cp = cps.getControlPoint(cpm_id);
            boolean enabled = false;
            if(cp != null) {
                enabled = cp.getEnabled();
            }
            if (!((bs[i] instanceof LineBreakpoint) || (bs[i] instanceof AddressBreakpoint))) {
            } else {
                if (enabled) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * No mediator or capabilities means no room. When software breakpoints are enabled there is
     * always room. Otherwise the limit is getMaxInstructionBPs, compared against instruction
     * breakpoints when instruction and data breakpoints are separate, and against all complex ones
     * when they are not. For example, a limit of 3 with 3 counted gives 3 > 3, which is false, so
     * the unavailable panel is shown.
     */
    private boolean hasRoomForNewBreakpoint() {
        if (cpm == null) {
            return false;
        }
        if (emulCap == null) {
            return false;
        }

        ControlPointStore cps = cpm.getControlPointStore();
        if(cps.getSoftwareBreakpointsEnabled())
            return true;

        if (emulCap.getInstructionAndDataBPsSeparate()) {
            return (emulCap.getMaxInstructionBPs() > getNumEnabledInstructionBreakpoints(cps));
        } else {
            return (emulCap.getMaxInstructionBPs() > getNumEnabledBreakpoints(cps));
        }
    }


    public String getTypeDisplayName() {
        return NbBundle.getMessage(AddressBreakpointType.class, "CTL_Mdb_Address_Breakpoint");
    }
    

}
