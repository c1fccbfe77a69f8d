package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.util.observers.Subject;

import java.io.File;
import java.util.ArrayList;

/**
 * Defines an interface for accessing files on an SDcard accessible from 
 * an MCP2200 debugger
 */
public interface SDCardInterface extends Subject {

    /**
     * Saves a PM3 environment file (zip file) to the PM3 SDcard.
     * 
     * @param trackerId  The 6 digit tracker id given by Microchip, never changes for a tool and make/model tuple
     * @param toolSerial The six digit Microchip supplied tool serial number
     * @param fileList  An array of File objects (current file & any support files as needed)
     * @param fileName  PM3 filename as a base w/o prefix or suffix.
     * 
     * @return True if save file successful, false if not.
     */
    boolean SaveEnvironmentToPM3SDCard(byte[] trackerId, byte[] toolSerial, File[] fileList, String fileName);

    /**
     * Get SD Card file/folder entries list (all tracker related directories)
     * @param trackerID  The 6 digit tracker id given by Microchip, never changes for a tool and make/model tuple
     * @return an ArrayList of (full path) strings containing all PM3-related directories & files on the sdcard.
     */
    ArrayList getAllPM3SDCardentries(String trackerID); 
    
    /**
     * Deletes a file located with given name on PM3 file system.
     * 
     * @param path  File path for PM3 to delete. Path can be absolute or 
     * relative to the current debug folder.  
     * @return true if file was deleted 
     */
    boolean DeletePM3SDcardFile (String path);
    
    /**
     * Erases the whole card rather than one file, so any saved environments and SQTP data on it
     * are lost; returns true on success.
     */
    boolean FormatPM3SDCard ();
    
    /**
     * Gets the environment file from the PM3 SDCard.
     * 
     * @param fileName  The name of the file to get.
     */
    String GetPM3EnvironmentFromPM3SDCard(String fileName, boolean progGo_mode);

    /**
     * Returns the raw disk information bytes as the tool reports them; their layout is not defined
     * by this interface.
     */
    byte[] MMCGetDiskInfo();
    
    /**
     * Updates a SQTP file.
     * 
     * @param SQTPNumber  The sqtpNumber as string.
     * @return True if update was successful, false if not.
     */
    boolean UpdatePm3SQTPFile(String SQTPNumber);

    /**
     * Determines if PM3 has a SDCard inserted in card slot.
     * 
     * @return True if has an SDCard, false if not.
     */
    boolean PM3hasSDCard();

    /**
     * Gets the device checksum this would be the checksum of program and data memory.
     */
    int GetDeviceChecksum();

    /**
     * Gets the error code of the tool.
     * This call is valid only after a ConnectToTool, ProgramTarget, or Verify call.
     * 
     * @return The error code. The values match the corresponding MCP0275 ErrorInfo
     * error codes.
     */
    int GetErrorCode();

    /**
     * Gets the device id.
     * This call is valid only after a ConnectToTool or ProgramTarget call.
     * 
     * @return The device id. It is the lower 16-bit value in PIC S1 id.
     */
    int GetDeviceId();

    /**
     * Gets the device id revision.
     * This call is valid only after a ConnectToTool or ProgramTarget call.
     * 
     * @return The device id revision. It is the upper 8-bit value in PIC S1 id.
     * Currently assuming that it is returned in the binary coded decimal.
     */
    int GetDeviceIdRevision();

    /**
     * Inform the external interface that the tool is being transferred to the PM3.
     * @return true if transfer noted and accepted.
     */
    public boolean TransferToPM3();
    
    /**
     * Inform the external interface that the tool is being transferred to the PC.
     * @return true if transfer noted and accepted.
     */
    public boolean TransferToPC();

    /**
     * Enter or exit from running in safe mode based on the boolean flag.
     * @param runInSafeMode true to enter safe mode, false to leave it
     */
    public void setSafeMode (boolean runInSafeMode);
}
