/*
 * Wraps one lazily created remote websocket sub-provider (held in ursi) behind the comm
 * service-provider interfaces, and caches tool lists per handle in cToolLists. CreateToolList
 * reacts to an "MPLABComm-USB" selection by calling incorporateNewEntry, which builds or rebuilds
 * the sub-provider, records a load warning on -150, and fetches the sub-provider's local list
 * handle and tool map. generateCurrentToolList re-reads that map and renumbers it from 0 for
 * caching. Friendly-name calls resolve tools through cToolLists; most other queries, reservations
 * and observer calls forward straight to the sub-provider when ursi is set and return a default
 * otherwise. When ursi is cleared on failure, the next setup call starts from scratch.
 */
package com.microchip.mplab.libs.xpressutils;

import com.microchip.mplab.comm.MPLABCommException;
import com.microchip.mplab.comm.MPLABCommSPVerInterface;
import com.microchip.mplab.comm.MPLABCommServiceProviderInterface;
import com.microchip.mplab.comm.MPLABCommServiceProviderInterface4;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.comm.MPLABCommVersionHandler;
import com.microchip.mplab.comm.MPLABCommWarning;
import com.microchip.mplab.comm.MPLABCommWarningSPInterface;
import com.microchip.mplab.comm.ShuttleValues;
import com.microchip.mplab.libs.xpressutils.socket.MPLABXpressRemoteServer;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MPLABCommXpressRemoteProvider
      implements MPLABCommServiceProviderInterface, MPLABCommWarningSPInterface, MPLABCommSPVerInterface ,
      MPLABCommServiceProviderInterface4
{
   private int cNextToolMapKey = 0;
   /**
    * Not assigned anywhere in this class, so it stays 0: CreateToolList returns 0 and caches its
    * list under key 0, the same key InternalUpdateToolList writes.
    */
   private int cXpressSession;
   /**
    * Outer key is the handle given to callers; the inner map goes from the 0-based index produced
    * by generateCurrentToolList to the tool's record.
    */
   private Map<Integer, Map<Integer, MPLABCommXpressToolListInfo>> cToolLists = new HashMap<>();
   /**
    * Null until incorporateNewEntry succeeds and reset to null by ClearServiceProviderObjects;
    * every forwarding method tests it before use.
    */
   private XpressRemoteServerInfo ursi;
   private ArrayList<MPLABCommWarning> cWarningList;
   public MPLABXpressRemoteServer remoteServer;
   private int cMajorVersion;
   private int cMinorVersion;
   /**
    * Stays null until the first -150 result; after that it holds one warning per provider-name and
    * selection pair.
    */
   private ArrayList<MPLABCommWarning> cLoadWarningList = null;

   public MPLABCommXpressRemoteProvider()
   {
      // The first two entries of the returned list become the major and minor versions.
      ArrayList<Integer> verList = MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersionList(3, -1);
      cMajorVersion = verList.get(0).intValue();
      cMinorVersion = verList.get(1).intValue();
      remoteServer = new MPLABXpressRemoteServer();
   }

   @Override
   public synchronized ArrayList<MPLABCommWarning> getSPLoadWarningList()
   {
      // Returns null when no load warning has been recorded, otherwise the live list itself.
      return cLoadWarningList;
   }

   @Override
   public String GetProviderName()
   {
      return new String("MPLABComm-USBRemote");
   }

   @Override
   public synchronized int CreateToolList(String host, String selection, String subselection, String alternatePortFile)
   {
      int handle = -114; // default is 'tool not found'
      boolean selectFound = false;

      // filter by selection
      String[] sl = selection.split(",");
      for (String s: sl)
      {
         if (s.contains("MPLABComm-USB"))
         {
            // selection found, set up the remote service provider if needed
            if (!incorporateNewEntry())
            {
               return -1;
            }
            Map<Integer, MPLABCommXpressToolListInfo> tL = cToolLists.get(cXpressSession);
            // A cached non-empty list is reused without refetching; empty lists are never stored,
            // so a later call tries again.
            if (tL != null && !tL.isEmpty())
            {
               return cXpressSession;
            }
            Map<Integer, MPLABCommXpressToolListInfo> t_toolList = generateCurrentToolList(cXpressSession);
            if (!t_toolList.isEmpty())
            {
               cToolLists.put(cXpressSession, t_toolList);
            }
            return cXpressSession;
         }
      }
      selectFound = true;
      // fetch up-to-date tool list, generate local usb list handle
      if (ursi == null)
      {
         return handle;
      }
      Map<Integer, MPLABCommXpressToolListInfo> toolList
              = generateCurrentToolList(ursi.cLocalListHandle);
      cToolLists.put(handle, toolList);

      if (!selectFound)
      {
         return -114;
      }
      return handle;
   }

   /**
    * Returns true only when the sub-provider initialised with result 0 and then gave back a
    * non-negative list handle.
    */
   private boolean incorporateNewEntry()
   {
      int res = 0;
      if (ursi == null)
      {
         ursi = new XpressRemoteServerInfo();
         ursi.cServiceProvider = new MPLABCommXpressRemoteServiceProvider();
         res = ursi.cServiceProvider.initializeSubprovider(this);
         ursi.cServiceProvider.SendDiagnosticMessage("Reinitialized the websocket service provider");
      }
      // A sub-provider whose bridge app was initialised but whose monitor now reports it closed is
      // discarded and rebuilt. This check also applies to one just created above.
      if(ursi != null 
              && ursi.cServiceProvider != null
              && ursi.cServiceProvider.getBridgeAppInitialiseStatus()
              && ursi.cServiceProvider.getcRemoteMonitor()!= null && 
              ursi.cServiceProvider.getcRemoteMonitor().isBridgeAppClosed())
      {
         ursi = new XpressRemoteServerInfo();
         ursi.cServiceProvider = new MPLABCommXpressRemoteServiceProvider();
         res = ursi.cServiceProvider.initializeSubprovider(this);
         ursi.cServiceProvider.SendDiagnosticMessage("Reinitialized the websocket service provider");
      }
      // res stays 0 when an existing sub-provider is kept, so only a fresh initialisation can fail
      // here.
      if (res != 0)
      {
         if (res == -150)
         {
            // warn that usb support has not been started
            MPLABCommWarning w = new MPLABCommWarning();
            w.cServiceProvider = GetProviderName();
            w.cResult = res;
            w.cSelection = "MPLABComm-USB".substring(0);
            w.cAdditionalInfo = null;
            // Matching on provider name and selection keeps repeated -150 failures down to a
            // single warning.
            if (cLoadWarningList != null)
            {
               boolean found = false;
               for (MPLABCommWarning mcw : cLoadWarningList)
               {
                  if (mcw.cServiceProvider.equals(w.cServiceProvider) && mcw.cSelection.equals(w.cSelection))
                  {
                     found = true;
                     break;
                  }
               }
               if (!found)
               {
                  cLoadWarningList.add(w);
               }
            } else
            {
               cLoadWarningList = new ArrayList<>();
               cLoadWarningList.add(w);
            }
         }
         // tool access failed, clean up
         ClearServiceProviderObjects();
         return false;
      }
      // This local handle, not the caller's handle, is what later update, release and refetch
      // calls pass to the sub-provider.
      ursi.cLocalListHandle = ursi.cServiceProvider.CreateToolList();
      if (ursi.cLocalListHandle < 0)
      {
         // tool list creation failed, clean up
         ClearServiceProviderObjects();
         return false;
      }
      // generateCurrentToolList returns an empty list while this cached map is null.
      ursi.cLocalToolList = ursi.cServiceProvider.GetToolList(ursi.cLocalListHandle);
      return true;
   }

   /**
    * Cancels the remote monitor thread if there is one, then forgets ursi, so the next
    * incorporateNewEntry builds a new sub-provider.
    */
   private void ClearServiceProviderObjects()
   {
      if (ursi != null && ursi.cServiceProvider != null && ursi.cServiceProvider.getcRemoteMonitor() != null)
      {
         System.out.println("Cancelled the remote monitor thread");
         ursi.cServiceProvider.getcRemoteMonitor().cancel();
      }
      ursi = null;
   }

   /**
    * Always fetches with ursi.cLocalListHandle. It copies entries into a new map keyed 0..n-1 in
    * the order the source key set iterates, so source keys {3, 7} become {0, 1}. It returns an
    * empty map if ursi or its cached list is null, and a null refetch also clears ursi.
    */
   public Map<Integer, MPLABCommXpressToolListInfo> generateCurrentToolList(int listHandle)
   {
      int key = 0;
      Map<Integer, MPLABCommXpressToolListInfo> toolList
              = new HashMap<>();
      // fetch up-to-date tool list
      if (ursi == null || ursi.cLocalToolList== null )
      {
         return toolList;
      }
      ursi.cLocalToolList = ursi.cServiceProvider.GetToolList(ursi.cLocalListHandle);
      if (ursi.cLocalToolList == null)
      {
         // got nothing
         ClearServiceProviderObjects();
         return toolList;
      }
      for (int i : ursi.cLocalToolList.keySet())
      {
         MPLABCommXpressToolListInfo tool = ursi.cLocalToolList.get(i);
         toolList.put(key, tool);
         key+=1;
      }
      return toolList;
   }

   /**
    * Drops the cached list for the caller's handle, then releases the sub-provider's local list
    * and returns that result, or 0 without a sub-provider.
    */
   @Override
   public synchronized int ReleaseToolList(int listHandle)
   {
      int result = 0; // we did nothing, so all is fine
      cToolLists.remove(listHandle);
      if(null!=ursi && null!=ursi.cServiceProvider)
      {
      result = ursi.cServiceProvider.ReleaseToolList(ursi.cLocalListHandle);
      }

      return (result);
   }

   @Override
   public synchronized int GetToolCount(int listHandle)
   {
      // The caller's handle is passed to the sub-provider unchanged.
      int result = -103;
      if (ursi != null)
      {
         result = ursi.cServiceProvider.GetToolCount(listHandle);
      }
      return (result);
   }

   @Override
   public synchronized Map<Integer, String> GetToolList(int listHandle)
   {
      // now prepare return value
      Map<Integer, String> nameMap = new HashMap<>();
      if (ursi != null)
      {
         nameMap = ursi.cServiceProvider.GetToolListAsString(listHandle);
      }
      return (nameMap);

   }

   /**
    * Tries to create the sub-provider if missing. If its update fails, it releases the local list
    * and drops any cache entry under the local handle. In every case it rebuilds the cache under
    * listHandle and returns 0.
    */
   @Override
   public synchronized int UpdateToolList(int listHandle)
   {
      // update the tool list
      int result = -103;
      if (ursi == null)
      {
         incorporateNewEntry();
      }
      // if successful incorporating(creation/update) list
      if (ursi != null)
      {
         int res = ursi.cServiceProvider.UpdateToolList(ursi.cLocalListHandle);
         if (res < 0)
         {
            ursi.cServiceProvider.ReleaseToolList(ursi.cLocalListHandle);
            if (cToolLists.containsKey(ursi.cLocalListHandle))
            {
               cToolLists.remove(ursi.cLocalListHandle);
            }
         }
      }
      Map<Integer, MPLABCommXpressToolListInfo> toolList
              = generateCurrentToolList(listHandle);
      cToolLists.put(listHandle, toolList);
      result=0;
      return (result);
   }
   /**
    * Reads ursi.cLocalListHandle directly, so ursi must already be set; the result is cached under
    * key 0.
    */
   public synchronized void InternalUpdateToolList()
   {
      System.out.println("Inside InternalUpdateToolList() function :::");
      Map<Integer, MPLABCommXpressToolListInfo> toolList
              = generateCurrentToolList(ursi.cLocalListHandle);
      cToolLists.put(0, toolList);
      
   }

   /**
    * Looks the tool up in the cache, then calls the tool's own remote provider with the tool's
    * list id and index there. Returns -103 when the handle or index is not cached.
    */
   @Override
   public synchronized int SetFriendlyName(int listHandle, int toolIndex, String friendlyName)
   {
      int result = -103;
      if (cToolLists.containsKey(listHandle))
      {
         Map<Integer, MPLABCommXpressToolListInfo> toolList = cToolLists.get(listHandle);
         if (toolList.containsKey(toolIndex))
         {
            MPLABCommXpressToolListInfo rtio = toolList.get(toolIndex);
            result = rtio.cRemoteServiceProvider.SetFriendlyName(rtio.cListId,
                    rtio.cToolIndex, friendlyName);
         }
      }
      return (result);
   }

   /**
    * Same lookup as SetFriendlyName; returns null when the handle or index is not cached.
    */
   @Override
   public synchronized String GetFriendlyName(int listHandle, int toolIndex)
   {
      String result = null;
      if (cToolLists.containsKey(listHandle))
      {
         Map<Integer, MPLABCommXpressToolListInfo> toolList = cToolLists.get(listHandle);
         if (toolList.containsKey(toolIndex))
         {
            MPLABCommXpressToolListInfo rtio = toolList.get(toolIndex);
            result = rtio.cRemoteServiceProvider.GetFriendlyName(rtio.cListId, rtio.cToolIndex);
         }
      }
      return (result);
   }

   @Override
   public String GetToolInfo(int listHandle, int toolIndex, int selection)
   {
      String result = null;
      if (ursi != null)
      {
         result = ursi.cServiceProvider.GetToolInfo(listHandle, toolIndex, selection);
      }
      return (result);
   }

   /**
    * Searches every cached list for a tool whose cListId equals cV1 and cIndex equals cV2, then
    * writes its handle to cV3 and its 0-based key to cV4. The break only ends the inner loop, so
    * when several lists match, the last one visited sets the values.
    */
   public boolean convertLocalToProvider(ShuttleValues svRef)
   {
      boolean result = false;
      Set<Integer> keys = cToolLists.keySet();
      for (int rpListHandle : keys)
      {
         Map<Integer, MPLABCommXpressToolListInfo> toolList = cToolLists.get(rpListHandle);
         Set<Integer> tKeys = toolList.keySet();
         for (int tIndex : tKeys)
         {
            MPLABCommXpressToolListInfo toolObj = toolList.get(tIndex);
            if (toolObj.cListId == svRef.cV1
                    && toolObj.cIndex == svRef.cV2)
            {
               svRef.cV3 = rpListHandle;
               svRef.cV4 = tIndex;
               result = true;
               break;
            }
         }
      }
      return (result);
   }

   @Override
   public int GetToolState(int listHandle, int toolIndex, int selection)
   {
      int result = -103;
      if (ursi != null)
      {
         result = ursi.cServiceProvider.GetToolState(listHandle, toolIndex, selection);
      }
      return (result);
   }

   @Override
   public MPLABCommTool ReserveTool(int listHandle, int toolIndex)
   {
      MPLABCommTool result = null;
      if (ursi != null)
      {
         result = ursi.cServiceProvider.ReserveTool(listHandle, toolIndex);
      }
      return (result);
   }
   @Override
   public synchronized MPLABCommTool ReserveTool(int listHandle, int toolIndex, int share)
   {
      // The exit log appends "null" only when no tool was reserved.
      MPLABCommException.LogInformation("MCSP:USB-PR: enter ReserveTool(share) "
        + listHandle + "," + toolIndex + "," + share);
      MPLABCommTool tool = null;
      if (ursi != null)
      {
         tool = ursi.cServiceProvider.ReserveTool(listHandle, toolIndex, share);
      }
      MPLABCommException.LogInformation("MCSP:USB-PR: exit ReserveTool(share) "
      + (tool==null?"null":"") );
      return (tool);
   }
   @Override
   public int getToolSharedState(int listHandle, int toolIndex)
   {
      int sharedState = 0;
      if (ursi != null)
      {
         sharedState = ursi.cServiceProvider.getToolSharedState(listHandle, toolIndex);
      }
      return (sharedState);
   }
   @Override
   public int setToolSharedState(int listHandle, int toolIndex, int shared)
   {
      int result = -103;
      int sharedState = (shared == 0) ? 0 : 1;
      if (ursi != null)
      {
         result = ursi.cServiceProvider.setToolSharedState(listHandle, toolIndex, shared);
      }
      return (result);
   }

   /**
    * Clears the reservation on the tool object itself without involving the sub-provider; a null
    * tool throws NullPointerException.
    */
   @Override
   public int ReleaseTool(MPLABCommTool tool)
   {
      return tool.clearToolReserved();
   }

   public int getMajorVersion()
   {
      return cMajorVersion;
   }

   public int getMinorVersion()
   {
      return cMinorVersion;
   }

   /**
    * Returns true even when no sub-provider exists yet, in which case the observer is not
    * registered anywhere; returns false only if forwarding throws.
    */
   @Override
   public boolean Attach(Observer who, Object what)
   {
      try
      {
         if (ursi != null)
         {
            ursi.cServiceProvider.Attach(who, what);
         }
         return true;
      } catch (Exception e)
      {
         return false;
      }
   }

   @Override
   public boolean Detach(Observer who, Object what)
   {

      try
      {
         if (ursi != null)
         {
            ursi.cServiceProvider.Detach(who, what);
         }
         return true;
      } catch (Exception e)
      {
         return false;
      }
   }

   /**
    * Exceptions from the sub-provider are swallowed.
    */
   @Override
   public void Notify(Object what)
   {
      try
      {
         if (ursi != null)
         {
            ursi.cServiceProvider.Notify(what);
         }
      } catch (Exception e)
      {

      }
   }

   /**
    * Splits on "-" and takes the first part, so "abc-123" gives "abc"; a null input returns null
    * via the caught exception.
    */
   private String getIpAddress(String ipp)
   {
      try
      {
         String[] s = ipp.split("-");
         return s[0];
      } catch (Exception e)
      {
         return null;
      }
   }

   /**
    * Takes the second part after splitting on "-", so "abc-123" gives "123"; input without "-" or
    * null input returns null.
    */
   private String getPort(String ipp)
   {
      try
      {
         String[] s = ipp.split("-");
         return s[1];
      } catch (Exception e)
      {
         return null;
      }
   }
}
