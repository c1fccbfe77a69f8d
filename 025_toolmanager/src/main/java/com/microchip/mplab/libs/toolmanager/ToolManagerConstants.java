package com.microchip.mplab.libs.toolmanager;

import com.microchip.mplab.comm.MPLABCommConstants;

/**
 * The ToolManagerConstants class houses all of the constants used within the JAVA version of the TM Library and handed
 * into the native library through certain parameter fields.
 */
@SuppressWarnings("deprecation")
public class ToolManagerConstants {
    
    // ////////////////////////////////////////////////////////////////////////////
    // / libusb errors
    // ////////////////////////////////////////////////////////////////////////////
    // The following are libusb Error Codes
    
    /**
     * TM_LIBUSB_SUCCESS indicates operation was successful
     */
    public final static int TM_LIBUSB_SUCCESS = 0;
    /**
     * TM_LIBUSB_ERROR_IO indicates generic IO error in the protocol's connection to the tool
     */
    public final static int TM_LIBUSB_ERROR_IO = -1;
    /**
     * TM_LIBUSB_ERROR_INVALID_PARAM indicates invalid parameters were passed into the function
     */
    public final static int TM_LIBUSB_ERROR_INVALID_PARAM = -2;
    /**
     * TM_LIBUSB_ERROR_ACCESS indicates that the OS receives an access denial signal when the tool is opened for
     * communication
     */
    public final static int TM_LIBUSB_ERROR_ACCESS = -3;
    /**
     * TM_LIBUSB_ERROR_NO_DEVICE indicates that an existing device was disconnected or is no longer present
     */
    public final static int TM_LIBUSB_ERROR_NO_DEVICE = -4;
    /**
     * TM_LIBUSB_ERROR_NOT_FOUND indicates a requested device was not found
     */
    public final static int TM_LIBUSB_ERROR_NOT_FOUND = -5;
    /**
     * TM_LIBUSB_ERROR_BUSY indicates that an attempt was made to claim an interface but it was already claimed
     */
    public final static int TM_LIBUSB_ERROR_BUSY = -6;
    /**
     * TM_LIBUSB_ERROR_TIMEOUT indicates that an operation timed out
     */
    public final static int TM_LIBUSB_ERROR_TIMEOUT = -7;
    /**
     * TM_LIBUSB_ERROR_OVERFLOW indicates that a receive operation returned more bytes than requested
     */
    public final static int TM_LIBUSB_ERROR_OVERFLOW = -8;
    /**
     * TM_LIBUSB_ERROR_PIPE indicates that an endpoint transfer is halted
     */
    public final static int TM_LIBUSB_ERROR_PIPE = -9;
    /**
     * TM_LIBUSB_ERROR_INTERRUPTED indicates that the function call was interrupted
     */
    public final static int TM_LIBUSB_ERROR_INTERRUPTED = -10;
    /**
     * TM_LIBUSB_ERROR_NO_MEM indicates an inability to allocate memory in the protocol
     */
    public final static int TM_LIBUSB_ERROR_NO_MEM = -11;
    /**
     * TM_LIBUSB_ERROR_NOT_SUPPORTED indicates that an operation is requested which is not supported on the platform
     */
    public final static int TM_LIBUSB_ERROR_NOT_SUPPORTED = -12;
    /**
     * TM_LIBUSB_ERROR_OTHER indicates any other libusb error
     */
    public final static int TM_LIBUSB_ERROR_OTHER = -99;
    
    
    /**
     * General Errors:
     */
    /**
     * TM_NO_ERROR indicates no error
     */
    public final static int TM_NO_ERROR = 0;
    /**
     * TM_MISSING_CONTEXT Context was not passed but is required
     */
    public final static int TM_MISSING_CONTEXT = -101;
    /**
     * TM_CREATEDEVLIST_VID_NOT_FOUND Vendor ID was not found while trying to create a device list
     */
    public final static int TM_CREATEDEVLIST_VID_NOT_FOUND = -102;
    /**
     * TM_INVALID_HANDLE A passed handle is invalid.
     */
    public final static int TM_INVALID_HANDLE = -103;
    /**
     * TM_EMPTY_LIST The device list is empty.
     */
    public final static int TM_EMPTY_LIST = -104;
    /**
     * TM_ALREADY_OPEN This device is already open (conflict)
     */
    public final static int TM_ALREADY_OPEN = -105;
    /**
     * TM_TRANSFER_ALLOC_FAILED Indicate a libusb transfer setup error
     */
    public final static int TM_TRANSFER_ALLOC_FAILED = -106;
    /**
     * TM_OPEN_FAILED Indicate a libusb open error
     */
    public final static int TM_OPEN_FAILED = -107;
    /**
     * TM_CLAIM_INTERFACE_FAILED Indicate a libusb claim interface error
     */
    public final static int TM_CLAIM_INTERFACE_FAILED = -108;
    /**
     * TM_NOT_OPEN Returned if a device is being closed but was not open
     */
    public final static int TM_NOT_OPEN = -109;
    /**
     * TM_KERNEL_DRIVER_CHECK_FAILED The specified check failed
     */
    public final static int TM_KERNEL_DRIVER_CHECK_FAILED = -110;
    /**
     * TM_KERNEL_DRIVER_DETACH_FAILED libusb failed to detach kernel driver
     */
    public final static int TM_KERNEL_DRIVER_DETACH_FAILED = -111;
   
