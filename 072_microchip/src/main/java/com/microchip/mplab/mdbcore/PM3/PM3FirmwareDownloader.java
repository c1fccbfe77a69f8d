package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.RealICETool.utils.Converters;
import com.microchip.mplab.mdbcore.PM3.utils.PM3HexFileReader;
import com.microchip.mplab.mdbcore.PM3.utils.PM3UsefulFunctions;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

/**
 * This class is the base class for the Firmware Downloads of the PM3<br>
 * programmers.  The class has data members that hold the downloadable files for<br>
 * the Operating System, BIOS, Database, DeviceUpdate data and Programming<br>
 * Microcontroller firmware images.  This class also holds the current, and <br>
 * upgrade firmware version info from the programmer.
 *
 */
public class PM3FirmwareDownloader
{
    /**
     * Each version position must index six hex digits in its file name, read as major, minor and
     * rev pairs; for example "010230" at the position gives 1.2.48. A short name throws
     * StringIndexOutOfBoundsException and non-hex text throws NumberFormatException.
     */
    public PM3FirmwareDownloader(String OSFile, int OSVersionPos,
    String PWMFile, int PWMVersionPos, String CPLDFile, int CPLDVersionPos,
    String USBFile, int USBVersionPos, String	FPGAFile, int FPGAVersionPos,
    String DBFile, int DBVersionPos, String DUGFile, int DUGVersionPos,
    String BIOSFile, int BIOSVersionPos, MPLABDocumentLocator DocLocator)
    {
    String TempStr;
    int Val;

	// Initialize the Download Input File Paths
	OSFilePath = OSFile;
	PWMFilePath = PWMFile;
	FPGAFilePath = FPGAFile;
	CPLDFilePath = CPLDFile;
	USBFilePath = USBFile;
	DBFilePath = DBFile;
	DUGFilePath = DUGFile;
	BIOSFilePath = BIOSFile;
	Locator = DocLocator;

	// Determine the OS Upgrade Version
	TempStr = OSFile.substring(OSVersionPos, OSVersionPos+2);
	// Two hex digits fit in 0..255, so a value above 127 becomes negative after the byte cast;
	// "FF" is stored as -1.
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.OSVer.Major = (byte) Val;
	TempStr = OSFile.substring(OSVersionPos+2, OSVersionPos+4);
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.OSVer.Minor = (byte) Val;
	TempStr = OSFile.substring(OSVersionPos+4, OSVersionPos+6);
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.OSVer.Rev = (byte) Val;

	//Determine the BIOS Upgrade Version Number
	TempStr = BIOSFile.substring(BIOSVersionPos, BIOSVersionPos+2);
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.BIOSVer.Major = (byte) Val;
	TempStr = BIOSFile.substring(BIOSVersionPos+2, BIOSVersionPos+4);
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.BIOSVer.Minor = (byte) Val;
	TempStr = BIOSFile.substring(BIOSVersionPos+4, BIOSVersionPos+6);
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.BIOSVer.Rev = (byte) Val;

	//Determine the DB Upgrade Version Number
	TempStr = DBFile.substring(DBVersionPos, DBVersionPos+2);
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.DBVer.Major = (byte) Val;
	TempStr = DBFile.substring(DBVersionPos+2, DBVersionPos+4);
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.DBVer.Minor = (byte) Val;
	TempStr = DBFile.substring(DBVersionPos+4, DBVersionPos+6);
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.DBVer.Rev = (byte) Val;

	//Determine the DUG Upgrade Version Number
	TempStr = DUGFile.substring(DUGVersionPos, DUGVersionPos +2);
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.DUGVer.Major = (byte) Val;
	TempStr = DUGFile.substring(DUGVersionPos+2, DUGVersionPos+4);
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.DUGVer.Minor = (byte) Val;
	TempStr = DUGFile.substring(DUGVersionPos+4, DUGVersionPos+6);
	Val = Integer.parseInt(TempStr, 16);
	UpgradVersions.DUGVer.Rev = (byte) Val;

	// HasFPGA is true unless changed, and no setter can run before the constructor, so this block
	// always parses the FPGA version here.
	if(HasFPGA)
	    {
	    //Determine the FPGA Upgrade Version Number
	    TempStr = FPGAFile.substring(FPGAVersionPos, FPGAVersionPos+2);
	    Val = Integer.parseInt(TempStr, 16);
	    UpgradVersions.FPGAVer.Major = (byte) Val;
	    TempStr = FPGAFile.substring(FPGAVersionPos+2, FPGAVersionPos+4);
	    Val = Integer.parseInt(TempStr, 16);
	    UpgradVersions.FPGAVer.Minor = (byte) Val;
	    TempStr = FPGAFile.substring(FPGAVersionPos+4, FPGAVersionPos+6);
	    Val = Integer.parseInt(TempStr, 16);
	    UpgradVersions.FPGAVer.Rev = (byte) Val;
		}

    }
    /**
     * Return the Available Firmware Upgrade version numbers
     *
     * @return SysVersion, the Available Upgrades version info
     */
    public SysVersion GetUpgradeVersions()
    {
	return UpgradVersions;
    }
    /**
     * Return the current Firmware version numbers
     *
     * @return SysVersion, the current version info
     */
    public SysVersion GetCurrentVersions()
    {
	return CurrentVersions;
    }




