/*
 * Writes the register values held in the MCP19111 model into the target device's file-register
 * memory through the debugger, which it steps through run, halt and run again. startWriteSFRs
 * reads the debugger's current tool event state, then sets a phase and either issues Run or Halt
 * or writes at once. It registers this object as a listener on DebugEventHandler, so each debugger
 * event calls writeSFRsCB, which moves to the next phase. The writes happen only while the part is
 * halted: the debugger's memory copy is refreshed, each debuggable register is written into it,
 * the copy is committed to the part, and the part is run again. writeDone ends the sequence,
 * removes the listener and sets the view's write button back to DB_ON.
 */
package com.microchip.mplab.mcp19111.buckpowersupply;

import com.microchip.mplab.mcp19111.buckpowersupply.type.UsedType;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.debugger.Debugger;
import com.microchip.mplab.mdbcore.debugger.ToolEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.registerview.exceptions.RegisterViewException;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

import org.openide.util.Exceptions;

public class MCP19111LiveDbWriter implements PropertyChangeListener
{
    /**
     * Phases of one write sequence; NOT_STARTED means no sequence is active and debugger events
     * are ignored.
     */
    public enum DBWritePhase { RUN_1,
                               HALT_1,
                               RUN_2,
                               NOT_STARTED }

    private MCP19111 m_MCP1911X;
    private final MCP19111View m_MCP19111View;
    private Assembly m_assembly;
    private Debugger m_MDB;
    private DebugEventHandler m_debugEventHandler;
    private DBWritePhase m_phase = DBWritePhase.NOT_STARTED;
    /**
     * One-byte buffer that writeReg reuses for every register write.
     */
    private byte[] m_dataTmp = new byte[1];
    
    public MCP19111LiveDbWriter(MCP19111View mMCP19111View)
    {
        m_MCP19111View = mMCP19111View;
    }
    
    /**
     * Moves the sequence forward on each debugger event. From RUN_1, startWriteSFRs runs again: it
     * sees the new RUN state and issues Halt. From HALT_1, the part has stopped, so the writes are
     * done and the part is run. The RUN_2 event that follows ends the sequence.
     */
    public void writeSFRsCB()
    {       
        if (m_phase == DBWritePhase.RUN_1)
        {
            // Then halt
            m_phase = DBWritePhase.HALT_1;
            startWriteSFRs(m_MCP1911X);               
        }
        else if (m_phase == DBWritePhase.HALT_1)
        {
            // Then run and exit
            m_phase = DBWritePhase.RUN_2;
            writeSFRs();
        }   
        else if (m_phase == DBWritePhase.RUN_2)
        {
           writeDone();
        }
    }
    
    private void writeDone(String s)
    {
        JOptionPane.showMessageDialog(null, s);
        writeDone();
    }
    
    private void writeDone()
    {
        m_phase = DBWritePhase.NOT_STARTED;
        DebugEventHandler.removePropertyChangeListener( this );
        m_MCP19111View.setWriteSFRBt(UsedType.BtWriteStat.DB_ON);
    }
    
    /**
     * Entry point for a write. The model must be passed in here because writeSFRs and writeReg
     * read their register lists from it. The debugger, the session and the current state are all
     * taken from the shared DebugEventHandler.
     */
    public void startWriteSFRs(MCP19111 mMCP1911X)
    {
 
        m_MCP1911X = mMCP1911X;
        m_debugEventHandler = DebugEventHandler.getEventHandler();
        m_MDB = m_debugEventHandler.mdbDebug;
        m_assembly = m_debugEventHandler.mdbSession;
        DebugEventHandler.addPropertyChangeListener( this );  
        try
        {
            // A null state means no debug session has sent an event yet, so the debugger can't be
            // driven.
            if (m_debugEventHandler.m_toolEventState == null)
            {
                writeDone("This features requires the part running in Debug Mode. To use this features, please program the part in debug mode");
                return;
            }
            // From RESET the sequence is run, then halt, then write and run. From RUN it skips the
            // first step. From HALT it writes at once.
            if (m_debugEventHandler.m_toolEventState == ToolEvent.EVENTS.RESET)
            {
                // If part is in reset, then run
                m_phase = DBWritePhase.RUN_1;
                m_MDB.Run();           
                return;
            }
            else if (m_debugEventHandler.m_toolEventState == ToolEvent.EVENTS.RUN)
            {
                m_phase = DBWritePhase.HALT_1;
                m_MDB.Halt();   
                return;
            }            
            else if (m_debugEventHandler.m_toolEventState == ToolEvent.EVENTS.HALT)
            {
                m_phase = DBWritePhase.RUN_2;
                writeSFRs();
                return;
            }       
            else
            {
                m_phase = DBWritePhase.NOT_STARTED;
                writeDone("This features requires the part running in Debug Mode. To use this features, please program the part in debug mode");
                return;                
            }                        
        }
        catch (Exception e)
        {
            m_phase = DBWritePhase.NOT_STARTED;
            e.printStackTrace();
            writeDone("Error: Cannot control debugger.");
        }        
    }

