package com.microchip.mplab.comm;

import com.microchip.mplab.libs.namedannotations.CommProvider;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.openide.util.lookup.ServiceProvider;

/**
 * Plugin used to manage Serial access to communication devices.
 *
 * <p> This class is responsible for querying the system for Serial connected
 * devices which can be used in order to obtain access to communication devices.
 */
@ServiceProvider(service = MPLABCommServiceProviderInterface.class)
public class MPLABCommSerialServiceProvider implements CommProvider, MPLABCommServiceProviderInterface, MPLABCommSPVerInterface
{
    private String cJNILinkLibraryName;
    private int cMajorVersion;
    private int cMinorVersion;
    /**
     * native call interface handle
     */
    private MPLABCommSerialAccess cSerialAccess;
    private int cSerialSession;
    private String cAlternatePortFile;
    /**
     * Static but reassigned by every constructor, so creating another provider discards observers
     * attached to earlier instances.
     */
    private static ArrayList<Observer> cListenerList = null;
    /**
     * Mapping of tool lists using list handle. Used to populate lists of tools.
     */
    private Map<Integer, Map<Integer, PortInfoObject>> cToolLists;
    private Map<Integer, String> cListAndPortString;
    private Map<Integer, String> cListAndRange;
    private int cBeginCOM;
    private int cEndCOM;
    
    public Map<Integer, Boolean> cNewFormatMap;

    /**
     * Constructor for this class.
     *
     * <p> Initializes the Native interface for the service provider plugin and 
     * initializes the tool list.
     */
    public MPLABCommSerialServiceProvider()
    {
        ArrayList<Integer> verList = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersionList(2, -1);
        cMajorVersion = verList.get(0);
        cMinorVersion = verList.get(1);

        cJNILinkLibraryName = "SerialAccessLink";

        //tell Java to load shared object.
        MplabcommLibLoader serialLoader = new MplabcommLibLoader(cJNILinkLibraryName, cMajorVersion, cMinorVersion, -1);
        if (serialLoader.load() == false)
        {
            throw new RuntimeException("Could not load Serial libraries: " + serialLoader.toString());
        }

        //instantiate helper object. This will set up the native interface.
        cSerialAccess = new MPLABCommSerialAccess();
        // A negative session value is not rejected here; it surfaces later as the return of
        // CreateToolList.
        cSerialSession = cSerialAccess.Initialize(cJNILinkLibraryName);

        /**
         * Map tracking tool lists by list handles
         */
        cToolLists = new HashMap<>();

        /**
         * Collection of plugins that will listen for changes to the tool list
         */
        cListenerList = new ArrayList<>();
        cAlternatePortFile = null;
        cListAndPortString = new HashMap<>();
        cListAndRange = new HashMap<>();
        cBeginCOM = 1;
        cEndCOM = 100;
        cNewFormatMap = new HashMap<>();
    }

    /**
     * Getter for name of this translation adapter's Service Provider Object
     *
     * @return Service Provider Name string.
     */
    @Override
    public String GetProviderName()
    {
        String s = new String("MPLABCommSerialPort");
        return (s);
    }

