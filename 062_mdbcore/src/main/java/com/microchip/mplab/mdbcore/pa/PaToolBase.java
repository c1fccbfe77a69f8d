/*
 * Debug-tool service that reuses the Pm5 tool base, marks its type as pa and swaps in PA-specific
 * controller providers. getInitInterfaceProvider wraps the parent's init provider and keeps it in
 * rawInitProvider, which BlankCheckTarget later uses to select every adapter, so it must have run
 * before a blank check. ProgramTarget either hands programming of the active image to the service
 * queries or defers to the parent's program flow.
 */
package com.microchip.mplab.mdbcore.pa;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4Com;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonToolException;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.pa.controller.PaRI4InitInterfaceProvider;
import com.microchip.mplab.mdbcore.pm5.Pm5ToolBase;
import com.microchip.mplab.mdbcore.pm5.data.Pm5DataProvider;
import com.microchip.mplab.mdbcore.pm5.service.utils.ServiceQueryException;

import java.util.Arrays;

import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = PaToolBase.class)
})
public class PaToolBase extends Pm5ToolBase {

    public PaToolBase() {
        // Set in the constructor so inherited code that branches on the tool type treats this
        // instance as a PA tool.
        type = Pm5ToolBase.toolType.pa;
    }

    @Override
    protected RI4InitInterface getInitInterfaceProvider() throws Exception {
        // Com is cast to RI4Com to read the serial number and IP address, so any other Com type
        // raises ClassCastException here. The parent's provider is passed in to be wrapped, and
        // messages go out through a MessageOutputProvider around Msgs.
        rawInitProvider = new PaRI4InitInterfaceProvider(super.getInitInterfaceProvider(),
                                                         serviceCom,
                                                         ((RI4Com)Com).getToolSerialNumber(),
                                                         ((RI4Com)Com).getIPAddress(),
                                                         new MessageOutputProvider(Msgs),
                                                         cData,
                                                         serviceQeriesProvider);

        return rawInitProvider;
    }
    
    @Override
    public boolean ProgramTarget(Debugger.PROGRAM_OPERATION op) throws MDBCommonToolException {
        // When the active-image flag is set, the service programs this tool's serial number alone
        // and the parent's program flow is skipped; op is not used on this path.
        if (((Pm5DataProvider)Data).getProgramActiveImage()) {
            try {
                Msgs.OutputMessage(Msgs.GetString("PROGRAMMING_ACTIVE_IMAGE"), true);
                
                serviceQeriesProvider.programUnits("", Arrays.asList(Com.getToolSerialNumber()));
            } catch (ServiceQueryException ex) {
                Msgs.OutputErrorMessage(ex.getErrorMessage(), false);
                // The service's own message has already been printed, so the thrown exception
                // carries empty text and only the FAILED code.
                throw new MDBCommonToolException("", MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
            }

            Msgs.OutputMessage(Msgs.GetString("PROGRAM_COMPLETE"), false);        
            
            return true;
        }
        
        return super.ProgramTarget(op);
    }
    
    @Override
    public boolean BlankCheckTarget() throws MDBCommonToolException {
        boolean retVal = true;
        boolean notified = false;
        boolean began = BeginOperation(true);
        try {
            // If BeginOperation returns false, nothing runs and the method returns false.
            if (began) {
                // Selects every adapter with the "all" selector before the blank check runs.
                rawInitProvider.getRawPtgProvider().setSelectedPaSerialNum("all");
                Msgs.KeyOutputStandardMessage("BLANK_CHECKING", false);
                notified = true;
                PgmHndlr.BlankCheckDevice();
            }
        } catch (RIExceptions RIEx) {
            retVal = false;
            OutputErrorMessage(RIEx);
            if (RIEx.HasMDBException())
                throw RIEx.GetMDBException();
            else
                throw new MDBCommonToolException("", MDBCommonToolException.eCommonToolExceptionErrors.FAILED);
        } finally {
            // EndOperation pairs only with a successful BeginOperation, and it still runs when an
            // exception is rethrown.
            if (began) {
                EndOperation();
            }
        }
        return retVal && began;
    }    
}
