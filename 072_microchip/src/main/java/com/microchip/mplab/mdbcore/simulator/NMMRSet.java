/*
 * Keeps register objects keyed by address and creates them on demand. A lookup by address or name
 * checks the map first, then scans the data store's descriptors and, on a match, builds and caches
 * an object through getNewNMMR. init must supply the data store before anything can be created;
 * without it only cached entries are found. deInit tears down every cached object and drops the
 * map.
 */
package com.microchip.mplab.mdbcore.simulator;

import com.microchip.mplab.logger.MPLABLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NMMRSet
{
	private Map<Long, NMMR> map = new HashMap<Long, NMMR>();
	private SimulatorDataStore dataStore;

	NMMRSet()
	{
	}

	public void init(SimulatorDataStore DS)
	{
		dataStore = DS;
	}

	public void deInit()
	{
		for(Map.Entry<Long, NMMR> entry : map.entrySet())
		{
			entry.getValue().deInit();
		}
		map.clear();
		map = null;
		dataStore = null;
	}

	public int getNumNMMRs()
	{
		return map.size();
	}

	/**
	 * Covers only objects already created, in HashMap iteration order, which is unspecified; an
	 * index outside 0 to size-1 returns null.
	 */
	public NMMR getNMMR(int index)
	{
		NMMR retVal = null;

		if(index >= 0 && index < map.size())
		{
			Iterator<NMMR> i = map.values().iterator();
			while(i.hasNext() && index >= 0)
			{
				retVal = i.next();
				index--;
			}
		}
		return retVal;
	}

	/**
	 * Returns null when no descriptor has this address or getNewNMMR declines it; only the first
	 * matching descriptor is used.
	 */
	public NMMR getNMMR(long address)
	{
		NMMR retVal = null;
		retVal = map.get(address);
		if(retVal == null && dataStore != null)
		{
			// wasn't in NMMRSet... see if dataStore contains a definition
			for(int index = 0; index < dataStore.getNumNMMRs(); index++)
			{
				SimulatorDataStore.SFRDesc nmmrDesc = dataStore.getNMMR(index);
				if(nmmrDesc.getAddress() == address)
				{
					// found definition, create it and add to set
					NMMR newNMMR = getNewNMMR(nmmrDesc);
					if(newNMMR == null)
					{
						break;
					}
					map.put(newNMMR.getAddress(), newNMMR);
					MPLABLogger.mplog.fine("NMMR added:  " + newNMMR.getName() + " @ 0x" + Long.toHexString(newNMMR.getAddress()));
					retVal = newNMMR;
					break;
				}
			}
		}
		return retVal;
	}

	public NMMR getNMMR(String name)
	{
		NMMR retVal = null;

		Iterator<NMMR> i = map.values().iterator();
		while(i.hasNext())
		{
			NMMR nmmr = i.next();
			if(nmmr.getName().equals(name))
			{
				retVal = nmmr;
				break;
			}
		}
		if(retVal == null && dataStore != null)
		{
			// wasn't in NMMRSet... see if dataStore contains a definition
			for(int index = 0; index < dataStore.getNumNMMRs(); index++)
			{
				SimulatorDataStore.SFRDesc nmmrDesc = dataStore.getNMMR(index);
				if(nmmrDesc.getName().contentEquals(name))
				{
					// found definition, create it and add to set
					NMMR newNMMR = getNewNMMR(nmmrDesc);
					if(newNMMR == null)
					{
						break;
					}
					map.put(newNMMR.getAddress(), newNMMR);
					MPLABLogger.mplog.fine("NMMR added:  " + newNMMR.getName() + " @ 0x" + Long.toHexString(newNMMR.getAddress()));
					retVal = newNMMR;
					break;
				}
			}
		}
		return retVal;
	}

	/**
	 * Only portal type UNK yields an NMMRDefault; any other type returns null, so the caller
	 * caches nothing.
	 */
	protected NMMR getNewNMMR(SimulatorDataStore.SFRDesc nmmrDesc)
	{
		NMMR newNMMR = null;
		if(nmmrDesc.getPortalType() == SimulatorDataStore.PortalType.UNK)
		{
			newNMMR = new NMMRDefault();
		}
		if(newNMMR != null)
		{
			newNMMR.init(nmmrDesc, dataStore.getNMMRMemory(), dataStore);
		}
		return newNMMR;
	}

}
