/*
 * Supplies the PICkit 3 parts to the RIDbgToolManager framework through factory overrides: the
 * base tool, messages, data, communication and command objects, and the family class. The
 * annotations register this class in the NetBeans lookup under both MDBDebugTool and its own type.
 */
package com.microchip.mplab.mdbcore.PICKit3Tool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.RealICETool.RIData;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolComInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCommandInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolManager;
import com.microchip.mplab.mdbcore.RealICETool.RIFamilyBase;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.io.FileNotFoundException;

import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = PICkit3DbgToolManager.class)
})
public class PICkit3DbgToolManager extends RIDbgToolManager {
    //factory methods
    @Override
    protected PICkit3DbgToolBase GetBaseTool(RIDbgToolCommandInterface Commands,
                            RIMessagesInterface Msgs, RIResourceAssemblerInterface ResAssm) {
        return new PICkit3DbgToolBase(Commands, Msgs, ResAssm);
    }
    
    @Override
        protected RIMessagesInterface GetMessages() throws FileNotFoundException {
        return new PICkit3Messages("");
    }

    @Override
    protected RIData CreateDatabase(FamilyDefinitions.SubFamily subFamily) {
        // subFamily is not used; the data object is built from the session's device name, the
        // messages and the session itself.
        return new PICkit3Data(RISession.GetDeviceName(), Msgs, RISession);
    }
    
    @Override
    protected RIDbgToolComInterface CreateCom(RIMessagesInterface Msgs, int Size) {
        // Size is not passed on; the com object gets only ComTool and the messages.
        return new PK3DbgToolCom(ComTool, Msgs);
    }
    
    @Override
    protected RIFamilyBase CreateFamilyClass(FamilyDefinitions.SubFamily subFamily) throws RIExceptions {
        RIFamilyBase Family;
        // PIC32 targets get PK3DaytonaFamily; every other subfamily uses whatever the base manager
        // creates.
        if (subFamily == FamilyDefinitions.SubFamily.PIC32) {
            Family = new PK3DaytonaFamily();
        } else {
            Family = super.CreateFamilyClass(subFamily);
        }
        return Family;
    }
    
    @Override
    protected RIDbgToolCommandInterface CreateCommands(RIDbgToolComInterface ComInterface,
                                                                RIMessagesInterface Messages) {
        return new PICkit3DbgToolCommands(ComInterface, Messages);
    }

    @Override
    protected void OverrideVariables() {
        // Replaces the base special-instructions file name with the PICkit 3 one.
        SpecialInstructionININame = "PK3SpecialInstructions.ini";
    }
}
