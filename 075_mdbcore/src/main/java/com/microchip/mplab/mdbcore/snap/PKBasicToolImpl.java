/*
 * Registers the PICkit Basic as a debug tool. On Engage it always builds a PKBasicToolBase in PK4
 * mode, hands it PICkit Basic firmware update data, attaches the notify proxy and engages it with
 * the assembly. Unlike SnapToolImpl, it never checks the device family.
 */
package com.microchip.mplab.mdbcore.snap;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.debugger.MDBDebugTool;
import com.microchip.mplab.mdbcore.pk4hybrid.HybridInfo;
import com.microchip.mplab.mdbcore.pk4hybrid.pk4FirmwareUpdateData;

import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Tool implementation for PICkit Basic.  Always engages a PKBasicToolBase
 * in PK4 mode.
 *
 */
@ServiceProviders({
    @ServiceProvider(service = MDBDebugTool.class),
    @ServiceProvider(service = PKBasicToolImpl.class)
})
public class PKBasicToolImpl extends SnapToolImpl {

    @Override
    public void Engage(Assembly assembly) throws PartyException {
        selectedTool = toolType.pk4;

        HybridInfo h = new HybridInfo();
        h.setToolType(selectedTool);
        // The update data must be set on the tool before it creates its connection handler, which
        // dereferences it.
        pk4FirmwareUpdateData pud = getCommonFirmwareUpdateData();
        PKBasicToolBase tool = new PKBasicToolBase(h);
        tool.setCommonFirmwareUpdateData(pud);
        ToolPtr = tool;
        ToolPtr.Attach(notifyProxy, null);
        ToolPtr.Engage(assembly);
    }

    @Override
    protected pk4FirmwareUpdateData getCommonFirmwareUpdateData() {
        pk4FirmwareUpdateData pud = new pk4FirmwareUpdateData();
        // 0x9057 is the last of the four PICkit Basic PIDs listed in PKBasicToolBase.
        pud.setPidForTheBoot(0x9057);
        pud.setEdbgJamFileAppEntry("pkbasic_app2");
        pud.setPk4JamFileAppEntry("pkbasic_app1");
        pud.setjamFileAppPrefix("pkbasic_app");
        pud.setJamBootFileName("pkbasic_boot.hex,");
        return pud;
    }
}