    /**
     * TM_PIPE_WRITE_FAILED indicate an error below the application level
     */
    public final static int TM_PIPE_WRITE_FAILED = -112;
    /**
     * TM_PIPE_READ_FAILED indicate an error below the application level
     */
    public final static int TM_PIPE_READ_FAILED = -113;
    /**
     * TM_INVALID_SELECTION a selection done through Hints is invalid
     */
    public final static int TM_INVALID_SELECTION = -114;
    /**
     * TM_SESSION_ALREADY_INITIALIZED Session Initializing Handle (SIH) is already initialized so it cannot be
     * initialized again
     */
    public final static int TM_SESSION_ALREADY_INITIALIZED = -115;
    
    /**
     * TM_INVALID_SESSION_ID Invalid Session ID
     */
    public final static int TM_INVALID_SESSION_ID = -116;
    /**
     * TM_CANCELLATION_INITIATED Operation cancellation was initiated
     */
    public final static int TM_CANCELLATION_INITIATED = -117;
    /**
     * TM_NO_OUTSTANDING_OPERATION Operation cancellation was not initiated since there wasn't an outstanding operation
     */
    public final static int TM_NO_OUTSTANDING_OPERATION = -118;
    /**
     * TM_RELEASE_INTERFACE_FAILED libusb - release interface failed
     */
    public final static int TM_RELEASE_INTERFACE_FAILED = -119;
    /**
     * TM_NOT_IMPLEMENTED The selected protocol is not yet implemented
     */
    public final static int TM_NOT_IMPLEMENTED = -120;

    /**
     * TM_BUSY The device is currently busy performing an operation and will not accept new requests
     */
    public final static int TM_BUSY = -121;
    
    /**
     * TM_LIBRARY_INITIALIZATION_FAILED Library cannot be initialized
     */
    public final static int TM_LIBRARY_INITIALIZATION_FAILED = -122;
    
    /**
     * TM_TOO_MANY_DEVICE_LISTS too many device lists
     */
    public final static int TM_TOO_MANY_DEVICE_LISTS = -123;
    
    /**
     * TM_ALREADY_RESERVED the tool is already reserved
     */
    public final static int TM_ALREADY_RESERVED = -124;
    
    /**
     * TM_NOT_RESERVED the tool is not yet reserved
     */
    public final static int TM_NOT_RESERVED = -125;
    
    /**
     * TM_DEPRECATED The used feature (call) is deprecated and should not be used.
     */
    public final static int TM_DEPRECATED = -126;
    
    /**
     * TM_NO_SUCH_LISTENER The Listener for the callback is not found within the list of listeners
     */
    public final static int TM_NO_SUCH_LISTENER = -127;
    
    /**
     * TM_ALREADY_IN_LIST The listener is already found in the list.
     */
    public final static int TM_ALREADY_IN_LIST = -128;

    // ///////////////////
    /**
     * TM_OPERATION_CANCELLED
     */
    public final static int TM_OPERATION_CANCELLED = -129;
    
    // Specific (original) errors
    /**
     * TM_SET_CONFIGURATION_FAILED libusb - set configuration failed
     */
    public final static int TM_SET_CONFIGURATION_FAILED = -130;

    /**
     * TM_NOT_FOUND Map was not found.
     */
    public final static int TM_NOT_FOUND = -131;

