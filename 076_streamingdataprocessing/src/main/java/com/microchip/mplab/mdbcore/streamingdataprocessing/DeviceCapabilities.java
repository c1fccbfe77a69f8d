/*
 * Builds a table of a debug tool's streaming-data capabilities for one target from XML
 * descriptors. The first constructor reads sdmDebuggerMap.xml to find which descriptor file
 * belongs to the tool; the second is given that file name directly. Each descriptor is looked up
 * in the device pack first and, failing that, loaded from the streamingdata.jar resource.
 * setupDeviceCapabilities picks a profile for the header, board or device and fills the format
 * fields and a map of SdmStream entries keyed by stream name. Every query method then scans that
 * map by numeric stream type or by name.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.libs.packmanagerservice.interfaces.Device;
import com.microchip.mplab.libs.toolpacksupport.interfaces.ToolPackRelease;
import com.microchip.mplab.mdbcore.ControlPointMediator.ControlPointMediator;
import com.microchip.mplab.mdbcore.ControlPointMediator.EmulationCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the parsed capabilities; all state is written during construction and only read
 * afterwards.
 */
public class DeviceCapabilities {
    
    // STATE DATA
    private String cProfileName;
    /**
     * Set only when the selected profile's sdm:profilesupported attribute is exactly "yes"
     * (case-sensitive).
     */
    private boolean cProfileSupported;
    /**
     * Stays false unless the profile has an sdm:networkcapable element whose
     * sdm:streamingtraceallowed attribute equals "yes" in any letter case.
     */
    private boolean cNetworkStreamingAllowed= false;
    /**
     * Descriptor name chosen from the debugger map; the constructor that takes a file name leaves
     * it null.
     */
    private String cXMLFileName;
    
    // DATA
    private int cDataCaptureIdUse;
    /**
     * Each *IdUse field is encoded from sdm:iduse as 0 for "default", 1 for "always" and 2 for
     * anything else, including an absent attribute or an absent format element.
     */
    private int cDataCaptureIdSize;
    private int cDataCaptureDataSize;
    
    private int cAppOutIdUse;
    private int cAppOutIdSize;
    private int cAppOutDataSize;

    private int cAppInIdUse;
    private int cAppInIdSize;
    private int cAppInDataSize;
    
    private int cDMAIdUse;
    private int cDMAIdSize;
    private int cDMADataSize;
    
    /**
     * Read from sdm:pcformat; both are 0 when the debugger module has no such element.
     */
    private int cPCSize;
    private int cPCRepSize;
    
    /**
     * Taken from the ControlPointMediator's emulation capabilities; cNumberOfDataBPs is also
     * passed into every SdmStream resource, so it must be set before the XML is parsed.
     */
    private int cNumberOfProgBPs;
    private int cNumberOfDataBPs;
            
    /**
     * Keyed by the sdm:type string of each stream; a later stream element with the same type
     * replaces an earlier one. Empty when no profile was resolved.
     */
    private Map<String,SdmStream> cStreamMap;
    
