/*
 * Derives the display layout of a device's memory. initDeviceData reads the device and family from
 * the session. It takes word size and increment from the memory model, keeps the lowest component
 * base address and adds up the component sizes. calculateDeviceData then turns these into an end
 * address, word masks and printf-style format strings for addresses and opcodes, which callers
 * read from the public fields.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;

import java.util.Iterator;

public class DeviceData {
    
    public DeviceData() {
        m_ulMemoryBaseAddr = 0l;
        m_ulMemoryEndAddr = 0l;
        m_ulMemorySize = 0l;
        m_ulWordSize = 0;
        m_ulWordMask = 0l;
        m_ulEditWordMask = 0l;
                
        m_ulWordIncrement = 4;
        m_ulTargetAddressFactor = 1;
        m_dbDispOpcodeCharCnt = 4;
    }
    
    public boolean deInit() {
	if(m_pic instanceof xPIC) 
	    m_pic = null;

	return true;
    }
    
    public FamilyDefinitions.Family getFamily() {
        return m_FDFamily;
    }
    
    public boolean initDeviceData(Assembly session, MemoryModel memory) {
        initPICFamilyDeviceData(session);
        
        if(memory instanceof MemoryModel) {
            m_ulWordSize = memory.WordSize();
            m_ulWordIncrement = memory.WordIncrement();

            boolean bFirst = true;
            Iterator<ComponentMemory> i = memory.GetComponentMemories().iterator();
            while(i.hasNext()) {
                ComponentMemory cm = i.next();
                long baseAddr = cm.BaseAddress();
                long size = cm.Size();
                
                // The first component sets the base unconditionally so the zero default cannot
                // win; after that only a lower base replaces it.
                if(bFirst || (baseAddr < m_ulMemoryBaseAddr)) {
                    m_ulMemoryBaseAddr = baseAddr;
                }
                
                //this could leave holes
                m_ulMemorySize += size;
                bFirst = false;
            }
        }
        
        calculateDeviceData();
        
        return true;
    }
    
    public boolean initPICFamilyDeviceData(Assembly session) {
        boolean bRet = false;
        // With no session, the name, device and family keep their earlier values and false is
        // returned.
        if(session instanceof Assembly) {
            m_strDeviceName = session.GetDeviceName();
            
            if(m_pic instanceof xPIC)
                m_pic=null;
            m_pic = session.GetDevice();
            if(m_pic instanceof xPIC) {
                m_FDFamily = m_pic.getFamily();
                bRet = true;
            }
        }
        return bRet;
    }
    
    private void calculateDeviceData() {
        // Clamping both to at least 1 keeps the next division from dividing by zero; e.g. word
        // size 4 and increment 2 give an address factor of 2.
        m_ulWordSize = Math.max(1, m_ulWordSize);
        m_ulWordIncrement = Math.max(1, m_ulWordIncrement);
        m_ulTargetAddressFactor = Math.max(1, m_ulWordSize / m_ulWordIncrement);
        
        // Sizes other than 2 and 4 fall back to a one-byte mask and force the word size to 1; a
        // 4-byte word is masked to 24 bits unless a known family reports 32-bit.
        switch(m_ulWordSize) {
            case 2:
                m_ulWordMask = 0xFFFF;
                break;
            case 4:
                m_ulWordMask = 0xFFFFFF;
                if(this.m_FDFamily instanceof FamilyDefinitions.Family)
                    if(m_FDFamily.is32Bit())
                        m_ulWordMask = 0xFFFFFFFFL;
                break;
            case 1:
            default:
                m_ulWordMask = 0xFF;
                m_ulWordSize = 1;
                break;
        }
        
        m_ulEditWordMask = m_ulWordMask;
        
        /*
         * Calculate the Memory address range
         */
        m_ulMemoryEndAddr = m_ulMemoryBaseAddr + (m_ulMemorySize - m_ulWordSize) / m_ulTargetAddressFactor;
        
        // The end is the base plus the span to the last word in target units: base 0, size 0x1000,
        // word size 4, factor 2 give 0 + (0x1000-4)/2 = 0x7FE. The floor of 1 keeps the digit
        // count below at least one.
        m_ulMemoryEndAddr = Math.max(1, m_ulMemoryEndAddr);
        
        /*
         * Determine the length of formatted address
         */
        int ulAddrCharCount=0;
        long lEndAddr = m_ulMemoryEndAddr;
                
        // Counts hex digits of the end address; 0x7FE needs three shifts to reach zero, so the
        // address format becomes "%03X".
        while(lEndAddr != 0) {
            lEndAddr >>= 4;
            ulAddrCharCount ++;
        }
        
        String szFormat = String.format("%c0%dX", '%', ulAddrCharCount);
        m_strAddressFormat = szFormat;
        
        /*
         * Determine the length of formatted Opcodes
         */
        String sOpcodeLength = String.format("%X", m_ulWordMask);
        
        // Opcode width is the hex digit count of the mask: 2, 4, 6 or 8 for the four possible
        // masks.
        int ulOpcodeCharCount = sOpcodeLength.length();
        
        m_dbDispOpcodeCharCnt =  Math.max(2, ulOpcodeCharCount);
        
        m_strOpcodeFormat = String.format("%c0%dX", '%', m_dbDispOpcodeCharCnt);
    }
    
    public long m_ulMemoryBaseAddr; //Starting address used in display
    public long m_ulMemoryEndAddr;
    public long m_ulMemorySize;     //Total size of all component memories
    
    public int m_ulWordSize;         //Word size in bytes of Program Memory
    public int m_ulWordIncrement;    //Word increment in bytes of Program Memory
    public int m_ulTargetAddressFactor; //Value used for conversion between the target address and the address used for user input
    
    public long m_ulWordMask;   //Bit mask used to access Opcode without bit width
                            //   outside of the supported bit width
    public long m_ulEditWordMask;
    public long m_ulKSegMask = 0l;
    public int m_dbDispOpcodeCharCnt;
    public String m_strAddressFormat;
    public String m_strOpcodeFormat;      //Format string for Opcode data
    
    public xPIC m_pic;
        
    public Assembly m_Session;
    
    public String m_strDeviceName;
    
    FamilyDefinitions.Family m_FDFamily;
}
