/*
 * Describes a tool pack by fixed vendor, group and class values plus a sub-identifier chosen by
 * the caller. Only the sub-identifier differs between instances.
 */
package com.microchip.mplab.libs.toolpacksupport;

import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPack;

public class MicrochipToolPackImpl implements ToolPack {
    
    public static final String TOOL_PACK_VENDOR_MCHP = "Microchip";
    public static final String TOOL_PACK_CGROUP_MCHP = "MPLABX";
    public static final String TOOL_PACK_CCLASS = "ToolFirmware";
    
    private String cVendor;
    private String cClass;
    private String cGroup;
    private String cSub;
    private String cVersion;
    
    /**
     * cSub is the only value ToolPackReleaseFinderImpl compares against when it selects support
     * entries for a tool pack.
     */
    public MicrochipToolPackImpl(String cSub) {
        this.cGroup = TOOL_PACK_CGROUP_MCHP;
        this.cVendor = TOOL_PACK_VENDOR_MCHP;
        this.cClass = TOOL_PACK_CCLASS;
        this.cSub = cSub;
    }

    @Override
    public String getCVendor() {
        return cVendor;
    }

    @Override
    public String getCClass() {
        return cClass;
    }

    @Override
    public String getCGroup() {
        return cGroup;
    }

    @Override
    public String getCSub() {
        return cSub;
    }
    
}
