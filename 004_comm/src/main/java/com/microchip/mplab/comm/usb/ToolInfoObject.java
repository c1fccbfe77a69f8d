/*
 * Holds one USB tool's identity and connection state, parsed from a ":="-separated descriptor
 * string. BuildFromToolDescriptor fills a new instance through fillByParsingToolDescriptor and
 * throws if parsing reports an error. The parser derives the VID, family status, interface number,
 * serial-number forms and the full-description strings, and it resets the tool links and the
 * change flag. ToolChangeNotifier later reads cChanged, cState, cVid and cFamilyStatus to decide
 * which events to send.
 */
package com.microchip.mplab.comm.usb;

import com.microchip.mplab.comm.MPLABCommException;
import com.microchip.mplab.comm.MPLABCommServiceProviderInterface;
import com.microchip.mplab.comm.MPLABCommUSBTool;

import java.util.Map;

//manages USB information from the USB event parsing

public class ToolInfoObject {

    /**
     * These are the family status values parsed from field 9. familyStatusFromStr can also produce
     * 3, which has no named constant.
     */
    public static final int FAMILY_STATUS_SINGLE = 0;  
    public static final int FAMILY_STATUS_PARENT = 1;
    public static final int FAMILY_STATUS_CHILD = 2; 
    public int cIndex;   //item index in table
    public MPLABCommServiceProviderInterface cCommServiceProvider;
    public int cListId;
    public int cToolIndex; //[tool] Index
    public int cLastUid;
    public String cDescription;  //[tool] Description : descriptor without its first character
    public String cFullDescription;  //[tool] Description : old format
    public String cFullDescription2; //[tool] Description : new format
    public String cFullDescription3; //[tool] Description : new format with family status and interface number
    public String cSerialNumber;  //[tool] SerialNumber
    public String cFriendlyName; //[tool] FriendlyName
    //[tool] SystemMajorID
    //[tool] SystemMinorID
    public int cSystemMajorId;
    public int cSystemMinorId;
    public String cPhysDevPath; //[tool] PhysDevPath
    public String cPidSn;        //[tool] PIDSN  (":=" + PID + ":=" + serial number)
    public String cMajMin;       //[usb] [major.minor]
    public MPLABCommUSBTool cTool;                      //USB handler for this tool
    public MPLABCommUSBTool cTraceTool;                 //companion trace tool
    public int cTraceToolIndex;                  // -1 as invalid
    /**
     * ToolChangeNotifier queues an event only while this is true and then resets it to false.
     * Parsing also resets it.
     */
    public boolean cChanged; //[toolInfo]change status

    public int cState;            //[tool] connect state (0:disconnected) (1:connected)
    /**
     * Forced to SINGLE when vidTolerance maps the VID to 1, whatever field 9 says. The old format
     * leaves it unchanged.
     */
    public int cFamilyStatus;     //FAMILY_STATUS_* value
    public int cInterfaceNumber;
    public int cVid;

    private ToolInfoObject() {}

    //Builder
    public static ToolInfoObject BuildFromToolDescriptor(int listHandle, String descriptor,
            Map<Integer, Integer> vidTolerance, boolean newFormat) throws Exception {
        // The only nonzero code the parser returns is -99, for a VID that is not hex. That code
        // becomes a generic Exception, so no half-filled object is returned.
        ToolInfoObject result = new ToolInfoObject();
        int genRetCode = result.fillByParsingToolDescriptor(listHandle, descriptor, vidTolerance, newFormat);
        if (0 == genRetCode) {
            return result;
        } else {
            throw new Exception("fillByParsingToolDescriptor failed");
        }
    }

//**** Copy constructor ****    
    public ToolInfoObject(ToolInfoObject copy) {
        // This is a shallow copy: cTool, cTraceTool and cCommServiceProvider are shared with the
        // source object, not duplicated.
        cIndex = copy.cIndex;
        cChanged = copy.cChanged;
        cCommServiceProvider = copy.cCommServiceProvider;
        cDescription = copy.cDescription;
        cFamilyStatus = copy.cFamilyStatus;
        cFriendlyName = copy.cFriendlyName;
        cFullDescription = copy.cFullDescription;
        cFullDescription2 = copy.cFullDescription2;
        cFullDescription3 = copy.cFullDescription3;
        cIndex = copy.cIndex;
        cInterfaceNumber = copy.cInterfaceNumber;
        cLastUid = copy.cLastUid;
        cListId = copy.cListId;
        cMajMin = copy.cMajMin;
        cPhysDevPath = copy.cPhysDevPath;
        cPidSn = copy.cPidSn;
        cSerialNumber = copy.cSerialNumber;
        cState = copy.cState;
        cSystemMajorId = copy.cSystemMajorId;
        cSystemMinorId = copy.cSystemMinorId;
        cTool = copy.cTool;
        cToolIndex = copy.cToolIndex;
        cTraceTool = copy.cTraceTool;
        cTraceToolIndex = copy.cTraceToolIndex;
        cVid = copy.cVid;
    }

