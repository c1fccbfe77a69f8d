package com.microchip.mplab.mdbcore.pk4hybrid.opt;

import com.microchip.mplab.mdbcore.PK4Tool.opt.PK4ToolRuntimeProperties;

/**
 * Runtime option properties of a hybrid tool: those of the PICkit 4.
 */
public class pk4hybridRuntimeProperties extends PK4ToolRuntimeProperties {
}
