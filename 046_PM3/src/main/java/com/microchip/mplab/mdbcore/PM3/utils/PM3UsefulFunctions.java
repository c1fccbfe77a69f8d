package com.microchip.mplab.mdbcore.PM3.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.DataFormatException;

public class PM3UsefulFunctions
{
	// This is function is used to find all the files that match a specific prefix (case-insensitive) in a given directory.
	// For example, a prefix of "dspic30f6014" returns both "dspic30f6014" and "dspic30f6014a" files.
	// Returns null if nothing matches.
	public static String[] FindAllFiles(String Dir, String Prefix)
	{
		// Stays null, not an empty array, when the directory can't be listed or nothing matches.
		String[] RetFiles = null;
		File      Directory = new File(Dir);
		String[]  Files     = Directory.list();
		ArrayList<String> FileList  = new ArrayList<String>();
		
		if (Files != null)
		{
			int i;
			for (i = 0; i < Files.length; i++)
			{
				String Temp = null;
				// Shorter names are skipped so the substring can't run out of range.
				if (Files[i].length() >= Prefix.length())
				{
					Temp = Files[i].substring(0,Prefix.length());
					if (Temp.equalsIgnoreCase(Prefix))
					{
						FileList.add(Files[i]);
					}
				}
			}
			
			if (FileList.size()>0)
			{
				RetFiles = new String[FileList.size()];
				
				for (i=0; i < FileList.size(); i++)
				{
					RetFiles[i] = FileList.get(i);
				}
			}
 		}
		
		return RetFiles;
	}
	
	// This function compares versions and returns True
	//  if and only if the GreaterThanOrEqual param is greater than or equal to the LessThanOrEqual param.
	// NOTE - array should always be length 3 with version in MAJOR / MINOR / BUILD 8 bit segment format
	public static boolean CompareVersions(int[]GreaterThanOrEqual,int []LessThanOrEqual)
	{
		boolean RetVal = false;
		int GreaterVersion = GreaterThanOrEqual[0];
		// Packs the values as 0xMMmmbb; a segment above 255 spills into the next one and distorts
		// the result.
		GreaterVersion = (GreaterVersion<<8)+GreaterThanOrEqual[1];
		GreaterVersion = (GreaterVersion<<8)+GreaterThanOrEqual[2];
		int LesserVersion  = LessThanOrEqual[0];
		LesserVersion = (LesserVersion<<8)+LessThanOrEqual[1];
		LesserVersion = (LesserVersion<<8)+LessThanOrEqual[2];
		
		if (GreaterVersion >= LesserVersion)
		{
			RetVal = true;
		}
		
		return RetVal;
	}

	// This function returns True
	//  if and only if the Version param is greater than or equal to the fixed firmware version below.
	// NOTE - array should always be length 3 with version in MAJOR / MINOR / BUILD 8 bit segment format
	public static boolean CompareFirmwareVersionsForOSSuite(byte[]Version)
	{
		// 259 equals 0x000103, that is major 0, minor 1, build 3.
		int CompareNum = 259;  // This is version FIRMWARE 01 03.
		// Bytes are signed, so a segment of 0x80 or more turns negative and lowers the packed
		// number.
		int VersionNum = Version[0];
		VersionNum = (VersionNum<<8)+Version[1];
		VersionNum = (VersionNum<<8)+Version[2];
		
		if (VersionNum >= CompareNum)
		{
			return true;
		}
		
		return false;
	}
	// This function compares versions and returns True
	//  if and only if the Version param is greater than or equal to the CompareVersion param.
	public static boolean CompareFirmwareVersions(byte[]Version, byte[]CompareVersion)
	{
		int VersionNum = Version[0];
		VersionNum = (VersionNum<<8)+Version[1];
		VersionNum = (VersionNum<<8)+Version[2];
		
		int CompareNum = CompareVersion[0];
		CompareNum = (CompareNum<<8)+CompareVersion[1];
		CompareNum = (CompareNum<<8)+CompareVersion[2];
		
		if (VersionNum >= CompareNum)
		{
			return true;
		}
		
		return false;
	}

	
	// This function takes in a Byte Buf and returns its "Big Endian" word based checksum (sum of words)
	public static short GetTwosCompByteBufWordChecksum(byte[]Buf, int NumBytes) throws DataFormatException
	{
		short CSum = 0;
		
		// NumBytes must be even and at least 2; it is not checked against Buf.length.
		if (Buf.length < 2 || NumBytes < 2 || NumBytes % 2 != 0)
		{
			throw new DataFormatException("Invalid buffer size.");
		}
		
		int  i=0;
		while (i < NumBytes)
		{
			short Val = (short)(Buf[i++]&0xFF);
			// The first byte is the high byte, for example 0x12 then 0x34 gives 0x1234.
			Val <<= 8;
			Val += (short)(Buf[i++]&0xFF);
			// The short sum wraps modulo 65536.
			CSum += Val;
		}
		return CSum;
	}
	
