/*
 * Reads and writes target file registers by packing firmware commands into a 64-byte buffer,
 * sending them through api.customAlgorithm and checking a two-byte reply header. Each transfer
 * clears both firmware buffers, downloads an address and count block, runs the debug file read or
 * write script once, then uploads the reply. Bulk transfers first set a shadow bit chosen from the
 * address's upper bits and move at most 50 bytes per round trip. RestoreBreakpoints turns the
 * shadow bit on, copies cached emulation-register bytes back to the target one block at a time,
 * then turns it off.
 */
package com.microchip.mplab.mdbcore.pickit2;

import java.util.logging.Level;

class DbgCont18_V2 extends DbgCont18F {

	public DbgCont18_V2() {
	}

	/**
	 * Fills pBuffer[0..NumWords) with one byte per register starting at StartAddress; pBuffer must
	 * hold at least NumWords bytes, and NumWords of zero sends nothing after the shadow bit is
	 * set.
	 */
	@Override
	public void ReadFileRegistersRaw(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {

		checkForHalt();

		final int MAX_WORDS_PER_READ = 50;
		int ComOff = 0;
		int W = 0;
		int WordsThisRead;
		byte[] RBuf = new byte[64];
		byte[] WBuf = new byte[64];

		// checkForHalt runs first, but a target still running at this point raises ERR0039 rather
		// than being read.
		if (!Halted()) {
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0039_NOT_HALTED);
		}

		// Set the Shadow Bit for File Register Memory Space
		if ((StartAddress & ~0x2FFFFFFFL) == 0xFFFFFFFFD0000000L) {
			// The shadow bit is set only when every bit of 0xFFFFFFFFD0000000 (the value of
			// ~0x2FFFFFFF) is also set in StartAddress, for example 0xFFFFFFFFF0000F80; either way
			// a failed SetShadowBit aborts with a sync error.
			if (!SetShadowBit(true, RBuf)) {
				throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
			}
		} else {
			if (!SetShadowBit(false, RBuf)) {
				throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
			}
		}

		/* Keep reading up to MAX_WORDS_PER_READ words with Debug Run-Time */
		while (W < NumWords) {
			/* Read Block Size */
			WordsThisRead = NumWords - W;
			// Requests are split into blocks, so NumWords of 120 goes out as 50, 50 and 20; a
			// 50-byte reply plus its two header bytes still fits RBuf.
			if (WordsThisRead > MAX_WORDS_PER_READ)
				WordsThisRead = MAX_WORDS_PER_READ;

			/* Setup the Microchip Command */
			String OutStr = String.format("     -- Read File Register A=0x%X #W=0x%X--", (StartAddress + W),
					WordsThisRead);
			logger.log(Level.FINE, OutStr);

			// Send Down New Data
			ComOff = 0;
			WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
			WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
			WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
			WBuf[ComOff++] = (byte) 0x06;
			// The low and high address bytes are taken from the current block start, so 0xF80 is
			// sent as 0x80 then 0x0F.
			WBuf[ComOff++] = (byte) ((StartAddress + W) % 256);
			WBuf[ComOff++] = (byte) ((StartAddress + W) / 256);
			// Count, zero, count minus one, zero complete the six bytes announced above.
			WBuf[ComOff++] = (byte) (WordsThisRead);
			WBuf[ComOff++] = (byte) 0x00;
			WBuf[ComOff++] = (byte) (WordsThisRead - 1);
			WBuf[ComOff++] = (byte) 0x00;

			WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
			WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_RD);
			WBuf[ComOff++] = (byte) 1;
			WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
			api.customAlgorithm(WBuf, ComOff, RBuf);

			// A good reply starts with count plus one and then 0x03, with the data following, so
			// 20 registers expect 21 and 3; anything else is passed to checkDebugErrorReturn
			// before the sync error is thrown.
			if ((RBuf[0] & 0xFF) != (((WordsThisRead + 1) & 0xFF)) || (RBuf[1] & 0xFF) != ((0x03))) {
				api.checkDebugErrorReturn(RBuf);
				throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
			}

			/* Copy to output buffer */
			for (int I = 0; I < WordsThisRead; I++) {
				pBuffer[W + I] = RBuf[I + 2];
			}
			W += WordsThisRead;
		}
	}

	/**
	 * Writes NumWords bytes from pBuffer to consecutive registers in the same 50-byte blocks used
	 * for reading.
	 */
	@Override
	public void WriteFileRegistersRaw(long StartAddress, int NumWords, byte[] pBuffer) throws PKException {
		final int MAX_WORDS_PER_READ = 50;

		int ComOff = 0;
		int W = 0;
		int W2 = 0;
		byte RBuf[] = new byte[64];
		byte[] WBuf = new byte[64];
		int WordsThisWrite;

		// Debug mode is entered first; its failure propagates as an exception and nothing is
		// written.
		EnterDebugMode(true); // throws exception

		// Set the Shadow Bit for File Register Memory Space
		if ((StartAddress & ~0x2FFFFFFFL) == 0xFFFFFFFFD0000000L) {
			if (!SetShadowBit(true, RBuf)) {
				throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
			}
		} else {
			if (!SetShadowBit(false, RBuf)) {
				throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
			}
		}

		/* Keep writing up to MAX_WORDS_PER_READ words with Debug Run-Time */
		while (W < NumWords) {
			ComOff = 0;
			/* Write Block Size */
			WordsThisWrite = NumWords - W;
			if (WordsThisWrite > MAX_WORDS_PER_READ)
				WordsThisWrite = MAX_WORDS_PER_READ;

			logger.log(Level.FINE, "     -- Write File Registers --");
			WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
			WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
			WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
			// The download length is count plus six: two address bytes, count, zero, the first
			// data byte, count minus one, zero, then the remaining count minus one data bytes. A
			// 50-byte block fills WBuf to exactly 64.
			WBuf[ComOff++] = (byte) (WordsThisWrite + 6);
			WBuf[ComOff++] = (byte) ((StartAddress + W) % 256);
			WBuf[ComOff++] = (byte) ((StartAddress + W) / 256);

			WBuf[ComOff++] = (byte) (WordsThisWrite & 0xFF);
			WBuf[ComOff++] = (byte) 0x00;
			// The first data byte sits between the count and the count-minus-one fields, so the
			// loop below starts at index 1.
			WBuf[ComOff++] = pBuffer[W];
			WBuf[ComOff++] = (byte) ((WordsThisWrite - 1) & 0xFF);
			WBuf[ComOff++] = (byte) 0x00;

			for (W2 = 1; W2 < WordsThisWrite; W2++) {
				// form appropriate command for each 16 bit packet
				WBuf[ComOff++] = pBuffer[W + W2];
			}

			// Write Step 6, Poll for Success
			WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
			WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_WR);
			WBuf[ComOff++] = (byte) 1; // 1 Pass is ok
			WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
			api.customAlgorithm(WBuf, ComOff, RBuf);
			// Writes expect the fixed reply 0x01, 0x04 regardless of block size.
			if ((RBuf[0] & 0xFF) != (0x01) || (RBuf[1] & 0xFF) != (0x04)) {
				api.checkDebugErrorReturn(RBuf);
				throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
			}
			W += WordsThisWrite;
		}
	}

	/**
	 * Writes four consecutive registers at address in one script run, with the same layout as a
	 * bulk write of count 4.
	 */
	public void WriteOneSetOfRegs(long address, byte CNTBUG, byte GLOBBUG, byte BIGBUG, byte ICKBUG)
			throws PKException {
		int ComOff = 0;
		byte[] RBuf = new byte[64];
		byte[] WBuf = new byte[64];

		WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
		WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
		WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
		WBuf[ComOff++] = (byte) 0x0A;
		WBuf[ComOff++] = (byte) (address % 256);
		// The high address byte is always 0x0F, so only the low byte of address is used; 4013
		// (0xFAD) is sent as 0xAD, 0x0F.
		WBuf[ComOff++] = (byte) (0X0F);

		WBuf[ComOff++] = (byte) 0x04;
		WBuf[ComOff++] = (byte) 0x00;
		WBuf[ComOff++] = CNTBUG;
		WBuf[ComOff++] = (byte) 0x03;
		WBuf[ComOff++] = (byte) 0x00;
		WBuf[ComOff++] = GLOBBUG;
		WBuf[ComOff++] = BIGBUG;
		WBuf[ComOff++] = ICKBUG;
		// Write Step 6, Poll for Success
		WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
		WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_WR);
		WBuf[ComOff++] = (byte) 1; // 1 Pass is ok
		WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();
		api.customAlgorithm(WBuf, ComOff, RBuf);
		if ((RBuf[0] & 0xFF) != (0x01) || (RBuf[1] & 0xFF) != (0x04)) {
			api.checkDebugErrorReturn(RBuf);
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
		}
	}

	/**
	 * Single-register form of the same write packet: count 1, the value, then count minus one,
	 * which is 0.
	 */
	public void WriteOneReg(long address, byte val) throws PKException {
		int ComOff = 0;
		byte[] RBuf = new byte[64];
		byte[] WBuf = new byte[64];

		WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_UPLOAD_BUFFER.getValue();
		WBuf[ComOff++] = Enums.FWCommands.FWCMD_CLR_DOWNLOAD_BUFFER.getValue();
		WBuf[ComOff++] = Enums.FWCommands.FWCMD_DOWNLOAD_DATA.getValue();
		WBuf[ComOff++] = (byte) 0x07;
		WBuf[ComOff++] = (byte) (address % 256);
		WBuf[ComOff++] = (byte) 0X0F;

		WBuf[ComOff++] = (byte) 0x01;
		WBuf[ComOff++] = (byte) 0x00;
		WBuf[ComOff++] = val;
		WBuf[ComOff++] = (byte) 0x00;
		WBuf[ComOff++] = (byte) 0x00;

		// Write Step 6, Poll for Success
		WBuf[ComOff++] = Enums.FWCommands.FWCMD_RUN_SCRIPT.getValue();
		WBuf[ComOff++] = (byte) commonController.getScriptLocation(FWScript.ScriptID.SID_DEBUG_FILE_WR);
		WBuf[ComOff++] = (byte) 1; // 1 Pass is ok
		WBuf[ComOff++] = Enums.FWCommands.FWCMD_UPLOAD_DATA.getValue();

		api.customAlgorithm(WBuf, ComOff, RBuf);

		if ((RBuf[0] & 0xFF) != (0x01) || (RBuf[1] & 0xFF) != (0x04)) {
			api.checkDebugErrorReturn(RBuf);
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
		}
	}

	/**
	 * Pushes the locally held emulation-register bytes at 4012 through 4025 back to the target
	 * with the shadow bit on, then clears it.
	 */
	@Override
	public void RestoreBreakpoints() throws PKException {
		byte[] RBuf = new byte[64];

		// The target is switched in before any command is sent.
		parent.toTarget();

		if (!SetShadowBit(true, RBuf)) {
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
		}

		byte[] data = new byte[4];
		// Values come from the cached physical memory model, not from the device.
		parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).getMemoryModel().GetPhysicalMemory().Read(4012L, 1L, data);

		WriteOneReg(4012L, data[0]);

		// This block is read from 4013, so data[0] is register 4013, the address it is written to.
		parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).getMemoryModel().GetPhysicalMemory().Read(4013L, 4L, data);
		WriteOneSetOfRegs(4013L, data[0], data[1], data[2], data[3]);

		parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).getMemoryModel().GetPhysicalMemory().Read(4017L, 4L, data);
		WriteOneSetOfRegs(4017L, data[0], data[1], data[2], data[3]);

		parent.getMemory(FWScript.MemType.MT_EMULATION_REGISTERS).getMemoryModel().GetPhysicalMemory().Read(4022L, 4L, data);
		WriteOneSetOfRegs(4022L, data[0], data[1], data[2], data[3]);

		if (!SetShadowBit(false, RBuf)) {
			throw new PKException(PKException.PKExceptionType.IDS_STR_ERR0030_FAILED_DEBUG_SYNC);
		}
	}
}
