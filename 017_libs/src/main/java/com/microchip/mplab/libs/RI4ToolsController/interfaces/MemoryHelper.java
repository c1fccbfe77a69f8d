/*
 * Converts between buffer sizes in bytes and address spans, using the address increment and
 * program width that DeviceInfo holds for each memory type. A size is first divided by the width
 * and then multiplied by the increment; the reverse direction rounds up to whole increments. The
 * createTransfer overloads build on these conversions to produce TransferInfo objects, either
 * deriving the end address from a length or sizing a new data buffer from an address range.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.RI4Logger;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;

import java.util.logging.Level;

public class MemoryHelper implements MemoryHelperInterface {

    protected static final RI4Logger logger;

    static {
        logger = RI4Logger.getInstance();
    }
    /**
     * getMemInfo() is indexed by MemoryTypes.Type ordinal, so its entries must follow the enum's
     * order.
     */
    private DeviceInfo devInfo;

    public MemoryHelper(DeviceInfo devInfo) {
        this.devInfo = devInfo;
    }
 
    /**
     * conver from code/bytes size to maximum code address
     * @param codeSize
     * @return
     */
    @Override
    public long codeSizeToAddres(long codeSize) throws RI4ControllerException {
        return bufferSizeToAddres(codeSize, MemoryTypes.Type.Pgm);
    }

    @Override
    public long bufferSizeToAddres(long codeSize, MemoryTypes.Type type) throws RI4ControllerException {
        
        devInfo.getMemInfo();
        
        // Example: with width 3 and increment 2, a size of 12 is 4 units, which gives 8 addresses.
        // A size of 0 gives 0.
        int addressIncrement = devInfo.getMemInfo()[type.ordinal()].getAddrInc();
        int width = devInfo.getMemInfo()[type.ordinal()].getWidthProgram();
        
        // A size that does not split into whole units is rejected, for example 13 with width 3.
        if (codeSize % width != 0) {
            logger.log(Level.SEVERE, String.format("bufferSizeToAddres, codeSize mod width is not zero. codeSize = %d, width = %d",
                    codeSize, width));
            throw new RI4ControllerException(RI4EnumExceptions.IncorrectParameterValue,
                    Errors.getString("WRONG_CODE_SIZE_ALIGNMENT", Integer.toString(width)));
        }
        
        return (codeSize / width) * addressIncrement;
    }

    /**
     * conver from  maximum address to code/bytes size
     * @param address
     * @param type
     * @return
     */
    public long addressToBufferSize(long address, MemoryTypes.Type type) throws RI4ControllerException {
        int addressIncrement = devInfo.getMemInfo()[type.ordinal()].getAddrInc();
        int witdh = devInfo.getMemInfo()[type.ordinal()].getWidthProgram();

        // Rounds up to whole increments before scaling. With increment 2 and width 3, address 5
        // becomes (5 + 1) / 2 = 3 units, or 9 bytes. Unaligned input is not rejected here.
        return ((address + addressIncrement - 1) / addressIncrement) * witdh;
    }

    @Override
    public long addressToCodeSize(long address) throws RI4ControllerException {
        return addressToBufferSize(address, MemoryTypes.Type.Pgm);
    }

    /**
     * return length of memory defined by TransferInfo
     * @param transfer
     * @return
     * @throws RI4ControllerException
     */
    @Override
    public int getLength(TransferInfo transfer) throws RI4ControllerException {
        // The end address is inclusive, hence the +1. A transfer from 0x100 to 0x107 spans 8
        // addresses. The long result is narrowed to int.
        return (int) addressToBufferSize(transfer.EndAddr - transfer.StartAddr + 1, transfer.Type);
    }

    /**
     * crete transfer. Endaddress calculation includes alignment defined. 
     * @param start
     * @param len
     * @param type
     * @return
     * @throws RI4ControllerException 
     */
    @Override
    public TransferInfo createTransfer(long start, int len, MemoryTypes.Type type) throws RI4ControllerException {
        // The buffer is allocated before the size is checked, so a misaligned len throws
        // afterwards and a negative len throws NegativeArraySizeException.
        byte[] buf = new byte[len];
        // Example: start 0x100, len 12, width 3 and increment 2 give 8 addresses and an inclusive
        // end of 0x107. A len of 0 gives an end of start minus 1.
        long endAddress = start + bufferSizeToAddres(len, type) - 1;
        return new TransferInfo(start, endAddress, type, buf);
    }

    @Override
    public TransferInfo createTransfer(long start, long end, MemoryTypes.Type type) throws RI4ControllerException {
        // The transfer is built with null data first because getLength reads only its addresses
        // and type. The buffer is attached afterwards.
        TransferInfo res = new TransferInfo(start, end, type, null);
        int len = getLength(res);
        byte[] buf = new byte[len];
        res.Data = buf;
        return res;
     }
    
    /**
     * Same as the address-range overload, but takes the addresses and memory type from a hash
     * entry. It is not declared in MemoryHelperInterface, so callers need the class type.
     */
    public TransferInfo createTransfer(TransferAndHash transfer) throws RI4ControllerException {
        TransferInfo res = new TransferInfo(transfer.getStartAddr(), transfer.getEndAddr(), transfer.getMemType(), null);
        int len = getLength(res);
        byte[] buf = new byte[len];
        res.Data = buf;
        return res;        
    }

}