    /**
     * Creates a list of serial ports, or updates an existing list created with
     * the same alternate port string.
     *
     * @param hostName
     * @param subSelection1
     * @param subSelection2
     * @param newLinkFileName_String
     * @return list handle, or a negative error code
     */
    @Override
    public synchronized int CreateToolList( String hostName, 
                                            String subSelection1, 
                                            String subSelection2,
                                            String newLinkFileName_String)
    {
        int vendorID = 0x04d8;
        boolean newFormat = false;
        String altPortString = null;
        boolean appendFlag = false;
        if (subSelection1.equals("Microchip") == true)
        {
            vendorID = 0x04d8;
        } 
        else if (subSelection1.equals("All") == true)
        {
            vendorID = 0xffff;
        } 
        else if (     subSelection1.equals("SERIAL") == true 
                  &&  subSelection2 == null                     ) //verify passed selection names
        {
            vendorID = 0x04d8;
        } 
        else if (     subSelection1.equals("SERIAL") == true
                  &&  subSelection2 != null             ) //verify passed selection names
        {
            try
            {
                altPortString = subSelection2.substring(0);
            } catch (Exception e)
            {
                return -139;
            }
        } 
        else 
        {
            //we are/will go parse a string
            vendorID = 0xffff;
            boolean selectFound = false;
            String[] sl = subSelection1.split(",");
            for (String s : sl) 
            { //need to find old or new format 
                // The more specific "-Microchip" and "-Range" checks must stay ahead of the plain
                // "MPLABComm-SERIALPORT" check, since contains() would also match them there.
                if ( s.contains("MPLABComm-SERIALPORT-Microchip") )
                {
                    vendorID = 0x04d8;
                    selectFound = true;
                    break;
                } 
                else if ( s.contains("MPLABComm-SERIALPORT-Range") )
                {
                    vendorID = 0x04d8;
                    selectFound = true;
                    newFormat = true;
                    // For a value such as "MPLABComm-SERIALPORT-Range(3-20)" the text after "("
                    // loses its trailing ")" and gives cBeginCOM 3 and cEndCOM 20.
                    sl = s.split("\\(");
                    if ( sl.length == 2 )
                    {
                        String v = sl[1];
                        if (v != null && v.isEmpty() == false)
                        {
                            // Only a trailing ")" triggers removal, but replaceAll then strips
                            // every ")" in the value.
                            if (v.substring(v.length() - 1, v.length()).equals(")"))
                            {
                                v = v.replaceAll("\\)", "");
                            }
                            if (v.isEmpty() == false)
                            {
                                //range is given as "begin-end"
                                sl = v.split("-");
                                int qCnt = 0;
                                // Anything other than exactly two numbers leaves the previous
                                // range in place, and a parse failure resets it to 1 to 100.
                                if (sl.length == 2)
                                {
                                    try
                                    {
                                        int bCom = 1;
                                        int eCom = 100;
                                        for (String q : sl)
                                        {
                                            if (qCnt == 0)
                                            {
                                                bCom = Integer.parseInt(q);
                                            }
                                            else if (qCnt == 1)
                                            {
                                                eCom = Integer.parseInt(q);
                                            }                                         
                                            else break;
                                            qCnt++;
                                        }
                                        cBeginCOM = bCom;
                                        cEndCOM = eCom;
                                    } 
                                    catch (Exception e)
                                    {
                                        //set defaults
                                        cBeginCOM = 1;
                                        cEndCOM = 100;
                                    }
                                }
                            }
                            else 
                            {
                                // "Range()" with nothing inside selects all vendors instead of
                                // narrowing the COM range.
                                vendorID = 0xffff;
                                selectFound = true;
                                newFormat = true;
                            }
                        }
                        // Once a "Range(" entry splits into exactly two parts the scan stops; with
                        // any other split count the loop moves on to the next comma-separated
                        // entry.
                        break;
                    } 
                } 
                else if ( s.contains("MPLABComm-SERIALPORT") )
                {                
                    //already tested for MPLABComm-SERIALPORT-Microchip, and MPLABComm-SERIALPORT-Range
                    vendorID = 0x04d8;
                    sl = s.split("\\(");
                    if ( sl.length == 2 )
                    {
                        String v = sl[1];
                        if (v != null && v.isEmpty() == false)
                        {
                            if (v.substring(v.length() - 1, v.length()).equals(")"))
                            {
                                v = v.replaceAll("\\)", "");
                            }
                            if (v.isEmpty() == false)
                            {
                                // The text inside the parentheses becomes the alternate port
                                // string, and a "%" in it turns on append mode.
                                altPortString = v.substring(0);
                                selectFound = true;
                                newFormat = true;
                            }
                            else //we have ":=MPLABComm-SERIALPORT()"
                            {
                                selectFound = true;
                                newFormat = true;
                            }
                        }
                        break;
                    } 
                }
            }
            // No recognised selection among the comma-separated entries means no list is created.
            if (selectFound == false)
            {
                return -114;
            }
        }

        //prep hand-off
        //look if a/must treat as append '%'
        if (newLinkFileName_String != null && newLinkFileName_String.length() > 0)
        {
            // The alternate port file is stored on the provider and persists across later calls.
            cAlternatePortFile = newLinkFileName_String.substring(0);
        }
        if (altPortString != null)
        {
            if (altPortString.contains("%"))
            {
                appendFlag = true;
            }
        }

        /**
         * If a list with the same alternate port string already exists, update
         * it instead of creating a new one.
         */
        if (cListAndPortString.isEmpty() == false)
        {
            Set <Integer> mListHandles;
            mListHandles=cListAndPortString.keySet();
            boolean f = false;
            int lh;
            int lstHnd = -114;
            // A list is reused when its alternate port string matches this request, with null
            // matching only null; the native create is then skipped and UpdateToolList decides the
            // result.
            for (Iterator<Integer> it = mListHandles.iterator();it.hasNext();)
            {
                Integer i = it.next();                
                lh = i;
                String alt = cListAndPortString.get(lh);
                if (alt == null && altPortString == null && cNewFormatMap.get(lh) == newFormat
                        && (cBeginCOM + "-" + cEndCOM).equals(cListAndRange.get(lh)))
                {
                    f = true;
                    lstHnd = lh;
                    break;
                } 
                else if (alt != null && altPortString != null)
                {
                    if (alt.equals(altPortString))
                    {
                        f = true;
                        lstHnd = lh;
                        break;
                    }
                }
            }
            if (f) //we have it
            { //don't do the create, just do update
                // An update result of 0 returns the existing handle, and any other value is passed
                // back to the caller as the error code.
                int uRes = this.UpdateToolList(lstHnd);
                if (uRes == 0)
                {
                    return lstHnd;
                } 
                else 
                {
                    return uRes; //to report back
                }
            }
        }
        // The COM range comes from the last parse of a "Range" selection on any call, because
        // cBeginCOM and cEndCOM are shared fields rather than per-list values.
        int listHandle = cSerialAccess.CreateDeviceList(cSerialSession, cBeginCOM, cEndCOM, altPortString, appendFlag);

        if (listHandle >= 0)
        {
            //save info about this list
            cListAndPortString.put(listHandle, altPortString);
            // Every stored handle gets a format entry; the getters unbox it and would throw for a
            // handle without one.
            cNewFormatMap.put(listHandle, newFormat);
            cListAndRange.put(listHandle, cBeginCOM + "-" + cEndCOM);
            
            Map<Integer, PortInfoObject> toolInfoList = new HashMap<Integer, PortInfoObject>();
            String[] toolDescriptions = cSerialAccess.GetDeviceList(listHandle);

            int key = 0;
            for (String s : toolDescriptions)
            {
                // Each native entry starts with one marker character that is not part of the
                // description; an empty entry would make substring(1) throw.
                s = s.substring(1); //drop leading marker character
                PortInfoObject toolInfo = new PortInfoObject();
                toolInfo.cCommServiceProvider = this;
                toolInfo.cListId = listHandle;
                toolInfo.cToolIndex = key;
                              
                toolInfo.cDescription = s.substring(0);
                toolInfo.cFullDescription = (":=").substring(0) + GetProviderName().substring(0) + s.substring(0);
                toolInfo.cFullDescription2 = toolInfo.cFullDescription.substring(0); //set to old format
                toolInfo.cTool = new MPLABCommSerialTool(listHandle, key, this, cSerialAccess);

                // With addLeading false the leading ":=" yields no empty entry, so si[0] is the
                // provider name and si[1] the first section of the native description; the
                // new-format name keeps si[1] and, when at least four parts exist, si[2].
                String[] si = SplitString(toolInfo.cFullDescription, ":=", false, false); //last are addLeading & ignoreTrailing
                if (newFormat)
                {
                    toolInfo.cFullDescription2 = (":=").substring(0) + ("MPLABComm-SERIAL-Microchip").substring(0); //start with description
                    toolInfo.cFullDescription2 = toolInfo.cFullDescription2 + (":=<chn>").substring(0) + si[1].substring(0); //need only second section, '#'

                    if (si.length >= 4)
                    {
                        toolInfo.cFullDescription2 = toolInfo.cFullDescription2 + (":=<dev>").substring(0) + si[2].substring(0);
                    }
                    toolInfo.cFullDescription2 = toolInfo.cFullDescription2 + (":=end").substring(0);
                }
                toolInfo.cFriendlyName = null;
                toolInfo.cChanged = false;
                toolInfo.cState = 1;
                toolInfoList.put(key, toolInfo);
                key++;
            }

            //populate and store list
            cToolLists.put(listHandle, toolInfoList);
        } 
        else if (cSerialSession < 0)
        {
            //report the session error instead
            listHandle = cSerialSession;
        }

        //return the list handle we have created
        return listHandle;
    }

