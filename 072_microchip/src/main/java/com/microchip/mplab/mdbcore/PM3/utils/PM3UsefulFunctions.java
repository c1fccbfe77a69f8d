package com.microchip.mplab.mdbcore.PM3.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.DataFormatException;

/**
 *
 * This class defines different static helper methods that are used in the
 * PM3 plugin.
 *
 *
 */

public class PM3UsefulFunctions {


    /**
     *
     * This method finds files of the specified file prefix in the given directory.
     *
     * @param Dir The passed directory
     * @param Prefix The passed file prefix
     * @return All files found with the specified prefix as a String array. Null if no files or no directory.
     */
    public static String[] FindAllFiles(String Dir, String Prefix) {
       String[] RetFiles = null;
       File Directory = new File(Dir);
       String[] Files = Directory.list();
       String Temp;
       ArrayList<String> FileList = new ArrayList<String>();

       if(Files != null) {
             for(int i = 0; i < Files.length; i++) {
                 // Shorter names can't carry the prefix, and skipping them keeps substring in
                 // range.
                 if(Files[i].length() >= Prefix.length()) {
                     Temp = Files[i].substring(0, Prefix.length());
                     // The match ignores case, so "FW" also matches "fw_1.bin".
                     if(Temp.equalsIgnoreCase(Prefix)) {
                         FileList.add(Files[i]);
                      }
                  }
             }

           if(FileList.size() > 0) {
                 // An empty match set returns null, not an empty array, so callers must test for
                 // null.
                 RetFiles = new String[FileList.size()];
              for(int i = 0; i < FileList.size(); i++)
                    RetFiles[i] = FileList.get(i);
           }



       }

       return RetFiles;

        
     }


    /**
     *
     * This method compares two versions, where <b>GreaterThanOrEqual</b> ***IS NOT <I>byte</I> (for unsigned purposes)***.
     *
     * @param GreaterThanOrEqual Greater than or equal version as an int array
     * @param LessThanOrEqual Lesser than or equal version as an int array
     * @return True if GreaterThanOrEqual is in fact >= LessThanOrEqual in value.
     */
    public static boolean CompareVersions(int[] GreaterThanOrEqual, int[] LessThanOrEqual) {
        boolean RetVal = false;
        //First set values
        int GreaterVersion = GreaterThanOrEqual[0];
        // Each part is packed into 8 bits, so 1.2.3 becomes 0x010203. Parts over 255 or below 0
        // spill into the next field and break the order.
        GreaterVersion = (GreaterVersion << 8) + GreaterThanOrEqual[1];
        GreaterVersion = (GreaterVersion << 8) + GreaterThanOrEqual[2];

        int LesserVersion = LessThanOrEqual[0];
        LesserVersion = (LesserVersion << 8) + LessThanOrEqual[1];
        LesserVersion = (LesserVersion << 8) + LessThanOrEqual[2];

        //Compare
        if(GreaterVersion >= LesserVersion) RetVal = true;

        return RetVal;
     }

    /**
     *
     * This method compares the firmware version with the hard coded version required by the OS suite.
     *
     * @param Version Unsigned byte 3 byte array version.
     * @return True if >= minimum firmware version specific to the OS suite.
     */
    public static boolean CompareFirmwareVersionsForOSSuite(byte[] Version) {
        int VersionNum;

        // 259 is 0x000103, or 0.1.3 packed as three bytes.
        int CompareNum = 259; // Minimum version 0.1.3

        // The mask reads each byte as 0..255; without it, 0x80 and above would turn negative.
        VersionNum = Version[0] & 0xFF;
        VersionNum = (VersionNum << 8) + (Version[1] & 0xFF);
         VersionNum = (VersionNum << 8) + (Version[2] & 0xFF);

         if(VersionNum >= CompareNum)
              return true;
         else
              return false;
     }

    /**
     *
     * This method compares two versions, where the two are of the format: <b><i>MajorByte|MidByte|LowByte</i></b>
     * Thus the highest byte is <b><i>MajorByte</i></b>.
     *
     * @param Version Unsigned byte 3 byte array version
     * @param CompareVersion Unsigned byte 3 byte array version
     * @return True if Version is >= to the CompareVersion.
     */
    public static boolean CompareFirmwareVersions(byte[] Version, byte[] CompareVersion) {
        int VersionNum;
        int CompareNum;

        //Work with unsigned bytes by masking

        VersionNum = Version[0] & 0xFF;
       // Packing as major, mid, low makes one integer comparison give version order: 1.0.0
       // (0x010000) beats 0.255.255 (0x00FFFF).
       VersionNum = (VersionNum << 8) + (Version[1] & 0xFF);
        VersionNum = (VersionNum << 8) + (Version[2] & 0xFF);

        CompareNum = CompareVersion[0] & 0xFF;
         CompareNum = (CompareNum << 8) + (CompareVersion[1] & 0xFF);
         CompareNum = (CompareNum << 8) + (CompareVersion[2] & 0xFF);

         if(VersionNum >= CompareNum)
              return true;
         else
              return false;
     }