    /**
     * Resolves the descriptor file for toolName from the debugger map, reads breakpoint limits,
     * parses the descriptor and, for any tool not named "simulator" (case-insensitive), adds or
     * extends the eventrecorder stream. The event recorder step runs after parsing so it can reuse
     * a stream the XML already defined.
     */
    public DeviceCapabilities
    (
     ToolPackRelease toolPackRelease, 
     Device device,
            ControlPointMediator cpm, 
            String toolName, 
            String deviceName, 
            String header, 
            String pboard) {
        Document xmlDoc = null;
        TdcDocumentLocator tdcDocLoc = null;
        // The device pack is consulted only when a Device is given and the pack-reading feature is
        // enabled; otherwise the jar copy is used directly.
        if ((device != null) && MPLABDocumentLocator.isReadingFromDFPFeatureEnabled()) {
            xmlDoc = DefStreamingDataMediator.findDocument(toolPackRelease, device, "sdmDebuggerMap.xml");
        }
        
        // A null result from the pack lookup, whether it was skipped or found nothing, falls back
        // to the copy bundled in streamingdata.jar.
        if (xmlDoc == null) {
            tdcDocLoc = new TdcDocumentLocator("streamingdata.jar", "sdmDebuggerMap.xml");
            xmlDoc = tdcDocLoc.CreateDocument();
        }

        // getDeviceFile can return null when the map has no sdm:mapentry elements, and the
        // substring call below then throws NullPointerException, so the map must hold at least one
        // entry.
        String fileName = getDeviceFile(toolName,xmlDoc);
        cXMLFileName = fileName.substring(0);
        
        // Get Emulation Capabilities
        EmulationCapabilities ec = cpm.getEmulationCapabilities();
        // These limits are needed before setupDeviceCapabilities because each parsed resource
        // receives cNumberOfDataBPs.
        cNumberOfProgBPs = ec.getMaxInstructionBPs();
        cNumberOfDataBPs = ec.getMaxDataBPs();

        // Get XML File
        xmlDoc = null;
        // Same pack-then-jar lookup as for the map, now for the tool-specific descriptor named by
        // fileName.
        if ((device != null) && MPLABDocumentLocator.isReadingFromDFPFeatureEnabled()) {
            xmlDoc = DefStreamingDataMediator.findDocument(toolPackRelease, device, fileName);
        }
        
        if (xmlDoc == null) {
            tdcDocLoc = new TdcDocumentLocator("streamingdata.jar", fileName);
            xmlDoc = tdcDocLoc.CreateDocument();
        }

        // Setup Capabilities
        setupDeviceCapabilities(deviceName,header,pboard,xmlDoc);
        
        // Make sure EventRecorder is added to supported Streams
        if (!toolName.equalsIgnoreCase("simulator")) setupEventRecorderCapabilities(); 
        
    }
    /**
     * Variant for callers that already know the descriptor file: it skips the debugger map, leaves
     * cXMLFileName null and never adds the eventrecorder stream, so only streams present in the
     * XML are reported.
     */
    public DeviceCapabilities(ToolPackRelease toolPackRelease, Device device, ControlPointMediator cpm,String toolName, String deviceName,String header,String pboard,String fileName)
    {
        // Get Emulation Capabilities
        EmulationCapabilities ec=cpm.getEmulationCapabilities();
        // Read before parsing for the same reason as in the other constructor: setResource
        // receives cNumberOfDataBPs.
        cNumberOfProgBPs=ec.getMaxInstructionBPs();
        cNumberOfDataBPs=ec.getMaxDataBPs();

        Document xmlDoc = null;
        TdcDocumentLocator tdcDocLoc = null;
        
        // Get XML File
        if ((device != null) && MPLABDocumentLocator.isReadingFromDFPFeatureEnabled()) {
            // Pack lookup is tried first; the jar resource below is the fallback.
            xmlDoc = DefStreamingDataMediator.findDocument(toolPackRelease, device, fileName);
        }
        
        if (xmlDoc == null) {
            tdcDocLoc = new TdcDocumentLocator("streamingdata.jar", fileName);
            xmlDoc = tdcDocLoc.CreateDocument();
        }

        // If no profile matches, this returns with an empty stream map and all format fields at
        // their defaults.
        setupDeviceCapabilities(deviceName,header,pboard,xmlDoc);
    }
    