    // File errors
    /**
     * TM_FILE_IO_ERROR File IO error
     */
    public final static int TM_FILE_IO_ERROR = -132;
    /**
     * TM_FILE_CREATION_ERROR File creation error
     */
    public final static int TM_FILE_CREATION_ERROR = -133;
    /**
     * TM_FILE_ACCESS_ERROR File access error
     */
    public final static int TM_FILE_ACCESS_ERROR = -134;
    /**
     * TM_FILE_WRITE_ERROR File write error
     */
    public final static int TM_FILE_WRITE_ERROR = -135;

    /**
     * Indicate Invalid tool index
     */
    public final static int TM_INVALID_TOOL_INDEX = -136;

    /**
     * Indicate Missing library
     */
    public final static int TM_MISSING_LIBRARY = -137;

    /**
     * Indicate Device list update failed
     */
    public final static int TM_DEVICE_LIST_UPDATE_FAILED = -138;
    /**
     * TM_INVALID_SUBSELECTION
     */
    public final static int TM_INVALID_SUBSELECTION = -139;

    /**
     * TM_CANNOT_START_THREAD
     */
    public final static int TM_CANNOT_START_THREAD = -140;

    /**
     * TM_NO_SUCH_LIST there is no list with such serial number
     */
    public final static int TM_NO_SUCH_LIST = -141;

    /**
     * TM_OPERATION_FAILED a platform specific failure
     */
    public final static int TM_OPERATION_FAILED = -142;
    
    /**
     * TM_HALT_FAILED Halt failed
     */
    public final static int TM_HALT_FAILED = -143;

    /**
     * TM_CANNOT_CONNECT_TO_TARGET
     */
    public final static int TM_CANNOT_CONNECT_TO_TARGET = -144;
    /**
     * TM_OPERATION_PENDING
     */
    public final static int TM_OPERATION_PENDING = -145;
    /**
     * TM_BUFFER_FULL
     */
    public final static int TM_BUFFER_FULL = -146;
    /**
     * TM_BUFFER_EMPTY
     */
    public final static int TM_BUFFER_EMPTY = -147;
    /**
     * TM_NOT_INITIALIZED
     */
    public final static int TM_NOT_INITIALIZED = -148;
    /**
     * TM_ALREADY_INITIALIZED
     */
    public final static int TM_ALREADY_INITIALIZED = -149;

    /**
     * TM_OPERATION_TIMEOUT Operation with timeout timed out
     */
    public final static int TM_OPERATION_TIMEOUT = -150;

    /**
     * TM_CANNOT_GET_STREAM
     */
    public final static int TM_CANNOT_GET_STREAM = -151;

    /**
     * TM_CONNECTION_CLOSED_OR_LOST connection to the protocol is lost
     */
    public final static int TM_CONNECTION_CLOSED_OR_LOST = -152;

    /**
     * TM_INVALID_LIBRARY_VERSION Invalid library version.
     */
    public final static int TM_INVALID_LIBRARY_VERSION = -153;

    /**
     * TM_OUTDATED_LIBRARY This library needs an update.
     */
    public final static int TM_OUTDATED_LIBRARY = -154;
    /**
     * TM_CONNECTION_REFUSED Connection refused.
     */
    public final static int TM_CONNECTION_REFUSED = -155;
    
    /**
     * TM_RESET_INITIATED
     */
    public final static int TM_RESET_INITIATED = -156;
    /**
     * TM_MUST_BE_CLOSED_FIRST. Typically used for a case when a device must be closed before reopening.
     */
    public final static int TM_MUST_BE_CLOSED_FIRST = -157;

    /**
     * TM_UNSUPPORTED_DEVICE_CLASS Unsupported device class
     */
    public final static int TM_UNSUPPORTED_DEVICE_CLASS = -158;

