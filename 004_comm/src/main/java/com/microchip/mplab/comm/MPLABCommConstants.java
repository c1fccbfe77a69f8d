/*
 * Holds the integer status codes shared by the USB layer and turns any of them into readable text.
 * Codes 0 to -12 and -99 follow the libusb numbering, and the package's own failures run from -101
 * to -152. The other groups are selectors for transfer types, descriptors, string indices, tool
 * states and tool-information fields. Both getErrorDescription overloads take the absolute value
 * of a code, build a key from it and read the text from the Bundle resource bundle, so the bundle
 * must hold a key for every code the range test accepts.
 */
package com.microchip.mplab.comm;

import java.util.ResourceBundle;

/**
 *  MPLABCommConstants.java -- consolidates and groups USB-related lingo:
 *  USBIO-specific errors, local/file-scope errors, packaging errors, etc.
 */
public class MPLABCommConstants 
{
    /**
     * Success is 0 both here and in MPLABCOMM_NO_ERROR, so a single zero test covers both
     * families.
     */
    static public final int LIBUSB_SUCCESS                  =  0;
    static public final int LIBUSB_ERROR_IO                 = -1;
    static public final int LIBUSB_ERROR_INVALID_PARAM      = -2;
    static public final int LIBUSB_ERROR_ACCESS             = -3;
    static public final int LIBUSB_ERROR_NO_DEVICE          = -4;
    static public final int LIBUSB_ERROR_NOT_FOUND          = -5;
    static public final int LIBUSB_ERROR_BUSY               = -6;
    static public final int LIBUSB_ERROR_TIMEOUT            = -7;
    static public final int LIBUSB_ERROR_OVERFLOW           = -8;
    static public final int LIBUSB_ERROR_PIPE               = -9;
    static public final int LIBUSB_ERROR_INTERRUPTED        = -10;
    static public final int LIBUSB_ERROR_NO_MEM             = -11;
    static public final int LIBUSB_ERROR_NOT_SUPPORTED      = -12;

    /**
     * The values from -13 to -98 are not defined; getErrorDescription accepts 99 on its own and
     * reports -13 to -98 as unrecognized.
     */
    static public final int LIBUSB_ERROR_OTHER              = -99;

