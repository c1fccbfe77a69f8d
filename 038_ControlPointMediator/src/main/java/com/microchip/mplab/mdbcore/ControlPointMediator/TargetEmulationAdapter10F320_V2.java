/*
 * Inherits all TargetEmulationAdapter727V2 behaviour; its constructor only overwrites four
 * inherited address fields.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public class TargetEmulationAdapter10F320_V2 extends TargetEmulationAdapter727V2 {
    public TargetEmulationAdapter10F320_V2() {
        IK_BG_GL0_CNT_START = 0x90l;
        TCKBUG_ADDR = 0xB1l;
        DLDY_ADDR = 0xB6l;
        CAP_ADDR = 0xB7l;
    }
}
