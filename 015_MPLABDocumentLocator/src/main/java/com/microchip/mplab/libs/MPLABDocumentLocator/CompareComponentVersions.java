/*
 * Orders Component objects by their version strings, read as dotted major.minor.revision numbers
 * and compared field by field. compare rejects a null component, toVersion splits each string into
 * up to three parts with missing parts left at zero, and Version.compare ranks the parsed triples,
 * so "2" and "2.0.0" compare equal.
 */
package com.microchip.mplab.libs.MPLABDocumentLocator;

import com.microchip.mplab.libs.packmanagerservice.interfaces.Component;

import java.util.Comparator;

class CompareComponentVersions implements Comparator<Component>
{	
	class Version
	{
		private final int major;
		private final int minor;
		private final int revision;
		
		public Version(int major, int minor, int revision) 
		{
			this.major = major;
			this.minor = minor;
			this.revision = revision;
		}
		
		/**
		 * Major decides first; minor only breaks a tie in major, and revision only a tie in both,
		 * giving 1, -1 or 0.
		 */
		int compare(Version other)
		{
			if (this.major > other.major) 
			{
				return 1;
			} 
			else if (this.major < other.major) 
			{
				return -1;
			}
			else if (this.minor > other.minor) 
			{
				return 1;
			} 
			else if (this.minor < other.minor) 
			{
				return -1;
			}
			else if (this.revision > other.revision) 
			{
				return 1;
			} 
			else if (this.revision < other.revision) 
			{
				return -1;
			}
			else 
			{
				return 0;
			}
		}
	}
	
	int stringToInt(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch(NumberFormatException ex)
		{
			throw new RuntimeException("Could not get integer value of component version " + s, ex);
		}
	}

	Version toVersion(String v)
	{
		String major = "0";
		String minor = "0";
		String revision = "0";
		if(v.contains("."))
		{
			major = v.substring(0, v.indexOf("."));

			String restMinorRev = v.substring(v.indexOf(".")+1, v.length());
			if(restMinorRev.contains("."))
			{
				minor = restMinorRev.substring(0, restMinorRev.indexOf("."));
				revision = restMinorRev.substring(restMinorRev.indexOf(".")+1, restMinorRev.length());
			}
			else
				minor = restMinorRev;
		}
		else
			major = v; 
		
		return new Version(stringToInt(major), stringToInt(minor), stringToInt(revision));
	}
	
	int compareVersions(String s1, String s2)
	{
		Version v1 = toVersion(s1);
		Version v2 = toVersion(s2);
		
		return v1.compare(v2);
	}
	
	@Override
	public int compare(Component o1, Component o2) 
	{		
        if(o1 == null || o2 == null)
            throw new NullPointerException();
		
		final String stringVersion1 = o1.getCVersion();
		final String stringVersion2 = o2.getCVersion();
		
		return compareVersions(stringVersion1, stringVersion2);
	}
	
}
