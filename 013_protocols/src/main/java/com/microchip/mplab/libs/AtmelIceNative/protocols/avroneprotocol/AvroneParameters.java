package com.microchip.mplab.libs.AtmelIceNative.protocols.avroneprotocol;

/**
 * ICE3 Parameter list<br>
 * support parameter<br>
 * AvroneParameters.PAR_VTARGET = 0x00<br>
 * AvroneParameters.PAR_E_TRS_VOLTAGE = 0x01<br>
 * AvroneParameters.PAR_E_TRS_CURRENT = 0x02<br>
 * AvroneParameters.PAR_E3V3_CURRENT = 0x03<br>
 * AvroneParameters.PAR_T_SUP_CURRENT = 0x04<br>
 * AvroneParameters.PAR_T_SUP_VOLTAGE = 0x05<br>
 * AvroneParameters.PAR_POWER_GOOD = 0x06<br>
 * AvroneParameters.PAR_RUN_LED = 0x07<br>
 * AvroneParameters.PAR_EXT_RESET = 0x08<br>
 * AvroneParameters.PAR_NTRST = 0x09<br>
 * AvroneParameters.PAR_EVTI = 0x0A<br>
 * AvroneParameters.PAR_USB_REV_ID = 0x10<br>
 * AvroneParameters.PAR_USB_SPEED = 0x11<br>
 * AvroneParameters.PAR_USB_DATA_TOGGLE = 0x12<br>
 * AvroneParameters.PAR_USB_CONTROL = 0x13<br> 
 * AvroneParameters.PAR_MAX_PAYLOAD = 0x14<br>
 * AvroneParameters.MAX_PAYLOAD_HS = 0x08<br>
 * AvroneParameters.MAX_PAYLOAD_FS = 0x05<br>
 * AvroneParameters.PAR_ENABLE_IDR = 0x20<br>
 * AvroneParameters.PAR_TIMERS_RUNNING = 0x26<br>
 * AvroneParameters.PAR_USE_EXTERNAL_RESET = 0x27<br>
 * AvroneParameters.PAR_DISABLE_DATABP_DURING_RESET = 0x28<br>
 * AvroneParameters.PAR_NO_STACK_POINTER = 0x29<br>
 * AvroneParameters.PAR_TCLK_FAST = 0x30<br>
 * AvroneParameters.PAR_TCLK_SLOW = 0x31<br>
 * AvroneParameters.PAR_CURRENT_CLOCK = 0x32<br>
 * AvroneParameters.PAR_CLOCK_SETTING_OCT_DAC = 0x33<br> 
 * AvroneParameters.PAR_DW_CLOCK_DIVIDER = 0x34<br>
 * AvroneParameters.PAR_POLLING_INTERVAL = 0x35<br>
 * AvroneParameters.PAR_MAIN_PC = 0x50<br>
 * AvroneParameters.PAR_TARGET_RUNNING = 0x51<br>
 * AvroneParameters.PAR_EMULATOR_MODE = 0x52<br>
 * AvroneParameters.PAR_TARGET_OSC = 0x80<br>
 * AvroneParameters.PAR_DEV_CLR = 0x81<br>
 * AvroneParameters.PAR_FPGA_RESET = 0x82<br>
 * AvroneParameters.PAR_PLL_LOCKED = 0x83<br>
 * AvroneParameters.PAR_PLL_ARESET = 0x84<br>
 * AvroneParameters.PAR_TGT_CLK_ENABLE = 0x85<br>
 * AvroneParameters.PAR_SYS_CLK_ENABLE = 0x86<br>
 * AvroneParameters.PAR_FPGA_CONF_DONE = 0x87<br>
 * AvroneParameters.PAR_TEST_PARAMETER1 = 0x88<br>
 * AvroneParameters.PAR_TEST_PARAMETER2 = 0x89<br>
 * AvroneParameters.PAR_FORCE_FAILURES = 0x8A<br>
 * AvroneParameters.PAR_ENABLE_GND = 0x8B<br>
 * AvroneParameters.PAR_ENABLE_ADC = 0x8C<br>
 * AvroneParameters.PAR_MIN_VOLTAGE = 0x8D<br>
 * 
 */
public final class AvroneParameters {

  // Context 0 (MCU)
    
