/*
 * Exposes network-socket tools through the provider interface, built from a connection string of
 * the form "...MPLABComm-Socket(name-port-count:...)" or from the host string. CreateToolList
 * parses the string and fills a per-handle map of tool-index entries, each with its own socket
 * tool object. It also records the string joined with the host so that the same request returns
 * the existing handle. Later calls address tools by that handle and index. Listeners attach to a
 * shared list and are notified on a separate thread.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = MPLABCommServiceProviderInterface.class)
public class MPLABCommSocketServiceProvider implements MPLABCommServiceProviderInterface {
    /**
     * Static, so shared by all instances; the constructor resets this counter and the listener
     * list each time an instance is built.
     */
    private static int cNextListHandle = 0;
	private static ArrayList<Observer> cListenerList = null;
	/**
	 * Maps list handle to a map from tool index to tool entry.
	 */
	public Map<Integer, Map<Integer, NetworkToolInfoObject>> cToolLists;
	/**
	 * Maps list handle to the selection-plus-host string, used to detect repeated requests.
	 */
	private Map<Integer, String> cListMap;
	
	
	public MPLABCommSocketServiceProvider() {
		cNextListHandle = 0;
		cListenerList = new ArrayList<Observer>();
		cToolLists = new HashMap<Integer, Map<Integer, NetworkToolInfoObject>>();
		cListMap = new HashMap<Integer, String>();
	}

	
	@Override
	public String GetProviderName() {
		return "MPLABCommSocket";
	}
	
	@Override
	public synchronized int CreateToolList(String  host,
			                               String  selection,
			                               String  subselection,
			                               String  alternatePortFile) {
		int             listHandle       = 0;
		int             toolIndex        = 0;
		String          mashUp           = null;
		boolean         examineHostString = false;
		boolean         selectFound      = false;
		
		// Only the first comma-separated entry containing the socket marker is processed; the
		// break at the end of the loop stops after it.
		String[] selections = selection.split(",");
		for (String s : selections) {
			if (s.contains("MPLABComm-Socket") == false) continue;
			mashUp = s.substring(0);
			if (host == null) {
				mashUp += "#null";
			} else {
				mashUp += "#" + host;
			}
			// A request whose selection and host both match an earlier one returns that earlier
			// handle and creates no new tools.
			if (cListMap.isEmpty() == false) {
				Set<Integer> key = cListMap.keySet();
			    for (int k : key) {
			    	String m = cListMap.get(k);
			    	if (m.equals(mashUp) == true) {
			    		return k; // Don't allow duplicate connection strings
			    	}
			    }
			}
			// Exactly one "(" is needed; for "MPLABComm-Socket(boardA-5000-2:boardB-5001-1)", the
			// part after it, with ")" removed, is split on ":" into two endpoint entries at tool
			// indexes 0 and 1.
			String[] dotParts = s.split("\\(");
		    if (dotParts.length == 2) {
		    	String v = dotParts[1];
		    	if (v != null && v.isEmpty() == false) {
		    		if (v.endsWith(")") == true) {
		    			v = v.replaceAll("\\)", "");
		    		}
		    		if (v.isEmpty() == false) {
		    			String[] ipps = v.split(":");
		    		    IPandPortandSocketCount ip;
		    		    for (String q : ipps) {
		    		    	ip = getIpAndPortAndSocketCount(q);
		    		    	if (ip != null) {
		    		    		addToToolList(ip, toolIndex, mashUp, this);
		    		    		toolIndex ++;
		    		        	selectFound = true;
		    		    	}
		    		    }
		    		} else {
		    			// An empty parenthesised list falls back to reading endpoints from the
		    			// host string in the same "name-port-count" form.
		    			examineHostString = true;
		    		}
		    	}
		    } else {
		    	examineHostString = true;
		    }
		    if (examineHostString == true) {
		    	if (host != null) {
		    		String[] ipps = host.split(":");
		    		IPandPortandSocketCount ip;
		    		for (String q : ipps) {
		    			ip = getIpAndPortAndSocketCount(q);
		    		    if (ip != null) {
		    		    	addToToolList(ip, toolIndex, mashUp, this);
		    		    	toolIndex ++;
		    		    	selectFound = true;
		    		    }
		    		}
		    	}
		    }
		    break;
		}
		// Returns -114 when no entry carried the marker or no endpoint parsed.
		if (selectFound == false) return -114;
		// addToToolList keys the new tools under cNextListHandle, so the handle is read and
		// recorded before the increment to keep the returned handle equal to that key.
		listHandle = cNextListHandle;
        cListMap.put(listHandle, mashUp);
        cNextListHandle ++;
        return listHandle;
	}

	
	@Override
	public synchronized int UpdateToolList(int listId) {
		// listId is not used, and the string overload has an empty body, so this always returns 0
		// without changing any list.
		UpdateToolList("EXCLUDE");
		return 0;
	}
    
	public synchronized void UpdateToolList(String hotplugAction) {}
    
	@Override
	public synchronized int ReleaseToolList(int listHandle) {
		// Returns -131 for an unknown handle; the stored string is removed together with the
		// tools, so the same request can later create a new list.
		int result = -131;
		if (cToolLists.containsKey(listHandle) == true) {
			cToolLists.remove(listHandle);
			if (cListMap.containsKey(listHandle) == true) {
				cListMap.remove(listHandle);
			}
			result = 0;
		}
		return result;
	}

	
	@Override
    public int GetToolCount(int listHandle) {
		int result = -131;
		if (cToolLists.containsKey(listHandle) == true) {
			Map<Integer, NetworkToolInfoObject> e = cToolLists.get(listHandle);
			result = e.size();
		}
		return result;
    }
	
	@Override
	public synchronized Map<Integer, String> GetToolList(int listHandle) {
		// Returns a new map from tool index to connection description, empty for an unknown
		// handle.
		Map<Integer, String> toolList = new HashMap<Integer, String>();
		if (cToolLists.containsKey(listHandle) == true) {
			Map<Integer, NetworkToolInfoObject> e = cToolLists.get(listHandle);
			Set<Integer> key = e.keySet();
		    for (int k : key) {
		    	NetworkToolInfoObject t = e.get(k);
				toolList.put(k,  t.cConnectionDescription);
		    }
		}
		return toolList;
	}

	@Override
	public synchronized int SetFriendlyName(int listHandle,
			                                int toolIndex,
			                                String friendlyName) {
		int result = 0;
		// An unknown handle, an unknown index or a null name throws here, and any exception is
		// reported as -114.
		try {
			Map<Integer, NetworkToolInfoObject> toolInfoList = cToolLists.get(listHandle);
			toolInfoList.get(toolIndex).cFriendlyName = friendlyName.substring(0);
		} catch (Exception e) {
			result = -114;
		}
		return result;
	}

	@Override
	public synchronized String GetFriendlyName(int listHandle,
			                                   int toolIndex) {
		String friendlyName = null;
		// Returns null on any lookup failure and also while no friendly name has been set, because
		// substring on null throws.
		try {
			Map<Integer, NetworkToolInfoObject> toolInfoList = cToolLists.get(listHandle);
			friendlyName = toolInfoList.get(toolIndex).cFriendlyName.substring(0);
		} catch (Exception e) {}
		return friendlyName;
	}

	@Override
	public synchronized String GetToolInfo(int listHandle,
			                               int toolIndex,
			                               int selection) {
		String info = null;
		try {
			Map<Integer, NetworkToolInfoObject> toolInfoList = cToolLists.get(listHandle);
			// Selections 0 and 1 both return the connection description and 2 returns the serial
			// number. Any other value, or any exception, gives null.
			switch (selection) {
			case 0:
				info = toolInfoList.get(toolIndex).cConnectionDescription.substring(0);
				break;
			case 1:
				info = toolInfoList.get(toolIndex).cConnectionDescription.substring(0);
				break;
			case 2:
				info = toolInfoList.get(toolIndex).cSerialNumber.substring(0);
				break;
			default:
				break;
			}
		} catch (Exception e) {}
		return info;
	}

	@Override
	public synchronized int GetToolState(int listHandle,
			                             int toolIndex,
			                             int selection) {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public synchronized MPLABCommTool ReserveTool(int listHandle,
			                                      int toolIndex) {
		MPLABCommTool tool = null;
		try {
			Map<Integer, NetworkToolInfoObject> toolInfoList = cToolLists.get(listHandle);
			
			tool = toolInfoList.get(toolIndex).cTool;
			// Returns null if the device is already open, if reservation returns nonzero, or if
			// the lookup fails.
			if (tool.cDeviceOpened == 1) {
				tool = null;
			} else {
				if (tool.setToolReserved() != 0) {
					tool = null;
				}
			}
		} catch (Exception e) {
			tool = null;
		}
		
		return tool;
	}
    
	@Override
	public synchronized int ReleaseTool(MPLABCommTool tool) {
		return tool.clearToolReserved();
	}
	
	@Override
	public synchronized boolean Attach(Observer who, Object what) {
		boolean result = true;
		// Adding an observer that is already attached changes nothing and still reports true.
		if (cListenerList.contains(who) == false) {
			result = cListenerList.add(who);
		}
		return result;
	}
    
	@Override
	public synchronized boolean Detach(Observer who, Object what) {
		boolean result = cListenerList.contains(who);
		if (result == true) {
			result = cListenerList.remove(who);
		}
		return result;
	}
    
	@Override
	public synchronized void Notify(final Object what) {
		// The snapshot lets later Attach or Detach calls leave this delivery unchanged. Each call
		// starts a new thread, so Update runs without this object's lock.
		final ArrayList<Observer> listeners = new ArrayList<Observer>(cListenerList);

		Thread t = new Thread(new Runnable() {
		    public void run() {
		        for (Observer ob : listeners)
		            ob.Update(what);
		    }
		});
		t.start();
	}

	private IPandPortandSocketCount getIpAndPortAndSocketCount(String ipps) {
		IPandPortandSocketCount ip = null;
		// For "boardA-5000-2" this gives address "boardA", port 5000 and socket count 2. Any count
		// of dash parts other than three, or a non-numeric port or count, returns null.
		String[] ap = ipps.split("-");
		if (ap.length == 3) {
			try {
				int p        = Integer.parseInt(ap[1]);
				int n        = Integer.parseInt(ap[2]);
				ip              = new IPandPortandSocketCount();
				ip.cIpAddress   = ap[0].substring(0);
				ip.cPort        = p;
				ip.cSocketCount = n;
			} catch (Exception e) {}
		}
		return ip;
	}
	
	private void addToToolList(IPandPortandSocketCount ip,
			                   int toolIndex,
			                   String mashUp,
			                   MPLABCommSocketServiceProvider parent) {
		NetworkToolInfoObject nto = new NetworkToolInfoObject();
		
		nto.cCommServiceProvider  = this;
		// Uses the handle that CreateToolList has not yet incremented, matching the handle it then
		// returns.
		nto.cListId               = cNextListHandle;
		nto.cToolIndex            = toolIndex;
		nto.cSocketInfo           = null;
		nto.cIpAddress            = ip.cIpAddress.substring(0);
		nto.cPort                 = ip.cPort;
		nto.cSocketCount          = ip.cSocketCount;
		nto.cMashUp               = mashUp.substring(0);
		// The description wraps the joined selection and host between a fixed provider tag and an
		// end marker. GetToolList and GetToolInfo return this text.
		nto.cConnectionDescription   = ":=".substring(0) + "MPLABComm-Socket-Microchip".substring(0);
		nto.cConnectionDescription   += ":=<conn>".substring(0) + mashUp.substring(0);
		nto.cConnectionDescription   += ":=end".substring(0);
		nto.cFullDescription         = null;
		nto.cSerialNumber            = (String) null;
		nto.cFriendlyName            = (String) null;
		nto.cTool                    = new MPLABCommSocketTool(cNextListHandle, toolIndex, parent, nto.cIpAddress, nto.cPort, nto.cSocketCount);
		
		Map<Integer, NetworkToolInfoObject> e;
		// Reuses the index map when earlier endpoints of the same request were already added under
		// this handle.
		if (cToolLists.containsKey(cNextListHandle) == true) {
			e = cToolLists.get(cNextListHandle);
		} else {
			e = new HashMap<Integer, NetworkToolInfoObject>();
		}
		e.put(toolIndex, nto);
		cToolLists.put(cNextListHandle,  e);
	}
	
}
