/*
 * Mirrors the debugger's control points as per-row status bits for a table model of program
 * memory. The constructor registers a DisplayControlPointObserver with the assembly's control
 * point store. On each store update, while the debugger is not running, the row map is cleared and
 * rebuilt by mapping each control point's address to a row, and then the model is refreshed. Row
 * bits are combined from StatusClass values, and a row whose bits fall to zero is dropped. deInit
 * removes the observer and clears the map.
 */
package com.microchip.mplab.nbide.displays.data;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStore;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointStoreObserver;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPoint;
import com.microchip.mplab.mdbcore.ControlPointMediator.WritableControlPointStore;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.memory.DisplayControlPointObserver;
import com.microchip.mplab.nbide.displays.models.TModelBase;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;

public class ControlPoints {

    TModelBase m_model;
    private Assembly m_assembly;
    DisplayControlPointObserver m_cpsOb;
    private WritableControlPointStore cpts = null;

    private SortedMap<Integer, ItemStatus> m_mapStatus = new TreeMap<Integer, ItemStatus>();

    private boolean m_bDebugRunning;

    public ControlPoints(TModelBase model, Assembly asy) {
        m_model = model;
        m_assembly = asy;
        initObserver();
    }

    /**
     * While true, store updates are ignored and the previous row map stays as it was.
     */
    public void setDebuggerRunning(boolean bRunning) {
        m_bDebugRunning = bRunning;
    }

    /**
     * Unregisters the observer from the store and clears all row states, so the model gets no
     * further breakpoint marks.
     */
    public void deInit() {
        ControlPointMediator cpm = m_assembly.getLookup().lookup(ControlPointMediator.class);
        if (cpm instanceof ControlPointMediator) {
            if (m_cpsOb instanceof DisplayControlPointObserver) {
                cpm.getControlPointStore().removeObserver(m_cpsOb);
            }
        }
        cpm = null;
        m_cpsOb = null;
        m_mapStatus.clear();
    }

    /**
     * Status bits for one row and the address of that row's first column.
     */
    private class ItemStatus {

        int nStatus = 0;
        long lAddress = 0;
    }

    public static enum StatusClass {

        PGM_STAT_PC(0x0001),              //display PROGRAM COUNTER arrow at row
        PGM_STAT_DISABLE(0x0002),
        PGM_STAT_LINE_BREAK(0x0004),      //display labeled line/source breakpoint
        PGM_STAT_ADDR_BREAK(0x0008),     //display labeled address breakpoint
        PGM_STAT_CLEAR(0xffff);

        private int value;

        private StatusClass(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    };

    /**
     * If no mediator is found, or the store call throws a NullPointerException, no observer is
     * registered and store updates never reach this object; the result is true either way.
     */
    private boolean initObserver() {
        ControlPointMediator cpm = m_assembly.getLookup().lookup(ControlPointMediator.class);
        if (cpm instanceof ControlPointMediator) {
            m_cpsOb = new DisplayControlPointObserver(this);      //add observer just once
            try {
                cpm.getControlPointStore().addObserver(m_cpsOb);
            } catch (NullPointerException ex) {
            }
        }
        return true;
    }

    public boolean updateControlPoints(ControlPointStore cps, ControlPointStoreObserver.ControlPointStoreEvent cpse) {
        if (m_bDebugRunning == false) {
            m_mapStatus.clear();
            fillControlPoints(cps, cpse);
            if (m_model instanceof TModelBase) {
                m_model.refreshTableClearCache();
            }
        }
        return true;
    }

    /**
     * Walks the control points by index. A point is shown when it is an address breakpoint (file
     * line Integer.MAX_VALUE) or has a break address other than Integer.MAX_VALUE.
     */
    private boolean fillControlPoints(ControlPointStore cps, ControlPointStoreObserver.ControlPointStoreEvent cpse) {
        boolean bEnabled;
        long lAddress, lAddressMask;
        int line = Integer.MAX_VALUE;
        if (cps != null) {
            int count = cps.getNumberControlPoints();
            for (int J = 0; J < count; J++) {
                ControlPoint cp = cps.getControlPoint(J);
                if (cp instanceof ControlPoint) {
                    lAddressMask = cp.getAddressMask();
                    lAddress = cp.getBreakAddress();
                    bEnabled = cp.getEnabled();
                    line = cp.getFileLine();
                    boolean bAddressBP = (line == Integer.MAX_VALUE);
                    if ((bAddressBP) || (lAddress != Integer.MAX_VALUE)) {
                        if (m_model instanceof TModelBase) {
                            TCellPos pos = new TCellPos();
                            pos.col = 0;
                            // On 32-bit families the break address is converted to a physical
                            // address before its row is looked up.
                            if (m_model.is32Family()) {
                                lAddress = m_model.getPhysicalAddress(lAddress);
                            }
                            pos = m_model.getPosFromAddress(lAddress);

                            // Enabled points set their break bit and clear the disable bit.
                            // Disabled points keep only their break-type bit and add the disable
                            // bit; since the map was just cleared, a new row for a disabled
                            // address breakpoint becomes 0 & 0x0008 | 0x0002 = 0x0002.
                            if (bEnabled == true) {
                                OnSetBreakpoint(pos.row, bAddressBP);
                            } else if (bAddressBP) {
                                SetStatus(pos.row, StatusClass.PGM_STAT_DISABLE.getValue(), StatusClass.PGM_STAT_ADDR_BREAK.getValue());
                            } else {
                                SetStatus(pos.row, StatusClass.PGM_STAT_DISABLE.getValue(), StatusClass.PGM_STAT_LINE_BREAK.getValue());
                            }
                        }
                    }
                }
            }
        }
        return true;
    }       // fillControlPoints