    void release()
    {
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent pce)
    {
        // Events that arrive while no write is in progress, or after writeDone, must not restart
        // the sequence.
        if (m_phase == DBWritePhase.NOT_STARTED)
            return;
        writeSFRsCB();
    }
    
    private void writeSFRs( )
    {
        MemoryModel mem = (MemoryModel) m_debugEventHandler.mplabLookup(FileRegisters.class);
        if (mem != null)
        {
            VirtualMemory PMem = mem.GetVirtualMemory();          
            // Loads the current target contents into the virtual copy before the chosen registers
            // are overwritten, so the commit carries current values for every other byte.
            PMem.RefreshFromTarget( 0, MCP19111.FILE_REG_MEMORY_SIZE );
            
            // Write list of reg specified
            boolean writeAllPass = true;
            for(String s : m_MCP1911X.getDebuggableRegNameList())
            {
                boolean writePass = writeReg(s, PMem);
                writeAllPass &= writePass;
                if (writePass == false)
                    JOptionPane.showMessageDialog(null, s);
            }
     
            // If all write are done OK, then commit to part.
            if (writeAllPass)
                PMem.CommitToTarget();
            else
                writeDone("Error occures while writting memory.");
        }
        else
            writeDone("Error: Cannot get memory from the part.");
        // Run is issued on every path. On success it produces the event that takes RUN_2 to
        // writeDone. After a failure, writeDone has already reset the phase, so that event is
        // ignored.
        m_MDB.Run();            
        return;
    }
        
    /**
     * Returns -1 when the register view does not know the name or the lookup throws.
     */
    private long getSFRAddress(String SFRName)
    {
        long PeripheralRegAddr = -1L;
        // get the register view lookup class
        RegisterViewProvider registerView =
                m_assembly.getLookup().lookup(RegisterViewProvider.class);

        try
        {
            SFRegister SInfo = registerView.resolve(SFRName);
            if (SInfo != null)
                PeripheralRegAddr = SInfo.getAddress() & 0xFFFFFFFFL;
        }
        catch (RegisterViewException ex)
        {
            Exceptions.printStackTrace(ex);
            writeDone("Error: Cannot get some register address from the part.");            
        }
        return PeripheralRegAddr;            
    }

    /**
     * Returns true only when Write reports exactly one byte written. OVCCON skips its own SFR
     * address and is always written to the symbol's address.
     */
    private boolean writeReg(String regName, VirtualMemory PMem)
    {
        int value = m_MCP1911X.getRegList().get(regName);
        // Only the low 8 bits are kept; for example 0x1A5 is written as 0xA5.
        m_dataTmp[0] = (byte) value;
        long addressTmp = getSFRAddress(regName);
        if ((addressTmp == -1L) || regName.equals("OVCCON"))
        {
            if (regName.equals("OVCCON"))
            {
                // OVCCON is written through its shadow variable m_OVCCON_target
                // found in the symbol view.
                addressTmp = getVarAddr("m_OVCCON_target");
                if (addressTmp != -1L)
                {
                    return (PMem.Write(addressTmp, 1,  m_dataTmp) == 1);
                }
            }
            return false;
        }
        return (PMem.Write(addressTmp, 1,  m_dataTmp) == 1);
    }
      
    /**
     * Resolves a firmware variable's address from the symbol view, returning -1 when the symbol is
     * not found. The address is masked to the low 32 bits, as in getSFRAddress.
     */
    private long getVarAddr(String SymbolName)
    {
        long FileRegAddr = -1L;
        
        SymbolViewProvider symbolView =
                m_assembly.getLookup().lookup(SymbolViewProvider.class);
        
        Symbol SInfo = symbolView.getRawSymbol(SymbolName);
        
        if (SInfo != null)
            FileRegAddr = SInfo.Address() & 0xFFFFFFFFL;
        
        return FileRegAddr;
    }    
}
