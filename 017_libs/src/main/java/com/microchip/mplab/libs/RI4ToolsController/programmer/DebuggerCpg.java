/*
 * Adds a debugger variant on top of DebuggerEfc6450 that reroutes three kinds of access to
 * dedicated emulator scripts: entry into debug mode, one-byte peripheral reads and writes, and
 * program-memory reads and writes. Every other memory type or size is passed to the superclass
 * unchanged. Entering debug mode first makes sure a cache handler exists, then runs and checks the
 * entry script, then runs ReadDHCRS and halts the target.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.logging.Level;

import static java.util.logging.Level.CONFIG;
import static java.util.logging.Level.SEVERE;

public class DebuggerCpg extends DebuggerEfc6450 {
	
	public DebuggerCpg(MainController controller) {
		super(controller);
	}
	
	@Override
	public void enterDebugMode() throws RI4ControllerException {
		logger.entering(CONFIG, "DebuggerCPG", "DebuggerCPG");

		initCache();
		// The flag is cleared before the attempt and set only after the script succeeds, so any
		// exception leaves inDebugMode false.
		inDebugMode = false;
		try {
			// Any RI4ControllerException from this block, including the one thrown below for a bad
			// status, is rethrown as CouldNotEnterDebugMode with the original message.
			commands.runScriptBasic(0, "EnterDebugMode", 10000, true);
			CommandResult cr = commands.getLastResult();
			// A nonzero status in the last command result counts as failure; for example, status 5
			// is logged and reported as "0x5".
			if (cr.getStatus() != 0) {
                logger.log(SEVERE, String.format("EnterDebugMode failed with status of 0x%x", 
                		cr.getStatus()));
 			    throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode, 
 			    		Errors.getString("FATAL_ERROR", String.format("0x%x", cr.getStatus())));
			}
		}
		catch (RI4ControllerException ex) {
            logger.log(SEVERE, String.format("EnterDebugMode 2 failed with exception of %s",
            		ex.getMessage()));
 			    throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode, 
 			    		ex.getMessage());
		}
		inDebugMode = true;
		// These run only after a successful entry, so the target is halted when the method
		// returns.
		commands.runScript(0, "ReadDHCRS");
		halt();
		logger.exiting(CONFIG, "DebuggerCPG", "DebuggerCPG");
	}

	@Override
	public void initCache() {
		// An existing handler is kept as is; a new handler is created only when none is present,
		// and it is of type NONE.
		if (!cacheHandler.isPresent()) {
			cacheHandler = CacheFactory.getCacheHandler(CacheFactory.cacheType.NONE, this);			
		}
	}

	@Override
	public boolean readMem(MemoryTypes.Type type, long start, byte[] buf) throws RI4ControllerException {		
        boolean ret = false;
        // Only a Periph read of exactly one byte uses ReadEmu8; longer Periph reads and all other
        // types go through the superclass.
        if (type.equals(MemoryTypes.Type.Periph) && (buf.length == 1)) {
			byte[] rb = commands.runScriptWithUpload(0, "ReadEmu8", buf.length,
					(int)start,
					buf.length);
			// If the upload returns a different number of bytes, buf is left untouched and false
			// is returned.
			if (rb.length == buf.length) {
				System.arraycopy(rb, 0, buf, 0, buf.length);
	       		ret = true;				
			}
        }
        else {
			ret = super.readMem(type, start, buf);
        }
		return ret;
	}

	@Override
	protected boolean readMemAligned(MemoryTypes.Type type,  long start,
			byte[] buf, boolean handleCache) throws RI4ControllerException {
		logger.entering(CONFIG, "DebuggerCPG",
		        String.format("readMemAligned, type = %s, addr = 0x%x, len = 0x%x",
				type.toString(), start, buf.length)); 
        boolean res;
        // A Pgm read is done as one ReadEmu upload of buf.length bytes, and handleCache is not
        // consulted on this path.
        if (type.equals(MemoryTypes.Type.Pgm)) {
        	byte[] readBuffer = commands.runScriptWithUpload(0, "ReadEmu", buf.length,
        			(int)start,
        			buf.length);
            res = true;
            // check that we got as many bytes as we requested
            if (readBuffer.length != buf.length) {
                logger.log(SEVERE, String.format("Requested 0x%x bytes, received 0x%x",
                        buf.length, readBuffer.length));
                res = false;
            } 
            else {
        		System.arraycopy(readBuffer, 0, buf, 0, buf.length);
        		// The dump runs only when FINEST logging is enabled, so normal reads skip the
        		// formatting cost.
        		if (logger.isLoggable(Level.FINEST)) {
        			dump(type, start, buf);
        		}
            }
        }
        else {
        	res = super.readMemAligned(type, start, buf, handleCache); 
        }        
		logger.exiting(CONFIG, "DebuggerCPG",
				String.format("readMemAligned, status = %s",  Boolean.toString(res)));
		return res;
	}

	@Override
	public boolean writeMem(MemoryTypes.Type type, long start, byte[] buf)
			throws RI4ControllerException {
        // A one-byte Periph write goes through WriteEmu8 and reports true without checking a
        // result.
        if (type.equals(MemoryTypes.Type.Periph) && (buf.length == 1)) {
			commands.runScriptWithDownload(0, "WriteEmu8", buf,
					(int)start, buf.length);			
        }
        else {
        	return super.writeMem(type, start, buf);
        }
		return true;
	}

	@Override
	protected boolean writeMemAligned(MemoryTypes.Type type, long start,
			byte[] buf, boolean handleCache) throws RI4ControllerException {
		logger.entering(CONFIG, "DebuggerCPG",
		        String.format("writeMemAligned, type = %s, addr = 0x%x, len = 0x%x",
				type.toString(), start, buf.length)); 
		boolean res = true;
		// A Pgm write is downloaded in one WriteEmu call; res stays true and handleCache is not
		// used here.
		if (type.equals(MemoryTypes.Type.Pgm)) {
			commands.runScriptWithDownload(0, "WriteEmu", buf,
					(int)start, buf.length);
		}
		else {
			res = super.writeMemAligned(type, start, buf, handleCache);	
		}
		logger.exiting(CONFIG, "DebuggerCPG", "writeMemAligned"); 
		return res;
	}
}
