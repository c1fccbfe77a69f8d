/*
 * Serves as the entry point for the Snap2 tool. On Engage it picks AIce or PK4 mode from the
 * device family, creates the matching delegate and passes it a fresh set of firmware-update
 * settings. It then attaches the delegate and engages it with the same assembly.
 */
package com.microchip.mplab.mdbcore.snap2;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.pk4hybrid.HybridInfo;
import com.microchip.mplab.mdbcore.pk4hybrid.Pk4HybridTooImpl;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4FirmwareUpdateData;
import com.microchip.mplab.mdbcore.snap.SnapToolImpl;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Registered in the NetBeans lookup both as an MDBDebugTool and under its own class, so it can be
 * found either way.
 */
@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = Snap2ToolImpl.class)
})
public class Snap2ToolImpl extends SnapToolImpl {

    @Override
    public void Engage(Assembly assembly) throws PartyException {

        // decide if we are in AICE or PK4 mode.
       xPIC pic = assembly.GetDevice();

       HybridInfo h = new HybridInfo();
       pk4FirmwareUpdateData pud = getCommonFirmwareUpdateData();
       // AVR devices select edbg mode with Snap2ToolAIceBase; every other family selects pk4 mode
       // with Snap2ToolPK4Base. If GetDevice returns null, this line throws NullPointerException.
       if( pic.getFamily().equals(FamilyDefinitions.Family.AVR)){
           selectedTool = Pk4HybridTooImpl.toolType.edbg ;
           h.setToolType(selectedTool);
            ToolPtr = new Snap2ToolAIceBase(h);
            ((Snap2ToolAIceBase)ToolPtr).setCommonFirmwareUpdateData(pud);
       }else{
           selectedTool = Pk4HybridTooImpl.toolType.pk4;
           h.setToolType(selectedTool);
           ToolPtr = new Snap2ToolPK4Base(h);
           ((Snap2ToolPK4Base)ToolPtr).setCommonFirmwareUpdateData(pud);
       }
       // The firmware settings are handed over before Attach and Engage, which the delegate's
       // CreateConnectionHandler relies on to avoid a null fwUpdateData.
       ToolPtr.Attach(notifyProxy, null);
       ToolPtr.Engage(assembly);

    }

    @Override
    protected pk4FirmwareUpdateData getCommonFirmwareUpdateData(){
        pk4FirmwareUpdateData pud = new pk4FirmwareUpdateData();
        // 0x9031 is 36913, the same value Snap2ToolPK4Base gets by parsing "9031" as hex.
        pud.setPidForTheBoot(0x9031);
        pud.setEdbgJamFileAppEntry("snap2_app2");
        pud.setPk4JamFileAppEntry("snap2_app1");
        pud.setjamFileAppPrefix("snap2_app");
        pud.setJamBootFileName("snap2_boot.hex,");
        return pud;
    }

}