    /**
     * Scans sdm:mapentry elements in document order and returns the sdm:filename of the first
     * whose sdm:debuggername equals toolName exactly (case-sensitive). With no match it returns
     * the file name of the last entry; with no entries it returns null. Example: entries (a,
     * fa.xml) and (b, fb.xml) with toolName "c" give fb.xml.
     */
    private String getDeviceFile(String toolName, Document xmlDoc) {
        String filename = null;
        
        Element docEle = xmlDoc.getDocumentElement();
        NodeList nl = docEle.getElementsByTagName("sdm:mapentry");
        if(nl != null && nl.getLength() > 0 ) {
            for(int i = 0 ; i < nl.getLength();i++) {
                Element el = (Element)nl.item(i);
                String debuggername = el.getAttribute("sdm:debuggername");
                filename = el.getAttribute("sdm:filename");
                
                // filename is overwritten on each pass, which is what makes the last entry the
                // fallback when nothing matches.
                if (debuggername.equals(toolName)) return filename; 
    	    }
        }
        return (filename);
    }
    /**
     * Chooses a profile name and then parses that sdm:profiledef. Matching tries header, then
     * pboard, then deviceName, each compared case-insensitively with sdm:devicename on sdm:device
     * elements; only deviceName also accepts the "*" wildcard. A matched element with no
     * sdm:profile attribute yields an empty string rather than null, which stops the later
     * searches and then matches only a profiledef with an empty name.
     */
    private void setupDeviceCapabilities(String deviceName,String header,String pboard,Document xmlDoc)
    {
        // A fresh map per call, so the map is empty even when this returns early for lack of a
        // profile.
        cStreamMap = new HashMap<>();
        String profiledef=null;
        boolean pic32jtagSelected=false;
        Element docEle = xmlDoc.getDocumentElement();
        // The header has the highest priority; a match here skips both the board and device
        // searches.
        if (header!=null && !header.isEmpty())
        {
            NodeList nl = docEle.getElementsByTagName("sdm:device");
            if(nl != null && nl.getLength() > 0 ) {
                for(int i = 0 ; i < nl.getLength();i++) {
                    Element el = (Element)nl.item(i);
                    String devicename = el.getAttribute("sdm:devicename");
                    devicename=devicename.toLowerCase();
                    String dn=header.substring(0);
                    dn=dn.toLowerCase();
                    if (devicename.equals(dn))
                    {
                        profiledef=el.getAttribute("sdm:profile");
                        break;
                    }
                }
            }            
        }
        
        // Board matching runs only when the header found nothing.
        if (pboard!=null && !pboard.isEmpty() && profiledef==null)
        {
            NodeList nl = docEle.getElementsByTagName("sdm:device");
            if(nl != null && nl.getLength() > 0 ) {
                for(int i = 0 ; i < nl.getLength();i++) {
                    Element el = (Element)nl.item(i);
                    String devicename = el.getAttribute("sdm:devicename");
                    devicename=devicename.toLowerCase();
                    String dn=pboard.substring(0);
                    dn=dn.toLowerCase();
                    if (devicename.equals(dn))
                    {
                        // These two board names don't choose a profile; they set a flag so the
                        // device-name search below picks the profile and only "trace" streams are
                        // kept from it.
                        if (devicename.equals("pic32jtag") || devicename.equals("pic32mzjtag") )
                        {
                            pic32jtagSelected=true;
                        }
                        else
                        {
                            profiledef=el.getAttribute("sdm:profile");
                        }
                        break;
                    }
                }
            }
        }
        // Last resort: the first sdm:device in document order that is "*" or equals deviceName
        // wins, so a wildcard placed before a specific entry shadows it. Example: entries "*" then
        // "xyz" with deviceName "xyz" select the "*" profile.
        if (profiledef==null)
        {
        NodeList nl = docEle.getElementsByTagName("sdm:device");
            if(nl != null && nl.getLength() > 0 ) {
                for(int i = 0 ; i < nl.getLength();i++) {
                    Element el = (Element)nl.item(i);
                    String devicename = el.getAttribute("sdm:devicename");
                    devicename=devicename.toLowerCase();
                    String dn=deviceName.substring(0);
                    dn=dn.toLowerCase();
                    if (devicename.equals("*") || devicename.equals(dn))
                    {
                        profiledef=el.getAttribute("sdm:profile");
                        break;
                    }
                }
            }
        }
        // Nothing matched, so every capability keeps its default: stream map empty, sizes 0, flags
        // false, profile name null.
        if (profiledef==null)
        {
            // This is an error condition.
            return;
        }

    	// Only the first sdm:profiledef whose sdm:profilename equals profiledef exactly
    	// (case-sensitive, unlike the device search) is used; the break below stops the scan.
    	NodeList nl = docEle.getElementsByTagName("sdm:profiledef");
        if(nl != null && nl.getLength() > 0 ) {
            for(int i = 0 ; i < nl.getLength();i++) {
                Element el = (Element)nl.item(i);

                String profilename = el.getAttribute("sdm:profilename");
                
                if (profilename.equals(profiledef))
                {
                    cProfileName=profilename.substring(0);
                    cProfileSupported=el.getAttribute("sdm:profilesupported").equals("yes");
                    
                    // getElementsByTagName searches all descendants, so a networkcapable element
                    // nested anywhere under the profile counts; only the first is read.
                    NodeList nnl = el.getElementsByTagName("sdm:networkcapable");
                    if(nnl != null && nnl.getLength() > 0 ) {                
                        Element nne = (Element)nnl.item(0);             //only expecting 1 network element    
                        cNetworkStreamingAllowed = nne.getAttribute("sdm:streamingtraceallowed").toLowerCase().equals("yes");
                    }                        
                    // Only the first debugger module is read. Without one, the format fields keep
                    // their earlier values (0 for a new object) instead of the explicit defaults
                    // used below.
                    NodeList dnl = el.getElementsByTagName("sdm:debuggermodule");
                    if(dnl != null && dnl.getLength() > 0 ) {                
                        Element dne = (Element)dnl.item(0);                 
                        NodeList dcnl = dne.getElementsByTagName("sdm:datacaptureformat");
                        if(dcnl != null && dcnl.getLength() > 0 ) {
                            Element dcne = (Element)dcnl.item(0);
                            String iduse = dcne.getAttribute("sdm:iduse");
                            // Example: iduse="always" gives 1 and iduse="default" gives 0; a
                            // misspelt or missing value gives 2. The size attributes go through
                            // Integer.parseInt, which throws NumberFormatException when an
                            // attribute is missing, because getAttribute then returns an empty
                            // string.
                            cDataCaptureIdUse = iduse.equals("default") ? 0 : iduse.equals("always") ? 1 : 2;
                            cDataCaptureIdSize = Integer.parseInt(dcne.getAttribute("sdm:idsize"));
                            cDataCaptureDataSize = Integer.parseInt(dcne.getAttribute("sdm:datasize"));                            
                        }
                        else
                        {
                            // A missing format element is recorded as id-use 2 with zero sizes,
                            // the same encoding as an unrecognised iduse.
                            cDataCaptureIdUse=2;
                            cDataCaptureIdSize=0;
                            cDataCaptureDataSize=0;
                        }
                            
                        dcnl = dne.getElementsByTagName("sdm:appoutformat");
                        if(dcnl != null && dcnl.getLength() > 0 ) {
                            Element dcne = (Element)dcnl.item(0);
                            String iduse = dcne.getAttribute("sdm:iduse");
                            cAppOutIdUse = iduse.equals("default") ? 0 : iduse.equals("always") ? 1 : 2;
                            cAppOutIdSize = Integer.parseInt(dcne.getAttribute("sdm:idsize"));
                            cAppOutDataSize = Integer.parseInt(dcne.getAttribute("sdm:datasize"));                            
                        }
                        else
                        {
                            cAppOutIdUse=2;
                            cAppOutIdSize=0;
                            cAppOutDataSize=0;
                        }
                            
                        dcnl = dne.getElementsByTagName("sdm:appinformat");
                        if(dcnl != null && dcnl.getLength() > 0 ) {
                            Element dcne = (Element)dcnl.item(0);
                            String iduse = dcne.getAttribute("sdm:iduse");
                            cAppInIdUse = iduse.equals("default") ? 0 : iduse.equals("always") ? 1 : 2;
                            cAppInIdSize = Integer.parseInt(dcne.getAttribute("sdm:idsize"));
                            cAppInDataSize = Integer.parseInt(dcne.getAttribute("sdm:datasize"));                            
                        }
                        else
                        {
                            cAppInIdUse=2;
                            cAppInIdSize=0;
                            cAppInDataSize=0;
                        }
                        
                        dcnl = dne.getElementsByTagName("sdm:dmaformat");
                        if(dcnl != null && dcnl.getLength() > 0 ) {
                            Element dcne = (Element)dcnl.item(0);
                            String iduse = dcne.getAttribute("sdm:iduse");
                            cDMAIdUse = iduse.equals("default") ? 0 : iduse.equals("always") ? 1 : 2;
                            cDMAIdSize = Integer.parseInt(dcne.getAttribute("sdm:idsize"));
                            String dsize = dcne.getAttribute("sdm:datasize");
                            // "variable" is stored as -1, so callers of getDMADataSize must treat
                            // a negative size as variable-length rather than as a byte count.
                            if (dsize.equals("variable"))
                                cDMADataSize = -1;
                            else
                                cDMADataSize = Integer.parseInt(dsize);
                        }
                        else
                        {
                            cDMAIdUse=2;
                            cDMAIdSize=0;
                            cDMADataSize=0;
                        }
                            
                        dcnl = dne.getElementsByTagName("sdm:pcformat");
                        if(dcnl != null && dcnl.getLength() > 0 ) {
                            Element dcne = (Element)dcnl.item(0);
                            cPCSize = Integer.parseInt(dcne.getAttribute("sdm:pcsize"));
                            cPCRepSize = Integer.parseInt(dcne.getAttribute("sdm:pcrepsize"));                            
                        }
                        else
                        {
                            cPCSize=0;
                            cPCRepSize=0;
                        }
                    }
                    // Stream elements are gathered from the whole profile subtree, not only from
                    // the debugger module.
                    NodeList snl = el.getElementsByTagName("sdm:stream");
                    if(snl != null && snl.getLength() > 0 ) {
                        for (int j = 0; j < snl.getLength(); j++) {
                            Element sne = (Element)snl.item(j);
                            String stn = sne.getAttribute("sdm:type");
                            // With one of the pic32 JTAG boards selected only streams typed
                            // "trace" are kept; otherwise every stream is added.
                            if (!pic32jtagSelected || stn.equals("trace"))
                            {
                                SdmStream ts = new SdmStream();
                                ts.setStreamType(stn);
                                String csup=sne.getAttribute("sdm:compilersupport");
                                // A missing or empty sdm:compilersupport is stored as "no".
                                if (csup!=null && csup.length()>0)
                                    ts.setCompilerSupport(csup);
                                else
                                    ts.setCompilerSupport("no");

                                // Each sdm:canuse element adds one resource to the stream; all
                                // attributes are passed through as strings, with an empty string
                                // for any that are absent, and SdmStream interprets them.
                                NodeList cnl = sne.getElementsByTagName("sdm:canuse");
                                if(cnl != null && cnl.getLength() > 0 ) {
                                    for (int k = 0; k < cnl.getLength(); k++) {
                                        Element cne = (Element)cnl.item(k);
                                        ts.setResource(cne.getAttribute("sdm:resource"),cne.getAttribute("sdm:connection"),cne.getAttribute("sdm:decodescheme"),cne.getAttribute("sdm:max"),cNumberOfDataBPs,cne.getAttribute("sdm:default"),cne.getAttribute("sdm:symbolname"),cne.getAttribute("sdm:reversedata"),cne.getAttribute("sdm:interleave"),cne.getAttribute("sdm:collectionscheme"),cne.getAttribute("sdm:stallonfull"),cne.getAttribute("sdm:request"),cne.getAttribute("sdm:supportedwidths"));
                                    }
                                }

                                // Keyed by the type string; a duplicate type overwrites the
                                // earlier entry.
                                cStreamMap.put(stn,ts);
                            }
                        }
                    }
                    // Stops after the first profiledef with the matching name, so later duplicates
                    // are ignored.
                    break;
                }
            }
        }
    }
    /**
     * Makes sure an "eventrecorder" stream exists and gives it a memorybuffertrace resource with
     * fixed settings. If the XML already defined that stream, its other resources and
     * compiler-support setting are kept and this resource is added to it.
     */
    private void setupEventRecorderCapabilities()
    {
        SdmStream ts;
        // Reuses an XML-defined stream so its resources aren't lost; otherwise a new stream is
        // created that needs no compiler support.
        if (cStreamMap.containsKey("eventrecorder"))
        {
            ts=cStreamMap.get("eventrecorder");
        }
        else
        {
            ts = new SdmStream();
            ts.setStreamType("eventrecorder");
            ts.setCompilerSupport("no");
        }
        // The arguments follow the same order as the sdm:canuse attributes passed in
        // setupDeviceCapabilities: resource, connection, decode scheme, max, data breakpoint
        // count, default, symbol name, reverse data, interleave, collection scheme, stall on full,
        // request, supported widths.
        ts.setResource("memorybuffertrace", "12", "memory_buffer", "", cNumberOfDataBPs, "true", "", "", "no", "", "yes", "", "");
        // The put is required for a newly created stream; for an existing one it stores the same
        // object again.
        cStreamMap.put("eventrecorder",ts);        
    }
    public String getProfileName()
    {
        return (cProfileName);
    }