    //our own errors, which may not have any relation at all to USB
    static public final int MPLABCOMM_NO_ERROR                            =   0;
    /**
     * A code added past -152 also needs the 152 bound raised in both getErrorDescription range
     * tests, plus a bundle key, or its text falls back to the default.
     */
    static public final int MPLABCOMM_MISSING_CONTEXT                     = -101;
    static public final int MPLABCOMM_CREATEDEVLIST_VID_NOT_FOUND         = -102;
    static public final int MPLABCOMM_INVALID_HANDLE                      = -103;
    static public final int MPLABCOMM_EMPTY_LIST                          = -104;
    static public final int MPLABCOMM_ALREADY_OPEN                        = -105;
    static public final int MPLABCOMM_TRANSFER_ALLOC_FAILED               = -106;
    static public final int MPLABCOMM_OPEN_FAILED                         = -107;
    static public final int MPLABCOMM_CLAIM_INTERFACE_FAILED              = -108;
    static public final int MPLABCOMM_NOT_OPEN                            = -109;
    static public final int MPLABCOMM_KERNEL_DRIVER_CHECK_FAILED          = -110;
    static public final int MPLABCOMM_KERNEL_DRIVER_DETACH_FAILED         = -111;
    static public final int MPLABCOMM_PIPE_WRITE_FAILED                   = -112;
    static public final int MPLABCOMM_PIPE_READ_FAILED                    = -113;
    static public final int MPLABCOMM_INVALID_SELECTION                   = -114;
    static public final int MPLABCOMM_SESSION_ALREADY_INITIALIZED         = -115;
    static public final int MPLABCOMM_INVALID_SESSION_ID                  = -116;
    static public final int MPLABCOMM_CANCELLATION_INITIATED              = -117;
    static public final int MPLABCOMM_NO_OUTSTANDING_OPERATION            = -118;
    static public final int MPLABCOMM_RELEASE_INTERFACE_FAILED            = -119;
    static public final int MPLABCOMM_NOT_IMPLEMENTED                     = -120;
    static public final int MPLABCOMM_BUSY                                = -121;
    static public final int MPLABCOMM_LIBRARY_INITIALIZATION_FAILED       = -122;
    static public final int MPLABCOMM_TOO_MANY_DEVICE_LISTS               = -123;
    static public final int MPLABCOMM_ALREADY_RESERVED                    = -124;
    static public final int MPLABCOMM_NOT_RESERVED                        = -125;
    static public final int MPLABCOMM_DEPRECATED                          = -126;
    static public final int MPLABCOMM_NO_SUCH_LISTENER                    = -127;
    static public final int MPLABCOMM_ALREADY_IN_LIST                     = -128;
    static public final int MPLABCOMM_OPERATION_CANCELLED                 = -129;
    static public final int MPLABCOMM_SET_CONFIGURATION_FAILED            = -130;
    static public final int MPLABCOMM_NOT_FOUND                           = -131;
    static public final int MPLABCOMM_FILE_IO_ERROR                       = -132;
    static public final int MPLABCOMM_FILE_CREATION_ERROR                 = -133;
    static public final int MPLABCOMM_FILE_ACCESS_ERROR                   = -134;
    static public final int MPLABCOMM_FILE_WRITE_ERROR                    = -135;
    static public final int MPLABCOMM_INVALID_TOOL_INDEX                  = -136;
    static public final int MPLABCOMM_MISSING_LIBRARY                     = -137;
    static public final int MPLABCOMM_DEVICE_LIST_UPDATE_FAILED           = -138;
    static public final int MPLABCOMM_INVALID_SUBSELECTION                = -139;
    static public final int MPLABCOMM_CANNOT_START_THREAD                 = -140;
    static public final int MPLABCOMM_NO_SUCH_LIST                        = -141;
    static public final int MPLABCOMM_OPERATION_FAILED                    = -142;
    static public final int MPLABCOMM_HALT_FAILED                         = -143;
    static public final int MPLABCOMM_CANNOT_CONNECT_TO_TARGET            = -144;
    static public final int MPLABCOMM_OPERATION_PENDING                   = -145;
    static public final int MPLABCOMM_BUFFER_FULL                         = -146;
    static public final int MPLABCOMM_BUFFER_EMPTY                        = -147;
    static public final int MPLABCOMM_NOT_INITIALIZED                     = -148;
    static public final int MPLABCOMM_ALREADY_INITIALIZED                 = -149;
    static public final int MPLABCOMM_OPERATION_TIMEOUT                   = -150;
    static public final int MPLABCOMM_CANNOT_GET_STREAM                   = -151;
    static public final int MPLABCOMM_CONNECTION_CLOSED_OR_LOST           = -152;
     