  public final static int PAR_VTARGET = 0x00;
  /**
   * Parameter IDs are only unique within a context, so the correct context from AvroneContexts
   * must be sent with each.
   */
  public final static int PAR_E_TRS_VOLTAGE = 0x01;
  public final static int PAR_E_TRS_CURRENT = 0x02;
  public final static int PAR_E3V3_CURRENT = 0x03;
  public final static int PAR_T_SUP_CURRENT = 0x04;
  public final static int PAR_T_SUP_VOLTAGE = 0x05;
  public final static int PAR_POWER_GOOD = 0x06;
  public final static int PAR_RUN_LED = 0x07;
  public final static int PAR_EXT_RESET = 0x08;
  public final static int PAR_NTRST = 0x09;
  public final static int PAR_EVTI = 0x0A;

  // Context 3 (Usb)

  public final static int PAR_USB_REV_ID = 0x10;
  /**
   * USB parameters from 0x10 to 0x14.
   */
  public final static int PAR_USB_SPEED = 0x11;
  public final static int PAR_USB_DATA_TOGGLE = 0x12;
  public final static int PAR_USB_CONTROL = 0x13;
  public final static int PAR_MAX_PAYLOAD = 0x14;

  /**
   * These two are values of PAR_MAX_PAYLOAD, not parameter IDs: 0x08 for high speed and 0x05 for
   * full speed.
   */
  public final static int MAX_PAYLOAD_HS = 0x08;
  public final static int MAX_PAYLOAD_FS = 0x05;

  // Context 8/3 (Housekeeping)

  public final static int PAR_ENABLE_IDR = 0x20;
  /**
   * IDs 0x21 to 0x25 are unused in this group.
   */
  public final static int PAR_TIMERS_RUNNING =  0x26;
  public final static int PAR_USE_EXTERNAL_RESET = 0x27;
  public final static int PAR_DISABLE_DATABP_DURING_RESET = 0x28;
  public final static int PAR_NO_STACK_POINTER = 0x29;

  // Context 9 (Target specific information)

  public final static int PAR_TCLK_FAST = 0x30;
  /**
   * Target clock parameters; CURRENT_CLOCK uses a value from AvroneClocks.
   */
  public final static int PAR_TCLK_SLOW = 0x31;
  public final static int PAR_CURRENT_CLOCK = 0x32;
  public final static int PAR_CLOCK_SETTING_OCT_DAC = 0x33;
  public final static int PAR_DW_CLOCK_DIVIDER = 0x34;
  /**
   * Set together with a value from AvronePollingModes.
   */
  public final static int PAR_POLLING_INTERVAL = 0x35;
  
  // Context 8/2 C housekeeping or target specific information

  public final static int PAR_MAIN_PC = 0x50;
  /**
   * Answered with a value from AvroneTargetMcuStates.
   */
  public final static int PAR_TARGET_RUNNING = 0x51; 
  /**
   * Its value is one of the AvroneEmulatorModes.
   */
  public final static int PAR_EMULATOR_MODE = 0x52;
  
  // Hardware context
  
  public final static int PAR_TARGET_OSC = 0x80;
  /**
   * Hardware-context parameters run contiguously from 0x80 to 0x8D.
   */
  public final static int PAR_DEV_CLR = 0x81;
  public final static int PAR_FPGA_RESET = 0x82;
  public final static int PAR_PLL_LOCKED = 0x83;
  public final static int PAR_PLL_ARESET = 0x84;
  public final static int PAR_TGT_CLK_ENABLE = 0x85;
  public final static int PAR_SYS_CLK_ENABLE = 0x86;
  public final static int PAR_FPGA_CONF_DONE = 0x87;
  public final static int PAR_TEST_PARAMETER1 = 0x88;
  public final static int PAR_TEST_PARAMETER2 = 0x89;
  /**
   * Test and failure parameters share the hardware range with the clock and FPGA controls.
   */
  public final static int PAR_FORCE_FAILURES = 0x8A;
  public final static int PAR_ENABLE_GND = 0x8B;
  public final static int PAR_ENABLE_ADC = 0x8C;
  /**
   * This is the highest parameter ID defined; the list in the class comment must be updated
   * alongside it.
   */
  public final static int PAR_MIN_VOLTAGE = 0x8D;
  

}