    /**
     * Update existing tool list.
     *
     * <p> Instruct native code to update existing list referenced by the list
     * handle.
     *
     * @param listHandle Integer handle for list to update
     * @return int status of update request - the resulting update
     */
    @Override
    public synchronized int UpdateToolList(int listHandle)
    {
        int result = cSerialAccess.UpdateDeviceList(listHandle);
        // Unboxing throws NullPointerException for a handle that CreateToolList never stored, so
        // only handles it returned may be passed here.
        boolean newFormat = cNewFormatMap.get(listHandle);
        if (result == 0)
        {
            String[] toolDescriptions = cSerialAccess.GetDeviceList(listHandle);

            //This is a list of ports!!!
            Map<Integer, PortInfoObject> toolInfoList = cToolLists.get(listHandle);
            int key = 0;
            boolean found;
            for (String s : toolDescriptions)
            {
                s = s.substring(1); //drop leading marker character
                // Built exactly as cFullDescription is in CreateToolList so that equals() can
                // recognise a port that is already listed.
                String fs = (":=").substring(0) + GetProviderName().substring(0) + s.substring(0);
                key = 0;
                found = false;
                // Keys are dense from 0, so this scan stops at the first free key; a port that is
                // not found is appended at that key, and existing entries keep their indexes.
                while ( toolInfoList.containsKey(key) )
                { //it will be sequential (keys start at 0)
                    PortInfoObject pio = toolInfoList.get(key); 
                    // Matching uses the old-format full description, which is built the same way
                    // whatever the list's format.
                    if ( pio.cFullDescription.equals(fs) )
                    { //found one already in 'list'
                        found = true;
                        break;
                    }
                    key++; //prep next
                }
                if ( found == false) 
                { //go add it!
                    PortInfoObject toolInfo = new PortInfoObject();
                    toolInfo.cCommServiceProvider = this;
                    toolInfo.cListId = listHandle;
                    toolInfo.cToolIndex = key;

                    toolInfo.cDescription = s.substring(0);
                    toolInfo.cFullDescription = (":=").substring(0) + GetProviderName().substring(0) + s.substring(0);
                    toolInfo.cFullDescription2 = toolInfo.cFullDescription.substring(0); //set to old format
                    toolInfo.cTool = new MPLABCommSerialTool(listHandle, key, this, cSerialAccess);

                    String[] si = SplitString(toolInfo.cFullDescription, ":=", false, false); //last are addLeading & ignoreTrailing
                    if (newFormat)
                    {
                        toolInfo.cFullDescription2 = (":=").substring(0) + ("MPLABComm-SERIAL-Microchip").substring(0); //start with description
                        toolInfo.cFullDescription2 = toolInfo.cFullDescription2 + (":=<chn>").substring(0) + si[1].substring(0); //need only second section, '#'
                        if (si.length >= 4)
                        {
                            toolInfo.cFullDescription2 = toolInfo.cFullDescription2 + (":=<dev>").substring(0) + si[2].substring(0);
                        }
                        toolInfo.cFullDescription2 = toolInfo.cFullDescription2 + (":=end").substring(0);
                    }
                    toolInfo.cFriendlyName = null;
                    toolInfo.cChanged = false;
                    toolInfo.cState = 1;
                    toolInfoList.put(key, toolInfo);
                }
            }
        }

        //list is edited in place, no need to store it again
        return (result);
    }
    
