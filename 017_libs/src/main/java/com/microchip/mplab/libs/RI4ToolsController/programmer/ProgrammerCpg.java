package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.Collection;
import java.util.logging.Level;

/**
 * Programmer for CPG targets.
 * The device operations are carried out by scripts, so this class
 * only drives those scripts.
 */
public class ProgrammerCpg extends ProgrammerEfc6450 {

    // DAP pin output values
    // DAP Command=DAP_SWJ_Pins
    private static final byte DAP_SWJ_PinsOutput_SWCLK_LO = (byte) 0x00;   // Set Clock line to LOW
    /**
     * Each output value uses the same bit as the matching select mask below. A pin changes only
     * when its select bit is set in the same DAP_SWJ_Pins call.
     */
    private static final byte DAP_SWJ_PinsOutput_SWCLK_HI = (byte) 0x01;   // Set Clock line to HIGH
    private static final byte DAP_SWJ_PinsOutput_SWDIO_LO = (byte) 0x00;   // Set Data line to LOW
    private static final byte DAP_SWJ_PinsOutput_SWDIO_HI = (byte) 0x02;   // Set Data line to HIGH
    private static final byte DAP_SWJ_PinsOutput_TDI_LO = (byte) 0x00;     // Set TDI line to LOW
    private static final byte DAP_SWJ_PinsOutput_TDI_HI = (byte) 0x04;     // Set TDI line to HIGH
    private static final byte DAP_SWJ_PinsOutput_TDO_LO = (byte) 0x00;     // Set TDO line to LOW
    private static final byte DAP_SWJ_PinsOutput_TDO_HI = (byte) 0x08;     // Set TDO line to HIGH
    private static final byte DAP_SWJ_PinsOutput_nTRST_LO = (byte) 0x00;   // Set nTRST line to LOW
    private static final byte DAP_SWJ_PinsOutput_nTRST_HI = (byte) 0x20;   // Set nTRST line to HIGH
    private static final byte DAP_SWJ_PinsOutput_nRESET_LO = (byte) 0x00;  // Set nRESET line to LOW
    private static final byte DAP_SWJ_PinsOutput_nRESET_HI = (byte) 0x80;  // Set nRESET line to HIGH
    
    // DAP Wire Configuration Setting
    // DAP Command=DAP_SWJ_Pins
    private static final byte DAP_SWJ_PinsSelect_SWCLK = (byte) 0x01;
    private static final byte DAP_SWJ_PinsSelect_SWDIO = (byte) 0x02;
    private static final byte DAP_SWJ_PinsSelect_TDI = (byte) 0x04;
    private static final byte DAP_SWJ_PinsSelect_TDO = (byte) 0x08;
    private static final byte DAP_SWJ_PinsSelect_nTRST = (byte) 0x20;
    private static final byte DAP_SWJ_PinsSelect_nRESET = (byte) 0x80;
    
    // DAP Pins wait setting
    private static final int DAP_SWJ_PinWait_1000us = 1000;
    /**
     * The longer wait is used only after releasing nRESET, before the pin sequence starts.
     */
    private static final int DAP_SWJ_PinWait_5000us = 5000;
    
    // Check if script is implemented
    private static final String CRC_VERIFY_SCRIPT_NAME = "CRC_Verify_PE";
    /**
     * This flag is overwritten from hasScript at the start of each verify call.
     */
    protected boolean useCRC_Verify_PE = false; // set when the CRC verify script is available
    
    // PE Errors when verifying code
    private static final int PE_RESPONSE_STATUS_PASS = 0x0A;  // Successful operation
    private static final int PE_RESPONSE_STATUS_FAIL = 0x0B;  // Non-succesful operation
    private static final int PE_RESPONSE_STATUS_NACK = 0x0C;  // Unknown command
    private static final int ERROR_INVALID_RANGE = 0x01;
    private static final int ERROR_LENGTH = 0x02;
    private static final int ERROR_INVALID_OPERAND = 0x03;
    private static final int ERROR_ADDRESS_NOT_ALIGNED = 0x04;
    private static final int ERROR_SPI = 0x05;
    private static final int ERROR_FH_PORT = 0x06;
    private static final int ERROR_DEFAULT_ERASE_BC = 0x07;
    private static final int ERROR_FH_ERASE = 0x08;
    private static final int ERROR_FH_BLANK_CHECK = 0x09;
    private static final int ERROR_FH_PROG_REGION = 0x0A;
    private static final int ERROR_FH_CRC_MISMATCH = 0x0B;
    private static final int ERROR_FLASH_NOT_DETECTED = 0x0C;

    
    // minimum value for the time to wait for the CRC verify command to complete:
    protected static final int MIN_CRC_VERIFY_TIMEOUT = 30000;

