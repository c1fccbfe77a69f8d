package com.microchip.mplab.mdbcore.RealICETool.utils;

import com.microchip.crownking.Pair;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.DataFormatException;

//______________________________________________________________________________

public class RIUsefulFunctions
{
  
  //______________________________________________________________________________
/**
 * This fucntion for a given directory and prefix return an array of filenames in that 
 * directory starting with the prefix (case ignored)
 *
 * @param Dir : The path of the directory
 * @param Prefix : The prefix of the files which needs to be searched
 *
 * @return : Array containing the file names otherwise null.
 * 
 *
 */

  public static String[]FindAllFiles(String Dir, String Prefix)
  {
    String[] RetFiles = null;
    File Directory = new File(Dir);
    String Files[] = Directory.list();
    ArrayList<String> FileList = new ArrayList<String>();
    if (Files != null)
    {
      for(int i = 0; i < Files.length; i++)
      {
        // Names shorter than the prefix are skipped, which also keeps the substring call in range.
        if(Files[i].length() >= (Prefix.length()))
        {
          String Temp = Files[i].substring(0,Prefix.length());
          if(Temp.equalsIgnoreCase(Prefix))
            FileList.add(Files[i]);
        }
      }
      if(FileList.size() > 0)
      {
        RetFiles = new String[FileList.size()];
        for(int i = 0; i < FileList.size(); i++)
          RetFiles[i] = FileList.get(i);
      }
    }
    return RetFiles;
  }

/**
 * This function compares the two ints with firmware versions.
 *
 * @param GreaterThanOrEqual :A versin of the form {1,0,0}
 * @param LessThanOrEqual :A version of form {1,0,0}
 *
 * @return :  True if GreaterThanOrEqual is greater than or equal to LessThanOrEqual else False
 *
 * 
 */
  public static boolean CompareVersions(int GreaterThanOrEqual[], int LessThanOrEqual[])
  {
    boolean RetVal = false;
    int GreaterVersion = GreaterThanOrEqual[0];
    // Each part is packed into 8 bits, so {1,2,3} becomes 0x010203; a part above 255 spills into
    // the next field.
    GreaterVersion = (GreaterVersion<<8) + GreaterThanOrEqual[1];
    GreaterVersion = (GreaterVersion<<8) + GreaterThanOrEqual[2];

    int LesserVersion = LessThanOrEqual[0];
    LesserVersion = (LesserVersion<<8) + LessThanOrEqual[1];
    LesserVersion = (LesserVersion<<8) + LessThanOrEqual[2];

    if(GreaterVersion >= LesserVersion)
      RetVal = true;
    return RetVal;
  }

  /**
  * This function compares the int with a significance of 0xMMmmbb with int[]
  *
  * @param GreaterThanOrEqual :A versin of the form {1,0,0}
  * @param LessThanOrEqual :A version of the form 0xMMmmbb
  *
  * @return :  True if GreaterThanOrEqual is greater than or equal to LessThanOrEqual else False
  *
  * 
  */

  public static boolean CompareVersions(int GreaterThanOrEqual[], int LessThanOrEqual)
  {
    int ints[] = new int[3];
    // The packed value is split back into parts, so 0x010203 becomes {1,2,3}; the |= acts like =
    // because a new int array starts at zero.
    ints[0] = (LessThanOrEqual >> 16) & 0xFF;
    ints[1] |= (LessThanOrEqual >> 8) & 0xFF;
    ints[2] |= (LessThanOrEqual) & 0xFF;
    return CompareVersions(GreaterThanOrEqual, ints);
  }