    public boolean isProfileSupported()
    {
        return (cProfileSupported);
    }

    /**
     * Returns 0, 1 or 2 as encoded from sdm:iduse during parsing.
     */
    public int getDataCaptureIdUse()
    {
        return (cDataCaptureIdUse);
    }
    
    public int getDataCaptureIdSize()
    {
        return (cDataCaptureIdSize);
    }

    public int getDataCaptureDataSize()
    {
        return (cDataCaptureDataSize);
    }
    
    public int getAppOutIdUse()
    {
        return (cAppOutIdUse);
    }
    
    public int getAppOutIdSize()
    {
        return (cAppOutIdSize);
    }

    public int getAppOutDataSize()
    {
        return (cAppOutDataSize);
    }

    public int getAppInIdUse()
    {
        return (cAppInIdUse);
    }
    
    public int getAppInIdSize()
    {
        return (cAppInIdSize);
    }

    public int getAppInDataSize()
    {
        return (cAppInDataSize);
    }

    public int getDMAIdUse()
    {
        return (cDMAIdUse);
    }
    
    public int getDMAIdSize()
    {
        return (cDMAIdSize);
    }

    /**
     * -1 means the descriptor declared a variable data size.
     */
    public int getDMADataSize()
    {
        return (cDMADataSize);
    }

