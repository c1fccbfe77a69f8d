/*
 * Declares operations on the SD card and stored software of a device named PM3. These cover
 * saving, listing, fetching and deleting card entries, formatting the card, downloading OS, BIOS
 * and DB files, and reading device ID, revision, checksum and error values. As a Subject, it can
 * be observed.
 */
package com.microchip.mplab.mdbcore.debugger;

import com.microchip.mplab.util.observers.Subject;

import java.io.File;
import java.util.ArrayList;

/**
 * convenience interface for controlling card management interfaces
 */
public interface SDCardInterface extends Subject {
  boolean SaveEnvironmentToPM3SDCard (byte [] environment, byte[] options, File[] files, String fName);

  /**
   * Returns a raw ArrayList, so callers must cast its elements.
   */
  ArrayList getAllPM3SDCardentries(String extension);

  boolean DeletePM3SDcardFile(String fName);

  boolean FormatPM3SDCard();

  String GetPM3EnvironmentFromPM3SDCard(String fName, boolean isOptions);

  byte[] MMCGetDiskInfo();

  boolean UpdatePm3SQTPFile(String pSQTPName);

  boolean PM3hasSDCard();

  boolean PM3SerialConnection();

  int GetDeviceChecksum();

  int GetErrorCode();

  int GetDeviceId();

  int GetDeviceIdRevision();

  boolean DownloadOS(String pFileName);

  boolean DownloadBIOS(String pFileName);

  boolean DownloadDB(String pFileName);

  boolean TransferToPM3();

  boolean TransferToPC();

  void setSafeMode(boolean safe);

  boolean SaveOStoPM3Card();

  boolean DeleteFolderInCard(String folderName);
}