    /**
     * Set the current firmware versions; a null value is replaced by an
     * empty SysVersion.  Marks the boot loader as loaded.
     * @param Versions
     */
    public void SetCurrentFWVersions(SysVersion Versions)
    {
	// A null argument still yields a usable SysVersion, so the version checks never dereference
	// null current versions.
	if(Versions == null)  CurrentVersions = new SysVersion();
	else CurrentVersions = Versions;
	// Once set, IsBIOSDownloadAvailable returns 1 and the download becomes mandatory.
	IsBootLoaderLoaded = true;
    }

    /**
     * Determine if any downloads are needed, based on the individual
     * upgrade flags.
     *
     * @return boolean  True if any of the upgrade flags is set.
     */
    public boolean IsDownloadAvailable()
    {
    boolean RetVal = false;

	if( UpgradeBIOS || UpgradeOS || UpgradeDB || UpgradeFPGA ||
	    UpgradePM || UpgradeDUG)
	    {
	    RetVal = true;
	    }
    return RetVal;
    }

    /**
     * Determine if a download is mandatory.
     * @return boolean True if any of the OS, FPGA or BIOS availability checks<br>
     *				    returns 1.
     */
    public boolean IsDownloadMandatory()
    {
    boolean RetVal = false;

	// Only a return value of 1 makes a download mandatory, and only IsBIOSDownloadAvailable can
	// return 1; the OS and FPGA checks return only -1 or 0.
	if((IsOSDownloadAvailable() == 1) || (IsFPGADownlaodAvailable() == 1)
		|| (IsBIOSDownloadAvailable() == 1))
	    {
	    RetVal = true;
		}
	return RetVal;
    }
    /**
     * Fill a data buffer with data from the new file based upon the firmware type.
     * @param type	    FWType from which files comes, OS, BIOS, USB, etc.
     * @param StartAddress  A pointer to the first address that starts data present
     *			    in a hex file.  The Start address is used by the
     *			    remote run load thread to send the correct programming<br>
     *			    address to the PM3.
     * @return  Byte[]	    The data that was retrieved from the designated file.
     * @throws FileNotFoundException
     * @throws DataFormatException
     */
    public byte[] GetDownloadData(FWType type, int[] StartAddress) throws
	FileNotFoundException, DataFormatException
	{
	byte[] Buf = null;
	byte[] NewBuf = null;
	Byte[] TempBytes = null;
	byte test = 0;
	PM3HexFileReader HexReader = null;
	String File = null;
	RandomAccessFile BinFile = null;
	InputStream BinaryData = null;
	long FileLen = 0;
	Converters Con = null;
	int i = 0;
	int j = 0;
	int FCount = 0;
	int Len = 0;
	int Remainder = 0;
	short Command = 0;
	boolean StartData = false;
	// The initial capacity only reserves room in advance; the list still grows past it for larger
	// files.
	ArrayList<Byte> BinaryBuf = new ArrayList<Byte>(850000);

	try
	    {

	    // Each branch picks a path and points the shared Locator at that file; the Locator keeps
	    // the last file name set.
	    if(type.ordinal() == FWType.OS.ordinal())
		{
		File = OSFilePath;
		Locator.setFileName(OSFilePath);
		HexReader = new PM3HexFileReader(Locator.locateDoc());
		}
	    else if(type.ordinal() == FWType.PWM.ordinal())
		{
		File = PWMFilePath;
		Locator.setFileName(PWMFilePath);
		HexReader = new PM3HexFileReader(Locator.locateDoc());
		}
	    else if(type.ordinal() == FWType.DUG.ordinal())
		{
		File = DUGFilePath;
		Locator.setFileName(DUGFilePath);
		HexReader = new PM3HexFileReader(Locator.locateDoc());
		}
	    else if(type.ordinal() == FWType.DB.ordinal())
		{
		File = DBFilePath;
		Locator.setFileName(DBFilePath);
		int Temp;
		    BinaryData = Locator.locateDoc();
		    while((Temp = BinaryData.read()) != -1)
			{
			BinaryBuf.add((byte) Temp);
			}
		// Odd lengths are padded with one trailing zero byte so the buffer holds whole 16-bit
		// words; for example 7 bytes become 8.
		if(BinaryBuf.size() > 0)
		    {
		    if((BinaryBuf.size() % 2) != 0)
			{
			NewBuf = new byte[BinaryBuf.size()+1];
			}
		    else
			{
			NewBuf = new byte[BinaryBuf.size()];
			}
		    for(Byte b : BinaryBuf)
			{
			NewBuf[i++] = b;
			}
		    }
		// An empty file leaves NewBuf null, and the NullPointerException is caught by the general
		// handler below, so the method throws a DataFormatException.
		Buf = new byte[NewBuf.length];
		System.arraycopy(NewBuf, 0, Buf, 0, NewBuf.length);
		}
	    else if(HasFPGA && (type.ordinal() == FWType.FPGA.ordinal()))
		{
		if(FPGAIsBinary)
		    {
		    File = FPGAFilePath;
		    Locator.setFileName(FPGAFilePath);
		    int Temp;
			BinaryData = Locator.locateDoc();
			while((Temp = BinaryData.read()) != -1)
			{
			    BinaryBuf.add((byte) Temp);
			}
		    if(BinaryBuf.size() > 0)
			{
			if((BinaryBuf.size() % 2) != 0)
			    {
			    NewBuf = new byte[BinaryBuf.size()+1];
			    }
			else
			    {
			    NewBuf = new byte[BinaryBuf.size()];
			    }
			for(Byte b : BinaryBuf)
			    {
			    NewBuf[i++] = b;
			    }
			}
			// The padded copy is returned as it is if no run of four 0xff bytes appears.
			Buf = new byte[NewBuf.length];
		    System.arraycopy(NewBuf, 0, Buf, 0, NewBuf.length);
		    // Skip everything before the first run of four 0xff bytes;
		    // the data is copied from that marker on.
		    for(i = 0; i < NewBuf.length; i++)
			{
			if(!StartData)
			    {
			    test = NewBuf[i];
			     if((NewBuf[i] == (byte)0xff))
				{
				FCount++;
				if(FCount == 4)
				    {
				    StartData = true;
				    // Sized for the four marker bytes plus the bytes after the marker; for example
				    // a marker ending at index 9 of 20 bytes gives 20-9+3 = 14, the 4+10 bytes
				    // copied.
				    Buf = new byte[NewBuf.length-i+3];
				    for(j = 0; j < 4; j++)
					{
					Buf[j] = (byte)0xff;
					}
				    }
				}
			    else FCount = 0;
			    }
			else
			    {
			    Buf[j] = NewBuf[i];
			    j++;
			    }
			}
		    }
		else
		    {
		    File = FPGAFilePath;
		    Locator.setFileName(FPGAFilePath);
		    HexReader = new PM3HexFileReader(Locator.locateDoc());
		    }
		}
	    else if(type.ordinal() == FWType.BIOS.ordinal())
		{
		File = BIOSFilePath;
		Locator.setFileName(BIOSFilePath);
		HexReader = new PM3HexFileReader(Locator.locateDoc());
		}

	    // Binary branches, and any type without a branch, return here without hex parsing.
	    if(HexReader == null) return Buf;

	    // GetByteSize fills StartAddress[0], which is then used as the read range start below.
	    Len = HexReader.GetByteSize(StartAddress);

		// Read the data Hex File
	    HexReader = new PM3HexFileReader(Locator.locateDoc());
	    Buf = HexReader.ReadHexFile(StartAddress, StartAddress[0],
		StartAddress[0]+Len-1);

	    // Odd-length hex data gets one zero byte of padding, matching the binary branches.
	    if((Buf.length % 2) != 0)
		{
		NewBuf = new byte[Buf.length+1];
		System.arraycopy(Buf, 0, NewBuf,0, Buf.length);
		return NewBuf;
		}

	    return Buf;
	    }
	// If a File Exception is received then throw the exception.
	catch(FileNotFoundException Fex)
	    {
	    // The new exception carries the file path as its message, so the original message is not
	    // passed on.
	    throw new FileNotFoundException(File);
	    }
	// A format error, an I/O failure or any other failure is reported as a format error on the
	// file.
	catch(Exception Ex)
	    {
	    throw new DataFormatException(File);
	    }
	}
    /**
     * Flags F indicate if the Isis Programmer has an
     * FPGA embedded in its design.
     */
    public void SetHasFPGA(boolean hasFPGA)
    {
	HasFPGA = hasFPGA;
    }
    /**
     * Has no effect; the FPGA file is always treated as binary.
     * @param isBinary
     */
    public void SetFPGAIsBinary(boolean isBinary)
    {
    }
    /**
     * Set the hardware revision to the current PM3 programmer.
     * @param flag	    Flag to indicate that the Hardware revision in the<br>
     *			    programmer is new.
     */
     public void SetHwRevisions(boolean flag)
    {
	// Both flags receive the same value; they are set separately by SetBiosRev4 and SetNewHwRev.
	BiosRev4 =  flag;
	NewHwRev =  flag;
    }
     /**
      * Return the Hardware version of the Downloadable Files.
      * @return short	The Hardware version.
      */
    public short GetHWVersion()
    {
	return HWVer;
    }
    /**
     * Return the new Hardware Rev flag.
     * @return boolean True if the hardware revision is new.
     */
    public boolean GetNewHwRev()
    {
	return NewHwRev;
    }
    /**
     * Return the Bios revision 4 flag.
     * @return boolean	True if bios rev is 4 or higher.
     */
  public boolean GetBiosRev4()
  {
	return BiosRev4;
  }
    /**
     * Set the Bios revision 4 flag.
     * @param flag  True if bios rev is 4 or higher.
     */
    public void SetBiosRev4(boolean flag)
    {
        BiosRev4 = flag;
    }
    public void SetNewHwRev(boolean flag)
    {
        NewHwRev = flag;
    }
    /**
     * Returns true if the programmer is in BIOS mode.
     * @return boolean	True if the programmer is in BIOS mode
     */
    public boolean InBIOSMode()
    {
	return BIOSMode;
    }
    /**
     * Determines if an OS download is needed by reading the<br>
     * versions of both the current device OS and the downloadable <br>
     * version.
     * @return int Null(-1) if the OS versions are the same.
     *		 0 if the device needs to be upgraded to install an<br>
     *		     OS revision<br>
     */
    protected int IsOSDownloadAvailable()
    {
    int RetVal = -1;

	if(IsOutOfDate(CurrentVersions.OSVer, UpgradVersions.OSVer))	RetVal = 0;

    return RetVal;
    }
    protected int IsBIOSDownloadAvailable()
    {
    int RetVal = -1;

    // A loaded boot loader, or an OS below 0.1.48, forces a mandatory BIOS download (1).
    if((IsBootLoaderLoaded) ||
       (IsOutOfDate(CurrentVersions.OSVer, NO_BOOTLOADER_UPDATE_VERSION)))
	{
	RetVal = 1;
	}
    else
	{
	// Returns 0 when only the BIOS version is older.
	if(IsOutOfDate(CurrentVersions.BIOSVer, UpgradVersions.BIOSVer)) RetVal = 0;
	}

    return RetVal;
    }