	// This function swaps the byte order of each 16 bit word in a buffer
	public static void SwipeByteOrderBuf(byte[]Buf, int NumBytes) throws DataFormatException
	{
		byte Temp = 0;
		
		// NumBytes must be even and at least 2, and no larger than Buf.length.
		if (Buf.length < 2 || NumBytes < 2 || NumBytes % 2 != 0)
		{
			throw new DataFormatException("Invalid buffer size.");
		}
		
		for (int i=0; i<NumBytes; i+=2)
		{
			Temp = Buf[i];
			Buf[i] = Buf[i+1];
			Buf[i+1] = Temp;
		}
		
		return;
	}
	
	// This method shifts a buffer by number and leaves the un-shifted bytes 'bogus'
	public static void ShiftBufByNumber (byte[]Buf, int Number) throws DataFormatException
	{
		// Number has to be between 1 and Buf.length minus 1.
		if (Buf.length <= Number || Number < 1)
		{
			throw new DataFormatException("Invalid buffer size.");
		}
		
		// Copies forward, so each source byte is read before it is overwritten; the last Number
		// bytes keep their old values.
		for (int i=0; i<Buf.length-Number;i++)
		{
			Buf[i] = Buf[i+Number];
		}
		
	}
	
	// This method extracts ths final file for a given path.
	// It handles 3 main cases
	//	- The standard JAR Seperator ! seperating file path inside a jar from a JAR file
	//  - Unix Style / separation
	//  - Windows \ separation.
	public static String GetFileFromPath(String Path)
	{
		// The order matters: the text after the last '!' is taken first, then the '/' and '\\'
		// separators are stripped.
		if (Path.contains("!"))
		{
			int i = Path.lastIndexOf("!");
			Path = Path.substring(i+1);
		}
		if (Path.contains("/"))
		{
			int i = Path.lastIndexOf("/");
			Path = Path.substring(i+1);
		}
		if (Path.contains("\\"))
		{
			int i = Path.lastIndexOf("\\");
			Path = Path.substring(i+1);
		}
		return Path;
	}
	
	// This call returns an array of file names given an array of file paths / names.
	public static String[] GetFilesFromPaths(String []Paths)
	{
		// Rewrites the passed array in place and returns that same array.
		for (int i=0; i<Paths.length; i++)
		{
			Paths[i] = GetFileFromPath(Paths[i]);
		}
		return Paths;
	}
	
	/**
	 * Returns Default when the key is missing or cannot be parsed in the chosen radix.
	 */
	public static long GetLongPropertyVal(Properties Prop, String Key, long Default, boolean Hex)
	{
		long RetVal = Default;
		
		try
		{
			String Val = null;
			int Radix = 10;
			if (Hex)
			{
				Radix = 16;
			}
			
			if (( Val = Prop.getProperty(Key) ) != null)
			{
				// strip a "0x" style prefix
				if (Val.length() > 1 && Val.charAt(1) == 'x')
				{
					Val = Val.substring(2);
				}
				Long TempVal = Long.parseLong(Val, Radix);
				if (TempVal != null)
				{
					RetVal = TempVal;
				}
			}
		}
		catch (Exception Ex)
		{
			RetVal = Default;
		}
		
		return RetVal;
	}

	public static float GetFloatPropertyVal(Properties Prop, String Key, float Default)
	{
		float RetVal = Default;
		
		try
		{
			String Val = null;
			
			if (( Val = Prop.getProperty(Key) ) != null)
			{
				Float TempVal = Float.parseFloat(Val);
				if (TempVal != null)
				{
					RetVal = TempVal;
				}
			}
		}
		catch (Exception Ex)
		{
			RetVal = Default;
		}
		
		return RetVal;
	}

	public static boolean GetBoolPropertyVal(Properties Prop, String Key, boolean Default)
	{
		boolean RetVal = Default;
		
		try
		{
			String Val = null;
			
			// Values other than true or false, in any case, leave Default.
			if (( Val = Prop.getProperty(Key) ) != null)
			{
				if (Val.equalsIgnoreCase("true"))
				{
					RetVal = true;
				}
				else if (Val.equalsIgnoreCase("false"))
				{
					RetVal = false;
				}
			}
		}
		catch (Exception Ex)
		{
			RetVal = Default;
		}
		
		return RetVal;
	}
	
	
}
