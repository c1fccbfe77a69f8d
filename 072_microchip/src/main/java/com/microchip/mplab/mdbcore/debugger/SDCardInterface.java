package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.util.observers.Subject;

import java.io.File;
import java.util.ArrayList;

/**
 * SDCardInterface
 */
public interface SDCardInterface extends Subject {
    /**
     * SaveEnvironmentToPM3SDCard : Write/Save only files selected in export dialog
     *
     * @param aConfig byte array containing the configuration data
     * @param aSfrLog byte array containing the SFR log data
     * @param watchFiles the watch log files
     * @param nameBase base name of the saved environment
     * @return <code>true</code> if no errors have been reported
     */
    public boolean SaveEnvironmentToPM3SDCard(byte[] aConfig,
                                              byte[] aSfrLog,
                                              File[] watchFiles,
                                              String nameBase);

    /**
     * Raw ArrayList; the element type is not fixed by this signature, so callers must cast each
     * entry.
     */
    public ArrayList  getAllPM3SDCardentries(String partitionNumber);
    /**
     * 
     * @param aName file name
     * @return true if delete was successful
     */
    public boolean  DeletePM3SDcardFile(String aName);
    /**
     * 
     * @return true if the card was formatted
     */
    public boolean	  FormatPM3SDCard();
    /**
     * GetPM3EnvironmentFromPM3SDCard
     *
     * Get only the file(s) that user has checked in Import dialog.
     * @param revisionString is a String representing time/date stamp for this environment
     * @param importFlag true if the files should be imported into MPLAB IDE
     */
    public String GetPM3EnvironmentFromPM3SDCard(String revisionString, boolean importFlag);
    /**
     * MMCGetDiskInfo
     *
     * Get the disk information of the SD Card in binary format
     *
     * @return byte array containing the disk information
     */
    public byte[] MMCGetDiskInfo();
    /**
     * PM3hasSDCard
     *
     *
     * @return true if SDCard is present
     */
    public boolean PM3hasSDCard();
    
    /**
     * These three are package-private in style but, as interface members, are implicitly public.
     */
    int GetDeviceChecksum();
    int GetErrorCode();
    int GetDeviceId();
    /**
     * setSafeMode
     * @param safeMode
     */
    public void setSafeMode(boolean safeMode);

}
