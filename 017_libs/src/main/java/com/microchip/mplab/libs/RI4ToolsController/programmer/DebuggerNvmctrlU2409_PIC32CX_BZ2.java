/*
 * Extends the U2409 debugger with a boot-authentication check that runs before every running-state
 * query, whenever the tool has a ReadBootAuthentication script. The script's four-byte result must
 * equal ALL_GOOD. Any other value, a non-zero script status, or a missing or wrongly sized result
 * ends the query with RI4ControllerException. After the check, the running state comes from the
 * base implementation, or from the monitor-mode helper under monitor-mode debugging. The class
 * also fixes its own cache handler type and reports true from saveRestoreRAMStart.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.logging.Level;

public class DebuggerNvmctrlU2409_PIC32CX_BZ2 extends DebuggerNvmctrlU2409
{
    //results of the ReadBootAuthentication script
    public static final int ALL_GOOD = 0x12345678;
    public static final int IMAGE_NOT_VALID = 0x00000000;
    public static final int NO_IMAGE = 0x00000001;
    public static final int ANTI_ROLLBACK_FAIL = 0x00000002;
    
    
    public DebuggerNvmctrlU2409_PIC32CX_BZ2(MainController controller) 
    {
        super(controller);
    }

    @Override
    public void initCache()
    {
        if (!cacheHandler.isPresent())
        {
            cacheHandler = CacheFactory.getCacheHandler(CacheFactory.cacheType.U2409_PIC32CX_BZ2, this);
        }
    }
    
    /**
     * Returns true unconditionally, without reading any device information.
     */
    @Override
    public boolean saveRestoreRAMStart()
    {
        return true;
    }
    
    @Override
    public boolean isRunning() throws RI4ControllerException 
    {
        logger.entering(Level.CONFIG, "Debugger", "isRunning");
        boolean res = true;
        
        // Tools without this script skip the authentication check entirely and go straight to the
        // running-state query below.
        if(commands.hasScript("ReadBootAuthentication"))
        {
            //check for FATAL ERROR
            commands.runScript(0,"ReadBootAuthentication");
            CommandResult cr = commands.getLastResult();
            // A failing script status is reported with the text GetHaltStatus in the message, not
            // the name of the script that actually ran.
            if (cr.getStatus() != 0)
            {
                logger.log(Level.SEVERE, String.format("isRunning, ReadBootAutherntication returned non-zero value 0x%x", cr.getStatus()));
                throw new RI4ControllerException(RI4EnumExceptions.ScriptFailed,Errors.getString("SCRIPT_FAILED_EXPLANATION","GetHaltStatus",Integer.toString(cr.getStatus())));
            }  
            byte[] syslockStatusBuf = cr.getData();
            if (syslockStatusBuf == null)
            {
                logger.log(Level.SEVERE,"syslockStatusBuf is null");
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);                
            }
            // Exactly four bytes are required so the whole result can be decoded as one int; both
            // malformed cases are reported as CouldNotReadDeviceID.
            if (syslockStatusBuf.length != 4)
            {
                logger.log(Level.SEVERE,"syslockStatusBuf is not 4 bytes long");
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotReadDeviceID);                
            }
            int syslockStatus = helper.ExtractIntFromBuffer(syslockStatusBuf, 0, true);
            // Only ALL_GOOD lets the method continue. IMAGE_NOT_VALID, NO_IMAGE,
            // ANTI_ROLLBACK_FAIL and every unlisted value each throw BootAuthenticationFail with
            // its own message; for example, a result of 0x00000003 reaches the default branch.
            switch(syslockStatus)
            {
                case DebuggerNvmctrlU2409_PIC32CX_BZ2.ALL_GOOD: //do nothing                
                    break;
                case DebuggerNvmctrlU2409_PIC32CX_BZ2.IMAGE_NOT_VALID:
                    logger.log(Level.SEVERE, String.format("isRunning, ReadBootAutherntication returned 0x%x", syslockStatus));
                    throw new RI4ControllerException(RI4EnumExceptions.BootAuthenticationFail,Errors.getString("FATAL_ERROR", "Boot Authentication Fail- No Valid Image Found."));        
                case DebuggerNvmctrlU2409_PIC32CX_BZ2.NO_IMAGE:
                    logger.log(Level.SEVERE, String.format("isRunning, ReadBootAutherntication returned 0x%x", syslockStatus));
                    throw new RI4ControllerException(RI4EnumExceptions.BootAuthenticationFail,Errors.getString("FATAL_ERROR", "Boot Authentication Fail- No Image Found."));        
                case DebuggerNvmctrlU2409_PIC32CX_BZ2.ANTI_ROLLBACK_FAIL:
                    logger.log(Level.SEVERE, String.format("isRunning, ReadBootAutherntication returned 0x%x", syslockStatus));
                    throw new RI4ControllerException(RI4EnumExceptions.BootAuthenticationFail,Errors.getString("FATAL_ERROR", "Boot Authentication Fail- Anti Rollback Fail."));       
                default:
                        logger.log(Level.SEVERE,String.format("isRunning, ReadBootAutherntication returned non-zero value 0x%x", syslockStatus));
                        throw new RI4ControllerException(RI4EnumExceptions.BootAuthenticationFail,Errors.getString("FATAL_ERROR", "Boot Authentication Fail-Unknown Error."));                     
            }
        }        
        
        
        // The initial true in res is always replaced here, so the returned value comes only from
        // one of these two queries.
        if (!controller.getBasicInfo().isMonitorModeDebug())
        {
            res = super.isRunning();
        }
        else
        {
            res = mmdDebugger.isRunningMonitorMode(commands);
        }
        return res;
    }
}