    /**
     * TM_INVALID_FLASH_SIZE
     */
    public final static int TM_INVALID_FLASH_SIZE = -159;
    /**
     * TM_INVALID_PAGE_SIZE
     */
    public final static int TM_INVALID_PAGE_SIZE = -160;
    /**
     * TM_PAGE_LOCKED
     */
    public final static int TM_PAGE_LOCKED = -161;
    /**
     * TM_ERASE_ERROR
     */
    public final static int TM_ERASE_ERROR = -162;
    /**
     * TM_FLASH_ERROR
     */
    public final static int TM_FLASH_ERROR = -163;
    /**
     * TM_CANNOT_UNLOCK_FLASH
     */
    public final static int TM_CANNOT_UNLOCK_FLASH = -164;
    /**
     * TM_FLASH_VERIFY_FAILED
     */
    public final static int TM_FLASH_VERIFY_FAILED = -165;
    /**
     * TM_INVALID_PARAMETER
     */
    public final static int TM_INVALID_PARAMETER = -166;
    /**
     * TM_CHECKSUM_ERROR
     */
    public final static int TM_CHECKSUM_ERROR = -167;
    /**
     * TM_TOOL_IS_NOT_DFU_CAPABLE
     */
    public final static int TM_TOOL_IS_NOT_DFU_CAPABLE = -168;
    /**
     * TM_MULTIPLE_SAME_SERIAL_NUMBERS
     */
    public final static int TM_MULTIPLE_SAME_SERIAL_NUMBERS = -169;
    /**
     * TM_INVALID_STATE operation could not be performed on a selected tool because the tool is in unrecognized state
     * for the requested operation
     */
    public final static int TM_INVALID_STATE = -170;
    /**
     * TM_DFU_FUNCTIONAL_DESCRIPTOR_NOT_FOUND
     */
    public final static int TM_DFU_FUNCTIONAL_DESCRIPTOR_NOT_FOUND = -171;
    /**
     * TM_OS_NOT_SUPPORTED
     */
    public final static int TM_OS_NOT_SUPPORTED = -172;
    /**
     * TM_REGISTRY_OPEN_KEY_FAILED
     */
    public final static int TM_REGISTRY_OPEN_KEY_FAILED = -173;
    /**
     * TM_REGISTRY_QUERY_VALUE_FAILED
     */
    public final static int TM_REGISTRY_QUERY_VALUE_FAILED = -174;
    /**
     * TM_NOT_AVAILABLE Fails when requesting a feature that is not available in this implementation
     */
    public final static int TM_NOT_AVAILABLE = -175;
    /**
     * TM_INVALID_CORE_VALUE
     */
    public final static int TM_INVALID_CORE_VALUE = -176;
    /**
     * TM_INVALID_ACCESS_KEY
     */
    public final static int TM_INVALID_ACCESS_KEY = -177;
    /**
     * TM_INVALID_OR_UNRECOGNIZED_ID
     */
    public final static int TM_INVALID_OR_UNRECOGNIZED_ID = -178;
    /**
     * TM_DUPLICATE_SERIAL_NUMBERS
     */
    public final static int TM_DUPLICATE_SERIAL_NUMBERS = -179;
    /**
     * TM_UNIQUE_ID_REQUIRED
     */
    public final static int TM_UNIQUE_ID_REQUIRED = -180;

    /**
     * TM_NOT_CONNECTED trying to perform an action on a non-connected entity
     */
    public final static int TM_NOT_CONNECTED = -181;

    /**
     * TM_ALREADY_CONNECTED the entity is already connected
     */
    public final static int TM_ALREADY_CONNECTED = -182;

    // / Last error code of the consecutive list above
    public final static int TM_LAST_ERROR_IN_LIST = -182;
    
    /**
     * TM_SEGGER_GENERIC_ERROR
     */
    public final static int TM_SEGGER_GENERIC_ERROR = -301; 
    /**
     * TM_SEGGER_PRECHECK_ERROR
     */
    public final static int TM_SEGGER_PRECHECK_ERROR = -302;
    /**
     * TM_SEGGER_PPROGRAM_ERASE_ERROR
     */
    public final static int TM_SEGGER_PPROGRAM_ERASE_ERROR = -303;
    /**
     * TM_SEGGER_VERIFY_ERROR
     */
    public final static int TM_SEGGER_VERIFY_ERROR = -304;
    