    /**
     *
     * This method takes a buffer of bytes and adds the data bytes together as words to obtain a checksum.
     * The checksum is obtained by adding the bytes into a short and treating the checksum as signed - byte two's complement.
     *
     *  
     *
     * @param Buf The buffer containing the data bytes to find a checksum for.
     * @param NumBytes The number of bytes from Buffer to use for calc checksum.
     *
     * @return The two's complement checksum of the buffer's bytes. Two's complement register width is a <b>SHORT</b>.
     * <br>Throws DataFormatException. Check checksum buffer size if throws.</br>
     */
    public static short GetTwosCompByteBufWordChecksum(byte[] Buf, int NumBytes) throws DataFormatException {
        short CSum = 0;

        // Only an even count of at least 2 is allowed. NumBytes greater than Buf.length is not
        // checked and throws an index exception.
        if((Buf.length < 2) || (NumBytes < 2) || (NumBytes % 2 != 0)) {
            throw new DataFormatException("Invalid buffer size.");
        }else {
             //Each word is formed with the first byte as the high byte

             short Val;
             for(int i = 0; i < NumBytes; ) {
                 // The first byte of each pair is the high byte, so {0x12,0x34} adds 0x1234.
                 Val = (short) (Buf[i++] & 0xFF);
                 Val = (short) (Val << 8);
                 Val = (short) (Val + (short) (Buf[i++] & 0xFF));
                 // The sum wraps at 16 bits, and the result is the raw sum with no negation.
                 CSum = (short) (CSum + Val);
             }
        }

        return CSum;
    }

    /**
     *
     * This method takes a buffer of bytes and swipes the buffer byte order. In addition, it only swipes
     * for the first NumBytes bytes.
     *
     *
     * <br>Example
     * <br>{Buf[0]: Buf[1]: Buf[2]: Buf[3]}
     * <br>NumBytes = 4
     *
     * <br> Buf[0..3] = Inital: {0,1,2,3}</br>
     * <br> Buf[0..3] = Swipe(): {1,0,3,2}</br>
     *
     *
     *
     * @param Buf The buffer containing the data bytes to be swiped.
     * @param NumBytes The number of bytes from Buffer to start the swipe from Buf[0...], and even,
     *                 therefore being no real byte left over.
     *
     *
     * <br>Throws DataFormatException. Check checksum buffer size if throws.</br>
     */
    public static void SwipeByteOrderBuf(byte[] Buf, int NumBytes) throws DataFormatException{
        byte Temp = 0;
        // Same size rule as the checksum; only the first NumBytes bytes are swapped, and the array
        // is changed in place.
        if((Buf.length < 2) || (NumBytes < 2) || (NumBytes % 2 != 0)) throw new DataFormatException("Invalid buffer size.");

        for(int i = 0; i < NumBytes; i += 2) {
            Temp = Buf[i];
            Buf[i] = Buf[i + 1];
            Buf[i + 1] = Temp;
        }

        return;
     }


    /**
     *
     * This method takes a buffer of bytes and shifts the buffer left by the indicated amount of bytes.<i>The
     * length of the buffer remains the same: the last Number elements keep their old values,</i>
     * such that a buffer of {0xFF,0x01,0x00,0x00} shifted_by(1) becomes: {0x01, 0x00, 0x00, 0x00}.
     *
     *  
     *
     * @param Buf The buffer containing the data bytes to be shifted.
     * @param Number The based index to start the buffer from. 1 is by 1 element left, etc.
     *
     *
     * <br>Throws DataFormatException. Check checksum buffer size if throws.</br>
     */
    public static void ShiftBufByNumber(byte[] Buf, int Number) throws DataFormatException{
        // Number must be from 1 to length-1. The last Number elements keep their old values.
        if((Buf.length <= Number) || (Number < 1))
            throw new DataFormatException("Invalid buffer size.");

        for(int i = 0; i < Buf.length - Number; i++) {
           // Copying runs low to high, so each source is read before it is overwritten.
           Buf[i] = Buf[i + Number];
         }

         return;
     }

