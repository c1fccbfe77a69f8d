package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.libs.MPLABDocumentLocator.MPLABDocumentLocator;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIHexFileReader;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIUsefulFunctions;
import com.microchip.mplab.open.util.binaryconversion.Converters;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

public class RIFirmwareDownloader {
    
    public enum FWType {FPGA, RS, AP, BOOT, POWERMON}
    
    public RIFirmwareDownloader(String APFile, int APVersionPos, String RSFile,
    		int RSVersionPos, String FPGAFile, int FPGAVersionPos, String BootloaderFile,
    		MPLABDocumentLocator DocLocator, String PowerMonFile, int PowerMonVersionPos,
    		MPLABDocumentLocator BootDocLocator) {
        APFilePath = APFile;
        RSFilePath = RSFile;
        FPGAFilePath = FPGAFile;
        BootLoaderPath = BootloaderFile;
        if(PowerMonFile != null){
            PowerMonPath = PowerMonFile;
        }
        Locator = DocLocator;
        BootLocator = BootDocLocator;
        //TODO this is ugly. the pic32 guys should make a flag instead we have to piggy back on the program algorithm
        String TempStr = APFile.substring(APVersionPos - 3, APVersionPos - 1);
        int Val = Integer.parseInt(TempStr, 16);
        AlgorithmType = Val;
        
        if(AlgorithmType == this.BOOTLOADER_AP_TYPE){
        }
        
        TempStr = APFile.substring(APVersionPos, APVersionPos + 2);
        Val = Integer.parseInt(TempStr, 16);
        UpgradVersions.APVer.Major = (byte)Val;
        TempStr = APFile.substring(APVersionPos + 2, APVersionPos + 4);
        Val = Integer.parseInt(TempStr, 16);
        UpgradVersions.APVer.Minor = (byte)Val;
        TempStr = APFile.substring(APVersionPos + 4, APVersionPos + 6);
        Val = Integer.parseInt(TempStr, 16);
        UpgradVersions.APVer.Rev = (byte)Val;
        
        TempStr = RSFile.substring(RSVersionPos, RSVersionPos + 2);
        Val = Integer.parseInt(TempStr, 16);
        UpgradVersions.RSVer.Major = (byte)Val;
        TempStr = RSFile.substring(RSVersionPos + 2, RSVersionPos + 4);
        Val = Integer.parseInt(TempStr, 16);
        UpgradVersions.RSVer.Minor = (byte)Val;
        TempStr = RSFile.substring(RSVersionPos + 4, RSVersionPos + 6);
        Val = Integer.parseInt(TempStr, 16);
        UpgradVersions.RSVer.Rev = (byte)Val;
        
        // The power monitor version is parsed only when a file name is given. Otherwise
        // PowerMonPath stays empty, and IsPowerMonDownloadAvailable then returns -1.
        if(PowerMonFile != null && !PowerMonFile.isEmpty()){
            TempStr = PowerMonFile.substring(PowerMonVersionPos, PowerMonVersionPos + 2);
            Val = Integer.parseInt(TempStr, 16);
            UpgradVersions.PowerMonVer.Major = (byte)Val;
            TempStr = PowerMonFile.substring(PowerMonVersionPos + 2, PowerMonVersionPos + 4);
            Val = Integer.parseInt(TempStr, 16);
            UpgradVersions.PowerMonVer.Minor = (byte)Val;
            TempStr = PowerMonFile.substring(PowerMonVersionPos + 4, PowerMonVersionPos + 6);
            Val = Integer.parseInt(TempStr, 16);
            UpgradVersions.PowerMonVer.Rev = (byte)Val;
        }
        
        if(FPGAFilePath != null){
            TempStr = FPGAFile.substring(FPGAVersionPos, FPGAVersionPos + 2);
            Val = Integer.parseInt(TempStr, 16);
            UpgradVersions.FPGAVer.Major = (byte)Val;
            TempStr = FPGAFile.substring(FPGAVersionPos + 2, FPGAVersionPos + 4);
            Val = Integer.parseInt(TempStr, 16);
            UpgradVersions.FPGAVer.Minor = (byte)Val;
            TempStr = FPGAFile.substring(FPGAVersionPos + 4, FPGAVersionPos + 6);
            Val = Integer.parseInt(TempStr, 16);
            UpgradVersions.FPGAVer.Rev = (byte)Val;
        }

        // Reads the INI flag after the versions are parsed. This decides whether versions must
        // match exactly or only need to be at least the upgrade version.
        ProcessSpecialINIInfo();
    }

