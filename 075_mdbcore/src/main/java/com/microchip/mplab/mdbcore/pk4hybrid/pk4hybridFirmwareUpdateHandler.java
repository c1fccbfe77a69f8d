package com.microchip.mplab.mdbcore.pk4hybrid;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.VersionDesc;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.mdbcore.RI4Tool.FirmwareUpdateHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DbgToolComInterface;

/**
 * Firmware update handler of a hybrid tool: the boot and app names come from the tool's
 * pk4FirmwareUpdateData, and the app's jam entry from the mode the tool runs in. A hybrid tool
 * has boot and app firmware only.
 */
public class pk4hybridFirmwareUpdateHandler extends FirmwareUpdateHandler {

    protected pk4FirmwareUpdateData updateData;
    /** Lowest app version that can switch between the modes. */
    protected VersionDesc minimumSwitchVersion;

    public pk4hybridFirmwareUpdateHandler(RI4DataInterface RIData, RI4ConnectInterface CI, RI4DbgToolComInterface Com, pk4FirmwareUpdateData fwData) {
        super(RIData, CI);
        updateData = fwData;
        // File names are copied from fwData here, so later changes to fwData do not reach boot or
        // app. The app's jam key is set by setSelectedToolType.
        boot.setFileKeyInJam(fwData.getJamBootFileName());
        boot.setFileName(fwData.getBootFileName());
        app.setFileName(fwData.getAppFileName());
        fpga.setToolHasFwType(false);
        fx3.setToolHasFwType(false);
    }

    /** The app's jam key is the entry of the given mode followed by a comma, as jam keys are. */
    public void setSelectedToolType(Pk4HybridTooImpl.toolType type) {
        // Any type other than edbg takes the PK4 entry. An entry "abc" gives the key "abc,", and a
        // null entry gives "null,".
        app.setFileKeyInJam((type == Pk4HybridTooImpl.toolType.edbg
                ? updateData.getEdbgJamFileAppEntry() : updateData.getPk4JamFileAppEntry()) + ",");
    }

    public void setMinimumSwitchVersion(VersionDesc version) {
        minimumSwitchVersion = version;
    }
}
