/*
 * Adapts Programmer33FJ to these parts, where program, test and user ID memory hold three bytes
 * per word. setDevInfo records that width and rebuilds the comparator and memory helper from it.
 * Erase picks range erases or a whole-chip erase from the supply voltage, then clears the user IDs
 * by range. Writes and reads call named scripts after enterTMOD, user IDs reuse the program memory
 * paths, and blank checks and comparisons treat data as packed for every type except EEData. User
 * ID verification unpacks both buffers and keeps one byte per word before the inherited check.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.DeviceInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.MemoryHelper;

import java.util.logging.Level;

public class Programmer30F extends Programmer33FJ
{
    public Programmer30F(MainController controller)
    {
        super(controller);
        // Both smart verify and the smart blank check are turned off.
        useSmartVerify = false;
        useSmartBlank = false;
    }
    
    @Override
    public void setDevInfo(DeviceInfo info)
    {
        logger.entering(Level.CONFIG, "Programmer30F", "setDevInfo");

        // The parent's setDevInfo is not called, so only what this method sets is updated: the
        // device info, the three widths, the comparator and the memory helper.
        devInfo = info;
        
        // program, test and user ID memory use 3 bytes per word
        MemInfo[] memInfo = devInfo.getMemInfo();
        memInfo[MemoryTypes.Type.Pgm.ordinal()].setWidthProgram(3); 
        memInfo[MemoryTypes.Type.Test.ordinal()].setWidthProgram(3);
        memInfo[MemoryTypes.Type.UserID.ordinal()].setWidthProgram(3);
        
        devInfo.SetMemInfo(memInfo);
        
        // Comparator and helper are created after the widths are set, from the updated device
        // info.
        comparator = new MemoryComparator(devInfo);
        memHelper = new MemoryHelper(devInfo);

        logger.exiting(Level.CONFIG, "Programmer30F", "setDevInfo");
    }
    
    public boolean useEraseRows()
    {
        logger.entering(Level.CONFIG, "Programmer30F", "useEraseRows");

        boolean res = false;
        
        // Row erase is chosen only when the device asks for it and the supply is below its
        // threshold; in every other case res stays false.
        if (devInfo.isUseRowEraseIfVoltageIsLow())
        {
            logger.log(Level.CONFIG, "use low voltage");

            int vdd = voltagesInfo.getTargetVdd();

            // When the tool powers the target, its internal VDD replaces the target VDD.
            if (powerInfo.isIsToolPower())
            {
                vdd = voltagesInfo.getInternalVdd();
            }

            float min = devInfo.getVoltageBelowWhichUseRowErase();

            logger.log(Level.CONFIG, String.format("target %d mv, min = %f mv", vdd, min));

            // vdd goes through tomVolts before the comparison; a value equal to the threshold does
            // not select row erase.
            if (tomVolts(vdd) < min)
            {
                res = true;
            }
        }

        logger.entering(Level.CONFIG, "Programmer30F", String.format("useEraseRows, res = %s", Boolean.toString(res)));

        return res;
    }
    
    @Override
    public void erase(OperationInfo Info) throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer30F", "erase");

        // Test mode is entered once, and every erase script below runs inside it.
        enterTMOD(); // for CLV
        
        if (useEraseRows())
        {
                logger.log(Level.CONFIG, "use erase program memory using rows");
                int startAddr = (int) devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getStartAddr();
                int sizeInBytes = devInfo.getMemSize(MemoryTypes.Type.Pgm);
                // The range is all of program memory, from its start address for getMemSize bytes.
                commands.runScriptBasic(0, "EraseProgmemRange", 30000, false, startAddr, sizeInBytes);
                
                // also erase EE data when rows are used

                MemInfo EEDataInfo = devInfo.getMemInfo()[MemoryTypes.Type.EEData.ordinal()];
                if (EEDataInfo.exists())
                {
                    logger.log(Level.CONFIG, "program 0xFFs");
                    startAddr = (int) devInfo.getMemInfo()[MemoryTypes.Type.EEData.ordinal()].getStartAddr();
                    sizeInBytes = devInfo.getMemSize(MemoryTypes.Type.EEData);
                    commands.runScriptBasic(0, "EraseDataEEmemRange", 30000, false, startAddr, sizeInBytes);
                }
        }
        else
        {
                logger.log(Level.CONFIG, "use erase chip");
                // The whole-chip erase takes its code guard option from getCodeGuardOption.
                commands.runScriptBasic(0, "EraseChip", 30000, false, getCodeGuardOption());
        }
        
        MemInfo userIDInfo = devInfo.getMemInfo()[MemoryTypes.Type.UserID.ordinal()];
        // This runs after either branch, so user IDs are always erased separately with the program
        // memory range script.
        if (userIDInfo.exists()) // UserID is in Program Memory address range
        {
            logger.log(Level.CONFIG, "erase user ID");
            int startAddr = (int) devInfo.getMemInfo()[MemoryTypes.Type.UserID.ordinal()].getStartAddr();
            int sizeInBytes = devInfo.getMemSize(MemoryTypes.Type.UserID);
            commands.runScriptBasic(0, "EraseProgmemRange", 30000, false, startAddr, sizeInBytes);
        }
    }
    
    @Override
    public void programFlash(TransferInfo transfer) throws RI4ControllerException
    {
        long start = transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "Programmer30F", 
                String.format("programFlash, address = 0x%x, length = 0x%x", start, len));

        enterTMOD();  // for CLV

        // curtailBuffer(transfer, len) supplies the bytes sent, and len is also passed to the
        // script after the start address.
        commands.runScriptWithDownload(0, "WriteProgmem", curtailBuffer(transfer,len), (int) start, len);
        
        logger.exiting(Level.CONFIG, "Programmer30F", "programFlash");
    }
    
    @Override
    public void programEEData(TransferInfo transfer) throws RI4ControllerException
    {
        long start = transfer.StartAddr;
        int len = getLength(transfer);
        
        enterTMOD();

        logger.entering(Level.CONFIG, "Programmer30F", 
                String.format("programEEData, address = 0x%x, length = 0x%x", start, len));
        
        // Same download pattern as programFlash, using the data EEPROM write script.
        commands.runScriptWithDownload(0, "WriteDataEEmem", curtailBuffer(transfer,len), (int) start, len);
        
        logger.exiting(Level.CONFIG, "Programmer30F", "programEEData");
    }
    
    @Override
    public void programUserIDs(TransferInfo transfer) throws RI4ControllerException
    {
        long start = transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "Programmer30F", 
                String.format("programUserIDs, address = 0x%x, length = 0x%x", start, len));

        // programFlash is reused, so user IDs go out through WriteProgmem at the transfer's own
        // start address and length, and it enters test mode itself.
        programFlash(transfer);
        
        logger.exiting(Level.CONFIG, "Programmer30F", "programUserIDs");
    }

    @Override
    public void readPgm(TransferInfo transfer) throws RI4ControllerException
    {
        long start = transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "Programmer30F", 
                String.format("readPgm, address = 0x%x, length = 0x%x", start, len));

        enterTMOD();
        
        // The upload size and the script's length argument are both len, and the whole upload is
        // copied into transfer.Data.
        byte[] dataRead = commands.runScriptWithUpload(0, "ReadProgmem", len, (int) start, len);

        //now copy to transfer.data
        System.arraycopy(dataRead, 0, transfer.Data, 0, len);
        
        logger.exiting(Level.CONFIG, "Programmer30F", "readPgm");
    }

    @Override
    public void readEEData(TransferInfo transfer) throws RI4ControllerException
    {
        long start = transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "Programmer30F", 
                String.format("readEEData, address = 0x%x, length = 0x%x", start, len));

        enterTMOD();
        
        byte[] dataRead = commands.runScriptWithUpload(0, "ReadDataEEmem", len, (int) start, len);

        //now copy to transfer.data
        System.arraycopy(dataRead, 0, transfer.Data, 0, len);

        logger.exiting(Level.CONFIG, "Programmer30F", "readEEData");
    }

    @Override
    public void readUserIDs(TransferInfo transfer) throws RI4ControllerException
    {
        long start = transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "Programmer30F", 
                String.format("readUserIDs, address = 0x%x, length = 0x%x", start, len));

        // reading the User IDs is the same as reading program memory
        readPgm(transfer);

        logger.exiting(Level.CONFIG, "Programmer30F", "readUserIDs");
    }
    
    @Override
    protected boolean compareBlank(byte[] readBack, MemoryTypes.Type type, long start, int len) throws RI4ControllerException
    {
        // pack is false only for EEData; any other type is checked as packed.
        boolean pack = true;
        if (type.equals(MemoryTypes.Type.EEData))
        {
            pack = false; // EEData is 8 bit
        }

        return comparator.isBlank(readBack, type, start, len, pack);
    }

    @Override
    protected boolean compare(byte[] expected, byte[] read, MemoryTypes.Type type, long start, int len) throws RI4ControllerException
    {
        boolean pack = true;
        if (type.equals(MemoryTypes.Type.EEData))
        {
            pack = false; // EEData is 8 bit
        }

        // Same packing rule as compareBlank, handed on to the comparator.
        return comparator.compare(expected, read, type, start, len, pack);
    }

    @Override
    public void verifyUserID(String error, TransferInfo transfer, TransferInfo readBack) throws RI4ControllerException
    {
        // work on clones so the original transfer buffers stay untouched

        MemInfo userIDinfo = devInfo.getMemInfo()[MemoryTypes.Type.UserID.ordinal()];
        // width is the per-word byte count that setDevInfo sets to 3 for user ID memory.
        int width = userIDinfo.getWidthProgram();
      
        // unpack
        byte[] unpackedTransfer = MemoryComparator.unpack(transfer.Data);
        byte[] unpackedReadBack = MemoryComparator.unpack(readBack.Data);
        
        // The width and byteAddedByUnPacking together set how extractPaddedBytePerWord steps
        // through the unpacked buffers.
        int byteAddedByUnPacking = 1;
        TransferInfo readBackClone = readBack.Clone();
        TransferInfo transferClone = transfer.Clone();
        
        //user IDS only use lower byte of each user ID
        transferClone.Data = comparator.extractPaddedBytePerWord(unpackedTransfer, width, byteAddedByUnPacking); 
        readBackClone.Data = comparator.extractPaddedBytePerWord(unpackedReadBack, width, byteAddedByUnPacking);
        
        // The inherited check then compares one byte per user ID rather than the raw packed words.
        super.verifyUserID(error, transferClone, readBackClone);
    }

    @Override
    protected boolean forceUseLowVoltage()
    {
        // These parts never force low voltage.
        return false;
    }
}
