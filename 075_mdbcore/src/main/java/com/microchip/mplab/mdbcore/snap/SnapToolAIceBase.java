/*
 * Builds MPLAB SNAP on the AIce hybrid base. setCommonFirmwareUpdateData stores the shared update
 * data and fills it with SNAP's own PID and the PIDs of the whole tool family. CreateDataObject
 * makes SNAP AIce data carrying the attached tool's IDs. CreateConnectionHandler wraps the stored
 * update data in a hybrid firmware update handler and picks an EDBG or PK4 connection handler by
 * selectedTool. Both the messages and the handler depend on selectedTool, so it must be set before
 * they are created.
 */
package com.microchip.mplab.mdbcore.snap;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4ToolRuntimeProperties;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pk4hybrid.HybridInfo;
import com.microchip.mplab.mdbcore.pk4hybrid.OperationHandlers.pk4HybridPK4ConnectionHandler;
import com.microchip.mplab.mdbcore.pk4hybrid.Pk4HybridTooImpl;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4FirmwareUpdateData;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridAIceBase;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridFirmwareUpdateHandler;
import com.microchip.mplab.mdbcore.snap.operationhandlers.SnapPK4HybridAIceConnectionHandler;
import com.microchip.mplab.mdbcore.snap.opt.SnapRuntimeProperties;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * AIce based tool base for MPLAB SNAP.  Creates a
 * pk4hybridFirmwareUpdateHandler and picks the connection handler by the
 * selected tool type.
 *
 */
public class SnapToolAIceBase extends pk4hybridAIceBase {

    /**
     * Shared update data; it is null until setCommonFirmwareUpdateData is called, and
     * CreateConnectionHandler passes it on as is.
     */
    pk4FirmwareUpdateData fwUpdateData;

    public SnapToolAIceBase(HybridInfo info) {
        super(info);
    }

    public void setCommonFirmwareUpdateData(pk4FirmwareUpdateData fwData) {
        fwUpdateData = fwData;
        ArrayList<Integer> pids = new ArrayList<Integer>();
        for (String pid : getToolPidsThisToolOnly()) {
            pids.add(Integer.parseInt(pid, 16));
        }
        // Copies are passed because pids is cleared and reused below, so the selected-mode list
        // keeps only 0x2180 (8576).
        fwUpdateData.setPidsForTheSelectedMode(new ArrayList<Integer>(pids));
        pids.clear();
        for (String pid : getToolPids()) {
            pids.add(Integer.parseInt(pid, 16));
        }
        // Holds all four PIDs; for example, "901c" parses to 0x901C (36892).
        fwUpdateData.setAllPossiblePids(new ArrayList<Integer>(pids));
    }

    @Override
    protected RI4DataInterface CreateDataObject() throws RIExceptions {
        SnapToolAIceData D = new SnapToolAIceData(Msgs, assembly);
        // Carries the attached tool's platform ID, PID and VID into the new data object, which is
        // also kept as ASData.
        D.setToolID(platformToolID);
        D.setToolPID(AttachedToolPID);
        D.setToolVID(AttachedToolVID);
        ASData = D;
        return D;
    }

    protected RI4ToolRuntimeProperties getRunTimePropertiesProvider() {
        return new SnapRuntimeProperties();
    }

    @Override
    protected ConnectionHandler CreateConnectionHandler(
            RI4ConnectInterface CI) throws RIExceptions {

        ArrayList<String[]> untestedFirmwares = new ArrayList<String[]>();  // not used

        pk4hybridFirmwareUpdateHandler fuh = new pk4hybridFirmwareUpdateHandler(Data, CI, Com, fwUpdateData);
        fuh.setSelectedToolType(selectedTool);
        fuh.setMinimumSwitchVersion(
                new VersionDesc((byte) 0, (byte) 0, (byte) 0));

        // edbg gets the SNAP AIce handler; any other type falls back to the PK4 hybrid handler.
        if (selectedTool.equals(Pk4HybridTooImpl.toolType.edbg)) {
            return new SnapPK4HybridAIceConnectionHandler(Data, CI, Com, fuh);
        } else {
            return new pk4HybridPK4ConnectionHandler(Data, CI, Com, fuh);
        }
    }

    protected ArrayList<String> getToolPidsThisToolOnly() {
        return new ArrayList<String>(Arrays.asList("2180")); // MPLAB SNAP is 0x2180
    }
        
    public ArrayList<String> getToolPids() {
        return new ArrayList<String>(Arrays.asList("9018",
                "9019",
                "901c",
                "2180")); // MPLAB SNAP
    }

    /**
     * The bundle depends on selectedTool: pk4 uses Pk4Bundle, and anything else uses AiceBundle.
     */
    protected RIMessagesInterface GetMessages() throws FileNotFoundException {
        return new SnapMessages("", selectedTool);
    }
}
