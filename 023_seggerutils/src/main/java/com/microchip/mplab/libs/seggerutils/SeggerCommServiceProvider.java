package com.microchip.mplab.libs.seggerutils;

import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommException;
import com.microchip.mplab.comm.MPLABCommServiceProviderInterface;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.openide.util.lookup.ServiceProvider;

/**
 * Service Provider for SEGGER tools that have been made available through<p>
 * the 'JNILinkWrapper' JNI to SEGGER library.
 *
 *
 */
@ServiceProvider(service = MPLABCommServiceProviderInterface.class)
public class SeggerCommServiceProvider implements MPLABCommServiceProviderInterface {

	/**
	 * Maps a list handle to tool entries keyed by consecutive indexes from 0; the scans below stop
	 * at the first missing index, so no gaps may appear.
	 */
	private Map<Integer, Map<Integer, SeggerToolInfoObject>> cToolLists;
	private ArrayList<Observer> cListenerList = null;
	private Map<Integer, String> cListAndVendor;
	private String cJNILinkLibraryName;
	public SeggerJLinkAccess cJLinkAccess;
	private int cSessionId;
	private SeggerCommMonitor cMonitor;
	private Thread cMonitorThread;

	public SeggerCommServiceProvider() {
		cToolLists = new HashMap<>();
		cListenerList = new ArrayList<>();
		cListAndVendor = new HashMap<>();
		cJNILinkLibraryName = "SEGGERAccessLink";
		cJLinkAccess = new SeggerJLinkAccess();
		// A negative session id marks a failed initialise, and CreateToolList returns it
		// unchanged.
		cSessionId = cJLinkAccess.SJL_Initialize(cJNILinkLibraryName);
		cMonitor = null;
		cMonitorThread = null;
	}
	// <editor-fold defaultstate="collapsed" desc="GetProviderName()">

	public String GetProviderName() {
		return "ThirdParty-DLL-SEGGER".substring(0);
	} // </editor-fold>
	// inherited interface methods.

