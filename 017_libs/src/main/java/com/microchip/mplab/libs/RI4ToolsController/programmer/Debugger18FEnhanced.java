/*
 * Reads device memory through named scripts. readMem picks a script by memory type and asks
 * commands.runScriptWithUpload for exactly the buffer's length from the given address. It copies
 * the reply into the caller's buffer only when the returned length matches. Program memory is
 * fetched in repeated chunks with the address advanced between them, while every other handled
 * type goes in one request. The constructor sets two inherited flags to true, and commands,
 * devInfo, logger and dump all come from Debugger18F.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.MemInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

import java.util.logging.Level;

public class Debugger18FEnhanced extends Debugger18F {
	
	public Debugger18FEnhanced(MainController mc) {
		super(mc);
		// Both flags are set for every instance of this subclass, after the parent constructor has
		// run.
		swbpEnableDEverify = true;
		swbpEnableDEblankCheck = true;
	}
	
	@Override
	public boolean readMem(MemoryTypes.Type _type, long _addr, byte[] _buf) throws RI4ControllerException {
		logger.entering(Level.CONFIG,
				 "Debugger18FEnhanced",
				String.format("readMem, type = %s, addr = 0x%x, len = 0x%x",_type.toString(),_addr,_buf.length));
		boolean res = false;
		
		if (_type.equals(MemoryTypes.Type.FileRegs)) {
			String script = getReadFileRegName();
			logger.log(Level.CONFIG,"Script name = " + script);
			// A null script name skips the read entirely, so res stays false.
			if (script != null) {
				byte[] readBuffer = commands.runScriptWithUpload(0,   // no placeholder
						                                         script,
						                                     	_buf.length,
						                                     	(int)_addr,
						                                     	_buf.length);
				// On a length mismatch nothing is copied, so _buf keeps its previous contents.
				if (readBuffer.length != _buf.length) {
					logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", _buf.length, readBuffer.length));
					res = false;
				} else {
					res = true;
					System.arraycopy(readBuffer, 0, _buf, 0, _buf.length );
					if (logger.isLoggable(Level.FINEST)) {
						dump(_type, _addr,_buf);
					}
				}
			}		
		} else if (_type.equals(MemoryTypes.Type.Emulation)) {
			String script = getReadEmuRegName();
			logger.log(Level.CONFIG,"Script name = " + script);
			if (script != null) {
				byte[] readBuffer = commands.runScriptWithUpload(0,   // no placeholder
                                                                 script,
                                                                 _buf.length,
                                                                 (int)_addr,
                                                                 _buf.length);
				if (readBuffer.length != _buf.length) {
					logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", _buf.length, readBuffer.length));
					res = false;
				} else {
					res = true;
					System.arraycopy(readBuffer, 0, _buf, 0, _buf.length);
					if (logger.isLoggable(Level.FINEST)) {
						dump(_type, _addr,_buf);
					}
				}
			}
			
		} else if (_type.equals(MemoryTypes.Type.Pgm)) {
			logger.log(Level.CONFIG, "Pgm");
			long addr = _addr;
			MemInfo mi = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()];
			// read program memory in chunks of 50 erase rows
			int chunk = 50 * erasePanelSizeInBytes(mi);
			int count = 0;
			int length = _buf.length;
			do {
				// Only the final pass shrinks to the remainder, e.g. 7000 bytes read as 3200,
				// 3200, then 600.
				if ((length - count) < chunk) {
					chunk = length - count;
				}
				byte[] readBuffer = commands.runScriptWithUpload(0,   // no placeholder
						                                         "ReadProgmemDE",
						                                     	chunk,
						                                     	(int)addr,
						                                     	chunk);
				if (readBuffer.length != chunk) {
					res = false;
					logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", chunk, readBuffer.length));
				} else {
					res = true;
					System.arraycopy(readBuffer, 0, _buf, count, chunk );
					count += chunk;
					// Converts bytes read into device address units; multiplying before dividing
					// keeps the integer division from truncating per factor.
					addr += chunk * mi.getAddrInc() / mi.getWidthProgram();
				}
			} while (res && (count < length));
						
			
		} else if (_type.equals(MemoryTypes.Type.EEData)) {
			logger.log(Level.CONFIG, "EEData");
			byte[] readBuffer = commands.runScriptWithUpload(0,   // no placeholder
					                                         "ReadEEDataDE",
					                                     	_buf.length,
					                                     	(int)_addr,
					                                     	_buf.length);
			if (readBuffer.length != _buf.length) {
				logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", _buf.length, readBuffer.length));
				res = false;
			} else {
				res = true;
				System.arraycopy(readBuffer, 0, _buf, 0, _buf.length );
				if (logger.isLoggable(Level.FINEST)) {
					dump(_type, _addr,_buf);
				}
			}
						
			
		} else if (_type.equals(MemoryTypes.Type.Cfg)) {
			logger.log(Level.CONFIG, "Cfg");
			// Configuration memory is read with its own script name.
			byte[] readBuffer = commands.runScriptWithUpload(0,   // no placeholder
                                                             "ReadTestmemDE",
                                                         	_buf.length,
                                                         	(int)_addr,
                                                         	_buf.length);
			if (readBuffer.length != _buf.length) {
				logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", _buf.length, readBuffer.length));
				res = false;
			} else {
				res = true;
				System.arraycopy(readBuffer, 0, _buf, 0, _buf.length );
				if (logger.isLoggable(Level.FINEST)) {
					dump(_type, _addr,_buf);
				}
			}
						
									
		} else if (_type.equals(MemoryTypes.Type.UserID)) {
			logger.log(Level.CONFIG, "UserID");
			// Uses the same script as program memory, but in one unchunked request.
			byte[] readBuffer = commands.runScriptWithUpload(0,   // no placeholder
                                                             "ReadProgmemDE",
                                                         	_buf.length,
                                                         	(int)_addr,
                                                         	_buf.length);
			if (readBuffer.length != _buf.length) {
				logger.log(Level.SEVERE, String.format("Requested 0x%x bytes, received 0x%x", _buf.length, readBuffer.length));
				res = false;
			} else {
				res = true;
				System.arraycopy(readBuffer, 0, _buf, 0, _buf.length );
				if (logger.isLoggable(Level.FINEST)) {
					dump(_type, _addr,_buf);
				}
			}
		}
		logger.exiting(Level.CONFIG,
				"Debugger18FEnhanced",
				String.format("readMem, status = %s", Boolean.toString(res)));
		return res;
	}
}
