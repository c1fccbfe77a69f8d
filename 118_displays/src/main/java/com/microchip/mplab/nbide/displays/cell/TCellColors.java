/*
 * Builds the palette that display cells draw with. Two Color arrays, one for text and one for
 * backgrounds, are indexed by the ordinals of the two enums, and the constructor fills them
 * through CreateDefaultColors. Several slots are also mirrored in separate fields, so some getters
 * read a field and others read the array slot; for a mirrored slot both give the same Color
 * object. TCellData stores only the ordinals, so these arrays turn a cell's indices into colors.
 */
package com.microchip.mplab.nbide.displays.cell;

import java.awt.Color;

import javax.swing.UIManager;

public class TCellColors {
    
    /** Creates a new instance of TCellColors */
    public TCellColors() {
        CreateDefaultColors();
    }
   
    
    /**
     * The last constant is a count marker, not a color: its ordinal, 4, sizes m_clrForeText, so
     * valid text indices are 0 to 3.
     */
    public enum eColorsForeText {
        eClrTextDefault,
        eClrTextChange,
        eclrTextNoLines,
        eclrTraceNoBank,
        eClrForeTextLast
    }
    
    /**
     * As with the text enum, the last constant only sizes the array. eClrBackTextLast has ordinal
     * 14, giving background indices 0 to 13; inserting a constant before it grows the array and
     * shifts every later index already stored in cells.
     */
    public enum eColorsBackText {
        eClrBackDefault,
        eClrBlankLine,
        eClrCodeCoverage,
        eClrTrace,
        eClrJumpTrace,
        eClrHWStack,
        eClrWarning,
        eClrPeripheral,
        eClrChanged,
        eClrHilite,
        eClrSelect,
        eClrStatus,
        eClrSFR,
        eClrAlloc,
        eClrBackTextLast
    }
    
    /**
     * Indexed by eColorsForeText ordinals, so a cell's foreground index picks its entry here, and
     * its background index picks from m_clrBackText.
     */
    Color m_clrForeText[] = new Color[eColorsForeText.eClrForeTextLast.ordinal()];
    Color m_clrBackText[] = new Color[eColorsBackText.eClrBackTextLast.ordinal()];
    
    /**
     * Reads the mirror field, which CreateDefaultColors sets to the same blue as the
     * eclrTraceNoBank text slot.
     */
    public Color GetTraceNoBankColor() {
        return m_clrTraceNoBank;
    }
    
    public Color GetSFRColor() {
        return m_clrSFR;
    }
    
    public Color GetUnAllocColor() {
        return m_clrAlloc;
    }
    
    public Color GetChangeColor() {
        return m_clrChange;
    }
    
    /**
     * Status has no mirror field, so it is read straight from the background array.
     */
    public Color GetStatusColor() {
        return m_clrBackText[eColorsBackText.eClrStatus.ordinal()];
    }
    
    public Color GetBlankLineColor() {
        return m_clrBackText[eColorsBackText.eClrBlankLine.ordinal()];
    }
    
    
    public Color GetJumpTraceColor() {
        return m_clrBackText[eColorsBackText.eClrJumpTrace.ordinal()];
    }
    
    public Color GetHWSTackColor() {
        return m_clrBackText[eColorsBackText.eClrHWStack.ordinal()];
    }
    
    public Color GetWarningColor() {
        return m_clrBackText[eColorsBackText.eClrWarning.ordinal()];
    }

    public Color GetPeripheralColor() {
        return m_clrBackText[eColorsBackText.eClrPeripheral.ordinal()];
    }
    
    
    // internals
    
    Color m_clrChange;
    Color m_clrSFR;
    Color m_clrTraceNoBank;
    Color m_clrJumpTrace;
    Color m_clrHWStack;
    Color m_clrWarning;
    Color m_clrPeripeheral;
    Color m_clrAlloc;
    Color m_clrBlankLine;
    
    
    /**
     * Always returns true. The chained assignments make each mirror field and its array slot refer
     * to the same Color object.
     */
    boolean CreateDefaultColors() {
        m_clrChange = Color.red;
        m_clrForeText[eColorsForeText.eClrTextDefault.ordinal()] = Color.black;
        // Changed text and the no-lines state share the one red Color held in m_clrChange.
        m_clrForeText[eColorsForeText.eClrTextChange.ordinal()] = m_clrChange;
        m_clrForeText[eColorsForeText.eclrTextNoLines.ordinal()] = m_clrChange;
        m_clrForeText[eColorsForeText.eclrTraceNoBank.ordinal()] = Color.blue;
        m_clrBackText[eColorsBackText.eClrStatus.ordinal()] = Color.lightGray;
        m_clrBackText[eColorsBackText.eClrBlankLine.ordinal()] = (Color)UIManager.get("tab_unsel_fill_dark");
        // SFR is cyan
        m_clrSFR = m_clrBackText[eColorsBackText.eClrSFR.ordinal()] = Color.CYAN;
        m_clrTraceNoBank = m_clrForeText[eColorsForeText.eclrTraceNoBank.ordinal()] = Color.blue;
        // unused GPR is light gray
        m_clrAlloc = m_clrBackText[eColorsBackText.eClrAlloc.ordinal()] = Color.lightGray;
        m_clrBlankLine = m_clrBackText[eColorsBackText.eClrBlankLine.ordinal()] = Color.lightGray;
                
        // Jump trace and peripheral backgrounds are built from the same RGB values, so the two
        // states look alike on screen.
        m_clrJumpTrace = m_clrBackText[eColorsBackText.eClrJumpTrace.ordinal()] = new Color(0x99, 0xd9, 0xea);
        m_clrHWStack = m_clrBackText[eColorsBackText.eClrHWStack.ordinal()] = new Color(190, 255, 125);
        m_clrPeripeheral = m_clrBackText[eColorsBackText.eClrPeripheral.ordinal()] = new Color(0x99, 0xd9, 0xea);

        m_clrWarning = m_clrBackText[eColorsBackText.eClrWarning.ordinal()] = new Color(0xff, 0xae, 0xc9);
        return true;
    }
    
}
