package com.microchip.mplab.nbide.displays.data;

import java.util.Vector;

/**
 * One device config register together with its visible fields; bHidden is true when none of its
 * fields are shown.
 */
public class ConfigWord
{
    public long address;        // Config word of interest
    public long size;           // Size of word
    public long mask;           // overall mask for checking
    public long defaultValue = 0; // Default value for the Config word on Erase
    public String ConfigWordName;
    public Vector<ConfigField> m_Field;
    public boolean bHidden = false;

    public ConfigWord()
    {
        mask = 0;
        size = 0;
        address = 0;
        m_Field = new Vector<ConfigField>();
    }
}
