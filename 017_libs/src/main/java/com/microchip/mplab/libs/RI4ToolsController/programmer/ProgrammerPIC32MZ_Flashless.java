/*
 * Programs flashless PIC32MZ parts, whose program memory is external SPI. Outside debug, data goes
 * to SPI flash in 4 KB sectors through the programming executive, with each block sent with its
 * checksum; during a debug operation it is written straight to RAM. Erase touches no memory and
 * only resets the state to NotInitialized, which makes the next enterTMOD_PE enter again. Reads
 * use ReadRAM, and verify reports success without reading back. Smart verify is turned off in the
 * constructor.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.Arrays;
import java.util.logging.Level;

public class ProgrammerPIC32MZ_Flashless extends ProgrammerPIC32MZ {

	public ProgrammerPIC32MZ_Flashless(MainController controller) {
		super(controller);
		useSmartVerify = false;		// disable smart verify
	}

	@Override
	protected void erase(OperationInfo Info) throws RI4ControllerException {
		logger.entering(Level.CONFIG, "ProgrammerPIC32MZ_Flashless", "erase");
		// No erase reaches the device; resetting state stops the next enterTMOD_PE from reporting
		// that it is already in PE mode.
		state = Programmer.ProgrammingState.NotInitialized;
		logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ_Flashless", "erase");
	}

	@Override
	protected void enterTMOD_PE() throws RI4ControllerException {
		logger.entering(Level.CONFIG, "ProgrammerPIC32MZ_Flashless", "enterTMOD_PE");

		// The state stays EnteredPE until erase resets it, so repeated programFlash calls enter
		// only once.
		if (!state.equals(Programmer.ProgrammingState.EnteredPE)) {
			if (!isDebugOperation()) {
				super.enterTMOD_PE();
			}
			else {
				logger.log(Level.CONFIG, "Will enter PE mode");
				// In a debug operation, entering debug mode and reading the PC take the place of
				// the parent's PE entry, and the state is still marked EnteredPE.
				commands.runScript(0, "EnterDebugMode");
				commands.runScript(0, "GetPC");
			}
			state = Programmer.ProgrammingState.EnteredPE;
		} else {
			logger.log(Level.CONFIG, "Already in PE mode");
		}
		logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ_Flashless", "enterTMOD_PE");
	}

	@Override
	public void programFlash(TransferInfo transfer) throws RI4ControllerException {
		long start = transfer.StartAddr;
		int len = getLength(transfer);
		logger.entering(Level.CONFIG, "ProgrammerPIC32MZ_Flashless", String.format("programFlash, address = 0x%x, length = 0x%x", start, len));

		enterTMOD_PE();

		if (!isDebugOperation()) {
			programVerifySPIFlash(transfer);
		}
		// Debug mode
		else {
			// Debug writes go to RAM at the start address cast to int, with no erase and no
			// checksum.
			commands.runScriptWithDownload(0, "WriteRAM", transfer.Data, (int)start, len);
		}

		logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ_Flashless", "programFlash");
	}

	// Read memory from SPI RAM
	@Override
	protected void readMem(long start, byte[] buf, int len) throws RI4ControllerException {
		byte[] dataRead;

		// For Flashless, use read RAM for reading from SPI RAM
		dataRead = commands.runScriptWithUpload(0, "ReadRAM", len, (int)start, len);
		// Copies as many bytes as the script returned into buf, starting at offset 0.
		System.arraycopy(dataRead, 0, buf, 0, dataRead.length);
	}

	@Override
	public void cleanBeforeMclrChange() throws RI4ControllerException {
		logger.entering(Level.CONFIG, "ProgrammerPIC32MZ_Flashless", "cleanBeforeMclrChange");
		super.cleanBeforeMclrChange();
		logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ_Flashless", "cleanBeforeMclrChange");
	}

	@Override
	public void releaseFromReset() throws RI4ControllerException {
		logger.entering(Level.CONFIG, "ProgrammerPIC32MZ_Flashless", "releaseFromReset");
		super.releaseFromReset();
		logger.exiting(Level.CONFIG, "ProgrammerPIC32MZ_Flashless", "releaseFromReset");
	}

	private void programVerifySPIFlash(TransferInfo transfer) throws RI4ControllerException {
		int SPI_FLASH_SECTOR_SIZE = 0x1000;	// 4K
		int len = getLength(transfer);
		// Example: a length of 0x2800 gives two full sectors and a remainder of 0x800.
		int NumOfBlocks = len / SPI_FLASH_SECTOR_SIZE;
		int remainder = len % SPI_FLASH_SECTOR_SIZE;
		// i is declared outside the loop so the tail block starts where the last full sector
		// ended.
		int i;
		// Keep the low 28 address bits and map them into the 0x60000000 region
		int sourceAddress = (int) (transfer.StartAddr & 0xfffffffL | 0x60000000L);

		for (i = 0; i < NumOfBlocks; i++) {
			// Each sector is erased before it is written, and the block's checksum goes with the
			// write.
			commands.runScript(0, "EraseProgmemRangePE", sourceAddress, SPI_FLASH_SECTOR_SIZE);
			byte[] block = Arrays.copyOfRange(transfer.Data, i * SPI_FLASH_SECTOR_SIZE,
					(i + 1) * SPI_FLASH_SECTOR_SIZE);
			int csum = Checksum32_Calculate(block, block.length);
			commands.runScriptWithDownload(0, "WriteProgmemPE", block,
					sourceAddress,
					SPI_FLASH_SECTOR_SIZE,
					csum);
			sourceAddress = sourceAddress + SPI_FLASH_SECTOR_SIZE;
		}
		if (remainder > 0) {
			// The tail is shorter than a sector, yet a whole 4 KB sector is erased; only remainder
			// bytes are then written at that address.
			commands.runScript(0, "EraseProgmemRangePE", sourceAddress, SPI_FLASH_SECTOR_SIZE);
			byte[] block = Arrays.copyOfRange(transfer.Data, i * SPI_FLASH_SECTOR_SIZE,
				i * SPI_FLASH_SECTOR_SIZE + remainder);
			int csum = Checksum32_Calculate(block, block.length);
			commands.runScriptWithDownload(0, "WriteProgmemPE", block,
					sourceAddress,
					remainder,
					csum);
		}
	}

	/**
	 * Returns true without reading anything back; the per-block checksum sent while programming is
	 * the only check.
	 */
	@Override
	public boolean verify(TransferInfo transfer) {
		// For SPI Flash, don't verify, it was done while programming.
		return true;
	}
}