    /**
     * Must be called before any availability check, because those checks all read CurrentVersions.
     */
    public void SetCurrentFWVersions(SysVersion Versions, SysVersion2 Versions2) {
        if (Versions != null && Versions2 == null) {
            CurrentVersions = new SysVersionsOneAndTwo(Versions);
        } else if (Versions == null && Versions2 != null) {
            CurrentVersions = new SysVersionsOneAndTwo(Versions2);
        } else if (Versions != null && Versions2 != null) {
            CurrentVersions = new SysVersionsOneAndTwo(Versions, Versions2);
        } else {
            //TODO need something to set the com class' that the firmware is untouchable.
            //for the time being, I'm just doing new, but both variables will be null
            CurrentVersions = new SysVersionsOneAndTwo();
        }
        // RS reporting the bootloader algorithm type means the bootloader is running in place of
        // RS. RSIsLoaded clears this state again.
        if (CurrentVersions.RSVer.AlgType == (byte) (BOOTLOADER_AP_TYPE) && !IsRsLoaded) {
            IsBootLoaderLoaded = true;
        }
    }
    
    /**
     * The basic fact is that the we need at least one of the downloads to be available
     * before we allow a download to actually happen.
     * @return true if a download is available
     */
    public boolean IsDownloadAvailable(){
        boolean RetVal = false;
        
        // Any component returning 0 or 1 makes a download available. A return of 1 means
        // mandatory.
        if(this.IsApDownloadAvailable() >= 0 || this.IsFPGADownlaodAvailable() >= 0 || 
                this.IsRSDownloadAvailable() >= 0 || this.IsPowerMonDownloadAvailable() >= 0){
            RetVal = true;
        }
        
        return RetVal;
    }
    
    /**
     * This finds out if any of the firmware is mandatory in which case we'll force
     * the user to download the binaries.
     * @return true if a download is mandatory
     */
    public boolean IsDownloadMandatory(){
        boolean RetVal = false;
        
        // The power monitor is left out because it never returns 1.
        if(this.IsApDownloadAvailable() == 1 || this.IsFPGADownlaodAvailable() == 1 ||
                this.IsRSDownloadAvailable() == 1){
            RetVal = true;
        }
        
        return RetVal;
    }
    
