package com.microchip.mplab.nbide.displays.memory;

//**********************************************************************
//
//  Class:    Component: MemoryView
//
//  Description:          Represents a PIC32 component with its
//                        starting and ending addresses.
//
//**********************************************************************

class Component {
    
    /**
     * Name is left null; addresses and line indexes start at zero.
     */
    public Component() {
        m_ulFirstAddr = 0L;
        m_ulLastAddr = 0L;
        m_nMemoryIndex = 0;
        m_nFirstLine = 0;
        m_nLastLine = 0;
        m_nBreakLine = 0;
    }
    
    public long m_ulFirstAddr;
    public long m_ulLastAddr;
    /**
     * Index of the ComponentMemory in the memory model that holds this address range.
     */
    int m_nMemoryIndex;	//index corresponding to ComponentMemory in memorymodel 
    int m_nFirstLine;	
    int m_nLastLine;		
    int m_nBreakLine;		//this is used for the break line marker
    String m_strComponentName;
}