    /**
     * SAL Specific errors:
     */
    public final static int TM_SAL_ERROR_HALT_FAILED = -401;
    /**
     * Consecutive SAL error codes going down from -401; they must not overlap the general range
     * that ends at TM_LAST_ERROR_IN_LIST.
     */
    public final static int TM_SAL_ERROR_RESET_FAILED = -402;
    public final static int TM_SAL_ERROR_SIMULATEINSTRUCTION_FAILED = -403;
    public final static int TM_SAL_ERROR_WRITEREG_FAILED = -404;
    public final static int TM_SAL_ERROR_EXECCOMMAND_FAILED = -405;
    public final static int TM_SAL_ERROR_CONNECT_FAILED = -406;
    public final static int TM_SAL_ERROR_ISHALTED_FAILED = -407;
    public final static int TM_SAL_ERROR_STEP_FAILED = -408;
    public final static int TM_SAL_ERROR_SETBPEX_FAILED = -409;
    public final static int TM_SAL_ERROR_CLRBPEX_FAILED = -410;
    /**
     * JLink specific errors:
     */
    // Generic JLink Errors:
    public final static int TM_JLINK_ERR_EMU_NO_CONNECTION = -256;
    /**
     * JLink codes run from -256 down, which sits between the general range (-101 to -182) and the
     * SEGGER range (-301 on), so range checks must allow for this gap.
     */
    public final static int TM_JLINK_ERR_EMU_COMM_ERROR = -257;
    public final static int TM_JLINK_ERR_DLL_NOT_OPEN = -258;
    public final static int TM_JLINK_ERR_VCC_FAILURE = -259;
    public final static int TM_JLINK_ERR_INVALID_HANDLE = -260;
    public final static int TM_JLINK_ERR_NO_CPU_FOUND = -261;
    public final static int TM_JLINK_ERR_EMU_FEATURE_NOT_SUPPORTED = -262;
    public final static int TM_JLINK_ERR_EMU_NO_MEMORY = -263;
    public final static int TM_JLINK_ERR_TIF_STATUS_ERROR = -264;
    // ////////////////////////////////////////////////////////////////////////////
    
    // ////////////////////////////////////////////////////////////////////////////
    /**
     * Various Constants
     */
    public final static int TM_ANY_VID = 65535;
    /**
     * -1 selects any Tool rather than one index; TM_ANY_VID uses 65535, the top of the 16-bit VID
     * range, in the same way.
     */
    public final static int TM_ANY_TOOL = -1;

    // ////////////////////////////////////////////////////////////////////////////
    /**
     * Connection descriptor types - there are currently three:
     * <ul>
     * <li><code>TM_CONTROL_TRANSFER</code> for Control transfer via EP0, which a typical USB device will have</li>
     * <li><code>TM_BULK_TRANSFER</code> for an IN or OUT Bulk Endpoint, which is a typical way of transferring data
     * through USB</li>
     * <li><code>TM_INTERRUPT_TRANSFER</code> for an IN or OUT Interrupt Endpoint, which is another type of data
     * communication within USB</li>
     * </ul>
     */
    public final static int TM_CONTROL_TRANSFER = 0;
    /**
     * These follow the USB endpoint transfer-type numbering, so value 1 (isochronous) is left out.
     */
    public final static int TM_BULK_TRANSFER = 2;
    public final static int TM_INTERRUPT_TRANSFER = 3;
    // ////////////////////////////////////////////////////////////////////////////

    // ////////////////////////////////////////////////////////////////////////////
    /**
     * Descriptor types / requests
     */
    public final static int TM_DEVICE_DESCRIPTOR = 1;
    /**
     * These match the standard USB descriptor type codes; the negative and 90 values are local to
     * this library and outside that range.
     */
    public final static int TM_CONFIGURATION_DESCRIPTOR = 2;
    public final static int TM_STRING_DESCRIPTOR = 3;
    public final static int TM_ENDPOINT_DESCRIPTOR = 5;
    public final static int TM_FULL_PROVIDER_DESCRIPTION = -2;
    public final static int TM_SERIAL_PORT_DESCRIPTOR = 90;

    /**
     * string request types
     */
    public final static int TM_STRING_MANUFACTURER = 1;
    /**
     * Indexes for string requests; 1 to 3 follow the manufacturer, product and serial order used
     * in USB device descriptors.
     */
    public final static int TM_STRING_PRODUCT = 2;
    public final static int TM_STRING_SERIAL_NUMBER = 3;
    public final static int TM_STRING_INTERFACE = 4;
    public final static int TM_STRING_SOCKET_INFO = 101;
    // ////////////////////////////////////////////////////////////////////////////

    // ////////////////////////////////////////////////////////////////////////////
    /**
     * Receive EXactly 2 - receive patterns
     */
    public final static int TM_REX2_NORMAL = 0;
    /**
     * Selects when a receive may return early: normally, on any data or a timeout, or only on all
     * data or a timeout.
     */
    public final static int TM_REX2_ANY_DATA_OR_TIMEOUT = 1;
    public final static int TM_REX2_ALL_DATA_OR_TIMEOUT = 2;
    // ////////////////////////////////////////////////////////////////////////////