    /*****************************************************************
     *
     * Parse the ":="-separated tool descriptor:
     * VID (hex); index 1
     * PID; index 2
     * RevNo; index 3
     * Manufacturer; index 4
     * Product; index 5
     * SerialNumber; index 6
     * Driver; index 7
     * Transport; index 8
     * Family status; index 9
     * Interface number; index 10
     *
     *****************************************************************/
    public int fillByParsingToolDescriptor(int listHandle, String descriptor,
            Map<Integer, Integer> vidTolerance, boolean newFormat) {

        // Needs at least 11 fields (indices 0 to 10) in both formats, because field 10 is always
        // read; fewer fields throw ArrayIndexOutOfBoundsException.
        MPLABCommException.LogFiner("MCSP:USB: tool descriptor:" + descriptor);
        // Filtering happens before splitting and before cState and the descriptions are derived,
        // so none of them ever contain characters outside 0x20 to 0x7E.
        descriptor = descriptor.replaceAll("[^\\x20-\\x7E]", "");	// delete invalid characters
        String[] descriptorSubstings = descriptor.split(":=");
        String tempSN = descriptorSubstings[6];
        // split never yields null elements, so only an empty serial number matters here. The "?"
        // goes into cFullDescription2 and cPidSn, while cSerialNumber keeps the raw value.
        if (null == tempSN || tempSN.isEmpty()) {
            tempSN = "?";                            //return "?" when we have no SerialNumber
        }
        int cVidTmp;
        try {
            // Parsed as hexadecimal, so "1A" gives 26. On failure, nothing has been assigned yet,
            // so the object is left as it was.
            cVidTmp = Integer.parseInt(descriptorSubstings[1], 16); // convert from hex string
        } catch (NumberFormatException e) {
            MPLABCommException.LogWarning("MCSP:USB: parse USB device description error - wrong VID:\'" + descriptorSubstings[1] + "\'");
            return -99;
        }
        cVid = cVidTmp;
        cListId = listHandle;
        // For "1:=1A:=...", cDescription is ":=1A:=..." and cFullDescription is
        // ":=MPLABCommUSB:=1A:=...", so both keep the leading separator.
        cDescription = descriptor.substring(1);                  //strip leading character
        cFullDescription = ":=MPLABCommUSB" + descriptor.substring(1);             //prefix for old USB format
        if (false == newFormat) { //old USB
            cFullDescription2 = cFullDescription;
        } else { //new USB
            cFullDescription2 = ":=MPLABComm-USB-Microchip";             //Start with leading separator
            cFullDescription2 = cFullDescription2 + ":=<vid>" + descriptorSubstings[1];
            cFullDescription2 = cFullDescription2 + ":=<pid>" + descriptorSubstings[2];
            cFullDescription2 = cFullDescription2 + ":=<rev>" + descriptorSubstings[3];
            cFullDescription2 = cFullDescription2 + ":=<man>" + descriptorSubstings[4];
            cFullDescription2 = cFullDescription2 + ":=<prod>" + descriptorSubstings[5];
            cFullDescription2 = cFullDescription2 + ":=<sn>" + tempSN;
            cFullDescription2 = cFullDescription2 + ":=<drv>" + descriptorSubstings[7];
            cFullDescription2 = cFullDescription2 + ":=<xpt>" + descriptorSubstings[8];

            // cFullDescription3 branches off before ":=end" is added, so it holds every
            // cFullDescription2 field plus the raw field 9 text and <inum>. This holds even when
            // vidTolerance overrides the family status.
            cFullDescription3 = cFullDescription2 + ":=<fs>" + descriptorSubstings[9];
            if ((null != vidTolerance) && vidTolerance.containsKey(cVid) && (vidTolerance.get(cVid) == 1)) {
                cFamilyStatus = FAMILY_STATUS_SINGLE;
            } else {
                cFamilyStatus = familyStatusFromStr(descriptorSubstings[9]);
            }
            cFullDescription3 = cFullDescription3 + ":=<inum>" + descriptorSubstings[10];
            cFullDescription2 = cFullDescription2 + ":=end";
            cFullDescription3 = cFullDescription3 + ":=end";
        }

        int cInterfaceNumberTmp;
        try {
            // A non-numeric interface number only logs a warning and becomes 0, whereas a bad VID
            // aborts parsing.
            cInterfaceNumberTmp = Integer.parseInt(descriptorSubstings[10]);    // interface number
        } catch (NumberFormatException e) {
            MPLABCommException.LogWarning("MCSP:USB: parse USB device description error - wrong Interface Number:\'" + descriptorSubstings[10] + "\'");
            cInterfaceNumberTmp = 0;
        }
        cInterfaceNumber = cInterfaceNumberTmp;

        cSerialNumber = descriptorSubstings[6];
        // A PID field "0A" with an empty serial number yields ":=0A:=?".
        cPidSn = ":="+descriptorSubstings[2] + ":=" + tempSN;
        cFriendlyName = null;           //[tool] FriendlyName
        cMajMin = null;                   //[usb] [major.minor]
        // Tool links are cleared on every parse. cTool must be assigned before ToolChangeNotifier
        // handles the entry, since it calls cTool.SetStatus directly.
        cTool = null;
        cTraceTool = null;
        cTraceToolIndex = -1;        // -1 as invalid
        cChanged = false;
        // Only a leading '1' in the filtered descriptor counts as connected; any other first
        // character gives 0.
        cState = (descriptor.startsWith("1")) ? 1 : 0; //  1 => tool connected; 0 => disconnected
        return 0;
    }

    /**
     * Only the first character is examined, so "12" yields PARENT and an empty string throws
     * StringIndexOutOfBoundsException. Characters other than '1', '2' or '3' yield SINGLE.
     */
    private int familyStatusFromStr(String inStr) {
        int retCode = FAMILY_STATUS_SINGLE;             // 0 = single
        switch (inStr.charAt(0)) {
            case '1':
                retCode = FAMILY_STATUS_PARENT;           //1 = parent
                break;
            case '2':
                retCode = FAMILY_STATUS_CHILD;
                break;
            case '3':
                retCode = 3;
                break;
            default:
                break;
        }
        return retCode;
    }

    @Override
    public String toString(){
        // cToolIndex is not set by parsing, and cSerialNumber may be empty.
        return "toolIndex: "+ cToolIndex + " " + cSerialNumber;
    }
}
