/*
 * Loads the device catalogue from three XML documents, once per process, and answers queries over
 * it. init first reads the device support document. It turns each family element into a Family
 * enum value and each device element into a Device with its per-tool support levels, compiler
 * versions and deprecation flag. It then attaches debug header entries from the header document,
 * and plugin boards from the plugin board document, to devices already found by name. getInstance
 * creates the single instance and runs init before returning it, so every query method relies on
 * the lists and maps that init fills. The static methods at the end expose the support document as
 * a stream, report the IDE and IPE versions, and list tool firmware components found through the
 * pack manager.
 */
package com.microchip.crownking.mplabinfo;

import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DeviceSupport {
    
    /**
     * The single instance: null until the first getInstance call creates it, and never replaced
     * after that.
     */
    private static DeviceSupport theOne = null;

    /**
     * Maps each family to the names of its non-excluded devices, in document order until
     * getDeviceNamesInFamily sorts an array in place. A family whose devices are all excluded
     * still maps to an empty array. A second family element with the same family string replaces
     * the earlier array, though the devices of both stay in devices.
     */
    private Map<FamilyDefinitions.Family, String[]>   fromFamilyToDevices = null;
    /**
     * Every device built by init across all families, sorted once parsing ends by
     * Device.compareTo, which uses case-sensitive name order; getDevices() hands out this list
     * itself.
     */
    private List<Device>            devices = null;
    private List<String>            deviceNames = null;  // same content as devices, but as strings
    
    /**
     * Optional path of the device support document. It is set only by getInstance(String), on the
     * call that creates the instance, and is read by init and getToolSupportInputStream, which use
     * the locator while it is null.
     */
    static String Path = null;

    // tool support

    public enum ToolSupport {
        /**
         * The string table below maps only to RED, ALPHA, YELLOW and GREEN; the other constants
         * are never produced by this class's parsing.
         */
        THIRD_PARTY_OK,
        GREEN,
        GREENRED,
        GREENYELLOW,
        GREENALPHA,
        GREENGREEN,
        YELLOW,
        YELLOWRED,
        YELLOWYELLOW,
        YELLOWALPHA,
        YELLOWGREEN,
        ALPHA,
        ALPHARED,
        ALPHAYELLOW,
        ALPHAALPHA,
        ALPHAGREEN,
        RED,
        REDRED,
        REDYELLOW,
        REDALPHA,
        REDGREEN;
        /**
         * Only ALPHA and RED report false; every other constant reports true, compound ones such
         * as REDRED or ALPHAGREEN included. Through the string table, "no", "red", "alpha" and
         * "hidden" therefore count as unsupported, and "beta", "yellow", "yes" and "green" count
         * as supported.
         */
        public boolean isSupported() {
            boolean res = true;
            if ((this == ToolSupport.ALPHA)||(this == ToolSupport.RED)) {
                res = false;
            }
            return res;
        }
    }

    /**
     * Maps the level strings found in support and hdrstate attributes to ToolSupport. Lookups are
     * case-sensitive, so "Yes" matches nothing and callers treat it as an unknown level.
     */
    private Map<String, ToolSupport> fromToolStringToToolSupport = new HashMap<String, ToolSupport>() {{
        put("no", ToolSupport.RED); // "no" means RED, i.e. not supported
        put("alpha", ToolSupport.ALPHA);
        put("beta", ToolSupport.YELLOW);
        put("yes", ToolSupport.GREEN);
        put("red", ToolSupport.RED);
        put("hidden", ToolSupport.ALPHA);
        put("yellow", ToolSupport.YELLOW);
        put("green", ToolSupport.GREEN);
    }};

    // families

    private Map<String, FamilyDefinitions.Family> fromFamilyStringToFamilyEnum = new HashMap<String, FamilyDefinitions.Family>() {{
        // The family strings accepted in family attributes; any other string except "17x" makes
        // init throw. Each enum value appears once, so the reverse lookup below finds at most one
        // key, and getAllFamilies yields nine families.
        put("HCS", FamilyDefinitions.Family.HCS);
        put("16x", FamilyDefinitions.Family.Midrange);
        put("16c5x", FamilyDefinitions.Family.Baseline);
        put("18x", FamilyDefinitions.Family.PIC18);
        put("30x", FamilyDefinitions.Family.DSPIC30);
        put("24x", FamilyDefinitions.Family.PIC24);
        put("33x", FamilyDefinitions.Family.DSPIC33);
        put("32x", FamilyDefinitions.Family.PIC32);
        put("SEE", FamilyDefinitions.Family.SEE);
    }};

    // reverse look-up; returns the last matching family string, or null
    private String getFamilyStringFromFamily(FamilyDefinitions.Family family) {
        // A linear scan over the nine entries. It gives null only for a family that no key maps
        // to, which getDeviceNamesInFamily's log message then prints as "null".
        String res = null;
        for (Map.Entry<String, FamilyDefinitions.Family> entry : fromFamilyStringToFamilyEnum.entrySet()) {
            if (entry.getValue().equals(family)) {
                res = entry.getKey();
            }
        }
        return res;
    }
    
    // devices
    
    public class Device implements Comparable  {
        /**
         * One device as read from the device support document. Device and the other nested classes
         * are inner classes, so each instance is tied to the DeviceSupport that built it. Its
         * header and board lists start empty, and only init appends to them, in document order.
         */
        private String                  name;
        private FamilyDefinitions.Family family;
        private String                  compilerVersionBeta;
        private String                  compilerVersionRelease;
        /**
         * Maps tool attribute names to support levels, built from the device's support element.
         * The map is empty, not null, when that element is missing or all of its values are
         * unknown.
         */
        private Map<String, ToolSupport> fromToolToSupport = null;
        private List<HeaderInfoPerDevice>        listOfHeaderInfos = null;
        private List<PluginBoardInfoPerDevice>   listOfPluginBoardInfos = null;
        private boolean                 isDeprecated = false; // set from the optional mp:deprecated attribute

        /**
         * Called only by init, which sets isDeprecated afterwards; the lists are created here so
         * the add methods never meet null.
         */
        Device(
                String name, 
                FamilyDefinitions.Family family, 
                String compilerVersionBeta,
                String compilerVersionRelease,
                Map<String, ToolSupport> fromToolToSupport) {
            this.name = name;
            this.family = family;
            this.compilerVersionBeta = compilerVersionBeta;
            this.compilerVersionRelease = compilerVersionRelease;
            this.fromToolToSupport = fromToolToSupport;
            listOfHeaderInfos = new ArrayList<HeaderInfoPerDevice>();
            listOfPluginBoardInfos = new ArrayList<PluginBoardInfoPerDevice>();
        }
        
        public void addHeaderInfo(HeaderInfoPerDevice header) {
            listOfHeaderInfos.add(header);
        }
        
        public void addPluginBoardInfo(PluginBoardInfoPerDevice pluginboard) {
            listOfPluginBoardInfos.add(pluginboard);
        }
        
        public FamilyDefinitions.Family getFamily() {
            return family;
        }
        
        public Map<String, ToolSupport> getFromToolToSupport() {
            return fromToolToSupport;
        }

        public String getName() {
            return name;
        }
        
        public String getCompilerVersionBeta() {
            return compilerVersionBeta;
        }

        public String getCompilerVersionRelease() {
            return compilerVersionRelease;
        }

        /**
         * False unless the device file marks the device deprecated="true".
         */
        public boolean getIsDeprecated() {
            return isDeprecated;
        }

        /**
         * Returns null, not an empty array, when no header entry named this device; otherwise it
         * returns the header names in the order the entries were attached.
         */
        public String[] getHeaderNames() {
            String res[] = null;
            if (listOfHeaderInfos.size() > 0) {
                res = new String[listOfHeaderInfos.size()];
                int index = 0;
                for(HeaderInfoPerDevice hi : listOfHeaderInfos) {
                    res[index++] = hi.getHeader().getName();
                }
            }
            return res;
        }
        
        /**
         * Returns the device's own list rather than a copy, so a caller's changes are seen by
         * every later query.
         */
        public List<HeaderInfoPerDevice> getHeaderInfoList() {
            return listOfHeaderInfos;
        }


        /**
         * Same shape as getHeaderNames: null when no boards are attached, otherwise one name per
         * attached entry. A board listed both under "*" and under the device's own name therefore
         * appears twice.
         */
        public String[] getPluginBoardNames() {
            String res[] = null;
            if (listOfPluginBoardInfos.size() > 0) {
                res = new String[listOfPluginBoardInfos.size()];
                int index = 0;
                for(PluginBoardInfoPerDevice pbi : listOfPluginBoardInfos) {
                    res[index++] = pbi.getPluginBoard().getName();
                }
            }
            return res;
        }
        
        /**
         * Returns the attached board objects themselves, or null when none are attached.
         */
        public PluginBoard[] getPluginBoards() {
            PluginBoard res[] = null;
            if (listOfPluginBoardInfos.size() > 0) {
                res = new PluginBoard[listOfPluginBoardInfos.size()];
                int index = 0;
                for(PluginBoardInfoPerDevice pbi : listOfPluginBoardInfos) {
                    res[index++] = pbi.getPluginBoard();
                }
            }
            return res;
        }
        
        public List<PluginBoardInfoPerDevice> getPluginBoardList() {
            return listOfPluginBoardInfos;
        }


        /**
         * Orders by name with String.compareTo, which is case-sensitive (uppercase before
         * lowercase), while getDeviceFromDeviceName matches names ignoring case. A non-Device
         * argument throws ClassCastException.
         */
        @Override
        public int compareTo(Object o) {
            int res = -1;
            String n = getName();
            Device other = (Device)o;
            return n.compareTo(other.getName());
        }
    }
    
    /**
     * One debug header from the header document's ICD element, shared by every HeaderInfoPerDevice
     * built from that element; each number is what Long.decode read, or 0 when the attribute is
     * absent.
     */
    public class Header {
        private String      name;
        private String      optionalRequired;
        private String      debugEngine;
        private long        devId;
        private long        devSelAddr;
        private long        startAddr;
        private long        endAddr;
        /**
         * Header-wide support level from the hdrstate attribute; null when absent or unrecognised.
         * HeaderInfoPerDevice.getSupport prefers it over the per-device level.
         */
        private ToolSupport support;

        public Header(String name, String optionalRequired,
                String debugEngine, long devId, long devSelAddr, 
                long startAddr, long endAddr,
                ToolSupport support){
            this.name = name;
            this.optionalRequired = optionalRequired;
            this.debugEngine = debugEngine;
            this.devId = devId;
            this.devSelAddr = devSelAddr;
            this.support = support;
            this.startAddr = startAddr;
            this.endAddr = endAddr;
            // Stores the end address as exclusive. With emulstartaddr 0x100 and emulendaddr 0x1FF
            // (511), the end becomes 512, so getEmulationRegsRange returns (256, 512). An end of
            // 0, including an absent attribute, stays 0.
            if (this.endAddr != 0L) {
                this.endAddr += 1;
            }
        }
        public String getName() {
            return name;
        }
        
        public String getDebugEngine() {
            return debugEngine;
        }
        
        public long getDevId() {
            return devId;
        }

        public long getDevSelAddr() {
            return devSelAddr;
        }

        public String getOptionalRequired() {
            return optionalRequired;
        }

        public ToolSupport getToolSupport() {
            return support;
        }
        
        /**
         * Builds a new Pair on each call from the start and the already incremented end.
         */
        public Pair<Long, Long> getEmulationRegsRange() {
            return new Pair<Long, Long>(startAddr, endAddr);
        }
    }
    
    /**
     * Links a device to one Header and carries the device's own select value, support level and
     * usage string, taken from its Device child element.
     */
    public class HeaderInfoPerDevice {
        private long            devSelVal;
        private ToolSupport     support;
        private Header          header;
        private String          optionalRequired;
        
        /**
         * hdruse arrives already resolved by init: the device element's hdruse, or the header's
         * own when the device gives none.
         */
        public HeaderInfoPerDevice(long devSelVal, ToolSupport support, Header header, String hdruse) {
            this.devSelVal = devSelVal;
            this.support = support;
            this.header = header;
            this.optionalRequired = hdruse;
        }
        
        public long getDevSelVal() {
            return devSelVal;
        }
        
        /**
         * Header-level support wins whenever the header has one: header hdrstate "beta" with
         * device hdrstate "no" gives YELLOW. The device's level is used only when the header has
         * none, and the result is null when neither string was recognised.
         */
        public ToolSupport getSupport() {
            ToolSupport res = header.getToolSupport();
            if (res == null) {
                res = support;
            }
            return res;
        }
        
        public String getOptionalRequired() {
            return optionalRequired;
        }

        public Header getHeader() {
            return header;
        }        
    }

    /**
     * A board name and display name. init builds a fresh instance for each device it attaches a
     * board to; equals is not overridden, so two boards with the same name are still distinct
     * objects.
     */
    public class PluginBoard {
        private String name;
        private String displayName;
        public PluginBoard(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }
        public String getName() {
            return name;
        }
        public String getDisplayName() {
            return displayName;
        }
        @Override
        public String toString() {
            // Lists of boards show the display name; init defaults a missing displayname attribute
            // to an empty string.
            return getDisplayName();
        }
    }
    
    /**
     * Wraps one board attached to a device.
     */
    public class PluginBoardInfoPerDevice {
        private PluginBoard pluginboard;

        public PluginBoardInfoPerDevice(PluginBoard pluginboard) {
            this.pluginboard = pluginboard;
        }
        
        public PluginBoard getPluginBoard() {
            return pluginboard;
        }
    }
    
    // Singleton via accessor

    public static DeviceSupport getInstance() throws DeviceSupportException {
        // The instance is stored before init runs. init reads the document that
        // MplabSupportLocator finds, unless an earlier getInstance(String) set Path.
        if (theOne == null) {
            theOne = new DeviceSupport();
            theOne.init();
        }
        return theOne;
    }
    
    /**
     * Path is recorded only on the call that creates the instance. Once an instance exists, the
     * argument is ignored and the existing catalogue is returned, whatever document it was built
     * from.
     */
    public static DeviceSupport getInstance(String filePath) throws DeviceSupportException {
        if (theOne == null){
            theOne = new DeviceSupport();
            Path = filePath;
            theOne.init();
        }
        return theOne;
    }
    


    /**
     * Returns null for any string absent from the table, including null and differently cased
     * strings; the caller logs that tool and leaves it out.
     */
    private ToolSupport toolSupportFromString(String color) {
        ToolSupport res = null;
        if (fromToolStringToToolSupport.keySet().contains(color)) {
            res = fromToolStringToToolSupport.get(color);
        }
        return res;
    }
    
    
    /**
     * Reads the three documents strictly in order. Devices come first because the header and
     * plugin board phases only attach data to devices already in devices. A missing document,
     * root, family name, known family string or device name throws DeviceSupportException, while
     * bad support levels in the device document are only logged.
     */
    void init() throws DeviceSupportException {
        try {
            Logger.getLogger(DeviceSupport.class.getName()).log(Level.FINE, "DeviceSupport::init, entry");
            Logger.getLogger(DeviceSupport.class.getName()).log(Level.FINE, "DeviceSupport::init, looking for mplab.deviceSupport");
            
            MplabSupportLocator locator = new MplabSupportLocator();
            DeviceDendron utilDevice = new DeviceDendron();
            Document deviceSupportDocument;
            // Path, when set, names the device support file directly; otherwise the locator finds
            // it.
            if(Path == null){
                deviceSupportDocument = DocumentIndex.openDoc(locator);
            }else{
                deviceSupportDocument = DocumentIndex.openDoc(Path);
            }
            // A device support document that cannot be opened, or that has no root element, stops
            // init before any list is created.
            if (deviceSupportDocument == null) {
                Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, could not find  " + locator.getFileName());
                throw new DeviceSupportException("DeviceSupport::init, could not locate " + locator.getFileName());
            }
            Element root = deviceSupportDocument.getDocumentElement();
            if (root == null) {
                Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, could not get root of  " + locator.getFileName());
                throw new DeviceSupportException("DeviceSupport::init, could not get root of " + locator.getFileName());
            }
            Logger.getLogger(DeviceSupport.class.getName()).log(Level.FINE, "DeviceSupport::init, looking for all families");
            List<Node> familyNodes = utilDevice.children(root, new DeviceDendron.SpecificNodePredicate("family"));
            fromFamilyToDevices = new HashMap<FamilyDefinitions.Family, String[]>();
            devices = new ArrayList<Device>();
            deviceNames = new ArrayList<String>();
            for (Node famNode : familyNodes) {
                String familyName = utilDevice.get(famNode, "family");
                if (familyName == null) {
                    Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, missing family name");
                    throw new DeviceSupportException("DeviceSupport::init, missing family name");
                } if (familyName.equalsIgnoreCase("17x")) { // skip "17x"
                    continue;
                } else {
                    // This lookup is case-sensitive, unlike the "17x" test, so a string such as
                    // "16X" aborts init.
                    FamilyDefinitions.Family fam = fromFamilyStringToFamilyEnum.get(familyName);
                    if (fam == null) {
                        Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, unknown family "+familyName);
                        throw new DeviceSupportException("DeviceSupport::init, unknown family "+familyName);
                    } else {
                        List<Node> deviceNodesInThisFamily = utilDevice.children(famNode, new DeviceDendron.SpecificNodePredicate("device"));
                        // collect the excluded devices first, then remove them from the list
                        List<Node> devicesToRemove = new LinkedList<Node>();
                        // Removing inside this index loop would skip the element after each
                        // removal. A device counts as excluded when its excludedfrom attribute is
                        // "X" in either case, and List.remove(Object) then drops that node.
                        for (int deviceIndex = 0; deviceIndex < deviceNodesInThisFamily.size(); deviceIndex++) {
                            Node dev = deviceNodesInThisFamily.get(deviceIndex);
                            String strExcludedFrom = utilDevice.getElse(dev, "excludedfrom", "");
                            if ("X".equalsIgnoreCase(strExcludedFrom)) {
                                devicesToRemove.add(dev);
                            }
                        }
                        for(int deviceIndex = 0; deviceIndex < devicesToRemove.size(); deviceIndex++){
                            deviceNodesInThisFamily.remove(devicesToRemove.get(deviceIndex));
                        }
                        // Sized after removal, so array slot i matches list position i in the loop
                        // below.
                        String devicesForThisFamily[] = new String[deviceNodesInThisFamily.size()];
                        for (int deviceIndex = 0; deviceIndex < deviceNodesInThisFamily.size(); deviceIndex++) {
                            Node dev = deviceNodesInThisFamily.get(deviceIndex);
                            String devName = utilDevice.getElse(dev, "name", "");
                            Logger.getLogger(DeviceSupport.class.getName()).log(Level.FINE, "DeviceSupport::init, working on "+devName);
                            // An empty or absent name attribute aborts init. This keeps empty
                            // names out of devices, so later lookups of an empty name find
                            // nothing.
                            if (devName.length() == 0) {
                                Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, found device with no name");
                                throw new DeviceSupportException("DeviceSupport::init, found device with no name");
                            } else {
                                devicesForThisFamily[deviceIndex] = devName;
                                // A device without a support element is still recorded, with an
                                // empty map, so getDevices() lists it but getDevices(tool) never
                                // does.
                                Node lights = utilDevice.first(dev, new DeviceDendron.SpecificNodePredicate("support"));
                                Map<String, ToolSupport> fromToolToSupport = new HashMap<String, ToolSupport>();
                                if (lights == null) {
                                    Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, no support found for "+devName);
                                } else {
                                    NamedNodeMap attrs = lights.getAttributes();
                                    for (int attrIndex = 0; attrIndex < attrs.getLength(); attrIndex++) {
                                        Node attr = attrs.item(attrIndex);
                                        // Each attribute of the support element names a tool by
                                        // its local name; an unknown level string drops only that
                                        // tool.
                                        String toolName = attr.getLocalName();
                                        String toolColor = attr.getNodeValue();
                                        ToolSupport support = toolSupportFromString(toolColor);
                                        if (support == null) {
                                            Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, unknown support level "+ toolColor+" for device "+devName);
                                        } else {
                                            fromToolToSupport.put(toolName, support);
                                        }
                                    }
                                }
                                // Find compilerVersion value
                                Node compilerNode = utilDevice.first(dev, new DeviceDendron.SpecificNodePredicate("mc"));
                                // Both versions stay null when there is no mc child; an mc child
                                // without betaver or relver gives empty strings instead.
                                String compilerVersionBeta = null, compilerVersionRelease = null;
                                if (compilerNode != null) {
                                    compilerVersionBeta = utilDevice.getElse(compilerNode, "betaver", "");
                                    compilerVersionRelease = utilDevice.getElse(compilerNode, "relver", "");
                                }
                                
                                Device aDevice = new Device(devName, fam, compilerVersionBeta, compilerVersionRelease, fromToolToSupport);
                                // Only "true", in any case, marks a device deprecated; absent or
                                // other values leave it false. The field is set directly because
                                // the constructor has no parameter for it.
                                aDevice.isDeprecated = "true".equalsIgnoreCase(utilDevice.getElse(dev, "deprecated", ""));
                                devices.add(aDevice);
                                
                                // Get DeviceNames
                                deviceNames.add(devName);
                            }
                        }
                        // Stored after the whole family is read; a family whose devices were all
                        // excluded still gets an entry, with an empty array.
                        fromFamilyToDevices.put(fam, devicesForThisFamily);
                    }
                }
            }
            deviceSupportDocument = null;
            root = null;
            // Sorting here gives getDevices and getDevices(tool) their name order. It also makes
            // the "*" plugin board expansion below visit devices in that order.
            Collections.sort(devices);
            Collections.sort(deviceNames);
            
            // initialize the headerInfosPerDevice()
            
            HeaderLocator headerLocator = new HeaderLocator();
            // The header and plugin board documents are always found through their locators; Path
            // affects only the device support document.
            Document headerDocument = DocumentIndex.openDoc(headerLocator);
            if (headerDocument == null) {
                Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, could not find  " + headerLocator.getFileName());
                throw new DeviceSupportException("DeviceSupport::init, could not locate " + headerLocator.getFileName());
            }
            HeaderDendron utilHeader = new HeaderDendron();
            Node rootHeader = headerDocument.getDocumentElement();
            if (rootHeader == null) {
                Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, could not get root of  " + headerLocator.getFileName());
                throw new DeviceSupportException("DeviceSupport::init, could not get root of " + headerLocator.getFileName());
            }
            // Only Header elements under the first ICD child of the root are read; a missing ICD
            // element aborts init.
            Node icd = utilHeader.first(rootHeader, new HeaderDendron.SpecificNodePredicate("ICD"));
            if (icd == null) {
                Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, could not get ICD element in  " + headerLocator.getFileName());
                throw new DeviceSupportException("DeviceSupport::init, could not get ICD element in  " + headerLocator.getFileName());
            }
            List<Node> headerNodes = utilHeader.children(icd, new HeaderDendron.SpecificNodePredicate("Header"));
            for (Node headerNode : headerNodes) {
                String hName="";
                String hHdrUser="";
                String hDbgEng="";
                long hDevStartAddr=0, hDevEndAddr=0;
                long hDevID = 0, hDevSelAddr = 0;
                ToolSupport hHdrToolSupport = null;
                // Each attribute is optional and keeps its default when absent: empty strings,
                // zero numbers and null support. Long.decode accepts decimal, 0x or # hexadecimal
                // and leading-zero octal, so "0x1F" gives 31. A malformed number throws
                // NumberFormatException, which none of the catch clauses below handle.
                if (headerNode != null && headerNode.hasAttributes()) {
                    if (headerNode.getAttributes().getNamedItem("name") != null)
                        hName = headerNode.getAttributes().getNamedItem("name").getNodeValue();
                    if (headerNode.getAttributes().getNamedItem("hdruse") != null)
                        hHdrUser = headerNode.getAttributes().getNamedItem("hdruse").getNodeValue();
                    if (headerNode.getAttributes().getNamedItem("dbgeng") != null)
                        hDbgEng = headerNode.getAttributes().getNamedItem("dbgeng").getNodeValue();
                    if (headerNode.getAttributes().getNamedItem("devid") != null)
                        hDevID = Long.decode(headerNode.getAttributes().getNamedItem("devid").getNodeValue());
                    if (headerNode.getAttributes().getNamedItem("devseladdr") != null)
                        hDevSelAddr = Long.decode(headerNode.getAttributes().getNamedItem("devseladdr").getNodeValue());
                    if (headerNode.getAttributes().getNamedItem("emulstartaddr") != null)
                        hDevStartAddr = Long.decode(headerNode.getAttributes().getNamedItem("emulstartaddr").getNodeValue());
                    if (headerNode.getAttributes().getNamedItem("emulendaddr") != null)
                        hDevEndAddr = Long.decode(headerNode.getAttributes().getNamedItem("emulendaddr").getNodeValue());
                    if (headerNode.getAttributes().getNamedItem("hdrstate") != null) {
                        String hHdrState = headerNode.getAttributes().getNamedItem("hdrstate").getNodeValue();
                        // An unknown header-wide hdrstate is logged and left null, so the
                        // per-device levels decide for this header.
                        if (fromToolStringToToolSupport.containsKey(hHdrState)) 
                            hHdrToolSupport = fromToolStringToToolSupport.get(hHdrState);
                        else Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, invalid hdrstate value "+hHdrState);
                    }
                }
                // One Header object is shared by every device entry beneath this element.
                Header header = new Header(hName, hHdrUser, hDbgEng, hDevID, hDevSelAddr, hDevStartAddr, hDevEndAddr, hHdrToolSupport);
                
                List<Node> devicesSupported = utilHeader.children(headerNode, new HeaderDendron.SpecificNodePredicate("Device"));
                for (Node devSupported: devicesSupported) {
                    
                    String devName = "";
                    // A device element without hdrstate defaults to "no", which maps to RED, so
                    // its own level counts as unsupported unless the header supplies one.
                    String supportString = "no";
                    long devSelVal = 0;
                    String hdruse = "";
                    
                    if (devSupported != null && devSupported.hasAttributes()) {
                        if (devSupported.getAttributes().getNamedItem("name") != null)
                            devName = devSupported.getAttributes().getNamedItem("name").getNodeValue();
                        if (devSupported.getAttributes().getNamedItem("hdrstate") != null)
                            supportString = devSupported.getAttributes().getNamedItem("hdrstate").getNodeValue();
                        if (devSupported.getAttributes().getNamedItem("devselval") != null)
                            devSelVal = Long.decode(devSupported.getAttributes().getNamedItem("devselval").getNodeValue());
                        if (devSupported.getAttributes().getNamedItem("hdruse") != null)
                            hdruse = devSupported.getAttributes().getNamedItem("hdruse").getNodeValue();
                    } 
                    if (devName == null) {
                        Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, in MPHeader, found device with no name");
                        continue;
                    } 
                    
                    // Name matching ignores case, so a header entry for "abc1" reaches a device
                    // named "ABC1".
                    Device aDev = getDeviceFromDeviceName(devName);
                    if (aDev == null) {
                        // devices unknown to this installation are skipped
                        continue;
                    }
                    
                    // An unrecognised device hdrstate yields null here without being logged;
                    // HeaderInfoPerDevice.getSupport decides how a null level resolves.
                    ToolSupport headerSupport = fromToolStringToToolSupport.get(supportString);
                    // The device's own hdruse wins when non-empty; otherwise the header's hdruse
                    // is used, itself empty when absent.
                    HeaderInfoPerDevice headerInfo = new HeaderInfoPerDevice(devSelVal, headerSupport, header, !hdruse.isEmpty()? hdruse : hHdrUser);
                    aDev.addHeaderInfo(headerInfo);
                }
            }
            
			// initialize the pluginboardInfosPerDevice
            
            PluginBoardLocator pluginboardLocator = new PluginBoardLocator();
            Document pluginboardDocument = DocumentIndex.openDoc(pluginboardLocator);
            if (pluginboardDocument == null) {
                Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, could not find  " + pluginboardLocator.getFileName());
                throw new DeviceSupportException("DeviceSupport::init, could not locate " + pluginboardLocator.getFileName());
            }
            PluginBoardDendron utilPluginBoard = new PluginBoardDendron();
            Node rootPluginBoard = pluginboardDocument.getDocumentElement();
            if (rootPluginBoard == null) {
                Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, could not get root of  " + pluginboardLocator.getFileName());
                throw new DeviceSupportException("DeviceSupport::init, could not get root of " + pluginboardLocator.getFileName());
            }
            // Only device elements directly under the root are read, each listing its boards as
            // board children.
            List<Node> deviceNodes = utilPluginBoard.children(rootPluginBoard, new HeaderDendron.SpecificNodePredicate("device"));
            for (Node deviceNode : deviceNodes) {
                String devName="";
                // A device element with no attributes is skipped. One that has attributes but no
                // name keeps the empty name, which matches no device, so its boards are dropped.
                if (deviceNode != null && deviceNode.hasAttributes()) {
                    if (deviceNode.getAttributes().getNamedItem("name") != null) {
                        devName = deviceNode.getAttributes().getNamedItem("name").getNodeValue();
                    }
                    
                    ArrayList<String> pluginboardDevices = new ArrayList<String>();
                    
                    // "*" applies the boards to every known device
                    if ("*".equalsIgnoreCase(devName)) {
                        // The sorted deviceNames list is copied, and each device then receives its
                        // own PluginBoard instances for every board.
                        pluginboardDevices.addAll(deviceNames);
                    } else {
                        pluginboardDevices.add(devName);
                    }
                    
                    for (String pluginboardDevicename : pluginboardDevices) {
                    
                        // Board children are re-read for each target device, and
                        // getDeviceFromDeviceName runs once per board, so a "*" entry costs one
                        // linear lookup per device per board.
                        List<Node> pluginboardNodes = utilPluginBoard.children(deviceNode, new PluginBoardDendron.SpecificNodePredicate("board"));
                        for (Node pluginboardNode : pluginboardNodes) {
                            String pluginboardName="", pluginboardDisplayName="";

                            // name and displayname default to empty strings when absent.
                            if (pluginboardNode.getAttributes().getNamedItem("name") != null)
                                pluginboardName = pluginboardNode.getAttributes().getNamedItem("name").getNodeValue();
                            if (pluginboardNode.getAttributes().getNamedItem("displayname") != null)
                                pluginboardDisplayName = pluginboardNode.getAttributes().getNamedItem("displayname").getNodeValue();

                            Device aDev = getDeviceFromDeviceName(pluginboardDevicename);
                            if (aDev == null) {
                                // devices unknown to this installation are skipped
                                continue;
                            }

                            PluginBoard pluginboard = new PluginBoard(pluginboardName, pluginboardDisplayName);

                            PluginBoardInfoPerDevice pluginboardInfo = new PluginBoardInfoPerDevice(pluginboard);
                            aDev.addPluginBoardInfo(pluginboardInfo);
                        }
                    }
                }
            }

        } catch (SAXException ex) {
            // Each of the three checked parse and I/O failures is rethrown as
            // DeviceSupportException carrying only the original message text.
            Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, exception "+ex.getMessage());
            throw new DeviceSupportException("DeviceSupport::init, exception "+ex.getMessage());
        } catch (IOException ex) {
            Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, exception "+ex.getMessage());
            throw new DeviceSupportException("DeviceSupport::init, exception "+ex.getMessage());
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(DeviceSupport.class.getName()).log(Level.SEVERE, "DeviceSupport::init, exception "+ex.getMessage());
            throw new DeviceSupportException("DeviceSupport::init, exception "+ex.getMessage());
        }
    }
    
    
    /**
     * Returns the live sorted list built by init, not a copy.
     */
    public List<Device> getDevices() {
        return devices;
    }
    
    /**
     * The devices (sorted by name) whose support element gives the named tool (an attribute such
     * as "ipe") a supported level; a device with no entry for the tool is left out.
     */
    public List<Device> getDevices(String tool) {
        List<Device> res = new ArrayList<Device>();
        for (Device dev : devices) {
            ToolSupport support = dev.getFromToolToSupport().get(tool);
            if (support != null && support.isSupported()) {
                res.add(dev);
            }
        }
        return res;
    }

    /**
     * Builds a fresh array from devices. devices is already sorted in the same String order, so
     * the extra sort leaves the order unchanged.
     */
    public String[] getDeviceNames() {
        String[] res = new String[devices.size()];
        int index = 0;
        for (Device dev: devices)
            res[index++] = dev.getName();
        if (res != null && res.length > 1) {
            Arrays.sort(res);
        }
        return res;
    }
    
    /**
     * Collects the enum values of the family string table and sorts them with Arrays.sort, which
     * orders enum constants by declaration order. The result does not depend on what is installed.
     */
    public List<FamilyDefinitions.Family> getAllFamilies() {
        List<FamilyDefinitions.Family> result = new ArrayList<FamilyDefinitions.Family>();
        for (FamilyDefinitions.Family family : fromFamilyStringToFamilyEnum.values()) {
            result.add(family);
        }
        if (result == null || result.isEmpty()) {
            return result;
        } else {
            Object[] familyObjects = result.toArray();
            Arrays.sort(familyObjects);
            result.clear();
            for (Object o : familyObjects) {
                if (o instanceof FamilyDefinitions.Family) {
                    result.add((FamilyDefinitions.Family) o);
                }
            }
            return result;
        }
    }
    
    /**
     * The families to offer in a family list: those with at least one installed device, in the
     * enum's declaration order.
     */
    public List<FamilyDefinitions.Family> getAllFamiliesForDisplay() {
        List<FamilyDefinitions.Family> result = new ArrayList<FamilyDefinitions.Family>();
        for (FamilyDefinitions.Family family : getAllFamilies()) {
            // A family mapped to an empty array, for example one whose devices all carried
            // excludedfrom "X", is left out here, although getInstalledFamilies lists it.
            String[] names = fromFamilyToDevices.get(family);
            if (names != null && names.length > 0) {
                result.add(family);
            }
        }
        return result;
    }

    /**
     * Returns the keys of the family string table in HashMap iteration order, which is not sorted.
     * All nine strings are returned whether or not devices of that family are installed.
     */
    public String[] getAllFamilyNames() {
        String[] res = new String[fromFamilyStringToFamilyEnum.size()];
        int index = 0;
        for (String f: fromFamilyStringToFamilyEnum.keySet())
            res[index++] = f;
        return res;
    }

    /**
     * A new list of the families that had a family element in the device document, in HashMap
     * order. It includes families whose name arrays are empty and never includes "17x".
     */
    public List<FamilyDefinitions.Family> getInstalledFamilies() {
        return new ArrayList<FamilyDefinitions.Family>(fromFamilyToDevices.keySet());
    }
    
    /**
     * Maps each installed family back to its string through the reverse lookup, so the result
     * follows the same unspecified order as getInstalledFamilies.
     */
    public String[] getInstalledFamilyNames() {
        List<FamilyDefinitions.Family> fams = getInstalledFamilies();
        String[] res = new String[fams.size()];
        int index = 0;
        for (FamilyDefinitions.Family f : fams)
            res[index++] = getFamilyStringFromFamily(f);
        return res;
    }


    /**
     * A linear, case-insensitive scan that returns the first match in sorted order, or null. A
     * null name never matches, since equalsIgnoreCase(null) is false.
     */
    public Device getDeviceFromDeviceName(String name) {
        Device res = null;
        for (Device dev: devices) {
            if (dev.getName().equalsIgnoreCase(name)) {
                res = dev;
                break;
            }
        }
        return res;
    }
    
    public String[] getDeviceNamesInFamily(FamilyDefinitions.Family fam) {
        String[] res = null;
        // Returns the array stored in fromFamilyToDevices itself and sorts it in place, so the
        // stored order changes after the first call and a caller's edits to the array affect later
        // results. Returns null when the family had no family element.
        if (fromFamilyToDevices.containsKey(fam)) {
            res = fromFamilyToDevices.get(fam);
        } else {
            Logger.getLogger(DeviceSupport.class.getName()).log(Level.INFO, "DeviceSupport::getDevicesNamesInFamily, looking up family " + getFamilyStringFromFamily(fam) + ", but no device of that family exists in this installation");
        }
        if (res != null && res.length > 1) {
            Arrays.sort(res);
        }
        return res;
    }


    /**
     * The sorted names of the devices of a family that the named tool supports (see
     * {@link #getDevices(String)}); an empty array when there are none.
     */
    public String[] getDeviceNamesInFamily(FamilyDefinitions.Family fam, String tool) {
        // getDevices(tool) keeps the sorted order of devices, so the names come out sorted without
        // a further sort; enum constants compare exactly by identity.
        List<String> res = new ArrayList<String>();
        for (Device dev : getDevices(tool)) {
            if (dev.getFamily() == fam) {
                res.add(dev.getName());
            }
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     * Null for an unknown name; otherwise the device's live header list, which is empty when no
     * header entry named the device.
     */
    public List<HeaderInfoPerDevice> getHeaderInfoListForDevice(String devName) {
        List<HeaderInfoPerDevice> res = null;
        Device dev = getDeviceFromDeviceName(devName);
        if (dev != null) {
            res = dev.getHeaderInfoList();
        }
        return res;
    }
    
    /**
     * Null for an unknown name; otherwise the device's live board list.
     */
    public List<PluginBoardInfoPerDevice> getPluginBoardInfoListForDevice(String devName) {
        List<PluginBoardInfoPerDevice> res = null;
        Device dev = getDeviceFromDeviceName(devName);
        if (dev != null) {
            res = dev.getPluginBoardList();
        }
        return res;
    }
    
    /**
     * Null in two cases: an unknown device name, or a known device with no boards (see
     * Device.getPluginBoardNames).
     */
    public String[] getPluginBoardNamesForDevice(String devName) {
        String[] res = null;
        Device dev = getDeviceFromDeviceName(devName);
        if (dev != null) {
            res = dev.getPluginBoardNames();
        }
        return res;
    }

    /**
     * Null for an unknown name or for a device with no boards; otherwise the attached board
     * objects.
     */
    public PluginBoard[] getPluginBoardsForDevice(String devName) {
        PluginBoard[] res = null;
        Device dev = getDeviceFromDeviceName(devName);
        if (dev != null) {
            res = dev.getPluginBoards();
        }
        return res;
    }

    /**
     * Performs no lookup and no null check, so a null device throws NullPointerException.
     */
    public List<HeaderInfoPerDevice> getHeaderInfoListForDevice(Device dev) {
        return dev.getHeaderInfoList();
    }
    
    /**
     * Null for an unknown name or for a device that no header entry named.
     */
    public String[] getHeaderNamesForDevice(String devName) {
        String[] res = null;
        Device dev = getDeviceFromDeviceName(devName);
        if (dev != null) {
            res = dev.getHeaderNames();
        }
        return res;
    }

    /**
     * The tool support document (mplab.deviceSupport) as a stream, for the pack manager; null when
     * it is found nowhere.
     */
    public static java.io.InputStream getToolSupportInputStream() {
        // Each call opens a new stream, which the caller must close; a missing file at Path yields
        // null rather than an exception.
        return Path == null ? new MplabSupportLocator().locateDoc() : openFile(Path);
    }

    /**
     * Only FileNotFoundException is turned into null; any other failure to open propagates.
     */
    private static java.io.InputStream openFile(String path) {
        try {
            return new java.io.FileInputStream(path);
        } catch (java.io.FileNotFoundException ex) {
            return null;
        }
    }

    /**
     * Name and version of the IDE, checked against the prerequisites of packs. The version is the
     * Implementation-Version of this jar, "0.0" when the jar has none.
     */
    public static java.util.Optional<Map.Entry<String, String>> getMPLABVersionInfo() {
        // Optional.of means the result is never empty; only the version string varies.
        return java.util.Optional.of(new java.util.AbstractMap.SimpleImmutableEntry<>("MPLAB X IDE", implementationVersion()));
    }

    /**
     * Name and version of the IPE; the version is found as for {@link #getMPLABVersionInfo()}.
     */
    public static java.util.Optional<Map.Entry<String, String>> getMPLABIPEVersionInfo() {
        return java.util.Optional.of(new java.util.AbstractMap.SimpleImmutableEntry<>("MPLAB IPE", implementationVersion()));
    }

    private static String implementationVersion() {
        Package p = DeviceSupport.class.getPackage();
        String v = p == null ? null : p.getImplementationVersion();
        // Surrounding whitespace is trimmed; a missing package, a missing version or a blank
        // version all give "0.0".
        return v == null || v.trim().isEmpty() ? "0.0" : v.trim();
    }

    /**
     * The component class value that selects tool firmware components, used both for the listing
     * and inside each device test.
     */
    private static final String TOOL_FIRMWARE_CCLASS = "ToolFirmware";

    /**
     * The tool packs: every tool firmware component of the installed packs, each with the test of
     * the devices its release supports.
     */
    public List<com.microchip.crownking.mplabinfo.toolpacks.ToolPackSupportInfo> getToolPackSupportInfo() {
        // Queries the pack manager on every call, so the list reflects the packs installed at that
        // moment and nothing is cached here.
        com.microchip.packslib.IPackManager pm = com.microchip.packslib.parsers.PackManager.getInstance();
        List<com.microchip.crownking.mplabinfo.toolpacks.ToolPackSupportInfo> res = new ArrayList<>();
        for (com.microchip.packslib.IComponent c : pm.getComponentsFromAllPackVersions(Collections.singletonList(
                new com.microchip.packslib.FilterCriteria(com.microchip.packslib.FilterAttribute.CCLASS, TOOL_FIRMWARE_CCLASS)))) {
            // The device test is a lambda evaluated at each use. It asks the pack manager for
            // components that match this component's class, Csub and Cversion plus the device
            // name, within the component's own pack context, and reports support when any match is
            // found.
            res.add(new com.microchip.crownking.mplabinfo.toolpacks.ToolPackSupportInfo(c, device -> !pm.getComponentsWithPackContext(Arrays.asList(
                    new com.microchip.packslib.FilterCriteria(com.microchip.packslib.FilterAttribute.CCLASS, TOOL_FIRMWARE_CCLASS),
                    new com.microchip.packslib.FilterCriteria(com.microchip.packslib.FilterAttribute.CSUB, c.getCsub()),
                    new com.microchip.packslib.FilterCriteria(com.microchip.packslib.FilterAttribute.CVERSION, c.getCversion()),
                    new com.microchip.packslib.FilterCriteria(com.microchip.packslib.FilterAttribute.DNAME, device)),
                    Collections.singletonList(c.getPackContext())).isEmpty()));
        }
        return res;
    }

    /**
     * Whether a release (version) of the tool pack for a tool (Csub) is installed.
     */
    public boolean isToolSupportCompatible(String csub, String version) {
        // Rebuilds the full tool pack list on every call. Csub compares ignoring case, the version
        // must match exactly, and a null csub or version yields false.
        return getToolPackSupportInfo().stream()
                .anyMatch(t -> csub != null && csub.equalsIgnoreCase(t.getComponent().getCsub())
                        && version != null && version.equals(t.getComponent().getCversion()));
    }
    

}
