/*
 * Snap2 base for PK4 mode that reuses SnapToolPK4Base's setup and changes only the Snap2 values:
 * data object, hex file names, PK4 connection handler, PIDs and message bundle. Both PID getters
 * return 9030 and 9031, so the inherited setCommonFirmwareUpdateData fills the selected-mode and
 * all-possible lists with the same values, 36912 and 36913.
 */
package com.microchip.mplab.mdbcore.snap2;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pk4hybrid.HybridInfo;
import com.microchip.mplab.mdbcore.pk4hybrid.OperationHandlers.pk4HybridAIceConnectionHandler;
import com.microchip.mplab.mdbcore.pk4hybrid.Pk4HybridTooImpl;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridFirmwareUpdateHandler;
import com.microchip.mplab.mdbcore.snap.SnapToolPK4Base;
import com.microchip.mplab.mdbcore.snap2.operationhandlers.Snap2PK4ConnectionHandler;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base class for PK4 tools.
 */
public class Snap2ToolPK4Base extends SnapToolPK4Base {

    public Snap2ToolPK4Base(HybridInfo info)  {
        super(info);
    }


    @Override
    protected RI4DataInterface CreateDataObject() throws RIExceptions {
        
        return new Snap2ToolPK4Data(Msgs, assembly);
    }

    @Override
    protected ConnectionHandler CreateConnectionHandler(RI4ConnectInterface CI) throws RIExceptions {
        java.util.ArrayList<String> UHFilenames = new ArrayList<String>();
        // These names overwrite the Snap names on the shared settings object. That object must
        // already be set through setCommonFirmwareUpdateData, or this line throws
        // NullPointerException.
        fwUpdateData.setAppFileName("snap2_app.hex");
        fwUpdateData.setBootFileName("snap2_boot.hex");
        pk4hybridFirmwareUpdateHandler fuh = new pk4hybridFirmwareUpdateHandler(Data, CI, Com, fwUpdateData);
        fuh.setSelectedToolType(selectedTool);
        fuh.setMinimumSwitchVersion(new VersionDesc((byte) 0, (byte) 0, (byte) 0));
        // The edbg type still gets the generic AIce handler; any other type gets
        // Snap2PK4ConnectionHandler.
        if( selectedTool.equals(Pk4HybridTooImpl.toolType.edbg)){
            return new pk4HybridAIceConnectionHandler(Data, CI, Com, fuh);
        }else{
            return new Snap2PK4ConnectionHandler(Data,CI,Com,fuh);
        }

    }

    @Override
    protected ArrayList<String> getToolPidsThisToolOnly(){
        // return only the PIDs of this tool
        return new ArrayList<String>(Arrays.asList("9030", "9031"));
    }

    /**
     * Returns the same PIDs as getToolPidsThisToolOnly, so unlike the Snap base, no PID appears
     * only in the all-possible list.
     */
    @Override
    public ArrayList<String> getToolPids(){
        // return all PIDs supported.
        return new ArrayList<String>(Arrays.asList("9030", "9031"));
    }

    @Override
    protected RIMessagesInterface GetMessages() throws FileNotFoundException {
        return new Snap2Messages("", selectedTool);
    }
}