    /**
     * Note that StartAddress is an input/output variable
     * @param type - the type of firmware, AP, RS, FPGA, BOOT or POWERMON
     * @param StartAddress - this is simultaneously the start/finish address AND the return of how long the file is
     * @return - the firmware binary
     * @throws FileNotFoundException
     * @throws DataFormatException 
     */
    public byte[] GetDownloadData(FWType type, int[] StartAddress) throws FileNotFoundException, DataFormatException {
        byte[] Buf = null;
        byte[] NewBuf = null;
        Byte[] TempBytes = null;
        RIHexFileReader HexReader = null;
        String File = null;
        RandomAccessFile  BinFile = null;
        long FileLen = 0;
        Converters Con = null;
        int Len = 0;
        int Remainder = 0;
        short Command = 0;
        ArrayList<Byte> BinaryBuf = new ArrayList<Byte>(850000);
        InputStream BinaryData = null;
        int i = 0;
        boolean UseBootLocator = false;
        int Temp;
        
        try {
            // Returns null when the type is not downloadable now. It also returns null when no
            // FPGA is present, when a binary FPGA file is empty, or when the BOOT download is not
            // needed.
            if (type.ordinal() == FWType.AP.ordinal() && IsApDownloadAvailable() >= 0) {
                File = this.APFilePath;
                this.Locator.setFileName(APFilePath);
                HexReader = new RIHexFileReader(Locator.locateDoc());
            } else if (HasFPGA && type.ordinal() == FWType.FPGA.ordinal() && IsFPGADownlaodAvailable() >= 0) {
                if(FPGAIsBinary){
                    File = FPGAFilePath;
                    this.Locator.setFileName(FPGAFilePath);
                    BinaryData = this.Locator.locateDoc();
                    if(BinaryData == null){
                        throw new FileNotFoundException(File);
                    }
                    // Binary FPGA images are read byte by byte as they stand and are never
                    // unpacked or padded.
                    while ((Temp = BinaryData.read()) != -1) {
                        BinaryBuf.add((byte)Temp);
                    }
                    if (BinaryBuf.size() > 0) {
                        NewBuf = new byte[BinaryBuf.size()];
                        for (Byte b : BinaryBuf) {
                            NewBuf[i++] = b;
                        }
                    }
                }
                else{
                    File = FPGAFilePath;
                    this.Locator.setFileName(FPGAFilePath);
                    HexReader = new RIHexFileReader(Locator.locateDoc());
                }
            } else if (type.ordinal() == FWType.RS.ordinal() && IsRSDownloadAvailable() >= 0) {
                File = RSFilePath;
                this.Locator.setFileName(RSFilePath);
                HexReader = new RIHexFileReader(Locator.locateDoc());
            } else if(type.ordinal() == FWType.BOOT.ordinal() && IsBootloaderDownloadNeeded()){
                File = this.BootLoaderPath;
                if(BootLocator == null){
                    this.Locator.setFileName(BootLoaderPath);
                    HexReader = new RIHexFileReader(Locator.locateDoc());
                }
                else{
                    UseBootLocator = true;
                    this.BootLocator.setFileName(BootLoaderPath);
                    HexReader = new RIHexFileReader(BootLocator.locateDoc());
                }
            }
            else if(type.ordinal() == FWType.POWERMON.ordinal() && IsPowerMonDownloadAvailable() >= 0){
                File = this.PowerMonPath;
                this.Locator.setFileName(PowerMonPath);
                HexReader = new RIHexFileReader(Locator.locateDoc());
            }
            if (HexReader != null) {
                // GetByteSize sets StartAddress[0] as well as returning the length, so the
                // ReadHexFile call below depends on this call coming first.
                Len = HexReader.GetByteSize(StartAddress);
                if(UseBootLocator){
                    HexReader = new RIHexFileReader(BootLocator.locateDoc());
                    Buf = HexReader.ReadHexFile(StartAddress, StartAddress[0], StartAddress[0] + Len - 1);
                }
                else{
                    // A fresh reader is opened because GetByteSize already read the first stream.
                    HexReader = new RIHexFileReader(Locator.locateDoc());
                    Buf = HexReader.ReadHexFile(StartAddress, StartAddress[0], StartAddress[0] + Len - 1);
                }
                // Turns the byte address from the hex reader into a word address, two bytes per
                // word. Example: 0x1000 becomes 0x800. This runs after ReadHexFile, which uses the
                // byte address.
                StartAddress[0] /= 2;
                if (type.ordinal() != FWType.FPGA.ordinal()) {
                    Len = AdjustHexFileDataForSend(Buf, Buf.length);
                    if(type.ordinal() == FWType.RS.ordinal()){
                        Remainder = (32 * 3 - Len % (32 * 3)) % (32 * 3);
                    }
                    else if(type.ordinal() == FWType.POWERMON.ordinal()){
                        Remainder = (64 * 3 - Len % (64 * 3)) % (64 * 3);
                    }
                }
                // Non-FPGA images were packed to Len bytes above, and for RS and POWERMON,
                // Remainder zero bytes are appended to fill the last 96 or 192 byte block.
                // Example: an RS packed length of 200 gives 88 padding bytes, so 288 bytes are kept.
                NewBuf = new byte[Len + Remainder];
                System.arraycopy(Buf, 0, NewBuf, 0, Len);
                if(type.ordinal() == FWType.BOOT.ordinal()){
                    Con = new Converters();
                    // The first two bytes of the unpacked bootloader image, with their byte order
                    // swapped, must equal AP_BOOTLOADER_KEY. Any other value is rejected as a
                    // format error.
                    Command = Con.BufToShort(Buf);
                    Command = Con.ShortFlipEndian(Command);
                    if(Command != this.AP_BOOTLOADER_KEY){
                        throw  new DataFormatException();
                    }
                }
            }
            return NewBuf;
        } catch (FileNotFoundException ex) {
            throw new FileNotFoundException(File + ": " + ex.getMessage());
        } catch (DataFormatException | IOException | NullPointerException ex) {
            throw new DataFormatException(File + ": " + ex.getMessage());
        } 
    }
    
    public void SetHasFPGA(boolean hasFPGA){
        HasFPGA = hasFPGA;
    }
    
    public void SetFPGAIsBinary(boolean isBinary){
        FPGAIsBinary = isBinary;
    }
    
