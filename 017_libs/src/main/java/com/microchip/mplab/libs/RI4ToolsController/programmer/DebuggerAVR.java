/*
 * Drives debug sessions on AVR devices by running named scripts through the inherited commands
 * object. Each operation picks a branch from the tool's communication interface (UPDI, PDI, JTAG
 * or debugWIRE) and from whether the device name marks it as Xmega. Memory reads and writes turn
 * the caller's address spaces into device addresses per interface: word addresses for program
 * memory, a special NMMR id for the PC, and register-file offsets for data. On Xmega and JTAG,
 * static caches hold the PC, plus the core registers and EIND on JTAG. They are loaded after reset
 * or on a halt, edited locally by setPC and writeMem, and pushed to the device by run and
 * singleStep. Software breakpoints and JTAG/debugWIRE flash writes rewrite whole flash pages.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.BitSetInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Avr8XDeviceContext;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.MegaAvrJtagDeviceContext;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.XmegaPdiDeviceContext;
import com.microchip.mplab.libs.RI4ToolsController.utils.DataCreator;

import java.util.Collection;
import java.util.Optional;
import java.util.logging.Level;

/**
 * Debugger implementation for AVR devices.
 */
public class DebuggerAVR extends Debugger {
	private final static String CLASSNAME = "DebuggerAVR";

	/**
	 * One of the two updiHvImplementation values from the Avr8X device context that
	 * localEnterDebugMode maps to its own high-voltage script. Any other value falls back to the
	 * plain EnterDebugMode script.
	 */
	private final static byte UPDI_HIGH_VOLTAGE_IMPL_SHARED_PIN = 0;
	private final static byte UPDI_HIGH_VOLTAGE_IMPL_RESET = 2;

	/**
	 * setSoftwareBreakpoint compares the instruction it writes against this value. On UPDI,
	 * writing any other value also rewrites the PC with its current value.
	 */
	private static final long AVR_BREAK_INST_OPCODE = 0x9598;
	/**
	 * readMem and writeMem treat this NMMR address as the program counter rather than a register.
	 * At most AVR_PC_MAX_LEN_IN_BYTES bytes of the PC are moved, least significant byte first.
	 */
	private static final long AVR_PC_NMRR_ID = 0x3C;
	private final static long AVR_PC_MAX_LEN_IN_BYTES = 4;

	/**
	 * On UPDI this is added to an NMMR address together with the device's OCD module address, so
	 * NMMR address 5 becomes ocdModuleAddress + 0x20 + 5.
	 */
	private static final int UPDI_OCD_CPUR0 = 0x20;

	/**
	 * These constants set the data-space layout used on JTAG and debugWIRE. Addresses 0..31 are
	 * core registers and 32..95 are I/O registers (AVR_IO_REGS_END is 96). Anything higher is
	 * extended I/O or SRAM, split at the device's iramStartAddress.
	 */
	private final static int NUM_AVR_CORE_REGS = 32;
	private final static int AVR_CORE_REGS_END = 32;

	private final static int NUM_AVR_IO_REGS = 64;
	private final static int AVR_IO_REGS_END = AVR_CORE_REGS_END + NUM_AVR_IO_REGS;

	/**
	 * PC cache, used only on Xmega and JTAG. Like the other static fields here, it is shared by
	 * every DebuggerAVR instance.
	 */
	private static long cached_pc = 0;
	/**
	 * Despite the name, true here means the cached PC was set locally by setPC, or on JTAG the
	 * cached core registers were written locally, and the change has not yet been sent to the
	 * device. getPC then returns the cache instead of reading the device.
	 */
	private static boolean cached_pc_dirty = false;

	private static final int XMEGA_AVR_DATA_BP_NUM = 2;
	/**
	 * Type ordinals for the two Xmega data breakpoints, indexed by breakpoint number.
	 * setHardwareDataBreakpoint packs both into one script argument, and clearHardwareBreakpoint
	 * zeroes an entry.
	 */
	private static final int xmegaDataBPtypeInfo[] = new int[XMEGA_AVR_DATA_BP_NUM];

	/**
	 * Cache of the JTAG core registers, refilled by mega_ocd_cache_read and sent back by
	 * mega_ocd_cache_write. On JTAG, readMem and writeMem serve addresses below 32 from this array
	 * instead of from the device.
	 */
	private static byte CoreRegisters[] = new byte[NUM_AVR_CORE_REGS];
	/**
	 * One-byte EIND cache. It is read and restored only when the device's OCD revision equals
	 * JTAG_OCD_REVD2.
	 */
	private static byte[] AVR_eind_reg = new byte[1];

	private static final int AVR_EIND_IOADR = 0x3C;

	/**
	 * When a JTAG device context reports this OCD revision, the cache read and write steps also
	 * handle EIND, and the write also handles R16.
	 */
	private static final int JTAG_OCD_REVD2 = 4;

	private static final int MEGA_AVR_BP_NUM = 2;
	/**
	 * Holds the low byte of the address last given for JTAG hardware breakpoint 1. It is sent as
	 * an extra argument when breakpoint 2 is set, and is zeroed by any JTAG clear.
	 */
	private static final int megaBPtypeInfo[] = new int[1];

	private static final int ATA_AVR_dW_HWBP_NUM = 3;
	/**
	 * debugWIRE hardware breakpoint addresses for numbers 1..3, stored at index number - 1. A
	 * cleared slot holds -1. Every set or clear sends all three slots.
	 */
	private static int ATA_dW_HWBPtypeInfo[] = new int[ATA_AVR_dW_HWBP_NUM];
	/**
	 * Enable mask for the debugWIRE breakpoints, with bit number - 1 set for each active one. For
	 * example, setting breakpoints 1 and 3 gives 0b101 = 5.
	 */
	private static int dW_hwbp_ctrl_reg = 0;

	/**
	 * The common controller/debugger interface
	 * @param controller
	 */
	public DebuggerAVR(MainController controller) {
		super(controller);
	}

	/**
	 * Returns the protocol revision
	 * @return always 0
	 * @throws RI4ControllerException
	 */
	@Override
	public int getVersion() throws RI4ControllerException {
		// Returns a constant without any device traffic. localEnterDebugMode still calls it after
		// entering.
		return 0;
	}

