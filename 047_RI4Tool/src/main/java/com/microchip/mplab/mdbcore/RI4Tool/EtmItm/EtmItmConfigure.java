/*
 * Applies ETM or ITM trace register setup to a target through a debug interface. Callers get a
 * shared, reference-counted instance from createEtmConfigure and release it with dismissEtmItm,
 * and they set the user INI path before calling setupTraceRegs. setupTraceRegs picks an
 * architecture info provider by trace type and gives it the operations parsed from the INI file.
 * It then runs, in order, every operation the provider returns, grouped by memory type. Poll
 * operations read until a masked value matches, while write and read-modify-write operations merge
 * value and mask into one word that is written back.
 */
package com.microchip.mplab.mdbcore.RI4Tool.EtmItm;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Collects the data needed by the architecture-specific info providers and
 * writes out / polls the resulting list of MemWordOperation on the target.
 *
 * Responsible for:
 *   Constructing the List<MemWordOperation> data structure based on user iniFile and the info provider
 *   Performing the writes and polls of that data structure
 */
public final class EtmItmConfigure {
// <editor-fold defaultstate="collapsed" desc="Globals">
	public enum EtmItmTraceType { etm, itm };

	/**
	 * Shared instance, created on the first createEtmConfigure call and cleared once refCount
	 * drops to zero.
	 */
	private static EtmItmConfigure theEtmItm = null;
	private boolean itmTraceEnabled = false;
    /**
     * An empty path means no user INI writes are added; setupTraceRegs re-reads this file on every
     * call.
     */
    private String iniFilePath = "";
	protected static ResourceBundle messages = org.openide.util.NbBundle.getBundle("com/microchip/mplab/mdbcore/RI4Tool/EtmItm/Bundle");
	private final int deviceBytesPerWord;
	private final int deviceAddrInc;
    
	xPIC                                 pic;
    private static int                   refCount = 0; // number of outstanding createEtmConfigure calls
    EtmItmData                           eData;
    EtmItmTraceType                      traceType;
    
// </editor-fold>

	private EtmItmConfigure(EtmItmData data, EtmItmTraceType type) {
        this.eData = data;
		this.deviceBytesPerWord = data.getBytesPerWord();
		this.deviceAddrInc  = data.getAddrInc();
        this.traceType = type;
    }
    
	/**
	 * Only the first call since the last full release uses data and type; later calls return the
	 * existing instance unchanged and just add a reference. Example: create(etm) then create(itm)
	 * yields the etm instance with refCount 2.
	 */
	public static synchronized EtmItmConfigure createEtmConfigure(EtmItmData data, EtmItmTraceType type) {
		if(null == theEtmItm) {
            theEtmItm = new EtmItmConfigure(data, type);
		}
        refCount++;
		return (theEtmItm);
	}
	public static synchronized void dismissEtmItm() {
        refCount--;
        // The clamp keeps surplus dismiss calls from driving the count negative, so the next
        // create starts again at one.
        if(refCount <= 0) {
            refCount = 0;
            theEtmItm = null;
        }
    }
    
    public boolean getTraceEnabled() {
        return itmTraceEnabled;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.itmTraceEnabled = traceEnabled;
    }

    public String getUserINIFilePath() {
		return this.iniFilePath;
    }

    public void setUserINIFilePath(String filePath) {
		this.iniFilePath = filePath;
    }

    /**
     * An INI read or parse failure stops before any target access, while a failing write or poll
     * stops the loop and leaves earlier operations already applied.
     */
    public synchronized void setupTraceRegs(RI4DebugInterface debugInt) throws EtmException {
		ArchitectureInfo etmItmInfoProvider = createArchInfoProvider();
		etmItmInfoProvider.setUserWrites(getUserRegWrites());
		for(Pair<MemoryTypes.Type, List<MemWordOperation>> write : etmItmInfoProvider.getMemoryWrites()) {
			for(MemWordOperation op : write.second) {
				// Any type other than write or readmwrite, that is poll, is polled rather than
				// written.
				if(!(op.getType().equals(MemWordOperation.opType.write)) &&
					(!op.getType().equals(MemWordOperation.opType.readmwrite))) {
					handleMemWordPoll(op, debugInt, write.first);
				} else {
                    handleMemWordWrite(op, debugInt, write.first);
                }
			}
		}
	}

	protected int getDeviceBytesPerWord() { return this.deviceBytesPerWord; }

