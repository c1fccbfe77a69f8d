/*
 * Programs and reads these enhanced PIC18 parts by running named programmer scripts through the
 * inherited commands object, and each script run in this class sits between a localEnterTMOD and
 * localExitTMOD pair. Reads copy the uploaded bytes into the caller's TransferInfo.Data. Erasing
 * picks row or bulk erase through useEraseRows, and both paths then clear data EEPROM when the
 * device has it. The debug executive is erased and verified over one row-aligned Test memory range
 * built from the shared de buffer and the Test row erase size, and verification reads that range
 * back through readTestMem.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;

import java.util.logging.Level;

public class Programmer18Enhanced extends Programmer16Enhanced
{
    public Programmer18Enhanced(MainController controller)
    {
        super(controller);
    }

    @Override
    public void readConfig(TransferInfo transfer) throws RI4ControllerException
    {
        // getLength gives the number of bytes the caller wants; both start and len may be shifted
        // below before the script runs.
        int start = (int) transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "Programmer18Enhanced",
                String.format("readConfig, address = 0x%x, length = 0x%x", start, len));
        
        // handle odd addresses by reading from the preceding even address
        boolean oddAddrNeedsPadding = ((start & 0x01) == 0x01);
        // Example: start 0x300001 with len 3 becomes start 0x300000 with len 4, so one extra
        // leading byte is read and later dropped.
        if (oddAddrNeedsPadding)
        {
            logger.log(Level.FINER, "Programmer18Enhanced, Adjusting odd address");
            start--;
            len++;
        }
        
        localEnterTMOD();
        // The byte count is passed twice, once as the expected upload size and once as a script
        // argument after the start address.
        byte[] dataRead = commands.runScriptWithUpload(0, "ReadConfigmem", len, start, len);
        // Test mode is left before the copy, which only touches host memory; with padding the copy
        // skips dataRead[0] and writes len - 1 bytes, giving back the caller's original length.
        localExitTMOD();
        
        //now copy to transfer.data
        if (oddAddrNeedsPadding)
            System.arraycopy(dataRead, 1, transfer.Data, 0, len - 1);
        else
            System.arraycopy(dataRead, 0, transfer.Data, 0, len);

        logger.exiting(Level.CONFIG, "Programmer18Enhanced", "readConfig");
    }

    @Override
    public void readOtpConfig(TransferInfo transfer) throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer18Enhanced", "readOtpConfig");
        // OTP configuration uses the same script and the same odd-address handling as readConfig.
        readConfig(transfer);
        logger.exiting(Level.CONFIG, "Programmer18Enhanced", "readOtpConfig");
    }

    @Override
    public void readUserIDs(TransferInfo transfer) throws RI4ControllerException
    {
        int start = (int) transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "Programmer18Enhanced",
                String.format("readUserIDs, address = 0x%x, length = 0x%x", start, len));
        
        localEnterTMOD();
        // There is no odd-address adjustment here, unlike readConfig; all len uploaded bytes are
        // copied into transfer.Data from index 0.
        byte[] dataRead = commands.runScriptWithUpload(0, "ReadIDmem", len, start, len);
        localExitTMOD();
        
        //now copy to transfer.data
        System.arraycopy(dataRead, 0, transfer.Data, 0, len);
        
        logger.exiting(Level.CONFIG, "Programmer18Enhanced", "readUserIDs");
    }

    @Override
    public void erase(OperationInfo Info) throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer18Enhanced", "erase");
        
        // useEraseRows decides the strategy; both branches also clear data EEPROM when it exists,
        // through the overrides below.
        if (useEraseRows())
        {
            logger.log(Level.CONFIG, "erase using rows");
            eraseChipUsingRowErase();
        }
        else
        {
            logger.log(Level.CONFIG, "erase using bulk");
            bulkErase();
        }
        
        logger.exiting(Level.CONFIG, "Programmer18Enhanced", "erase");
    }

    @Override
    protected void bulkErase() throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer18Enhanced", "bulkErase");
        
        // The inherited bulk erase runs first; only the EEPROM script is bracketed by test mode
        // entry and exit here.
        super.bulkErase();
        
        // erase ee
        if (devInfo.getMemInfo()[MemoryTypes.Type.EEData.ordinal()].exists())
        {
            localEnterTMOD();
            logger.log(Level.CONFIG, "erase EE using single command");
            commands.runScriptBasic(0, "EraseDataEEmem", 30000, false);
            localExitTMOD();
        }

        logger.exiting(Level.CONFIG, "Programmer18Enhanced", "bulkErase");
    }

    @Override
    protected void eraseChipUsingRowErase() throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer18Enhanced", "eraseChipUsingRowErase");
        
        super.eraseChipUsingRowErase();
        
        // erase ee
        if (devInfo.getMemInfo()[MemoryTypes.Type.EEData.ordinal()].exists())
        {
            logger.log(Level.CONFIG, "erase EE using rows");
            // The range covers all of data EEPROM, from its start address for its full size in
            // bytes from getMemSize.
            int dataEEStartAddr = (int) devInfo.getMemInfo()[MemoryTypes.Type.EEData.ordinal()].getStartAddr();
            int dataEESizeInBytes = devInfo.getMemSize(MemoryTypes.Type.EEData);
            
            localEnterTMOD();
            commands.runScriptBasic(0, "EraseDataEEmemRange", 30000, false, dataEEStartAddr, dataEESizeInBytes);
            localExitTMOD();
        }
        
        logger.exiting(Level.CONFIG, "Programmer18Enhanced", "eraseChipUsingRowErase");
    }

    @Override
    public void programDebugVector() throws RI4ControllerException
    {
        //do nothing for 18F
    }
    
    @Override
    public void eraseDebugExec() throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer18Enhanced", "eraseDebugExec");
        
        // The Test row erase size sets the alignment grain; alignMemPIC16 returns the aligned
        // start address and a buffer whose length is the size to erase.
        int rowSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getRowEraseSizeInBytes();
        Pair<Integer, byte[]> alignedDE = alignMemPIC16(de.getBuf(), (int) de.getDtartAddress(), rowSizeInBytes);
        
        int eraseStartAddr   = alignedDE.first;
        int eraseSizeInBytes = alignedDE.second.length;
        
        localEnterTMOD();
        // Only the aligned span that holds the debug executive is erased, not all of Test memory.
        commands.runScriptBasic(0, "EraseTestmemRange", 30000, false, eraseStartAddr, eraseSizeInBytes);
        localExitTMOD();
        
        logger.exiting(Level.CONFIG, "Programmer18Enhanced", "eraseDebugExec");
    }
    
    /**
     * Supplies the script name the inherited debug-executive write asks for, pointing it at Test
     * memory.
     */
    @Override
    protected String getScriptNameToWriteDebugExec()
    {
        return "WriteTestmem";
    }
    
    @Override
    public void verifyDebugExec() throws RI4ControllerException
    {
        logger.entering(Level.CONFIG, "Programmer18Enhanced", "verifyDebugExec");
        
        byte[] programmedArray = de.getBuf();
        long start = de.getDtartAddress();
        
        int rowSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getRowEraseSizeInBytes();
        // Aligning exactly as eraseDebugExec does makes the read-back range match the erased and
        // written range, and the aligned buffer gives the expected bytes for the padded parts too.
        Pair<Integer, byte[]> alignedProgrammedDE = alignMemPIC16(programmedArray, (int) start, rowSizeInBytes);
        
        //read back what you wrote
        TransferInfo readBackDE = createTransfer(alignedProgrammedDE.first, alignedProgrammedDE.second.length, MemoryTypes.Type.Test);
        // readTestMem fills readBackDE.Data with the device contents of that aligned range.
        readTestMem(readBackDE); // read resultant memory
        
        // The comparator records the first mismatch, which the failure branch reads back for the
        // log.
        boolean passed = comparator.compare(alignedProgrammedDE.second,
                                             readBackDE.Data,
                                             MemoryTypes.Type.Test,
                                             alignedProgrammedDE.first,
                                             getLength(readBackDE));

        // check for errors
        if (!passed)
        {
            MemoryComparator.Failure firstFailure = comparator.getFirstFailure();

            logger.log(Level.SEVERE, String.format("verifyDE failed. type = %s, address = 0x%x, expected = 0x%x, got 0x%x",
                    readBackDE.Type.name(), firstFailure.getAddress(), firstFailure.getExpected(), firstFailure.getActual()));

            // Any mismatch ends with a fatal error, after the type, address, expected and actual
            // values of the first difference are logged.
            throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("VERIFY_DEBUG_EXEC_FAILED"));
        }
        logger.exiting(Level.CONFIG, "Programmer18Enhanced", "verifyDebugExec");
    }
    
    /**
     * read test memory
     *
     * @param transfer contains data and addresses for memory reads.
     */
    public void readTestMem(TransferInfo transfer) throws RI4ControllerException
    {
        // Same pattern as readUserIDs: a straight read of len bytes from start, with no
        // odd-address adjustment.
        int start = (int) transfer.StartAddr;
        int len = getLength(transfer);

        logger.entering(Level.CONFIG, "Programmer18Enhanced",
                String.format("readTestMem, address = 0x%x, length = 0x%x", start, len));
        
        localEnterTMOD();
        byte[] dataRead = commands.runScriptWithUpload(0, "ReadTestmem", len, start, len);
        localExitTMOD();
        
        //now copy to transfer.data
        System.arraycopy(dataRead, 0, transfer.Data, 0, len);
        
        logger.exiting(Level.CONFIG, "Programmer18Enhanced", "readTestMem");
    }
}
