/*
 * SFR table model for the CPU register view that caches every row and tracks register addresses as
 * NMMR ranges. refreshMemoryAddresses rebuilds m_cNMMRRanges from the rows through m_NMMRCalcMRT.
 * Memory-changed events repaint only when their span meets that set. Out-of-sync events re-read
 * those ranges from the target and then repaint once. m_bOutofSync is set only while that re-read
 * runs, and it suppresses the per-change repaint; m_NMMRCalcMRT is also reused as scratch for the
 * overlap test.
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

    public TModelSFRCPURegs(JXTable jt, Assembly Session, TableModelKind tKind) {
        super(jt, Session, tKind);

    }

    /**
     * Events from this model's own edits, and events while the view is hidden, are dropped.
     * Otherwise the changed span is placed alone in the cleared m_NMMRCalcMRT and intersected with
     * m_cNMMRRanges, and a non-empty result triggers a repaint.
     */
    @Override
    public boolean updateFromObserverMemoryChanged(long LOWORD, long HIWORD) {

        // Allow internal updates to fill in data...
        if (m_bSkipEditUpdate) {
            return true;
        }
        if (Boolean.valueOf(getTopComponentShowing()).equals(false)) {
            return true;// discard event if not currently showing
        }
        boolean bRepaint = false;
        if (m_NMMRActive) {
            // No repaint is queued while the out-of-sync refresh is running; that handler repaints
            // once afterwards.
            if (m_bOutofSync) {
                bRepaint = false;
            } else {
                if ((m_cNMMRRanges instanceof Collection<?>) && (m_NMMRCalcMRT instanceof MemoryRangeTable)) {
                    m_NMMRCalcMRT.Clear();
                    m_NMMRCalcMRT.Add(LOWORD, HIWORD);
                    m_NMMRCalcMRT.Intersection(m_cNMMRRanges);
                    if (m_NMMRCalcMRT.IsEmpty() == false) {
                        bRepaint = true;
                    }
                }
            }
        }
        if (bRepaint) {
            invokeUpdateLines();
            if (DEBUG_LOGGER) MPLABLogger.mplog.log(Level.FINE, String.format("SFR : MemoryChanged RePaint"));
        }
        return true;
    }

    @Override
    public boolean updateFromObserverMemoryOutOfSync(long LOWORD, long HIWORD) {
        boolean bUpdate = false;
        // Allow internal updates to fill in data...
        if (m_bSkipEditUpdate) {
            return true;
        }
        if (Boolean.valueOf(getTopComponentShowing()).equals(false)) {
            return true;// discard event if not currently showing
        }

        // Both branches update. Only a view that is showing and updating recollects addresses
        // first, so the ranges read below match its current rows.
        if (m_bIsTCShowingUpdating) {
            bUpdate = true;
            refreshMemoryAddresses();
        } else {
            bUpdate = true;
        }
        if (bUpdate) {
            // The flag brackets the target read, so memory-changed notifications arriving during
            // it skip their repaint. PIC32MZ parts get no repaint from this handler.
            m_bOutofSync = true;
            refreshTargetFromRanges();
            m_bOutofSync = false;
            if (getSubFamily() != FamilyDefinitions.SubFamily.PIC32MZ) invokeUpdateLines();
        }
        return true;
    }

    /**
     * Reads every range in m_cNMMRRanges back from the target. It passes a new list of MemoryRange
     * objects built from the stored ones, and does nothing when NMMR is inactive or the set is
     * empty or null.
     */
    @Override
    protected boolean refreshTargetFromRanges() {

        if (m_NMMRActive) {
            if ((m_cNMMRRanges != null) && !(m_cNMMRRanges.isEmpty())) {
                if (m_MemoryNMMR instanceof MCHPMemory) {
                    PhysicalMemory mem = m_Memory.GetPhysicalMemory();
                    if (mem instanceof PhysicalMemory) {
                        LinkedList<MemoryRange> tempNMMRRanges = new LinkedList<>();
                        for (MemoryRange s1 : m_cNMMRRanges) {
                            tempNMMRRanges.add(new MemoryRange(s1));
                        }
                        mem.RefreshFromTarget(tempNMMRRanges);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Every row is cached regardless of scroll position; Math.max keeps the last row at 0 when the
     * table is empty. Returns false.
     */
    @Override
    protected boolean calcRowsToCache(int nTopRowScrollPos, boolean bAttach) {
        // Cache every row
        m_cacheFirstRow = 0;
        m_cacheLastRow = m_nRowCount - 1;
        m_cacheLastRow = Math.max(0, m_cacheLastRow);

        return false;
    }

    @Override
    protected boolean refreshMemoryAddresses() {

        m_cacheFirstRow = 0;
        m_cacheLastRow = m_nRowCount - 1;
        m_cacheLastRow = Math.max(0, m_cacheLastRow);

        if (m_NMMRCalcMRT instanceof MemoryRangeTable) {
            // Row addresses are recollected into a cleared table; the
            // canonical ranges are then taken as the current NMMR set.
            m_NMMRCalcMRT.Clear();
            refreshAddressesFromRows(m_cacheFirstRow, m_cacheLastRow);
            m_cNMMRRanges = m_NMMRCalcMRT.GetCanonicalMemoryRanges();
        }
        return true;

    }

}