	protected int getDeviceAddressIncrement() {return this.deviceAddrInc; }

	protected EtmItmData getEtmItmData() { return this.eData; }

	private void handleMemWordWrite(MemWordOperation write, RI4DebugInterface debugInt, MemoryTypes.Type memType) throws EtmException {
		try {
			byte[] buf;
			long readWord = 0;
			HelpfulMethods utils = new HelpfulMethods();

			buf = new byte[write.getBytesPerWord()];
			// Only readmwrite fetches the current word; for a plain write readWord stays 0, so the
			// word written is just val.
			if(write.getType().equals(MemWordOperation.opType.readmwrite)) {
				debugInt.DebugReadTargetMemory(memType, write.getStartAddr(), write.getEndAddr(), buf);
				readWord = utils.GetWordsizeValue(write.getBytesPerWord(), buf, true);
				MPLABLogger.mplog.finer(String.format("ETM_ReadModifyWrite: address = %08x, value = %08x", write.getStartAddr(), readWord));
			}
			// Clears the mask bits, then ORs in val unmasked. Example: read 0x12345678, mask
			// 0x0000FF00, val 0x00003400 gives 0x12343478.
			readWord = (readWord & (~write.getMask())) | (write.getVal());
			buf = utils.GetWordsizeBuffer(write.getBytesPerWord(), readWord, true);
			debugInt.DebugWriteTargetMemory(memType, write.getStartAddr(), write.getEndAddr(), buf);
			MPLABLogger.mplog.finer(String.format("ETM_Write: address = %08x, value = %08x", write.getStartAddr(), readWord));
		} catch(RI4ControllerException ex) {
			throw new EtmException(String.format(messages.getString("ETM_FAILED_WRITING_EMU_MEM"), write.getStartAddr(), write.getEndAddr()), ex);
		}
	}

	private void handleMemWordPoll(MemWordOperation write, RI4DebugInterface debugInt, MemoryTypes.Type memType) throws EtmException {
		try {
			byte[] buf = null;
			long readWord = 0;
			HelpfulMethods utils = new HelpfulMethods();

			buf = new byte[write.getBytesPerWord()];
			long startTime = System.currentTimeMillis();
			long timeout = write.getPollTimeout();
			// Reads at least once even with a timeout of 0, and the deadline counts from before
			// the first read. val must lie inside mask, because the masked read can never match
			// bits outside it.
			do {
				MPLABLogger.mplog.finer(String.format("ETM_Poll: address = %08x, value = %08x", write.getStartAddr(), readWord));
				debugInt.DebugReadTargetMemory(memType, write.getStartAddr(), write.getEndAddr(), buf);
				readWord = utils.GetWordsizeValue(write.getBytesPerWord(), buf, true);
				readWord = readWord & write.getMask();
			} while((readWord != write.getVal())&&((System.currentTimeMillis() - startTime) < timeout));
			// A timed-out mismatch and any read failure end in the same polling EtmException.
			if(readWord != write.getVal()) {
				throw new Exception();
			}
		} catch(Exception ex) {
			throw new EtmException(String.format(messages.getString("ETM_FAILED_POLLING"), write.getStartAddr(), write.getEndAddr()));
		}
	}

	private List<MemWordOperation> getUserRegWrites() throws EtmException {
		try {
			if(!iniFilePath.isEmpty()) {
				try (BufferedReader reader = new BufferedReader(
								new InputStreamReader(
										new FileInputStream(
												new File(iniFilePath))))) {
                    // Try-with-resources closes the file whether parsing succeeds or throws.
                    return createIniFileParser().parseIniFile(reader);
                }           
			} else {
				return new ArrayList<>();
			}
		} catch(EtmException | IOException ex) {
			// Wraps parser and I/O errors in one message naming the path, with the original
			// message appended.
			throw new EtmException(String.format(messages.getString("ETM_FAILED_PARSING_INI"), this.iniFilePath) + " " +  ex.getLocalizedMessage(), ex);
		}
	}
    
    private ArchitectureInfo createArchInfoProvider() throws EtmException {
        switch(traceType) {
            case etm:
                return new ArmV7EtmInfo(this);
            case itm:
                return new ArmV7ItmInfo(this);
            default:
                return null;
        }
    }
    
    private EtmIniFileParser createIniFileParser() {
		// The parser gets the address increment and word size captured at construction.
		return new DefaultIniFileParser(this.deviceAddrInc, this.deviceBytesPerWord);
	}
}
