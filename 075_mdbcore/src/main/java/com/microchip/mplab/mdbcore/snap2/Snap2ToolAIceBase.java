/*
 * Snap2 base for AIce mode that keeps SnapToolAIceBase's behaviour but supplies the Snap2 data
 * object, PIDs and message bundle.
 */
package com.microchip.mplab.mdbcore.snap2;

import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pk4hybrid.HybridInfo;
import com.microchip.mplab.mdbcore.snap.SnapToolAIceBase;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

public class Snap2ToolAIceBase extends SnapToolAIceBase{

    public Snap2ToolAIceBase(HybridInfo info) {
        super(info);
    }

    @Override
    protected RI4DataInterface CreateDataObject() throws RIExceptions {
            // The new data object takes the tool ID, PID and VID currently held in the inherited
            // fields. It is stored in ASData as well as returned, so the field and the caller
            // refer to the same instance.
            Snap2ToolAIceData D = new Snap2ToolAIceData(Msgs, assembly);
            D.setToolID(platformToolID);
            D.setToolPID(AttachedToolPID);
            D.setToolVID(AttachedToolVID);
            ASData = D;
            return D;
    }

    @Override
    protected ArrayList<String> getToolPidsThisToolOnly(){
        // A new empty list is returned on each call, so a caller may add to it without affecting
        // later calls.
        return new ArrayList<String>();
    }

    /**
     * Return the PID(s) for this tool as strings.
     * <p>For example
     * <br>"9018"
     */
    @Override
    public ArrayList<String> getToolPids(){
        return new ArrayList<String>(Arrays.asList("9030","9031"));
    }

    @Override
    protected RIMessagesInterface GetMessages() throws FileNotFoundException {
        return new Snap2Messages("", selectedTool);
    }

}