    /**
     *
     * This method returns the name of the file(with ext) from a full path.
     * If no path, the returned file name is the same as was passed to the method.
     *
     *
     * @param Path The file's full path.
     *
     *
     */
    public static String GetFileFromPath(String Path) {
          // Text after "!" is cut first, as in "a.jar!/dir/f.hex", then "/" and "\\" separators
          // are stripped.
          if (Path.contains("!")) {
                int i = Path.lastIndexOf("!");
                Path = Path.substring(i+1);
          }
          if (Path.contains("/")) {
                int i = Path.lastIndexOf("/");
                Path = Path.substring(i+1);
          }
          if (Path.contains("\\")) {
                int i = Path.lastIndexOf("\\");
                Path = Path.substring(i+1);
          }
    	  return Path;
    }

    /**
     *
     * This method returns the name of a list of files(with ext) from full paths.
     * If no path, the returned file name is the same as was passed to the method, meaning no change.
     *
     *
     * @param Paths The files indicated by their full path.
     *
     *
     * @return The list of paths converted to list of file names.
     *
     */
    public static String[] GetFilesFromPaths(String[] Paths){
    for(int i = 0; i < Paths.length; i++){
         // This writes over the caller's array in place and returns the same array.
         Paths[i]= GetFileFromPath(Paths[i]);
    }
    return Paths;
    }
    /**
     *
     * This method returns the names of firmware files (.mjc, with ext) from full paths.
     * If no path, the returned file name is the same as was passed to the method, meaning no change.
     *
     *
     * @param Paths The files indicated by their full path.
     *
     *
     * @return The list of firmware files converted to list of firmware file names.
     *
     */
    public static String[] GetFWFilesFromPaths(String[] Paths){
    	String[] PathsRet = new String[Paths.length];
       int j = 0;
        for(int i = 0; i < Paths.length; i++){
         // The caller's array is also overwritten with the bare names.
         Paths[i]= GetFileFromPath(Paths[i]);
         // The match is case-sensitive: ".MJC" is skipped.
         if (Paths[i].endsWith(".mjc")) {
         PathsRet[j] = Paths[i];
         j++;
         }
       }

       // This trims the array to the matches found, so a non-null empty array means none.
       String[] NewPaths = new String[j];
       for(int i = 0; i < j; i++) NewPaths[i] = PathsRet[i];

       return NewPaths;
    }
	
	/**
	 *
	 * This method gets the value of the long property.
     * A leading "0x" prefix is stripped before parsing.
	 *
	 *    @param Prop The file properties to pull the number from
	 *    @param Key The Key string to get the id from
	 *    @param Default Default id fall back value
     *    @param Hex true to parse with radix 16, false to parse with radix 10
	 *    @return Return the long id wanted or the default value if not there.
	 */
	public static long GetLongPropertyVal(Properties Prop, String Key, long Default, boolean Hex) {
		  long RetVal = Default;

		  int Radix = 10;
		  if(Hex) Radix = 16;
		  try {

				String Val;
				if((Val = Prop.getProperty(Key)) != null) {
                    //Strip 0x prefix
                    if(Val.length() > 1 && Val.charAt(1) == 'x') {
                       Val = Val.substring(2);                       
                    }

					// A parse failure or a value out of range throws and is caught below, which
					// returns Default.
					Long TempVal = Long.parseLong(Val, Radix);
					if( TempVal != null) RetVal = (long) TempVal;
				}

         	} catch (Exception Ex)  {
                 RetVal = Default;
                 
			} 

		return RetVal;
	}

    /**
	 *
	 * This method gets the value of the float property.
	 *
	 *    @param Prop The file properties to pull the number from
	 *    @param Key The Key string to get the id from
	 *    @param Default Default id fall back value
	 *    @return Return the float wanted or the default value if not there.
	 */
	public static float GetFloatPropertyVal(Properties Prop, String Key, float Default) {
		  float RetVal = Default;

		  try {

				String Val;
				if((Val = Prop.getProperty(Key)) != null) {
					// Unparsable text throws and leaves Default.
					Float TempVal = Float.parseFloat(Val);
					if( TempVal != null) RetVal = (float) TempVal;
				}

         	} catch (Exception Ex)  {
                 RetVal = Default;

			}

		return RetVal;
	}

	
    /**
	 *
	 * This method gets the value of the boolean property. Property can be "true/false" in any caps.
	 *
	 *    @param Prop The file properties to pull the number from
	 *    @param Key The Key string to get the id from
	 *    @param Default Default id fall back value
	 *    @return Return the boolean wanted or the default value if not there.
	 */
	public static boolean GetBoolPropertyVal(Properties Prop, String Key, boolean Default) {
		  boolean RetVal = Default;

		  try {

				String Val;
				if((Val = Prop.getProperty(Key)) != null) {
					// Values other than true or false in any case leave Default.
					if(Val.equalsIgnoreCase("true")) RetVal = true;
					else if(Val.equalsIgnoreCase("false")) RetVal = false;
				}

         	} catch (Exception Ex)  {
                 RetVal = Default;

			}

		return RetVal;
	}


}