    public synchronized void UpdateToolList(String hotplugAction)
    {
    }

    /**
     * Instruct JNI to release list.
     *
     * @param listHandle representing the list.
     * @return Integer constant representing result
     */
    @Override
    public synchronized int ReleaseToolList(int listHandle)
    {
        int result = cSerialAccess.ReleaseDeviceList(listHandle);
        cToolLists.remove(listHandle);
        cListAndPortString.remove(listHandle);
        cNewFormatMap.remove(listHandle);
        cListAndRange.remove(listHandle);
        return result;
    }

    /**
     * Getter for the number of tools in a list.
     *
     * @param listHandle representing the list to query.
     * @return Integer constant representing result
     */
    @Override
    public synchronized int GetToolCount(int listHandle)
    {
        Map<Integer, PortInfoObject> portInfoList = cToolLists.get(listHandle);

        int count = portInfoList.size();
        return (count);
    }

    /**
     * Getter for list of available ports.
     *
     * @param listHandle List to query for names.
     * @return Map containing port names indexed by tool index
     */

    @Override
    public synchronized Map<Integer, String> GetToolList(int listHandle)
    {
        Map<Integer, PortInfoObject> portInfoList;
        Map<Integer, String> nameMap = new HashMap<Integer, String>();
        PortInfoObject t;
        portInfoList = cToolLists.get(listHandle);
        int key = 0;
        // Reading stops at the first missing key, which relies on keys being contiguous from 0.
        while ((t = portInfoList.get(key)) != null)
        {
            if ( cNewFormatMap.get(listHandle) )
            {
                nameMap.put(key, t.cFullDescription2); //new ascii name format
            } 
            else 
            {
                nameMap.put(key, t.cFullDescription); //old binary name format
            }
            key++;
        }
        return (nameMap);
    }