  //______________________________________________________________________________
  /**
   *
   * The function calculates the 2's compliment word wise checksum
   * @param Buf           The buffer on which the checksum is to be calculated
   * @param NumBytes     The number of bytes to be included in the calculation
   * @return              The short checksum on success
   * @throws java.util.zip.DataFormatException
   */
  public static short GetTwosCompByteBufWordChecksum(byte[] Buf, int NumBytes) throws DataFormatException
  {
    short CSum = 0;
    
    // An odd count is padded with a zero byte written into Buf[NumBytes], so the caller's buffer
    // must have one spare byte, and it is modified.
    if(NumBytes % 2 != 0)
    {
      Buf[NumBytes] = 0;
      NumBytes++;
    }
    // A count of zero, or a buffer shorter than two bytes, is rejected.
    if(Buf.length >= 2 && NumBytes >= 2 && NumBytes % 2 == 0)
    {
      for(int i=0; i<NumBytes;)
      {
        // Bytes are paired big-endian; for example 0x12,0x34 makes the word 0x1234, and the sum
        // wraps at 16 bits.
        short Val = (short)(Buf[i++] & 0xFF);
        Val <<= 8;
        Val += (short)(Buf[i++] & 0xFF);
        CSum += Val;
      }
      CSum = (short)(~CSum + 1);
    }
    else
    {
      throw new DataFormatException("Invalid buffer size.");
    }
    return CSum;
  }
  //------------------------GetTwosCompByteBufWordChecksum---------------------------

/**
 * This function returns the int properperty value if the key exists otherwise returns the default int.
 * If Hex is true the value of the property is treated as base 16 and converted to the int.
 * A "0x" or "0X" prefix of the property value will be stripped off before the conversion.
 *
 * @param Prop : a Properties structure
 * @param Key : A String
 * @param Default : An int which will be returned in case of failure
 * @param Hex : Whether to treat the value as base 16
 *
 * @return :The calculated proeprty int value
 * 
 */
  public static int GetIntPropertyVal(Properties Prop, String Key, int Default, boolean Hex)
  {
    int RetVal = Default;
    int Radix = 10;
    if(Hex)
      Radix = 16;
    try
    {
      String Val = null;
      if((Val = Prop.getProperty(Key)) != null)
      {
        // The prefix is stripped even when Hex is false, after which a value such as "0x10" still
        // parses in base 10 as 16.
        if(Val.startsWith("0x") || Val.startsWith("0X"))
          Val = Val.substring(2);
        // Any parse failure, including a null Key, falls through to the catch and returns Default.
        Integer TempVal = Integer.parseInt(Val, Radix);
        if(TempVal != null)
          RetVal = TempVal;
      }
    }
    catch(Exception Ex)
    {
      RetVal = Default;
    }
    return RetVal;
  }// ---------GetIntPropertyVal-------------------------------------------------------------

/**
  * This function returns the long properperty value if the key exists otherwise
  * returns the default long.
  *
  * @param Prop : a Properties structure
  * @param Key : A String
  * @param Default : A long which will be returned in case of failure
  * @param Hex : Whether to treat the value as base 16
  *
  * @return :The calculated proeprty long value
  * 
  ------------------------------------------------------------------------------------------------*/
  public static long GetLongPropertyVal(Properties Prop, String Key, long Default, boolean Hex)
  {
    long RetVal = Default;
    int Radix = 10;
    if(Hex)
      Radix = 16;
    try
    {
      String Val = null;
      if((Val = Prop.getProperty(Key)) != null)
      {
        // Unlike the int version, any second character 'x' strips the first two characters, but an
        // upper-case 'X' is not stripped.
        if(Val.length() > 1 && Val.charAt(1) == 'x')
          Val = Val.substring(2);
        Long TempVal = Long.parseLong(Val,Radix);
        if(TempVal != null)
          RetVal = TempVal;
      }
    }
    catch(Exception Ex)
    {
      RetVal = Default;
    }
    return RetVal;
  }// ----------------GetLongPropertyVal---------------------------------------------------------

/**
 * This function returns the float properperty value if the key exists otherwise returns the default float.
 *
 * @param Prop : a Properties structure
 * @param Key : A String
 * @param Default : A float which will be returned in case of failure
 *
 * @return :The calculated proeprty float value
 * 
 */
  public static float GetFloatPropertyVal(Properties Prop, String Key, float Default)
  {
    float RetVal = Default;
    try
    {
      String Val = null;
      if((Val = Prop.getProperty(Key)) != null)
      {
        Float TempVal = Float.parseFloat(Val);
        if(TempVal != null)
          RetVal = TempVal.floatValue();
      }
    }
    catch(Exception Ex)
    {
      RetVal = Default;
    }
    return RetVal;
  }// -----------------GetFloatPropertyVal--------------------------------------------------

/**
   * This function returns the bool properperty value if the key exists otherwise
   * returns the default bool. property Val can be true or false any other value is
   * considered as default. Compare ignores case.
   *
   * @param Prop : a Properties structure
   * @param Key : A String
   * @param Default : A bool which will be returned in case of failure
   *
   * @return : The calculated proeprty bool value
   * 
   ------------------------------------------------------------------------------------------------*/
    public static boolean GetBoolPropertyVal(Properties Prop, String Key, boolean Default)
   {
     boolean RetVal = Default;
    try
    {
      String Val = null;
      if((Val = Prop.getProperty(Key)) != null)
      {
        // Values other than true or false, in any case, keep Default.
        if(Val.equalsIgnoreCase("true"))
          RetVal = true;
        else if(Val.equalsIgnoreCase("false"))
          RetVal = false;
      }
    }
    catch(Exception Ex)
    {
      RetVal = Default;
    }
    return RetVal;
   }// -----------------GetBoolPropertyVal------------------------------------------------------

/**
 * This function extracts the filename from a given path
 * 
 * '!', '/' and '\' are handled.
 *
 * @param Path : A String
 * 
 * @return : String with the filename extracted from the path
 * 
 */
  public static String GetFileFromPath(String Path)
  {
    // The separators are stripped in order '!', '/', '\', so for "a.jar!/dir/f.hex" the result is
    // "f.hex".
    if(Path.contains("!"))
    {
      int i = Path.lastIndexOf("!");
      Path = Path.substring(i + 1);
    }
    if(Path.contains("/"))
    {
      int i = Path.lastIndexOf("/");
      Path = Path.substring(i + 1);
    }
    if(Path.contains("\\"))
    {
      int i = Path.lastIndexOf("\\");
      Path = Path.substring(i + 1);
    }
    return Path;
  }// ---------GetFileFromPath--------------------------------------------------------------

/**
 * This fucntion replaces each path in the array with its filename
 *
 * @param Paths : The array of paths as strings
 *
 * @return : The same array, now holding the filenames
 *
 */
  public static String[] GetFilesFromPaths(String[] Paths)
  {
    // The caller's array is changed in place, and the same array is returned.
    for(int i = 0; i < Paths.length; i++)
    {
      Paths[i] = GetFileFromPath(Paths[i]);
    }
    return Paths;
  }
/**
 * Parses a list of hex address ranges such as "0-1ff,400-7ff" (spaces and "0x" allowed) into
 * (start, end) pairs. A null or empty string gives an empty list; a malformed range throws
 * IllegalArgumentException (NumberFormatException for a bad number).
 */
  public static ArrayList<Pair<Long, Long>> GetAddressFromString(String RangeString)
  {
    ArrayList<Pair<Long, Long>> Ranges = new ArrayList<Pair<Long, Long>>();
    if((RangeString == null) || RangeString.trim().isEmpty())
      return Ranges;
    RangeString = RangeString.replace(" ", "").replace("0x", "").replace("0X", "");
    for(String Group : RangeString.split(","))
    {
      if(Group.isEmpty())
        continue;
      String[] Addrs = Group.split("-");
      if(Addrs.length != 2)
        throw new IllegalArgumentException(Group);
      Ranges.add(new Pair<Long, Long>(Long.parseLong(Addrs[0], 16), Long.parseLong(Addrs[1], 16)));
    }
    return Ranges;
  }
}
//******************************************END********************************************//