    // selection / endpoint especial
    static public final int MPLABCOMM_ANY_VID                    = -1;
    static public final int MPLABCOMM_ANY_TOOL                   = -1;
    // transfer types
    static public final int MPLABCOMM_BULK_TRANSFER              = 2;
    static public final int MPLABCOMM_INTERRUPT_TRANSFER         = 3;
    // descriptors
    static public final int MPLABCOMM_DEVICE_DESCRIPTOR              = 0x01;
    static public final int MPLABCOMM_ENDPOINT_DESCRIPTOR            = 0x05;
    static public final int MPLABCOMM_STRING_DESCRIPTOR              = 0x03;
    static public final int MPLABCOMM_FULL_PROVIDER_DESCRIPTION      = -0x02;
    static public final int MPLABCOMM_SERIAL_PORT_DESCRIPTOR         = 0x5A;
    // strings (indices)
    static public final int MPLABCOMM_STRING_MANUFACTURER        = 0x01;
    static public final int MPLABCOMM_STRING_PRODUCT             = 0x02;
    static public final int MPLABCOMM_STRING_SERIAL_NUMBER       = 0x03;
    // events
    static public final int MPLABCOMM_EVENT_NO_INFORMATION       = -1;
    static public final int MPLABCOMM_NO_EVENT                   = 0;
    // flavors of the tool information (tool state)
    static public final int MPLABCOMM_TOOL_STATE                 = 0;
    static public final int MPLABCOMM_TOOL_UNPLUGGED             = 0;
    static public final int MPLABCOMM_TOOL_PLUGGEDIN             = 0x00000001;
    static public final int MPLABCOMM_TOOL_USE                   = 0x00000001;
    static public final int MPLABCOMM_TOOL_CONNECTED             = 0x00000002;
    static public final int MPLABCOMM_TOOL_FREE                  = 0x00000003;
    // what the tool information pertains to
    // tool information of full tool list
    static public final int MPLABCOMM_FULL_DESCRIPTION           = 0;
    static public final int MPLABCOMM_SERIAL_NUMBER              = 1;
    static public final int MPLABCOMM_FRIENDLY_NAME              = 2;
    static public final int MPLABCOMM_OS_MAJOR                   = 3;
    static public final int MPLABCOMM_OS_MINOR                   = 4;
    // tool information of unique tool list
    static public final int MPLABCOMM_TOOL_DESCRIPTION           = 0;
    static public final int MPLABCOMM_TOOL_FULL_DESCRIPTION      = 1;
    static public final int MPLABCOMM_TOOL_SERIAL_NUMBER         = 2;
    static public final int MPLABCOMM_TOOL_FRIENDLY_NAME         = 3;
    static public final int MPLABCOMM_TOOL_PIDSN                 = 4;
    static public final int MPLABCOMM_TOOL_MAJMIN                = 5;

    /**
     * Never returns null: codes that pass the range test get the bundle entry and all others get
     * the default text. Example: -7 becomes 7 and looks up MPLABCOMM-ERROR-7, while -200 becomes
     * 200, fails the test and returns Unrecognized error.
     */
    static public String getErrorDescription(int e) 
    {
        String eStr  = "Unrecognized error.".substring(0);
        String MPLABCOMM_BUNDLE = "com/microchip/mplab/comm/Bundle";

        // Negating lets one test serve codes passed with either sign; Integer.MIN_VALUE stays
        // negative after negation and so ends up unrecognized.
        if ( e < 0)
            e = -e;
        if(((e >= 0) && (e <= 12)) || //the USBIO-specifics
           ((e == 99 )             ) || //LIBUSB_ERROR_OTHER
           ((e >=101) && (e <= 152))   //our own: 101 to 152 are now all defined
          ) 
        {
            String str = "MPLABCOMM-ERROR-" + Integer.toString(e);
            // getBundle and getString throw MissingResourceException if the bundle or the key is
            // absent, so an accepted code with no bundle entry throws instead of returning the
            // default.
            eStr = ResourceBundle.getBundle(MPLABCOMM_BUNDLE).getString(str);
        }
        return eStr;
    }

    /**
     * Same lookup as the one-argument form, except that an out-of-range code gives the default
     * text only when onInit is true; for example -200 with onInit false returns null.
     */
    static public String getErrorDescription(boolean onInit, int e) 
    {
        String eStr = null;
        
        if(onInit)
        {
            eStr  = "Unrecognized error.".substring(0);
        }
        String MPLABCOMM_BUNDLE = "com/microchip/mplab/comm/Bundle";

        if ( e < 0)
            e = -e;
        if(((e >= 0) && (e <= 12)) || //the USBIO-specifics
           ((e == 99 )             ) || //LIBUSB_ERROR_OTHER
           ((e >=101) && (e <= 152))   //our own: 101 to 152 are now all defined
          ) 
        {
            String str = "MPLABCOMM-ERROR-" + Integer.toString(e);
            // An in-range code gets the bundle text whatever onInit is.
            eStr = ResourceBundle.getBundle(MPLABCOMM_BUNDLE).getString(str);
        }
        return eStr;
    }
}
