/*
 * Drives programming operations for an enhanced 16-series device by running named tool scripts
 * through the inherited commands object, and reuses the Programmer18F base for shared steps such
 * as programming EE data and config. Operations such as readConfig, programUserIDs and the
 * debug-executive steps wrap their scripts in localEnterTMOD and localExitTMOD, and entry picks
 * low-voltage, VPP-first or high-voltage mode from the power settings. The debug executive is
 * loaded as erase, write, then verify. Erase saves and restores config and user IDs that lie
 * inside test memory, and write and verify both pad the image to row boundaries through
 * alignMemPIC16 so they handle identical bytes.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.crownking.Pair;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;

import java.util.logging.Level;

public class Programmer16Enhanced extends Programmer18F {
	public Programmer16Enhanced(MainController controller) {
		super(controller);
	}	

	/**
	 * Erases the test-memory range from startingAddress over sizeInBytes with the
	 * EraseTestmemRange script. Unlike the erase methods below, it leaves entering and exiting
	 * TMOD to the caller.
	 */
	void eraseCfgRows(int startingAddress, int sizeInBytes) throws RI4ControllerException {
		logger.entering(Level.CONFIG, "Programmer16Enhanced", String.format("eraseCfgRows, sizeInBytes = 0x%x", sizeInBytes));
		commands.runScriptBasic(0, "EraseTestmemRange", // scriptName
				30000, false, startingAddress, sizeInBytes);
		logger.exiting(Level.CONFIG, "Programmer16Enhanced", "eraseCfgRows");
	}

	/**
	 * Same pattern as eraseCfgRows, but runs EraseProgmemRange over program memory; TMOD handling
	 * is again left to the caller.
	 */
	void eraseProgramRows(int startingAddress, int numBytes) throws RI4ControllerException {
		logger.entering(Level.CONFIG, "Programmer16Enhanced", String.format("eraseProgramRows, address = 0x%x, numBytes = 0x%x", startingAddress, numBytes));
		commands.runScriptBasic(0, "EraseProgmemRange", // scriptName
				30000, false, startingAddress, numBytes);
		logger.exiting(Level.CONFIG, "Programmer16Enhanced", "eraseProgramRows");
	}

	@Override
	public void erase(OperationInfo  Info) throws RI4ControllerException {
		logger.entering(Level.CONFIG, "Programmer16Enhanced", "erase");
		if (useEraseRows()) {
			logger.log(Level.CONFIG, "erase using rows");
			eraseChipUsingRowErase();
	    } else {
			logger.log(Level.CONFIG, "erase using bulk");
			bulkErase();	    	
		}

		// Erase data EEPROM
		if (devInfo.getMemInfo()[MemoryTypes.Type.EEData.ordinal()].exists()) {
			logger.log(Level.CONFIG, "erase EE");
			eraseDataEE();
		}
		logger.exiting(Level.CONFIG, "Programmer16Enhanced", "erase");
	 }

	@Override
	protected void eraseChipUsingRowErase() throws RI4ControllerException {
		int startingAddress = (int)devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getStartAddr();
		logger.entering(Level.CONFIG, "Programmer16Enhanced", String.format("eraseChipUsingRowErase  address = 0x%x, length = 0x%x", startingAddress, devInfo.getMemSize(MemoryTypes.Type.Pgm)));
		localEnterTMOD();
		commands.runScriptBasic(0, "EraseProgmemRange", // scriptName
				30000, false, startingAddress, devInfo.getMemSize(MemoryTypes.Type.Pgm));
		localExitTMOD();
		MemInfo eeDataInfo = devInfo.getMemInfo()[MemoryTypes.Type.EEData.ordinal()];
		if (eeDataInfo.exists())
		{
			TransferInfo eeDataTransfer = createTransfer(eeDataInfo.getStartAddr(), eeDataInfo.getEndAddr(), MemoryTypes.Type.EEData);
			byte[] blankEeDataBuf = comparator.makeBlankBuffer(getLength(eeDataTransfer), eeDataInfo.getWidthProgram(), eeDataInfo.getMask());
			eeDataTransfer.Data = blankEeDataBuf;
			programEEData(eeDataTransfer);
		}
		MemInfo userIdDataInfo = devInfo.getMemInfo()[MemoryTypes.Type.UserID.ordinal()];
		if (userIdDataInfo.exists()) {
			localEnterTMOD();
			commands.runScriptBasic(0, "EraseTestmemRange", // scriptName
					30000, false, (int)userIdDataInfo.getStartAddr(), devInfo.getMemSize(MemoryTypes.Type.UserID));
			localExitTMOD();
		}
		logger.exiting(Level.CONFIG, "Programmer16Enhanced", "eraseChipUsingRowErase");
	}

	/**
	 * Both branches run inside one TMOD session. The row path gives the script the EE start
	 * address and size in bytes, while the other path runs the argument-free EraseDataEEmem
	 * script.
	 */
	public void eraseDataEE()throws RI4ControllerException {
		logger.entering(Level.CONFIG, "Programmer16Enhanced", "eraseDataEE");
		localEnterTMOD();
		if (useEraseRows()) {
			//row erase over the whole data EE range, otherwise single script for all dataEE
			logger.log(Level.CONFIG, "erase EE using rows");
	    	int startAddr = (int)devInfo.getMemInfo()[MemoryTypes.Type.EEData.ordinal()].getStartAddr();
	    	int dataEESizeInBytes = devInfo.getMemSize(MemoryTypes.Type.EEData);
			commands.runScriptBasic(0, "EraseDataEEmemRange", // scriptName
					30000, false, startAddr, dataEESizeInBytes);
		}
        else {
        	logger.log(Level.CONFIG, "erase EE using single command");
        	commands.runScriptBasic(0, "EraseDataEEmem", 30000, false);
        }
        localExitTMOD();
		logger.exiting(Level.CONFIG, "Programmer16Enhanced", "eraseDataEE");
	}

	
    /***
     * Application has completed all appropriate operations
     */
	@Override
 public void endProgrammingCycle() throws RI4ControllerException
    {
    	logger.entering(Level.CONFIG, "Programmer16Enhanced", "endProgrammingCycle");
        // nothing to do
    	logger.exiting(Level.CONFIG, "Programmer16Enhanced", "endProgrammingCycle");
    }

    /***
     * Prepare the device for programming
     * For Enhanced variant - just enter TMOD
     * @throws RI4ControllerException 
     */
	@Override
    public void localEnterTMOD() throws RI4ControllerException
    {
    	logger.entering(Level.CONFIG, "Programmer16Enhanced", "localEnterTMOD");
        enterTMOD();
    	logger.exiting(Level.CONFIG, "Programmer16Enhanced", "localEnterTMOD");
    }

	
    /***
     * Prepare the device for programming
     * Provides full control over entering TMOD
     * @throws RI4ControllerException 
     */
	@Override
    public void enterTMOD() throws RI4ControllerException
    {
    	// applySelSpeed(true) runs before any entry script. Low-voltage programming takes
    	// priority. VPP-first entry is used only when the tool supplies power, VPP-first is
    	// requested and the device's script set contains EnterTMOD_VPPFirst. Every other case
    	// falls back to EnterTMOD_HV.
    	logger.entering(Level.CONFIG, "Programmer16Enhanced", "enterTMOD");
        applySelSpeed(true);  
        if (powerInfo.isUseLowVoltageProgramming())
        {
        	logger.log(Level.CONFIG, "using low voltage");
            commands.runScript(0, "EnterTMOD_LV");
        }
        else if ( powerInfo.isIsToolPower() && powerInfo.isUseVppFirst() && commands.hasScript("EnterTMOD_VPPFirst"))
        {
        	logger.log(Level.CONFIG, "High voltage-using vpp first");
        	commands.runScript(0, "EnterTMOD_VPPFirst");
        }
        else
        {
        	logger.log(Level.CONFIG, "using high voltage");
             commands.runScript(0, "EnterTMOD_HV");
        }
    	logger.exiting(Level.CONFIG, "Programmer16Enhanced", "enterTMOD");
    }
    
	@Override
    /***
     * Exit TMOD
     * @throws RI4ControllerException 
     */
    public void localExitTMOD() throws RI4ControllerException
    {
    	logger.entering(Level.CONFIG, "Programmer16Enhanced", "localExitTMOD");
    	commands.runScript(0, "ExitTMOD");
    	logger.exiting(Level.CONFIG, "Programmer16Enhanced", "localExitTMOD");
    }

	@Override
    /***
     * Read the code protection bits and Other Configuration bits
     * @throws RI4ControllerException 
     */
    public void readConfig(TransferInfo transfer) throws RI4ControllerException
    {
        // The upload length and the script's length argument are both len, so exactly len bytes
        // come back. transfer.Data must hold at least len bytes, or the arraycopy below throws
        // IndexOutOfBoundsException.
        int start = (int)transfer.StartAddr;
        int len = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer16Enhanced", String.format("readConfig, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        byte [] dataRead = commands.runScriptWithUpload(0, "ReadConfigmem", len, // scriptName, uploadLength
                start, len);
        localExitTMOD();
		System.arraycopy(dataRead, 0, transfer.Data, 0, len); //copy to input buffer
		logger.entering(Level.CONFIG, "Programmer16Enhanced", "readConfig");
    }
	
	@Override
    public void readOtpConfig(TransferInfo transfer) throws RI4ControllerException
    {
        // OTP configuration uses the same ReadConfigmem path as ordinary config, with no extra
        // steps.
        logger.entering(Level.CONFIG, "Programmer16Enhanced", "readOtpConfig");
        readConfig(transfer);
        logger.exiting(Level.CONFIG, "Programmer16Enhanced", "readOtpConfig");
    }

	@Override
    public void readUserIDs(TransferInfo transfer) throws RI4ControllerException
    {
        int start = (int)transfer.StartAddr;
        int len = getLength(transfer);
    	logger.entering(Level.CONFIG, "Programmer16Enhanced", String.format("readUserIDs, address = 0x%x, length = 0x%x", start, len));
        localEnterTMOD();
        // User IDs are read with the same ReadConfigmem script as config, over the transfer's own
        // address range.
        readConfig(transfer);
        localExitTMOD();
    	logger.entering(Level.CONFIG, "Programmer16Enhanced", "readUserIDs");
    }


	@Override
	public void eraseDebugExec() throws RI4ControllerException {
		logger.entering(Level.CONFIG, "Programmer16Enhanced", "eraseDebugExec");
		int testStartAddr;
		int testEndAddr;
		int testSizeInBytes;
		
		// save the cfg and user ID if they fall with the range of test memory for later restore...
		MemInfo testInfo = devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()];
		// Converts the address span to bytes. For example, start 0x8000, end 0x81FF, address
		// increment 1 and width 2 give 0x200 locations / 1 * 2 = 0x400 bytes.
		testStartAddr = (int) testInfo.getStartAddr();
		testEndAddr = (int) testInfo.getEndAddr();
		testSizeInBytes = (testEndAddr - testStartAddr + 1) / testInfo.getAddrInc() * testInfo.getWidthProgram();
		// The range erase below would wipe config and user IDs that fall inside test memory. Those
		// regions are read into transfers here, before the erase, so they can be written back
		// after it.
		boolean isCfgWithinTest = comparator.isMemWithinRange(MemoryTypes.Type.Cfg, testStartAddr, testEndAddr);
		
		MemInfo cfgInfo = devInfo.getMemInfo()[MemoryTypes.Type.Cfg.ordinal()];
		TransferInfo configTransfer = createTransfer(cfgInfo.getStartAddr(), cfgInfo.getEndAddr(), MemoryTypes.Type.Cfg); 
		if (isCfgWithinTest)
			readConfig(configTransfer);
		
		boolean isUserIDWithinTest = comparator.isMemWithinRange(MemoryTypes.Type.UserID, testStartAddr, testEndAddr);
		MemInfo userIDInfo = devInfo.getMemInfo()[MemoryTypes.Type.UserID.ordinal()];
		TransferInfo userIDTransfer = createTransfer(userIDInfo.getStartAddr(), userIDInfo.getEndAddr(), MemoryTypes.Type.UserID); 
		
		if (isUserIDWithinTest)
			readUserIDs(userIDTransfer);
		
		localEnterTMOD();
		// A device-specific EraseDebugExec script is preferred when present. Both scripts receive
		// the same start address and byte size.
		if (commands.hasScript("EraseDebugExec"))
		{
			commands.runScriptBasic(0, "EraseDebugExec", 30000, false, testStartAddr, testSizeInBytes);
		}
		else
		{
			commands.runScriptBasic(0, "EraseTestmemRange", 30000, false, testStartAddr, testSizeInBytes);
		}
		localExitTMOD();

		// restore data...
		if (isUserIDWithinTest)
			programUserIDs(userIDTransfer);

		// User IDs are restored first and config last. Each is written back only if it was saved
		// above.
		if (isCfgWithinTest)
			programConfig(configTransfer);
		
		logger.exiting(Level.CONFIG, "Programmer16Enhanced", "eraseDebugExec");
	}

	
	@Override
	public void programDebugVector() throws RI4ControllerException {
		logger.entering(Level.CONFIG, "Programmer16Enhanced", "programDebugVector");
		localEnterTMOD();
		commands.runScript(0, "WriteDebugVector");
		localExitTMOD(); 
		logger.exiting(Level.CONFIG, "Programmer16Enhanced", "programDebugVector");
	}
	
	
	@Override
	protected String getScriptNameToWriteDebugExec() {
		return "WriteConfigmemDE";
	}
	/**
	 * Align the buffer to whole units of alignUnitInBytes, padding it with blank values.
	 * Returns the aligned start address and the aligned buffer.
	 */
	public Pair<Integer, byte[]> alignMemPIC16(byte[] buf, int startAddr, int alignUnitInBytes) throws RI4ControllerException {
		MemInfo testInfo = devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()];
		int BytesPerLocation = testInfo.getWidthProgram();
		int alignUnitInAddr = alignUnitInBytes / BytesPerLocation;
		int alignedStartAddr = startAddr / alignUnitInAddr * alignUnitInAddr;
		int alignedEndAddr = startAddr + buf.length / BytesPerLocation; // buf.length in bytes / bytes per address = buf length in address
		if (alignedEndAddr % alignUnitInAddr  != 0){
			alignedEndAddr = (alignedEndAddr / alignUnitInAddr + 1) * alignUnitInAddr; // aligned end address to row boundary
		}
		int alignedLen = (alignedEndAddr - alignedStartAddr) * BytesPerLocation;
		byte [] memBuf = comparator.makeBlankBuffer(alignedLen, BytesPerLocation, testInfo.getMask());
		int offset =(startAddr - alignedStartAddr)*BytesPerLocation;
		System.arraycopy(buf, 0, memBuf, offset, buf.length);
		return new Pair<Integer, byte[]>(alignedStartAddr, memBuf);
	}
	
	@Override
	public void writeDebugExec() throws RI4ControllerException {
		logger.entering(Level.CONFIG, "Programmer16Enhanced", "writeDebugExec");
		
		// The debug executive is padded to whole erase rows, so the download covers complete rows.
		// Locations around the image get blank values.
		int eraseSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getRowEraseSizeInBytes();
		localEnterTMOD();
		
		int startAddr = (int)de.getDtartAddress();
		Pair<Integer, byte[]> aligned = alignMemPIC16(de.getBuf(), startAddr, eraseSizeInBytes);
		logger.log(Level.CONFIG,  String.format("DE address = 0x%x, eraseSizeInBytes = 0x%x, alignedAddress = 0x%x, alignedBufferSize = 0x%x", startAddr, eraseSizeInBytes, aligned.first, aligned.second.length));
		int alignedStartAddr = aligned.first;
		byte [] memBuf = aligned.second;
		// The download starts at the aligned address, not the executive's own address, so the
		// padded bytes land before and after the image.
		commands.runScriptWithDownload(0,
	    		getScriptNameToWriteDebugExec(),	// scriptName
	    		memBuf,				// data to write
	    		alignedStartAddr,	// startAddr
	    		memBuf.length);		// file size  
		localExitTMOD();
 		logger.exiting(Level.CONFIG, "Programmer16Enhanced", "writeDebugExec");
	}

	@Override
	public void verifyDebugExec() throws RI4ControllerException {
		logger.entering(Level.CONFIG, "Programmer16Enhanced", "verifyDebugExec");
		// The row size must match writeDebugExec's, so the expected buffer carries the same blank
		// padding that was written.
		int rowSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Test.ordinal()].getRowEraseSizeInBytes();
		Pair<Integer, byte[]> alignedProgrammedDE = alignMemPIC16(de.getBuf(), (int)de.getDtartAddress(), rowSizeInBytes);
		
		// The read-back transfer spans exactly the aligned range and is read with readConfig as
		// Test memory. Only the first mismatch is logged, followed by a FatalError exception.
		TransferInfo readBackDE = createTransfer(alignedProgrammedDE.first,  alignedProgrammedDE.second.length, MemoryTypes.Type.Test);
		readConfig(readBackDE);
		if (!comparator.compare(alignedProgrammedDE.second, readBackDE.Data, MemoryTypes.Type.Test, alignedProgrammedDE.first/*startAddr*/, getLength(readBackDE))) {
			MemoryComparator.Failure firstFailure = comparator.getFirstFailure();
			logger.log(Level.SEVERE,  String.format("verifyDE failed. type = %s, address = 0x%x, expected = 0x%x, got 0x%x", readBackDE.Type.name(), firstFailure.getAddress(), firstFailure.getExpected(), firstFailure.getActual()));
		    throw new RI4ControllerException(RI4EnumExceptions.FatalError, Errors.getString("VERIFY_DEBUG_EXEC_FAILED"));
		}
		logger.exiting(Level.CONFIG, "Programmer16Enhanced", "verifyDebugExec");
	}
	
	@Override
	public void prepareForDebugging() throws RI4ControllerException {
		logger.entering(Level.CONFIG, "Programmer16Enhanced", "prepareForDebugging");
        // The parent's preparation runs first. The one-byte raw script is sent only after it.
        super.prepareForDebugging();
        byte[] setVppToOperationalValue = new byte[] {0x42};
        commands.runScript(0, setVppToOperationalValue);
		logger.exiting(Level.CONFIG, "Programmer16Enhanced", "prepareForDebugging");
	}
	
	@Override
	public void programUserIDs(TransferInfo transfer) throws RI4ControllerException
	{
    	// Downloads transfer.Data with the WriteIDmem script over the length given by getLength,
    	// inside a single TMOD session.
    	int length = getLength(transfer);
        logger.entering(Level.CONFIG, "Programmer16Enhanced", String.format("programUserIDs, address = 0x%x, length = 0x%x", transfer.StartAddr, length));

        localEnterTMOD();
        commands.runScriptWithDownload(0, // mpiScriptIndex
                "WriteIDmem",	// scriptName
                transfer.Data,	// data
                (int)transfer.StartAddr, // startAddr
                length);		// file size  
        localExitTMOD();

        logger.entering(Level.CONFIG, "Programmer16Enhanced", "programUserIDs");
	}

	@Override
	public void programDebugExec() throws RI4ControllerException {
		logger.entering(Level.CONFIG, "Programmer16Enhanced", "programDebugExec");
		// The order matters. Erase clears the test range and restores saved config and user IDs.
		// Write downloads the row-aligned image. Verify rebuilds the same aligned buffer and
		// compares it with a read-back, so it is only meaningful after the write.
		eraseDebugExec();
		writeDebugExec();
		verifyDebugExec();
		logger.exiting(Level.CONFIG, "Programmer16Enhanced", "programDebugExec");		
	}
}
