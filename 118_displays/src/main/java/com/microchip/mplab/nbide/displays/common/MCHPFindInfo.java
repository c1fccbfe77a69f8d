package com.microchip.mplab.nbide.displays.common;

/**
 * The settings of a table search: the text, case and whole-word matching and the direction.
 */
public class MCHPFindInfo {
    public String m_strFind;
    public boolean m_bMatchCase;
    public boolean m_bWholeWord;
    /**
     * A search runs downward unless m_bDown is cleared.
     */
    public boolean m_bDown = true;
}