    /**
     * This function is meant to determine if we can download to the application processor.
     * Note that the app processor always comes first in both the INI / download, so we
     * don't need to check as much stuff. Also, If this is already determined to not 
     * be downloadable, then we don't need to check anything else.
     *
     * @return -1 : not downloadable, 0 : downloadable but not required, 1 programming is required
     */
    protected int IsApDownloadAvailable() {
        
        int RetVal = -1;
        
        // A mismatch in algorithm type forces a mandatory AP download, whatever the versions are.
        if (AlgorithmType != CurrentVersions.APVer.AlgType) {
            //well, theoretically we shouldn't be able to get past the processor check so this should never happen anyway
            RetVal = 1;
        } else if (!DoNotSynchVersions) {
            if (CurrentVersions.APVer.Major != UpgradVersions.APVer.Major
                    || CurrentVersions.APVer.Minor != UpgradVersions.APVer.Minor
                    || CurrentVersions.APVer.Rev != UpgradVersions.APVer.Rev) {
                RetVal = 0;
            }
        } else {
            if (IsOutOfDate(CurrentVersions.APVer, UpgradVersions.APVer)) {
                RetVal = 0;
            }
        }
        
        return RetVal;
    }
    
    /**
     * The only real question to ask here is if the current power monitor firmware
     * can be downloaded.
     * @return -1 : not downloadable (no power monitor file), 0 : downloadable but not required
     */
    protected int IsPowerMonDownloadAvailable(){
        int RetVal = -1;
        
        if(PowerMonPath.isEmpty()){
            RetVal = -1;
        }
        else if(!this.DoNotSynchVersions){
            if(!CurrentVersions.PowerMonVer.IsEqual(UpgradVersions.PowerMonVer)){
                RetVal = 0;
            }
        }
        else{
            if (IsOutOfDate(CurrentVersions.PowerMonVer, UpgradVersions.PowerMonVer)) {
                RetVal = 0;
            }
        }
        
        return RetVal;
    }
    
    /**
     * This finds out if a download is available for RS. It should also be the first
     * time that we have to consider if bootloader first
     * @return -1 : not downloadable, 0 : downloadable but not required, 1 programming is required
     */
    protected int IsRSDownloadAvailable(){
        int RetVal = -1;
        // RS is mandatory when the bootloader is loaded, or when the current RS is older than
        // NO_BOOTLOADER_UPDATE_VERSION.
        if (!this.IsBootLoaderLoaded && !IsOutOfDate(CurrentVersions.RSVer, NO_BOOTLOADER_UPDATE_VERSION)) {
            if (!DoNotSynchVersions) {
                if (!CurrentVersions.RSVer.IsEqual(UpgradVersions.RSVer)) {
                    RetVal = 0;
                }
            } else {
                if (IsOutOfDate(CurrentVersions.RSVer, UpgradVersions.RSVer)) {
                    RetVal = 0;
                }
            }
        } else {
            RetVal = 1;
        }
        return RetVal;
    }
    
    /**
     * This method checks to see if the FPGA is ready for firmware updates. 
     * @return -1 means we shouldn't ask, 0 lets you know that there IS an upgrade, but you're 
     * NOT forced to, and a 1 forces a mandatory upgrade.
     */
    protected int IsFPGADownlaodAvailable() {
        int RetVal = -1;
        if(HasFPGA){
            if (AlgorithmType != CurrentVersions.FPGAVer.AlgType
                    && CurrentVersions.FPGAVer.AlgType != 0) {
                RetVal = 1;
            } else if (!DoNotSynchVersions) {
                if (!CurrentVersions.FPGAVer.IsEqual(UpgradVersions.FPGAVer)) {
                    RetVal = 0;
                }
            } else {
                if (IsOutOfDate(CurrentVersions.FPGAVer, UpgradVersions.FPGAVer)) {
                    RetVal = 0;
                }
            }
        }
        
        return RetVal;
    }
    
    /**
     * Once the RS has been updated, if there is a 
     * bootloader available for the next step, then it should be downloaded now
     * @return true if the bootloader should be downloaded
     */
    protected boolean IsBootloaderDownloadNeeded() {
        boolean RetVal = false;
        // Needed only when RS is at least NO_BOOTLOADER_UPDATE_VERSION, no bootloader is loaded
        // yet, and a bootloader file is set.
        if (!IsOutOfDate(CurrentVersions.RSVer, NO_BOOTLOADER_UPDATE_VERSION)
                && IsRSDownloadAvailable() >= 0
                && BootLoaderPath != null
                && !this.IsBootLoaderLoaded ) {
            RetVal = true;
        }
        
        return RetVal;
    }
    