	// <editor-fold defaultstate="collapsed" desc="CreateToolList() (and check if already exists)">
	public synchronized int CreateToolList(String host, String selection, String subselection, String alternatePortFile) {
		// A failed session is reported through the same negative value that initialise returned.
		if (cSessionId < 0) {
			return cSessionId;
		}

		int vendorID = 0xFFFF;
		// selection is a comma separated string of provider IDs
		boolean selectFound = false;
		// The selection must name a provider containing "ThirdParty" somewhere in its comma
		// separated list, otherwise -114 is returned.
		String[] sl = selection.split(",");
		for (String s : sl) {
			if (s.contains("ThirdParty")) {
				selectFound = true;
				break;
			}
		}
		if (!selectFound) {
			return -114; // param mismatch
		}

		// First check to see if a list with this specified vendor already exists.
		// If so return the current handle as there should never be more than 1 vendor.
		if (!cListAndVendor.isEmpty()) {
			Set<Integer> mListHandles = cListAndVendor.keySet();
			// Only one list per vendor is kept, so a second call returns the existing handle
			// instead of creating another list.
			for (int list : mListHandles) {
				String vendor = cListAndVendor.get(list);
				vendor = vendor.toLowerCase();
				if (vendor.contains("segger")) {
					return list;
				}
			}
		}
		int listHandle = cJLinkAccess.SJL_CreateDeviceList(cSessionId);
		if (listHandle >= 0) { // list created ok!
			// Add the vendor to the vendor list.
			cListAndVendor.put(listHandle, "segger");
			// To start off, enumerate the list and fill in the hash with everything we see.
			Map<Integer, SeggerToolInfoObject> toolInfoList = new HashMap<>();
			String[] toolDescriptions = cJLinkAccess.SJL_GetDeviceList(listHandle);
			int key = 0;
			for (String s : toolDescriptions) {
				MPLABCommException.LogInformation("SEGGER-C1 " + s);
				// Every description starts with a one-character connected flag, so an empty
				// description would throw here.
				s = s.substring(1); // remove connected status flag.
				String sTemp = "";
				// Only printable ASCII from space to tilde is kept, so control characters and
				// non-ASCII bytes from the native side are removed.
				for (int c = 0; c < s.length(); c++) {
					char ch = s.charAt(c);
					if ((ch >= ' ') && (ch <= '~')) {
						sTemp = sTemp + ch;
					}
				}
				s = sTemp.substring(0);
				// A trailing 'd' is treated as a delimiter and dropped, even when it might belong
				// to the last field.
				if (s.endsWith("d")) {
					s = s.substring(0, s.length() - 1);
				}
				SeggerToolInfoObject toolInfo = new SeggerToolInfoObject();
				toolInfo.cCommServiceProvider = this;
				toolInfo.cListId = listHandle;
				toolInfo.cToolIndex = key;
				// parse basic info;
				String[] si = SplitString(s, ":=", false, false);
				for (String m : si) {
					int ix;
					if ((ix = m.indexOf("<vid>")) != -1) {
						toolInfo.cVid = m.substring(ix + 5);
					}
					if ((ix = m.indexOf("<pid>")) != -1) {
						toolInfo.cPid = m.substring(ix + 5);
					}
					if ((ix = m.indexOf("<rev>")) != -1) {
						toolInfo.cRev = m.substring(ix + 5);
					}
					if ((ix = m.indexOf("<man>")) != -1) {
						toolInfo.cManufacturer = m.substring(ix + 5);
					}
					if ((ix = m.indexOf("<prod>")) != -1) {
						toolInfo.cFullProductName = m.substring(ix + 6);
						if (toolInfo.cFullProductName.contains("J-Link")) { // keep only the J-Link part of the product name
							toolInfo.cProduct = "J-Link".substring(0);
						} else {
							toolInfo.cProduct = toolInfo.cFullProductName.substring(0);
						}
					}
					if ((ix = m.indexOf("<sn>")) != -1) {
						toolInfo.cSerialNumber = m.substring(ix + 4);
					}
					if ((ix = m.indexOf("<drv>")) != -1) {
						toolInfo.cDriver = m.substring(ix + 5);
					}
					if ((ix = m.indexOf("<xpt>")) != -1) {
						toolInfo.cTransport = m.substring(ix + 5);
					}
				}
				// Product names containing J-Link are cut to "J-Link" in the description, while
				// cFullProductName keeps the full text.
				s = shortenProduct(s);
				toolInfo.cDescription = s.substring(0);
				toolInfo.cFullDescription = ":=".substring(0) + GetProviderName().substring(0) + s.substring(0);
				MPLABCommException.LogInformation("SEGGER-C2 " + toolInfo.cFullDescription);
				toolInfo.cTool = new SeggerCommTool(listHandle, key, this, cJLinkAccess);
				// must be available to be created!
				toolInfo.cTool.SetStatus(0, 1);
				toolInfo.cPidSn = ":=".substring(0) + toolInfo.cPid + ":=".substring(0) + toolInfo.cSerialNumber;
				toolInfo.cFriendlyName = null;
				toolInfo.cChanged = false; // init
				toolInfo.cState = 1;
				toolInfoList.put(key, toolInfo);
				key++;
			}
			// now add the newly created map to the list of maps, and set up to receive list changes.
			cToolLists.put(listHandle, toolInfoList);
			// The monitor is started once, on the first list that is created successfully.
			if (cMonitor == null) {
				cMonitor = new SeggerCommMonitor(this);
				cMonitor.start();
			}
		}
		return listHandle;
	} // </editor-fold>

	public synchronized int UpdateToolList(int listHandle) {
		// Called with "EXCLUDE", so the rescan updates state but sends no notifications; the
		// handle argument is ignored.
		UpdateToolList("EXCLUDE");
		return 0;
	}
	// <editor-fold defaultstate="collapsed" desc="UpdateToolList()">