   /**
	* Enter debug mode.
	* <p>
	* Unless live connecting, the device is halted and reset afterwards.
    *
    * @throws RI4ControllerException on failure
    */
	@Override
	public void enterDebugMode() throws RI4ControllerException {
		logger.entering(Level.CONFIG, CLASSNAME, "enterDebugMode");

		try {
			// Entry must succeed before halt and reset run. On Xmega and JTAG, reset reloads the
			// PC and register caches from the device.
			localEnterDebugMode();
			if (!controller.getBasicInfo().isLiveConnecting()) {
				halt();
				reset();
			}

			if (isXmega() || communicationInterfaceIsJTAG()) {
				// Drops any locally set PC or register edit, so the next getPC on Xmega reads the
				// device.
				cached_pc_dirty = false;
			}
		} catch (RI4ControllerException ex) {
			// Every failure above is rethrown. On JTAG it becomes DebugFailedDueToOCD with the
			// original message. On other interfaces it becomes InsufficientInterface, and the
			// message is dropped.
			if (communicationInterfaceIsJTAG()) {
				logger.log(Level.SEVERE, "Could not prepare for debugging. Exception = " + ex.getMessage());
				throw new RI4ControllerException(RI4EnumExceptions.DebugFailedDueToOCD, ex.getMessage());
			} else {
				logger.log(Level.SEVERE, "Could not prepare for debugging. Exception = " + ex.getMessage());
				throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface);
			}
		}
		logger.exiting(Level.CONFIG, CLASSNAME, "enterDebugMode");
	}

	/**
	 * Disconnect from the DUT and end the session.
	 * @throws RI4ControllerException on failure
	 */
	@Override
	public void ExitDebugMode() throws RI4ControllerException {
		logger.entering(Level.CONFIG, CLASSNAME, "ExitDebugMode");
		commands.runScript(0, "ExitDebugMode");
		logger.exiting(Level.CONFIG, CLASSNAME, "ExitDebugMode");
	}


	/**
	 * Report if the device communicates by UPDI
	 */
	public boolean communicationInterfaceIsUPDI() {
		Programmer pg = controller.getProgrammer();
		// Calls get() on the Optional without a presence check, so an absent interface throws
		// NoSuchElementException. The comparison ignores case, as do the three checks below.
		return pg.toolInfo.getCommunicationInterface().get().equalsIgnoreCase("UPDI");
	}

	/**
	 * Report if the device communicates by PDI
	 */
	public boolean communicationInterfaceIsPDI() {
		Programmer pg = controller.getProgrammer();
		return pg.toolInfo.getCommunicationInterface().get().equalsIgnoreCase("PDI");
	}

	/**
	 * Report if the device communicates by JTAG
	 */
	public boolean communicationInterfaceIsJTAG() {
		Programmer pg = controller.getProgrammer();
		return pg.toolInfo.getCommunicationInterface().get().equalsIgnoreCase("JTAG");
	}

	/**
	 * Report if the device communicates by dW
	 */
	public boolean communicationInterfaceIsdebugWire() {
		Programmer pg = controller.getProgrammer();
		return pg.toolInfo.getCommunicationInterface().get().equalsIgnoreCase("dw");
	}

	/**
	 * Report if the device handles debugging as Xmega
	 */
	public boolean isXmega() {
		// Xmega is decided by device-name prefix alone, not by the interface. Callers test it
		// before or after the UPDI check depending on the method.
		return devInfo.getDeviceName().startsWith("ATxmega");
	}


	/**
	 * Prepare the DUT for debugging and run the enter debug mode script
	 */
	public void localEnterDebugMode() throws RI4ControllerException {
		logger.entering(Level.CONFIG, CLASSNAME, "localEnterDebugMode");

		// Cleared first so that any failure below leaves inDebugMode false. It is set true only
		// after the script status checks out.
		inDebugMode = false;

		Programmer p = controller.getProgrammer();	// for convenience

		try {
			p.prepareForDebugging();
		} catch (RI4ControllerException ex) {
			logger.log(Level.SEVERE, "Could not prepare for debugging. Exception = " + ex.getMessage());
			// A failure to prepare the programmer stops entry before any script runs.
			throw new RI4ControllerException(RI4EnumExceptions.CouldNotPrepareDUTForDebugging, ex.getMessage());
		}

		try {
			if (communicationInterfaceIsUPDI()) {
				// On UPDI the physical activation mode picks the entry script. For simplepulse the
				// device's HV implementation chooses among three scripts. userpowertoggle has its
				// own script, and any other mode uses EnterDebugMode. Every variant passes 10000
				// and true to runScriptBasic.
				switch ((p.toolInfo.getPhysicalActivation().get()).toLowerCase()) {
					case "simplepulse": {
						Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
						byte HvImplementation = DeviceContext.get().updiHvImplementation();
						switch (HvImplementation) {
							case UPDI_HIGH_VOLTAGE_IMPL_SHARED_PIN:
								commands.runScriptBasic(0, "EnterDebugModeHvSp", 10000, true);
								break;
							case UPDI_HIGH_VOLTAGE_IMPL_RESET:
								commands.runScriptBasic(0, "EnterDebugModeHvSpRst", 10000, true);
								break;
							default:
								commands.runScriptBasic(0, "EnterDebugMode", 10000, true);
								break;
						}
						break;
					}
					case "userpowertoggle":
						commands.runScriptBasic(0, "EnterDebugModeHvUpt", 10000, true);
						break;
					default:
						commands.runScriptBasic(0, "EnterDebugMode", 10000, true);
						break;
				}
			} else {
				commands.runScriptBasic(0, "EnterDebugMode", 10000, true);
			}

			// A nonzero status from the last script becomes CouldNotEnterDebugMode. The catch
			// below then wraps it again in the same exception type.
			CommandResult cr = commands.getLastResult();

			if (cr.getStatus() != 0) {
				logger.log(Level.SEVERE, String.format("EnterDebugMode failed with status of 0x%x", cr.getStatus()));
				throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode, Errors.getString("FATAL_ERROR", String.format("0x%x", cr.getStatus())));
			}

			getVersion();

		} catch (RI4ControllerException ex) {
			logger.log(Level.SEVERE, String.format("EnterDebugMode failed with exception of %s", ex.getMessage()));
			throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode, ex.getMessage());
		}

		inDebugMode = true;

		// Seeds the halt status with the value that isRunning treats as halted.
		currentHaltStatus = 0xAAAAAAAA;
		logger.exiting(Level.CONFIG, CLASSNAME, "localEnterDebugMode, inDebugMode is true");
	}

	/**
	 * Read from the DUT's memory.
	 * @param type indicates the type of memory to read
	 * @param start the start address
	 * @param buf an allocated byte array to receive data.  This array's
	 *		  length indicates how many bytes to read
	 * @return true for success
	 * @throws RI4ControllerException on failure
	 */
	@Override
	public boolean readMem(MemoryTypes.Type type, long start, byte buf[])
			throws RI4ControllerException {
		logger.entering(Level.CONFIG, CLASSNAME, String.format("readMem, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));

		// res stays false and buf is left untouched unless exactly buf.length bytes came back.
		// Unknown types leave readBuffer empty, so they return false unless buf itself is empty.
		boolean res = false;
		byte[] readBuffer = new byte[0];
		switch (type) {
			case NMMR:
				logger.log(Level.CONFIG, MemoryTypes.Type.NMMR.toString());
				if (start == AVR_PC_NMRR_ID) {
					readBuffer = new byte[buf.length];
					// Splits the PC least significant byte first, for at most four bytes. For
					// example, PC 0x1234 into a 2-byte buf gives {0x34, 0x12}. Any buf bytes past
					// the fourth stay zero.
					long pc = getPC();
					for (int i = 0; i < buf.length && i < AVR_PC_MAX_LEN_IN_BYTES; i++) {
						readBuffer[i] = (byte) ((pc >>> (8 * i)) & 0xFF);
					}
				} else {
					if (communicationInterfaceIsUPDI()) {
						Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
						start += DeviceContext.get().ocdModuleAddress() + UPDI_OCD_CPUR0; //offset for register
						readBuffer = commands.runScriptWithUpload(0, "ReadMem8", buf.length, (int) start, buf.length);
					} else if (isXmega()) {
						readBuffer = commands.runScriptWithUpload(0, "ReadSFR", buf.length, (int) start, buf.length);
					} else if (communicationInterfaceIsJTAG() || communicationInterfaceIsdebugWire()) {
						// nothing is read for these interfaces
					} else {
						throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface);
					}
				}
				break;
			case FileRegs:
			case Emulation:
				logger.log(Level.CONFIG, MemoryTypes.Type.Emulation.toString());
				if (communicationInterfaceIsUPDI()) {
					Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
					// On UPDI, addresses at or above progmemOffset use the 16-bit read script and
					// lower ones the 8-bit script. No offset is added here.
					if (start >= DeviceContext.get().progmemOffset()) {
						readBuffer = commands.runScriptWithUpload(0, "ReadMem16", buf.length, (int) start, buf.length);
					} else {
						readBuffer = commands.runScriptWithUpload(0, "ReadMem8", buf.length, (int) start, buf.length);
					}
				} else if (isXmega()) {
					Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
					// On Xmega, data addresses are moved by the device's dataMemOffset before
					// reading.
					start += DeviceContext.get().dataMemOffset();
					readBuffer = commands.runScriptWithUpload(0, "ReadMem8", buf.length, (int) start, buf.length);

				} else if (communicationInterfaceIsJTAG()) {
					// JTAG splits the request across regions in address order, advancing address,
					// length and index after each part. For example, start 30 with length 4 copies
					// CoreRegisters[30..31], then reads 2 bytes through ReadSFR from I/O offset 0.
					// Nothing is left after that.
					readBuffer = new byte[buf.length];
					long address = start;
					int length = buf.length;
					int index = 0;

					Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
					//Copying core registers from CoreRegisters to readBuffer
					if (address < AVR_CORE_REGS_END) {
						//Copies core regs from cache
						int coreRegLen = Integer.min(length, AVR_CORE_REGS_END - (int) address);
						System.arraycopy(CoreRegisters, (int) address, readBuffer, index, coreRegLen);
						length -= coreRegLen;
						address += coreRegLen;
						index += coreRegLen;
					}
					//Copy ioRegReadBuffer into readBuffer
					if ((address < AVR_IO_REGS_END) && (length != 0)) {
						// I/O registers are read from the device at an offset relative to 32. For
						// example, data address 0x25 becomes I/O address 5.
						int ioRegLen = Integer.min(length, AVR_IO_REGS_END - (int) address);
						byte[] ioRegReadBuffer = new byte[ioRegLen];
						ioRegReadBuffer = commands.runScriptWithUpload(0, "ReadSFR", ioRegLen, (int) address - AVR_CORE_REGS_END, ioRegLen);
						System.arraycopy(ioRegReadBuffer, 0, readBuffer, index, ioRegLen);
						length -= ioRegLen;
						address += ioRegLen;
						index += ioRegLen;
					}
					//Copy extIoRegReadBuffer into readBuffer
					if (address < DeviceContext.get().iramStartAddress() && length != 0) {
						// Takes all remaining bytes in one ReadSFRext call at the absolute
						// address, even ones past iramStartAddress. That leaves length at zero, so
						// the SRAM step below is then skipped.
						int extIoRegLen = length;
						byte[] extIoRegReadBuffer = commands.runScriptWithUpload(0, "ReadSFRext", extIoRegLen, (int) address, extIoRegLen);
						System.arraycopy(extIoRegReadBuffer, 0, readBuffer, index, extIoRegLen);
						length -= extIoRegLen;
						address += extIoRegLen;
						index += extIoRegLen;
					}
					//Copy sramReadBuffer into readBuffer
					if (address >= DeviceContext.get().iramStartAddress() && length != 0) {
						// Reached only when no earlier region consumed the rest, meaning the
						// remaining address already starts at or above iramStartAddress.
						int sramReadLen = length;
						byte[] sramReadBuffer = commands.runScriptWithUpload(0, "ReadMem8", sramReadLen, (int) address, sramReadLen);
						System.arraycopy(sramReadBuffer, 0, readBuffer, index, sramReadLen);
					}
				} else if (communicationInterfaceIsdebugWire()) {
					// debugWIRE uses the same layout, but reads core registers from the device
					// with GetCoreRegs. It reads I/O and extended I/O together in one ReadMemIO
					// call.
					readBuffer = new byte[buf.length];
					long address = start;
					int length = buf.length;
					int index = 0;

					Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
					if (address < AVR_CORE_REGS_END) {
						int coreRegLen = Integer.min(length, AVR_CORE_REGS_END - (int) address);
						byte[] coreRegReadBuffer = commands.runScriptWithUpload(0, "GetCoreRegs", coreRegLen, (int) address, coreRegLen);
						System.arraycopy(coreRegReadBuffer, 0, readBuffer, index, coreRegLen);

						length -= coreRegLen;
						address += coreRegLen;
						index += coreRegLen;
					}
					if (address < DeviceContext.get().iramStartAddress() && length != 0) {
						int IoRegLen = length;
						byte[] ioRegReadBuffer = commands.runScriptWithUpload(0, "ReadMemIO", IoRegLen, (int) address, IoRegLen);
						System.arraycopy(ioRegReadBuffer, 0, readBuffer, index, IoRegLen);
						length -= IoRegLen;
						address += IoRegLen;
						index += IoRegLen;
					}
					if (address >= DeviceContext.get().iramStartAddress()) {
						// If the address is at or above iramStartAddress at this point, the whole
						// request is reread from the original start with ReadMem8, replacing
						// readBuffer.
						readBuffer = commands.runScriptWithUpload(0, "ReadMem8", buf.length, (int) start, buf.length);
					}
				} else {
					throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface);
				}
				break;
			case Pgm:
				logger.log(Level.CONFIG, MemoryTypes.Type.Pgm.toString());
				if (communicationInterfaceIsUPDI()) {
					Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
					// Program memory is addressed in 16-bit words, so word 0x100 becomes byte
					// 0x200 plus progmemOffset.
					start = (int) (start * 2) + DeviceContext.get().progmemOffset(); //words are 2 bytes
					readBuffer = commands.runScriptWithUpload(0, "ReadMem16", buf.length, (int) start, buf.length);
				} else if (isXmega()) {
					Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
					start = (int) (start * 2) + DeviceContext.get().appSectionOffset(); //words are 2 bytes
					readBuffer = commands.runScriptWithUpload(0, "ReadMem8", buf.length, (int) start, buf.length);
				} else if (communicationInterfaceIsJTAG() || communicationInterfaceIsdebugWire()) {
					Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
					// JTAG and debugWIRE read flash through readMemPageAligned, which fetches the
					// containing page and slices out the request.
					start *= 2;
					start += DeviceContext.get().progBaseAddress();
					readBuffer = readMemPageAligned(DeviceContext.get().flashPageSize(), start, buf.length);
				} else {
					throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface);
				}
				break;
			default:
				break;
		} // end switch on memory type 

		// A short or long reply is logged, and buf is left unchanged.
		if (readBuffer.length != buf.length) {
			logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", buf.length, readBuffer.length));
		} else {
			res = true;
			System.arraycopy(readBuffer, 0, buf, 0, buf.length);
		}

		logger.exiting(Level.CONFIG, CLASSNAME, String.format("readMem, status = %s", Boolean.toString(res)));

		return res;
	}

	/**
	 * Write to the DUT's memory.
	 *
	 * @param type type of memory to write
	 * @param start the start address
	 * @param buf an allocated buffer containing the data to write.
	 *		  the buffer's length indicates how many bytes to write.
	 * @return true for success
	 *
	 * @throws RI4ControllerException on failure
	 */
	@Override
	public boolean writeMem(MemoryTypes.Type type, long start, byte buf[])
			throws RI4ControllerException {
		logger.entering(Level.CONFIG, CLASSNAME, String.format("writeMem, type = %s, addr = 0x%x, len = 0x%x", type.toString(), start, buf.length));

		boolean res = false;
		switch (type) {
			case NMMR:
				logger.log(Level.CONFIG, MemoryTypes.Type.NMMR.toString());
				if (start == AVR_PC_NMRR_ID) {
					long pc = 0;
					for (int i = 0; i < buf.length && i < AVR_PC_MAX_LEN_IN_BYTES; i++) {
						// Rebuilds the PC least significant byte first, so {0x34, 0x12} gives
						// 0x1234. It goes through setPC, so on Xmega and JTAG only the cache
						// changes.
						pc |= (buf[i] & 0xFFL) << (i * 8);
					}
					setPC(pc);
				} else {
					if (communicationInterfaceIsUPDI()) {
						Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
						start += DeviceContext.get().ocdModuleAddress() + UPDI_OCD_CPUR0; //offset for register
						commands.runScriptWithDownload(0, "WriteMem8", buf, (int) start, buf.length);
					} else if (isXmega()) {
						commands.runScriptWithDownload(0, "WriteSFR", buf, (int) start, buf.length);
					} else if (communicationInterfaceIsJTAG() || communicationInterfaceIsdebugWire()) {
						// nothing is written for these interfaces
					} else {
						throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface);
					}
				}
				// res is set whenever no exception was thrown, including for JTAG and debugWIRE
				// where nothing is sent.
				res = true;
				break;
			case FileRegs:
			case Emulation:
				logger.log(Level.CONFIG, MemoryTypes.Type.Emulation.toString());
				if (communicationInterfaceIsUPDI()) {
					Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
					if (start >= DeviceContext.get().progmemOffset()) {
						commands.runScriptWithDownload(0, "WriteMem16", buf, (int) start, buf.length);
					} else {
						commands.runScriptWithDownload(0, "WriteMem8", buf, (int) start, buf.length);
					}
				} else if (isXmega()) {
					Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
					start += DeviceContext.get().dataMemOffset();
					commands.runScriptWithDownload(0, "WriteMem8", buf, (int) start, buf.length);
				} else if (communicationInterfaceIsJTAG()) {
					Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
					// JTAG core-register writes only update the cache and mark it dirty.
					// mega_ocd_cache_write sends them on the next run or singleStep. start plus
					// length must not pass 32, or arraycopy throws.
					if (start < AVR_CORE_REGS_END) {
						System.arraycopy(buf, 0, CoreRegisters, (int) start, buf.length);
						cached_pc_dirty = true;
					} else if (start < AVR_IO_REGS_END) {
						// The write is addressed relative to the first I/O register, matching the
						// read path.
						commands.runScriptWithDownload(0, "WriteSFR", buf, (int) start - AVR_CORE_REGS_END, buf.length);
					} else {
						commands.runScriptWithDownload(0, "WriteMem8", buf, (int) start, buf.length);
					}
					//SRAM never need to be cached
				} else if (communicationInterfaceIsdebugWire()) {
					Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
					// debugWIRE sends writes straight to the device by region, using the device's
					// iramStartAddress as the I/O/SRAM boundary.
					if (start < AVR_CORE_REGS_END) {
						commands.runScriptWithDownload(0, "SetCoreRegs", buf, (int) start, buf.length);
					} else if (start < DeviceContext.get().iramStartAddress()) {
						commands.runScriptWithDownload(0, "WriteMemIO", buf, (int) start, buf.length);
					} else {
						commands.runScriptWithDownload(0, "WriteMem8", buf, (int) start, buf.length);
					}
				} else {
					throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface);
				}
				res = true;
				break;
			case Pgm:
				logger.log(Level.CONFIG, MemoryTypes.Type.Pgm.toString());
				if (communicationInterfaceIsUPDI()) {
					Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
					// The word address is doubled into bytes and offset into the device's program
					// memory window, as in readMem.
					start *= 2; //words are 2 bytes
					start += DeviceContext.get().progmemOffset();
					commands.runScriptWithDownload(0, "WriteMem16", buf, (int) start, buf.length);
				} else if (isXmega()) {
					Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
					start *= 2; //words are 2 bytes
					start += DeviceContext.get().appSectionOffset();
					commands.runScriptWithDownload(0, "WriteMem8", buf, (int) start, buf.length);
				} else if (communicationInterfaceIsJTAG() || communicationInterfaceIsdebugWire()) {
					Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
					start *= 2;
					start += DeviceContext.get().progBaseAddress();
					// Flash on JTAG and debugWIRE is written by read-modify-write of the
					// containing page.
					writeMemPageAligned(DeviceContext.get().flashPageSize(), start, buf);
				} else {
					throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface);
				}
				res = true;
				break;
			default:
				break;
		} // end switch on memory type

		logger.exiting(Level.CONFIG, CLASSNAME, String.format("writeMem, status = %s", Boolean.toString(res)));

		return res;
	}

	@Override
	public void setFreezeInfo(Collection<BitSetInfo> freezeInfo) throws RI4ControllerException {
	}

	@Override
	public boolean readNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public boolean writeNamedRegister(String Name, byte[] Buf) throws RI4ControllerException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Reset the DUT.
	 * @throws RI4ControllerException on failure
	 */
	@Override
	public void reset()
			throws RI4ControllerException {
		logger.entering(Level.CONFIG, CLASSNAME, "reset");

		// After DebugReset, Xmega reloads the PC cache from the device through the base getPC,
		// bypassing this class's cached override. JTAG reloads the PC, core registers and EIND.
		commands.runScript(0, "DebugReset");

		inDebugMode = true;

		if (isXmega()) {
			//After a device reset, we can cache the pc
			cached_pc = super.getPC();
		} else if (communicationInterfaceIsJTAG()) {
			mega_ocd_cache_read();
		}
		logger.exiting(Level.CONFIG, CLASSNAME, "reset");
	}

	@Override
	public boolean isRunning() throws RI4ControllerException {
		logger.entering(Level.CONFIG, CLASSNAME, "isRunning");
		boolean res = true;

		commands.runScript(0, "GetHaltStatus");
		CommandResult cr = commands.getLastResult();

		// A failed GetHaltStatus script throws rather than reporting a state.
		if (cr.getStatus() != 0) {
			logger.log(Level.SEVERE, String.format("isRunning, GetHaltStatus returned non-zero value 0x%x", cr.getStatus()));
			throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed,
					Errors.getString("SCRIPT_FAILED_EXPLANATION", "GetHaltStatus",
							Integer.toString(cr.getStatus())));
		}
		byte[] haltStatusBuf = cr.getData();

		if (haltStatusBuf == null) {
			logger.log(Level.SEVERE, "haltStatusBuf is null");
			throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed,
					Errors.getString("PROTOCOL_FAILURE", "GetHaltStatus", "no status"));
		}

		// The status payload must be exactly 4 bytes. An empty or wrong-sized reply is treated as
		// a protocol failure.
		if (haltStatusBuf.length != 4) {
			logger.log(Level.SEVERE, "haltStatusBuf is not 4");
			throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed,
					Errors.getString("PROTOCOL_FAILURE", "GetHaltStatus", "no status"));
		}

		int haltStatus = helper.ExtractIntFromBuffer(haltStatusBuf, 0, true);

		// 0xAAAAAAAA means halted, and only then, with no local edits pending, are the caches
		// refreshed from the device. Every other value counts as running, and the caches are left alone.
		if (haltStatus == 0xAAAAAAAA) {
			// super.getPC reads the device directly, so a halt refreshes the cache. A pending
			// local setPC is kept, because the dirty flag blocks the refresh.
			if (!cached_pc_dirty && isXmega()) {
				cached_pc = super.getPC();
				cached_pc_dirty = false;
			} else if (!cached_pc_dirty && communicationInterfaceIsJTAG()) {
				mega_ocd_cache_read();
			}
			res = false;
		}

		// Every status value is stored, whether running or halted.
		currentHaltStatus = haltStatus;

		logger.exiting(Level.CONFIG, CLASSNAME, "isRunning " + (res ? "yes" : "no"));

		return res;
	}

	@Override
	public long getPC() throws RI4ControllerException {
		long pc;
		logger.entering(Level.CONFIG, CLASSNAME, "getPC");

		// Xmega returns the cache while a local edit is pending, and otherwise reads the device
		// and refreshes the cache. JTAG always returns the cache and never reads the device here;
		// reset and halts observed by isRunning refresh it. Other interfaces read the device each
		// time.
		if (isXmega()) {
			if (cached_pc_dirty) {
				pc = cached_pc;
			} else {
				pc = super.getPC();
				cached_pc = pc;
				cached_pc_dirty = false;
			}
		} else if (communicationInterfaceIsJTAG()) {
			pc = cached_pc;
		} else {
			pc = super.getPC();
		}
		logger.exiting(Level.CONFIG, CLASSNAME, String.format("getPC = 0x%x", pc));
		return pc;
	}

	@Override
	public boolean setPC(long addr) throws RI4ControllerException {
		// UPDI and debugWIRE write the PC to the device immediately. Xmega and JTAG only store it
		// and mark it dirty, returning true without device contact.
		if (!isXmega() && !communicationInterfaceIsJTAG()) {
			return super.setPC(addr);
		}
		logger.entering(Level.CONFIG, CLASSNAME, "setPC");
		cached_pc = addr;
		cached_pc_dirty = true;
		logger.exiting(Level.CONFIG, CLASSNAME, "setPC");
		return true;
	}

	@Override
	public boolean run() throws RI4ControllerException {

		logger.entering(Level.CONFIG, CLASSNAME, "run");
		// Xmega writes the cached PC to the device before resuming, even when no edit is pending.
		// JTAG first pushes the cached registers, PC and EIND.
		if (isXmega()) {
			super.setPC(cached_pc);
			cached_pc_dirty = false;
		} else if (communicationInterfaceIsJTAG()) {
			mega_ocd_cache_write();
		}
		logger.exiting(Level.CONFIG, CLASSNAME, "run");

		return super.run();
	}

	@Override
	public boolean singleStep(int flags) throws RI4ControllerException {
		if (isXmega()) {
			logger.entering(Level.CONFIG, CLASSNAME, "singleStep");
			// Pushes the cached PC before the step. Afterwards the dirty flag is clear, so getPC
			// reads the new PC from the device and recaches it.
			super.setPC(cached_pc);
			cached_pc_dirty = false;
			boolean status = super.singleStep(flags);
			cached_pc = getPC();
			logger.exiting(Level.CONFIG, CLASSNAME, "singleStep");
			return status;
		} else if (communicationInterfaceIsJTAG()) {
			logger.entering(Level.CONFIG, CLASSNAME, "singleStep");
			// After pushing the caches and stepping, isRunning reloads the PC and registers once
			// it sees the halted status.
			mega_ocd_cache_write();
			boolean status = super.singleStep(flags);
			isRunning();
			logger.exiting(Level.CONFIG, CLASSNAME, "singleStep");
			return status;
		}

		return super.singleStep(flags);
	}

	public void mega_ocd_cache_read() throws RI4ControllerException {
		// Must be called while halted. It loads the PC through the base getPC, then the core
		// registers, then EIND when the OCD revision is JTAG_OCD_REVD2. CoreRegisters is replaced
		// by the array the script returns.
		cached_pc = super.getPC();
		cached_pc_dirty = false;
		CoreRegisters = commands.runScriptWithUpload(0, "GetCoreRegs", NUM_AVR_CORE_REGS, 0, NUM_AVR_CORE_REGS);
		Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
		if (DeviceContext.get().ocdRevision() == JTAG_OCD_REVD2) {
			AVR_eind_reg = commands.runScriptWithUpload(0, "ReadOcdIo8", 1, AVR_EIND_IOADR, 1);
		}
	}

	public void mega_ocd_cache_write() throws RI4ControllerException {
		// Sends all core registers first, then the PC. R31 and R30 are then sent again one at a
		// time through WriteOcdLdi, using the register number as the address. On JTAG_OCD_REVD2,
		// EIND and then R16 follow.
		commands.runScriptWithDownload(0, "SetCoreRegs", CoreRegisters, 0, NUM_AVR_CORE_REGS);
		super.setPC(cached_pc);
		cached_pc_dirty = false;
		byte[] R31 = new byte[]{CoreRegisters[31]};
		commands.runScriptWithDownload(0, "WriteOcdLdi", R31, 31, 1);
		byte[] R30 = new byte[]{CoreRegisters[30]};
		commands.runScriptWithDownload(0, "WriteOcdLdi", R30, 30, 1);
		Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
		if (DeviceContext.get().ocdRevision() == JTAG_OCD_REVD2) {
			commands.runScriptWithDownload(0, "WriteOcdIo8", AVR_eind_reg, AVR_EIND_IOADR, 1);
			byte[] R16 = new byte[]{CoreRegisters[16]};
			commands.runScriptWithDownload(0, "WriteOcdLdi", R16, 16, 1);
		}
	}

	@Override
	public long setSoftwareBreakpoint(long addr, long instruction, int flags)
			throws RI4ControllerException {
		logger.entering(Level.CONFIG, CLASSNAME, String.format("setSoftwareBreakpoint, address = 0x%x", addr));

		int eraseSizeInBytes;
		// Each interface turns the word address into a byte address in its program window. It also
		// takes the flash page size as the unit to read and rewrite.
		if (communicationInterfaceIsUPDI()) {
			Optional<Avr8XDeviceContext> DeviceContext = devInfo.getAvr8XDeviceContext();
			addr *= 2; //words are 2 bytes
			addr += DeviceContext.get().progmemOffset();
			eraseSizeInBytes = DeviceContext.get().flashPageSize();
		} else if (isXmega()) {
			Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
			addr *= 2; //words are 2 bytes
			addr += DeviceContext.get().appSectionOffset();
			eraseSizeInBytes = DeviceContext.get().flashPageSize();
		} else if (communicationInterfaceIsJTAG() || communicationInterfaceIsdebugWire()) {
			Optional<MegaAvrJtagDeviceContext> DeviceContext = devInfo.getMegaAvrJtagDeviceContext();
			addr *= 2;
			addr += DeviceContext.get().progBaseAddress();
			eraseSizeInBytes = DeviceContext.get().flashPageSize();
		} else {
			throw new RI4ControllerException(RI4EnumExceptions.InsufficientInterface);
		}

		// Finds the page start and the offset within it. For example, address 0x1234 with a
		// 128-byte page gives panelEdge 0x1200 and offset 0x34.
		int panelEdge = (int) ((addr / eraseSizeInBytes) * eraseSizeInBytes);
		short instOffset = (short) (addr - panelEdge);

		byte[] panelData;
		if (isXmega()) {
			panelData = commands.runScriptWithUpload(0, "ReadProgmem", eraseSizeInBytes, panelEdge, eraseSizeInBytes);
		} else if (communicationInterfaceIsJTAG()) {
			panelData = commands.runScriptWithUpload(0, "ReadOcdProgmem", eraseSizeInBytes, panelEdge, eraseSizeInBytes);
		} else { //This covers UPDI and debugWire
			panelData = commands.runScriptWithUpload(0, "ReadProgmem", eraseSizeInBytes, panelEdge, eraseSizeInBytes);
		}
		// The old instruction is read from the page buffer at the offset, and the new one is
		// written into the same buffer at the same offset. The buffer is then written back as a
		// whole page.
		short oldInst = helper.ExtractShortFromBuffer(panelData, instOffset, true);
		helper.AddToByteBuf(panelData, (short) instruction, instOffset);

		if (isXmega()) {
			Optional<XmegaPdiDeviceContext> DeviceContext = devInfo.getXmegaPdiDeviceContext();
			// A page starting inside the boot section is written with WriteBootMem, and one wholly
			// below it with WriteProgmem.
			if (panelEdge >= DeviceContext.get().bootSectionOffset()) {
				commands.runScriptWithDownload(0, "WriteBootMem", panelData, panelEdge, panelData.length);
			} else if ((panelEdge + panelData.length) > DeviceContext.get().bootSectionOffset()) {
				//If we break across a bootSection, we have to program in two steps
				int boot_addr = DeviceContext.get().bootSectionOffset();
				// For example, panelEdge 0x7F00 with a 0x200-byte page and boot offset 0x8000
				// gives boot_len 0x100 and prog_len 0x100. The first half goes to application
				// memory at 0x7F00 and the second to boot memory at 0x8000.
				int boot_len = ((panelEdge + panelData.length) - DeviceContext.get().bootSectionOffset());
				byte[] boot_data = new byte[boot_len];
				int prog_addr = panelEdge;
				int prog_len = panelData.length - boot_len;
				byte[] prog_data = new byte[prog_len];
				System.arraycopy(panelData, 0, prog_data, 0, prog_len);
				System.arraycopy(panelData, prog_len, boot_data, 0, boot_len);

				commands.runScriptWithDownload(0, "WriteProgmem", prog_data, prog_addr, prog_len);
				commands.runScriptWithDownload(0, "WriteBootMem", boot_data, boot_addr, boot_len);
			} else {
				commands.runScriptWithDownload(0, "WriteProgmem", panelData, panelEdge, panelData.length);
			}
		} else if (communicationInterfaceIsJTAG()) {
			// JTAG erases the page before writing it back.
			eraseOcdProgmem_JTAG(panelEdge);
			writeOcdProgmem_JTAG(panelEdge, panelData, panelData.length);
		} else { //This covers UPDI and debugWire
			commands.runScriptWithDownload(0, "WriteProgmem", panelData, panelEdge, panelData.length);
		}
		/* For UPDI, when restoring anything other than a break instruction,
		 * write the device's PC back with its current value.
		 */
		if (communicationInterfaceIsUPDI() && instruction != AVR_BREAK_INST_OPCODE) {
			setPC(getPC());
		}
		logger.exiting(Level.CONFIG, CLASSNAME, "setSoftwareBreakpoint");
		// Returns the replaced instruction as an unsigned 16-bit value, for example 0xFFFF rather
		// than -1.
		return oldInst & 0xFFFF;
	}

	/**
	 * Write to the DUT's Page Aligned memory.
	 * @param FlashPageSizeInBytes the flash page size
	 * @param start the start address
	 * @param buf an allocated buffer containing the data to write.
	 *		  the buffer's length indicates how many bytes to write.
	 * @return true for success
	 * @throws RI4ControllerException on failure
	 */
	public boolean writeMemPageAligned(short FlashPageSizeInBytes, long start, byte buf[])
			throws RI4ControllerException {

		// Rewrites the containing page. For example, start 0x105 with page 0x80 gives panelEdge
		// 0x100 and offset 5. buf must fit between the offset and the page end, or arraycopy
		// throws.
		int panelEdge = (int) ((start / FlashPageSizeInBytes) * FlashPageSizeInBytes);
		short instOffset = (short) (start - panelEdge);
		byte[] panelData;
		if (isXmega()) {
			panelData = commands.runScriptWithUpload(0, "ReadProgmem", FlashPageSizeInBytes, panelEdge, FlashPageSizeInBytes);
		} else if (communicationInterfaceIsJTAG()) {
			panelData = commands.runScriptWithUpload(0, "ReadOcdProgmem", FlashPageSizeInBytes, panelEdge, FlashPageSizeInBytes);
		} else { //This covers communicationInterfaceIsdebugWire()
			panelData = commands.runScriptWithUpload(0, "ReadProgmem", FlashPageSizeInBytes, panelEdge, FlashPageSizeInBytes);
		}
		System.arraycopy(buf, 0, panelData, instOffset, buf.length);

		if (isXmega()) {
			commands.runScriptWithDownload(0, "WriteProgmem", panelData, panelEdge, FlashPageSizeInBytes);
		} else if (communicationInterfaceIsJTAG()) {
			eraseOcdProgmem_JTAG(panelEdge);
			writeOcdProgmem_JTAG(panelEdge, panelData, FlashPageSizeInBytes);
		} else { //This covers communicationInterfaceIsdebugWire()
			commands.runScriptWithDownload(0, "WriteProgmem", panelData, panelEdge, FlashPageSizeInBytes);
		}
		return true;
	}

	/**
	 * Read from the DUT's Page Aligned Flash memory.
	 * @param FlashPageSizeInBytes the flash page size
	 * @param start the start address
	 * @param len how many bytes to read
	 * @return the bytes read
	 * @throws RI4ControllerException on failure
	 */
	public byte[] readMemPageAligned(short FlashPageSizeInBytes, long start, int len) throws RI4ControllerException {
		byte[] buf = new byte[len];
		// Works like writeMemPageAligned but only reads the page. The request must end inside the
		// same page, or arraycopy throws.
		int panelEdge = (int) (start / FlashPageSizeInBytes) * FlashPageSizeInBytes;
		byte[] panelData;
		if (isXmega()) {
			panelData = commands.runScriptWithUpload(0, "ReadProgmem", FlashPageSizeInBytes, panelEdge, FlashPageSizeInBytes);
		} else if (communicationInterfaceIsJTAG()) {
			panelData = commands.runScriptWithUpload(0, "ReadOcdProgmem", FlashPageSizeInBytes, panelEdge, FlashPageSizeInBytes);
		} else { //This covers communicationInterfaceIsdebugWire()
			panelData = commands.runScriptWithUpload(0, "ReadProgmem", FlashPageSizeInBytes, panelEdge, FlashPageSizeInBytes);
		}
		short instOffset = (short) (start - panelEdge);
		System.arraycopy(panelData, instOffset, buf, 0, len);

		return buf;
	}

	/** @inheritdoc */
	@Override
	public void setHardwareBreakpoint(byte number, int address) throws RI4ControllerException {
		logger.entering(Level.CONFIG, CLASSNAME, String.format("setHardwareBreakpoint, address = 0x%x", address));
		// JTAG treats breakpoints 1 and 2 specially. Any other JTAG number, like UPDI, goes to the
		// generic call at the end.
		if (isXmega()) {
			commands.runScript(0, "SetHWBP", (int) number, address);
		} else if (communicationInterfaceIsJTAG() && number == 1) {
			megaBPtypeInfo[0] = (byte) address;
			commands.runScript(0, "SetHWBP", (int) number, address);
		} else if (communicationInterfaceIsJTAG() && number == 2) {
			commands.runScript(0, "SetHWBP", (int) number, address, megaBPtypeInfo[0]);
		} else if (communicationInterfaceIsdebugWire()) {
			// Valid numbers are 1..3, since other values index outside the array. For example,
			// setting breakpoint 2 at 0x40 stores 0x40 in slot 1 and sets mask bit 1.
			ATA_dW_HWBPtypeInfo[number - 1] = address;
			//Mark the breakpoint as enabled in the control mask
			dW_hwbp_ctrl_reg |= (1 << (number - 1));
			commands.runScript(0, "SetHWBP", dW_hwbp_ctrl_reg, ATA_dW_HWBPtypeInfo[0], ATA_dW_HWBPtypeInfo[1], ATA_dW_HWBPtypeInfo[2]);
		} else {
			commands.runScript(0, "SetHWBP", (int) number, address);
		}
		logger.exiting(Level.CONFIG, CLASSNAME, "setHardwareBreakpoint");
	}

	/** @inheritdoc */
	@Override
	public void setHardwareDataBreakpoint(RI4DebugInterfaceWithBP.HardwareBreakpointType type, byte number, int address) throws RI4ControllerException {
		logger.entering(Level.INFO, CLASSNAME, String.format("setHardwareDataBreakpoint, address = 0x%x", address));
		// Numbers 0 and 1 store their type and send the packed pair as type0 << 2 | type1. For
		// example, ordinals 1 and 2 give 6. Other numbers, and non-Xmega devices, send the raw
		// ordinal.
		if (isXmega() && number < XMEGA_AVR_DATA_BP_NUM) {
			xmegaDataBPtypeInfo[number] = type.ordinal();
			commands.runScript(0, "SetDataHWBP", xmegaDataBPtypeInfo[0] << 2 | xmegaDataBPtypeInfo[1], (int) number, address);
		} else {
			commands.runScript(0, "SetDataHWBP", type.ordinal(), (int) number, address);
		}
		logger.exiting(Level.INFO, CLASSNAME, "setHardwareDataBreakpoint");
	}

	/** @inheritdoc */
	@Override
	public void clearHardwareBreakpoint(byte number) throws RI4ControllerException {
		logger.entering(Level.CONFIG, CLASSNAME, "clearHardwareBreakpoint");
		if (isXmega()) {
			// Numbers 2 and up throw ArrayIndexOutOfBoundsException on Xmega here.
			xmegaDataBPtypeInfo[number] = 0;
			commands.runScript(0, "ClearHWBP", (int) number);
		} else if (communicationInterfaceIsJTAG()) {
			megaBPtypeInfo[0] = 0;
			commands.runScript(0, "ClearHWBP", (int) number);
		} else if (communicationInterfaceIsdebugWire()) {
			// Marks the slot empty with -1, clears its mask bit, and resends all three slots with
			// the new mask.
			ATA_dW_HWBPtypeInfo[number - 1] = -1;
			//Clear the breakpoint's bit in the control mask
			dW_hwbp_ctrl_reg &= ~(1 << (number - 1));
			commands.runScript(0, "ClearHWBP", dW_hwbp_ctrl_reg, ATA_dW_HWBPtypeInfo[0], ATA_dW_HWBPtypeInfo[1], ATA_dW_HWBPtypeInfo[2]);
		} else {
			commands.runScript(0, "ClearHWBP", (int) number);
		}
		logger.exiting(Level.CONFIG, CLASSNAME, "clearHardwareBreakpoint");
	}

	private void writeOcdProgmem_JTAG(int StartAddr, byte buf[], int length) throws RI4ControllerException {
		//Fetch R16 and SREG
		commands.runScript(0, "WriteOcdProgmemPreOne");
		CommandResult cr = commands.getLastResult();
		byte[] retval = cr.getData();
		int r16 = DataCreator.getIntFromByteArray(retval, 0);
		int sreg = DataCreator.getIntFromByteArray(retval, 4);

		//Fetch EIND and RAMPZ
		commands.runScript(0, "WriteOcdProgmemPreTwo", StartAddr);
		cr = commands.getLastResult();
		retval = cr.getData();
		int eind = DataCreator.getIntFromByteArray(retval, 0);
		int rampz = DataCreator.getIntFromByteArray(retval, 4);

		commands.runScriptWithDownload(0, "WriteOcdProgmem", buf, StartAddr, length);

		commands.runScript(0, "WriteOcdProgmemPostOne", StartAddr);
		commands.runScript(0, "WriteOcdProgmemPostTwo", r16, sreg, eind, rampz);
	}

	private void eraseOcdProgmem_JTAG(int StartAddr) throws RI4ControllerException {
		//Fetch R16 and SREG
		commands.runScript(0, "EraseOcdProgmemPreOne");
		CommandResult cr = commands.getLastResult();
		byte[] retval = cr.getData();
		int r16 = DataCreator.getIntFromByteArray(retval, 0);
		int sreg = DataCreator.getIntFromByteArray(retval, 4);

		//Fetch EIND and RAMPZ
		commands.runScript(0, "EraseOcdProgmemPreTwo", StartAddr);
		cr = commands.getLastResult();
		retval = cr.getData();
		int eind = DataCreator.getIntFromByteArray(retval, 0);
		int rampz = DataCreator.getIntFromByteArray(retval, 4);

		commands.runScript(0, "EraseOcdProgmemPostOne", StartAddr);
		commands.runScript(0, "EraseOcdProgmemPostTwo", r16, sreg, eind, rampz);
	}
}
