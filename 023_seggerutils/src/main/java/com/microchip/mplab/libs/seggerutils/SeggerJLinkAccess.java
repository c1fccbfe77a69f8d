/*
 * Loads a native J-Link access library and exposes it to Java callers. SJL_Initialize finds the
 * library file, loads it with System.load and opens a session whose ID is kept in cSessionID. The
 * other public methods forward their arguments to a matching private native method, and a few add
 * Java-side work: a library-version gate, version formatting, null and length checks, and copying
 * native arrays into structure objects. The expected call order is initialize, create a device
 * list for the session, read the count or descriptions, open a device by list handle and index,
 * issue SJL_JLINK_* operations with that handle and index, then close the device, release the list
 * and release the session. The session and list methods are synchronized on the instance, while
 * SJL_Initialize and the SJL_JLINK_* forwarders take no lock.
 */
package com.microchip.mplab.libs.seggerutils;

import java.io.File;
import java.nio.file.Paths;

//=======================================================================//
//
// File: SEGGER JLink Access Class
// Desc: Provides interface JAVA access to SEGGER Jlink API DLL.
//
public class SeggerJLinkAccess {

  /**
   * Holds the session ID returned by sjlInitialize, or -1 while no session is open. SJL_Initialize
   * refuses to run while it holds an ID, SJL_Release resets it to -1, and SJL_CreateDeviceList
   * only proceeds for an ID equal to it. Sessions are opened without the instance lock but
   * released under it.
   */
  private int cSessionID   = -1;
  
  private int cDeviceListCount = 0;
  
  //=======================================================================
  // Constructor
  //
  public SeggerJLinkAccess() {
  }

