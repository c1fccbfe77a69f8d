/*
 * Builds the PICkit Basic tool on the PK4 hybrid base: it creates the tool data, runtime
 * properties, messages and connection handler, and fills the shared firmware update data with the
 * tool's USB product IDs. setCommonFirmwareUpdateData must run before CreateConnectionHandler,
 * because the latter writes file names into the fwUpdateData that the former stores.
 */
package com.microchip.mplab.mdbcore.snap;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4ToolRuntimeProperties;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pk4hybrid.HybridInfo;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4FirmwareUpdateData;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4hybridPK4Base;
import com.microchip.mplab.mdbcore.snap.operationhandlers.PKBasicConnectionHandler;
import com.microchip.mplab.mdbcore.snap.opt.PickitBasicRuntimeProperties;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

public class PKBasicToolBase extends pk4hybridPK4Base {

    protected pk4FirmwareUpdateData fwUpdateData;

    public PKBasicToolBase(HybridInfo info) {
        super(info);
    }

    /**
     * Parses each hex PID string into an int, so "9054" becomes 0x9054 (36948); a string that is
     * not hex throws NumberFormatException.
     */
    public void setCommonFirmwareUpdateData(pk4FirmwareUpdateData fwData) {
        fwUpdateData = fwData;
        ArrayList<Integer> modePids = new ArrayList<Integer>();
        for (String pid : getToolPidsThisToolOnly()) {
            modePids.add(Integer.parseInt(pid, 16));
        }
        fwUpdateData.setPidsForTheSelectedMode(modePids);
        ArrayList<Integer> pids = new ArrayList<Integer>();
        // getToolPids returns the same four PIDs here, so both lists match unless a subclass
        // overrides it.
        for (String pid : getToolPids()) {
            pids.add(Integer.parseInt(pid, 16));
        }
        fwUpdateData.setAllPossiblePids(pids);
    }

    protected RI4ToolRuntimeProperties getRunTimePropertiesProvider() {
        return new PickitBasicRuntimeProperties();
    }

    protected RI4DataInterface CreateDataObject() throws RIExceptions {
        return new PKBasicToolData(Msgs, assembly);
    }

    protected ConnectionHandler CreateConnectionHandler(
            RI4ConnectInterface CI) throws RIExceptions {
        // Overwrites any file names already set on the shared update data with the PICkit Basic
        // images.
        fwUpdateData.setAppFileName("pickit_basic_app.hex");
        fwUpdateData.setBootFileName("pickit_basic_boot.hex");

        return new PKBasicConnectionHandler(Data, CI, Com);
    }
    
    /**
     * Four PIDs, 9054 through 9057, in a fresh list on each call, so callers may change it.
     */
    protected ArrayList<String> getToolPidsThisToolOnly(){
        return new ArrayList<String>(Arrays.asList("9054", // PKBASIC
                "9055", "9056", "9057"));
    }
        

    public ArrayList<String> getToolPids() {
        return getToolPidsThisToolOnly();
    }

    @Override
    protected RIMessagesInterface GetMessages() throws FileNotFoundException {
        return new PKBasicMessages("");
    }
}