	public synchronized void UpdateToolList(String hotplugAction) {
		boolean excludeNotifies = false;
		MPLABCommException.LogInformation("SEGGER-U0 " + hotplugAction);
		if (hotplugAction.equals("EXCLUDE")) {
			excludeNotifies = true;
		}

		Set<Integer> mListHandles = cToolLists.keySet();
		// With the single vendor format, there can only be one list so sets will have 1 key.
		for (int listHandle : mListHandles) {
			Map<Integer, SeggerToolInfoObject> toolInfoList = cToolLists.get(listHandle);
			int result = cJLinkAccess.SJL_UpdateDeviceList(listHandle);
			if (result >= 0) {
				int toolIndex = 0;
				SeggerToolInfoObject tObj;
				// start by marking every known tool as changed.
				while ((tObj = toolInfoList.get(toolIndex)) != null) {
					tObj.cChanged = true;
					toolIndex++;
				}
				// Now match the reported tools against the known ones.
				boolean found = false;
				boolean toolPluggedIn = false;
				String[] toolDescriptions = cJLinkAccess.SJL_GetDeviceList(listHandle);
				for (String s : toolDescriptions) {
					MPLABCommException.LogInformation("SEGGER-U1 " + s);
					// A leading "1" means plugged in, and any other first character means
					// unplugged.
					toolPluggedIn = s.startsWith("1");
					String st = s.substring(1); // remove connected status flag.
					String sTemp = "";
					for (int c = 0; c < st.length(); c++) {
						char ch = st.charAt(c);
						if ((ch >= ' ') && (ch <= '~')) {
							sTemp = sTemp + ch;
						}
					}
					st = sTemp.substring(0);
					if (st.endsWith("d")) {	// remove trailing 'd' delimiter (if one exists)
						st = st.substring(0, st.length() - 1);
					}
					found = false;
					SeggerToolInfoObject toolInfo = new SeggerToolInfoObject();
					toolInfo.cCommServiceProvider = this;
					toolInfo.cListId = listHandle;
					toolInfo.cToolIndex = -1; // set below if the tool is new.
					// parse basic info;
					String[] si = SplitString(st, ":=", false, false);
					for (String m : si) {
						int ix;
						if ((ix = m.indexOf("<vid>")) != -1) {
							toolInfo.cVid = m.substring(ix + 5);
						}
						if ((ix = m.indexOf("<pid>")) != -1) {
							toolInfo.cPid = m.substring(ix + 5);
						}
						if ((ix = m.indexOf("<rev>")) != -1) {
							toolInfo.cRev = m.substring(ix + 5);
						}
						if ((ix = m.indexOf("<man>")) != -1) {
							toolInfo.cManufacturer = m.substring(ix + 5);
						}
						if ((ix = m.indexOf("<prod>")) != -1) {
							toolInfo.cFullProductName = m.substring(ix + 6);
							if (toolInfo.cFullProductName.contains("J-Link")) { // keep only the J-Link part of the product name
								toolInfo.cProduct = "J-Link".substring(0);
							} else {
								toolInfo.cProduct = toolInfo.cFullProductName.substring(0);
							}
						}
						if ((ix = m.indexOf("<sn>")) != -1) {
							toolInfo.cSerialNumber = m.substring(ix + 4);
						}
						if ((ix = m.indexOf("<drv>")) != -1) {
							toolInfo.cDriver = m.substring(ix + 5);
						}
						if ((ix = m.indexOf("<xpt>")) != -1) {
							toolInfo.cTransport = m.substring(ix + 5);
						}
					}
					st = shortenProduct(st);
					toolInfo.cDescription = st.substring(0);
					toolInfo.cFullDescription = ":=".substring(0) + GetProviderName().substring(0) + st.substring(0);
					MPLABCommException.LogInformation("SEGGER-U2 " + toolInfo.cFullDescription);
					toolInfo.cPidSn = ":=".substring(0) + toolInfo.cPid + ":=".substring(0) + toolInfo.cSerialNumber;
					toolInfo.cFriendlyName = null;
					// Currently all tools are available when plugged in ...
					toolInfo.cChanged = false; // init
					toolInfo.cState = 1;
					toolIndex = 0;
					// Attempt to find a match with the current list.
					while ((tObj = toolInfoList.get(toolIndex)) != null) {
						// Tools are matched on description and serial number; a tool with a null
						// serial number throws here.
						if (toolInfo.cDescription.equals(tObj.cDescription)
								&& toolInfo.cSerialNumber.equals(tObj.cSerialNumber)) {
							if (tObj.cState == 1) {
								if (toolPluggedIn) {
									// was available and still plugged in: nothing changed.
									tObj.cChanged = false;
								} else {
									// was available, now unplugged: disconnect and mark unavailable
									tObj.cTool.Disconnect();
									// An unplugged tool is disconnected and unreserved before it
									// is marked unavailable, so a later reserve can succeed.
									tObj.cTool.clearToolReserved();
									tObj.cState = 0;
								}
							} else {
								if (!toolPluggedIn) {
									// it was not available, now not available. => nothing to do.
									tObj.cChanged = false;
								} else {
									// was not available, now is. now changed.
									tObj.cState = 1;
								}
							}
							found = true;
							break;
						}
						toolIndex++;
					}
					// After a failed search toolIndex equals the first free key, so the new tool
					// is added at the end without leaving a gap.
					if (!found) {	// about to add the current tool to the list
						toolInfo.cToolIndex = toolIndex;
						toolInfo.cTool = new SeggerCommTool(listHandle, toolIndex, this, cJLinkAccess);
						toolInfo.cTool.SetStatus(0, 1);
						toolInfoList.put(toolIndex, toolInfo);
						cToolLists.put(listHandle, toolInfoList);
						if (!excludeNotifies) {
							this.Notify(new MPLABCommEvent(1,
									(MPLABCommServiceProviderInterface) this, listHandle, toolIndex, toolInfo.cTool));
						}
					}
				}
				// Now notify about tools whose state changed.
				toolIndex = 0;
				// Each state change is sent both to provider listeners and to the tool's own
				// observers.
				while ((tObj = toolInfoList.get(toolIndex)) != null) {
					if (tObj.cChanged) {
						tObj.cChanged = false; // clear for next time.
						if (tObj.cState == 1) {
							tObj.cTool.SetStatus(0, 1);
							if (!excludeNotifies) {
								this.Notify(new MPLABCommEvent(1,
										(MPLABCommServiceProviderInterface) this, listHandle, toolIndex, tObj.cTool));
								tObj.cTool.Notify(new MPLABCommEvent(1,
										(MPLABCommServiceProviderInterface) this, listHandle, toolIndex, tObj.cTool));
							}
						} else {
							tObj.cTool.SetStatus(0, 0);
							if (!excludeNotifies) {
								this.Notify(new MPLABCommEvent(0,
										(MPLABCommServiceProviderInterface) this, listHandle, toolIndex, tObj.cTool));
								tObj.cTool.Notify(new MPLABCommEvent(0,
										(MPLABCommServiceProviderInterface) this, listHandle, toolIndex, tObj.cTool));
							}
						}
					}
					toolIndex++;
				}
			}
		}
	} // </editor-fold>

