package com.microchip.mplab.mdbcore.pickit2;

import java.util.logging.Level;

import com.microchip.mplab.mdbcore.pickit2.Enums.FWCommands;
import com.microchip.mplab.mdbcore.pickit2.Enums.ScriptCommands;
import com.microchip.mplab.mdbcore.pickit2.FWScript.ExecScriptID;
import com.microchip.mplab.mdbcore.pickit2.FWScript.MemType;
import com.microchip.mplab.mdbcore.pickit2.FWScript.ScriptID;
import com.microchip.mplab.mdbcore.pickit2.PKException.PKExceptionType;

class ProgCont18F extends ProgContMidrange
{
	public ProgCont18F()
	{
		super();
	}
	
	@Override
	public void ReadDeviceID(byte[] pBuffer) throws PKException
	{
		// variables
		int ComOff = 0;
		byte[] RBuf = new byte[64];
		byte[] WBuf = new byte[64];

		WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();

		// Enter ICPROG mode
		ComOff = this.EnterProgramMode(WBuf, ComOff, false);

		// Add on Run Script WBuf
		WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		WBuf[ComOff++] = (byte) this.commonController.getScriptLocation(ScriptID.SID_READ_DEV_ID);
		WBuf[ComOff++] = 1;

		// Exit
		ComOff = ExitProgramMode(WBuf, ComOff, false);

		WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();
		logger.log(Level.FINE, "     -- Read Device ID --");
		api.customAlgorithm(WBuf, ComOff, RBuf);

		// RBuf[0] = count;                      // number of bytes in upload_buffer
		// RBuf[1] = devid_l;                    // device id low byte
		// RBuf[2] = devid_h;                    // device id high byte

		// Check count returned - device id
		if (RBuf[0] == 2)
		{
			pBuffer[0] = (byte) (RBuf[1] & 0x00FF);	// lo byte
			pBuffer[1] = (byte) (RBuf[2] & 0x00FF);	// hi byte
		}
	}
	