    /**
     * Compares the current version against the upgrade version.
     * @param CurrentVer - the versions listed in ACP
     * @param UpgradeVer - the version listed in the ini file (versions created in the c'tor)
     * @return true if the current version is out of date
     */
    protected boolean IsOutOfDate(RIVer CurrentVer, RIVer UpgradeVer){
        boolean RetVal = false;

        int CurVals[] = new int[3];
        int UpgradeVals[] = new int[3];
        CurVals[0] = CurrentVer.Major; CurVals[1] = CurrentVer.Minor; CurVals[2] = CurrentVer.Rev;
        UpgradeVals[0] = UpgradeVer.Major; UpgradeVals[1] = UpgradeVer.Minor; UpgradeVals[2] = UpgradeVer.Rev;
        
        if (!RIUsefulFunctions.CompareVersions(CurVals, UpgradeVals)) {
            RetVal = true;
        }
        
        return RetVal;
    }
    
    /**
     * True unless CompareVersions accepts the current version against the given triple.
     */
    protected boolean IsOutOfDate(RIVer CurrentVer, int[] UpgradeVersion){
        boolean RetVal = true;
        int CurVals[] = new int[3];
        CurVals[0] = CurrentVer.Major; CurVals[1] = CurrentVer.Minor; CurVals[2] = CurrentVer.Rev;
        
        if(RIUsefulFunctions.CompareVersions(CurVals, UpgradeVersion)){
            RetVal = false;
        }
        
        return RetVal;
    }
    
    public boolean GetIsBootloaderLoaded(){
        return this.IsBootLoaderLoaded;
    }
    
    public void RSIsLoaded(){
        IsRsLoaded = true;
        IsBootLoaderLoaded = false;
    }
    
    public void DownloadFinished(){
        IsBootLoaderLoaded = false;
        IsRsLoaded = false;
    }
    
    /**
     * Packs each 8 byte group of the hex data into 6 bytes, moving byte 6 into
     * position 3, and writes the result back into Buf.
     * @param Buf - the buffer to crop
     * @param Len - the length of the buffer to crop up
     * @return - the length of the new buffer
     */
    protected int AdjustHexFileDataForSend(byte[] Buf, int Len){
        int i=0;
        int BufIndex = 0;
        
        // Adds eight bytes of slack so the final group can be read even when Len is not a multiple
        // of 8. Packing writes back into Buf itself, which is safe because the write index never
        // gets ahead of the read index. Example: a 16-byte input gives 12 bytes.
        byte[] NewBuf = new byte[Len + 8];
        System.arraycopy(Buf, 0, NewBuf, 0, Len);
        try{
            for(i=0;i<Len;i=i+8){
                NewBuf[i + 3] = NewBuf[i + 6];
                System.arraycopy(NewBuf, i, Buf, BufIndex, 6);
                BufIndex = BufIndex + 6;
            }
        }
        catch(Exception Ex){
            Ex.getMessage();
        }
        
        return BufIndex;
    }
    
    protected void ProcessSpecialINIInfo(){
    	ArrayList<String> Lines = RIDbgToolManager.GetINIInfo();
    	// The line must match exactly, including case and with no spaces.
    	if(Lines.contains("DoNotSynchFirmware=true")){
            this.DoNotSynchVersions = true;
        }
    }
    
    String APFilePath;
    String RSFilePath;
    String FPGAFilePath;
    String PowerMonPath = "";
    String BootLoaderPath;
    SysVersionsOneAndTwo CurrentVersions;
    SysVersionsOneAndTwo UpgradVersions = new SysVersionsOneAndTwo();
    int AlgorithmType;
    boolean HasFPGA = true;
    boolean FPGAIsBinary = true;
    boolean IsBootLoaderLoaded = false;
    MPLABDocumentLocator Locator = null;
    MPLABDocumentLocator BootLocator = null;
    boolean IsRsLoaded = false;
    public final static int RI_UNIVERSAL_FPGA_TYPE = 0;
    /**
     * The RS version below which a bootloader step is required, as Major, Minor and Rev.
     */
    public static int NO_BOOTLOADER_UPDATE_VERSION[] = {0, 1, 48};
    public static int BOOTLOADER_AP_TYPE = 0x99;
    public static short AP_BOOTLOADER_KEY = (short)0xA99A;
    protected boolean DoNotSynchVersions = false;
}