	public int cancelDeviceDiscovery() {
		MPLABCommException.LogFiner("Segger: cancelDeviceDiscovery");
		if (cMonitor != null) {
			cMonitor.cancel();
		}
		return 0;
	}
	// <editor-fold defaultstate="collapsed" desc="ReleaseToolList()">

	public synchronized int ReleaseToolList(int listHandle) {
		int result = 0;
		if (cJLinkAccess != null) {
			result = cJLinkAccess.SJL_ReleaseDeviceList(listHandle);
			cToolLists.remove(listHandle);
			cListAndVendor.remove(listHandle);
		} else {
			result = -109;
		}
		return result;
	} // </editor-fold>

	public int GetToolCount(int listHandle) {
		Map<Integer, SeggerToolInfoObject> toolInfoList = cToolLists.get(listHandle);
		// An unknown handle gives a null map here and this throws NullPointerException.
		return toolInfoList.size();
	}
	// <editor-fold defaultstate="collapsed" desc="GetToolList()">

	public synchronized Map<Integer, String> GetToolList(int listHandle) {
		Map<Integer, String> nameMap = new HashMap<>();
		Map<Integer, SeggerToolInfoObject> toolInfoList = cToolLists.get(listHandle);

		int key = 0;
		SeggerToolInfoObject t;
		// Stops at the first missing key, so the result depends on keys being consecutive from 0.
		while ((t = toolInfoList.get(key)) != null) {
			MPLABCommException.LogInformation("SEGGER-GL " + t.cFullDescription);
			nameMap.put(key, t.cFullDescription);
			key++;
		}
		return nameMap;
	} // </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="SetFriendlyName()">