    public ProgrammerCpg(MainController controller) {
        super(controller);
    }
    
    /**
     * Puts one bit on SWDIO and then drives SWCLK low and back high, leaving the clock high. Each
     * of the three pin writes waits 1000 us.
     */
    private void TMS_LO_bit() throws RI4ControllerException {
        // Set TMS=LO, TDI=XX
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_LO,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // Generate Clock for the above command to take effect
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins", 
                    DAP_SWJ_PinsOutput_SWCLK_LO,
                    DAP_SWJ_PinsSelect_SWCLK,
                    DAP_SWJ_PinWait_1000us);
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins", 
                    DAP_SWJ_PinsOutput_SWCLK_HI,
                    DAP_SWJ_PinsSelect_SWCLK,
                    DAP_SWJ_PinWait_1000us);
        
    }
    
    /**
     * Same low-then-high clock pulse as TMS_LO_bit, with SWDIO driven high.
     */
    private void TMS_HI_bit() throws RI4ControllerException {
        // Set TMS=HI, TDI=XX
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // Generate Clock for the above command to take effect
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins", 
                    DAP_SWJ_PinsOutput_SWCLK_LO,
                    DAP_SWJ_PinsSelect_SWCLK,
                    DAP_SWJ_PinWait_1000us);
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins", 
                    DAP_SWJ_PinsOutput_SWCLK_HI,
                    DAP_SWJ_PinsSelect_SWCLK,
                    DAP_SWJ_PinWait_1000us);
    }
    
    /**
     * Only the TDI pin is selected, so SWDIO keeps whatever level it held last during the clock
     * pulse.
     */
    private void TDI_LO_bit() throws RI4ControllerException {
        // Set TDI=LO, TMS=XX
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_TDI_LO,
                    DAP_SWJ_PinsSelect_TDI,
                    DAP_SWJ_PinWait_1000us);
        // Generate Clock for the above command to take effect
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins", 
                    DAP_SWJ_PinsOutput_SWCLK_LO,
                    DAP_SWJ_PinsSelect_SWCLK,
                    DAP_SWJ_PinWait_1000us);
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins", 
                    DAP_SWJ_PinsOutput_SWCLK_HI,
                    DAP_SWJ_PinsSelect_SWCLK,
                    DAP_SWJ_PinWait_1000us);
    }
    
    /**
     * Only the TDI pin is selected, so SWDIO keeps whatever level it held last during the clock
     * pulse.
     */
    private void TDI_HI_bit() throws RI4ControllerException {
        // Set TDI=HI, TMS=XX
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_TDI_HI,
                    DAP_SWJ_PinsSelect_TDI,
                    DAP_SWJ_PinWait_1000us);
        // Generate Clock for the above command to take effect
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins", 
                    DAP_SWJ_PinsOutput_SWCLK_LO,
                    DAP_SWJ_PinsSelect_SWCLK,
                    DAP_SWJ_PinWait_1000us);
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins", 
                    DAP_SWJ_PinsOutput_SWCLK_HI,
                    DAP_SWJ_PinsSelect_SWCLK,
                    DAP_SWJ_PinWait_1000us);
    }
    
    private void SendBitsTMS(int val, int len) throws RI4ControllerException {
        // Send the lowest 'len' bits of 'val' on TMS, LSB first
        for(int i = 0; i < len; i++) {
            // val is shifted right arithmetically, so a negative val such as 0xFFFFFFFF keeps
            // supplying 1 bits. Only the lowest len bits are ever sent, for any len up to 32.
            if((val & 1) == 1)
                TMS_HI_bit();
            else
                TMS_LO_bit();
            val = val >> 1;
        }
    }
    
    private void SendBitsTDI(int val, int len) throws RI4ControllerException {
        // Send the lowest 'len' bits of 'val' on TDI, LSB first
        for(int i = 0; i < len; i++) {
            // Same bit order as SendBitsTMS: the least significant bit is sent first and the loop
            // ends after len bits. A len of 0 sends nothing.
            if((val & 1) == 1)
                TDI_HI_bit();
            else
                TDI_LO_bit();
            val = val >> 1;
        }
    }
    
   // Bit-bangs a JTAG sequence over the DAP pins (TMS on SWDIO, TCK on SWCLK)
   // after pulsing nRESET, so that SWD can be initialized again.
   private void EnableSWD() throws RI4ControllerException {
        
        // Assert nRESET
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_nRESET_LO,
                    DAP_SWJ_PinsSelect_nRESET, 
                    DAP_SWJ_PinWait_1000us);
        // Release nRESET
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_nRESET_HI,
                    DAP_SWJ_PinsSelect_nRESET, 
                    DAP_SWJ_PinWait_5000us);
        // Set TMS=1 (32 times)
        SendBitsTMS(0xFFFFFFFF, 32);
        // Set TMS=1 (32 times)
        SendBitsTMS(0xFFFFFFFF, 32);
        // Set TMS=0xE73C
        SendBitsTMS(0xE73C, 16);
        // Set TMS=1 (6 times)
        SendBitsTMS(0xFF, 6);
        // Set TMS=0x06 (5 times)
        SendBitsTMS(0x06, 5);

        // Set TDI=1, TDI=0, TDI=1
        TDI_HI_bit();
        TDI_LO_bit();
        TDI_HI_bit();
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // SWDIO was just set high without a clock, so this clock pulse latches TMS=1 together with
        // TDI=1.
        TDI_HI_bit();
        TDI_LO_bit();
        SendBitsTMS(0x01, 3);
        // Set TDI=0x18012 (19 times)
        SendBitsTDI(0x18012, 19);
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // This clock also carries the TMS=1 set just above.
        TDI_HI_bit();
        // Set TDI=0
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_TDI_LO,
                    DAP_SWJ_PinsSelect_TDI,
                    DAP_SWJ_PinWait_1000us);
        // Set TMS=0x0E (6 times)
        SendBitsTMS(0x0E, 6);
        // Set TDI=1 (7 times)
        SendBitsTDI(0xFF, 7);
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // This clock also carries the TMS=1 set just above.
        TDI_HI_bit();
        // Set TDI=0
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_TDI_LO,
                    DAP_SWJ_PinsSelect_TDI,
                    DAP_SWJ_PinWait_1000us);
        SendBitsTMS(0x01, 3);
        SendBitsTMS(0x06, 5);

        // Set TDI=1, TDI=0, TDI=1
        TDI_HI_bit();
        TDI_LO_bit();
        TDI_HI_bit();
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // The clock edge here also carries the TMS=1 set just above. The following TDI_LO_bit is
        // clocked with TMS still high.
        TDI_HI_bit();
        TDI_LO_bit();
        SendBitsTMS(0x01, 3);
        // Set TDI=0x183 (11 times)
        SendBitsTDI(0x183, 11);
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // This clock also carries the TMS=1 set just above.
        TDI_HI_bit();
        // Set TDI=0
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_TDI_LO,
                    DAP_SWJ_PinsSelect_TDI,
                    DAP_SWJ_PinWait_1000us);
        // Set TMS=0 (2 times)
        SendBitsTMS(0x00, 2);
        // Set TMS=0x07 (5 times)
        SendBitsTMS(0x07, 5);
        // Set TDI=1 (7 times)
        SendBitsTDI(0xFF, 7);
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // This clock also carries the TMS=1 set just above.
        TDI_HI_bit();
        // Set TDI=0
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_TDI_LO,
                    DAP_SWJ_PinsSelect_TDI,
                    DAP_SWJ_PinWait_1000us);
        SendBitsTMS(0x01, 3);
        SendBitsTMS(0x06, 5);

        // Set TDI=1, TDI=0, TDI=1
        TDI_HI_bit();
        TDI_LO_bit();
        TDI_HI_bit();
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // This clock also carries the TMS=1 set just above.
        TDI_HI_bit();
        TDI_LO_bit();
        SendBitsTMS(0x01, 3);
        // Set TDI=0x10302 (19 times)
        SendBitsTDI(0x10302, 19);
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // This clock also carries the TMS=1 set just above.
        TDI_HI_bit();
        // Set TDI=0
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_TDI_LO,
                    DAP_SWJ_PinsSelect_TDI,
                    DAP_SWJ_PinWait_1000us);
        // Set TMS=0x0E (6 times)
        SendBitsTMS(0x0E, 6);
        // Set TDI=1 (7 times)
        SendBitsTDI(0xFF, 7);
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // This clock also carries the TMS=1 set just above.
        TDI_HI_bit();
        // Set TDI=0
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_TDI_LO,
                    DAP_SWJ_PinsSelect_TDI,
                    DAP_SWJ_PinWait_1000us);
        SendBitsTMS(0x01, 3);
        SendBitsTMS(0x06, 5);

        // Set TDI=1, TDI=0, TDI=1
        TDI_HI_bit();
        TDI_LO_bit();
        TDI_HI_bit();
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // This clock also carries the TMS=1 set just above.
        TDI_HI_bit();
        TDI_LO_bit();
        SendBitsTMS(0x01, 3);
        // Set TDI=0x10002 (19 times)
        SendBitsTDI(0x10002, 19);
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // This clock also carries the TMS=1 set just above.
        TDI_HI_bit();
        // Set TDI=0
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_TDI_LO,
                    DAP_SWJ_PinsSelect_TDI,
                    DAP_SWJ_PinWait_1000us);
        // Set TMS=0x0E (6 times)
        SendBitsTMS(0x0E, 6);
        // Set TDI=1 (7 times)
        SendBitsTDI(0xFF, 7);
        // Set TMS=1
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_SWDIO_HI,
                    DAP_SWJ_PinsSelect_SWDIO,
                    DAP_SWJ_PinWait_1000us);
        // This clock also carries the TMS=1 set just above.
        TDI_HI_bit();
        // Set TDI=0
        commands.runScript((byte) 0x00, "DAP_SWJ_Pins",
                    DAP_SWJ_PinsOutput_TDI_LO,
                    DAP_SWJ_PinsSelect_TDI,
                    DAP_SWJ_PinWait_1000us);
        // Set TMS=1 (6 times)
        SendBitsTMS(0xFF, 6);
    }
    
    @Override
    public void init() throws RI4ControllerException {
        logger.entering(Level.CONFIG,"ProgrammerCpg","init");
        
        try
        {
            commands.runScript((byte) 0x00, "InitSWD");
        }
        catch(RI4ControllerException ex)
        {
            // Only status 0x100 from the failed InitSWD triggers the pin sequence and a single
            // retry; any other status rethrows the original exception. If the retry fails, its
            // exception propagates and the state is never set to initialized.
            if(commands.getLastResult().getStatus() == 0x100)
            {
                // Enable SWD through the pin sequence
                EnableSWD();

                // *** RETRY the connection
                commands.runScript((byte)0x00,"InitSWD");
            }
            else
                throw ex;
        }
        // This is reached only after InitSWD has succeeded, either on the first try or on the
        // retry.
        setStateInitialized();
        logger.exiting(Level.CONFIG, "ProgrammerCpg","init");
    }  

    /**
     * Transfer optimization is not currently used.
     * @param transfers 
     */
    @Override
    public Collection<TransferInfo> optimizeTransferOrder(Collection<TransferInfo> transfers) {
        // do nothing
        return transfers;
    }

    @Override
    public void programRAM(TransferInfo transfer) throws RI4ControllerException {
        // The same length is used both as the download count and as a script argument.
        int length = getLength(transfer);
        commands.runScriptWithDownload((byte) 0x00, "WriteProgmem", transfer.Data, (int) transfer.StartAddr,length);
    }

    @Override
    public void readRAM(TransferInfo transfer) throws RI4ControllerException {
        int length = getLength(transfer);
        // The length is passed twice: once as the upload size and once as a script argument.
        byte[] readBuf = commands.runScriptWithUpload((byte) 0x00, "ReadProgmem", length, (int) transfer.StartAddr, length);
        // Copies readBuf.length bytes, so transfer.Data must be at least as long as what the
        // ReadProgmem upload returns, or arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(readBuf, 0, transfer.Data, 0, readBuf.length);
    }

    /**
     * Verifies the given transfer.
     * For program memory the CRC_Verify_PE script is used when it is
     * available and the Programmer Executive responds; otherwise the
     * verification of the superclass is used.
     *
     * @param transfer Data to be verified
     * @return true if device reports that it's programmed correctly to memory
     * @throws RI4ControllerException 
     */
    @Override
    public boolean verify(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG,"ProgrammerCPG","verify");
        boolean res = false;
        boolean isPgmMem = transfer.Type.equals(MemoryTypes.Type.Pgm);
        
        int memorySize = transfer.Data.length;
        // Example: 100000 bytes gives 100000 * 0.006 = 600 ms on top of the 30000 ms minimum, so
        // 30600 ms; an empty transfer still waits the full 30000 ms.
        int delayTime_ms = (int) (memorySize*.006) + MIN_CRC_VERIFY_TIMEOUT;   // timeout grows with the data size

        // The script check runs on every verify, so the flag always reflects the script set loaded
        // at this moment rather than a value cached from an earlier call.
        useCRC_Verify_PE = commands.hasScript(CRC_VERIFY_SCRIPT_NAME);
        // Order matters: the PE connect test runs a script on the target, and it runs only for
        // program memory with the CRC script present. Any other memory type, or a PE that does not
        // answer PASS, falls back to the superclass verify.
        if (isPgmMem && useCRC_Verify_PE && testCPG_PE_Connect()) {
            logger.log(Level.CONFIG,"using CRC_Verify_PE script");
            // The true flag and 8 ask for an 8-byte reply; the log below reads two 4-byte values
            // at offsets 0 and 4 from it, so the reply must be at least 8 bytes long.
            commands.runScriptBasic((byte) 0x00, CRC_VERIFY_SCRIPT_NAME,
                    delayTime_ms, true, 8);
            CommandResult cr = commands.getLastResult();
            byte[] readbuf = cr.getData();
            logger.log(Level.FINEST, "[ProgrammerEfc6450] CRC_Verify_PE response: " + 
                    Integer.toHexString(helper.ExtractIntFromBuffer(readbuf,0, true)) + " " +
                    Integer.toHexString(helper.ExtractIntFromBuffer(readbuf,4, true)));
            
            // readbuf[1] holds the PE status, readbuf[2] the error code on failure
            if (readbuf[1] == PE_RESPONSE_STATUS_PASS) {
                res = true;
            } else {
                // PE_RESPONSE_STATUS_PASS and ERROR_FH_PROG_REGION share 0x0A, and
                // PE_RESPONSE_STATUS_FAIL and ERROR_FH_CRC_MISMATCH share 0x0B. The status byte
                // and the error byte must therefore be read from their own offsets.
                if (readbuf[1] == PE_RESPONSE_STATUS_FAIL) {
                    if (readbuf[2] == ERROR_INVALID_RANGE)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_INVALID_RANGE status: Invalid Memory Range");
                    else if (readbuf[2] == ERROR_LENGTH)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_LENGTH status: The Length field specified is not valid");
                    else if (readbuf[2] == ERROR_INVALID_OPERAND)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_INVALID_OPERAND status: The operand specified in the command is invalid");
                    else if (readbuf[2] == ERROR_ADDRESS_NOT_ALIGNED)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_ADDRESS_NOT_ALIGNED status: The address is not aligned");
                    else if (readbuf[2] == ERROR_SPI)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_SPI status: SPI related failure");
                    else if (readbuf[2] == ERROR_FH_PORT)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_FH_PORT status: Invalid port selection");
                    else if (readbuf[2] == ERROR_DEFAULT_ERASE_BC)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_DEFAULT_ERASE_BC status: Default erase and blank check fail for flash header validation failure");
                    else if (readbuf[2] == ERROR_FH_ERASE)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_FH_ERASE status: Erase sequence fail");
                    else if (readbuf[2] == ERROR_FH_BLANK_CHECK)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_FH_BLANK_CHECK status: Blank check sequence fail");
                    else if (readbuf[2] == ERROR_FH_PROG_REGION)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_FH_PROG_REGION status: Programming regions invalid");
                    else if (readbuf[2] == ERROR_FH_CRC_MISMATCH)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_FH_CRC_MISMATCH status: CRC Mismatch");
                    else if (readbuf[2] == ERROR_FLASH_NOT_DETECTED)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned ERROR_FLASH_NOT_DETECTED status: SPI flash not detected");
                    else
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned an invalid status");
                } else {
                    // Any status other than PASS, FAIL or NACK ends up in the generic
                    // invalid-status exception.
                    if (readbuf[1] == PE_RESPONSE_STATUS_NACK)
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned PE_RESPONSE_STATUS_NACK status - command not known");
                    else
                        throw new RI4ControllerException(RI4EnumExceptions.FatalError,"CRC Verify returned an invalid status");
                }
            }
        } else {
            res = super.verify(transfer);            
        }
        logger.exiting(Level.CONFIG,"ProgrammerCPG",String.format("verify, res = %s",Boolean.toString(res)));
        return res;
    }

    /**
     * Test the CPG PE connection.
     * 
     * @return true if the PE connection test returned PASS
     * otherwise false
     * @throws RI4ControllerException
     */
    private boolean testCPG_PE_Connect() throws RI4ControllerException {
        boolean retVal = false;

        logger.entering(Level.CONFIG, "ProgrammerCPG_PE", "testPEConnect");
        byte[] responseBuf = commands.runScriptWithUpload((byte) 0x00, "testPEConnect", 16);
        // Only byte 1 of the 16-byte upload is checked, and only PASS counts as connected.
        switch(responseBuf[1])
        {
            case PE_RESPONSE_STATUS_PASS:
                  retVal = true;
                  break;

        }
        logger.exiting(Level.CONFIG,"ProgrammerCPG_PE","testCPG_PE_Connect");

         return retVal;
    }
}
