/*
 * Gathers the loaded communication service providers into one numbered tool list and forwards each
 * per-tool call to the provider that listed that tool. GetCurrentToolList has to run first. On
 * first use it loads the providers and fixes the friendly-name file path. Each run refills a
 * shared ToolInformation map whose genUniqueKey keys are the toolIndex values that GetTool,
 * ReleaseTool, GetToolState and the rest accept; until it has run, many tool methods return -109
 * or null. Ethernet settings are read and written as 128-byte F3/F4 commands through a briefly
 * reserved tool, and the PIC or AVR path is chosen from the vendor ID in its descriptor. The class
 * also diffs serial-port listings for SAMBA discovery, parses ':='-separated tool descriptions,
 * keeps TransportControl records per serial number, and releases providers once from a shutdown
 * hook.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.comm.avr.AvrFirmwareData;
import com.microchip.mplab.comm.avr.AvrUSBCommunication;
import com.microchip.mplab.comm.avr.Communication;
import com.microchip.mplab.ipc.spi.ToolReservedByExternalProcess;
import com.microchip.mplab.util.observers.Observer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.openide.util.lookup.ServiceProvider;

/**
 * Registered with the NetBeans Lookup under MPLABCommProviderInterface. Each construction resets
 * the static maps below, and call() from Callable<Boolean> lets the instance run as a stop action
 * that cancels device discovery.
 */
