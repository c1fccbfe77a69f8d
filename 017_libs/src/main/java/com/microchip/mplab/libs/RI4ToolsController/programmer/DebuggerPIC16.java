/*
 * Enters debug mode on enhanced PIC16 targets by patching program memory for a short time. It
 * saves the first erasable program row, rewrites it with a goto at its start, runs the
 * EnterDebugMode script and checks that the target halted. It then writes the prepared breakpoint
 * transfers, restores the saved row and runs EnterDebugMode again. Flash work goes through the
 * controller's ProgrammerPIC16, with each erase and each program step in its own test-mode
 * session. Reset rewrites the breakpoint transfers and re-runs the script.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;
import com.microchip.mplab.libs.RI4ToolsController.errors.Errors;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

import java.util.logging.Level;

public class DebuggerPIC16 extends Debugger16Enhanced{

    /**
     * Read low byte first, the bytes 0x00 and 0x28 patched into the first row in enterDebugMode
     * form this value.
     */
    protected static final int GOTO_0 = 0x2800;
  
    public DebuggerPIC16(MainController controller) 
    {
        super(controller);        
    }
    
    @Override
    public long getPC() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC16", "getPC");
        long pc = super.getPC();
        // Keeps the low 13 bits; for example, a raw 0x2345 becomes 0x0345.
        pc = pc & 0x1fff;
        logger.exiting(Level.CONFIG, "DebuggerPIC16",  String.format("getPC = 0x%x", pc));
        return pc;
    }
    
    private void setBP(int addr) throws RI4ControllerException 
    {   
        logger.entering(Level.CONFIG, "DebuggerPIC16",  String.format("setBP, add = 0x%x", addr));
        //set a BP through the INBUG/BIGBUG registers
        int INBUGaddr = 0x18e;
        int BIGBUGaddr = 0x18f;
        // For addr 0x0123, tmp is 0x01, INBUG gets 0x81 with its top bit set, and BIGBUG gets
        // 0x23.
        byte tmp = (byte)(addr >> 8);
        byte INBUGval = (byte) (0x80 | tmp );
        byte BIGBUGval = (byte) (addr & 0x00ff);
        byte [] writeDataArray = new byte [1];
        writeDataArray[0] = INBUGval;
        writeMem(MemoryTypes.Type.FileRegs,INBUGaddr,writeDataArray);
        writeDataArray[0] = BIGBUGval;
        writeMem(MemoryTypes.Type.FileRegs,BIGBUGaddr,writeDataArray); //write at 18F last
       
        logger.exiting(Level.CONFIG, "DebuggerPIC16", "setBP");
    }
    
    @Override
    public void enterDebugMode() throws RI4ControllerException 
    {
        logger.entering(Level.CONFIG, "DebuggerPIC16", "enterDebugMode");
        boolean isRowEraseSupported = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].gethasRowEraseCmd();

        // Cleared first so that any exception below leaves the debugger marked as not in debug
        // mode; it is set again only after every step succeeds.
        inDebugMode = false;
 
        //the first row of program memory is saved, temporarily replaced by a "goto" and restored later.
        //this could result in erasing user data if the restore fails
        ProgrammerPIC16 p = (ProgrammerPIC16)controller.getProgrammer();        

        //-1st-prepare for debugging in ProgrammerPIC16
        try 
        {
            p.prepareForDebugging();
        } catch (RI4ControllerException ex) 
        {
            logger.log(Level.SEVERE, "Could not prepare for debugging. Exception = " + ex.getMessage());
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotPrepareDUTForDebugging, ex.getMessage());
        }
        
        //read the first erasable row of pgm to save it
        int eraseSizeInBytes = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getRowEraseSizeInBytes();
        TransferInfo userCode = null;
        long pgmMemoryStartingAddr = devInfo.getMemInfo()[MemoryTypes.Type.Pgm.ordinal()].getStartAddr();
        
        // Without row erase, or with a zero erase size, no row is saved, userCode stays null, and
        // every later restore is skipped.
        if (isRowEraseSupported && eraseSizeInBytes != 0)
        {
            // Exiting and re-entering test mode before the read means the read runs in a fresh
            // test-mode session.
            p.localExitTMOD();
            p.localEnterTMOD();
            userCode = p.createTransfer(pgmMemoryStartingAddr,eraseSizeInBytes,MemoryTypes.Type.Pgm);
            p.readPgm(userCode);
            p.localExitTMOD();

                /*now replace the 1st 2 bytes with "goto 0"*/
                byte [] gotoItselfBuf = userCode.Data.clone();
                // The clone keeps the rest of the row identical, so only the first instruction
                // differs from the saved userCode.
                gotoItselfBuf[0] = 0x00;
                gotoItselfBuf[1] = 0x28;
                TransferInfo userCodeWithGoto = p.createTransfer(pgmMemoryStartingAddr,eraseSizeInBytes,MemoryTypes.Type.Pgm);
                userCodeWithGoto.Data = gotoItselfBuf;
              
                /*now erase the row and write it back with the "goto 0"*/   
                p.localEnterTMOD();
                p.eraseProgramRows((int) pgmMemoryStartingAddr, eraseSizeInBytes);
                p.localExitTMOD(); 
                
                p.localEnterTMOD();
                p.programFlash(userCodeWithGoto);
                p.localExitTMOD();                
        }
        
        //send GO command
        try 
        {
            //timeout = 10 sec
            commands.runScriptBasic(0,"EnterDebugMode",10000,true);
            CommandResult cr = commands.getLastResult();
            // A non-zero status throws inside this try, so it reaches the catch below along with
            // failures of the script call itself.
            if (cr.getStatus() != 0)
            {
                logger.log(Level.SEVERE,String.format("Could not EnterDebugMode. status = 0x%x", cr.getStatus()));
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode,Errors.getString("FATAL_ERROR",(String.format("0x%x", cr.getStatus()))));
            }           
        } catch (RI4ControllerException ex) 
        {
            logger.log(Level.SEVERE, "Could not EnterDebugMode. Exception = " + ex.getMessage());
            // On this path the saved row is put back before the exception leaves; the rethrown
            // exception carries no message.
            restoreFirstRow(p, userCode, pgmMemoryStartingAddr, eraseSizeInBytes);
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode);
        }

        //at this point we should be halted. if not, throw an exception
        if (!halt())
        {
            // Reached when halt() returns false after the script; the result is the same
            // restore-and-throw as a failed script.
            logger.log(Level.SEVERE, "Not halted after EnterDebugMode");
            restoreFirstRow(p, userCode, pgmMemoryStartingAddr, eraseSizeInBytes);
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode);
        }
        
        //if we are halted, then set the breakpoint at address zero
        setBPAtZero();
        
        //now exit TMOD
        p.localExitTMOD();

        //restore the saved row of user code
        if (isRowEraseSupported && eraseSizeInBytes != 0)
        {
            // By this point the breakpoint transfers have been written while halted, so the
            // original row can go back before the second EnterDebugMode run.
            p.localEnterTMOD();
            p.eraseProgramRows((int) pgmMemoryStartingAddr, eraseSizeInBytes);
            p.localExitTMOD();        

            p.localEnterTMOD();        
            p.programFlash(userCode);
            p.localExitTMOD();  
        }

        // The second run starts debug mode with the user's original code in place; a failure here
        // does not touch flash, because the row is already restored.
        try 
        {
            //timeout = 10 sec
            commands.runScriptBasic(0,"EnterDebugMode",10000,true);
            CommandResult cr = commands.getLastResult();
            if (cr.getStatus() != 0)
            {
                logger.log(Level.SEVERE,String.format("Could not EnterDebugMode2. status = 0x%x", cr.getStatus()));
                throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode,Errors.getString("FATAL_ERROR",(String.format("0x%x", cr.getStatus()))));
            }               
            // getVersion and getPC act as a probe of the debug link; only the PC is logged, and
            // either one failing maps to CouldNotEnterDebugMode.
            getVersion();
            long pc = getPC();
            logger.log(Level.CONFIG, String.format("pc = 0x%x", pc));
        } catch (RI4ControllerException ex) 
        {
            logger.log(Level.SEVERE, "Could not EnterDebugMode2. Exception = " + ex.getMessage());
            throw new RI4ControllerException(RI4EnumExceptions.CouldNotEnterDebugMode);
        }        
        
        inDebugMode = true;
        logger.exiting(Level.CONFIG, "DebuggerPIC16", "enterDebugMode");
    }

    private void restoreFirstRow(ProgrammerPIC16 p, TransferInfo userCode, long addr, int size) throws RI4ControllerException
    {
        // A null userCode means no row was saved, so there is nothing to put back.
        if (userCode == null)
        {
            return;
        }
        p.localExitTMOD();
        p.localEnterTMOD();
        p.eraseProgramRows((int) addr, size);
        p.localExitTMOD();
        p.localEnterTMOD();
        p.programFlash(userCode);
        p.localExitTMOD();
    }

    private void setBPAtZero() throws RI4ControllerException 
    {
        logger.entering(Level.CONFIG, "DebuggerPIC16", "setBPAtZero");

        //write the transfers prepared for entering debug mode
        for (TransferInfo t : transfersForEnterDebugMode)
        {
            // Each prepared transfer is written in list order; an empty list writes nothing.
            writeMem(t.Type,t.StartAddr,t.Data);
        }
        
        logger.exiting(Level.CONFIG, "DebuggerPIC16", "setBPAtZero");
    }

    @Override
    public void reset() throws RI4ControllerException {
        logger.entering(Level.CONFIG, "DebuggerPIC16", "reset");
        // The breakpoint transfers are rewritten before leaving test mode and re-running
        // EnterDebugMode, so the target restarts with them in place.
        setBPAtZero();
        //leave TMOD before entering debug mode again
        ProgrammerPIC16 p = (ProgrammerPIC16)controller.getProgrammer();   
        p.exitTMOD();
        // No flash row is patched on reset, and inDebugMode is set true right after the script
        // runs.
        commands.runScript(0,"EnterDebugMode");
        inDebugMode = true;
        logger.exiting(Level.CONFIG, "DebuggerPIC16", "reset");
    }  
    
    @Override
    public void prepareHeaderForDebug() throws RI4ControllerException 
    {
        //intentionally empty for PIC16
    }
       
}