    protected int IsFPGADownlaodAvailable()
    {
    int RetVal = -1;

	if(HasFPGA)
	    {
	    if(IsOutOfDate(CurrentVersions.FPGAVer, UpgradVersions.FPGAVer))
		{
		RetVal = 0;
		}
	    }
    return RetVal;
     }
    /**
     * Determines if the downloadable version for a particular<br>
     * section of the PM3 programmer device firmware is newer that the<br>
     * the currently running file.
     * @param CurrentVer    Current version running in the programmer.
     * @param UpgradeVer    Version that is contained in the downloadable image.
     * @return boolean	    True if the current version is older than the segment<br>
     *			    version in the downloadable image.
     */
    protected boolean IsOutOfDate(PM3Ver CurrentVer, PM3Ver UpgradeVer)
    {
    boolean RetVal = false;
    int[] CurVals = new int[3];
    int[] UpgradeVals = new int[3];

	CurVals[0] = CurrentVer.Major;
	CurVals[1] = CurrentVer.Minor;
	CurVals[2] = CurrentVer.Rev;

	UpgradeVals[0] = UpgradeVer.Major;
	UpgradeVals[1] = UpgradeVer.Minor;
	UpgradeVals[2] = UpgradeVer.Rev;

	// Out of date whenever CompareVersions returns false for the current and upgrade values.
	if(!PM3UsefulFunctions.CompareVersions(CurVals, UpgradeVals))
	    RetVal = true;

    return RetVal;
    }
    /**
     * Determines if the downloadable version for a particular<br>
     * section of the PM3 programmer firmware is newer.
     * @param CurrentVer    Current version running in the programmer.
     * @param UpgradeVersion    Version that is contained in the downloadable image.
     * @return boolean	True if the current version is older than the version<br>
     *			in the downloadable image.
     */
    protected boolean IsOutOfDate(PM3Ver CurrentVer, int[] UpgradeVersion)
    {
    boolean RetVal = true;
    int[] CurVals = new int[3];

	CurVals[0] = CurrentVer.Major;
	CurVals[1] = CurrentVer.Minor;
	CurVals[2] = CurrentVer.Rev;

	if(PM3UsefulFunctions.CompareVersions(CurVals, UpgradeVersion))
	    RetVal = false;

    return RetVal;
    }

