/*
 * Sets up the ProgrammerEfc6450 flow for this controller by setting its control register address,
 * command key and SSB command after the parent constructor, with security-bit setting off.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;

/**
 * Drives devices with NVMCTRLU2207 peripheral
 */
public class ProgrammerNvmctrlU2207 extends ProgrammerEfc6450 {

    public ProgrammerNvmctrlU2207(MainController controller) {
        super(controller);
        NVMCTRL_CTRL_ADDR = 0x41004000;
        NVMCTRL_CTRL_CMDEX_KEY = 0xA5;
        NVMCTRL_CTRL_CMD_SSB = 0x45;
        SetSecurityBit = false;
        SSB_ADDR_MAGIC_OFFSET = NVMCTRL_CTRL_ADDR;

    }

}
