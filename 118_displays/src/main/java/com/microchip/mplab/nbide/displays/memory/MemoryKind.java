/*
 * Holds one mutable memory-kind choice, read and replaced through a getter and setter.
 */
package com.microchip.mplab.nbide.displays.memory;

public class MemoryKind {
    public static enum eMemoryKind { //Possible Memory Kinds
		eMemSelect,		eMemFileReg,	eMemProgram,	eMemNMMR,	eMemPeriph,
        eMemConfig,     eMemEEPROM,     eMemHWStack,    eMemAll32,   eMemSFR,  eMemLast};

    private eMemoryKind m_MemoryKind;
    public MemoryKind(){
        // A new instance always starts at eMemSelect until setMemoryKind is called.
        m_MemoryKind = eMemoryKind.eMemSelect;
    }

    public eMemoryKind getMemoryKind() {
        return m_MemoryKind;
    }

    public void setMemoryKind(eMemoryKind kind) {
        m_MemoryKind = kind;
    }

}