    /**
     * Setter for tool user defined name. The name could also be called a
     * friendly name in that it is used to quickly identify a tool.
     *
     * @param listHandle reference to list of tool objects
     * @param toolIndex index of tool in list
     * @param friendlyName defines the name to associate with the tool
     * @return Integer constant representing result
     */
    @Override
    public synchronized int SetFriendlyName(int listHandle, int toolIndex, String friendlyName)
    {
        int result = 0;
        try
        {
            Map<Integer, PortInfoObject> portInfoList = cToolLists.get(listHandle);
            // A missing list, index or null name is caught and reported as -114 after a warning.
            portInfoList.get(toolIndex).cFriendlyName = friendlyName.substring(0);
        } 
        catch (Exception e)
        {
            result = -114;
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, 
                    "MPLABCommSerialServiceProvider.SetFriendlyName", e);
        }
        return (result);
    }

    /**
     * Get specific tool information.
     *
     * @param listHandle reference to list of tools
     * @param toolIndex index of tool in list
     * @return String indexed by list handle and tool index
     */
    @Override
    public synchronized String GetFriendlyName(int listHandle, int toolIndex)
    {
        String friendlyName = null;
        try
        {
            Map<Integer, PortInfoObject> portInfoList = cToolLists.get(listHandle);
            // Returns null when no friendly name has been set, because the null dereference is
            // caught.
            friendlyName = portInfoList.get(toolIndex).cFriendlyName.substring(0);
        } 
        catch (Exception e)
        {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, 
                    "MPLABCommSerialServiceProvider.GetFriendlyName", e);
        }
        return (friendlyName);
    }

    /**
     * Getter Returns requested tool information.
     *
     * @param listHandle representing tool list.
     * @param toolIndex index of tool in the list to query.
     * @param selection representing the information to return request.
     * @return String containing requested tool info
     */
    @Override
    public synchronized String GetToolInfo(int listHandle, int toolIndex, int selection)
    {
        String info = null;

        try
        {
            Map<Integer, PortInfoObject> portInfoList = cToolLists.get(listHandle);

            // Selections not handled here, including 2, return null.
            switch (selection)
            {
                case 0: //description
                    info = portInfoList.get(toolIndex).cDescription.substring(0);
                    break;
                case 1: //full name
                    if (cNewFormatMap.get(listHandle))
                    {
                        info = portInfoList.get(toolIndex).cFullDescription2.substring(0);
                    } 
                    else 
                    {
                        info = portInfoList.get(toolIndex).cFullDescription.substring(0);
                    }
                    break;
                case 3: //friendly name
                    info = portInfoList.get(toolIndex).cFriendlyName.substring(0);
                    break;
            }
        } 
        catch (Exception e)
        {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, 
                    "MPLABCommSerialServiceProvider.GetToolInfo", e);
        }
        return (info);
    }

    /**
     * Getter Returns requested state information.
     *
     * @param listHandle representing tool list.
     * @param toolIndex index of tool in the list to query.
     * @param selection representing the status information to return.
     * @return Integer constant communicating desired state information
     */
    @Override
    public synchronized int GetToolState(int listHandle, int toolIndex, int selection)
    {
        // Any selection other than 0 returns -114.
        int result = -114; //do nothing

        Map<Integer, PortInfoObject> portInfoList = cToolLists.get(listHandle);

        switch (selection)
        {
            case 0: //tool status
            {
                PortInfoObject tObj = portInfoList.get(toolIndex);
                result = tObj.cState;
            }
            break;
            default:
                break;
        }

        return (result);
    }

    /**
     * Getter Reserves tool and accesses info.
     *
     * @param listHandle Handle of list for retrieving info.
     * @param toolIndex Index in list for tool to return.
     * @return MPLABCommTool representing the reserved tool.
     */
    @Override
    public synchronized MPLABCommTool ReserveTool(int listHandle, int toolIndex)
    {
        MPLABCommTool tool = null;
        try
        {
            Map<Integer, PortInfoObject> portInfoList = cToolLists.get(listHandle);
            tool = portInfoList.get(toolIndex).cTool;
            // A nonzero reservation result means the tool was not reserved, and null is returned
            // instead.
            if ( tool.setToolReserved() != 0 )
            {
                tool = null;
            }
        } 
        catch (Exception e)
        {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, 
                    "MPLABCommSerialServiceProvider.ReserveTool", e);
        }
        return (tool);
    }

    /**
     * Relinquish a previously reserved tool.
     *
     * <p> Subsequent calls to retreive info. will have to be made through
     * ReserveTool method.
     *
     * @param tool representing the tool to release.
     * @return Integer representing status of the release request operation.
     */
    @Override
    public synchronized int ReleaseTool(MPLABCommTool tool)
    {
        int result = tool.clearToolReserved();
        return (result);
    }

    /**
     * Getter Returns major version
     *
     * @return Integer major SP lib version
     */
    @Override
    public int getMajorVersion()
    {
        return (cMajorVersion);
    }

    /**
     * Getter Returns minor version
     *
     * @return Integer minor SP lib version
     */
    @Override
    public int getMinorVersion()
    {
        return (cMinorVersion);
    }

    /**********************************************************************************************
     * Observer/Observable Methods
     *********************************************************************************************
     */
    /**
     * Attaches the provided observer to the provided observable
     *
     * @param who Observer to attach.
     * @param what Observable to attach to.
     * @return boolean set as true if successfully attached false otherwise.
     */
    @Override
    public synchronized boolean Attach(Observer who, Object what)
    {
        if (who == null)
        {
            return false; //can't add null observer
        }

        boolean result = true;

        if (!cListenerList.contains(who))
        {
            result = cListenerList.add(who);
        }
        return (result);
    }

    /**
     * Detaches provided observer from observable.
     *
     * @param who observer to detach.
     * @param what observable to detach from.
     * @return boolean set as true if successfully detached, false otherwise.
     */
    @Override
    public synchronized boolean Detach(Observer who, Object what)
    {
        if (who == null)
        {
            return false;
        }

        boolean result = cListenerList.contains(who);

        if (result == true)
        {
            result = cListenerList.remove(who);
        }

        return (result);
    }

    /**
     * Call to notify observers something has happened.
     *
     * @param what parameter will be sent to attached observers.
     */
    @Override
    public synchronized void Notify(Object what)
    {
        // Observers are copied under the lock and notified on a new thread, so callers do not
        // block and attach/detach during delivery cannot disturb the iteration.
        final ArrayList<Observer> listeners = new ArrayList<Observer>(cListenerList);

        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                for (Observer ob : listeners)
                {
                    ob.Update(what);
                }
            }
        });
        
        t.start();
    }
    
    /**
     * Splits src at every occurrence of del.
     *
     * @param addLeading add an empty entry when src starts with del
     * @param ignoreTrailing drop an empty last entry
     * @return the parts, or null if there are none
     */
    public String[] SplitString(String src, String del, boolean addLeading, boolean ignoreTrailing)
    {
        int s = 0, e, n, i;
        String t;
        ArrayList<String> sa = new ArrayList<>();
        String[] sv = null;
        
        while ((e = src.indexOf(del, s)) != -1)
        {
            // Adjacent delimiters produce empty entries; an empty entry at the very start is added
            // only when addLeading is set.
            if (e == s) //must be a dup or (s=0).
            {
                if ((e == 0 && addLeading) || e != 0)
                {
                    sa.add("");
                }
            } else
            {
                sa.add(src.substring(s, e));
            }
            s = e + del.length();
        }

//Finish Sequence
        t = src.substring(s); //grab last substring
        // For example "a:=b:=" gives ["a","b",""], or ["a","b"] with ignoreTrailing.
        if (t.length() != 0 || ((t.length() == 0) && !ignoreTrailing))
        {
            //if the last is a full string  or  if the last is an empty and ignore trailing is not set
            sa.add(t);
        }

//convert to string array
        if ((n = sa.size()) > 0)
        {
            sv = new String[n];
            i = 0;
            for (String st : sa)
            {
                sv[i] = st;
                i++;
            }
        }
        return sv;
    }
};