  // 
  // sjlxxxx - Native wrapper functions of the access library.
  //
  /**
   * Initialize the session (SEGGER)
   * @return session ID or error code (per DEVSTUDIO_xx Defines)
   */
  private native int    sjlInitialize();
  /**
   * Each native below is bound by name to a routine in the library that SJL_Initialize loads, so
   * calling any of them before that load succeeds throws UnsatisfiedLinkError. From
   * sjlUpdateDeviceList on, most take a list handle plus a deviceIndex. SJL_GetDeviceList shows
   * that deviceIndex runs from 0 to the list count minus one.
   */
  private native int    sjlRelease(int sessionID);
  private native int    sjlCreateDeviceList(int sessionID);
  private native int    sjlUpdateDeviceList(int listHandle);
  private native int    sjlReleaseDeviceList(int listHandle);
  private native int    sjlGetDeviceListCount(int listHandle);
  /**
   * The String is built on the native side and returned as is. SJL_GetDeviceList stores one such
   * description for each index.
   */
  private native String sjlGetDeviceInfo(int listHandle, int deviceIndex); //char *
  private native int    sjlOpenAndConnectToDevice(int listHandle, int deviceIndex, String partSelected, String cpuSpeedString);
  private native int    sjlCloseDevice(int listHandle, int deviceIndex);
  private native int    sjlGetLastErrorValue(int listHandle, int deviceIndex);
  private native String sjlGetLastErrorString(int listHandle, int deviceIndex); //char *
  private native int    sjlJLINKGo(int listHandle, int deviceIndex);
  private native int    sjlJLINKHalt(int listHandle, int deviceIndex);
  private native int    sjlJLINKReset(int listHandle, int deviceIndex);
  private native int    sjlJLINKResetNoHalt(int listHandle, int deviceIndex);
  private native int    sjlJLINKResetPullsRESET(int listHandle, int deviceIndex, int cEnable);
  private native int    sjlJLINKResetPullsTRST(int listHandle, int deviceIndex, int cEnable);
  /**
   * The address is a Java int here, so addresses from 0x80000000 upward must be passed as negative
   * values. The U8 to U64 readers and SetBPEx take a long address instead.
   */
  private native int    sjlJLINKReadMem(int listHandle, int deviceIndex, int Addr, int NumBytes, byte[] memDest);
  private native int    sjlJLINKReadMemEx(int listHandle, int deviceIndex, int Addr, int NumBytes, byte[] memDest, int accessWidth);
  private native int    sjlJLINKWriteMem(int listHandle, int deviceIndex, int Addr, int NumBytes, byte[] memSrc);
  private native int    sjlJLINKWriteMemEx(int listHandle, int deviceIndex, int Addr, int NumBytes, byte[] memSrc, int accessWidth);
  private native int    sjlJLINKBeginDownload(int listHandle, int deviceIndex, int cFlags);
  private native int    sjlJLINKEndDownload(int listHandle, int deviceIndex);
  private native String sjlJLINKGetFirmwareString(int listHandle, int deviceIndex); //char *
  private native int    sjlJLINKGetId(int listHandle, int deviceIndex);
  private native int    sjlJLINKGetIdData(int listHandle, int deviceIndex, byte[] IdDataDest, int IdDataDest_Size);
  private native int    sjlJLINKUpdateFirmwareIfNewer(int listHandle, int deviceIndex);
  private native int    sjlJLINKReadCodeMem(int listHandle, int deviceIndex, int Addr,int NumBytes, byte[] memDest);
  /**
   * Register reads come back as long, which is wide enough to hold any unsigned 32-bit value
   * without Java's sign bit getting in the way.
   */
  private native long   sjlJLINKReadICEReg(int listHandle, int deviceIndex, int RegIndex);
  private native long   sjlJLINKReadReg(int listHandle, int deviceIndex, int RegIndex);
  private native int    sjlJLINKSimulateInstruction( int listHandle, int deviceIndex, long Instruction);
  private native int    sjlJLINKWriteICEReg(int listHandle, int deviceIndex, int RegIndex, long RegData, int DelayFlag);
  private native int    sjlJLINKWriteReg(int listHandle, int deviceIndex, int RegIndex, long RegData);
  private native String sjlGetBusChange(); //char *
  private native int    sjlJLINKGoEx(int listHandle, int deviceIndex, int MaxNumInstr, int StopFlags);
  private native int    sjlJLINKIsHalted(int listHandle, int deviceIndex);
  private native int    sjlJLINKStep(int listHandle, int deviceIndex);
  private native int    sjlJLINKExecCommand(int listHandle, int deviceIndex, byte[] SrcCmd, byte[] DstResBuffBack, int ResBuffSize);
  private native int    sjlJLINKTIFSelect(int listHandle, int deviceIndex, int IF);
  private native int    sjlJLINKTIFSelectDirect(int listHandle, int deviceIndex, int IF);
  private native int    sjlJLINKSetSpeed(int listHandle, int deviceIndex, int kHz);
  private native int    sjlJLINKSetSpeedDirect(int listHandle, int deviceIndex, int kHz);
  private native int    sjlJLINKGetNumBPs(int listHandle, int deviceIndex);
  private native int    sjlJLINKGetNumBPUnits(int listHandle, int deviceIndex, long BPType);
  private native int    sjlJLINKSetBP(int listHandle, int deviceIndex, int Addr, long BPType);
  private native int    sjlJLINKSetBPEx(int listHandle, int deviceIndex, long Addr, long BPType);
  private native int    sjlJLINKClrBP(int listHandle, int deviceIndex, int BPHandle);
  private native int    sjlJLINKClrBPEx(int listHandle, int deviceIndex, int BPHandle);
  private native int    sjlJLINKFindBP(int listHandle, int deviceIndex, long Addr);
  private native long   sjlJLINKGetDLLVersion(int listHandle, int deviceIndex);
  /**
   * Parameters appear in the order SJL_JLINK_SetDataEvent unpacks them from a SeggerJLinkDataEvent
   * object.
   */
  private native long   sjlJLINKSetDataEvent(int listHandle, int deviceIndex, int eventType, long address, long AddrMask, long DataWoLoad, long DataMask, int AccessSize, int CPUAccessMask);
  private native int    sjlJLINKClearDataEvent(int listHandle, int deviceIndex, long EventID);
  private native int    sjlJLINKSetRESET(int listHandle, int deviceIndex);
  private native int    sjlJLINKClrRESET(int listHandle, int deviceIndex);
  private native int    sjlJLINKSetTCK(int listHandle, int deviceIndex);
  private native int    sjlJLINKClrTCK(int listHandle, int deviceIndex);
  private native int    sjlJLINKResetTRST(int listHandle, int deviceIndex);
  private native int    sjlJLINKWriteU8(int listHandle, int deviceIndex, long addr, int data);
  private native int    sjlJLINKWriteU16(int listHandle, int deviceIndex, long addr, int data);
  private native int    sjlJLINKWriteU32(int listHandle, int deviceIndex, long addr, long data);
  private native int    sjlJLINKWriteU64(int listHandle, int deviceIndex, long addr, long data);
  private native int    sjlJLINKCORESIGHTConfigure(int listHandle, int deviceIndex, String ConfigString);
  private native long   sjlJLINKCORESIGHTReadAPDPReg(int listHandle, int deviceIndex, int bIsAP, int RegIndex);
  private native int    sjlJLINKCORESIGHTWriteAPDPReg(int listHandle, int deviceIndex, int bIsAP, int RegIndex, long Value);
  /**
   * The index array and the data array pair up by position. RegCount travels separately from the
   * lengths of the three arrays.
   */
  private native int    sjlJLINKWriteRegs(int listHandle, int deviceIndex, long[] RegIndexList, long[] RegDataSrc, byte[] RegReadStatusDst, int RegCount);
  private native int    sjlJLINKReadRegs(int listHandle, int deviceIndex, long[] RegIndexList, long[] RegDataSrc, byte[] RegReadStatusDst, int RegCount);
  /**
   * Each reader takes a start address, a count, a data array and a status byte array. U8 and U16
   * use int[] for data, while U32 and U64 use long[].
   */
  private native int    sjlJLINKReadMemU8(int listHandle, int deviceIndex, long addr, int count, int[] ptrUint32Array, byte[] ptrUint8Array);
  private native int    sjlJLINKReadMemU16(int listHandle, int deviceIndex, long addr, int count, int[] ptrUint32Array, byte[] ptrUint8Array);
  private native int    sjlJLINKReadMemU32(int listHandle, int deviceIndex, long addr, int count, long[] ptrUint64Array, byte[] ptrUint8Array);
  private native int    sjlJLINKReadMemU64(int listHandle, int deviceIndex, long addr, int count, long[] ptrUint64Array, byte[] ptrUint8Array);
  private native long   sjlJLINKGetBPInfo(int listHandle, int deviceIndex, int BPHandle);
  private native int    sjlJLINKGetBPInfoEx(int listHandle, int deviceIndex, int BPHandle, long[] ptrBPInfo, int bpInfoLen);
  private native int    sjlJLINKGetMOEs(int listHandle, int deviceIndex, int maxCnt, long[] ptrMOEInfoPairs);
  private native int    sjlJLINKGetSpeed(int listHandle, int deviceIndex);
  private native int    sjlJLINKIsOpen(int listHandle, int deviceIndex);
  private native long   sjlJLINKTIFGetAvailable(int listHandle, int deviceIndex);
  private native int    sjlJLINKSetResetDelay(int listHandle, int deviceIndex, int resetDelay);
  private native int    sjlJLINKSetResetType(int listHandle, int deviceIndex, int resetType);
  private native int    sjlJLINKSetLogFile(int listHandle, int deviceIndex, String filePathName);
  private native int    sjlJLINKSetCoreIndex(int listHandle, int deviceIndex, int DebugCoreIndex);
  private native int    sjlJLINKEraseChip(int listHandle, int deviceIndex);
  /**
   * Structure objects are passed whole to native code rather than flattened into arrays, unlike
   * the hardware-status call, which uses an int array.
   */
  private native int    sjlJLINKJTagConfigDevices(int listHandle, int deviceIndex, SeggerStruct_JLINKARM_JTAG_DEVICE_CONF_FIFO confInfoFIFOList);
  private native int    sjlJLINKJTagGetDeviceId(int listHandle, int deviceIndex, int index);
  private native int    sjlJLINKJTagGetDeviceInfo(int listHandle, int deviceIndex, int index, SeggerStruct_JLINKARM_JTAG_DEVICE_INFO devInfo);
  private native long   sjlJLINKJTagGetU8(int listHandle, int deviceIndex, int bitPos);
  private native long   sjlJLINKJTagGetU16(int listHandle, int deviceIndex, int bitPos);
  private native long   sjlJLINKJTagGetU32(int listHandle, int deviceIndex, int bitPos);
  private native int    sjlJLINKJTagGetData(int listHandle, int deviceIndex, byte[] dataDest, int bitPos, int numBits);
  private native int    sjlJLINKJTagStoreData(int listHandle, int deviceIndex, byte[] dataSrc, int numBits);
  private native int    sjlJLINKJTagStoreInst(int listHandle, int deviceIndex, byte[] dataSrc, int IRLen);
  private native int    sjlJLINKJTagStoreRaw(int listHandle, int deviceIndex, byte[] TDI, byte[] TMS, long NumBits);
  private native int    sjlJLINKJTagStoreGetData(int listHandle, int deviceIndex, byte[] TDI, byte[] TDO, int NumBits);
  private native int    sjlJLINKJTagStoreGetRaw(int listHandle, int deviceIndex, byte[] TDI, byte[] TDO, byte[] TMS, long NumBits);
  private native int    sjlJLINKJTagSyncBits(int listHandle, int deviceIndex);
  private native int    sjlJLINKJTagSyncBytes(int listHandle, int deviceIndex);
  private native int    sjlJLINKARMClock(int listHandle, int deviceIndex);
  private native long   sjlJLINKSWDGetU8(int listHandle, int deviceIndex, int bitPos);
  private native long   sjlJLINKSWDGetU16(int listHandle, int deviceIndex, int bitPos);
  private native long   sjlJLINKSWDGetU32(int listHandle, int deviceIndex, int bitPos);
  private native int    sjlJLINKSWDGetData(int listHandle, int deviceIndex, byte[] dataDest, int bitPos, int numBits);
  private native int    sjlJLINKSWDStoreRaw(int listHandle, int deviceIndex, byte[] ptrSWDIO, byte[] ptrSWDO, long NumBits);
  private native int    sjlJLINKSWDStoreGetRaw(int listHandle, int deviceIndex, byte[] ptrSWDIO, byte[] ptrSWDI, byte[] ptrSWCLKTCK, long NumBits);
  private native int    sjlJLINKSWDSyncBits(int listHandle, int deviceIndex);
  private native int    sjlJLINKSWDSyncBytes(int listHandle, int deviceIndex);
  private native int    sjlJLINKEMUSelectByUSBSN(int listHandle, int deviceIndex, long SerialNumber);
  private native String sjlJLINKOpenEx(int listHandle, int deviceIndex);
  private native int    sjlJLINKConnect(int listHandle, int deviceIndex);
  private native int    sjlJLINKGetHWInfo(int listHandle, int deviceIndex, long ItemMask, long[] ptrData);
  /**
   * Fills an int array. SJL_JLINK_GetHWStatus supplies seven slots and then copies them into a
   * SeggerStruct_JLINKARM_HW_STATUS.
   */
  private native int    sjlJLINKGetHWStatus(int listHandle, int deviceIndex, int[] vList);
  private native int    sjlJJLINKCP15ReadEx(int listHandle, int deviceIndex, int CRn, int CRm, int Op1, int Op2);
  private native int    sjlJJLINKCP15WriteEx(int listHandle, int deviceIndex, int CRn, int CRm, int Op1, int Op2, int Data);
  /**
   * Takes no handle or session. It works as soon as the library is loaded, and the Direct wrappers
   * call it to gate their native calls.
   */
  private native long   sjlJLINKGetLocalVersion();
  /**
   * Test entry points with no session or device arguments. Several of them are forwarded by the
   * SJL_TEST_* and SJL_TESTS_* methods near the end.
   */
  private native int    sjlTESTClassVarAccess(SeggerStruct_JLINKARM_JTAG_DEVICE_CONF objDeviceConf0);
  private native int    sjlTESTClassVarAccess2(SeggerStruct_JLINKARM_JTAG_DEVICE_CONF_FIFO objDeviceConfFIFO);
  private native int    sjlTESTDataExchange(int cnt, int[] SourceEnumArray, int[] DataTypesArray, byte[] ResultUint8Array);
  private native int    sjlTESTDataExchange2(int cnt, long[] SourceInt64Array, long[] DestInt64Array, byte[] ResultUint8Array);
  private native long   sjlTESTDataTypeA( int eDataInType, long Input );
  private native long   sjlTESTDataTypeB( int eDataInType, long Input );
  private native long   sjlTESTDataTypeB2(int eDataInType, long Input);
  private native long   sjlTESTDataTypeC( int eDataInType, long Input );
  private native long   sjlTESTDataTypeD( int eDataInType, long Input );
  
