package com.microchip.mplab.comm;

import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.lookup.ServiceProvider;

/**
 * Aggregates tools from remote USB servers into numbered lists. A server is shared by every list
 * that names it and is closed only when the last such list is released.
 */
@ServiceProvider(service = MPLABCommServiceProviderInterface.class)
public class MPLABCommMUSBRemoteProvider implements MPLABCommServiceProviderInterface {
	private Map<Integer, Map<Integer, MPLABCommMUSBRemoteToolInfoObject>> cToolLists;
	private Map<String, USBRemoteServerInfo> cRemoteServerList;
	private Map<Integer, ArrayList<String>> cListHandleToServerMap;
	
	private int cNextToolMapKey;
	private int cNextListHandleKey = 0;
	
	public MPLABCommMUSBRemoteProvider(){					
		cNextToolMapKey = 0;
		cToolLists = new HashMap<Integer, Map<Integer, MPLABCommMUSBRemoteToolInfoObject>>();
		cRemoteServerList = new HashMap<String, USBRemoteServerInfo>();
		cListHandleToServerMap = new HashMap<Integer, ArrayList<String>>();
	}
	
	public String GetProviderName() {
		return new String("MPLABComm-USBRemote");
	}	
	
	public synchronized int CreateToolList(String host, String selection, String subselection, String alternatePortFile){
		//implementation notes: the input selection parameter is expected to contain some portion that is supported by this service
		// provider. That portion will be useful for identifying remote server(s) to use to access their tools.
		
		int handle = -114; 
		
		boolean selectFound = false;
		
		// The selection may hold several comma-separated entries. Each one naming this provider
		// and carrying a "(ip-port:ip-port...)" group creates its own list, and the handle of the
		// last one created is returned.
		String[] sl = selection.split(",");
		
		for( String s : sl ) {
			if( s.contains("MPLABComm-USBRemote") ) {
				ArrayList<String> newServerList = new ArrayList<String>();
				String[] dl = s.split("\\(");
				
				// An entry with no "(" or with more than one is skipped without error.
				if( dl.length == 2 ){
					String v = dl[1];
					
					if( (v == null) || v.isEmpty() )
						continue;
					
					// This strips every ")" in the value, not just the trailing one, so
					// "(a-1:b-2)" yields "a-1:b-2".
					if( v.endsWith(")") )
						v = v.replaceAll("\\)", "");
					
					if( v.isEmpty() )
						continue;
					
					String[] ipps = v.split(":");
					
					for( String sk : ipps ) {
						newServerList.add(sk);
					}
					
					// newServerList contains a list of IP address / Port pairs for servers to incorporate
					if( !cRemoteServerList.isEmpty() ) {
						boolean f;
						
						for( String ns : newServerList ) {
							f = false;
							for( String sk : cRemoteServerList.keySet() ) {		
								if( sk.equals(ns) ) {		
									f = true;
									break;
								}
							}
							
							if( !f ) {
								incorporateNewEntry(ns);
							}
						}
					}
					else {
						for( String ns : newServerList ) {
							incorporateNewEntry(ns);
						}
					}				
						
					// A list with exactly the same server set, in any order, returns its existing
					// handle instead of creating a new one. The match is by size plus containment,
					// so {a,b} matches {b,a}.
					if( !cListHandleToServerMap.isEmpty() ) {
						int nsLen = newServerList.size();
						int csLen;
						boolean f = false; // assume not found.
						
						for( int k : cListHandleToServerMap.keySet() ){
							ArrayList<String> cs = cListHandleToServerMap.get(k);
							csLen = cs.size();
							
							if( csLen == nsLen ) {
								f = true;
								
								for( String ns : newServerList ) {
									if( !cs.contains(ns) ) {
										f = false;
										break;
									}
								}
								
								if( f ) { 
									return k;
								}
							}
						}							
					}
					
					// Handles increase from 0 and are never reused after release.
					cListHandleToServerMap.put(cNextListHandleKey, newServerList);
					selectFound = true;
					handle = cNextListHandleKey;
					ArrayList<String> ippList = cListHandleToServerMap.get(handle);
					int key = 0;
					Map<Integer, MPLABCommMUSBRemoteToolInfoObject> toolList = new HashMap<Integer, MPLABCommMUSBRemoteToolInfoObject>();
	
					// Tool keys are renumbered from 0 across all servers in list order. For
					// example, a server with 2 tools followed by one with 3 gives keys 0..4.
					for( String ipp : ippList ) {
						USBRemoteServerInfo ursi = cRemoteServerList.get(ipp);
						
						// A server whose connection failed in incorporateNewEntry is absent here
						// and simply contributes no tools. The list handle is still created.
						if( ursi == null )
							continue;
					
						MPLABCommMUSBRemoteToolInfoObject tool;
						
						for( int i : ursi.cLocalToolList.keySet() ) {
							tool = ursi.cLocalToolList.get(i);
							toolList.put(key, tool);
							key++;
						}				
					}
											
					cToolLists.put(handle, toolList);
					
					cNextListHandleKey++;
				}
			}
		}				
		
		// -114 is returned when no entry yielded a usable server group.
		if( !selectFound ) {
			return -114;
		}
		
		return handle;	
	}
	