    // ////////////////////////////////////////////////////////////////////////////
    /**
     * Event types
     */
    public final static int TM_EVENT_NO_INFORMATION = -1;
    /**
     * Several event constants share a value (0 for no event, state and unplugged; 1 for plugged in
     * and use), so which one a value means depends on the context it is read in.
     */
    public final static int TM_NO_EVENT = 0;
    public final static int TM_TOOL_STATE = 0;
    public final static int TM_TOOL_UNPLUGGED = 0;
    public final static int TM_TOOL_PLUGGEDIN = 1;
    public final static int TM_TOOL_USE = 1;
    public final static int TM_TOOL_CONNECTED = 2;
    public final static int TM_TOOL_FREE = 3;
    /**
     * TM_TOOL_RESERVED and TM_TOOL_FAMILY_STATUS are both 4, so a switch over these values cannot
     * list both.
     */
    public final static int TM_TOOL_RESERVED = 4;
    public final static int TM_TOOL_FAMILY_STATUS = 4;
    public final static int TM_TOOL_INTERFACE_NUMBER = 5;
    public final static int TM_TOOL_TRANSPORT_TYPE = 6;
    // Transport types
    public final static int TM_TOOL_IS_USB = 0;
    /**
     * These transport numbers differ from ToolInformation.TOOL_TYPE_*, where serial is 1 and
     * Ethernet is 2, so the two sets must not be mixed.
     */
    public final static int TM_TOOL_IS_ETHERNET = 1;
    public final static int TM_TOOL_IS_SERIAL = 2;
    public final static int TM_TOOL_IS_SOCKET = 3;
    /**
     * Selectors for descriptive text; values restart at 0 for each group, so they only mean
     * something in the call they are passed to.
     */
    public final static int TM_FULL_DESCRIPTION = 0;
    public final static int TM_SERIAL_NUMBER = 1;
    public final static int TM_FRIENDLY_NAME = 2;
    public final static int TM_OS_MAJOR = 3;
    public final static int TM_OS_MINOR = 4;
    public final static int TM_TOOL_DESCRIPTION = 0;
    public final static int TM_TOOL_FULL_DESCRIPTION = 1;
    public final static int TM_TOOL_SERIAL_NUMBER = 2;
    public final static int TM_TOOL_FRIENDLY_NAME = 3;
    public final static int TM_TOOL_PIDSN = 4;
    public final static int TM_TOOL_MAJMIN = 5;
    public final static int TM_TOOL_EXTENDED_DESCRIPTION = 6;
    
    
    /**
     * The kind of identifier used to find out if a Tool is attached.
     * It can be either TM_USE_TOOL_UNIQUE_ID or TM_USE_TOOL_SERIAL_NUMBER and under TM_USE_TOOL_UNIQUE_ID the collision
     * of two tools with the same serial numbers and different paths will not occur.
     */
    public final static int TM_USE_TOOL_UNIQUE_ID = 0;
    /**
     * Serial numbers can repeat between Tools, so matching on them can merge two different Tools;
     * the unique ID cannot.
     */
    public final static int TM_USE_TOOL_SERIAL_NUMBER = 1;
    
    /**
     * Should a Tool be reported to collectors after a rescan with the same ID
     *  or only with a new Serial Number
     */
    public final static int TM_COLLECT_ALWAYS = 0;
    /**
     * TM_COLLECT_ALWAYS reports a Tool again after every rescan; this value only reports when a
     * serial number appears that was not seen before.
     */
    public final static int TM_COLLECT_ON_NEW_SERIAL_NUMBER = 1;

	/**
	 * Access Locking Constants
	 */
	public final static int TM_ACCESS_LOCK_MASK = 0x3;
	/**
	 * TM_ACCESS_LOCK_NONE means that no locking will be applied.
	 */
	public final static int TM_ACCESS_LOCK_NONE = 0; 
	/**
	 * TM_ACCESS_LOCK_NORMAL means normal access locking.
	 */
	public final static int TM_ACCESS_LOCK_NORMAL = 1; 
	/**
	 * TM_ACCESS_LOCK_SINGLE means single application access locking.
	 */
	public final static int TM_ACCESS_LOCK_SINGLE = 2;

    /**
     * Descriptions come from MPLABCommConstants, so the codes defined here are meant to match
     * those in that library.
     */
    public static String getErrorDescription(int errorNumber) {
        return MPLABCommConstants.getErrorDescription(errorNumber);
    }

    public static String getErrorDescription(boolean flag, int errorNumber) {
        return MPLABCommConstants.getErrorDescription(flag, errorNumber);
    }
	
}