@ServiceProvider(service = MPLABCommProviderInterface.class)
public class MPLABCommProvider
    implements  MPLABCommProviderInterface,
                MPLABCommProviderCleanupInterface,
                MPLABCommWarningInterface,
                MPLABCommSAMBADiscoveryInterface,
                MPLABCommProviderInterface2,
                MPLABCommVersionInterface,
                MPLABCommProviderInterface3,
                MPLABCommProviderInterface4,
                Callable<Boolean> {

  /**
   * Stays zero until the first GetCurrentToolList call sets it to 1. Methods that test it return
   * -109 or null before then, and passing the test also means cFriendlyNameFile and the provider
   * map have been filled.
   */
  private static int cProviderActive = 0;
  /**
   * Path chosen by setFriendlyname. The file holds pairs of lines, a tool description followed by
   * its friendly name, and SetFriendlyName uses a sibling with a .bak suffix as scratch space.
   */
  private static String cFriendlyNameFile = null;
  private static MPLABCommServiceProviderLoader cCommProvidersLoader = null;
  /**
   * The rescanNetwork variants stop at the first missing key counting up from 0. Attach, Detach
   * and Notify look up keys 0 through size minus one. Both therefore rely on the loader numbering
   * providers contiguously from 0.
   */
  private static Map<Integer, MPLABCommServiceProviderInterface> cCommProvidersMap = null;
  private static Map<String, Integer> cCommProviderListLoadResult = null;
  private static Map<Integer, String> cToolNameList = null;
  /**
   * Holds the entries from the most recent GetCurrentToolList, keyed by genUniqueKey. These keys
   * are the toolIndex values the per-tool methods receive, and each new listing clears the map
   * before refilling it.
   */
  private static Map<Integer, ToolInformation> cToolInformationMap;
  /**
   * Collects warnings from providers during listing, deduplicated with contains, and returned live
   * by getServiceProvidersWarningList.
   */
  private static List<MPLABCommWarning> cServiceProvidersWarningList = null;
  /**
   * Per instance, unlike the static maps above, and a plain HashMap keyed by tool serial number;
   * getTransportControlMap returns it live.
   */
  private Map<String, TransportControl> cTransportControlMap;
  /**
   * Set by each constructor, so getMPLABCommProviderInterface returns the most recently built
   * instance.
   */
  private static MPLABCommProviderInterface cCurrentMPI;
  /**
   * Serializes GetFriendlyName and SetFriendlyName, so a reader never sees the file between the
   * rename to .bak and the rewrite.
   */
  private final Object cFriendlyFileLock = new Object();
  /**
   * Lets finalCleanup run its release steps at most once, however often it is called.
   */
  private final AtomicBoolean cleaned = new AtomicBoolean(false);
  
  /**
   * Replaces every shared static collection, so building a second instance discards the tool and
   * provider maps the first one filled. It then registers the shutdown hook.
   */
  public MPLABCommProvider() {
    super();
    MPLABCommException.LogFiner("MPLABCommProvider constructor:");
    MPLABCommException.logCallStack();
    cServiceProvidersWarningList = new CopyOnWriteArrayList<MPLABCommWarning>();
    cCommProviderListLoadResult = new ConcurrentHashMap<String, Integer>();
    cCommProvidersMap = new ConcurrentHashMap<Integer, MPLABCommServiceProviderInterface>();
    cToolInformationMap = new ConcurrentHashMap<Integer, ToolInformation>();
    cToolNameList = new ConcurrentHashMap<Integer, String>();
    cTransportControlMap = new HashMap<String, TransportControl>();
    cCurrentMPI = this;
    cleanupInit();
  }

  /**
   * Registers a JVM shutdown hook that calls finalCleanup on this instance; every constructed
   * instance adds its own hook.
   */
  final void cleanupInit() {
    Runtime.getRuntime().addShutdownHook(new Thread() {
      @Override
      public void run() {
        MPLABCommProvider.this.finalCleanup();
      }
    });
  }  
  
  
 /*
  *     MPLABCommProviderCleanupInterface Methods
  *
  */ 
  
  @Override
  public synchronized void cleanUp() throws Throwable {
    // Delegates to finalize(); the provider release work in finalCleanup is reached through the
    // shutdown hook registered by cleanupInit.
    finalize();
  }  
  
 /*
  *     End MPLABCommProviderCleanupInterface Methods
  *
  */ 
  
 /*
  *     Callable<Boolean> Methods    
  *
  */
  
    @Override
    public Boolean call() throws Exception {
      MPLABCommException.LogFiner("MCP: OnStop call");
      // Only asks each provider to stop discovery; tool lists and loaded providers stay in place.
      cancelProvidersTreads();
      return true;
    }
    
 /*
  *     End Callable<Boolean> Methods    
  *
  */      
    
 /*
  *     Private Utility Methods    
  *
  */    
    
  private void cancelProvidersTreads() {
    // Skips null entries and calls cancelDeviceDiscovery on every other loaded provider, whatever
    // its transport.
    cCommProvidersMap.values().forEach((serviceProvider)
            -> {
              if(null != serviceProvider) {
                serviceProvider.cancelDeviceDiscovery();
              }});
  }  
  
  /**
   * The synchronized modifier together with the cleaned flag means concurrent or repeated calls
   * release provider resources only once.
   */
  private synchronized void finalCleanup() {
    if (cleaned.get()) {
      return;
    }
    cleaned.set(true);
    MPLABCommException.LogFiner("MCP: finalCleanup()");
    // Releases tool lists first and providers second. Because GetCurrentToolList stores list id 0
    // for every entry, ReleaseToolList(0) is called once per listed tool, not once per provider.
    for (ToolInformation toolInfo : cToolInformationMap.values()) {
      MPLABCommServiceProviderInterface sp = toolInfo.cServiceProvider;
      int lid = toolInfo.cServiceProviderListId;
      sp.ReleaseToolList(lid);
    }
    cCommProvidersMap.values().forEach((sp)
            -> {
              if(null != sp) {
                sp.Release();
              }});
  }    

  // a description always maps to the same key for the lifetime of the process
  private int genUniqueKey(String toolDescription) {
    // A key is the description's position in the static uniqueStrings list. The first new
    // description gets 0, the next 1, and a repeat gets its old index, so descriptions A, B, A
    // yield 0, 1, 0. Keys therefore survive rescans and are shared by all instances; the lock
    // makes the check and the add one atomic step.
    synchronized (uniqueStrings) {
      if (uniqueStrings.contains(toolDescription)) {
        return uniqueStrings.indexOf(toolDescription);
      }
      uniqueStrings.add(toolDescription);
      return uniqueStrings.indexOf(toolDescription);
    }
  }
  
  /**
   * Grows for the life of the process and never loses entries; every lookup is a linear indexOf
   * scan.
   */
  private static final List<String> uniqueStrings = new ArrayList<String>();
  
  /**
   * Picks the path separator by whether user.home contains a backslash, then ensures a .mplabcomm
   * folder and an empty friendlynames.txt inside it. A home of /home/user gives
   * /home/user/.mplabcomm/friendlynames.txt.
   */
  private void setFriendlyname() {
    boolean noError = true;

    String fns = System.getProperty("user.home");
    if (fns.contains("\\")) {
      fns += "\\.mplabcomm";
    } else {
      fns += "/.mplabcomm";
    }

    File fnf = new File(fns);
    if (fnf != null) {
      if (!fnf.exists()) {
        if (!fnf.mkdir()) {
          noError = false;
        }
      }
    } else {
      noError = false;
    }

    if (noError) {
      if (fns.contains("\\")) {
        fns += "\\friendlynames.txt";
      } else {
        fns += "/friendlynames.txt";
      }
      cFriendlyNameFile = fns.substring(0);
      File fnk = new File(fns);
      if (!fnk.exists()) {
        try {
          fnk.createNewFile();
        } catch (Exception e) {
          noError = false;
        }
      }
    }

    // If the folder cannot be made or the file cannot be created, a bare friendlynames.txt is
    // used, which resolves against the process working directory.
    if (!noError) {
      cFriendlyNameFile = "friendlynames.txt";
    }

  }
  
 /*
  *     End Private Utility Methods    
  *
  */    
  
 /*
  *     MPLABCommProviderInterface Methods
  *
  */   
    
    
  @Override
  public Map<Integer, String> GetCurrentToolList(String host, String selection, String subselection, String alternateMonitorFile) {
    // Builds the combined tool map. Every provider lists its tools, each tool gets a stable key
    // from genUniqueKey and a ToolInformation entry in cToolInformationMap, and a fresh HashMap of
    // key to description is returned. If two providers report an identical description they share
    // one key, and the one iterated later replaces the earlier.
    MPLABCommException.LogInformation("MCP: GetCurrentToolList; host:" + host + "; selection:" + selection + "; subselection:" + subselection);    

    boolean allowEPS = true;
    String localsubselection = null;
    // The Ethernet provider always receives the literal '0xx4242_0xx4242' as subselection, because
    // allowEPS stays true. Other providers get null when subselection is null or equals that
    // literal, and a copy of any other value.
    if (null != subselection) {
      if (subselection.equals("0xx4242_0xx4242")) {
        allowEPS = true;
        MPLABCommException.LogInformation("MCP: GCTL: Allow network update");
      } else {
        localsubselection = subselection.substring(0);
        MPLABCommException.LogInformation("MCP: GCTL: Network update NOT allowed");
      }
    } else {
      MPLABCommException.LogInformation("MCP: GCTL: Network update NOT allowed");
    }

    // The first call loads provider objects from the loader singleton and fixes the friendly-name
    // path. Later calls only drop the previous tool entries and reuse the providers already
    // loaded.
    if (cProviderActive == 0) {
      MPLABCommException.LogInformation("MCP: enter GetCurrentToolList() first time");
      cProviderActive = 1;
      cToolNameList.clear();
      cCommProvidersLoader = MPLABCommServiceProviderLoader.getInstance();
      cCommProvidersMap.clear();
      cCommProvidersMap.putAll(cCommProvidersLoader.getProviderObjectMap());
      cToolInformationMap.clear();
      setFriendlyname();
    } 
    else {
      MPLABCommException.LogInformation("MCP: enter GetCurrentToolList(): "+ selection);
      MPLABCommException.logCallStack();
      cToolInformationMap.clear();
    }

    int retCode;
    Map<Integer, String> toolMap = new HashMap<Integer, String>();

    for (Integer integer : cCommProvidersMap.keySet()) {
        int providerId = integer;
        MPLABCommServiceProviderInterface tProvider = cCommProvidersMap.get(providerId);

        if (allowEPS && tProvider.GetProviderName().equals("MPLABCommEthernet")) {
          retCode = tProvider.CreateToolList(host, selection, "0xx4242_0xx4242", alternateMonitorFile);
        } else {
          retCode = tProvider.CreateToolList(host, selection, localsubselection, alternateMonitorFile);
        }
        // A negative CreateToolList result skips that provider entirely, so its tools, warnings
        // and shared state are absent from this listing.
        if (retCode >= 0) {
          if (tProvider instanceof MPLABCommWarningSPInterface) {
            ArrayList<MPLABCommWarning> spwList = ((MPLABCommWarningSPInterface) tProvider).getSPLoadWarningList();
            if (spwList != null) {
              for (MPLABCommWarning mcw : spwList) {
                if (!cServiceProvidersWarningList.contains(mcw)) {
                  cServiceProvidersWarningList.add(mcw);
                }
              }
            }
          }
          // Every provider list is read through handler id 0, and that id is stored as
          // cServiceProviderListId and passed back on later calls.
          int handlerId = 0;
          Map<Integer, String> devMap = tProvider.GetToolList(handlerId);
          Set<Integer> iKey = devMap.keySet();

          for (Integer integer1 : iKey) {
            int devMapIndex = integer1;
            ToolInformation tInfo = new ToolInformation();
            tInfo.cServiceProvider = tProvider;
            tInfo.cServiceProviderListId = handlerId;
            tInfo.cServiceProviderToolIndex = devMapIndex;
            tInfo.cToolDescription = devMap.get(devMapIndex);
            tInfo.cHost = (host == null) ? null : host;
            tInfo.cSelection = (selection == null) ? null : selection;
            tInfo.cSubselection = (localsubselection == null) ? null : localsubselection;
            tInfo.cAlternateMonitorFile = (alternateMonitorFile == null) ? null : alternateMonitorFile;

            // Shared state comes from providers implementing MPLABCommServiceProviderInterface4;
            // for the others it defaults to 0. GetTool(int) later reserves with this stored value.
            if (tProvider instanceof MPLABCommServiceProviderInterface4) {
              tInfo.cShared = ((MPLABCommServiceProviderInterface4) tProvider).getToolSharedState(handlerId, devMapIndex);
              MPLABCommException.LogInformation("MCP: share from tool(2): " + tInfo.cShared);
            } else {
              tInfo.cShared = 0;
              MPLABCommException.LogInformation("MCP: default share(2): " + tInfo.cShared);
            }

            MPLABCommException.LogInformation("MCP: cTIM.put.2");
            // Keying by description rather than by provider position keeps a tool's index
            // unchanged across rescans, as long as its description text is identical.
            int toolKey = genUniqueKey(tInfo.cToolDescription);
            cToolInformationMap.put(toolKey, tInfo);
            toolMap.put(toolKey, tInfo.cToolDescription);          
          }
        }
      }

      String logMessage = "MCP: exit GetCurrentToolList(); toolMap size: " + String.format("%d",toolMap.size());
      for (Integer integer: toolMap.keySet()) {
        int i = integer.intValue();
        logMessage += String.format("\n\t\tMCP: toolMap: %d : %s", i, toolMap.get(i));
      }
      MPLABCommException.LogInformation(logMessage);
      return toolMap; 
    }    
    
    @Override
    public Map<Integer, String> GetCurrentToolList() {
      // Defaults to selection 'Microchip' with no host, subselection or monitor file. Both
      // GetCurrentToolMap variants run this same listing.
      return GetCurrentToolList(null, "Microchip", null, null);
    }    
    
    @Override
    public Map<Integer, String> GetCurrentToolMap(String host, String selection, String subselection, String alternateMonitorFile) {
      return GetCurrentToolList(host, selection, subselection, alternateMonitorFile);
    }

    @Override
    public Map<Integer, String> GetCurrentToolMap() {
      return GetCurrentToolList(null, "Microchip", null, null);
    }
    
    @Override
    public Map<String, Integer> GetProviderLoadResults() {
      // Returns the shared map itself, so callers see later changes and can alter it.
      return cCommProviderListLoadResult;
    }       
    
    @Override
    public int GetToolIndex(int selection, String identifier) {
      // Searches the current entries for one whose provider info equals identifier exactly, using
      // GetToolInfo request 1, 2 or 3 for selection 0, 1 or 2. Request 2 is the one
      // GetSerialNumber uses. With no match the result stays -114, and a provider exception is
      // logged and the result found so far is returned.
      MPLABCommException.LogFiner("MCP:enter  GetToolIndex(int,String): int=" + selection + ",String=" + identifier);
      MPLABCommException.logCallStack();

      if (cProviderActive == 0) {
        MPLABCommException.LogWarning("MCP: exit GetToolIndex(int,String) : MPLABCOMM_NOT_OPEN");

        return -109;
      }

      int result = -114;
      int foundCount = 0;

      try {
        // Entries are visited in ConcurrentHashMap order, which is unspecified. With selection 0
        // or 2 and duplicate values, the index returned is whichever matching entry comes first.
        L1:
        for (Integer integer : cToolInformationMap.keySet()) {
          int toolIndex = integer;
          ToolInformation toolInfo = cToolInformationMap.get(toolIndex);

          if (toolInfo != null) {
            int request = 0;
              // An unsupported selection breaks out of the whole search at the first entry, so the
              // result stays -114.
              switch (selection) {
              case 0:
                  request = 1;
                  break;
                
                case 1:
                  request = 2;
                  break;
                  
                case 2:
                  request = 3;
                  break;
                
                default: 
                  break L1;
              }
                                                                                                            
              String info = toolInfo.cServiceProvider.GetToolInfo(toolInfo.cServiceProviderListId, toolInfo.cServiceProviderToolIndex, request);

              if ((info != null) && (identifier != null)) {

                if (info.equals(identifier)) {
                  // Only selection 1 can reach a second match, since the others stop at the first.
                  // When two tools report the same value, the search ends with -169 instead of
                  // either index.
                  if (foundCount > 0) {
                    result = -169;
                    break L1;
                  }                  
                  foundCount++;                                                                            
                  result = toolIndex;
                  // only selection 1 keeps searching to detect ambiguous matches
                  if (selection != 1) {
                    break L1;
                  }
                }
              }
            }
        }
      }catch (Exception e) {
          MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.GetToolIndex(int,String)", e);
      }

      MPLABCommException.LogInformation("MCP: exit GetToolIndex(int,String)", result);
      return result;
    }
  
    
    @Override
    public int GetToolIndex(MPLABCommEvent event) {
      // Matches by provider identity (==) plus list handle and list index, which maps an event
      // raised by a provider back to its toolIndex. When no current entry matches, -131 is
      // returned.
      int result = -131;

      MPLABCommException.LogFiner("MCP: enter GetToolIndex(MPLABCommEvent); event.ListHandle=" + event.ListHandle + " event.ListIndex=" + event.ListIndex);
      MPLABCommException.logCallStack();

      // The label sits on the try statement, so break L1 leaves the loop and the try in one step.
      L1:
      try {
        Iterator<Integer> it = cToolInformationMap.keySet().iterator();
        while (it.hasNext()) {
          int i = it.next();
          ToolInformation t = cToolInformationMap.get(i);
          if (null != t) {
            if (    event.ServiceProvider == t.cServiceProvider &&
                    event.ListHandle == t.cServiceProviderListId &&
                    event.ListIndex == t.cServiceProviderToolIndex) {
              result = i;
              break L1;
            }          
          }
        }
      }catch (Exception e) {
        MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.GetToolIndex(MPLABCommEvent)", e);
      }

      MPLABCommException.LogInformation("MCP: exit GetToolIndex(MPLABCommEvent)", result);
      return result;
    }

    
    @Override
    public String GetSerialNumber(int toolIndex) {
      MPLABCommException.LogInformation("MCP: enter GetSerialNumber()");

      if (cProviderActive == 0) {
        MPLABCommException.LogInformation("MCP: exit GetSerialNumber() : MPLABCOMM_NOT_OPEN");

        return null;
      }

      String sn = null;

      try {
        ToolInformation t = cToolInformationMap.get(toolIndex);
        if (t != null) {
          // Request 2 is treated here as the serial number; an unknown toolIndex returns null.
          sn = t.cServiceProvider.GetToolInfo(t.cServiceProviderListId, t.cServiceProviderToolIndex, 2);
        }
      } catch (Exception e) {
        MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.GetSerialNumber", e);
      }

      MPLABCommException.LogInformation("MCP: exit GetSerialNumber() '" + sn + "'");
      return sn;
    }
      
      
    @Override
    public int GetToolState(int toolIndex, int selection) {
      // Selections 0, 4 and 5 pass straight to the provider's GetToolState, and 6 returns the
      // provider's transport value for the tool. Any other selection, an unknown index or a
      // provider exception leaves -114.
      int result = -114;

      switch (selection) {
        case 0:
        case 4:
        case 5:
          try {
            ToolInformation t = cToolInformationMap.get(toolIndex);
            if (t != null) {
              result = t.cServiceProvider.GetToolState(t.cServiceProviderListId, t.cServiceProviderToolIndex, selection);
            }
          } catch (Exception e) {
            MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.GetToolState", e);
          }
          break;

          case 6:
            try {
              ToolInformation t = cToolInformationMap.get(toolIndex);
              if (t != null) {
                result = t.cServiceProvider.getToolTransport(t.cServiceProviderListId, t.cServiceProviderToolIndex);
              }
            } catch (Exception e) {
              MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.GetToolState", e);
            }
            break;

          default:
          break;
      }

      return result;
    }
    
    
    @Override
    public String GetFriendlyName(int toolIndex) {
      // Reads the tool's request-1 info, then scans the friendly-name file for a line equal to it,
      // ignoring case, and returns the line after it. With lines 'descA', 'Bench', 'descB', 'Lab',
      // descB maps to Lab. No match, a match on the last line, or an unknown index (the null entry
      // throws and is logged) all give null.
      if (cProviderActive == 0) {
        return null;
      }

      String friendlyname = null;
      String name = null;

      try {
        ToolInformation t = cToolInformationMap.get(toolIndex);

        name = t.cServiceProvider.GetToolInfo(t.cServiceProviderListId, t.cServiceProviderToolIndex, 1);

        synchronized (cFriendlyFileLock) {
          BufferedReader fileIn = new BufferedReader(new FileReader(cFriendlyNameFile));
          String s;
          while ((s = fileIn.readLine()) != null) {
            if (s.equalsIgnoreCase(name)) {
              friendlyname = fileIn.readLine();
              break;
            }
          }
          fileIn.close();
          return friendlyname;
        }
      } catch (Exception e) {
        MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.GetFriendlyName", e);
      }

      return friendlyname;
    }
      
      
    @Override
    public int SetFriendlyName(int toolIndex, String friendlyName) {
      // Rewrites the file through a backup. The live file is renamed to .bak, an empty file is
      // recreated, and the pairs are copied back with the matching description's name replaced, or
      // its pair dropped when friendlyName is null. An unmatched description gets a new pair
      // appended, and any I/O error or unknown index returns -132.
      if (cProviderActive == 0) {
        return -109;
      }

      int result = 0;

      try {
        ToolInformation t = cToolInformationMap.get(toolIndex);

        String desc = t.cServiceProvider.GetToolInfo(t.cServiceProviderListId, t.cServiceProviderToolIndex, 1);

        String bak = cFriendlyNameFile + ".bak";

        synchronized (cFriendlyFileLock) {
          File bakFile = new File(bak);
          // Deletes any older backup first, so renameTo can move the live file onto that name.
          if (bakFile.exists()) {
            bakFile.delete();
          }

          bakFile = new File(bak);
          File curFile = new File(MPLABCommProvider.cFriendlyNameFile);
          curFile.renameTo(bakFile);
          
          curFile = new File(MPLABCommProvider.cFriendlyNameFile);
          curFile.createNewFile();

          PrintWriter fileOut;
          fileOut = new PrintWriter(new FileWriter(curFile));

          bakFile = new File(bak);
          if (bakFile.exists()) {
            BufferedReader fileIn = new BufferedReader(new FileReader(bakFile));
            boolean found = false;
            String d;
            // Reads two lines per step, description then name. With 'd1', 'n1', 'd2', 'n2' and
            // desc d2 set to X, the output is 'd1', 'n1', 'd2', 'X'; with friendlyName null it is
            // just 'd1', 'n1'.
            while ((d = fileIn.readLine()) != null) {
              String name = fileIn.readLine();
              if (d.equalsIgnoreCase(desc)) {
                if (friendlyName != null) {
                  fileOut.println(d);
                  fileOut.println(friendlyName);
                }
                found = true;
              } else {
                fileOut.println(d);
                fileOut.println(name);
              }
            }

            if (!found) {
              if (friendlyName != null) {
                fileOut.println(desc);
                fileOut.println(friendlyName);
              }
            }
            fileIn.close();
          } else {
            // If no backup exists after the rename, only the new pair is written.
            if (friendlyName != null) {
              fileOut.println(desc);
              fileOut.println(friendlyName);
            }
          }
          fileOut.flush();
          fileOut.close();
        }
      } catch (Exception e) {
        result = -132;
        MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.SetFriendlyName", e);
      }

      return result;
    }
    
    
    @Override
    public MPLABCommTool GetTool(int toolIndex) {
      // Reserves the tool through the provider that listed it. Providers implementing
      // MPLABCommServiceProviderInterface4 receive the stored cShared value, and the others use
      // the two-argument ReserveTool. Null comes back when not open, for an unknown index, or when
      // reservation throws. fwCmdExecute pairs each reservation with ReleaseTool on the same
      // index.
      MPLABCommException.LogInformation("MCP: enter GetTool() " + toolIndex);
      MPLABCommException.logCallStack();
      
      if (cProviderActive == 0) {
        MPLABCommException.LogInformation("MCP: exit GetTool() : MPLABCOMM_NOT_OPEN");

        return null;
      }

      MPLABCommTool tool = null;

      try {
        ToolInformation t = cToolInformationMap.get(toolIndex);
        if (t != null) {
          MPLABCommServiceProviderInterface spi = t.cServiceProvider;
          if (spi instanceof MPLABCommServiceProviderInterface4) {
            MPLABCommServiceProviderInterface4 spi4 = (MPLABCommServiceProviderInterface4) spi;
            MPLABCommException.LogInformation("MCP: GetTool(iOnly) " + toolIndex + ", shared: " + t.cShared);
            tool = spi4.ReserveTool(t.cServiceProviderListId, t.cServiceProviderToolIndex, t.cShared);
          } else {
            tool = t.cServiceProvider.ReserveTool(t.cServiceProviderListId, t.cServiceProviderToolIndex);
          }
        }
      } catch (Exception e) {
        MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.GetTool", e);
      }

      MPLABCommException.LogInformation("MCP: exit GetTool() " + ((tool == null) ? "null" : tool.toString()));
      return tool;
    }    

    @Override
    public MPLABCommTool GetTool(int toolIndex, boolean shared) {
      // Records the requested sharing on the entry and copies it to the first other entry whose
      // description carries the same <sn> value, then reserves. After reserving, the copied state
      // is also pushed through the reserving provider's setToolSharedState, using the other
      // entry's list id and index.
      MPLABCommException.LogInformation("MCP: enter GetTool(share) " + toolIndex + ", " + shared);
      MPLABCommException.logCallStack();
      
      if (cProviderActive == 0) {
        MPLABCommException.LogInformation("MCP: exit GetTool(share) : MPLABCOMM_NOT_OPEN");

        return null;
      }

      MPLABCommTool tool = null;

      try {
        ToolInformation t = cToolInformationMap.get(toolIndex);
        if (t != null) {
          t.cShared = shared ? 1 : 0;
          MPLABCommException.LogInformation("MCP: cTIM.put.3");
          cToolInformationMap.put(toolIndex, t);

          // propagate the shared state to another entry with the same serial number
          String gtsn = getSerialNumberFromDesc(t.cToolDescription);
          ToolInformation gt = null;
          int gtind = -1;
          // A description without an extractable serial skips propagation, so only the selected
          // entry changes.
          if (null != gtsn) {
            Set<Integer> tks = cToolInformationMap.keySet();
            MPLABCommException.LogInformation("MCP: GTS: kScnt: " + tks.size() + ", timC: " + cToolInformationMap.size());
            for (Integer integer : tks) {
              int tk = integer;
              // Stops at the first other entry with an equal serial; a third entry with that
              // serial keeps its old state.
              if (tk != toolIndex) {
                MPLABCommException.LogInformation("MCP: GTS: tk(gt) :" + tk + ", toolIndex(t): " + toolIndex);
                gt = cToolInformationMap.get(tk);
                MPLABCommException.LogInformation("MCP: GTS:  t.cToolDescription: " + t.cToolDescription);
                MPLABCommException.LogInformation("MCP: GTS: gt.cToolDescription: " + gt.cToolDescription);
                String tsn = getSerialNumberFromDesc(gt.cToolDescription);
                if (null != tsn) {
                  MPLABCommException.LogInformation("MCP: GTS: gtsn(t): " + gtsn);
                  MPLABCommException.LogInformation("MCP: GTS: tsn(gt): " + tsn);
                  if (gtsn.equals(tsn)) {
                    gt.cShared = t.cShared;
                    MPLABCommException.LogInformation("MCP: cTIM.put.4");
                    cToolInformationMap.put(tk, gt);
                    MPLABCommException.LogInformation("MCP: GTS: timC2: " + cToolInformationMap.size());
                    gtind = tk;
                    break;
                  }
                }
              }
            }
          }

          MPLABCommServiceProviderInterface spi = t.cServiceProvider;
          if (spi instanceof MPLABCommServiceProviderInterface4) {
            MPLABCommServiceProviderInterface4 spi4 = (MPLABCommServiceProviderInterface4) spi;
            MPLABCommException.LogInformation("MCP: GetTool(shared) " + toolIndex + ", shared: " + t.cShared);
            tool = spi4.ReserveTool(t.cServiceProviderListId, t.cServiceProviderToolIndex, t.cShared);
            if ((gt != null) && (gtind != -1)) {
              int xr = spi4.setToolSharedState(gt.cServiceProviderListId, gt.cServiceProviderToolIndex, gt.cShared);
              MPLABCommException.LogInformation("MCP: GetTool(shared/dup) " + gtind + ", shared: " + t.cShared + ", xr=" + xr);
            }
           } else {
            tool = t.cServiceProvider.ReserveTool(t.cServiceProviderListId, t.cServiceProviderToolIndex);
          }
        }
      } catch (Exception e) {
        MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.GetTool(share)", e);
        // ToolReservedByExternalProcess is rethrown to the caller; every other exception is only
        // logged and null is returned.
        if(e instanceof ToolReservedByExternalProcess) {
          throw e;
        }
      }

      MPLABCommException.LogInformation("MCP: exit GetTool(share) " + ((tool == null) ? "null" : tool.toString()));
      return tool;
    }
      
      
    @Override
    public synchronized int ReleaseTool(int toolIndex, MPLABCommTool tool) {
      // tool is logged before any check, so a null tool throws NullPointerException even before
      // the not-open test. Otherwise the release goes to the provider that listed toolIndex, and
      // an unknown index returns -136. The method is synchronized on this instance, unlike
      // GetTool.
      MPLABCommException.LogInformation("MCP: enter ReleaseTool() " + toolIndex + " tool:" + tool.toString());
      MPLABCommException.logCallStack();
        
      if (cProviderActive == 0) {
        MPLABCommException.LogInformation("MCP: exit ReleaseTool() : MPLABCOMM_NOT_OPEN " + toolIndex + " tool:" + tool.toString());

        return -109;
      }

      int result = -136;

      try {
        ToolInformation t = cToolInformationMap.get(toolIndex);
        if (t != null) {
          result = t.cServiceProvider.ReleaseTool(tool);
        }
      } catch (Exception e) {
        MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.ReleaseTool" + toolIndex + " tool:" + tool.toString(), e);
      }

      MPLABCommException.LogInformation("MCP: exit ReleaseTool() " + toolIndex + " tool:" + tool.toString(), result);	      
      return result;
    }


    @Override
    public boolean IsTool(int toolIndex, MPLABCommEvent event) {
      // Applies the same identity test as GetToolIndex(MPLABCommEvent), but to one given index; an
      // unknown index gives false.
      boolean result = false;

      try {
        ToolInformation t = cToolInformationMap.get(toolIndex);
        if ((t != null) && 
            (event.ServiceProvider == t.cServiceProvider) && 
            (event.ListHandle == t.cServiceProviderListId) && 
            (event.ListIndex == t.cServiceProviderToolIndex)) {
          result = true;
        }
      } catch (Exception e) {
        MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.IsTool", e);
      }

      return result;
    }
    
    
    @Override
    public Object GetAbstractTool(int toolIndex) {
      return null;
    }

    
    @Override
    public int ReleaseAbstractTool(int toolIndex, Object abstractTool) {
      return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }    
    
    
    @Override
    public int rescanNetwork() {
       // Scans provider keys upward from 0 until the first missing key and asks the first provider
       // whose name contains 'MPLABCommEthernet' to update its list with 'EXCLUDE'. Returns 0
       // then, or MPLABCOMM_NOT_IMPLEMENTED when none is found. The tool map is not rebuilt here.
       int result = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
       int key = 0; 
       MPLABCommServiceProviderInterface tProvider = null;
       
       for(;;) {
        tProvider = cCommProvidersMap.get(key);
        if (tProvider == null) {
          break;
        }
        if (tProvider.GetProviderName().contains("MPLABCommEthernet")) {
          MPLABCommBaseEthernetServiceProvider sp = (MPLABCommBaseEthernetServiceProvider) tProvider;
          sp.UpdateToolList("EXCLUDE");
          result = 0;
          break;
        }
        key++;
       }
       
       return result;
    }  
    
    @Override
    public Map<Integer, String>  rescanNetworkAndGetToolList(String selection) {
       // Runs the same Ethernet rescan, then a full GetCurrentToolList with no host. Returns null,
       // with no listing done, when no Ethernet provider is reached.
       Map<Integer, String> toolList = null;
       int key = 0; 
       MPLABCommServiceProviderInterface tProvider = null;
       
       for(;;) {
        tProvider = cCommProvidersMap.get(key);
        if (tProvider == null) {
          break;
        }
        if (tProvider.GetProviderName().contains("MPLABCommEthernet")) {
          MPLABCommBaseEthernetServiceProvider sp = (MPLABCommBaseEthernetServiceProvider) tProvider;
          sp.UpdateToolList("EXCLUDE");
          toolList = GetCurrentToolList(null, selection, null, null);
          break;
        }
        key++;
       }
       
       return toolList;
    }  

    
    @Override
    public MPLABCommEthernetTTCDescriptor getEthernetTTCDescriptor(int toolIndex) {
      // Sends the single F3 byte and decodes the 128-byte reply. respBuf[1] is the status, with 0
      // meaning success. Then come the mode at 2, SSID at 3, security type at 35, user name at 36
      // and password at 68, each text field 32 bytes, and the three 4-byte IPv4 values at 100, 104
      // and 108. A failed exchange copies its negative code into cGetSetResult, a nonzero status
      // gives -142, and a decode exception gives -166.
      final int STRING_DESCRIPTOR_LENGTH = 128;
      final byte MPLABCOMM_COMMAND_F3 = (byte)0xF3;
      
      byte[] cmdBuf = new byte[STRING_DESCRIPTOR_LENGTH];
      byte[] respBuf = new byte[STRING_DESCRIPTOR_LENGTH];
      
      for (int i = 0; i < STRING_DESCRIPTOR_LENGTH; i++) {
        cmdBuf[i] = 0;
        respBuf[i] = 0;
      }
      cmdBuf[0] = MPLABCOMM_COMMAND_F3;
      MPLABCommEthernetTTCDescriptor ttcDesc = new MPLABCommEthernetTTCDescriptor();
      // Only one command byte is sent; the 5000 timeout is passed unchanged to the underlying
      // transfers.
      int res = fwCmdExecute(toolIndex, cmdBuf, 1, respBuf, STRING_DESCRIPTOR_LENGTH, 5000);
      if (res >= 0) {
        if (respBuf[1] == 0) {
          try {
            ttcDesc.cGetSetResult = 0;
            ttcDesc.cConfigurationMode = respBuf[2];
            ttcDesc.cSSID = stringFromByteArray(respBuf, 3, 32);
            ttcDesc.cSecurityType = respBuf[3 + 32];
            ttcDesc.cUserName = stringFromByteArray(respBuf, 36, 32);
            ttcDesc.cPassword = stringFromByteArray(respBuf, 68, 32);
            ttcDesc.cStaticIP = ipStringFromByteArray(respBuf, 100);
            ttcDesc.cSubnetMask = ipStringFromByteArray(respBuf, 104);
            ttcDesc.cGateway = ipStringFromByteArray(respBuf, 108);
          }catch (Exception e) {
            ttcDesc.cGetSetResult = -166;
          }
        }else {
          ttcDesc.cGetSetResult = -142;
        }
      }else {
        ttcDesc.cGetSetResult = res;
      }
      
      return ttcDesc;
    }    

    
    @Override
    public int setEthernetTTCDescriptor(int toolIndex, MPLABCommEthernetTTCDescriptor ttcDesc) {
      // Encodes the descriptor into the F4 command using the reply layout shifted down one byte,
      // because byte 0 holds the command. That gives mode at 1, SSID at 2, security type at 34,
      // user name at 35, password at 67 and the IPv4 values at 99, 103 and 107. The first field
      // that fails to encode returns its code before anything is sent, and a null descriptor
      // returns -166.
      final int STRING_DESCRIPTOR_LENGTH = 128;
      final byte MPLABCOMM_COMMAND_F4 = (byte)0xF4;
      
      int result = 0;
      
      if (ttcDesc == null) {
        return -166;
      }

      byte[] cmdBuf = new byte[STRING_DESCRIPTOR_LENGTH];
      byte[] respBuf = new byte[STRING_DESCRIPTOR_LENGTH];
      
      for (int i = 0; i < STRING_DESCRIPTOR_LENGTH; i++) {
        cmdBuf[i] = 0;
        respBuf[i] = 0;
      }
      cmdBuf[0] = MPLABCOMM_COMMAND_F4;
      cmdBuf[1] = (byte)ttcDesc.cConfigurationMode;
      
      result = byteArrayFromString(ttcDesc.cSSID, cmdBuf, 2, 32);
      if (result != 0) {
        return result;
      }
      
      cmdBuf[34] = (byte)ttcDesc.cSecurityType;
      
      result = byteArrayFromString(ttcDesc.cUserName, cmdBuf, 35, 32);
      if (result != 0) {
        return result;
      }
      
      result = byteArrayFromString(ttcDesc.cPassword, cmdBuf, 67, 32);
      if (result != 0) {
        return result;
      }      
      
      result = ipByteArrayFromString(ttcDesc.cStaticIP, cmdBuf, 99);
      if (result != 0) {
        return result;
      }        
  
      result = ipByteArrayFromString(ttcDesc.cSubnetMask, cmdBuf, 103);
      if (result != 0) {
        return result;
      } 
              
      result = ipByteArrayFromString(ttcDesc.cGateway, cmdBuf, 107);
      if (result != 0) {
        return result;
      }       
      
      
      // Sends the full 128-byte buffer. A nonzero transfer result and a nonzero status byte both
      // become -142, so the specific failure code is not returned.
      result  = fwCmdExecute(toolIndex, cmdBuf, STRING_DESCRIPTOR_LENGTH, respBuf, STRING_DESCRIPTOR_LENGTH, 5000);
      if ((result != 0) || (respBuf[1] != 0)) {
        result = -142;
      }

      return result;
    }  
    
    
    @Override
    public int cancelDeviceDiscovery(int transportSelect) {
      // Handles only transportSelect 0, cancelling discovery on the first provider whose name
      // contains 'MPLABCommEthernet'. Any other value, or no such provider, returns
      // MPLABCOMM_NOT_IMPLEMENTED.
      int key = 0;
      int result = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;

      if (transportSelect == 0) {
        MPLABCommServiceProviderInterface tProvider;
        Set<Integer> keys = cCommProvidersMap.keySet();

        for (Iterator<Integer> i = keys.iterator(); i.hasNext();) {
          key = i.next();

          tProvider = cCommProvidersMap.get(key);
          if (tProvider.GetProviderName().contains("MPLABCommEthernet")) {
            MPLABCommBaseEthernetServiceProvider sp = (MPLABCommBaseEthernetServiceProvider) tProvider;
            result = sp.cancelDeviceDiscovery();
            MPLABCommException.LogInformation("MCP: cancelDeviceDiscovery() for " + sp.GetProviderName() + "; result=" + result);
            break;
          }
        }
      }

      return result;
    }    

    
 /*
  *     End MPLABCommProviderInterface Methods
  *
  */   
    
 /*
  *     MPLABCommProviderInterface2 Methods
  *
  */   
    
    private String stringFromByteArray(byte[] src, int index, int max) {
      // Reads at most max bytes from index, stopping at the first zero, and decodes them with the
      // platform default charset; a 32-byte field holding 'ab' then zeros gives 'ab'. A null
      // array, an all-zero field or an index past the end all give the empty string.
      String s = "";
      if (src == null) {
        return s;
      }
      
      try {
        int len = 0;
        int i = index;
        while ((len < max) && (src[i] != 0)) {          
          i++;
          len++;
        }
        if (len > 0) {
          s = new String(src, index, len);
        }
      }catch (Exception e) {
        s = "";
      }
      
      return s;
    }
   
    
    private String ipStringFromByteArray(byte[] src, int index) {
      String s = "";
      int v;
      
      for (int i = 0; i < 4; i++) {
        v = src[index + i] & 0xFF;
        s += Integer.toString(v);
        if (i < 3) {
          s += ".";
        }
      }
      
      return s;
    }
    
    
    /**
     * Clears max bytes at index, then copies the default-charset bytes of src only if they fit in
     * max minus one, which keeps a terminating zero for stringFromByteArray. The limit counts
     * bytes, not characters. In a 32-byte field a 31-byte string fits, while a 32-byte one returns
     * -166 and leaves the field zeroed. Null or empty input leaves zeros and returns 0.
     */
    private int byteArrayFromString(String src, byte[] dst, int index, int max) {
      int result = 0;
      int i = index;
      
      for (int k=0; k < max; k++) {
        dst[i++] = 0;
      }
      
      if ((src == null) || (src.isEmpty())) {
        return result;
      }

      try {
        byte[] temp = src.getBytes();
        if (temp.length <= (max - 1)) {
          i = index;
          for (int k = 0; k < temp.length; k++) {
            dst[i++] = temp[k];
          }
        }else {      
          result = -166;
        }        
      }catch (Exception e) {
        result = -142;
      }
      
      return result;
    }
    
    
    /**
     * Zeroes four bytes, then writes the four dot-separated parts; any other number of parts
     * returns -166 and leaves zeros. Each part is parsed as decimal and narrowed by a byte cast,
     * so '255' stores -1 and '256' stores 0. A non-numeric part throws NumberFormatException to
     * the caller.
     */
    private int ipByteArrayFromString(String ipa, byte[] dst, int index) {
      int result = 0;
      int i = index;

      for (int k = 0; k < 4; k++) {
        dst[i++] = 0;
      }

      if ((ipa == null) || (ipa.isEmpty())) {
        return result;
      }

      String[] sp = ipa.split("\\.");
      if (sp.length == 4) {
        dst[index] = (byte) Integer.parseInt(sp[0]);
        dst[index + 1] = (byte) Integer.parseInt(sp[1]);
        dst[index + 2] = (byte) Integer.parseInt(sp[2]);
        dst[index + 3] = (byte) Integer.parseInt(sp[3]);
      } else {
        result = -166;
      }

      return result;
    }
    
    
    /**
     * Reserves the tool with GetTool and goes on only when GetStatus(6) is 0, the value
     * createAndAddNewTransportControlEntry records as USB, and Connect returns 0. It then reads
     * string descriptor -2 and picks the path from its <vid> field: '04d8' goes to execPICcmd,
     * '03eb' to execAVRcmd, and anything else leaves -142. A connected tool is disconnected, and a
     * reserved tool is always released.
     */
    private int fwCmdExecute(int toolIndex, byte[] cmdBuf, int cmdLen, byte[] respBuf, int respLen, int timeout) {
      int result = -142;      

      MPLABCommTool tool = GetTool(toolIndex);
      if (tool != null) {
        int tpState = tool.GetStatus(6);
        if ((tpState == 0)
                && (0 == tool.Connect())) {
          MPLABCommStringDescriptor msd;
          msd = (MPLABCommStringDescriptor) tool.GetDescriptor(-2, 0, 0);      
          String vid = getVIDFromDesc(msd.content);
          if ("04d8".equalsIgnoreCase(vid)) {
            result = execPICcmd(tool, cmdBuf, cmdLen, respBuf, respLen, timeout);
          }else if ("03eb".equalsIgnoreCase(vid)) {
            result = execAVRcmd(tool, cmdBuf, cmdLen, respBuf, respLen, timeout);
          }          
          tool.Disconnect();
        }
        ReleaseTool(toolIndex, tool);
      }
      
      return result;
    }
    
    
    /**
     * Writes the command on bulk endpoint 2 and reads the reply from endpoint 1 with the IN
     * direction bit 0x80 set, both tagged with command type 0x02. Any non-negative pair of results
     * becomes 0 and any failure -142.
     */
    private int execPICcmd(MPLABCommTool tool, byte[] cmdBuf, int cmdLen, byte[] respBuf, int respLen, int timeout) {
      final int MCHP_BULK_OUT = 2;
      final int MCHP_BULK_IN = 1 | 0x80;
      final int MPLABCOMM_COMMAND_INTERNAL = 0x02;
      
      int cmdInPort = MCHP_BULK_OUT;
      int cmdRespPort = MCHP_BULK_IN;
      int result;
      result = tool.WritePipe(cmdInPort, MPLABCOMM_COMMAND_INTERNAL, cmdLen, cmdBuf, null, timeout);
      if (result >= 0) {
        result = tool.ReadPipe(cmdRespPort, MPLABCOMM_COMMAND_INTERNAL, respLen, respBuf, null, timeout);
      }
      if (result >= 0) {
        result = 0;
      } else {
        result = -142;
      }
      return result;
    }
    
    
    /**
     * Routes by the first command byte through AvrFirmwareData. F3 needs both the reply array and
     * respLen to be at least 128 and fills respBuf. F4 needs a 128-byte command and then sets
     * respBuf[1] to 0, so the status check in setEthernetTTCDescriptor sees success. Any other
     * command byte or a short buffer returns -142.
     */
    private int execAVRcmd(MPLABCommTool tool, byte[] cmdBuf, int cmdLen, byte[] respBuf, int respLen, int timeout) {
      final byte MPLABCOMM_COMMAND_F3 = (byte)0xF3;
      final byte MPLABCOMM_COMMAND_F4 = (byte)0xF4;
      final int BUFFER_SIZE = 128;
      int result = -142;      
      Communication avrCommunication;

      avrCommunication = new AvrUSBCommunication(tool, timeout);
      AvrFirmwareData aInstance = new AvrFirmwareData(avrCommunication);

      if (cmdBuf[0] == MPLABCOMM_COMMAND_F3) {
        if ((respBuf.length < BUFFER_SIZE) || (respLen < BUFFER_SIZE)) {
          return result;
        }
        result = aInstance.fetchF3(respBuf, BUFFER_SIZE);
      }else if (cmdBuf[0] == MPLABCOMM_COMMAND_F4) {
        if ((cmdBuf.length < BUFFER_SIZE) || (cmdLen < BUFFER_SIZE)) {
          return result;
        }
        result = aInstance.execF4(cmdBuf);
        respBuf[1] = 0;
      }
      
      return result;
    }

    
    @Override
    public int removeAllUserSpecifiedNetworkToolIPs() {
      // These four methods pass the user-entered network tool IP list operations to the
      // NetworkToolsIPHolder singleton and return its results unchanged.
      NetworkToolsIPHolder nth = NetworkToolsIPHolder.getInstance();
      return nth.removeAllNetworkToolIPs();
    }  

    
    @Override
    public int removeUserSpecifiedNetworkToolIP(String ipAddress) {
      NetworkToolsIPHolder nth = NetworkToolsIPHolder.getInstance();
      return nth.removeNetworkToolIP(ipAddress);
    }  

    
    @Override
    public int addUserSpecifiedNetworkToolIP(String ipAddress) {
      NetworkToolsIPHolder nth = NetworkToolsIPHolder.getInstance();
      return nth.addNetworkToolIP(ipAddress);
    }       

    
    @Override
    public ArrayList<String> getUserSpecifiedNetworkToolsIPList() {
      NetworkToolsIPHolder nth = NetworkToolsIPHolder.getInstance();
      return nth.getNetworkToolsIPList();
    }          
    
    
 /*
  *     End MPLABCommProviderInterface2 Methods
  *
  */          
 
    
 /*
  *     MPLABCommProviderInterface3 Methods
  *
  */     

    @Override
    public Object debugObject(Object first, Object second, Object third) {
      // not yet implemented
      return null;
    }
  
    
 /*
  *     End MPLABCommProviderInterface3 Methods
  *
  */    
    
      
 /*
  *     MPLABCommProviderInterface4 Methods
  *
  */        
    
    @Override
    public MPLABCommTool GetChildTool(int parentToolIndex, int interfaceSelect) {
      // Reserves a child interface of a listed tool. Only providers implementing
      // MPLABCommServiceProviderInterface2 support this, and the others yield null. As in
      // GetTool(int, boolean), ToolReservedByExternalProcess is rethrown and any other exception
      // gives null.
      MPLABCommException.LogInformation("MCP: enter GetChildTool() " + parentToolIndex);
      MPLABCommException.logCallStack();
      
      if (cProviderActive == 0) {
        MPLABCommException.LogInformation("MCP: exit GetChildTool() : MPLABCOMM_NOT_OPEN");

        return null;
      }

      MPLABCommTool tool = null;

      try {
        ToolInformation t = cToolInformationMap.get(parentToolIndex);
        if (t != null) {
          if (t.cServiceProvider instanceof MPLABCommServiceProviderInterface2) {
            MPLABCommServiceProviderInterface2 spi2 = (MPLABCommServiceProviderInterface2) t.cServiceProvider;
            tool = spi2.ReserveChildTool(t.cServiceProviderListId, t.cServiceProviderToolIndex, interfaceSelect);
          }
        }
      } catch (Exception e) {
        MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.GetTool", e);
        if(e instanceof ToolReservedByExternalProcess) {
          throw e;
        }
      }

      MPLABCommException.LogInformation("MCP: exit GetTool() " + ((tool == null) ? "null" : ""));
      return tool;
    }
   
    
    @Override
    public int ReleaseChildTool(int parentToolIndex, MPLABCommTool childTool) {
      MPLABCommException.LogInformation("MCP: enter ReleaseChildTool()");
      MPLABCommException.logCallStack();
      
      if (cProviderActive == 0) {
        MPLABCommException.LogInformation("MCP: exit ReleaseChildTool() : MPLABCOMM_NOT_OPEN");

        return -109;
      }

      // Stays -136 when the parent index is unknown or its provider lacks
      // MPLABCommServiceProviderInterface2.
      int result = -136;

      try {
        ToolInformation t = cToolInformationMap.get(parentToolIndex);
        if (t != null) {
          if (t.cServiceProvider instanceof MPLABCommServiceProviderInterface2) {
            MPLABCommServiceProviderInterface2 spi2 = (MPLABCommServiceProviderInterface2) t.cServiceProvider;
            result = spi2.ReleaseChildTool(childTool);
          }
        }
      } catch (Exception e) {
        MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "MPLABCommProvider.ReleaseChildTool", e);
      }

      MPLABCommException.LogInformation("MCP: exit ReleaseChildTool()", result);	      
      return result;
    }
    
    
    @Override
    public MPLABCommServiceProviderInterface getServiceProviderInterface(int select) {
      // Maps select 1 to 5 to an exact provider name and returns the first loaded provider with
      // that name; an unknown select or a name not loaded gives null.
      MPLABCommServiceProviderInterface spi = null;
      
      if (cCommProvidersMap != null) {
        String ss = null;
        switch (select) {
          case 1:                  
            ss = "MPLABCommUSB";                            
            break;
            
          case 2:          
            ss = "MPLABCommSerialPort";                            
            break;
            
          case 3:            
            ss = "MPLABComm-USBRemote";                            
            break;
            
          case 4:              
            ss = "MPLABCommSocket";                            
            break;
            
          case 5:              
            ss = "MPLABCommEthernet";                            
            break;
          
          default: 
            return spi;
        }
        
        Set<Integer> keys = cCommProvidersMap.keySet();
        for (Iterator<Integer> i = keys.iterator(); i.hasNext();) {
          int k = i.next();
          MPLABCommServiceProviderInterface sp = cCommProvidersMap.get(k);
          String spn = sp.GetProviderName();
          if (spn.equals(ss)) {
            spi = sp;
            break;
          }
        }
      }
      return spi;
    }
               
    
    @Override
    public Map<String, MPLABCommToolListEntry> parseToolListMapToSNs(int select, Map<Integer, String> toolList) {
      // Handles only select 0. Entries rejected by getToolListEntry are dropped, and when two
      // tools share a serial number the one iterated last is kept.
      Map<String, MPLABCommToolListEntry> parsedMap = new HashMap<String, MPLABCommToolListEntry>();
      
      if ((toolList != null) && (select == 0)) {
        Set<Integer> keys = toolList.keySet();
        for (Iterator<Integer> i = keys.iterator(); i.hasNext();) {
          int k = i.next();
          String s = toolList.get(k);
          MPLABCommToolListEntry tle = getToolListEntry(select, k, s);
          if (tle != null) {
            parsedMap.put(tle.cSerialNumber, tle);
          }
        }
      }
      
      return parsedMap;
    }  
    
    
    @Override
    public Map<Integer, MPLABCommToolListEntry> parseToolListMapToKeys(int select, Map<Integer, String> toolList) {
      // Uses the same parsing as parseToolListMapToSNs but keys by the original tool-map key, so
      // entries with equal serial numbers are all kept.
      Map<Integer, MPLABCommToolListEntry> parsedMap = new HashMap<Integer, MPLABCommToolListEntry>();
   
      if ((toolList != null) && (select == 0)) {
        Set<Integer> keys = toolList.keySet();
        for (Iterator<Integer> i = keys.iterator(); i.hasNext();) {
          int k = i.next();
          String s = toolList.get(k);
          MPLABCommToolListEntry tle = getToolListEntry(select, k, s);
          if (tle != null) {
            parsedMap.put(k, tle);
          }
        }
      }
      
      return parsedMap;
    }  
    
    
    /**
     * Parses a ':='-separated description whose first field, after any leading ':=' is stripped,
     * must be MPLABComm-USB-Microchip or MPLABComm-USBRemote; other providers give null. Each
     * later field is matched by its tag, and <vid> and <pid> are also parsed as hex, so
     * '<vid>1A2B' yields the string '1A2B' and the value 6699. Bad hex leaves only the numeric
     * value unset.
     */
    private MPLABCommToolListEntry getToolListEntry(int select, int key, String srcInfo) {
      
      MPLABCommToolListEntry tle = null;
            String src = srcInfo.substring(0);
            if (src.startsWith(":=")) {
              src = src.replaceFirst(":=", "");
            }
            
            String srcList[] = src.split(":=");
            if((srcList.length >= 1) && 
                    ((srcList[0].equals("MPLABComm-USB-Microchip") || 
                      (srcList[0].equals("MPLABComm-USBRemote"))))) {
              
              tle = new MPLABCommToolListEntry();
              int sectionCount = 0;
              for (int i=1; i < srcList.length; i++) {
                if (srcList[i].startsWith("<vid>")) {
                  tle.cVIDasString = srcList[i].substring(5);
                  try {
                    tle.cVIDasValue = Integer.parseInt(srcList[i].substring(5), 16);
                  }catch (Exception e) {}
                  sectionCount++;
                }else if (srcList[i].startsWith("<pid>")) {
                  tle.cPIDasString = srcList[i].substring(5);
                  try {
                    tle.cPIDasValue = Integer.parseInt(srcList[i].substring(5), 16);
                  }catch (Exception e) {}                   
                  sectionCount++;
                }else if (srcList[i].startsWith("<rev>")) {
                  tle.cREVasString = srcList[i].substring(5);
                  sectionCount++;
                }else if (srcList[i].startsWith("<man>")) {
                  tle.cManufacturer = srcList[i].substring(5);
                  sectionCount++;
                }else if (srcList[i].startsWith("<prod>")) {
                  tle.cProduct = srcList[i].substring(6);
                  sectionCount++;
                }else if (srcList[i].startsWith("<sn>")) {
                  tle.cSerialNumber = srcList[i].substring(4);
                  sectionCount++;
                }else if (srcList[i].startsWith("<drv>")) {
                  tle.cDriver = srcList[i].substring(5);
                  sectionCount++;
                }else if (srcList[i].startsWith("<xpt>")) {
                  tle.cTransportType = srcList[i].substring(5);
                  sectionCount++;
                }
              }
                             
              // Keeps the entry only when exactly eight tagged fields were recognised, counting
              // one per matching field, so a description with fewer recognised fields returns
              // null.
              if (sectionCount == 8) {
                tle.cToolMapKeyValue = key;
                tle.cProvider = srcList[0].substring(0);
              }else {
                tle = null;
              }
            }
      
      return tle;
    }         
    
    
 /*
  *     End MPLABCommProviderInterface4 Methods
  *
  */            
    
 /*
  *     MPLABCommVersionInterface Methods
  *
  */      
    
    @Override
    public synchronized String getAccessMinimumVersion(int accessType) {
      // Type 0 asks for the MPLABComm version itself, and types 1 to 5 for the working library
      // version of that provider type, with -1 as the second argument. Any other type returns
      // null.
      String v = null;
      
      switch (accessType) {
        case 0:
          v = MPLABCommVersionHandler.getMPLABCommVersion();
          break;
          
        case 1:
          v = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersion(1, -1);
          break;
          
        case 2:
          v = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersion(2, -1);
          break;
          
        case 3:
          v = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersion(3, -1);
          break;
          
        case 4:
          v = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersion(4, -1);
          break;
        
        case 5:
          v = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersion(5, -1);
          break;
          
        default:
          break;
      }
    
      return v;
    }
    
 /*
  *     End MPLABCommVersionInterface Methods
  *
  */      
            
    
 /*
  *     MPLABCommWarningInterface Methods
  *
  */        
    
    @Override
    public List<MPLABCommWarning> getServiceProvidersWarningList() {
      // Returns the live list, so later listings add to what callers already hold.
      return cServiceProvidersWarningList;
    }
    
    
 /*
  *     End MPLABCommWarningInterface Methods
  *
  */    
    
 /*
  *     MPLABCommSAMBADiscoveryInterface
  *
  */    
    
    @Override
    public File[] DoPreSAMBAEnumerationScan() {
      // Taken before a SAMBA device enumerates. The returned snapshot goes back into
      // DoPostSAMBAEnumerationScan, which reports what appeared since.
      return getCOMStringPrepare();
    }
            

    @Override    
    public String DoPostSAMBAEnumerationScan(File[] fileArray) {
      return getCOMStringCompare(fileArray);
    }    
    
 /*
  *     End MPLABCommSAMBADiscoveryInterface
  *
  */      
    
  /*
  *     Utility Methods for SAMBA Discovery
  *
  */  
    
    public File[] getCOMStringPrepare() {
      // Chooses by whether os.name contains 'Windows'; every other system takes the /dev path.
      String os = System.getProperty("os.name");
      if (os.contains("Windows")) {
        return getCOMStringWindowsPrepare();
      }
      return getCOMStringLinuxOSXPrepare();
    }
      
      
    public String getCOMStringCompare(File[] fileArray) {
      String os = System.getProperty("os.name");
      if (os.contains("Windows")) {
        return getCOMStringWindowsCompare(fileArray);
      }
      return getCOMStringLinuxOSXCompare(fileArray);
    }
    
    
    public File[] getCOMStringWindowsPrepare() {
      // Returns null on Windows; getCOMStringWindowsCompare ignores its argument and reads the
      // registry instead.
      return null;
    }
      
      
    /**
     * Runs the REG command in two states. State 0 collects every registry key line under the fixed
     * USB device key. State 1 reads each key's Device Parameters PortName and checks that name
     * against the values under SERIALCOMM. The first match gives
     * 'MPLABComm-SERIALPORT-Range(n-n)'; no match or any exception returns null.
     */
    public String getCOMStringWindowsCompare(File[] filesArray) {
      String comNumber = null;
      String serialComKeyV = "HKLM\\HARDWARE\\DEVICEMAP\\SERIALCOMM";
      /*
      REG QUERY <KeyName> [{/v ValueName | /ve}] [/s] [/f Data [/k] [/d] [/c] [/e]] [/t Type] [/z] [/se Separator]
      */
      try {
        Process p;
        BufferedReader in;
        Map<Integer, String> comMap = new HashMap<Integer, String>();
        int state = 0;
        int mapIndex = 0;
        String line;
        String t;
        String[] ps;  // parsed string
        
        while (state != -1) {
          switch(state) {
            case 0: // this is to get all device path entries
              p = Runtime.getRuntime().exec(new String[]{"REG", "QUERY", "HKLM\\SYSTEM\\CurrentControlSet\\Enum\\USB\\VID_03EB&PID_6124", "/f", "*"});
              in = new BufferedReader(new InputStreamReader(p.getInputStream()));
              line = null;
              while ((line = in.readLine()) != null) {
                if (line.contains("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Enum\\USB\\VID_03EB&PID_6124")) {
                  comMap.put(mapIndex, line.substring(0));
                  mapIndex++;
                }
              }
              state = 1;
              break;
  
            case 1: // this is search each device path entries for a path containing a COM registry name
              int mapSize;
              if((mapSize = comMap.size()) != 0) {
                for (mapIndex = 0; mapIndex < mapSize; mapIndex++) {
                  p = Runtime.getRuntime().exec(new String[]{"REG", "QUERY", comMap.get(mapIndex) + "\\Device Parameters", "/v", "PortName"});
                  in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                  line = null;
                  while ((line = in.readLine()) != null) {
                    // After runs of blanks collapse, a REG_SZ line splits into name, type and
                    // data, so ps[2] holds the port name, such as 'COM7'.
                    if(line.contains("REG_SZ")) {
                      t = line.trim();
                      t = t.trim().replaceAll("\\s{2,}", " "); //replace multiple blanks with one
                      ps = t.split(" ");
                      if (ps.length >= 3) {
                        // look up the port name among the registered serial ports
                        MPLABCommException.LogInformation("getCSWC-a: ps[2][" + ps[2] + "]");
                        p = Runtime.getRuntime().exec(new String[]{"REG", "QUERY", serialComKeyV, "/f", "*"});
                        in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        line = null;
                        boolean foundcom = false;
                        while (((line = in.readLine()) != null) && (foundcom == false)) {
                          if(line.contains("REG_SZ")) {
                            line = line.trim().replaceAll(" +", " "); 
                            String[] px = line.split(" ");
                            MPLABCommException.LogInformation("getCSWC-b: line[" + line + "] pxLen=" + px.length);
                            for(int i = 0; i < px.length; i++) {
                              px[i] = px[i].trim();
                              // Compares case-insensitively with a registered serial port.
                              // substring(3) drops the first three characters, so 'COM7' becomes
                              // '7' and the result reads 'MPLABComm-SERIALPORT-Range(7-7)'.
                              if(px[i].toUpperCase().equals(ps[2].toUpperCase())) {
                                MPLABCommException.LogInformation("getCSWC-c: px" + i + "[" + px[i] + "] ps[2]=" + ps[2]);
                                comNumber = ps[2].substring(3);
                                foundcom = true;
                                break;
                              }
                            }
                          }
                        }
                      }
                      // Only the first REG_SZ line of each PortName query is used, and the outer
                      // loop then stops at the first device key that produced a port.
                      break;
                    }
                  }
                  if (comNumber != null) {
                    break;
                  }
                }
              }
              state = -1;
              break;
          }
        }
      }catch (Exception e) {
        comNumber = null;
      }
      
      if (null != comNumber) {
        String tmp;
        tmp = "MPLABComm-SERIALPORT-Range(" + comNumber + "-" + comNumber + ")";
        comNumber = tmp.substring(0);
      }
      return comNumber;      
    }
  
  
  public File[] getCOMStringLinuxOSXPrepare() {
    // listFiles returns null if /dev cannot be read, and the compare step treats a null snapshot
    // as nothing to compare.
    return new File("/dev").listFiles();
  }
    
    
    /**
     * Lists /dev again and keeps names missing from the earlier snapshot that contain 'tty',
     * joining their full paths with '&&'. New entries ttyACM0 and ttyUSB1 give
     * '/dev/ttyACM0&&/dev/ttyUSB1' in listing order. A null snapshot or no new tty entry returns
     * null.
     */
    public String getCOMStringLinuxOSXCompare(File[] filesArray) {
      String comString = null;
      if (filesArray == null) {
        return comString;
      }
      File[] filesArray2 = new File("/dev").listFiles();
      String tmp;
      boolean found = false;
      for (int i = 0; i < filesArray2.length; i++) {
        found = false;
        for (int j = 0; j < filesArray.length; j++) {
          if (filesArray[j].getName().equals(filesArray2[i].getName())) {
            found = true;
            break;
          }
        }
        if (found == false) {
          tmp = filesArray2[i].getName().substring(0);
          
          if (tmp.contains(("tty"))) {
           String devName = toDevName(tmp);
           if (comString == null) {
             comString = devName;
           }else {
             comString += "&&";
             comString += devName;
           }
         }
        }
      }
      
      return comString;
    }  
    
    
    private String toDevName(String port) {
      return "/dev/" + port;
    }
    
    
    /**
     * Returns the text between '<sn>' and the next ':=', so '...:=<sn>ABC123:=<drv>x' yields
     * 'ABC123'. When no ':=' follows, or desc is null, an exception is caught and null is
     * returned.
     */
    private String getSerialNumberFromDesc(String desc) {
        try {
          int si = desc.indexOf("<sn>");
          String s = desc.substring(si + 4);
          int ei = s.indexOf(":=");
          s = s.substring(0, ei);
          return s;
        } catch (Exception e) {
          return null;
        }
     }
        
    
    /**
     * Applies the same extraction to the <vid> field, which fwCmdExecute reads to choose the PIC
     * or AVR command path.
     */
    private String getVIDFromDesc(String desc) {
        try {
          int si = desc.indexOf("<vid>");
          String s = desc.substring(si + 5);
          int ei = s.indexOf(":=");
          s = s.substring(0, ei);
          return s;
        } catch (Exception e) {
          return null;
        }
     } 
    
    /**
     * Applies the same extraction to the <pid> field.
     */
    private String getPIDFromDesc(String desc) {
        try {
          int si = desc.indexOf("<pid>");
          String s = desc.substring(si + 5);
          int ei = s.indexOf(":=");
          s = s.substring(0, ei);
          return s;
        } catch (Exception e) {
          return null;
        }
     }     
    
 /*
  *     End Utility Methods for SAMBA Discovery
  *
  */         
    
 /*
  *     MPLABCommProviderInterface Methods (Observer)
  *
  */
   
    @Override
    public synchronized boolean Attach(Observer who, Object what) {
      // Forwards the observer to each provider by looking up keys 0 through size minus one.
      // Returns false only for a null observer or a null provider map, and otherwise true whatever
      // the providers do.
      if (who == null) {
        return false;
      }
      MPLABCommException.LogInformation("MCP: enter MCP Attach() " + who.toString() + ", " + ((what != null) ? what.toString() : "null"));
      if (cCommProvidersMap == null) {
        MPLABCommException.LogInformation("MCP: exit MCP Attach(): MPLABCOMM_NOT_OPEN");
        return false;
      }
      int k = cCommProvidersMap.size();
      for (int i = 0; i < k; i++) {
        cCommProvidersMap.get(i).Attach(who, what);
      }
      MPLABCommException.LogInformation("MCP: exit MCP Attach()");
      return true;
    }
      
      
    @Override
    public synchronized boolean Detach(Observer who, Object what) {
      // Mirrors Attach for removal, with the same key walk and the same return rules.
      if (who == null) {
        return false;
      }
      MPLABCommException.LogInformation("MCP: enter MCP Detach() " + who.toString() + ", " + ((what != null) ? what.toString() : "null"));
      if (cCommProvidersMap == null) {
        MPLABCommException.LogInformation("MCP: exit MCP Detach(): MPLABCOMM_NOT_OPEN");
        return false;
      }
      int k = cCommProvidersMap.size();
      for (int i = 0; i < k; i++) {
        cCommProvidersMap.get(i).Detach(who, what);
      }
      MPLABCommException.LogInformation("MCP: exit MCP Detach()");
      return true;
    }    
    
    
    @Override
    public synchronized void Notify(Object what) {
      // Broadcasts to each provider using the same key walk from 0 to size minus one; nothing
      // happens when the map is null.
      if (cCommProvidersMap != null) {
        int k = cCommProvidersMap.size();
        for (int i = 0; i < k; i++) {
          cCommProvidersMap.get(i).Notify(what);
        }
      }
    }    
        
 /*
  *     End MPLABCommProviderInterface Methods (Observer)
  *
  */    
    
  public static MPLABCommProviderInterface getMPLABCommProviderInterface() {
    // Returns the most recently constructed instance, or null if none has been built.
    return MPLABCommProvider.cCurrentMPI;
  }
  
  @Override
  public boolean doesToolListContainUnit(String serNum, int type) {
    // Looks in cToolNameList for a description of the given type, as getSPType classifies it (0
    // for non-remote USB, 1 for Ethernet), whose serial number equals serNum ignoring case. serNum
    // must be non-null once a type matches.
    boolean res = false;
    
    for(int k: cToolNameList.keySet()) {
      String ds = cToolNameList.get(k);
      String sn = getSerialNumberFromDesc(ds);
      int spt = getSPType(ds);
      if (type == spt) {
        if (serNum.equalsIgnoreCase(sn)) {
          res = true;
          break;
        }
      }
    }
    return res;
  }

  
  @Override
  public Map<String, TransportControl> getTransportControlMap() {
    return cTransportControlMap;
  }
  
  
  @Override
  public boolean doesTransportControlMapContainUnit(String serialNumber) {
    // Compares against each record's cCommonSerialNumber, not the map key, ignoring case; a null
    // serialNumber never matches.
    boolean found = false;
    for(String k: cTransportControlMap.keySet()) {
      TransportControl tc = cTransportControlMap.get(k);
      if(tc.cCommonSerialNumber.equalsIgnoreCase(serialNumber)) {
        found = true;
        break;
      }
    }
    return found;
  }
  
  
  @Override
  public TransportControl createAndAddNewTransportControlEntry(MPLABCommTool tool) {
    // Returns the stored record when the tool's serial number is already mapped. Otherwise it
    // builds one from a fresh Ethernet descriptor read and the tool's current transport. A missing
    // or empty serial, or a transport status other than 0, 1 or 4, returns null and stores
    // nothing.
    MPLABCommStringDescriptor sd = (MPLABCommStringDescriptor) tool.GetDescriptor(-2, 0, 0);
    String ds = sd.content;
    String serNum = getSerialNumberFromDesc(ds);
    if (serNum == null) {
      return null;
    }else if (serNum.isEmpty()) {
      return null;
    }

    if(cTransportControlMap.containsKey(serNum)) {
      return cTransportControlMap.get(serNum);
    }
    
    TransportControl tc = new TransportControl();
    
    // Finds the list index by an exact request-1 match on the full descriptor string. If no entry
    // reports that text, -114 results, GetTool finds nothing, and the descriptor read below
    // reports -142.
    int toolIndex = this.GetToolIndex(0, ds);
    
    MPLABCommEthernetTTCDescriptor ttcd = getEthernetTTCDescriptor(toolIndex);
    tc.cDefaultTransport = ttcd.cConfigurationMode;
    
    int tp =  tool.GetStatus(6);
    // Status 0 is recorded as a USB connection and 1 or 4 as Ethernet, and each fills only that
    // transport's index and provider reference.
    if (tp == 0) {
      tc.cLastConnection = 0;
      tc.cUSBIndex = toolIndex;
      tc.cUSBSP = this.getSPRef(ds, 0);
    }else if ((tp == 1) ||
              (tp == 4)) {
      tc.cLastConnection = 1;
      tc.cEthernetIndex = toolIndex;
      tc.cEthernetSP = this.getSPRef(ds, 1);
    }else {
      return null;
    }
    
    cTransportControlMap.put(serNum, tc);
    
    return tc;
  }
      

  @Override
  public TransportControl createAndAddNewTransportControlEntry(int toolIndex) {
    // If GetTool returns null, as for an unknown index or before the first listing, the descriptor
    // call in the overload throws NullPointerException.
    return createAndAddNewTransportControlEntry(this.GetTool(toolIndex));
  }
  

  @Override
  public TransportControl getExistingTransportControlEntry(String serialNumber) {
    // Uses an exact, case-sensitive key lookup by serial number, unlike
    // doesTransportControlMapContainUnit, which ignores case.
    if(cTransportControlMap.containsKey(serialNumber)) {
      return cTransportControlMap.get(serialNumber);
    }
    return null;
  }
  
  
  @Override
  public int updateExistingTransportControlEntry(TransportControl tp) {
    // Only replaces a record already stored under tp.cCommonSerialNumber, returning -131
    // otherwise; it never adds a new key.
    String sn = tp.cCommonSerialNumber;
    if (!cTransportControlMap.containsKey(sn)) {
      return -131;
    }
    cTransportControlMap.put(sn, tp);
    return 0;
  }
 
  
  /**
   * Classifies the lower-cased description: 'mplabcomm-usb' without 'remote' is 0,
   * 'mplabcomm-ethernet' is 1, and anything else -1. For example, 'MPLABComm-USBRemote:=...'
   * contains 'remote' and so gives -1.
   */
  private int getSPType(String toolDescription) {
    if (toolDescription.toLowerCase().contains("mplabcomm-usb") && !toolDescription.toLowerCase().contains("remote")) {
      return 0;
    }
    if (toolDescription.toLowerCase().contains("mplabcomm-ethernet")) {
      return 1;
    }
    
    return -1;
  }
  
  
  /**
   * Returns the loaded provider named MPLABCommUSB for select 0, or MPLABCommEthernet for select
   * 1, only when the description passes the same transport tests getSPType uses. Otherwise, or
   * with no providers loaded, it returns null.
   */
  private MPLABCommServiceProviderInterface getSPRef(String toolDescription, int select) {
    MPLABCommServiceProviderInterface spr = null;
  
    if (cCommProvidersMap == null) {
      return null;
    }else if (cCommProvidersMap.isEmpty()) {
      return null;
    }
    
    switch (select) {
      case 0:
        if (toolDescription.toLowerCase().contains("mplabcomm-usb")) {
          if (!toolDescription.toLowerCase().contains("remote")) {
            Set<Integer> keys = this.cCommProvidersMap.keySet();
            for (Iterator<Integer> i = keys.iterator(); i.hasNext();) {
              int k = i.next();
              MPLABCommServiceProviderInterface spi = this.cCommProvidersMap.get(k);
              String s = spi.GetProviderName();
              if (s.equals("MPLABCommUSB")) {
                spr = spi;
                break;
              }
            }
          }
        }
        break;
        
      case 1:
        if (toolDescription.toLowerCase().contains("mplabcomm-ethernet")) {
          Set<Integer> keys = this.cCommProvidersMap.keySet();
          for (Iterator<Integer> i = keys.iterator(); i.hasNext();) {
            int k = i.next();
            MPLABCommServiceProviderInterface spi = this.cCommProvidersMap.get(k);
            String s = spi.GetProviderName();
            if (s.equals("MPLABCommEthernet")) {
              spr = spi;
              break;
            }
          }
        }
        break;
        
      default:
        break;
    }
    
    return spr;
  }
  
}
