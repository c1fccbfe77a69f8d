/*
 * Registers MPLAB SNAP as a debug tool and, on Engage, picks the hybrid mode from the device. A
 * non-AVR device, or removeHybrid set, gives a PK4-mode SnapToolPK4Base, while an AVR device gives
 * an EDBG-mode SnapToolAIceBase. Either base gets the same SNAP firmware update data, is attached
 * to the notify proxy and is then engaged with the assembly.
 */
package com.microchip.mplab.mdbcore.snap;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.pk4hybrid.HybridInfo;
import com.microchip.mplab.mdbcore.pk4hybrid.Pk4HybridTooImpl;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4FirmwareUpdateData;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = SnapToolImpl.class)
})
public class SnapToolImpl extends Pk4HybridTooImpl {
    
    @Override
    public void Engage(Assembly assembly) throws PartyException {
        xPIC pic = assembly.GetDevice();
        
        HybridInfo h = new HybridInfo();
        
        pk4FirmwareUpdateData pud = getCommonFirmwareUpdateData();
        
        
        // For example, a PIC device with removeHybrid false takes the pk4 branch, while an AVR
        // device with removeHybrid false takes the edbg branch.
        if(removeHybrid || !pic.getFamily().equals(FamilyDefinitions.Family.AVR)) {
            selectedTool = toolType.pk4;
            h.setToolType(selectedTool);
            ToolPtr = new SnapToolPK4Base(h);
            ((SnapToolPK4Base)ToolPtr).setCommonFirmwareUpdateData(pud);
        } else {
            selectedTool = toolType.edbg;
            h.setToolType(selectedTool);
            ToolPtr = new SnapToolAIceBase(h);
            ((SnapToolAIceBase)ToolPtr).setCommonFirmwareUpdateData(pud);
        }
       

        ToolPtr.Attach(notifyProxy, null);
        ToolPtr.Engage(assembly);
    }

    protected pk4FirmwareUpdateData getCommonFirmwareUpdateData() {
        pk4FirmwareUpdateData pud = new pk4FirmwareUpdateData();
        // 0x9019 is one of the PIDs listed by SnapToolAIceBase.getToolPids.
        pud.setPidForTheBoot(0x9019);
        pud.setEdbgJamFileAppEntry("snap_app2");
        pud.setPk4JamFileAppEntry("snap_app1");
        pud.setjamFileAppPrefix("snap_app");
        pud.setJamBootFileName("snap_boot.hex,");
        return pud;
    }
}
