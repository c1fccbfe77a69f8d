/*
 * Identifies a memory location either by address or by symbol name, with a memory type class and a
 * byte count. Each constructor fixes which kind an entry is; equals and hashCode then key on
 * memory type and address for address entries and on the name alone for name entries.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

public class MemoryAccessInfo
{
    private int       cSelect;   // 1 = symbol name, 0 = address
    private Class     cMemoryType;
    private long      cAddress;
    private int       cByteCount;
    private String    cName;

    public MemoryAccessInfo(Class memoryType, long address)
    {
        cSelect = 0;
        cMemoryType = memoryType;
        // Keeps only the low 32 bits, so -1L becomes 4294967295.
        cAddress = (address & 0xFFFFFFFFL);
        cName = null;
        
        cByteCount = -1;
    }
    
    public MemoryAccessInfo(Class memoryType, String name)
    {
        cSelect = 1;
        cMemoryType = memoryType;
        // Name entries hold -12 as the address until setAddress is called; a null name throws at
        // the substring call.
        cAddress = -12;
        cName = name.substring(0);
        
        cByteCount = -1;
    }
    
    public boolean isSymbolName()
    {
        return cSelect == 1;
    }
    
    public Class getMemoryType()
    {
        return cMemoryType;
    }
    
    public long getAddress()
    {
        return cAddress;
    }
    
    public int getByteCount()
    {
        return cByteCount;
    }
    
    public String getSymbolName()
    {
        return cName;
    }
    
    public void setAddress(long address)
    {
        cAddress = (address & 0xFFFFFFFFL);
    }
    
    public void setByteCount(int byteCount)
    {
        cByteCount = byteCount;
    }

    @Override
    public boolean equals(Object obj) 
    {
        if ( this == obj )
        {
            return true;
        }
        
        if ( (obj == null) || (obj.getClass() != this.getClass()) )
        {
            return false;
        }
        
        MemoryAccessInfo mai = (MemoryAccessInfo) obj;
        
        if ( this.cSelect != mai.cSelect )
        {
            return false;
        }
        
        if ( this.cSelect == 0 )
        {
            return this.cMemoryType == mai.cMemoryType && this.cAddress == mai.cAddress;
        }
        else if ( this.cSelect == 1 )
        {
            // Memory type is ignored here, so two name entries with the same name but different
            // types compare equal.
            return this.cName.equals(mai.cName);
        }

        return false;
    }

    @Override
    public int hashCode() 
    {
        int hash = 5;
        hash = 67 * hash + this.cSelect;
        // The hash uses only the fields that equals compares for each kind of entry, so byte count
        // is left out.
        if ( this.cSelect == 0 )
        {
            hash = 67 * hash + (this.cMemoryType != null ? this.cMemoryType.hashCode() : 0);
            // The masked address is cast to int, so 4294967295 contributes -1.
            hash = 67 * hash + (int) (this.cAddress);
        }
        else
        {
            hash = 67 * hash + (this.cName != null ? this.cName.hashCode() : 0);
        }
        return hash;
    }
}
