package com.microchip.mplab.mdbcore.pickit2;

import com.microchip.mplab.mdbcore.pickit2.FWScript.MemType;
import com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType;

class DbgCont18J extends DbgCont18F {
  /**
   * DbgCont18J
   */
  public DbgCont18J() {
    super();
  }

  /**
   * RestoreBreakpoints
   *
   * @throws PKException
   */
  @Override
  public void RestoreBreakpoints() throws PKException {
    // Don't want to do this if Physical memory isn't in sync with MemCont stuff. Otherwise nightmarish problems around
    // checking for BreakPoint conflicts if unit was switched from to user to tool. And in any event we are setting
    // the physical area that the m_MemCont stuff is supposed to represent.
    parent.toTarget();

    byte[] RBuf = new byte[64];

    if (!SetShadowBit(true, RBuf)) // Set shadow while the breakpoint registers are written
    {
      throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
    }

    // This family's breakpoint block is 15 bytes starting at 0x0FAB.
    byte[] data = new byte[15];
    parent.getMemory(MemType.MT_EMULATION_REGISTERS).getMemoryModel().GetPhysicalMemory()
        .Read( 0x0FAB, 15, data);
    WriteFileRegistersRaw(0x0FAB, 15, data);

    if (!SetShadowBit(false, RBuf)) // Clear shadow again. Want breakpoints to be in the "real processor" regs
    {
      throw new PKException(PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
    }
  }
}
