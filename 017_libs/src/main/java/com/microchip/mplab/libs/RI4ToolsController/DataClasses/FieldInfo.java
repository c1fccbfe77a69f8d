/*
 * Describes a named bit field by its mask and an int value; the two-argument constructor leaves
 * the value at 0, and Clone builds a new FieldInfo holding all three values.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

public class FieldInfo
{
    long fMask;
    String fName;
    int fValue;


    public FieldInfo(String Name, long mask)
    {
        fMask = 0;
        fName = "";
        fMask = mask;
        fName = Name;
        fValue = 0;
    }


    public FieldInfo(String Name, long mask, int value)
    {
        fMask = mask;
        fName = Name;
        fValue = value;
    }

    public String getName()
    {
        return fName;
    }

    public long getMask()
    {
        return fMask;
    }

    public int getValue()
    {
        return fValue;
    }

    public FieldInfo Clone()
    {
        FieldInfo fInfo = new FieldInfo(fName, fMask, fValue);

        return fInfo;
    }

}
