/*
 * Connects a hybrid tool through the RI4 connection flow of ConnectionHandler. It reuses a
 * firmware update handler supplied by the caller instead of building one, and clears the inherited
 * supportsReadingVoltage flag. GetEnvironmentInfo takes the base's status entries and appends what
 * getVoltages reads from the connect interface, so any voltage entry comes last. When the voltage
 * info is null or the read throws, the list goes out without that entry.
 */
package com.microchip.mplab.mdbcore.pk4hybrid.OperationHandlers;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VoltagesInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.FirmwareUpdateHandlerInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridFirmwareUpdateHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Connection handler of a hybrid tool in EDBG mode: the RI4 connection flow with the tool base's
 * firmware update handler; an EDBG tool reports the target voltage only (getVoltages).
 */
public class pk4HybridAIceConnectionHandler extends ConnectionHandler {

    protected pk4hybridFirmwareUpdateHandler FirmwareUpdateHandler;

    public pk4HybridAIceConnectionHandler(RI4DataInterface Data, RI4ConnectInterface CI, RI4DbgToolComInterface Com, pk4hybridFirmwareUpdateHandler FirmwareUpdateHandler) throws RIExceptions {
        super(Data, CI, Com);
        this.FirmwareUpdateHandler = FirmwareUpdateHandler;
        supportsReadingVoltage = false;
    }

    @Override
    protected FirmwareUpdateHandlerInterface CreateFirmwareUpdateHandler() {
        return FirmwareUpdateHandler;
    }

    /** The target voltage in volts, as the tool reports it; none when it cannot be read. */
    protected Collection<Debugger.ProjectStatusInfo> getVoltages() {
        List<Debugger.ProjectStatusInfo> l = new ArrayList<>();
        try {
            VoltagesInfo VI = ConnectInt.GetVoltageInfo();
            if (VI != null) {
                // The raw value is scaled by 0.001 and narrowed to float before printing: a
                // getTargetVdd of 3300 gives the double 3.3000000000000003, which the float cast
                // turns into "3.3".
                l.add(new Debugger.ProjectStatusInfo(Msgs.GetString("VOLTAGES"), Msgs.GetString("TARGET_VDD"),
                        Float.toString((float) (VI.getTargetVdd() * 0.001))));
            }
        } catch (RI4ControllerException ex) {
            // A failed read is only logged at fine level, and the empty list lets
            // GetEnvironmentInfo still return the base's entries.
            MPLABLogger.mplog.fine("Reading the target voltage failed: " + ex.getMessage());
        }
        return l;
    }

    @Override
    public Collection<Debugger.ProjectStatusInfo> GetEnvironmentInfo() {
        // addAll needs the collection from the base to be modifiable.
        Collection<Debugger.ProjectStatusInfo> l = super.GetEnvironmentInfo();
        l.addAll(getVoltages());
        return l;
    }
}
