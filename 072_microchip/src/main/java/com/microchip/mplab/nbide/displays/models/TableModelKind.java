/*
 * Classifies a table-model kind by where its constant sits in the eModelKind declaration. The
 * range checks compare ordinals against start and end marker constants, exclusive at both ends,
 * and getModelBaseKind maps whole ranges onto one base kind. setModelKind must run before any
 * ordinal-based query, because m_Kind starts null and calling ordinal() on null throws
 * NullPointerException.
 */
package com.microchip.mplab.nbide.displays.models;

public class TableModelKind {

    /**
     * Null until setModelKind is called; in that state isModelKindFileRegs and isModelKindExternal
     * return false, while the ordinal-based checks throw.
     */
    private eModelKind m_Kind;

    public eModelKind getModelKind() {
        return m_Kind;
    }

    public void setModelKind(eModelKind kind) {
        this.m_Kind = kind;
    }

    //** More methods to describe this object
    public boolean isModelKindHex() {
        // Both bounds are exclusive, so the outer markers are not hex kinds, but the inner
        // eCProgHexBaseStart and eCProgHexBaseEnd markers lie inside and do count; eCFileSym is
        // declared before eCHexBaseStart and does not count.
        boolean bRes = m_Kind.ordinal() > eModelKind.eCHexBaseStart.ordinal() &&
                m_Kind.ordinal() < eModelKind.eCHexBaseEnd.ordinal();
        return bRes;
    }

    public boolean isModelKindCode() {
        // Covers eCProgPSVMix through eCExternalSQICode.
        boolean bRes = m_Kind.ordinal() > eModelKind.eCProgBaseStart.ordinal() &&
                m_Kind.ordinal() < eModelKind.eCProgBaseEnd.ordinal();
        return bRes;
    }

    public boolean isModelKindFileRegs() {
        boolean bRes = m_Kind == eModelKind.eCFileHex ||
                m_Kind == eModelKind.eCFileSym ||
                m_Kind == eModelKind.eCFileDMA ||
                m_Kind == eModelKind.eCFileXY;
        return bRes;
    }

    /**
     * Program memory kinds: the programming hex block and the code block (markers excluded).
     */
    public boolean isModelKindProg() {
        int Kind = m_Kind.ordinal();
        return (Kind > eModelKind.eCProgHexBaseStart.ordinal() && Kind < eModelKind.eCProgHexBaseEnd.ordinal())
                || isModelKindCode();
    }

    /**
     * Kinds that show memory outside the device (external sectors).
     */
    public boolean isModelKindExternal() {
        return m_Kind == eModelKind.eCExternalSectorData ||
                m_Kind == eModelKind.eCExternalSectorCode ||
                m_Kind == eModelKind.eCExternalSQICode;
    }

    // reduce to the base kind of a range
    public eModelKind getModelBaseKind() {
        eModelKind BaseTableKind = m_Kind;
        int Kind = m_Kind.ordinal();
        // For example, eCTestHex or eCSPIFlashData reduce to eCProgHex, eCVNSym reduces to
        // eCProgSym, and eCSPIFlashCode or eCCfgBits come back unchanged.
        if (Kind > eModelKind.eCProgHexBaseStart.ordinal() && Kind < eModelKind.eCProgHexBaseEnd.ordinal()) {
            BaseTableKind = eModelKind.eCProgHex;
        } else if (Kind >= eModelKind.eCProgSym.ordinal() &&
                Kind <= eModelKind.eCVNSym.ordinal()) {
            BaseTableKind = eModelKind.eCProgSym;
        }
        return BaseTableKind;
    }

    // order matters: the range checks above compare ordinals
    public static enum eModelKind {
        eCNone,
        eCCfgBits,
        eCOTPFuses,
        eCSFR,
        eCLCD,
        eCPeriphSFR,
        eCPeriph,
        eCPeriphPeriph,
        eCCPUReg,
        eCHWStack,
        eCTrace,
        eCFileSym,

        // Special for file-based sources
        eCHexBaseStart,
        eCFileHex,
        eCFileDMA,
        eCFileXY,
        eCFileHexLinear,
        eCEEPROM,
        eCFlashData,
        eCDataFlash,
        eCUserID,
        eCUserIDHex,
        eCDeviceID,
        eCDevInfo,
        eCFileCode,

        // programming sources
        eCProgHexBaseStart,
        eCProgHex,
        eCProgPartitionHex,
        eCTestHex,
        eCVNHex,
        eCProgPSVData,
        eCSPIFlashData,
        eCExternalSectorData,
        eCProgHexBaseEnd,
        eCHexBaseEnd,
        eCProgBaseStart,
        eCProgPSVMix,
        eCProgSym,
        eCProgPartitionSym,
        eCTestSym,
        eCVNSym,
        eCSPIFlashCode,
        eCExternalSectorCode,
        eCExternalSQICode,
        eCProgBaseEnd,
        eCLastKind
    }
}
