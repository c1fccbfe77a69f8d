package com.microchip.mplab.mdbcore.pickit2;

import java.util.logging.Level;

/**
 * Midrange controller variant with a single breakpoint kept in emulation registers 0x97 (high
 * bits) and 0x98 (low byte).
 */
class DbgCont16F716 extends DbgContMidrange
{
    public DbgCont16F716()
    {
    }

    @Override
    public void BasicRestoreBreakpoints(boolean useControlPointMediator) throws PKException
    {
        int ComOff = 0; // WBuf offset
        byte[] RBuf = new byte[64];
        byte[] WBuf = new byte[64];

        long addressWithBreakPoint = -1;

        if (useControlPointMediator == true)
        {
            parent.toTarget();
            // Only 3 high bits are kept, so the address is 11 bits: high 0x05 and low 0x3A give
            // 0x53A.
            int addressWithBreakPointHigh = parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0x97) & 0x07;
            int addressWithBreakPointLow  = parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).GetWord(0x98) & 0xff;
            addressWithBreakPoint  = (addressWithBreakPointHigh<<8) | addressWithBreakPointLow;
        }
        else
        {
            addressWithBreakPoint = m_BPAddress;
        }

        if (EnterDebugMode(false))
        {
            logger.log(Level.FINE, "     -- Set/Restore Breakpoints --");
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue(); // Clear low level Upload buffer
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue(); // Clear low level Download buffer

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue(); // Load commands and Address into Download Buffer
            // The 8 bytes are two address-and-value pairs for the file write script: 0x97 takes
            // the high byte and 0x98 takes the low byte of the address.
            WBuf[ComOff++] = 0x08; // Number of bytes to buffer
            WBuf[ComOff++] = (byte) 0x97;
            WBuf[ComOff++] = 0x00;
            WBuf[ComOff++] = 0x02;
            WBuf[ComOff++] = 0x00;
            WBuf[ComOff++] = (byte) (helper.unsignedShiftRight((int) addressWithBreakPoint, 8) & 0xFF);
            WBuf[ComOff++] = 0x01;
            WBuf[ComOff++] = 0x00;
            WBuf[ComOff++] = (byte) (addressWithBreakPoint & 0xFF);

            WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue(); // Run debug file register write script
            WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_WR);
            WBuf[ComOff++] = 1; // Number of times to run script

            // Transfer data from local upload buffer to download buffer
            WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue(); // Transfer data

            // Send commands to Pk2Cmd
            api.customAlgorithm(WBuf, ComOff, RBuf);
            // A reply of 0x01 followed by 0x04 is taken as success; any other reply goes to
            // checkDebugErrorReturn.
            if (   ((RBuf[0] & 0xFF) == 0x01)
                && ((RBuf[1] & 0xFF) == 0x04)
               )
            {
                return;
            }
            api.checkDebugErrorReturn(RBuf);
        }
    }

    @Override
    public void Reset() throws PKException
    {
        long CurBPAddr = 0;
        displayer.display(Displayer.DisplayMessage.IDS_STR_RESETTING);
        EnterDebugMode(true);
        // store the breakpoint
        CurBPAddr = m_BPAddress;
        // remove current breakpoints
        m_BPAddress = 0;
        // restore breakpoints to clear current breakpoint from hardware
        RestoreBreakpoints();
        // now toggle the reset pin
        api.setMCLR(Enums.MCLRState.MS_VLL);  // Hold the target in reset.
        // Holding reset and then releasing it with 100 ms waits lets the target restart cleanly
        // before debug mode is entered again.
        helper.sleep(100); // Allow reset to settle on target
        api.setMCLR(Enums.MCLRState.MS_VDD);  // Release reset.
        helper.sleep(100); // Allow target to recover
        // re-enter debug mode
        EnterDebugMode(true);
        // restore the stored breakpoint address
        m_BPAddress = CurBPAddr;
        displayer.display(Displayer.DisplayMessage.IDS_STR_PK_READY);
    }
}
