/*
 * Holds register definitions keyed by name in a sorted map and answers lookups by address or name.
 * Address searches scan the entries in name order and return the first match, so duplicates at one
 * address resolve to the first name in String order. FindName hands out a copy made by the copy
 * constructor, while the address searches return the stored instance. Bit-field tables come from a
 * separate SFRFieldsDefault and are looked up by register name.
 */
package com.microchip.mplab.mdbcore.registerview.sfr;

import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegisters;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class SFRegistersDefault implements SFRegisters {

    public SFRegistersDefault() { };

    /**
     * Empties the name map; m_SFRFields is left in place.
     */
    public void ClearAll() {
        Iterator it = m_mapRegisters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            SFRegisterDefault item = (SFRegisterDefault) pairs.getValue();
        }
        m_mapRegisters.clear();
    }

    @Deprecated
    public SFRegisterDefault FindAddress(long lAddress, RegisterViewProvider.eRegisterMemType nMemoryType) {
        // Never returns null: with no register at that address and memory type, a fresh default
        // register carrying only the address is returned, and it is not added to the map.
        SFRegisterDefault var = new SFRegisterDefault();
        var.m_ulAddress = lAddress;
        {
            Iterator it = m_mapRegisters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                SFRegisterDefault item = (SFRegisterDefault) pairs.getValue();
                if ((item.m_ulAddress == lAddress) && (item.m_RegMemType == nMemoryType)) {
                    var = item;
                    break;
                }
            }
        }
        return var;
    }

    /**
     * Ignores memory type and returns null when nothing matches.
     */
    public SFRegisterDefault FindAddress(long lAddress) {
        {
            for ( Iterator it = m_mapRegisters.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry pairs = (Map.Entry) it.next();
                SFRegisterDefault item = (SFRegisterDefault) pairs.getValue();
                if ( item.m_ulAddress == lAddress ) {
                    return item;
                }
            }
        }
        return null ;
    }
    @Deprecated
    public SFRegisterDefault FindAnyAddress(long lAddress) {
        // Matches on address alone, with the same fresh-register fallback as the other deprecated
        // search.
        SFRegisterDefault var = new SFRegisterDefault();
        var.m_ulAddress = lAddress;
        {
            Iterator it = m_mapRegisters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                SFRegisterDefault item = (SFRegisterDefault) pairs.getValue();
                if (item.m_ulAddress == lAddress) {
                    var = item;
                    break;
                }
            }
        }
        return var;
    }

    /**
     * The copy's own value and address can change without touching the stored register, but its
     * flag and field objects are shared.
     */
    public SFRegisterDefault FindName(String strVarName) {
        if ( m_mapRegisters.containsKey(strVarName) ) {
            return new SFRegisterDefault(m_mapRegisters.get(strVarName));
        }
        else
            return null;
    }

    public void Dump() {
        int count = 1;
        Iterator it = m_mapRegisters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            SFRegisterDefault item = (SFRegisterDefault) pairs.getValue();
        }
    }

    public String getBitFieldToolTipInfo(SFRegister reg, int maxChars) {
        return ( m_SFRFields != null )
                ? m_SFRFields.GetFieldNames( reg, maxChars )
                : "";
    }

    /**
     * The cast assumes an SFRegisterDefault; the result is null when either side is missing or the
     * name has no table.
     */
    public SFRBitFieldDefault getBitFields(SFRegister reg) {
        return ( reg != null && m_SFRFields != null )
                ? m_SFRFields.m_mapFields.get(((SFRegisterDefault)reg).m_strVarName)
                : null;
    }


    public LinkedList<SFRegister> getAllRegisters() {
        // A new list in name order; changing the list leaves the map alone, but its elements are
        // the stored registers.
        LinkedList<SFRegister> list = new LinkedList<SFRegister>();
        if ( m_mapRegisters != null && m_mapRegisters.size() != 0 )
            list.addAll(m_mapRegisters.values());
        return list;
    }

    private final boolean USE_TRACE_MAPVARS = false ;
    /**
     * TreeMap keeps names in String order, which fixes the order of every scan and of
     * getAllRegisters.
     */
    public SortedMap<String, SFRegisterDefault> m_mapRegisters = new TreeMap<String, SFRegisterDefault>()  ;
    public SFRFieldsDefault m_SFRFields = null ;

}
