package com.microchip.mplab.mdbcore.PK4Tool.opt;

import com.microchip.mplab.mdbcore.RI4Tool.opt.RI4ToolRuntimeProperties;

import java.util.ArrayList;

public class PK4ToolRuntimeProperties extends RI4ToolRuntimeProperties {

    /**
     * Vdd limits come from the device and from PK4 tool specs, not from the RI4 defaults.
     */
    @Override
    protected ArrayList<Float> getMinAndMaxVdd() {
        return new ArrayList<Float>(PK4VoltageLevelValidator.getMinAndMaxVdd(getPic()));
    }

}