    public boolean GetIsBootloaderLoaded()
    {
	return IsBootLoaderLoaded;
    }
    /**
     * Marks the RS loader as loaded and clears the<br>
     * boot loader flag.
     */
     public void RSIsLoaded()
     {
	 IsRsLoaded = true;
	 // The RS loader and the boot loader are treated as mutually exclusive states.
	 IsBootLoaderLoaded = false;
     }
     /**
      * This method is called after a downloaded is finished<br>
      * to re-initialize the downloader flags.
      */
     public void DownloadFinished()
     {
	 IsBootLoaderLoaded = false;
	 IsRsLoaded = false;
     }
    /**
     * Adjusts te hex file data for transmission to the PM3<br>
     * By compressing the 8 byte data packets into 6 byte packets<br>
     * removing the empty last 2 bytes.
     * @param Buf	The data from the hex file read from the file.<br>
     *			The buffer is modified in this method.
     * @param Len	The end index of the Buffer to move.
     * @return	    The end index of the new buffer.
     */
    protected int AdjustHexFileDataForSend(byte[] Buf, int Len)
    {
    int i = 0;
    int BufIndex = 0;
    // The eight extra bytes leave room for a partial final group.
    byte[] NewBuf = new byte[Len+8];

	System.arraycopy(Buf, 0, NewBuf, 0, Len);

	try
	    {
	    // Each 8-byte group yields 6 bytes; byte 6 replaces byte 3, so bytes 0,1,2,6,4,5 are kept;
	    // for example Len 16 returns 12.
	    for(i = 0; i < Len; i += 8)
		{
		NewBuf[i+3] = NewBuf[i+6];
		System.arraycopy(NewBuf, i, Buf, BufIndex, 6);
		BufIndex += 6;
		}
	    }
	catch(Exception Ex)
	    {
	    // When Len exceeds Buf.length, the exception ends compaction early and the count so far is
	    // returned.
	    Ex.getMessage();
	    }
    return BufIndex;
    }