	public synchronized int SetFriendlyName(int listHandle, int toolIndex, String friendlyName) {
		int result = 0;

		try {
			Map<Integer, SeggerToolInfoObject> toolInfoList = cToolLists.get(listHandle);
			// Null names and unknown indexes fall into the catch and return -114.
			toolInfoList.get(toolIndex).cFriendlyName = friendlyName.substring(0);
		} catch (Exception e) {
			result = -114; // invalid parameter
			MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "SeggerCommServiceProvider.SetFriendlyName", e);
		}
		return result;
	} // </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="GetFriendlyName()">

	public synchronized String GetFriendlyName(int listHandle, int toolIndex) {
		String friendlyName = null;

		try {
			Map<Integer, SeggerToolInfoObject> toolInfoList = cToolLists.get(listHandle);
			// got the tool info, return the requested info ...
			friendlyName = toolInfoList.get(toolIndex).cFriendlyName.substring(0);
		} catch (Exception e) {
			MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "SeggerCommServiceProvider.GetFriendlyName", e);
		}
		return friendlyName;
	} // </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="GetToolInfo()">

	@Override
	public synchronized String GetToolInfo(int listHandle, int toolIndex, int selection) {
		String info = null;

		try {
			Map<Integer, SeggerToolInfoObject> toolInfoList = cToolLists.get(listHandle);
			// got the tool info, return the requested info ...
			// check selection to see which data.
			switch (selection) {
				case 0: // description
					if (toolInfoList.get(toolIndex).cDescription != null) {
						info = toolInfoList.get(toolIndex).cDescription.substring(0);
					}
					break;
				case 1: // full description
					if (toolInfoList.get(toolIndex).cFullDescription != null) {
						info = toolInfoList.get(toolIndex).cFullDescription.substring(0);
					}
					break;
				case 2: // serial number
					if (toolInfoList.get(toolIndex).cSerialNumber != null) {
						info = toolInfoList.get(toolIndex).cSerialNumber.substring(0);
					}
					break;
				case 3: // friendly name
					if (toolInfoList.get(toolIndex).cFriendlyName != null) {
						info = toolInfoList.get(toolIndex).cFriendlyName.substring(0);
					}
					break;
				case 4: // pid and serial number
					if (toolInfoList.get(toolIndex).cPidSn != null) {
						info = toolInfoList.get(toolIndex).cPidSn.substring(0);
					}
					break;
				case 5: // major/minor
					if (toolInfoList.get(toolIndex).cMajMin != null) {
						info = toolInfoList.get(toolIndex).cMajMin.substring(0);
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "SeggerCommServiceProvider.GetToolInfo", e);
		}
		return info;
	} // </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="GetToolState()">

	public synchronized int GetToolState(int listHandle, int toolIndex, int selection) {
		// -114 is returned for any selection other than 0 or for an unknown tool.
		int result = -114; // invalid parameter
		try {
			Map<Integer, SeggerToolInfoObject> toolInfoList = cToolLists.get(listHandle);
			switch (selection) {
				case 0: // tool state
					SeggerToolInfoObject tObj = toolInfoList.get(toolIndex);
					result = tObj.cState;
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}
		return result;
	} // </editor-fold>

	public synchronized MPLABCommTool ReserveTool(int listHandle, int toolIndex) {
		MPLABCommTool tool = null;
		try {
			Map<Integer, SeggerToolInfoObject> toolInfoList = cToolLists.get(listHandle);
			tool = toolInfoList.get(toolIndex).cTool;
			// A tool that is already opened cannot be reserved; a null result means it was opened
			// or the reserve call failed.
			if (((SeggerCommTool) tool).getDeviceOpened() == 1) {
				tool = null;
			} else if (tool.setToolReserved() != 0) {
				tool = null;
			}
		} catch (Exception e) {
			MPLABCommException.LogWarning(MPLABCommException.ErrorType.EXCEPTION_NOT_AN_ERROR, "SeggerCommServiceProvider.ReserveTool", e);
		}
		return tool;
	}
	// <editor-fold defaultstate="collapsed" desc="ReleaseTool()">

	public synchronized int ReleaseTool(MPLABCommTool tool) {
		return tool.clearToolReserved();
	} // </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Attach()">

	public synchronized boolean Attach(Observer who, Object what) {
		boolean result = true;
		if (!cListenerList.contains(who)) {
			result = cListenerList.add(who);
		}
		return result;
	} // </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Detach()">

	public synchronized boolean Detach(Observer who, Object what) {
		boolean result = cListenerList.contains(who);
		if (result) {
			result = cListenerList.remove(who);
		}
		return result;
	} // </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Notify()">
	/**
	 * To allow maximum throughput of notifications without blocking the current
	 * thread....
	 * each :'Notify()' call is made in a new thread.
	 *
	 * @param what , Object the changed Object to be passed to the listeners.
	 */
	public synchronized void Notify(final Object what) {
		// A copy of the listeners is taken under the lock, so Attach or Detach during delivery has
		// no effect on this event.
		final ArrayList<Observer> listeners = new ArrayList<>(cListenerList);
		// Each notification runs on its own thread, so observers receive events in no set order.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				for (Observer ob : listeners) {
					ob.Update(what);
				}
			}
		});
		t.start();
	} // </editor-fold>

	/**
	 * Splits on a whole delimiter; leading empty segments are kept only with addLeading, and a
	 * trailing empty one is dropped only with ignoreTrailing.
	 */
	public String[] SplitString(String src, String del, boolean addLeading, boolean ignoreTrailing) {
		ArrayList<String> sa = new ArrayList<>();
		String[] sv = null;
		int s = 0;
		int e = 0;
		while ((e = src.indexOf(del, s)) != -1) {
			if (e == s) {
				// empty segment (no content before the delimiter)
				if (((e == 0) && (addLeading)) || (e != 0)) {
					sa.add("");
				}
			} else {
				sa.add(src.substring(s, e));
			}
			s = e + del.length();
		}
		// get the last substring.
		String t = src.substring(s);
		// add the last segment if its not empty, or if it is empty but not being ignored
		if ((t.length() != 0) || ((t.length() == 0) && (!ignoreTrailing))) {
			sa.add(t);
		}
		// convert the ArrayList<> to a static array of strings.
		int n;
		// Returns null, not an empty array, when nothing was collected, so callers that loop over
		// it would throw.
		if ((n = sa.size()) > 0) {
			sv = new String[n];
			int i = 0;
			for (String st : sa) {
				sv[i++] = st;
			}
		}
		return sv;
	}

	/**
	 * Replaces the prod value with "J-Link" up to the next ':', e.g. "<prod>J-Link PLUS:=<sn>1"
	 * becomes "<prod>J-Link:=<sn>1".
	 */
	public String shortenProduct(String s) {
		String dst = s.substring(0);
		boolean f = false;

		String[] si = SplitString(s, ":=", false, false);
		for (String m : si) {
			int i;

			if ((i = m.indexOf("<prod>")) != -1) {
				String t = m.substring(i + 6);
				if (t.contains("J-Link")) {
					f = true;
					break;
				}
			}
		}
		if (f) {
			int i = s.indexOf("<prod>");
			dst = s.substring(0, i);
			dst = dst + "<prod>" + "J-Link";
			// Without a following ':', the rest of the string is dropped after "J-Link".
			while ( (i < s.length()) && (s.charAt(i) != ':') ) {
				i++;
			}
			if (i < s.length()) {
				dst = dst + s.substring(i);
			}
		}
		return dst;
	}
}