  //=======================================================================
  //=======================================================================
  // SJL_Initialize - Initialzation for SEGGER jlink library communications.
  //
  // Input:   String - JlinkLib_LibName or Path to it.
  // Ouput:   Returns session ID or error code.
  //
  public int SJL_Initialize(String JlinkLib_LibName) {
    int Temp_returnVal = -101; // DEVSTUDIO_UNKNOWN_ERROR

    // The library load and sjlInitialize only run while cSessionID is -1. After SJL_Release clears
    // it, the next call runs the whole lookup and load again.
    if (cSessionID == -1) {
      try 
      {
        // The directory is looked up in this order: the MPLABX_THIRDPARTY_LIB_PATH environment
        // variable, then the mplabx.thirdparty.lib.path system property, then a folder derived
        // from netbeans.home.
        String lThirdPartyPath = System.getenv("MPLABX_THIRDPARTY_LIB_PATH");
        if (lThirdPartyPath == null) {
          // Java evaluates the default argument first, so thirdPartyFromNetbeansHome runs on every
          // call that reaches this line. When netbeans.home is non-empty, that helper writes its
          // result into mplabx.thirdparty.lib.path before getProperty reads it, so the derived
          // path wins over a value set earlier. With neither source set, the directory is the
          // empty string.
          lThirdPartyPath = System.getProperty("mplabx.thirdparty.lib.path", thirdPartyFromNetbeansHome());
        }
        // System.mapLibraryName adds the platform prefix and suffix, so a name such as foo becomes
        // libfoo.so on Linux or foo.dll on Windows. A null name makes mapLibraryName throw
        // NullPointerException, which the generic catch turns into -101.
        File libraryFile = new File(lThirdPartyPath, System.mapLibraryName(JlinkLib_LibName));
        // System.load requires an absolute path, hence getAbsolutePath. A missing or unloadable
        // file raises UnsatisfiedLinkError, which is reported below as -137.
        System.load(libraryFile.getAbsolutePath());
        //open a session in the library
        Temp_returnVal = sjlInitialize();
        // A negative result is an error code from the library: it goes back to the caller and
        // cSessionID stays -1, so a later call may retry. A zero or positive result becomes the
        // session ID.
        if (Temp_returnVal >= 0) {
          cSessionID = Temp_returnVal;
        }
      } catch (UnsatisfiedLinkError e) {
        // Could not load the native library, library not found !
        Temp_returnVal = -137; // DEVSTUDIO_UNSATISFIED_LINK_ERROR
      } catch (Exception e) {
        // Covers other exceptions from the lookup and load, such as a SecurityException from
        // getenv, getProperty or load, or the NullPointerException from a null name. Errors other
        // than UnsatisfiedLinkError are not caught and propagate.
        Temp_returnVal = -101; // DEVSTUDIO_UNKNOWN_ERROR
      }
    } else {
      // The session stays open; the caller must call SJL_Release before a new session can be
      // started.
      Temp_returnVal = -115; // DEVSTUDIO_ALREADY_INITIALIZED
    }

    // Example: a first call that gets session 0 returns 0. A second call without SJL_Release
    // returns -115 and leaves session 0 in place.
    return (Temp_returnVal);

  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public synchronized int SJL_Release(int sessionID)
  {
    // The ID is passed straight through; releasing the session this instance opened clears
    // cSessionID so SJL_Initialize can open a new one.
    int returnVal = sjlRelease(sessionID);
    // A mismatched ID still reaches sjlRelease, but this instance's session stays marked open, so
    // SJL_Initialize keeps refusing until the matching ID is released.
    if (sessionID == cSessionID) {
      cSessionID = -1;
    }
    // The native release result is returned whether or not the ID matched cSessionID.
    return (returnVal);
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public synchronized int SJL_CreateDeviceList(int sessionID)
  {
    int returnVal = -116; // DEVSTUDIO_DLIST_NOT_CREATED;   
    // Only the session this instance opened can create a list. Any other ID returns -116 without
    // calling native code.
    if (sessionID == cSessionID) {      
      // create new device list
      returnVal = sjlCreateDeviceList(sessionID);
    }
    return (returnVal);
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public synchronized int SJL_UpdateDeviceList(int listHandle)
  {
    // Runs under the instance lock, so it cannot interleave with SJL_GetDeviceList or
    // SJL_ReleaseDeviceList on this instance.
    int returnVal = sjlUpdateDeviceList(listHandle);
    return (returnVal);
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public synchronized int SJL_ReleaseDeviceList(int listHandle)
  {
    // Releasing a list leaves cSessionID untouched; the session stays open until SJL_Release.
    int returnVal = sjlReleaseDeviceList(listHandle);
    return (returnVal);
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public synchronized int SJL_GetDeviceCount(int listhandle)
  {
    // Returns the native count unchanged, including any negative value. SJL_GetDeviceList runs the
    // same count query itself rather than calling this method.
    int deviceCount = 0;
    // now retreive list of items added to it
    deviceCount = sjlGetDeviceListCount(listhandle);
    return (deviceCount);
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public synchronized String[] SJL_GetDeviceList(int listhandle)
  {
    int deviceCount = 0;
    // now retreive list of items added to it
    deviceCount = sjlGetDeviceListCount(listhandle);
    // The array is sized from the native count. A count of zero gives an empty array, and a
    // negative count makes Java throw NegativeArraySizeException instead of returning a code.
    String[] deviceList = new String[deviceCount];
    // The count query and the per-index queries happen inside one synchronized call, so no other
    // synchronized method of this instance can update or release the list midway. Entry i holds
    // the description for index i, the value later passed as deviceIndex.
    for (int i = 0; i < deviceCount; i++)
    {
      // retrieve the description of each list item
      deviceList[i] = sjlGetDeviceInfo(listhandle,i);    
    }
    return deviceList;
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //  
  public synchronized int SJL_OpenDevice(int listhandle, int deviceIndex, String selectedDeviceBaseName, String cpuSpeed)
  {
    int returnVal;
    // Opening and connecting happen in one native call. The part name and CPU speed text are
    // handed over as given, with no Java-side checks.
    returnVal = sjlOpenAndConnectToDevice(listhandle, deviceIndex, selectedDeviceBaseName, cpuSpeed);
    return returnVal;
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  public synchronized int SJL_CloseDevice(int listhandle, int deviceIndex)
  {
    int iReturnVal;
    // Closing a device does not release its list or the session; SJL_ReleaseDeviceList and
    // SJL_Release remain separate steps.
    iReturnVal = sjlCloseDevice(listhandle, deviceIndex);
    return (iReturnVal);
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public synchronized int SJL_GetLastError(int listhandle, int deviceIndex)
  {
    // The error value is looked up by list handle and device index, not by session.
    return (sjlGetLastErrorValue(listhandle, deviceIndex));     
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public synchronized String SJL_GetLastErrorDescription(int listhandle, int deviceIndex)
  {
    // Text counterpart of SJL_GetLastError, taking the same handle and index. The String comes
    // from native code unchanged.
    return (sjlGetLastErrorString(listhandle, deviceIndex));    
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public synchronized String SJL_GetBusChange()
  {
    // Takes neither a session nor a list handle, so the result is not tied to one device list.
    return(sjlGetBusChange());
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_Go(int listHandle, int deviceIndex)
  {
    // From here on the SJL_JLINK_* methods are not synchronized. They can run at the same time as
    // each other and as the list methods, so any ordering between threads is left to the callers.
    return sjlJLINKGo(listHandle, deviceIndex);
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_Halt(int listHandle, int deviceIndex)
  {
    // Forwarded with no Java-side check of the handle or index, and the native int is returned
    // unchanged.
    return sjlJLINKHalt(listHandle, deviceIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_Reset(int listHandle, int deviceIndex)
  {
    // Reset and ResetNoHalt take the same arguments and differ only in the native routine they
    // call.
    return sjlJLINKReset(listHandle, deviceIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ResetNoHalt(int listHandle, int deviceIndex)
  {
    return sjlJLINKResetNoHalt(listHandle, deviceIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ResetPullsRESET(int listHandle, int deviceIndex, int cEnable)
  {
    // cEnable is passed as an int flag exactly as given; it is not converted to a boolean here.
    return sjlJLINKResetPullsRESET(listHandle, deviceIndex, cEnable);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ResetPullsTRST(int listHandle, int deviceIndex, int cEnable)
  {
    // Same argument handling as SJL_JLINK_ResetPullsRESET, routed to the TRST variant.
    return sjlJLINKResetPullsTRST(listHandle, deviceIndex, cEnable);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ReadMem(int listHandle, int deviceIndex, int Addr, int NumBytes, byte[] memDest)
  {
    // The caller supplies memDest and NumBytes separately, and nothing here checks that memDest
    // can hold NumBytes bytes.
    return sjlJLINKReadMem(listHandle, deviceIndex, Addr, NumBytes, memDest);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ReadMemEx(int listHandle, int deviceIndex, int Addr, int NumBytes, byte[] memDest, int accessWidth)
  {
    // The Ex form adds only accessWidth, which is forwarded as given.
    return sjlJLINKReadMemEx(listHandle, deviceIndex, Addr, NumBytes, memDest, accessWidth);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_WriteMem(int listHandle, int deviceIndex, int Addr, int NumBytes, byte[] memSrc)
  {
    // Writes take the same argument shape as ReadMem, with memSrc as the source buffer. Its length
    // is not compared with NumBytes.
    return sjlJLINKWriteMem(listHandle, deviceIndex, Addr, NumBytes, memSrc);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_WriteMemEx(int listHandle, int deviceIndex, int Addr, int NumBytes, byte[] memSrc, int accessWidth)
  {
    // accessWidth is forwarded unchanged, as in SJL_JLINK_ReadMemEx.
    return sjlJLINKWriteMemEx(listHandle, deviceIndex, Addr, NumBytes, memSrc, accessWidth);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_BeginDownload(int listHandle, int deviceIndex, int cFlags)
  {
    // BeginDownload and EndDownload are separate calls. This class keeps no download state, so
    // pairing them is up to the caller.
    return sjlJLINKBeginDownload(listHandle, deviceIndex, cFlags);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_EndDownload(int listHandle, int deviceIndex)
  {
    // Forwarded whether or not a BeginDownload call preceded it on this handle and index.
    return sjlJLINKEndDownload(listHandle, deviceIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public String SJL_JLINK_GetFirmwareString(int listHandle, int deviceIndex)
  {
    // Returns the native String directly rather than a status code.
    return sjlJLINKGetFirmwareString(listHandle, deviceIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_GetId(int listHandle, int deviceIndex)
  {
    // Returns the native int as is.
    return sjlJLINKGetId(listHandle, deviceIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_GetIdData(int listHandle, int deviceIndex, byte[] idData, int size)
  {
    // size travels separately from idData and is not checked against idData.length.
    return sjlJLINKGetIdData(listHandle, deviceIndex, idData, size);    
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_UpdateFirmwareIfNewer(int listHandle, int deviceIndex)
  {
    // Forwarded without any library-version check, unlike the Direct wrappers.
    return sjlJLINKUpdateFirmwareIfNewer(listHandle, deviceIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ReadCodeMem(int listHandle, int deviceIndex, int Addr,int NumBytes, byte[] memDest)
  {
    // Same argument shape as SJL_JLINK_ReadMem, but routed to the code-memory native.
    return sjlJLINKReadCodeMem(listHandle, deviceIndex,  Addr, NumBytes, memDest);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public long SJL_JLINK_ReadICEReg(int listHandle, int deviceIndex, int RegIndex)
  {
    // The long result of the native read is returned without masking.
    return sjlJLINKReadICEReg(listHandle, deviceIndex, RegIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public long SJL_JLINK_ReadReg(int listHandle, int deviceIndex, int RegIndex)
  {
    // Returned as long without any Java-side conversion.
    return sjlJLINKReadReg(listHandle, deviceIndex, RegIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_SimulateInstruction( int listHandle, int deviceIndex, long Instruction)
  {
    // Instruction is a long, so a full unsigned 32-bit value fits without going negative.
    return sjlJLINKSimulateInstruction( listHandle, deviceIndex, Instruction);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_WriteICEReg(int listHandle, int deviceIndex, int RegIndex, long RegData, int DelayFlag)
  {
    // RegData is a long and DelayFlag an int; both reach native code unchanged.
    return sjlJLINKWriteICEReg(listHandle, deviceIndex, RegIndex, RegData, DelayFlag);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_WriteReg(int listHandle, int deviceIndex, int RegIndex, long RegData)
  {
    // Same pattern as WriteICEReg, minus the delay flag.
    return sjlJLINKWriteReg(listHandle, deviceIndex, RegIndex, RegData);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_GoEx(int listHandle, int deviceIndex, int MaxNumInstr, int StopFlags)
  {
    // MaxNumInstr and StopFlags go straight to native code; no defaults are filled in here.
    return sjlJLINKGoEx(listHandle, deviceIndex, MaxNumInstr, StopFlags);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_IsHalted(int listHandle, int deviceIndex)
  {
    // Returns the native int unchanged; how it is read as a flag or an error is left to callers.
    return sjlJLINKIsHalted(listHandle, deviceIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_Step(int listHandle, int deviceIndex)
  {
    // Forwarded with no state kept about whether the target is halted.
    return sjlJLINKStep(listHandle, deviceIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ExecCommand(int listHandle, int deviceIndex, byte[] SrcCmd, byte[] DstResBuffBack, int ResBuffSize)
  {
    // The command goes over as raw bytes, so encoding it is the caller's job. ResBuffSize is not
    // checked against DstResBuffBack.length.
    return sjlJLINKExecCommand(listHandle, deviceIndex, SrcCmd, DstResBuffBack, ResBuffSize);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_TIFSelect(int listHandle, int deviceIndex, int IF)
  {
    // Unlike SJL_JLINK_TIFSelectDirect, this call has no library-version gate.
    return sjlJLINKTIFSelect(listHandle, deviceIndex, IF);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_TIFSelectDirect(int listHandle, int deviceIndex, int IF)
  {
    // The version is read from the library on each call rather than cached.
    long dllVer = SJL_JLINK_GetLocalVersion();
    // The mask keeps bits 24 to 39 and drops the low 24 bits, so only that upper field takes part
    // in the comparison. For example, 0x131FFFFFFL masks to 0x131000000L, which is below the
    // threshold and returns -153, while 0x132000001L masks to 0x132000000L and passes.
    dllVer = dllVer & 0xFFFF000000L;
    if ( dllVer >= 0x132000000L) // minimum library version providing the direct operations
    {
      return (sjlJLINKTIFSelectDirect(listHandle, deviceIndex, IF));
    }
    // Returned without any native call to the probe when the library version is below the
    // threshold.
    return (-153);  // DEVSTUDIO_ERROR_WRONG_JLINK_FIRMWARE
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_SetSpeed(int listHandle, int deviceIndex, int kHz)
  {
    // No version gate here, unlike SetSpeedDirect; kHz is passed through as given.
    return sjlJLINKSetSpeed(listHandle, deviceIndex, kHz);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_SetSpeedDirect(int listHandle, int deviceIndex, int kHz)
  {
    // Same gate as SJL_JLINK_TIFSelectDirect, repeated inline, so a change to the threshold has to
    // be made in both methods.
    long dllVer = SJL_JLINK_GetLocalVersion();
    
    dllVer = dllVer & 0xFFFF000000L;
    if ( dllVer >= 0x132000000L) // minimum library version providing the direct operations
    {
      return (sjlJLINKSetSpeedDirect(listHandle, deviceIndex, kHz));      
    }      
    return (-153);  // DEVSTUDIO_ERROR_WRONG_JLINK_FIRMWARE
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_GetNumBPs(int listHandle, int deviceIndex)
  {
    // Returns the native count unchanged.
    return sjlJLINKGetNumBPs(listHandle, deviceIndex);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_GetNumBPUnits(int listHandle, int deviceIndex, long BPType)
  {
    // BPType is a long, so flag values with bit 31 set stay positive in Java.
    return sjlJLINKGetNumBPUnits(listHandle, deviceIndex, BPType);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_SetBP(int listHandle, int deviceIndex, int Addr, long BPType)
  {
    // Addr is an int here while SJL_JLINK_SetBPEx takes a long, so with this form addresses from
    // 0x80000000 up are passed as negative ints.
    return sjlJLINKSetBP(listHandle, deviceIndex, Addr, BPType);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_SetBPEx(int listHandle, int deviceIndex, long Addr, long BPType)
  {
    return sjlJLINKSetBPEx(listHandle, deviceIndex, Addr, BPType);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ClrBP(int listHandle, int deviceIndex, int BPHandle)
  {
    // ClrBP and ClrBPEx share one signature and differ only in which native routine they call.
    return sjlJLINKClrBP(listHandle, deviceIndex, BPHandle);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ClrBPEx(int listHandle, int deviceIndex, int BPHandle)
  {
    return sjlJLINKClrBPEx(listHandle, deviceIndex, BPHandle);
  }

  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_FindBP(int listHandle, int deviceIndex, long Addr)
  {
    // FindBP takes a long address, matching SetBPEx rather than SetBP.
    return sjlJLINKFindBP(listHandle, deviceIndex, Addr);
  }
  
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public String SJL_JLINK_GetDLLVersion(int listHandle, int deviceIndex)
  {
    // Stays null when the native version is negative, so callers must handle a null result.
    String verStr = null;
    long ver  = sjlJLINKGetDLLVersion(listHandle, deviceIndex);
    if (ver >= 0)
    {
      // major.minor plus an optional revision letter
      verStr = String.format("%d.%02d", ver/10000, (ver/100) % 100);
      // The last two decimal digits pick a letter: 1 + 96 = 97 is a and 26 maps to z. For 61203
      // the digits 03 give c, so the final string is 6.12c.
      char r = (char) ((ver % 100) + 96);
      // A digit pair of 00 yields the backtick just below a, and 27 to 99 land above z, so those
      // values add no letter; ver 61200 gives plain 6.12.
      if (r >= 'a' && r <= 'z') 
      {
        verStr += r;
      }
    }
    return (verStr);
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public long SJL_JLINK_SetDataEvent(int listHandle, int devIndex, SeggerJLinkDataEvent dataEvent)
  {
    // A null event returns -114 as a long, matching the native return type, before any native
    // call.
    if (dataEvent == null) return -114L; // DEVSTUDIO_BAD_POINTER
    // The fields are unpacked in native parameter order, and cData fills the native DataWoLoad
    // slot.
    return (sjlJLINKSetDataEvent(listHandle, devIndex, dataEvent.cType, 
                                dataEvent.cAddr, dataEvent.cAddrMask, 
                                dataEvent.cData, dataEvent.cDataMask, 
                                dataEvent.cAccess, dataEvent.cAccessMask));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ClearDataEvent(int listHandle, int devIndex, long EventID)
  {
    // Takes the event ID as a long, the same width that SJL_JLINK_SetDataEvent returns.
    return (sjlJLINKClearDataEvent(listHandle, devIndex, EventID));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_SetRESET(int listHandle, int deviceIndex)
  {
    // SetRESET and ClearRESET are separate calls, and no RESET line state is tracked here.
    return (sjlJLINKSetRESET(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ClearRESET(int listHandle, int deviceIndex)
  {
    return (sjlJLINKClrRESET(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_SetTCK(int listHandle, int deviceIndex)
  {
    // SetTCK and ClearTCK likewise keep no TCK state in Java.
    return (sjlJLINKSetTCK(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ClearTCK(int listHandle, int deviceIndex)
  {
    return (sjlJLINKClrTCK(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ResetTRST(int listHandle, int deviceIndex)
  {
    return (sjlJLINKResetTRST(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_WriteU8(int listHandle, int deviceIndex, long addr, int data)
  {
    // data is an int for the U8 and U16 writes. No masking happens here, so bits above the written
    // width reach native code as given.
    return (sjlJLINKWriteU8(listHandle, deviceIndex, addr, data));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_WriteU16(int listHandle, int deviceIndex, long addr, int data)
  {
    return (sjlJLINKWriteU16(listHandle, deviceIndex, addr, data));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_WriteU32(int listHandle, int deviceIndex, long addr, long data)
  {
    // U32 takes its data as a long, so values up to 0xFFFFFFFF need no sign tricks. U64 also uses
    // long, where the top bit becomes Java's sign bit.
    return (sjlJLINKWriteU32(listHandle, deviceIndex, addr, data));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_WriteU64(int listHandle, int deviceIndex, long addr, long data)
  {
    return (sjlJLINKWriteU64(listHandle, deviceIndex, addr, data));
  }  
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_CORESIGHT_Configure(int listHandle, int deviceIndex, String ConfigString)
  {
    // The configuration text is handed over as a Java String, unchanged.
    return (sjlJLINKCORESIGHTConfigure(listHandle, deviceIndex, ConfigString));
  }  
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public long SJL_JLINK_CORESIGHT_ReadAPDPReg(int listHandle, int deviceIndex, int bIsAP, int RegIndex)
  {
    // bIsAP is forwarded as an int rather than a boolean, and RegIndex is forwarded unchanged.
    return (sjlJLINKCORESIGHTReadAPDPReg(listHandle, deviceIndex, bIsAP, RegIndex));
  }  
  //--------------------------------------------------------
  //--------------------------------------------------------
  //  
  public int SJL_JLINK_CORESIGHT_WriteAPDPReg(int listHandle, int deviceIndex, int bIsAP, int RegIndex, long Value)
  {
    return (sjlJLINKCORESIGHTWriteAPDPReg(listHandle, deviceIndex, bIsAP, RegIndex, Value));
  }  
  //--------------------------------------------------------
  //--------------------------------------------------------
  //  
  public int SJL_JLINK_WriteRegs(int listHandle, int deviceIndex, long[] RegIndexList, long[] RegDataSrc, byte[] RegReadStatusDst, int RegCount)
  {
    // RegCount is forwarded as given and is not compared with the lengths of the three arrays.
    return (sjlJLINKWriteRegs(listHandle, deviceIndex, RegIndexList, RegDataSrc, RegReadStatusDst, RegCount));
  }  
  
  //--------------------------------------------------------
  //--------------------------------------------------------
  //  
  public int SJL_JLINK_ReadRegs(int listHandle, int deviceIndex, long[] RegIndexList, long[] RegDataDst, byte[] RegReadStatusDst, int RegCount)
  {
    // Same argument handling as WriteRegs; the long[] given as RegDataDst fills the second array
    // position.
    return (sjlJLINKReadRegs(listHandle, deviceIndex, RegIndexList, RegDataDst, RegReadStatusDst, RegCount));
  }  
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ReadMemU8(int listHandle, int deviceIndex, long StartAddr, int NumElements, int[] DstDataArray, byte[] DstReadStatusArray)
  {
    // NumElements is passed beside the arrays, and neither array length is checked against it.
    return (sjlJLINKReadMemU8(listHandle, deviceIndex, StartAddr, NumElements, DstDataArray, DstReadStatusArray));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ReadMemU16(int listHandle, int deviceIndex, long StartAddr, int NumElements, int[] DstDataArray, byte[] DstReadStatusArray)
  {
    return (sjlJLINKReadMemU16(listHandle, deviceIndex, StartAddr, NumElements, DstDataArray, DstReadStatusArray));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_ReadMemU32(int listHandle, int deviceIndex, long StartAddr, int NumElements, long[] DstDataArray, byte[] DstReadStatusArray)
  {
    // U32 and U64 use long[] data arrays, whereas U8 and U16 use int[].
    return (sjlJLINKReadMemU32(listHandle, deviceIndex, StartAddr, NumElements, DstDataArray, DstReadStatusArray));
  }
  /**
   * Same shape as SJL_JLINK_ReadMemU32, routed to the 64-bit native reader.
   */
  public int SJL_JLINK_ReadMemU64(int listHandle, int deviceIndex, long StartAddr, int NumElements, long[] DstDataArray, byte[] DstReadStatusArray)
  {
    return (sjlJLINKReadMemU64(listHandle, deviceIndex, StartAddr, NumElements, DstDataArray, DstReadStatusArray));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public long SJL_JLINK_GetBPInfo(int listHandle, int deviceIndex, int BPHandle)
  {
    // The long native result is returned as is.
    return (sjlJLINKGetBPInfo(listHandle, deviceIndex, BPHandle));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_GetBPInfoEx(int listHandle, int deviceIndex, int BPHandle, long[] ptrBPInfo, int bpInfoLen)
  {
    // bpInfoLen is forwarded separately from ptrBPInfo.length, and the two are not cross-checked.
    return (sjlJLINKGetBPInfoEx(listHandle, deviceIndex, BPHandle, ptrBPInfo, bpInfoLen));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_GetMOEs(int listHandle, int deviceIndex, int maxCnt, long[] ptrMOEInfoPairs)
  {
    // maxCnt and the array length are not cross-checked here.
    return (sjlJLINKGetMOEs(listHandle, deviceIndex, maxCnt, ptrMOEInfoPairs));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_GetSpeed(int listHandle, int deviceIndex)
  {
    // Returns the native int without conversion.
    return (sjlJLINKGetSpeed(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_IsOpen(int listHandle, int deviceIndex)
  {
    return (sjlJLINKIsOpen(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public long SJL_JLINK_TIFGetAvailable(int listHandle, int deviceIndex)
  {
    // Returned as long, so a 32-bit unsigned result stays non-negative.
    return (sjlJLINKTIFGetAvailable(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //  
  public int SJL_JLINK_SetResetDelay(int listHandle, int deviceIndex, int msDelay)
  {
    // msDelay reaches the native resetDelay parameter unchanged.
    return (sjlJLINKSetResetDelay(listHandle, deviceIndex, msDelay));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //  
  public int SJL_JLINK_SetResetType(int listHandle, int deviceIndex, int ResetType)
  {
    return (sjlJLINKSetResetType(listHandle, deviceIndex, ResetType));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //  
  public int SJL_JLINK_SetLogFile(int listHandle, int deviceIndex, String logFileNameAndPath)
  {
    // The path is handed over as given and is not resolved against any directory, unlike the
    // library path in SJL_Initialize.
    return (sjlJLINKSetLogFile(listHandle, deviceIndex, logFileNameAndPath));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  public int SJL_JLINK_SetCoreIndex(int listHandle, int deviceIndex, int DebugCoreIndex)
  {
    return (sjlJLINKSetCoreIndex(listHandle, deviceIndex, DebugCoreIndex));
  }
  //--------------------------------------------------------
  //    JLINK_API  int   JLINK_EraseChip        (void);
  //--------------------------------------------------------    
  public int SJL_JLINK_EraseChip(int listHandle, int deviceIndex) { 
    // No state check or confirmation happens in Java before the erase call is forwarded.
    return (sjlJLINKEraseChip(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  // JLINK_API  int JLINKARM_JTAG_ConfigDevices(U32 NumDevices, JLINKARM_JTAG_DEVICE_CONF* pDevInfo);
  //--------------------------------------------------------
  public int SJL_JLINK_JTAG_ConfigDevices(int listHandle, int deviceIndex,  SeggerStruct_JLINKARM_JTAG_DEVICE_CONF_FIFO confInfoFIFOList)
  {
    // The FIFO object stands in for the NumDevices and pDevInfo pair shown in the header comment.
    return (sjlJLINKJTagConfigDevices(listHandle, deviceIndex, confInfoFIFOList));
  }
  //--------------------------------------------------------
  // JLINK_API  U32  JLINKARM_JTAG_GetDeviceID (U32 DeviceIndex);
  //--------------------------------------------------------    
  public int SJL_JLINK_JTAG_GetDeviceId(int listHandle, int deviceIndex,  int jtagDeviceIndex)
  {
    // jtagDeviceIndex fills the DeviceIndex slot of the header signature, while deviceIndex is
    // this wrapper's device-list index.
    return (sjlJLINKJTagGetDeviceId(listHandle, deviceIndex, jtagDeviceIndex));
  }
  //--------------------------------------------------------
  //    JLINK_API  int   JLINKARM_JTAG_GetDeviceInfo(U32 DeviceIndex, JLINKARM_JTAG_DEVICE_INFO* pInfo);
  //--------------------------------------------------------    
  public int SJL_JLINK_JTAG_GetDeviceInfo(int listHandle, int deviceIndex,  int jtagDeviceIndex, SeggerStruct_JLINKARM_JTAG_DEVICE_INFO devInfo)
  {
    return (sjlJLINKJTagGetDeviceInfo(listHandle, deviceIndex, jtagDeviceIndex, devInfo));
  }
  //--------------------------------------------------------
  // JLINK_API  U32  JLINKARM_JTAG_GetU8     (U32 BitPos);
  //--------------------------------------------------------      
  public long SJL_JLINK_JTAG_GetU8(int listHandle, int deviceIndex,  int bitPos)
  {
    // The native U32 result comes back as a long, keeping its unsigned range.
    return (sjlJLINKJTagGetU8(listHandle, deviceIndex, bitPos));
  }
  //--------------------------------------------------------
  // JLINK_API  U32  JLINKARM_JTAG_GetU16    (U32 BitPos);
  //--------------------------------------------------------      
  public long SJL_JLINK_JTAG_GetU16(int listHandle, int deviceIndex,  int bitPos)
  {
    return (sjlJLINKJTagGetU16(listHandle, deviceIndex, bitPos));
  }  
  //--------------------------------------------------------
  // JLINK_API  U32  JLINKARM_JTAG_GetU32    (U32 BitPos);
  //--------------------------------------------------------      
  public long SJL_JLINK_JTAG_GetU32(int listHandle, int deviceIndex,  int bitPos)
  {
    return (sjlJLINKJTagGetU32(listHandle, deviceIndex, bitPos));
  }
  //--------------------------------------------------------
  // JLINK_API  int   JLINKARM_JTAG_GetData  (U8* pData, U32 BitPos, U32 NumBits);
  //--------------------------------------------------------    
  public int SJL_JLINK_JTAG_GetData(int listHandle, int deviceIndex, byte[] dataDest, int bitPos, int numBits)
  {
    // bitPos and numBits are forwarded without checking that dataDest is large enough.
    return (sjlJLINKJTagGetData(listHandle, deviceIndex, dataDest, bitPos, numBits));
  }
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_JTAG_StoreData (const U8* pData, U32 NumBits);
  //--------------------------------------------------------    
  public int SJL_JLINK_JTAG_StoreData(int listHandle, int deviceIndex,  byte[] dataSrc, int numBits)
  {
    return (sjlJLINKJTagStoreData(listHandle, deviceIndex, dataSrc, numBits));
  }
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_JTAG_StoreInst (const U8* pData, U32 NumBits);
  //--------------------------------------------------------    
  public int SJL_JLINK_JTAG_StoreInst(int listHandle, int deviceIndex,  byte[] dataSrc, int IRLen)
  {
    return (sjlJLINKJTagStoreInst(listHandle, deviceIndex, dataSrc, IRLen));
  }
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_JTAG_StoreRaw (const U8* pTDI, const U8* pTMS, U32 NumBits);
  //--------------------------------------------------------    
  public int SJL_JLINK_JTAG_StoreRaw(int listHandle, int deviceIndex,  byte[] TDI, byte[] TMS,long NumBits)
  {
    // NumBits is a long here but an int in SJL_JLINK_JTAG_StoreGetData.
    return (sjlJLINKJTagStoreRaw(listHandle, deviceIndex, TDI, TMS, NumBits));
  }
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_JTAG_StoreGetData (const U8* pDataIn, U8* pDataOut, U32 NumBits);
  //--------------------------------------------------------    
  public int SJL_JLINK_JTAG_StoreGetData(int listHandle, int deviceIndex, byte[] TDI, byte[] TDO,int NumBits)
  {
    return (sjlJLINKJTagStoreGetData(listHandle, deviceIndex, TDI, TDO, NumBits));
  }
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_JTAG_StoreGetRaw (const U8* pTDI, U8* pTDO, const U8* pTMS, U32 NumBits);
  //--------------------------------------------------------    
  public int SJL_JLINK_JTAG_StoreGetRaw(int listHandle, int deviceIndex,  byte[] TDI, byte[] TDO, byte[] TMS, long NumBits)
  {
    return (sjlJLINKJTagStoreGetRaw(listHandle, deviceIndex, TDI, TDO, TMS, NumBits));
  }
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_JTAG_SyncBits (void);
  //--------------------------------------------------------    
  public int SJL_JLINK_JTAG_SyncBits(int listHandle, int deviceIndex)
  {
    return (sjlJLINKJTagSyncBits(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_JTAG_SyncBytes (void);
  //--------------------------------------------------------    
  public int SJL_JLINK_JTAG_SyncBytes(int listHandle, int deviceIndex)
  {
    return (sjlJLINKJTagSyncBytes(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_Clock (void);
  //--------------------------------------------------------    
  public int SJL_JLINK_Clock(int listHandle, int deviceIndex)
  {
    return (sjlJLINKARMClock(listHandle, deviceIndex));
  }
  //--------------------------------------------------------
  //  JLINK_API  U32   JLINKARM_SWD_GetU8(int BitPos);
  //--------------------------------------------------------    
  public long SJL_JLINK_SWD_GetU8(int listHandle, int deviceIndex,  int NumBits)
  {
    // The argument named NumBits fills the native bitPos parameter, matching the BitPos name in
    // the header comment.
    return (sjlJLINKSWDGetU8(listHandle, deviceIndex, NumBits));
  }
  //--------------------------------------------------------
  //  JLINK_API  U32   JLINKARM_SWD_GetU16(int BitPos);
  //--------------------------------------------------------    
  public long SJL_JLINK_SWD_GetU16(int listHandle, int deviceIndex,  int NumBits)
  {
    return (sjlJLINKSWDGetU16(listHandle, deviceIndex, NumBits));    
  }
  //--------------------------------------------------------
  //  JLINK_API  U32   JLINKARM_SWD_GetU32(int BitPos);
  //--------------------------------------------------------  
  public long SJL_JLINK_SWD_GetU32(int listHandle, int deviceIndex,  int NumBits)
  {
    return (sjlJLINKSWDGetU32(listHandle, deviceIndex, NumBits));    
  }
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_SWD_GetData(U8* pData, U32 BitPosStart, U32 NumBits);
  //--------------------------------------------------------  
  public int SJL_JLINK_SWD_GetData(int listHandle, int deviceIndex, byte[] dataDest, int bitPos, int numBits)
  {
    return (sjlJLINKSWDGetData(listHandle, deviceIndex, dataDest, bitPos, numBits));    
  }  
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_SWD_StoreRaw(const U8* pSWDIO, const U8* pSWDO, U32 NumBits);
  //--------------------------------------------------------  
  public int SJL_JLINK_SWD_StoreRaw(int listHandle, int deviceIndex,  byte[] swdio, byte[] swdo, long NumBits)
  {
    // swdio and swdo keep their order in the native call.
    return (sjlJLINKSWDStoreRaw(listHandle, deviceIndex, swdio, swdo, NumBits));    
  }  
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_SWD_StoreGetRaw(const U8* pSWDIO, U8* pSWDO,  const U8* pSWCLKTCK, U32 NumBits);
  //--------------------------------------------------------  
  public int SJL_JLINK_SWD_StoreGetRaw(int listHandle, int deviceIndex,  byte[] swDio, byte[] swCiIn, byte[] swClkTck, long NumBits)
  {
    // swCiIn is passed in the native ptrSWDI position, between swDio and swClkTck.
    return (sjlJLINKSWDStoreGetRaw(listHandle, deviceIndex, swDio, swCiIn, swClkTck, NumBits));    
  }    
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_SWD_SyncBits(void);
  //--------------------------------------------------------  
  public int SJL_JLINK_SWD_SyncBits(int listHandle, int deviceIndex)
  {
    return (sjlJLINKSWDSyncBits(listHandle, deviceIndex));    
  }    
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_SWD_SyncBytes(void);
  //--------------------------------------------------------  
  public int SJL_JLINK_SWD_SyncBytes(int listHandle, int deviceIndex)
  {
    return (sjlJLINKSWDSyncBytes(listHandle, deviceIndex));    
  }    
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_EMU_SelectByUSBSN (U32 SerialNo);
  //--------------------------------------------------------  
  public int SJL_JLINK_EMU_SelectByUSBSN(int listHandle, int deviceIndex,  long SerialNo)
  {
    // SerialNo is a long, so serial numbers above 0x7FFFFFFF stay positive.
    return (sjlJLINKEMUSelectByUSBSN(listHandle, deviceIndex, SerialNo));    
  }    
  //--------------------------------------------------------
  //  JLINK_API  char* JLINKARM_OpenEx    (void (*pfLog)(const char*), int (*pfErrorOut)(const char*));
  //--------------------------------------------------------    
  public String SJL_JLINK_OpenEx(int listHandle, int deviceIndex)
  {
    // Returns the native String rather than an int status, and the log and error callbacks of the
    // header signature have no Java parameters.
    return (sjlJLINKOpenEx(listHandle, deviceIndex));        
  }   
  //--------------------------------------------------------
  //  JLINK_API  int   JLINKARM_Connect   (void);
  //--------------------------------------------------------    
  public int SJL_JLINK_Connect(int listHandle, int deviceIndex)
  {
    return (sjlJLINKConnect(listHandle, deviceIndex));        
  }   
  //--------------------------------------------------------
  //  JLINK_API  int JLINKARM_GetHWInfo(U32 ItemMask, U32* ptrData);
  //--------------------------------------------------------    
  public int SJL_JLINK_GetHWInfo(int listHandle, int deviceIndex, long ItemMask, long[] ptrData)
  {
    // A null array and an array that is too short both return -166 before any native call.
    if (ptrData ==null) return (-166);
    // room for all 32 possible mask items is required
    if (ptrData.length < 32)
    {
      return -166;  // DEVSTUDIO_BAD_PARAM
    }
    // Masking keeps the low 32 bits, so a sign-extended mask such as -1L becomes 0xFFFFFFFFL,
    // matching the U32 parameter in the header comment.
    long mask = ItemMask & 0xFFFFFFFFL;
    return (sjlJLINKGetHWInfo(listHandle, deviceIndex, mask, ptrData));   
  }   
  //--------------------------------------------------------
  //  JLINK_API  int JLINKARM_GetHWStatus(JLINKARM_HW_STATUS* pStat);
  //    typedef struct {
  //      U32 vTarget;
  //      U8  tck;
  //      U8  tdi;
  //      U8  tdo;
  //      U8  tms;
  //      U8  tres;
  //      U8  trst;
  //    } JLINKARM_HW_STATUS;
  //--------------------------------------------------------    
  public int SJL_JLINK_GetHWStatus(int listHandle, int deviceIndex, SeggerStruct_JLINKARM_HW_STATUS hwStatus)
  {
    if (hwStatus==null) return (-166);
    // The seven slots follow the field order of the header struct: vTarget first, then tck, tdi,
    // tdo, tms, tres and trst.
    int[] vList = new int[7];
    // The struct fields are copied whatever res holds, so callers check res before relying on
    // them.
    int res = sjlJLINKGetHWStatus(listHandle, deviceIndex,  vList);   
    hwStatus.cVTarget = vList[0];
    // Each pin value keeps only its low 8 bits; for example, 0x1FF becomes 0xFF, which is stored
    // as the Java byte -1.
    hwStatus.cTCK = (byte)(vList[1] & 0x000000FF);
    hwStatus.cTDI = (byte)(vList[2] & 0x000000FF);
    hwStatus.cTDO = (byte)(vList[3] & 0x000000FF);
    hwStatus.cTMS = (byte)(vList[4] & 0x000000FF);
    hwStatus.cTRES = (byte)(vList[5] & 0x000000FF);
    hwStatus.cTRST = (byte)(vList[6] & 0x000000FF);
    return (res);
  }     
  //--------------------------------------------------------
  //  JLINK_API  int JLINKARM_CP15_ReadEx (int CRn, int CRm, int op1, int op2);
  //--------------------------------------------------------    
  public int SJL_JLINK_CP15_ReadEx(int listHandle, int deviceIndex, int CRn, int CRm, int op1, int op2)
  {
    // CRn, CRm, op1 and op2 are forwarded in that order, and the native int is returned as is.
    return sjlJJLINKCP15ReadEx(listHandle, deviceIndex, CRn, CRm, op1, op2); 
  }   
  //--------------------------------------------------------
  //  JLINK_API  void JLINKARM_CP15_WriteEx (int CRn, int CRm, int op1, int op2, int Data);
  //--------------------------------------------------------    
  public int SJL_JLINK_CP15_WriteEx(int listHandle, int deviceIndex, int CRn, int CRm, int op1, int op2, int Data)
  {
    return (sjlJJLINKCP15WriteEx(listHandle, deviceIndex, CRn, CRm, op1, op2, Data));
  }   
  //--------------------------------------------------------
  //
  //  Description:  Returns the local version of the J-Link library.
  //--------------------------------------------------------
  public long SJL_JLINK_GetLocalVersion() {
    // Needs no handle or session, so it works once the library has loaded, even if sjlInitialize
    // then failed.
    return(sjlJLINKGetLocalVersion());    
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  // 
  // Test helpers
  public int SJL_TEST_ClassVarAccess2(SeggerStruct_JLINKARM_JTAG_DEVICE_CONF_FIFO confList) {
    // Test hooks that pass objects and arrays straight to native test routines; they use no
    // session, list or device state.
    return (sjlTESTClassVarAccess2(confList));
  }
  public int SJL_TEST_ClassVarAccess(SeggerStruct_JLINKARM_JTAG_DEVICE_CONF confStruct) {
    return (sjlTESTClassVarAccess(confStruct));
  }
  /**
   * cnt is passed beside the arrays with no length check.
   */
  public int SJL_TEST_DataExchange(int cnt,int[] SourceEnumArray, int[] DataTypesArray, byte[] ResultUint8Array) {
    return (sjlTESTDataExchange(cnt, SourceEnumArray, DataTypesArray, ResultUint8Array));
  }
  public int SJL_TEST_DataExchange2(int cnt, long[] SourceInt64Array, long[] DestInt64Array, byte[] ResultUint8Array) {
    return (sjlTESTDataExchange2(cnt, SourceInt64Array, DestInt64Array, ResultUint8Array));
  }
  /**
   * eDataInType and Input are forwarded unchanged, and the native long is returned.
   */
  public long SJL_TESTS_DataTypeA(int eDataInType, long Input) {
    return (sjlTESTDataTypeA(eDataInType, Input));
  }
  public long SJL_TESTS_DataTypeB(int eDataInType, long Input) {
    return (sjlTESTDataTypeB(eDataInType, Input));    
  }
  public long SJL_TESTS_DataTypeB2(int eDataInType, long Input) {
    return (sjlTESTDataTypeB2(eDataInType, Input));
  }
  //--------------------------------------------------------
  //--------------------------------------------------------
  //
  // Internal Helper functions for compatability wrapper, etc.
  //
  private String thirdPartyFromNetbeansHome() {
    // netbeans.home falls back to the empty string, so an unset property skips the derivation.
    final String NBHOME = "netbeans.home";
    String netbeansHome = System.getProperty(NBHOME, "");
    if (!netbeansHome.isEmpty()) {
      // Resolves ../thirdparty next to netbeans.home. toAbsolutePath does not normalize, so with
      // netbeans.home set to /x/ide/platform the result is /x/ide/platform/../thirdparty.
      String internalThirdParty = Paths.get(netbeansHome).resolve("../thirdparty").toAbsolutePath().toString();
      // The result is stored so later reads of mplabx.thirdparty.lib.path see it. Because
      // SJL_Initialize calls this as the getProperty default, the property is already set by the
      // time that lookup runs.
      System.setProperty("mplabx.thirdparty.lib.path", internalThirdParty);
      return internalThirdParty;
    }
    // Returned when netbeans.home is unset or empty, and in that case the property is left
    // untouched.
    return "";
  }
  //--------------------------------------------------------
  //
}