    // Download input file paths
	String OSFilePath;
	String BIOSFilePath;
	String FPGAFilePath;
	String CPLDFilePath;
	String USBFilePath;
	String DBFilePath;
	String DUGFilePath;
	String PWMFilePath;

    //These data members are to hold the current versions of the PM3 programers
    //installed software.
	SysVersion CurrentVersions;

    //This local data member holds the values for the versions of the files
    //that are initiated in the class constructor.
        SysVersion UpgradVersions = new SysVersion();
    //Local Data Members
	int AlgorithmType;
	/**
	 * Defaults to true, so FPGA data is handled until SetHasFPGA(false) is called.
	 */
	boolean HasFPGA = true;
        boolean FPGAIsBinary = true;
        boolean IsBootLoaderLoaded = false;
        boolean IsRsLoaded = false;
	MPLABDocumentLocator Locator = null;  // Locator used to find downloadable files

	public static enum FWType {OS, PWM, CPLD, USB, FPGA, DB, DUG, BIOS};
	public static final int RI_UNIVERSAL_FPGA_TYPE = 0;

	// Defined critical version numbers for processing downloads.
	public static int[] NO_BOOTLOADER_UPDATE_VERSION = {0, 1, 48};
	public static int BOOTLOADER_AP_TYPE = 0x99;
	public static short AP_BOOTLOADER_KEY = (short) 0xA99A;

	// Value holds the current Hardware used for all downloads
	protected short HWVer;
	int NumUpgrade = 0;
	protected boolean NewHwRev = false;
	protected boolean BiosRev4 = false;

	// Mode Flags Indicate mode type of current PM3 device.
	protected boolean OSMode = false;
	protected boolean BIOSMode = false;
	protected boolean BiosCorrupted = false;
	// These flags determine individual downloads based on comparison of
	// current version to newest version
	protected boolean UpgradeBIOS = false;
	protected boolean UpgradeOS = false;
	protected boolean UpgradeFPGA = false;
	protected boolean UpgradePM = false;
	protected boolean UpgradeCPLD = false;
	protected boolean UpgradeDB = false;
	protected boolean UpgradeDUG = false;
	protected boolean UpgradeUSB = false;
}
