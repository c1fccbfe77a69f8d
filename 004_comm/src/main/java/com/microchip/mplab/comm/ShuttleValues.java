package com.microchip.mplab.comm;

/**
 * This carries four integer values, each with its own short description string in the matching cS
 * field.
 */
public class ShuttleValues {
    /** Data1 */
    public int cV1;
    /** Data2 */
    public int cV2;
    /** Data3 */
    public int cV3;
    /** Data4 */
    public int cV4;
    
    /** Data 1 short descriptor */
    public String cS1;
    /** Data 2 short descriptor */
    public String cS2;
    /** Data 3 short descriptor */
    public String cS3;
    /** Data 4 short descriptor */
    public String cS4;
}