    public int getPCSize()
    {
        return (cPCSize);
    }
    public int getPCRepSize()
    {
        return (cPCRepSize);
    }

    public boolean isNetworkStreamingAllowed() {
        return cNetworkStreamingAllowed;
    }
    
    public String getXMLFileName() {
        return cXMLFileName;
    }
    
    /**
     * Returns the numeric type of every stream, in HashMap iteration order, which is unspecified;
     * returns null rather than an empty list when no stream was parsed.
     */
    public ArrayList<Integer> getSupportedStreams() 
    {
        if (cStreamMap.size()>0)
        {
            ArrayList<Integer> streams=new ArrayList<>();
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                streams.add(t.getStreamType());
            }
            return streams;
        }
        return null;
    }
    /**
     * Stream names in unspecified HashMap order, or null when the map is empty.
     */
    public ArrayList<String> getSupportedStreamsByName() 
    {
        if (cStreamMap.size()>0)
        {
            ArrayList<String> streams=new ArrayList<>();
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                streams.add(me.getKey());
            }
            return streams;
        }
        return null;
    }
    /**
     * Linear scan matching SdmStream's numeric type; the first match decides. An unknown type
     * gives false.
     */
    public boolean isCompilerSupportRequired(int streamType) 
    {
        boolean result=false;

        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType==t.getStreamType())
                {
                    result=t.isCompilerSupportRequired();
                    break;
                }
            }
        }
        return (result);
    }
    
    /**
     * Matches on the map key, so this is equivalent to a direct lookup; an unknown name gives
     * false.
     */
    public boolean isCompilerSupportRequired(String streamType)
    {
        boolean result=false;

        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType.equals(me.getKey()))
                {
                    result=t.isCompilerSupportRequired();
                    break;
                }
            }
        }
        return (result);
    }
    
    /**
     * Returns the stream's request value for the resource, or -1 when no stream has the given
     * numeric type.
     */
    public int getRequestSource(int streamType, int resource) 
    {
        int result=-1;
        
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType==t.getStreamType())
                {
                    result=t.getRequest(resource);
                    break;
                }
            }
        }
        return (result);
    }
    /**
     * Converts the resource description to its numeric id through StreamingDataObject before
     * asking the stream; -1 when the stream name is unknown.
     */
    public int getRequestSource(String streamType, String resource) 
    {
        int result=-1;

        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType.equals(me.getKey()))
                {
                    result=t.getRequest(StreamingDataObject.GetResourceFromDescription(resource));
                    break;
                }
            }
        }
        return (result);
    }
    /**
     * Returns the stream's own resource list, or null when the type is not present.
     */
    public ArrayList<Integer> getResources(int streamType) 
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType==t.getStreamType())
                {
                    return t.getResourceList();
                }
            }
        }
        return null;
    }
    public ArrayList<Integer> getResources(String streamType) 
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType.equals(me.getKey()))
                {
                    return t.getResourceList();
                }
            }
        }
        return null;
    }
    /**
     * Maps each numeric resource id to its description via StreamingDataObject; null when the type
     * is not present, an empty list when the stream has no resources.
     */
    public ArrayList<String> getResourcesByName(int streamType) 
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType==t.getStreamType())
                {
                    ArrayList<String> s=new ArrayList<>();
                    ArrayList<Integer> i=t.getResourceList();
                    for (int v : i)
                    {
                        s.add(StreamingDataObject.GetResourceDescriptionFromResource(v));
                    }
                    return s;
                }
            }
        }
        return null;
    }
    /**
     * Same as the numeric variant but finds the stream by its map key.
     */
    public ArrayList<String> getResourcesByName(String streamType) 
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                if (streamType.equals(me.getKey()))
                {
                    ArrayList<String> s=new ArrayList<>();
                    ArrayList<Integer> i=me.getValue().getResourceList();
                    for (int v : i)
                    {
                        s.add(StreamingDataObject.GetResourceDescriptionFromResource(v));
                    }
                    return s;
                }
            }
        }
        return null;
    }
    /**
     * -5 is returned when no stream has this type; otherwise the stream decides, with takeFirst
     * passed through unchanged.
     */
    public int getDefaultResource(int streamType, boolean takeFirst)
    {
        int result=-5;
        
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType==t.getStreamType())
                {
                    result=t.getDefaultResource(takeFirst);
                    break;
                }
            }
        }
        return (result);
    }
    /**
     * Name-keyed variant of getDefaultResource with the same -5 result for an unknown stream.
     */
    public int getDefaultResource(String streamType, boolean takeFirst)
    {
        int result=-5;
        
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                if (streamType.equals(me.getKey()))
                {
                    SdmStream t = me.getValue();
                    result=t.getDefaultResource(takeFirst);
                    break;
                }
            }
        }
        return (result);
    }
    /**
     * Unlike most lookups here this doesn't check the map size first; iterating an empty map
     * simply leaves the -12 result.
     */
    public int getResourceConnection(int streamType, int resource)
    {
        int connection=-12;

        for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
        {
            SdmStream t = me.getValue();
            if (t.getStreamType()==streamType)
            {
                connection=t.getConnection(resource);
                break;
            }
        }

        return (connection);
    }
    /**
     * Returns -12 when no stream has this numeric type.
     */
    public int getResourceDecodeScheme(int streamType, int resource)
    {
        int scheme=-12;

        for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
        {
            SdmStream t = me.getValue();
            if (t.getStreamType()==streamType)
            {
                scheme=t.getResourceDecodeScheme(resource);
                break;
            }
        }

        return (scheme);
    }
    /**
     * Returns -12 when no stream has this numeric type.
     */
    public int getResourceCollectionScheme(int streamType, int resource)
    {
        int scheme=-12;

        for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
        {
            SdmStream t = me.getValue();
            if (t.getStreamType()==streamType)
            {
                scheme=t.getResourceCollectionScheme(resource);
                break;
            }
        }

        return (scheme);
    }

    /**
     * Returns -12 when no stream has this numeric type.
     */
    public int getResourceMax(int streamType, int resource)
    {
        int max=-12;
        
        for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
        {
            SdmStream t = me.getValue();
            if (t.getStreamType()==streamType)
            {
                max=t.getMax(resource);
                break;
            }
        }
        
        return (max);
    }
    /**
     * Returns null when no stream has this numeric type.
     */
    public String getResourceSymbolName(int streamType, int resource)
    {
        String symbolName=null;
        
        for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
        {
            SdmStream t = me.getValue();
            if (t.getStreamType()==streamType)
            {
                symbolName=t.getResourceSymbol(resource);
                break;
            }
        }
        
        return (symbolName);
    }
    
    /**
     * Reports the stream's per-resource max, not cNumberOfDataBPs; gives 0 when the stream type is
     * absent, whereas getResourceMax gives -12 for the same case.
     */
    public int getMaxNumberOfDataBPs(int streamType, int resource)
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                if (streamType==me.getValue().getStreamType())
                {
                    return me.getValue().getMax(resource);
                }
            }
        }
        return (0);
    
    }
    /**
     * The instruction breakpoint limit read from the emulation capabilities at construction.
     */
    public int getMaxNumberOfProgBPs()
    {
        return (cNumberOfProgBPs);
    
    }

    /**
     * Returns 2 when some stream has this numeric type and 1 otherwise, including an empty map.
     */
    public int isStreamTypeSupported(int streamType)
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                if (streamType==me.getValue().getStreamType())
                {
                    return (2);
                }
            }
        }
        return (1);        
    }
    
    /**
     * Returns 2 when a stream with this name exists and 1 otherwise.
     */
    public int isStreamTypeSupported(String streamType)
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                if (streamType.equals(me.getKey()))
                {
                    return (2);
                }
            }
        }
        return (1);        
    }

    
    /**
     * Returns 2 only when the first stream of this type lists the resource; otherwise 1.
     */
    public int isResourceSupported(int streamType, int resourceType)
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType==t.getStreamType())
                {
                    if (t.getResourceList().contains(resourceType))
                    {
                        return (2);
                    }
                    // The scan stops at the first stream of the requested type even if it lacks
                    // the resource.
                    break;
                }
            }
        }
        return (1);
    }
    /**
     * Builds the description list of the named stream's resources and compares the requested
     * description against it; 2 on a match, 1 otherwise.
     */
    public int isResourceSupported(String streamType, String resourceType)
    {
        
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                if (streamType.equals(me.getKey()))
                {
                    ArrayList<String> s=new ArrayList<>();
                    ArrayList<Integer> i=me.getValue().getResourceList();
                    for (int v : i)
                    {
                        s.add(StreamingDataObject.GetResourceDescriptionFromResource(v));
                    }

                    if (s.contains(resourceType))
                    {
                        return (2);
                    }
                    break;
                }
            }
        }
        return (1);
    }
    /**
     * Reads the stream's cResourceInfo entry directly; false when the stream or the resource is
     * absent.
     */
    public boolean isDataReversed(int streamType, int resource)
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType==t.getStreamType())
                {
                    if (t.cResourceInfo.containsKey(resource))
                    {
                        return(t.cResourceInfo.get(resource).getReverseData());
                    }
                    break;
                }
            }
        }
        return (false);
    }
    /**
     * Finds the resource whose description equals the given string, then reads its reverse-data
     * flag; false when the stream, resource or info entry is missing.
     */
    public boolean isDataReversed(String streamType, String resource)
    {
        boolean f=false;
        
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                if (streamType.equals(me.getKey()))
                {
                    ArrayList<String> t=new ArrayList<>();
                    ArrayList<Integer> i=me.getValue().getResourceList();
                    for (int v : i)
                    {
                        if (StreamingDataObject.GetResourceDescriptionFromResource(v).equals(resource))
                        {
                            if (me.getValue().cResourceInfo.containsKey(v))
                            {
                                return(me.getValue().cResourceInfo.get(v).getReverseData());
                            }
                        }
                    }
                    break;
                }
            }
        }
        return (f);
    }
    /**
     * Returns the interleave flag of the resource's cResourceInfo entry, or false when absent.
     */
    public boolean canInterleaveData(int streamType, int resource)
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType==t.getStreamType())
                {
                    if (t.cResourceInfo.containsKey(resource))
                    {
                        return(t.cResourceInfo.get(resource).getInterleave());
                    }
                    break;
                }
            }
        }
        return (false);
    }
    /**
     * Matches by description as in isDataReversed(String, String); false when nothing matches.
     */
    public boolean canInterleaveData(String streamType, String resource)
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                if (streamType.equals(me.getKey()))
                {
                    ArrayList<String> t=new ArrayList<>();
                    ArrayList<Integer> i=me.getValue().getResourceList();
                    for (int v : i)
                    {
                        if (StreamingDataObject.GetResourceDescriptionFromResource(v).equals(resource))
                        {
                            if (me.getValue().cResourceInfo.containsKey(v))
                            {
                                return(me.getValue().cResourceInfo.get(v).getInterleave());
                            }
                        }
                    }
                    break;
                }
            }
        }
        return (false);
    }
    /**
     * Returns the stall-on-full flag stored for the resource, or false when absent.
     */
    public boolean canStallOnTraceBufferFull(int streamType, int resource)
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType==t.getStreamType())
                {
                    if (t.cResourceInfo.containsKey(resource))
                    {
                        return(t.cResourceInfo.get(resource).getStallOnFull());
                    }
                    break;
                }
            }
        }
        return (false);
    }
    /**
     * Description-matching variant; false when the stream, resource or info entry is missing.
     */
    public boolean canStallOnTraceBufferFull(String streamType, String resource)
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                if (streamType.equals(me.getKey()))
                {
                    ArrayList<String> t=new ArrayList<>();
                    ArrayList<Integer> i=me.getValue().getResourceList();
                    for (int v : i)
                    {
                        if (StreamingDataObject.GetResourceDescriptionFromResource(v).equals(resource))
                        {
                            if (me.getValue().cResourceInfo.containsKey(v))
                            {
                                return(me.getValue().cResourceInfo.get(v).getStallOnFull());
                            }
                        }
                    }
                    break;
                }
            }
        }
        return (false);
    }
    /**
     * Treats a 0 from SdmStream.isDataWidthSupported as support. Unlike the sibling lookups a
     * non-zero answer doesn't stop the scan, so any stream entry with the same numeric type that
     * answers 0 makes the result true.
     */
    public boolean isDataWidthSupported(int streamType, int resource, int width)
    {
        boolean f=false;
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                SdmStream t = me.getValue();
                if (streamType==t.getStreamType())
                {
                    if (t.isDataWidthSupported(resource, width)==0)
                    {
                        f=true;
                        break;
                    }
                }
            }
        }
        return (f);
    }
    /**
     * Finds the named stream and a resource whose description matches, then converts the
     * description back to an id for the width check; true only when that check returns 0.
     */
    public boolean isDataWidthSupported(String streamType, String resource, int width)
    {
        if (cStreamMap.size()>0)
        {
            for (Map.Entry<String, SdmStream> me: cStreamMap.entrySet())
            {
                if (streamType.equals(me.getKey()))
                {
                    ArrayList<String> t=new ArrayList<>();
                    ArrayList<Integer> i=me.getValue().getResourceList();
                    for (int v : i)
                    {
                        if (StreamingDataObject.GetResourceDescriptionFromResource(v).equals(resource))
                        {
                            SdmStream t1=me.getValue();
                            // Converts the given description rather than reusing v, so the result
                            // depends on GetResourceFromDescription mapping the description back
                            // to the same resource id.
                            int res=StreamingDataObject.GetResourceFromDescription(resource);
                            if (t1.isDataWidthSupported(res, width)==0)
                            {
                                return (true);
                            }
                        }
                    }
                    break;
                }
            }
        }
        return (false);
    }
}