    /**
     * ANDs the row's bits with ClearStatus, ORs in Status, and records the row's column-0 address;
     * once the bits reach zero the row is removed. For example, a row at 0x0002 given Status
     * 0x0008 and ClearStatus ~0x0002 becomes 0x0008.
     */
    public boolean SetStatus(int row, int Status, int ClearStatus) {
        boolean bInsert = false;
        ItemStatus pItemStatus;
        long lAddress = 0;

        if (m_model instanceof TModelBase) {
            TCellPos pos = new TCellPos();
            pos.row = row;
            pos.col = 0;
            lAddress = m_model.getAddressFromPos(pos);
        }

        pItemStatus = m_mapStatus.get(Integer.valueOf(row));
        if (pItemStatus == null) {
            bInsert = true;
            pItemStatus = new ItemStatus();
        }
        if (pItemStatus instanceof ItemStatus) {
            pItemStatus.nStatus &= ClearStatus;
            pItemStatus.nStatus |= Status;
            pItemStatus.lAddress = lAddress;

            if (bInsert == true) {
                m_mapStatus.put(Integer.valueOf(row), pItemStatus);
            }
            if (pItemStatus.nStatus == 0) {
                m_mapStatus.remove(row);
                pItemStatus.nStatus = 0;
            }
        }
        return true;
    }

    /**
     * Rows never set, or cleared down to zero, report 0.
     */
    public int GetStatus(int row) {
        ItemStatus pItemStatus = m_mapStatus.get(Integer.valueOf(row));
        if (pItemStatus == null) {
            return 0;
        }

        return pItemStatus.nStatus;
    }

    public void OnSetBreakpoint(int row, boolean bAddressBP) {
        if (bAddressBP) {
            SetStatus(row, StatusClass.PGM_STAT_ADDR_BREAK.getValue(), ~StatusClass.PGM_STAT_DISABLE.getValue());
        } else {
            SetStatus(row, StatusClass.PGM_STAT_LINE_BREAK.getValue(), ~StatusClass.PGM_STAT_DISABLE.getValue());
        }
    }

    /**
     * Clears only the given break-type bit; other bits, such as the program counter, stay, and the
     * row is removed if none remain.
     */
    public void OnClearBreakpoint(int row, boolean bAddressBP) {
        if (bAddressBP) {
            SetStatus(row, 0, ~StatusClass.PGM_STAT_ADDR_BREAK.getValue());
        } else {
            SetStatus(row, 0, ~StatusClass.PGM_STAT_LINE_BREAK.getValue());
        }
    }

    /**
     * Gets the writable store only when none is held and keeps it until ClearBreakpoint; while it
     * is held, a further call creates nothing and returns null. A new enabled program breakpoint
     * is committed only when a program control point is free, and any exception from the store
     * leaves the result null.
     */
    private WritableControlPoint SetBreakpoint(long address) {
        WritableControlPoint cp = null;

        if (null == cpts) {
            ControlPointMediator cpm = m_assembly.getLookup().lookup(ControlPointMediator.class);
            if (null != cpm) {
                cpts = cpm.getWritableControlPointStore();
                if (null != cpts) {
                    if (cpts.getNumberAvailableProgramControlPoints() > 0) {
                        try {
                            cp = cpts.getNewControlPoint();
                            cp.setBreakType(ControlPoint.BreakType.PROGRAM);
                            cp.setBreakAddress(address);
                            cp.setEnabled(true);
                            cpm.commitWritableControlPointStore(cpts);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }

        if (null == cp) {
            System.out.println("WritableControlPoint == null");
        }
        return cp;
    }

    /**
     * Deletes the point, commits and releases the held store, and resets cpts so SetBreakpoint can
     * get the store again; with no store held it does nothing.
     */
    private void ClearBreakpoint(WritableControlPoint cp) {
        if (null != cpts) {
            ControlPointMediator cpm = m_assembly.getLookup().lookup(ControlPointMediator.class);
            if (null != cpm) {
                cpts.deleteControlPoint(cp);
                cpm.commitAndReleaseWritableControlPointStore(cpts);
                cpts = null;
                MPLABLogger.mplog.log(Level.FINE, String.format("Cleared temporary breakpoint at 0x%X", cp.getBreakAddress()));
            }
        }
    }

}
