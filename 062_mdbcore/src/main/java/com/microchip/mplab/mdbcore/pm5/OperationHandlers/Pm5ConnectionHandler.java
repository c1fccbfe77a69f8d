/*
 * Adapts the shared connection handler to the PM5. The tool-info, serial-number and power-shutdown
 * steps return fixed or empty results. A firmware-update check always puts the tool into upgrade
 * mode. Programmer-to-go mode swaps the active connect interface for a PTG wrapper around it and
 * keeps the original so it can be put back. Controller errors are passed to the data's exception
 * handler.
 */
package com.microchip.mplab.mdbcore.pm5.OperationHandlers;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.FirmwareInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.ConnectionHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;
import com.microchip.mplab.mdbcore.RI4Tool.ptg.PTGException;
import com.microchip.mplab.mdbcore.RI4Tool.ptg.PTGHandler;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.pm5.data.Pm5DataProvider;
import com.microchip.mplab.mdbcore.pm5.data.Pm5EnvData;

/**
 * PM5 Connection Handler.
 *
 */
public class Pm5ConnectionHandler extends  ConnectionHandler {

    /**
     * Same object as the inherited Data, typed as PM5 environment data so it can be handed to the
     * PTG handler.
     */
    protected Pm5EnvData pm5EnvData;



    public Pm5ConnectionHandler(RI4DataInterface RData, RI4ConnectInterface CI, RI4DbgToolComInterface Com) throws RIExceptions
    {
        super(RData,CI,Com);
        // The cast throws ClassCastException unless the inherited Data is a Pm5DataProvider.
        pm5EnvData = (Pm5DataProvider)Data;
    }

    @Override
    protected FirmwareInfo GetToolInfo() throws RI4ControllerException{

        // No tool is queried; callers get a new FirmwareInfo with just an empty MAC address set.
        FirmwareInfo fi = new FirmwareInfo();

        byte[] b = {};
        fi.setMacAddress(b);
        return fi;

    }

    @Override
    public void CheckForFWUpdates( FirmwareInfo FI, boolean PrintDeviceName ) throws RIExceptions{

        try {

                // The passed firmware info and print flag are not used; every call requests
                // upgrade mode on the current connect interface.
                ConnectInt.EnterFirmwareUpgradeMode();

        }
        catch(RI4ControllerException ex) {
            Data.GetRI4ExHandler().HandleControllerException(ex); // get exceptionData() that has msg id and create and throw new exception
        }
    }



    @Override
    protected void ReadSerialNumber() throws RIExceptions {
        //don't read serial number for PM5
    }



    @Override
    public void setProgrammerToGodMode(boolean inPTG, boolean readOperation) throws RIExceptions{
        try{

            inProgrammerToGoMode    = inPTG;

            if(inPTG) {
                // Saved so the false branch can restore it; the PTG handler below wraps this same
                // interface.
                storeConnectInt = this.ConnectInt;

                ConnectInt = PTGHandler.createPTGHandler(new Pm5PtgHandler(pm5EnvData,Msgs), null, ConnectInt,
                                                                Data.GetDeviceName(), null, Data.getToolPackRelease(),readOperation);

            } else {
                // The null check makes leaving PTG mode a no-op when nothing was saved, for
                // example after a failed entry.
                if(storeConnectInt != null) {
                    ConnectInt      = storeConnectInt;
                    storeConnectInt = null;
                }
            }

        }catch(PTGException ex) {
            // ConnectInt is only reassigned after createPTGHandler returns, so on failure it still
            // holds the original interface and the saved copy can be dropped.
            inProgrammerToGoMode    = false;
            storeConnectInt         = null;
            Msgs.OutputErrorMessage ( Msgs.GetString ( "PTG_FAILED_TO_CREATE_IMAGE" ) , false);

            Exception ptgEx = ex.getExceptionCause();
            // Only a controller-exception cause is forwarded; any other cause ends with just the
            // error message above.
            if((ptgEx != null) && (ptgEx instanceof RI4ControllerException)) {
                Data.GetRI4ExHandler().HandleControllerException( (RI4ControllerException)ptgEx ); // get exceptionData() that has msg id and create and throw new exception
            }
        }
    }




    @Override
    protected boolean ShouldWeShutDownPower() {
        return false; // PM5 never shuts down power
    }
}
