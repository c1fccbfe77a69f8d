package com.microchip.mplab.nbide.displays.common;

/**
 * Pairs a display string with either a long or an object payload, for lists and combo boxes that
 * show toString().
 */
public class ComponentItemData {

    private Object object;
    private String value;
    private String itemExtra;
    /**
     * Stays 0 unless the long constructor is used.
     */
    private long itemData;

    /*
     * Constructor 
     * @param     String value -- string value
     * @param     long long value
     * @return    none
     */
    //-------------------------------------------------------------------------
    public ComponentItemData(String value, long itemData) {
        this.value = value;
        this.itemData = itemData;
    }

    /*
     * Constructor 
     * @param     String value -- string value
     * @param     Object value
     * @return    none
     */
    //-------------------------------------------------------------------------
    public ComponentItemData(String value, Object object) {
        this.value = value;
        this.object = object;
    }

    /*
     * Constructor 
     * @param     String value -- string value
     * @param     String extra -- extra string value
     * @param     Object object -- object value
     * @return    none
     */
    //-------------------------------------------------------------------------
    public ComponentItemData(String value, String extra, Object object) {
        this.value = value;
        this.itemExtra = extra;
        this.object = object;
    }

    /*
     * Get the long value of the item
     * @param     none
     * @return    long data value
     */
    //-------------------------------------------------------------------------
    public long getItemData() {
        return itemData;
    }

    /*
     * Get the String extra value of the item
     * @param     none
     * @return    String extra value
     */
    //-------------------------------------------------------------------------
    public String getItemExtra() {
        // Null unless the three-argument constructor was used.
        return itemExtra;
    }
    
    /*
     * Get the object value of the item
     * @param     none
     * @return    Object object value
     */
    //-------------------------------------------------------------------------
    public Object getObject() {
        // Null when the long constructor was used.
        return object;
    }

    /*
     * Get the String value of the item
     * @param     none
     * @return    String value
     */
    //-------------------------------------------------------------------------
    @Override
    public String toString() {
        // The display text, which may be null when a null value was passed in.
        return value;
    }

}
