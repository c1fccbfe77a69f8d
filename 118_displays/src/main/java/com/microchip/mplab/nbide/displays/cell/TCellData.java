/*
 * Holds one display cell's text, numeric value and two color indices. The indices are ordinals of
 * the text and background enums in TCellColors and are used to index its color arrays; the
 * setCellColor helpers assign them. The copy constructor duplicates all four fields and shares the
 * immutable String.
 */
package com.microchip.mplab.nbide.displays.cell;

public class TCellData {
    
    /** Creates a new instance of TCellData */
    public TCellData() {
    }
    
    /**
     * ForeColor and BackColor are taken as given, with no range check against the TCellColors
     * arrays.
     */
    public TCellData(String Text, long Value, int ForeColor, int BackColor) {
        m_Text = Text;
        m_nValue = Value;
        m_nForeColor = ForeColor;
        m_nBackColor = BackColor;
    }
    
    public TCellData(TCellData copy) {
        m_Text = copy.m_Text;
        m_nValue = copy.m_nValue;
        m_nForeColor = copy.m_nForeColor;
        m_nBackColor = copy.m_nBackColor;
    }
            
    // internal

    private String m_Text = "";
    private long m_nValue;
    /**
     * Ordinal of a TCellColors.eColorsForeText constant; the default 0 is eClrTextDefault.
     */
    private int m_nForeColor;
    /**
     * Ordinal of a TCellColors.eColorsBackText constant; the default 0 is eClrBackDefault.
     */
    private int m_nBackColor;
    

    public int textLength() {
        return(m_Text.length());
    }
    
    public void setText(String text) {
        m_Text = text;
    }
    
    public String GetText() {
      return(m_Text.toString());
    }
    
    
    public void setValue(long Value) {
        m_nValue = Value;
    }
    
    public long getValue() {
        return (m_nValue);
    }

    
    void setForeColor(int ColorIndex) {
        m_nForeColor = ColorIndex;
    }
    
    public int getForeColor() {
      return(m_nForeColor);
    }

    public void setBackColor(int ColorIndex) {
        m_nBackColor = ColorIndex;
    }

    public int getBackColor() {
      return(m_nBackColor);
    }

    /**
     * Sets the eClrAlloc background, the one GetUnAllocColor returns, and leaves the text color as
     * it was.
     */
    public void setCellColorUnAlloc() {
        m_nBackColor = TCellColors.eColorsBackText.eClrAlloc.ordinal();
    }

    
    public void setCellColorSFR() {
        m_nBackColor = TCellColors.eColorsBackText.eClrSFR.ordinal();
    }
    
    public void setCellColorTraceNoBank() {
        m_nForeColor = TCellColors.eColorsForeText.eclrTraceNoBank.ordinal();
    }
    
    /**
     * setCellColorChanged and clearCellColorChanged touch only the text color, so a change can
     * show on top of any background, for example red text on the cyan SFR background.
     */
    public void setCellColorChanged() {
        m_nForeColor = TCellColors.eColorsForeText.eClrTextChange.ordinal();
    }
        
    public void clearCellColorChanged() {
        m_nForeColor = TCellColors.eColorsForeText.eClrTextDefault.ordinal();
    }
    
    public void setCellColorDefaults() {
        m_nForeColor = TCellColors.eColorsForeText.eClrTextDefault.ordinal();
        m_nBackColor = TCellColors.eColorsBackText.eClrBackDefault.ordinal();
    }

    /**
     * Unlike the background-only setters above, each of these also resets the text to the default
     * index, which clears any earlier changed state.
     */
    public void setCellColorBlankLine() {
        m_nForeColor = TCellColors.eColorsForeText.eClrTextDefault.ordinal();
        m_nBackColor = TCellColors.eColorsBackText.eClrBlankLine.ordinal();
    }
    
    public void setCellColorJumpTrace() {
        m_nForeColor = TCellColors.eColorsForeText.eClrTextDefault.ordinal();
        m_nBackColor = TCellColors.eColorsBackText.eClrJumpTrace.ordinal();
    }
    
    public void setCellColorHWStack() {
        m_nForeColor = TCellColors.eColorsForeText.eClrTextDefault.ordinal();
        m_nBackColor = TCellColors.eColorsBackText.eClrHWStack.ordinal();
    }
    public void setCellColorWarning() {
        m_nForeColor = TCellColors.eColorsForeText.eClrTextDefault.ordinal();
        m_nBackColor = TCellColors.eColorsBackText.eClrWarning.ordinal();
    }
    public void setCellColorPeripheral() {
        m_nForeColor = TCellColors.eColorsForeText.eClrTextDefault.ordinal();
        m_nBackColor = TCellColors.eColorsBackText.eClrPeripheral.ordinal();
    }
}