	/**
	 * A server is registered only if its ip-port string splits on "-", the sub-provider
	 * initializes with 0, and it returns a non-negative local list handle. Otherwise nothing is
	 * stored and the failure is silent.
	 */
	private void incorporateNewEntry(String ns) {
		//extract ip address and port
		String ip = getIpAddress(ns);
		String pt = getPort(ns);
		
		if( (ip == null) || (pt == null) )
			return;
		
		USBRemoteServerInfo ursi = new USBRemoteServerInfo();
		
		ursi.cServiceProvider = new MPLABCommMUSBRemoteServiceProvider();		
		ursi.cIPandPort = ns.substring(0);
		int res = ursi.cServiceProvider.initializeSubprovider(this, ip, pt);
		if( res != 0 ) {
			ursi = null;
			return;
		}							
					
		// now update the local remote information
		ursi.cLocalListHandle = ursi.cServiceProvider.CreateToolList();			
		if( ursi.cLocalListHandle < 0 ){
			ursi = null;
		}
		else {
			// This stores the remote provider's own tool map, keyed by its local indices.
			ursi.cLocalToolList = ursi.cServiceProvider.GetToolList(ursi.cLocalListHandle);
			cRemoteServerList.put(ns, ursi);
		}				
	}
	
	/**
	 * Returns -103 for an unknown handle. Otherwise it returns 0, or the first nonzero result from
	 * releasing a remote server.
	 */
	public synchronized int ReleaseToolList(int listHandle){
		int result = 0;
		
		//check for existence
		if( !cListHandleToServerMap.containsKey(listHandle) ){
			return -103;
		}

		// retrieve the server map first
		ArrayList<String> sm = cListHandleToServerMap.get(listHandle);
		
		// now, we can go ahead and free up the listHandle...
		cListHandleToServerMap.remove(listHandle);
		cToolLists.remove(listHandle);
		
		// got the set of servers to check for removal... due to being used by another toollist
		Map<String, Integer> rms = new HashMap<String, Integer>();
		ArrayList<String> sr;		
		
		if( !cListHandleToServerMap.isEmpty() ) {
			for( int k : cListHandleToServerMap.keySet() ) {
				sr = cListHandleToServerMap.get(k);
				
				// Servers still named by any remaining list are dropped from sm so their
				// connections stay open.
				for( String so : sm ) {
					if( sr.contains(so) ) {
						rms.put(so, 1);
					}
				}
			}
		}
		
		// now we can reduce our sm list...
		for( String s : rms.keySet() ) {
			if( sm.contains(s) )
				sm.remove(s);
		}
		
		int res;
		USBRemoteServerInfo ursi;
		//sm has been reduced... so, remove and close remaining servers...
		for( String s : sm ) {
			ursi = cRemoteServerList.get(s);
			
			if( ursi != null ) {
				res = ursi.cServiceProvider.ReleaseToolList(ursi.cLocalListHandle);
				
				if( (res != 0) && (result == 0) )
					result = res;
			}

			// The server is removed from the registry even when its remote release fails.
			cRemoteServerList.remove(s);
		}
		
		return result;
	}
		  
	/**
	 * Returns -103 for an unknown handle.
	 */
	public synchronized int GetToolCount(int listHandle){
		 int result = -103;
		 //check for existence
		 if( cToolLists.containsKey(listHandle) ){
			 Map<Integer, MPLABCommMUSBRemoteToolInfoObject> tL = cToolLists.get(listHandle);		 	
		 	result = tL.size();
		 }
		 
		 return result;
	}

	/**
	 * Returns an empty map for an unknown handle, which is indistinguishable from a list with no
	 * tools.
	 */
	public synchronized Map<Integer, String> GetToolList(int listHandle){
		 Map<Integer, String> nameMap = new HashMap<Integer, String>();
		
		 //check for existence
		 if( cToolLists.containsKey(listHandle) ){
			 Map<Integer, MPLABCommMUSBRemoteToolInfoObject> tL = cToolLists.get(listHandle);
			 MPLABCommMUSBRemoteToolInfoObject toolInfo;
			 String desc;				 
			 
			 for( int i : tL.keySet() ) {		
				 toolInfo = tL.get(i);
				 desc = toolInfo.cFullDescription2.substring(0);
				 nameMap.put(i, desc);
			 }
		 }
		 
		 return nameMap;
	}