	@Override
	public void ReadProgram(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
	{
		// variables
		int BufOff = 0;
		int ComOff = 0;
		int NumWordsRead = 0;

		byte[] RBuf = new byte[64];
		byte[] WBuf = new byte[64];
	
	    if( pBuffer == null )
	    	 throw new PKException( PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ProgCont18F::ReadProgram", "pBuffer");
		
	    // Verify we're in range
	    if (StartAddress != 0x00200000 && StartAddress != 0x00200028 
	    		&& StartAddress != 0x1FFF6 && StartAddress != 0x7FF6 )
	    {
			parent.getMemory(MemType.MT_PROGRAM).ValidateWordAddress(StartAddress);
	    }

	    // A zero count returns before program mode is entered, so nothing is sent to the device.
	    if( NumWords == 0 )
			return;

		// Enter ICPROG mode
		ComOff = 0;
		ComOff = EnterProgramMode(WBuf, ComOff, false);

		// Set the Address
		logger.log(Level.FINE, "     -- Set program address --");

		// The address packet, behind any program-mode entry, goes before any read script, so the
		// reads start from StartAddress.
		ComOff = SetAddress(WBuf, ComOff, StartAddress);
		api.customAlgorithm(WBuf, ComOff, null);

		// Iterate through the packet, taking care not to exceed bounds
		int W = 0;
	
		while (W < NumWords)
		{
			ComOff = 0;
			
			// Up load 64 words at a time
			logger.log(Level.FINE,"     -- Read 64 program words --");
			WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
			WBuf[ComOff++] = (byte) this.commonController.getScriptLocation(ScriptID.SID_PROG_MEM_RD);
			WBuf[ComOff++] = 1; // run SID_PROG_MEM_RD 1 time

			// Add command to up load 64 bytes 1st half
			WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();

			// Add command to up load 64 bytes 2nd half
			WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();

			api.customAlgorithm(WBuf, ComOff, RBuf);

			// Each 64-byte packet holds 32 two-byte words, and one script run returns two packets,
			// 64 words in all.
			for (int I = 0; I < 32; I++)
			{
				// Joins two bytes into one word, low byte first. 0x34 then 0x12 gives 0x1234.
				int TempWord = (RBuf[2*I] & 0xFF) | (RBuf[2*I+1] & 0xFF)<<8;
				TempWord &= 0xFFFF;
				// Writes the word back low byte first, so the output keeps the same byte order as
				// the device.
				pBuffer[BufOff++] = (byte) (TempWord % 0x100);
				pBuffer[BufOff++] = (byte) ( (TempWord >> 8) & 0xFF);
					
				// Prevent memory overruns
				NumWordsRead++;
				// Stops once NumWords words are stored, so pBuffer needs only 2 * NumWords bytes.
				if (NumWordsRead >= NumWords)
					break;
			}

			// Read the 2nd 64 bytes
			this.api.getCom().read(RBuf);

			// Bounds checking
			if (NumWordsRead >= NumWords)
				break;

			for (int I = 0; I < 32; I++)
			{
				int TempWord = (RBuf[2*I] & 0xFF) | (RBuf[2*I+1] & 0xFF)<<8;
				TempWord &= 0xFFFF;

				// Set the value
				pBuffer[BufOff++] = (byte) (TempWord % 0x100);
				pBuffer[BufOff++] = (byte) ( (TempWord >> 8) & 0xFF);
				
				// Prevent memory overruns
				NumWordsRead++;
				if (NumWordsRead >= NumWords)
					break;
			}

			// One pass covers 64 words. It advances by 64 even when it stops early inside the
			// pass.
			W += 64;
		}
		// Exit ICPROG mode
		this.ExitProgramMode(false);
	}

	@Override
	public void ReadEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
	{
		dataBase.GetMemAddressInc(MemType.MT_EEPROM.getValue());
		dataBase.GetMemAddressStart(MemType.MT_EEPROM.getValue());
		dataBase.GetMemReadBlockSize(MemType.MT_EEPROM.getValue());

		// variables
		int BufOff = 0;
		int ComOff = 0;
		int NumWordsRead = 0;

		byte[] RBuf = new byte[64];
		byte[] WBuf = new byte[64];
		
	    if( pBuffer == null )
	    	throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadEEPROM", "pBuffer");
	
	    // Verify we're in range
	    parent.getMemory(MemType.MT_EEPROM).ValidateWordAddress(StartAddress);

	    if( NumWords == 0 )
			return;

		// Enter ICPROG mode
		ComOff = 0;
		ComOff = EnterProgramMode(WBuf, ComOff, false);

		// Set the Address
		logger.log(Level.FINE, "     -- Set eedata address --");

		ComOff = SetEEAddress(WBuf, ComOff, StartAddress);
		api.customAlgorithm(WBuf, ComOff, null);

		// Iterate through the packet, taking care not to exceed bounds
		int W = 0;
	
		while (W < NumWords)
		{
			ComOff = 0;
			
			// Up load 64 bytes at a time
			logger.log(Level.FINE, "     -- Read 64 eedata words --");
			WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
			WBuf[ComOff++] = (byte) commonController.getScriptLocation(ScriptID.SID_EEDATA_MEM_RD);
			// Two runs of the read script fill one 64-byte upload, at one byte per location.
			WBuf[ComOff++] = 2; // run SID_EEDATA_MEM_RD 2 times

			// Add command to up load 64 bytes
			WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA_NOLEN.getValue();

			api.customAlgorithm(WBuf, ComOff, RBuf);

			// EEPROM gives one byte per location, so each word here is a single byte in pBuffer.
			for (int I = 0; I < 64; I++)
			{
				// Set the value
				int TempWord = (RBuf[I] & 0xFF);
				pBuffer[BufOff++] = (byte) TempWord;

				// Prevent memory overruns
				NumWordsRead++;
				if (NumWordsRead >= NumWords)
					break;
			}

			W += 64;
		}
		// Exit ICPROG mode
		this.ExitProgramMode(false);
	}
	
	@Override
	public void ReadUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
	{
		// variables
		int ComOff = 0;

		byte[] RBuf = new byte[64];
		byte[] WBuf = new byte[64];

		if( pBuffer == null )
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadUserID", "pBuffer");

		// Verify we're in range
		parent.getMemory(MemType.MT_USER_ID).ValidateWordAddress(StartAddress);

		if( NumWords == 0 )
			return;

		logger.log(Level.FINE, "     -- Read UserID --");

		ComOff = 0;

		// Enter ICPROG mode
		ComOff = EnterProgramMode(WBuf, ComOff, false);

		// Add on clear upload buffer command
		WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();

		// Add on Run Script WBuf
		WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		WBuf[ComOff++] = (byte)commonController.getScriptLocation(ScriptID.SID_USERID_MEM_RD);
		WBuf[ComOff++] = 1;

		// Add upload data cmd
		WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();

		api.customAlgorithm(WBuf, ComOff, RBuf);

		// User ID memory is read as four two-byte words. Data starts at RBuf[1] because RBuf[0] is
		// the upload count.
		for (int I = 0; I < 4; I++)
		{
			int TempWord = (RBuf[2*I + 1] & 0xFF) | (RBuf[2*I + 2] & 0xFF) << 8;
			pBuffer[2*I] = (byte) (TempWord & 0x00FF);
			pBuffer[2*I + 1] =  (byte) (helper.unsignedShiftRight( TempWord, 8 ) & 0x00FF);
		}
	
		// Exit ICPROG mode
		this.ExitProgramMode(false);
	}	
		
	@Override
	public void ReadConfiguration(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
	{
		// variables
		int ComOff = 0;

		byte[] RBuf = new byte[64];
		byte[] WBuf = new byte[64];
		if( pBuffer == null )
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "ReadConfiguration", "pBuffer");


		// Verify we're in range
		parent.getMemory(MemType.MT_CONFIGURATION).ValidateWordAddress(StartAddress);

		if( NumWords == 0 )
			return;

		ComOff = 0;

		// Enter ICPROG mode
		ComOff = EnterProgramMode(WBuf, ComOff, false);

		// Add on clear upload buffer script command
		WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();

		// Add on Run Script WBuf
		WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		WBuf[ComOff++] = (byte)this.commonController.getScriptLocation(ScriptID.SID_CONFIG_MEM_RD);
		WBuf[ComOff++] = 1;

		// Add upload data cmd
		WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();

		// Exit ICPROG mode
		ComOff = this.ExitProgramMode(WBuf, ComOff, false);

		api.customAlgorithm(WBuf, ComOff, RBuf);

		// RBuf[0] - Count (number of bytes sent back), followed by the config bytes

		// On PIC18F6520 / PIC18F8520 force the upper nibble of these config bytes to ones
		if ((this.dataBase.GetProcessorName().equalsIgnoreCase("PIC18F6520"))
			|| (this.dataBase.GetProcessorName().equalsIgnoreCase("PIC18F8520")))
		{
			// On these two parts the upper nibble of some configuration bytes is forced to ones,
			// giving the same value every time they are read.
			RBuf[9] |= 0x00F0;
			RBuf[11] |= 0x00F0;
			RBuf[13] |= 0x00F0;
		}

		for (int I = 0; I < NumWords; I++)
		{
			int TempWord = RBuf[I + 1] & 0xFF;
			pBuffer[I] = (byte) TempWord;
		}
	}	
		
	/**
	 * Puts commands in pBuffer to load a 3-byte address, low byte first, and run the EEPROM read
	 * prep script. Returns the next free offset.
	 */
	int SetEEAddress(byte[] pBuffer, int Offset, long Address) throws PKException
	{
		// Clear the download buffer
		pBuffer[Offset++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

		// Download the 3 byte address
		pBuffer[Offset++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
		pBuffer[Offset++] = 3;
		// 0x0012AB becomes 0xAB, 0x12, 0x00. Only the low 24 bits are sent.
		pBuffer[Offset++] = (byte) (Address % 0x100);
		pBuffer[Offset++] = (byte) (helper.unsignedShiftRight( (int)Address, 8  ) % 0x100) ;
		pBuffer[Offset++] = (byte) (helper.unsignedShiftRight( (int)Address, 16 ) % 0x100) ;

		// Add command to be executed by the PIC
		pBuffer[Offset++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		pBuffer[Offset++] = (byte) commonController.getScriptLocation(ScriptID.SID_EEDATA_MEM_RD_PREP);
		pBuffer[Offset++] = 1;

		return Offset;
	}
	
	@Override
	public void EraseTarget() throws PKException
	{
		int ComOff = 0;

		byte[] WBuf = new byte[64];

		double Vdd = 0.0;

		Vdd = this.api.getVdd();

		// Below the erase voltage use row erase, if the device has a row erase script
		if ((Vdd < this.dataBase.GetVddErase()) 
			&& ((byte)commonController.getScriptLocation(ScriptID.SID_ROW_ERASE) != ScriptID.SID_NONE.getValue()))
		{
			// A separate routine
			LVRowEraseTarget();
			return;
		}

		// Enter Program Mode
		ComOff = EnterProgramMode(WBuf, ComOff, false);

		// Add on Run Erase Script Command
		WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		WBuf[ComOff++] = (byte) commonController.getScriptLocation(ScriptID.SID_CHIP_ERASE);
		WBuf[ComOff++] = 1;

		// Exit Program Mode
		ComOff = this.ExitProgramMode(WBuf, ComOff, false);

		// Up Load to Device
		logger.log(Level.FINE, "     -- Erase Chip --");
		api.customAlgorithm(WBuf, ComOff, null);
	}	
	
	@Override
	public void WriteBlankConfigs() throws PKException
	{
		// Get Configuration Memory Info
		long ConfigAddrStart = dataBase.GetMemAddressStart(MemType.MT_CONFIGURATION.getValue());
		long ConfigAddrEnd = dataBase.GetMemAddressEnd(MemType.MT_CONFIGURATION.getValue());
		// The configuration range is inclusive, so 0x300000 to 0x30000D gives 14 words.
		int ConfigWords = (int)(ConfigAddrEnd - ConfigAddrStart + 1);
		int TempVar = 0;
	
		byte[] BufferBlank = new byte[ConfigWords];

		// Create a config words buffer of blank values
		for (TempVar = 0; TempVar < ConfigWords; TempVar++)
			BufferBlank[TempVar] = (byte)dataBase.GetConfigEraseVal((int)(ConfigAddrStart + TempVar));

		// Write Config words to all blank values
		WriteConfigurationQuiet(ConfigAddrStart, ConfigWords, BufferBlank, false);
	}
	
	@Override
	public void LVRowEraseTarget() throws PKException
	{
		int ComOff = 0;
		byte[] WBuf = new byte[64];

		// get memory information
		// need to erase program, id memory & configuration memory, and eeprom memory if present
		int RowEraseSize = dataBase.GetRowEraseSize();
		long MemAddressEnd = dataBase.GetMemAddressEnd(MemType.MT_PROGRAM.getValue());
		int MemAddrInc = dataBase.GetMemAddressInc(MemType.MT_PROGRAM.getValue());
		long EEddressEnd = dataBase.GetMemAddressEnd(MemType.MT_EEPROM.getValue());
		int EEAddrInc = dataBase.GetMemAddressInc(MemType.MT_EEPROM.getValue());
		byte EEBlank = (byte) dataBase.GetMemEraseVal(MemType.MT_EEPROM.getValue());
		dataBase.GetMemEraseVal(MemType.MT_PROGRAM.getValue());
		long ConfigAddrStart = dataBase.GetMemAddressStart(MemType.MT_CONFIGURATION.getValue());
		long ConfigAddrEnd = dataBase.GetMemAddressEnd(MemType.MT_CONFIGURATION.getValue());

		// calculate the number of Row Erase calls we need to perform on Program and
		// number of words in eeprom mem & configuration memory
		int MemWordRows = (int)((MemAddressEnd + 1) / MemAddrInc / RowEraseSize);
		int EESize = (int)((EEddressEnd + 1) / EEAddrInc);
		int ConfigWords = (int)(ConfigAddrEnd - ConfigAddrStart + 1);

		// general variables
		int TempVar = 0;

		// enter program mode with the flag set, for the first row erase call
		ComOff = 0;
		ComOff = EnterProgramMode(WBuf, ComOff, true);

		// Set the write address to zero
		ComOff = SetWRAddress(WBuf, ComOff, 0);

		// PROGRAM MEMORY
		do
		{
			// The run count is one byte, so rows are sent at most 256 per command. 512 rows gives
			// two commands with count 0.
			if (MemWordRows >= 256)
			{
				// Add on Run Row Erase Script Command
				WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
				WBuf[ComOff++] = (byte) commonController.getScriptLocation(ScriptID.SID_ROW_ERASE);
				// A count of 0 runs the script 256 times.
				WBuf[ComOff++] = 0;	// a count of 0 runs the script 256 times
				MemWordRows -= 256;
			}	
			else
			{
				// Add on Run Row Erase Script Command
				WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
				WBuf[ComOff++] = (byte) commonController.getScriptLocation(ScriptID.SID_ROW_ERASE);
				WBuf[ComOff++] = (byte) MemWordRows;
				MemWordRows = 0;
			}
		} while (MemWordRows > 0);

		// Exit Program Mode
		ComOff = ExitProgramMode(WBuf, ComOff, false);
		// now execute the row erase scripts on program memory
		logger.log(Level.FINE, "     -- Row Erase Program Mem --");

		// Up Load to Device
		api.customAlgorithm(WBuf, ComOff, null);

		// BLANK EEPROM
		// check if there is eeprom memory
		if (EESize > 1)
		{
			byte[] BufferBlank = new byte[EESize];
			for (TempVar = 0; TempVar < EESize; TempVar++)
				BufferBlank[TempVar] = EEBlank;

			// Write EEPROM memory to blank values
			WriteEEPROMQuiet(0, EESize, BufferBlank);
		}
		//Now USERID

		logger.log(Level.FINE, "     -- Row Erase User ID --");

		// Set the write address to 0x200000
		ComOff = 0;
		ComOff = EnterProgramMode(WBuf, ComOff, true);
		// Points the write address at the user ID area so the configuration erase starts there.
		ComOff = SetWRAddress(WBuf, ComOff, 0x200000);
		api.customAlgorithm(WBuf, ComOff, null);

		// Erase the configuration memory
		api.executeScript(ExecScriptID.ESID_CONFIG_MEM_ERASE);

		// Exit Program Mode
		ComOff = 0;
		ComOff = ExitProgramMode(WBuf, ComOff, false);

		api.customAlgorithm(WBuf, ComOff, null);

		// write config words to their blank values
		byte[] BufferBlank = new byte[ConfigWords];

		// Create a config words buffer of blank values
		for (TempVar = 0; TempVar < ConfigWords; TempVar++)
			BufferBlank[TempVar] = (byte) dataBase.GetConfigEraseVal((int)(ConfigAddrStart + TempVar));

		// Write Config words to all blank values
		WriteConfigurationQuiet(ConfigAddrStart, ConfigWords, BufferBlank, false);
	}
	
	@Override
	public void WriteProgramQuiet(long StartAddress, int NumWords, byte[] pBuffer, boolean WritingCalMem) throws PKException
	{
		int AddrInc = dataBase.GetMemAddressInc(MemType.MT_PROGRAM.getValue());
		int BytesPerWord = dataBase.GetMemPKBytesPerWord(MemType.MT_PROGRAM.getValue());
		dataBase.GetMemAddressStart(MemType.MT_CALIBRATION.getValue());
		dataBase.GetMemPresent(MemType.MT_CALIBRATION.getValue());
		dataBase.GetMemEraseVal(MemType.MT_PROGRAM.getValue());
		int WriteBlockSize = dataBase.GetMemWriteBlockSize(MemType.MT_PROGRAM.getValue());

		// Call variables
		int BlockiThisPacket;
		int BuffOffset = 0;
		int ComOff = 0;

		// Derived variables
		long EndAddress = StartAddress + (NumWords*AddrInc) - 1;

		// Derived variables
		int NumBytesPerBlock = WriteBlockSize * BytesPerWord;
		// One packet carries at most 58 data bytes beside the commands. A 32-byte block gives 1
		// block per packet, and a 64-byte block gives 0.
		int NumBlocksPerTransmission = (58 / NumBytesPerBlock);
		// Words per write cycle, limited by the download buffer size and rounded down to whole
		// blocks.
		int NumWordsPerDownloadWrite = (Api.DL_BUF_MAX / NumBytesPerBlock) * WriteBlockSize;
		int NumWordsThisPacket = WriteBlockSize;

		// Indexes
		int W = 0; // word loop index
		int W2 = 0; // word loop index
		int Wdl = 0; // word downloader loop index

		byte[] WBuf = new byte[64];

		if( pBuffer == null )
			 throw new PKException( PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteProgramQuiet", "pBuffer");
		
		// Verify we're in range
		parent.getMemory(MemType.MT_PROGRAM).ValidateWordAddress(StartAddress);

		// Return immediately if there's nothing to program (NumWords == 0)
		if( NumWords == 0)
			return;

		// Require that the word count is an integral multiple of the write block size
		if ((NumWords % WriteBlockSize) != 0)
			throw new PKException( PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteProgramQuiet", "NumWords");

		// Confirm that NumWordsPerDownloadWrite can be set to something non zero
		if (NumWordsPerDownloadWrite == 0)
			throw new PKException( PKExceptionType.IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER,
				MemType.MT_PROGRAM.toString(), "Write", Integer.valueOf(NumBytesPerBlock));

		ComOff = 0;

		// Enter program mode - program mem access
		ComOff = EnterProgramMode(WBuf, ComOff, false);

		// Put in the address
		logger.log(Level.FINE, "     -- Set program address --");
		ComOff = SetWRAddress(WBuf, ComOff, StartAddress);

		// Execute script SID_PROG_MEM_WR_PREP
		api.customAlgorithm(WBuf, ComOff, null);

		while (W < NumWords)
		{
			logger.log(Level.FINE,"     -- Write program memory (download to buffer 1st) --");

			// init variables
			BlockiThisPacket = 0;
			Wdl = 0;

			// The last pass is reduced to the words left over.
			if ((NumWords - W) < NumWordsPerDownloadWrite)
				NumWordsPerDownloadWrite = NumWords - W;

			// Handle the case where a block doesn't fit into one packet
			if (NumBlocksPerTransmission == 0)
			{
				while (Wdl < NumWordsPerDownloadWrite)
				{
					ComOff = 0;

					// Only clear the download buffer on the 1st packet
					if (Wdl == 0)
						WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

					// Add a download data command
					WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();

					NumWordsThisPacket = NumWordsPerDownloadWrite - Wdl;

					// Limit the packet to 61 data bytes
					if ((NumWordsThisPacket*BytesPerWord) > 61)
						NumWordsThisPacket = 61/BytesPerWord;

					// Add the byte count
					WBuf[ComOff++] = (byte) (NumWordsThisPacket * BytesPerWord);

					// Fill the buffer
					for (W2 = 0; W2 < NumWordsThisPacket; W2++)
					{
						// Copy in the word, low byte first
						int TempWord = (pBuffer[BuffOffset] & 0x00FF) + ((pBuffer[BuffOffset + 1] & 0x00FF) << 8);
					
						// Set up for next word
						BuffOffset += BytesPerWord;

						WBuf[ComOff++] = (byte) (TempWord & 0x00FF);
						WBuf[ComOff++] = (byte)(helper.unsignedShiftRight( TempWord, 8 ) & 0x00FF);

						// Count the word
						++Wdl;

						// Inc the loop counter
						W++;
					}
	
					// Send this packet if more data is to follow
					if (Wdl < NumWordsPerDownloadWrite)
					{
						api.customAlgorithm(WBuf, ComOff, null);

						// Don't clear the download buffer again, since multiple packets are
						// downloaded before performing scripts
						ComOff = 0;
					}
					else
					{
						// Set after the last packet. The write script below is added to that same
						// packet.
						BlockiThisPacket = NumWordsPerDownloadWrite / WriteBlockSize;
					}
				}
			}
			else
			{
				// Only 1 clear download buffer command at the beginning
				ComOff = 0;

				WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

				// Add a download data command
				WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();

				// Add a placeholder count, fixed up below
				WBuf[ComOff++] = 0;

				for (int I = 0; I < NumBlocksPerTransmission; I++)
				{
					// if there still are blocks left to write
					if (W < NumWords)
					{
						// Fill the buffer with the block
						for (W2 = 0; W2 < WriteBlockSize; W2++)
						{
							// Copy in the word, low byte first
							int TempWord = (pBuffer[BuffOffset] & 0x00FF) + ((pBuffer[BuffOffset + 1] & 0x00FF) << 8);

							// Set up for next word
							BuffOffset += BytesPerWord;

							WBuf[ComOff++] = (byte) (TempWord & 0x00FF);
							WBuf[ComOff++] = (byte) (helper.unsignedShiftRight( TempWord,  8 ) & 0x00FF);

							// Inc the loop counter
							W++;
						}
						++BlockiThisPacket;
					}
				}
				// Fixup the placeholder byte count
				WBuf[2] = (byte) ((BlockiThisPacket*NumBytesPerBlock));
			}

			// Program some words
			WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
			WBuf[ComOff++] = (byte) commonController.getScriptLocation(ScriptID.SID_PROG_MEM_WR);
			// The script runs once per block sent, so the device writes exactly the blocks
			// downloaded.
			WBuf[ComOff++] = (byte) BlockiThisPacket;

			// Up Load to Device
			api.customAlgorithm(WBuf, ComOff, null);
		}
		// Exit program mode
		this.ExitProgramMode(false);
	}

	
	/**
	 * Puts commands in pBuffer to load a 3-byte write address, low byte first, and run the
	 * program-write prep script. Returns the next free offset.
	 */
	int SetWRAddress(byte[] pBuffer, int Offset, long Address) throws PKException
	{
		// Clear the download buffer
		pBuffer[Offset++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

		// Download the 3 byte address
		pBuffer[Offset++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
		pBuffer[Offset++] = 3;
		pBuffer[Offset++] = (byte) (Address % 0x100);
		pBuffer[Offset++] = (byte) (helper.unsignedShiftRight( (int)Address, 8  ) % 0x100) ;
		pBuffer[Offset++] = (byte) (helper.unsignedShiftRight( (int)Address, 16 ) % 0x100) ;

		// Add command to be executed by the PIC
		pBuffer[Offset++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		pBuffer[Offset++] = (byte) commonController.getScriptLocation(ScriptID.SID_PROG_MEM_WR_PREP);
		pBuffer[Offset++] = 1;

		return Offset;
	}
	
	@Override
	public void WriteEEPROM(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
	{
		int BytesPerWord = dataBase.GetMemPKBytesPerWord(MemType.MT_EEPROM.getValue());
		int WriteBlockSize = dataBase.GetMemWriteBlockSize(MemType.MT_EEPROM.getValue());

		// Call variables
		int ComOff = 0;

		// Derived variables
		long EndAddress = dataBase.GetMemAddressEnd(MemType.MT_EEPROM.getValue());

		// Derived
		int NumBytesPerBlock = WriteBlockSize * BytesPerWord;
		// Blocks per packet within 58 data bytes. Zero means one block cannot fit, which is
		// rejected below.
		int NumBlocksPerTransmission = 58 / NumBytesPerBlock;

		if (pBuffer == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteEEPROM", "pBuffer");

		// Verify we're in range
		parent.getMemory(MemType.MT_EEPROM).ValidateWordAddress(StartAddress);

		// Return immediately if there's nothing to program (NumWords == 0)
		if( NumWords == 0 )
			return;

		// Require that the word count is an integral multiple of the write block size
		if ((NumWords % WriteBlockSize) != 0)
			throw new PKException( PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "NumWords");

		// Confirm that NumBlocksPerTransmission can be set to something non zero
		if (NumBlocksPerTransmission == 0)
			throw new PKException( PKExceptionType.IDS_STR_ERR0038_UNABLE_TO_FIT_BLOCK_IN_IO_BUFFER,
				MemType.MT_PROGRAM.toString(), "Write", Integer.valueOf(NumBytesPerBlock));

		// Alert the user to the programming
		this.displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_EEPROM_MEMORY, String.format("0x%x", StartAddress), String.format("0x%x", EndAddress));

		// Write EEPROM call to quiet version
		WriteEEPROMQuiet(StartAddress, NumWords, pBuffer);			
	}
		
	@Override
	public void WriteEEPROMQuiet(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
	{
		int BytesPerWord = dataBase.GetMemPKBytesPerWord(MemType.MT_EEPROM.getValue());
		int WriteBlockSize = dataBase.GetMemWriteBlockSize(MemType.MT_EEPROM.getValue());
	
		// Call variables
		int BlockiThisPacket = 0;
		int BuffOffset = 0;
		int ComOff = 0;

		// Derived
		int NumBytesPerBlock = WriteBlockSize * BytesPerWord;
		// Zero here would send empty packets forever. WriteEEPROM rejects that case, but this
		// method does not check for it.
		int NumBlocksPerTransmission = 58 / NumBytesPerBlock;

		// Indexes
		int W = 0; // word loop index
		int W2 = 0; // word loop index

		byte[] WBuf = new byte[64];
	
		ComOff = 0;
		// Enter program mode
		ComOff = EnterProgramMode(WBuf, ComOff, false);

		// Put in the address
		logger.log(Level.FINE,"     -- Set EEPROM address --");
		ComOff = SetEEWRAddress(WBuf, ComOff, StartAddress);

		api.customAlgorithm(WBuf, ComOff, null);

		while (W < NumWords)
		{
			logger.log(Level.FINE,"     -- Write eeprom memory (download to buffer 1st) --");

			ComOff = 0;
			WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

			// Add a download data command
			WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();

			// Add a placeholder count, fixed up below
			WBuf[ComOff++] = 0;

			BlockiThisPacket = 0;

			for (int I = 0; I < NumBlocksPerTransmission; I++)
			{
				// if there still are blocks left to write
				if (W < NumWords)
				{
					// Fill the buffer with the block
					for (W2 = 0; W2 < WriteBlockSize; W2++)
					{
						// Copy the byte
						WBuf[ComOff++] = pBuffer[BuffOffset];
						BuffOffset += BytesPerWord;
						W++;
					}
					++BlockiThisPacket;
				}
			}

			// Fixup the placeholder byte count
			WBuf[2] = (byte) ((BlockiThisPacket*NumBytesPerBlock));

			// Program some words
			WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
			WBuf[ComOff++] = (byte) this.commonController.getScriptLocation(ScriptID.SID_EEDATA_MEM_WR);
			WBuf[ComOff++] = (byte) BlockiThisPacket;

			// Up Load to Device
			api.customAlgorithm(WBuf, ComOff, null);
		}
		// Exit program mode
		this.ExitProgramMode(false);
	}
	
	int SetEEWRAddress(byte[] pBuffer, int Offset, long Address) throws PKException
	{
		// Clear the download buffer
		pBuffer[Offset++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

		// Download the 3 byte address
		pBuffer[Offset++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
		pBuffer[Offset++] = 3;
		pBuffer[Offset++] = (byte)(Address % 0x100);
		pBuffer[Offset++] = (byte)((Address >>> 8) % 0x100);
		pBuffer[Offset++] = (byte)((Address >>> 16) % 0x100);

		// Add command to be executed by the PIC
		pBuffer[Offset++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		pBuffer[Offset++] = (byte) this.commonController.getScriptLocation(ScriptID.SID_EEDATA_MEM_WR_PREP);
		pBuffer[Offset++] = 1;

		return Offset;
	}
	
	@Override
	public void WriteUserID(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
	{
		// Make sure we're dealing with a valid pointer
		if (pBuffer == null)
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteUserID", "pBuffer");

		// Return immediately if no words requested
		if (NumWords == 0)
			return;

		this.displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_USERID_MEMORY);

		logger.log(Level.FINE,"     -- Program UserID --");

		// Call the true worker member
		WriteUserIDQuiet(StartAddress, NumWords, pBuffer);
	}
		
	void WriteUserIDQuiet(long StartAddress, int NumWords, byte[] pBuffer) throws PKException
	{
		int ComOff = 0;
		byte[] WBuf = new byte[64];

		// Enter program mode
		ComOff = 0;
		ComOff = EnterProgramMode(WBuf, ComOff, false);

		// Download the user id words to the device
		WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
		WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
		// Always sends eight user ID bytes, whatever NumWords is. pBuffer must hold at least eight
		// bytes.
		WBuf[ComOff++] = 8;

		// Add the 8 user id bytes into the packet
		for (int I = 0; I < 8; I++)
		{
			WBuf[ComOff++] = (byte) (pBuffer[I] & 0x000000FF);
		}
	
		WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		WBuf[ComOff++] = (byte)this.commonController.getScriptLocation(ScriptID.SID_USERID_MEM_WR);
		WBuf[ComOff++] = 1;

		// Up Load to Device
		api.customAlgorithm(WBuf, ComOff, null);

		// Exit program mode
		this.ExitProgramMode(false);
	}	
		
	@Override
	public void WriteConfigurationQuiet(long StartAddress, int NumWords, byte[] pBuffer, boolean WritingBG) throws PKException
	{
		int ComOff = 0;
		byte[] WBuf = new byte[64];

		// Ensure that we're actually passed a valid pointer
		if( pBuffer == null )
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER, "WriteConfigurationQuiet", "pBuffer");

		// Verify we're in range
		parent.getMemory(MemType.MT_CONFIGURATION).ValidateWordAddress(StartAddress);

		// Return immediately if no words requested
		if( NumWords == 0 )
			return;

		// All config bytes are written in one packet
		logger.log(Level.FINE,"     -- Programming Config --");

		// Enter ICPROG mode
		ComOff = 0;
		ComOff = EnterProgramMode(WBuf, ComOff, false);

		// Set the config write address
		ComOff = SetCfgWRAddress(WBuf, ComOff, 0);

		// Write config regs
		// Build the one buffer packet
		WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

		// Add a download data command
		WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
	
		// Place into the download buffer the byte count
		WBuf[ComOff++] = (byte)NumWords;

		// Copy the data into the packet
		for (int I = 0; I < NumWords; I++)
			WBuf[ComOff++] = (byte) (pBuffer[I] & 0x00FF);

		// Program some words
		WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		WBuf[ComOff++] = (byte)this.commonController.getScriptLocation(ScriptID.SID_CONFIG_MEM_WR);
		WBuf[ComOff++] = 1;

		// Exit ICPROG mode
		ComOff = this.ExitProgramMode(WBuf, ComOff, false);

		// Up Load to Device
		api.customAlgorithm(WBuf, ComOff, null);
	}	
		
	int SetCfgWRAddress(byte[] pBuffer, int Offset, long Address) throws PKException
	{
		// Clear the download buffer
		pBuffer[Offset++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();

		// Download the 3 byte address
		pBuffer[Offset++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
		pBuffer[Offset++] = 3;
		pBuffer[Offset++] = (byte)(Address % 0x100);
		pBuffer[Offset++] = (byte)((Address >>> 8) % 0x100);
		pBuffer[Offset++] = (byte)((Address >>> 16) % 0x100);

		// Load the script
		pBuffer[Offset++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		pBuffer[Offset++] = (byte) this.commonController.getScriptLocation(ScriptID.SID_CONFIG_MEM_WR_PREP);
		pBuffer[Offset++] = 1;

		return Offset;
	}
	
	@Override
	public void WriteDebugExec() throws PKException
	{
		int B1 = 0;
		int DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(MemType.MT_PROGRAM.getValue());
		long DEMemEndAddress = dataBase.GetMemAddressEnd(MemType.MT_PROGRAM.getValue());
		int DEMemEraseVal = dataBase.GetMemEraseVal(MemType.MT_PROGRAM.getValue());
		int DESize = dataBase.GetDebugExecSize();

		int NumWords = 0;

		NumWords = DESize / DEMemBytesPerWord;

		// indices
		int W = 0;
		int W2 = 0;
		int ComOff = 0;

		byte[] WBuf = new byte[64];

		// The debug executive occupies the last DESize addresses of program memory. With an end
		// address of 0x7FFF and DESize 0x200, it starts at 0x7E00.
		long DEStartAddress = DEMemEndAddress - DESize + 1;

		// display what addresses are being programmed
		this.displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_DEBUG_EXECUTIVE, String.format("0x%x",
									DEStartAddress), String.format("0x%x", DEMemEndAddress));

		// Allocate the buffer for local storage, filled with the erase value
		m_pDebugExecBuffer = new byte[DESize];
		// Fills two bytes per word assuming 2 bytes per word. With an erase value of 0xFFFF each
		// word becomes bytes 0xFF, 0xFF, low byte first.
		for (W = 0; W < NumWords; W++)
		{
			m_pDebugExecBuffer[W*2] = (byte)(DEMemEraseVal % 0x00000100);
			m_pDebugExecBuffer[W*2+1] = (byte)(DEMemEraseVal / 0x00000100);
		}

		// Copy in the debug executive image from the hex loader
		byte debugExecFromTemBuffer[] = this.hexLoader.readDebugExec();
		// An image larger than DESize would overflow the local buffer, so it is rejected before
		// anything is written to the target.
		if( debugExecFromTemBuffer.length > DESize )
		{
			throw new PKException( PKException.PKExceptionType.IDS_STR_ERR0007_INVALID_VALUE,
								   "ProgCont18F::WriteDebugExec, debug exec, unexepected size");
		}

		// Only the image length is copied; any tail past it keeps the erase value, so a short
		// image still fills DESize bytes.
		System.arraycopy(debugExecFromTemBuffer, 0, m_pDebugExecBuffer, 0, debugExecFromTemBuffer.length );

		// Write debug executive in target
		WriteProgramQuiet(DEStartAddress, NumWords, m_pDebugExecBuffer, false);

		// Execute a script of two core instructions
		ComOff = 0;
		WBuf[ComOff++] = FWCommands.FWCMD_EXECUTE_SCRIPT.getValue();
		// The byte after the command is the script length: two core-instruction commands of three
		// bytes each, six bytes in all.
		WBuf[ComOff++] = 6;{	// script length in bytes

		// Core instruction 0x0E01
		WBuf[ComOff++] = ScriptCommands.SCMD_COREINST18.getValue();
		WBuf[ComOff++] = 1;
		WBuf[ComOff++] = (byte) 0x0E;

		// Core instruction 0x6EB5
		WBuf[ComOff++] = ScriptCommands.SCMD_COREINST18.getValue();
		WBuf[ComOff++] = (byte) 0xB5;
		WBuf[ComOff++] = (byte) 0x6E;
		}
		api.customAlgorithm(WBuf, ComOff, null);
	}
	
	@Override
	public void WriteDebugVector() throws PKException
	{
		int ComOff = 0;
		long DEMemEndAddress = dataBase.GetMemAddressEnd(MemType.MT_PROGRAM.getValue());
		int DESize = dataBase.GetDebugExecSize();
		int[] VectorInstruction = new int[2];
		byte[] WBuf = new byte[64];

		this.displayer.display(Displayer.DisplayMessage.IDS_STR_PROGRAMMING_DEBUG_VECTOR);

		logger.log(Level.FINE,"     -- Programming DEVector --");
		long DEStartAddress = DEMemEndAddress - DESize + 1;

		//Calculate the goto Vector
		VectorInstruction[0] = (int)(0xEF00 | ((DEStartAddress >>> 1) & 0xFF));
		VectorInstruction[1] = (int)(0xF000 | ((DEStartAddress >>> 9) & 0xFFF));

		ComOff = 0;
		// Put in the address
		ComOff = SetAddress(WBuf, ComOff, 0x00000000);

		// Write it to the vector location
		WBuf[ComOff++] = FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
	
		// Write the goto instruction
		// Add on the download data
		WBuf[ComOff++] = FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
		// Place into the download buffer the byte count
		WBuf[ComOff++] = (byte)4;
		// Each instruction word is sent low byte first. 0xEF00 gives 0x00 then 0xEF.
		WBuf[ComOff++] = (byte)(VectorInstruction[0] % 256);
		WBuf[ComOff++] = (byte)(VectorInstruction[0] / 256);
		WBuf[ComOff++] = (byte)(VectorInstruction[1] % 256);
		WBuf[ComOff++] = (byte)(VectorInstruction[1] / 256);
		WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		WBuf[ComOff++] = (byte)this.commonController.getScriptLocation(ScriptID.SID_DEBUG_VECTOR_MEM_WR);
		WBuf[ComOff++] = 1;

		// Exit program mode
		ComOff = ExitProgramMode(WBuf, ComOff, false);

		// Up Load to Device
		this.api.customAlgorithm(WBuf, ComOff, null);
	}
	
	@Override
	public void VerifyDebugExec() throws PKException
	{
		int B1 = 0;
		int DEMemAddressInc = dataBase.GetMemAddressInc(MemType.MT_PROGRAM.getValue());
		int DEMemBytesPerWord = dataBase.GetMemPKBytesPerWord(MemType.MT_PROGRAM.getValue());
		long DEMemEndAddress = dataBase.GetMemAddressEnd(MemType.MT_PROGRAM.getValue());
		int DESize =dataBase.GetDebugExecSize();
		int DEWordMask = dataBase.GetMemWordMask(MemType.MT_PROGRAM.getValue());
		int NumWords = 0;
	
		// Calculations
		NumWords = DESize / DEMemBytesPerWord;

		// indices
		int W = 0;
		int W2 = 0;
		// ReadProgram writes two bytes per word, so this buffer holds at most 2048 words of the
		// debug executive.
		byte[] Buf = new byte[4096];

		// The buffer is filled only by WriteDebugExec, so verifying before any write is rejected.
		if (m_pDebugExecBuffer == null)
			throw new PKException( PKException.PKExceptionType.IDS_STR_ERR0004_INVALID_PARAMETER,
				"ProgCont18F::VerifyDebugExec", "m_pDebugExecBuffer" );

		// bytes to words handling only works for 2 bytes per word
		long DEStartAddress = DEMemEndAddress - DESize + 1;

		// display what addresses are being verified
		this.displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_DEBUG_EXECUTIVE,
							   String.format("%x", DEStartAddress), String.format("%x", DEMemEndAddress) );

		ReadProgram(DEStartAddress, NumWords, Buf);

		// Compare every 32nd word
		for (W = 0; W < NumWords; W += 32)
		{
			// Words read back are low byte first, so the high byte is at the odd index.
			int WordInTarg = (Buf[W*2+1] & 0x000000FF) * 256 + (Buf[W*2] & 0x000000FF);
			int WordInBuf = (m_pDebugExecBuffer[W*2+1] & 0x000000FF) * 256 + (m_pDebugExecBuffer[W*2] & 0x000000FF);

			// Mask flash
			WordInTarg = WordInTarg & DEWordMask;
			WordInBuf= WordInBuf & DEWordMask;

			if (WordInTarg != WordInBuf)
				throw new PKException( PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY,
					String.format("0x%x", DEStartAddress + (W * DEMemAddressInc)),
					String.format("0x%x", WordInBuf),
					String.format("%x", WordInTarg) );
		}
	}
	
	@Override
	public void VerifyDebugVector() throws PKException
	{
		int ComOff = 0;
		long DEMemEndAddress = dataBase.GetMemAddressEnd(MemType.MT_PROGRAM.getValue());
		int DESize =dataBase.GetDebugExecSize();
		int DEWordMask = dataBase.GetMemWordMask(MemType.MT_PROGRAM.getValue());
		int[] TargWord = new int[2];

		int[] VectorInstruction = new int[2];

		byte[] RBuf = new byte[64];
		byte[] WBuf = new byte[64];

		this.displayer.display(Displayer.DisplayMessage.IDS_STR_VERIFYING_DEBUG_VECTOR);

		long DEStartAddress = DEMemEndAddress - DESize + 1;

		//Calculate the goto Vector
		VectorInstruction[0] = (int)(0xEF00 | ((DEStartAddress >>> 1) & 0xFF));
		VectorInstruction[1] = (int)(0xF000 | ((DEStartAddress >>> 9) & 0xFFF));

		// Read it from the vector location
		WBuf[ComOff++] = FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
		WBuf[ComOff++] = FWCommands.FWCMD_RUN_SCRIPT.getValue();
		WBuf[ComOff++] = (byte)this.commonController.getScriptLocation(ScriptID.SID_DEBUG_VECTOR_MEM_RD);
		WBuf[ComOff++] = 1;
		WBuf[ComOff++] = FWCommands.FWCMD_UPLOAD_DATA.getValue();

		// Exit program mode
		ComOff = ExitProgramMode(WBuf, ComOff, false);

		// Up Load to Device
		this.api.customAlgorithm(WBuf, ComOff, RBuf);

		// RBuf[0] holds the upload count, so the two words start at RBuf[1], each low byte first.
		TargWord[0] = (RBuf[1] & 0xFF) |  (RBuf[2] & 0xFF)<<8;
		TargWord[1] = (RBuf[3] & 0xFF) |  (RBuf[4] & 0xFF)<<8;

		// must mask the flash bits off to avoid false compare failures
		VectorInstruction[0] = VectorInstruction[0] & DEWordMask;
		VectorInstruction[1] = VectorInstruction[1] & DEWordMask;
		TargWord[0] = TargWord[0] & DEWordMask;
		TargWord[1] = TargWord[1] & DEWordMask;

		if (VectorInstruction[0] != TargWord[0])
			throw new PKException( PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY,
				"0x200028", String.format("0x%x", VectorInstruction[0]), String.format("0x%x", TargWord[0]) );

		if (VectorInstruction[1] != TargWord[1])
			throw new PKException( PKException.PKExceptionType.IDS_STR_ERR0027_FAILED_VERIFY, 
				"0x200030", String.format("0x%x", VectorInstruction[1]), String.format("0x%x", TargWord[1]) );
	}
	
	@Override
	public void DebuggerPreProgramProcessing()
	{
	}
	
	@Override
	public void DebuggerPostProgramProcessing() throws PKException
	{
		// enter debug mode
		if( parent.GetDbgCont().EnterDebugMode( false ) == false )
		{
			// A failed entry is only reported, not thrown, so callers keep going.
			PKException ex = new PKException( PKException.PKExceptionType.IDS_STR_ERR0028_UNABLE_TO_ENTER_DEBUG_MODE );
			this.displayer.display( ex.getMessage() );
			return;
		}

		String VerStr = api.getDEVersion().getStr();
		this.displayer.display( Displayer.DisplayMessage.IDS_STR_DEBUG_MODE_ENTERED, VerStr );
	}
	
	@Override
	public boolean GetDisablePUT() throws PKException
	{
		int DevID = 0;
		byte[] DevIDBuf = new byte[2];
		int RevMask = 0;

		//Check if device supports PUT
		if( dataBase.GetPUTDisableRevValue() > 0)
		{
			RevMask = dataBase.GetRevMask();

			// get device id & rev
			ReadDeviceID( DevIDBuf );
			// Builds the device ID from the low byte and high byte that ReadDeviceID returned.
			DevID = (DevIDBuf[1] & 0x000000FF) << 8 | DevIDBuf[0] & 0xFF;

			// Revisions below the configured value need PUT disabled. A configured value of 0
			// means the device does not support it.
			if( (DevID & RevMask) < dataBase.GetPUTDisableRevValue() )
			{
				return true;
			}
		}
		return false;
	}

}
