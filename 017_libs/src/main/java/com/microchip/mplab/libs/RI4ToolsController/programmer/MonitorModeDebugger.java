/*
 * Drives monitor-mode debugging by running named tool scripts through a Commands object: entering
 * and leaving the mode, single-stepping, running, reading halt status, and reading or writing a
 * range of core registers. Most methods run one script and then read commands.getLastResult(),
 * treating any nonzero status as failure. Entering the mode first runs a one-byte SWD init script.
 * Failures are logged and rethrown as RI4ControllerException, except in runMonitorMode, which
 * reports them as false.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;
import com.microchip.mplab.open.util.binaryconversion.ByteDataClass;

import java.util.logging.Level;

public class MonitorModeDebugger {

    /**
     * One-byte script sent by itself to set up SWD before the enter-mode script.
     */
    protected  final byte SCRIPT_SWD_INIT_CMD = (byte) 0x4A; 
    /**
     * Value of the extracted status bit that means the core is halted.
     */
    protected final int MMD_STATUS_HALT = 1;
    protected final byte DEMCR_MON_REQ_BIT_POSITION = 19;
    /**
     * Used only to read the 4-byte halt status word as an int.
     */
    protected ByteDataClass helper = new ByteDataClass();
    



    /**
     * Returns true or throws. A nonzero status throws ScriptFailed, and that exception, like any
     * from runScript, is caught and rethrown as ScriptFailed with its message.
     */
    public boolean singleStepMonitorMode(Commands commands) 
            throws RI4ControllerException {
		boolean res = false;
		Debugger.logger.entering(Level.CONFIG, "DebuggerEfc6450", "MMD_singleStep");

		try {
                    commands.runScript(0, "MMD_SingleStep");
			CommandResult cr = commands.getLastResult();
			if (cr.getStatus() != 0) {
                    Debugger.logger.log(Level.SEVERE,
			"Could not singleStep");
                    throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed);
			}

		} catch (RI4ControllerException ex) {
                    Debugger.logger.log(Level.SEVERE, "Could not MMD_singleStep, exception = " + ex.getMessage());
                    throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, ex.getMessage());
		}

		res = true;

		Debugger.logger.exiting(Level.CONFIG, "DebuggerEfc6450", "MMD_singleStep");
		return res;        
    }
    


    public void enterDebugMonitorMode(Commands commands) throws RI4ControllerException {
                  
        // This command requires executing first MMD_swdinit 
        byte[] scriptSwdinit =  {SCRIPT_SWD_INIT_CMD};
        
        // This runs outside the try block, so its failure propagates unchanged instead of becoming
        // CouldNotEnterDebugMode.
        commands.runScript(0, scriptSwdinit);
                
		Debugger.logger.entering(Level.INFO, "DebuggerEfc6450", "MMD_EnterDebugMode");
                
		try {                    
                    commands.runScriptBasic(0, "MMD_EnterDebugMode", 10000, true);
                    CommandResult cr = commands.getLastResult();
                   
                    if(cr.getStatus() != 0){
                        Debugger.logger.log(Level.SEVERE,
				String.format("MMD_EnterDebugMode failed with status of 0x%x", cr.getStatus()));
                        // The status goes into the message in hex; the catch below rewraps this
                        // same exception and keeps that message.
                        throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode,
				Errors.getString("FATAL_ERROR", String.format("0x%x",cr.getStatus())));
		
                    }

		} 
                catch (RI4ControllerException ex) {
                    Debugger.logger.log(Level.SEVERE,
			String.format("MMD_EnterDebugMode 2 failed with exception of %s",ex.getMessage()));
		    
		   throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode, ex.getMessage());
		
		}

		Debugger.logger.exiting(Level.INFO, "DebuggerEfc6450", "MMD_EnterDebugMode");

    }  

    /**
     * Same pattern as singleStepMonitorMode: a nonzero status or any exception ends as
     * ScriptFailed.
     */
    public void exitDebugMonitorMode(Commands commands) throws RI4ControllerException {
                    
                try {
                    commands.runScript(0, "MMD_ExitDebugMode");
                    CommandResult cr = commands.getLastResult();   
                    if(cr.getStatus() != 0){
                        Debugger.logger.log(Level.SEVERE, "Could not singleStep");
                        throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed);
	            }
                } catch (RI4ControllerException ex) {
                      Debugger.logger.log(Level.SEVERE, "Could not ExitDebugMonitorMode, exception = " + ex.getMessage());
                      throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed, ex.getMessage());
                }    
    }
        
	// starts running in Monitor Debug Mode; failures are logged and reported as false
	public boolean runMonitorMode(Commands commands) throws RI4ControllerException {
		boolean res = false;
		Debugger.logger.entering(Level.CONFIG, "DebuggerEfc6450", "MMD_run");
		// Exceptions are swallowed here, so the exiting log below runs on every path and false is
		// the only failure signal.
		try {
                    commands.runScript(0, "MMD_Run");
                    CommandResult cr = commands.getLastResult();
                    if (cr.getStatus() == 0) {
                        res = true;
                    } else {
                        Debugger.logger.log(Level.SEVERE, String.format("Could not MMD_run, status = 0x%x",cr.getStatus()));
                    }
		} catch (RI4ControllerException ex) {
                    Debugger.logger.log(Level.SEVERE, "Could not MMD_run, exception = " + ex.getMessage());
		}
		Debugger.logger.exiting(Level.CONFIG, "DebuggerEfc6450", "MMD_run");
		return res;

    }

    /**
     * Returns false only when the halt bit reads as halted. A nonzero script status, missing data,
     * or data that is not exactly 4 bytes throws ScriptFailed.
     */
    public boolean isRunningMonitorMode(Commands commands) throws RI4ControllerException {
        boolean res = true;
        commands.runScript(0, "MMD_GetHaltStatus");
        CommandResult cr = commands.getLastResult();
        if (cr.getStatus() != 0) {
            Debugger.logger.log(Level.SEVERE, 
                    String.format("isRunning, MMD_GetHaltStatus returned non-zero value 0x%x", cr.getStatus()));
            throw new RI4ControllerException(
                    RI4EnumExceptions.ScriptFailed,
                    Errors.getString("SCRIPT_FAILED_EXPLANATION",
                                     "GetHaltStatus", Integer.toString(cr.getStatus())));
        } else {

                byte[] haltStatusBuf = cr.getData();
                if (haltStatusBuf == null) {
                    Debugger.logger.log(Level.SEVERE, "haltStatusBuf is null");
                    throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed,
                            Errors.getString("PROTOCOL_FAILURE",
                                             "GetHaltStatus", "no status"));
                }
                if (haltStatusBuf.length != 4) {
                    Debugger.logger.log(Level.SEVERE, "haltStatusBuf is not 4");
                    throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed,
                            Errors.getString("PROTOCOL_FAILURE",
                                             "GetHaltStatus", "no status"));
                }
                int haltStatus = helper.ExtractIntFromBuffer(haltStatusBuf, 0, true);
                // Keeps only bit 19. For example, 0x00080000 gives 1, which equals
                // MMD_STATUS_HALT, so the method returns false.
                haltStatus = (haltStatus >> DEMCR_MON_REQ_BIT_POSITION) & 0x1;
                res = (haltStatus != MMD_STATUS_HALT);     
            }
        return res;
    }
    
    /**
     * Asks for four bytes back per register, so 3 registers starting at id0 return 12 bytes; id0
     * and nRegs are passed as the script's arguments.
     */
    public byte[] readRegRangeMonitorMode(Commands commands, int id0, int nRegs) throws RI4ControllerException {
        byte[] regs = commands.runScriptWithUpload(0, "MMD_GetCoreRegsRange", 
                nRegs * 4, Integer.valueOf(id0), Integer.valueOf(nRegs));                    
        return regs;
    }
        
    /**
     * Sends data unchanged, with the same id0 and nRegs arguments as readRegRangeMonitorMode.
     */
    public void writeRegRangeMonitorMode(Commands commands, byte[] data, int id0, int nRegs) throws RI4ControllerException {
        commands.runScriptWithDownload(0, "MMD_SetCoreRegsRange", 
                data, Integer.valueOf(id0), Integer.valueOf(nRegs));
    }        
}