	/**
	 * Only the remote providers are refreshed. The merged tool map cached in cToolLists is not
	 * rebuilt here, so its keys keep the numbering from creation.
	 */
	public synchronized int UpdateToolList(int listHandle){
		//update each remote provider in context of the specified list handle
		int result = -103;
		
		//check for existence
		if( cListHandleToServerMap.containsKey(listHandle) ){
			ArrayList<String> ippList = cListHandleToServerMap.get(listHandle);

			for( String ipp : ippList ) {
				USBRemoteServerInfo ursi = cRemoteServerList.get(ipp);
				if( ursi == null )
					continue;
				ursi.cServiceProvider.UpdateToolList(ursi.cLocalListHandle);
			}
			
			result = 0; // the real result will get tossed out...
		}				

		return result;
	}

	/**
	 * toolIndex is the merged key, translated to the remote provider's list id and index. Returns
	 * -103 when either the handle or the index is unknown.
	 */
	public synchronized int SetFriendlyName(int listHandle, int toolIndex, String friendlyName){
		int result = -103;
		
		//check for existence
		if( cToolLists.containsKey(listHandle) ){
			Map<Integer, MPLABCommMUSBRemoteToolInfoObject> toolList = cToolLists.get(listHandle);
			
			if( toolList.containsKey(toolIndex) ) {
				MPLABCommMUSBRemoteToolInfoObject rtio = toolList.get(toolIndex);
				result = rtio.cRemoteServiceProvider.SetFriendlyName(rtio.cListId, rtio.cToolIndex, friendlyName);
			}
		}				

		return result;
	}
	
	/**
	 * Returns null when the handle or index is unknown.
	 */
	public synchronized String GetFriendlyName(int listHandle, int toolIndex){
		String result = null;

		//check for existence
		if( cToolLists.containsKey(listHandle) ){
			Map<Integer, MPLABCommMUSBRemoteToolInfoObject> toolList = cToolLists.get(listHandle);
			
			if( toolList.containsKey(toolIndex) ) {
				MPLABCommMUSBRemoteToolInfoObject rtio = toolList.get(toolIndex);
				result = rtio.cRemoteServiceProvider.GetFriendlyName(rtio.cListId, rtio.cToolIndex /* in unique list */);
			}
		}				
			
		return result;
	}
	
    /**
     * Unlike the methods above, this one is not synchronized.
     */
    public String GetToolInfo(int listHandle, int toolIndex, int selection){
		String result = null;

		//check for existence
		if( cToolLists.containsKey(listHandle) ){
			Map<Integer, MPLABCommMUSBRemoteToolInfoObject> toolList = cToolLists.get(listHandle);
			
			if( toolList.containsKey(toolIndex) ) {
				MPLABCommMUSBRemoteToolInfoObject rtio = toolList.get(toolIndex);
				result = rtio.cRemoteServiceProvider.GetToolInfo(rtio.cListId, rtio.cToolIndex /* in unique list */, selection);
			}
		}				
			
		return result;
    }

    public int GetToolState(int listHandle, int toolIndex, int selection){
		int result = -103;

		//check for existence
		if( cToolLists.containsKey(listHandle) ){
			Map<Integer, MPLABCommMUSBRemoteToolInfoObject> toolList = cToolLists.get(listHandle);
			
			if( toolList.containsKey(toolIndex) ) {
				MPLABCommMUSBRemoteToolInfoObject rtio = toolList.get(toolIndex);
				result = rtio.cRemoteServiceProvider.GetToolState(rtio.cListId, rtio.cToolIndex /* in unique list */, selection);
			}
		}				
			
		return result;
    }

	/**
	 * Returns null when the handle or index is unknown, or when the remote provider refuses the
	 * reservation.
	 */
	public MPLABCommTool ReserveTool(int listHandle, int toolIndex){
		//get tool from top level list and find associated tool info object in remote resource map
		MPLABCommTool result = null;
		
		//check for existence
		if( cToolLists.containsKey(listHandle) ) {
			Map<Integer, MPLABCommMUSBRemoteToolInfoObject> toolList = cToolLists.get(listHandle);
			
			if( toolList.containsKey(toolIndex) ) {
				MPLABCommMUSBRemoteToolInfoObject rtio = toolList.get(toolIndex);
				result = rtio.cRemoteServiceProvider.ReserveTool(rtio.cListId, rtio.cToolIndex);
			}
		}				

		return result;
	}

