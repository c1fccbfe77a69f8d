/*
 * Register table model that follows the NMMR address ranges held in m_cNMMRRanges. Memory-change
 * events repaint the lines only when the changed range meets those ranges, and out-of-sync events
 * re-read the ranges from the target. The row cache is set to span every row, so address rebuilds
 * cover the whole table.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;

import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.Level;

import org.jdesktop.swingx.JXTable;

public class TModelSFRCPURegs extends TModelSFRBase {
        
    public TModelSFRCPURegs(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
    }

    @Override
    public boolean      updateFromObserverMemoryChanged(long startAddress, long size) {
        
        if (m_bSkipEditUpdate) 
            return true;        
        if (!getTopComponentShowing())
            return true;
           
        // A repaint needs NMMR to be active, no out-of-sync read in progress, and an overlap with
        // the NMMR ranges. A change at 0x20 of size 4 against a range covering 0x22 leaves a
        // non-empty intersection and repaints.
        boolean bRepaint = false;

        if (m_NMMRActive) {    
            if (m_bOutofSync) {
                bRepaint = false;
            }
            else if ((m_cNMMRRanges instanceof Collection) && (m_NMMRCalcMRT instanceof MemoryRangeTable)) {
                // m_NMMRCalcMRT is reused as scratch here and then holds only the intersection.
                m_NMMRCalcMRT.Clear();
                m_NMMRCalcMRT.Add (startAddress, size);
                m_NMMRCalcMRT.Intersection(m_cNMMRRanges);
                if (!(m_NMMRCalcMRT.IsEmpty()))
                    bRepaint = true;
            }
        }
        
        if (bRepaint) {  
            invokeUpdateLines();            
            if (DEBUG_LOGGER)
                MPLABLogger.mplog.log(Level.FINE, String.format("SFR : MemoryChanged RePaint"));
        }
        return true;
    }    
    
    @Override
    public boolean      updateFromObserverMemoryOutOfSync(long startAddress, long size) {
        
        boolean bUpdate = false;
        
        // Events are ignored during this model's own edits and while the view is hidden.
        if (m_bSkipEditUpdate) {    
            return true;        
        }
        if (!getTopComponentShowing())
            return true;
                      
        // Both branches set bUpdate; only when m_bIsTCShowingUpdating is set are the addresses
        // rebuilt first.
        if (m_bIsTCShowingUpdating) {
           bUpdate = true;
           refreshMemoryAddresses();
        }
        else {
            bUpdate = true;
        }
        
        if (bUpdate) { 
            // m_bOutofSync is held while the ranges are re-read, so memory-changed events arriving
            // during the read do not repaint. PIC32MZ parts skip the line update afterwards.
            m_bOutofSync = true;
            refreshTargetFromRanges();       
            m_bOutofSync = false;
                        
            if (getSubFamily() != FamilyDefinitions.SubFamily.PIC32MZ) {
                invokeUpdateLines();
            }
        }
        
        return true;
    }    
    
    @Override
    protected boolean refreshTargetFromRanges() {        
        // Nothing is read unless NMMR is active, at least one range exists and an NMMR memory is
        // present. The target receives a new list of MemoryRange objects built from each range,
        // not the field's own collection.
        if  (m_NMMRActive && 
             (m_cNMMRRanges != null) && !(m_cNMMRRanges.isEmpty()) && 
             (m_MemoryNMMR instanceof MCHPMemory)) {
               
               PhysicalMemory mem = m_Memory.GetPhysicalMemory();
               if (mem instanceof PhysicalMemory) {
               
                    LinkedList<MemoryRange> tempNMMRRanges = new LinkedList<>();
                    for (MemoryRange range : m_cNMMRRanges) {
                        tempNMMRRanges.add(new MemoryRange(range));
                    }
                    mem.RefreshFromTarget(tempNMMRRanges);
                                       
                }
        }
        
        return true;
    }  
    
    @Override
    protected boolean   calcRowsToCache(int nTopRowScrollPos, boolean bAttach) {
         
        // With 0 rows both bounds are 0; with 12 rows the cache spans rows 0 to 11.
        m_cacheFirstRow = 0;
        m_cacheLastRow  = Math.max(0,m_nRowCount - 1);
          
        return false;
    }

    
    @Override
    protected boolean   refreshMemoryAddresses() {
        
        // The bounds are set first because they are the row span passed to
        // refreshAddressesFromRows.
        m_cacheFirstRow = 0;
        m_cacheLastRow  = Math.max(0,m_nRowCount - 1);
        
        if (m_NMMRCalcMRT instanceof MemoryRangeTable) {

            // Addresses are rebuilt from rows into a cleared table. Its canonical ranges
            // then become the NMMR ranges that are read from the target.
            m_NMMRCalcMRT.Clear();
            refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);
            m_cNMMRRanges   = m_NMMRCalcMRT.GetCanonicalMemoryRanges();
            refreshTargetFromRanges();
        }
        return true;
    } 
}
