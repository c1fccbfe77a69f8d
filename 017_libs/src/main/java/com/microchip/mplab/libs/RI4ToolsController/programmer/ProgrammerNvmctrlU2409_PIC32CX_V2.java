/*
 * Adapts ProgrammerEfc6450 for eFuse OTP configuration. Writes pass transfer.Data to the
 * WriteEfuse script unchanged. Reads upload the whole OTP region, rewrite the anti-rollback and
 * life-cycle counter bytes from a count into runs of set bits, then copy out the requested slice.
 * Offsets into the uploaded buffer come from masking device addresses with ADDRESS_MASK.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.logging.Level;

public class ProgrammerNvmctrlU2409_PIC32CX_V2 extends ProgrammerEfc6450 {
    /**
     * Keeps the low nine bits, an offset within a 512-byte window: 0x210 & 0x1FF = 0x10.
     */
    private static final int ADDRESS_MASK = 0x1FF;

    public ProgrammerNvmctrlU2409_PIC32CX_V2(MainController controller){
        super(controller);
    }

    @Override
    public void readOtpConfig(TransferInfo transfer) throws RI4ControllerException {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        long otp_efuse_start_address = devInfo.getMemInfo()[MemoryTypes.Type.OTPConfig.ordinal()].getStartAddr();
        long otp_efuse_end_address =  devInfo.getMemInfo()[MemoryTypes.Type.OTPConfig.ordinal()].getEndAddr();
        long antirollback_start_address = devInfo.getConfigOverride("ANTIROLLBACKCOUNTER0").getAddress();
        long lifecycle_start_address = devInfo.getConfigOverride("LIFECYCLECOUNTER0").getAddress();
        // The end address is inclusive, hence the +1.
        int otp_len = (int)otp_efuse_end_address - (int)otp_efuse_start_address+1;

        int lifecycle_start_pos =(int)lifecycle_start_address & ADDRESS_MASK;
        int antilock_start_pos = (int)antirollback_start_address & ADDRESS_MASK;

        logger.log(Level.CONFIG, String.format("readOTPConfig, address = 0x%x, length = 0x%x", start, len));

        byte[] read = commands.runScriptWithUpload(0, "ReadEfuse",otp_len, (int)otp_efuse_start_address, otp_len);
        // The requested start is masked the same way so it indexes the uploaded buffer rather than
        // the device address space.
        start = start & ADDRESS_MASK;

        int antilock_counter = Byte.toUnsignedInt(read[antilock_start_pos]);
        // A zero count is left as is; the anti-rollback counter is expanded before the life-cycle
        // counter byte is read.
        if (antilock_counter != 0){
            updated_counter_convert_bits2bytes(read, antilock_counter, antilock_start_pos);
        }

        int lifecycle_counter = Byte.toUnsignedInt(read[lifecycle_start_pos]);
        if (lifecycle_counter != 0){
            updated_counter_convert_bits2bytes(read,lifecycle_counter, lifecycle_start_pos);
        }
        System.arraycopy(read, (int) start, transfer.Data, 0, len);
    }

    /**
     * Writes size set bits from position onward, eight per byte: size 10 writes 0xFF then 0x03; a
     * multiple of eight, such as 8, writes 0xFF and then a 0x00 byte.
     */
    public void updated_counter_convert_bits2bytes(byte[] array, int size, int position){
        int new_data = 0;
        for (int loop = 0; loop < size; loop++){
            new_data = new_data << 1 | 1;
            if ( (loop+1)>>3 << 3 == loop+1 && loop != 0){
                array[position] = (byte)new_data;
                position++;
                new_data = 0;
            }
        }
        array[position] = (byte)new_data;
    }

    @Override
    public void programOtpConfig(TransferInfo transfer) throws RI4ControllerException {
        logger.entering(Level.CONFIG, "ProgrammerNvmctrlU2409_PIC32CX_V2", "programOtpConfig");
        int length = getLength(transfer);
        commands.runScriptWithDownload(0, "WriteEfuse", transfer.Data, (int) transfer.StartAddr, length);
        logger.exiting(Level.CONFIG, "ProgrammerNvmctrlU2409_PIC32CX_V2", "programOtpConfig");
    }
}