	public int ReleaseTool(MPLABCommTool tool){
		return tool.clearToolReserved();
	}
	
	/**
	 * A server shared by several lists is attached once per list that names it. The method always
	 * returns true.
	 */
	public boolean Attach(Observer who, Object what){
		//attach to each remote provider referenced by the top-level lists
		for( int i : cListHandleToServerMap.keySet() ) {
			ArrayList<String> sspList = cListHandleToServerMap.get(i);
			
			for( String ssp : sspList ) {
				USBRemoteServerInfo ursi = cRemoteServerList.get(ssp);
				if( ursi == null )
					continue;
				ursi.cServiceProvider.Attach(who, what);
			}
		}
				
		return true;
	}
	
	/**
	 * Mirrors Attach: a shared server is detached once per list that names it.
	 */
	public boolean Detach(Observer who, Object what){
		//detach from each remote provider referenced by the top-level lists
		
		for( int i : cListHandleToServerMap.keySet() ) {
			ArrayList<String> sspList = cListHandleToServerMap.get(i);
			
			for( String ssp : sspList ) {
				USBRemoteServerInfo ursi = cRemoteServerList.get(ssp);
				if( ursi == null )
					continue;
				ursi.cServiceProvider.Detach(who, what);
			}
		}
				
		return true;
	}
	
	public void Notify(Object what){
		for( int i : cListHandleToServerMap.keySet() ) {
			ArrayList<String> sspList = cListHandleToServerMap.get(i);
			
			for( String ssp : sspList ) {
				USBRemoteServerInfo ursi = cRemoteServerList.get(ssp);
				if( ursi == null )
					continue;
				ursi.cServiceProvider.Notify(what);
			}
		}
	}
	
	/**
	 * Called by the sub-provider of server ipPort ("ip-port") when it found a new tool: its local
	 * tool list is fetched again, and every list naming that server gets the new tools appended
	 * under keys following its highest key, so existing keys stay as they are.
	 */
	public synchronized void InternalUpdateToolList(String ipPort) {
		USBRemoteServerInfo ursi = cRemoteServerList.get(ipPort);
		if( ursi == null )
			return;
		ursi.cLocalToolList = ursi.cServiceProvider.GetToolList(ursi.cLocalListHandle);

		for( int k : cListHandleToServerMap.keySet() ) {
			if( !cListHandleToServerMap.get(k).contains(ipPort) )
				continue;
			Map<Integer, MPLABCommMUSBRemoteToolInfoObject> toolList = cToolLists.get(k);
			if( toolList == null )
				continue;
			int key = 0;
			for( int i : toolList.keySet() ) {
				if( i >= key )
					key = i + 1;
			}
			for( MPLABCommMUSBRemoteToolInfoObject tool : ursi.cLocalToolList.values() ) {
				if( !toolList.containsValue(tool) ) {
					toolList.put(key, tool);
					key++;
				}
			}
		}
	}

	/**
	 * Translates a sub-provider's list handle and tool index (sv.cV1, sv.cV2) into this
	 * provider's list handle and tool key (sv.cV3, sv.cV4). Each server numbers its own lists and
	 * tools from 0, so the entry must also hold the asking tool.
	 *
	 * @return true if that tool, under that local handle and index, is in one of the lists
	 */
	public synchronized boolean convertLocalToProvider(ShuttleValues sv, MPLABCommMUSBRemoteTool tool) {
		for( int k : cToolLists.keySet() ) {
			Map<Integer, MPLABCommMUSBRemoteToolInfoObject> toolList = cToolLists.get(k);
			for( int i : toolList.keySet() ) {
				MPLABCommMUSBRemoteToolInfoObject rtio = toolList.get(i);
				if( (rtio.cListId == sv.cV1) && (rtio.cToolIndex == sv.cV2) && (rtio.cTool == tool) ) {
					sv.cV3 = k;
					sv.cV4 = i;
					return true;
				}
			}
		}
		return false;
	}

	private String getIpAddress( String ipp ) {
		//ipp - ip/port - pattern of ip address-port
		try {
			// An input without "-" returns the whole string as the ip, and getPort then returns
			// null, so the entry is rejected.
			String[] s = ipp.split("-");
			
			return s[0];
		}
		catch(Exception e) {
			return null;
		}
	}
	
	private String getPort(String ipp) {
		//ipp - ip/port - pattern of ip address-port
		try {
			String[] s = ipp.split("-");
			
			return s[1];
		}
		catch(Exception e) {
			return null;
		}
	}
}
