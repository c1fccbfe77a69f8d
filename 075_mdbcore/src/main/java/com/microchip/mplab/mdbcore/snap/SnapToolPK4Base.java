/*
 * Configures a Snap tool in its PK4 role on top of pk4hybridPK4Base, supplying the Snap data
 * object, runtime properties, messages and connection handler through overridden factory methods.
 * setCommonFirmwareUpdateData stores the shared firmware-update settings and fills their PID lists
 * from getToolPidsThisToolOnly and getToolPids. CreateConnectionHandler later writes the hex file
 * names into that same object before it builds the firmware update handler. That order is
 * required: CreateConnectionHandler dereferences fwUpdateData, so it throws NullPointerException
 * if setCommonFirmwareUpdateData was never called.
 */
package com.microchip.mplab.mdbcore.snap;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BasicInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4ToolRuntimeProperties;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pk4hybrid.HybridInfo;
import com.microchip.mplab.mdbcore.pk4hybrid.OperationHandlers.pk4HybridAIceConnectionHandler;
import com.microchip.mplab.mdbcore.pk4hybrid.Pk4HybridTooImpl;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4FirmwareUpdateData;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridFirmwareUpdateHandler;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridPK4Base;
import com.microchip.mplab.mdbcore.snap.operationhandlers.SnapPK4ConnectionHandler;
import com.microchip.mplab.mdbcore.snap.opt.SnapRuntimeProperties;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base class for PK4 tools.
 */
public class SnapToolPK4Base extends pk4hybridPK4Base {

    /**
     * Firmware-update settings held by reference from setCommonFirmwareUpdateData; this class
     * writes PID lists and file names into that object.
     */
    protected pk4FirmwareUpdateData fwUpdateData;
    
    public SnapToolPK4Base(HybridInfo info)  {
        super(info);
    }

    public void setCommonFirmwareUpdateData(pk4FirmwareUpdateData fwData){
       fwUpdateData = fwData;
       // workout the pids for the firmware update.
       ArrayList<Integer> pids = new ArrayList<Integer>();
       // Each PID string is parsed as hexadecimal, so "9018" becomes 36888 and "901c" becomes
       // 36892. A string that isn't valid hex throws NumberFormatException.
       for( String pid : getToolPidsThisToolOnly()){
           pids.add(Integer.parseInt(pid, 16));
       }
       fwUpdateData.setPidsForTheSelectedMode(pids);
       // now for all possible pids
       pids.clear();
       // The full list adds "2180" (8576) to the three selected-mode PIDs, so a subclass that
       // overrides both getters controls the two lists separately.
       for( String pid : getToolPids()){
           pids.add(Integer.parseInt(pid, 16));
       }
       fwUpdateData.setAllPossiblePids(new ArrayList<Integer>(pids));
    }
    
    @Override
    protected RI4ToolRuntimeProperties getRunTimePropertiesProvider() {
        return new SnapRuntimeProperties();
    }

    @Override
    protected RI4DataInterface CreateDataObject() throws RIExceptions {
        return new SnapToolPK4Data(Msgs, assembly);
    }

    @Override
    protected ConnectionHandler CreateConnectionHandler(RI4ConnectInterface CI) throws RIExceptions {
        java.util.ArrayList<String> UHFilenames = new ArrayList<String>();
        // The names are written into the shared settings on every call, replacing any names the
        // object held before.
        fwUpdateData.setAppFileName("snap_app.hex");
        fwUpdateData.setBootFileName("snap_boot.hex");
        pk4hybridFirmwareUpdateHandler fuh = new pk4hybridFirmwareUpdateHandler(Data, CI, Com, fwUpdateData);
        fuh.setSelectedToolType(selectedTool);
        fuh.setMinimumSwitchVersion(new VersionDesc((byte) 0, (byte) 0, (byte) 0));
        // The edbg type gets the AIce handler; every other type, pk4 included, gets the Snap PK4
        // handler with its fixed 3.3 V, low-voltage power settings.
        if( selectedTool.equals(Pk4HybridTooImpl.toolType.edbg)){
            return new pk4HybridAIceConnectionHandler(Data, CI, Com, fuh);
        }else{
            return new SnapPK4ConnectionHandler(Data,CI,Com,fuh);
        }

    }

    /**
     * Returns a list of PID's for this tool only.
     */
    protected ArrayList<String> getToolPidsThisToolOnly(){
        // return only the PIDs of this tool
        return new ArrayList<String>(Arrays.asList("9018", "9019","901c"));
    }

    /**
     * Returns a list of all PIDs supported.
     */
    public ArrayList<String> getToolPids(){
        // return all PIDs supported.
        return new ArrayList<String>(Arrays.asList("9018", "9019","901c", "2180"));
    }
    
    @Override
    protected RIMessagesInterface GetMessages() throws FileNotFoundException {
        return new SnapMessages("", selectedTool);
    }

    @Override
    protected void SetToolFlavor(BasicInfo BI) {
        // nothing to set for this tool.
    }
}
