package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;

import org.openide.util.Exceptions;

/**
 * Command layer for the PM3: each method sends one command code through SendCommandReceiveResponse
 * and then reads or writes the bytes that command expects. Most commands do nothing while
 * OperationError is nonzero, so one failure makes the later steps of a sequence skip their
 * traffic.
 */
public class PM3ToolCommands implements PM3ToolCommandInterface {

    private int NumPgmMemPgmingErrors = 0;
    private int NumCfgPgmingErrors = 0;
    private int NumEEDataPgmingErrors = 0;
    private int NumUserIdPgmingErrors = 0;
    private int NumTestMemPgmingErrors = 0;
    /**
     * Filled by ErrorRoutine, one record per write-error code, starting again at index 0 on every
     * call. It holds at most 60 records.
     */
    PM3ErrorData[] DataError = new PM3ErrorData[60];
    /**
     * Set to 9 when the bootloader handshake fails, 10 for an unknown system type and 7 for a
     * wrong socket module. Only PCConnect(PM3FirmwareDownloader) and SocketToPC set it.
     */
    int OperationError = 0;

    // communication driver 
    private PM3ToolComInterface Com;

    // PM3 Data
    private PM3DataInterface PM3Data;

    // output cmd messages
    protected PM3MessagesInterface CmdMessages;

    // bootloader version reported by the PM3
    int BootloaderVer = 0;

    // normal Checksum
    short Checksum = 0;


    ////////////////////////////////////////////////////////////////////////
    // Method Name:  PCConnect
    // Description:  called from applications to connect.
    // Parameters:   PM3FWDownloader - firmware downloader.
    // Return:       none
    ////////////////////////////////////////////////////////////////////////
    public void PCConnect(PM3FirmwareDownloader PM3FWDownloader) throws PM3Exceptions {
        int RetVal = -1;
        byte[] SystemType = new byte[1];
        byte[] buf = new byte[2];
        byte[] Status = new byte[1];

        RetVal = SendCommandReceiveResponse((short) 136);
        // The connect reply packs two fields: the high nibble is the system type and the low
        // nibble is the status. For example, a reply of 0x52 gives type 0x50 and status 0x02. A
        // reply of 0x80 or more casts to a negative byte, matches no type below and ends in error
        // 10.
        SystemType[0] = (byte) (RetVal & 0xF0);
        Status[0] = (byte) (RetVal & 0x0F);

        // Type 0x50 sets BIOSMode and type 0x60 sets OSMode. Both mean the BIOS is intact, while
        // 0x70 marks it corrupted.
        if (SystemType[0] == 0x60 || SystemType[0] == 0x50) {
            PM3FWDownloader.BiosCorrupted = false;
            if (SystemType[0] == 0x50) {
                PM3FWDownloader.BIOSMode = true;
            } else {
                PM3FWDownloader.BIOSMode = false;
            }
            if (SystemType[0] == 0x60) {
                PM3FWDownloader.OSMode = true;
            } else {
                PM3FWDownloader.OSMode = false;
            }
            // Only status 1 or 2 reports a missing image. Other statuses leave the NoImage flag as
            // it was rather than clearing it.
            if (Status[0] == 0x01 || Status[0] == 0x02) {
                PM3Data.NoImage(true);
            }
        } else if (SystemType[0] == 0x70) {
            PM3FWDownloader.BiosCorrupted = true;
            // With a corrupted BIOS the PM3 must echo command 86 back. Any other reply, or an
            // error already raised, gives error 9.
            RetVal = SendCommandReceiveResponse((short) 86);
            if (OperationError == 0) {
                if (RetVal != 86) {
                    OperationError = 9;
                    PM3Data.SetErrCode(9);
                }
                /* read the bootloader version */
                else {

                    // The bootloader version follows the echo as a single byte.
                    ReceiveData(buf, 1);
                    byte currentver = buf[0];
                    BootloaderVer = currentver;
                    // The version stays a signed byte, so 0x80 and above read as negative and also
                    // count as below 0x10.
                    if (BootloaderVer < 0x10) {
                        PM3FWDownloader.SetHwRevisions(false);
                    } else {
                        PM3FWDownloader.SetHwRevisions(true);
                    }
                }
            } else {
                OperationError = 9;
                PM3Data.SetErrCode(9);
            }
        } else {
            // Any other high nibble is an unknown system type.
            OperationError = 10;
            PM3Data.SetErrCode(10);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  PCConnect
    // Description:  called from applications to connect.
    // Parameters:   none
    // Return:       none
    ////////////////////////////////////////////////////////////////////////
    public void PCConnect() throws PM3Exceptions {
        // This variant only looks at the status nibble. It never sets OperationError or an error
        // code, whatever system type comes back.
        int RetVal = -1;
        byte[] SystemType = new byte[1];
        byte[] Status = new byte[1];
        byte[] buf = new byte[2];

        RetVal = SendCommandReceiveResponse((short) 136);
        SystemType[0] = (byte) (RetVal & 0xF0);
        Status[0] = (byte) (RetVal & 0x0F);

        if (Status[0] == 0x01 || Status[0] == 0x02) {
            PM3Data.NoImage(true);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  PCToDevice
    // Description:  Sends the current device name to the PM3
    // Parameters:   none
    // Return:       none
    ////////////////////////////////////////////////////////////////////////
    public void PCToDevice() throws PM3Exceptions {
        int DeviceName;
        int FamilyName;
        int RetVal = -1;

        if (OperationError == 0) {
            // The reply to command 134 is not checked. The PM3 then expects four bytes in a fixed
            // order: family high, family low, device high, device low. Each byte goes in its own
            // SendData call.
            RetVal = SendCommandReceiveResponse((short) 134);
            DeviceName = PM3Data.GetDeviceName();
            FamilyName = PM3Data.GetFamilyName();

            byte[] buf = new byte[4];
            buf[0] = (byte) (FamilyName >> 8);

            SendData(1, 1, buf, 1000);
            buf[0] = (byte) (FamilyName);
            SendData(1, 1, buf, 1000);

            buf[0] = (byte) (DeviceName >> 8);
            SendData(1, 1, buf, 1000);
            buf[0] = (byte) (DeviceName);
            SendData(1, 1, buf, 1000);

            // get the response
            ReceiveData(buf, 1);
            // A reply of 0xFF gives error 24, any other nonzero reply gives error 7, and 0 means
            // the device was accepted. OperationError is left unchanged, so later commands still
            // run.
            if ((buf[0] & 0xFF) == 0xFF) {
                PM3Data.SetErrCode(24);
            } else if (buf[0] != 0) {
                PM3Data.SetErrCode(7);
            }
            RetVal = buf[0];
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  DeviceToPC
    // Description:  Gets the device id from the PM3.
    // Parameters:   none
    // Return:       none
    ////////////////////////////////////////////////////////////////////////
    public void DeviceToPC() throws PM3Exceptions {
        int RetVal = -1;

        byte[] DevId = new byte[2];
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 133);

            // get dev id   
            byte[] buf = new byte[1];
            // The device ID comes as two single-byte reads, high byte first.
            ReceiveData(buf, 1);
            DevId[0] = buf[0];
            ReceiveData(buf, 1);
            DevId[1] = buf[0];
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SocketToPC
    // Description:  Checks the installed socket module and lists the
    //               supported ones when it is wrong.
    // Parameters:   none
    // Return:       false if the socket module is wrong
    ////////////////////////////////////////////////////////////////////////
    public boolean SocketToPC() throws PM3Exceptions {
        int RetVal = -1;
        int temp;
        boolean RetVal1 = true;

        byte[] buf = new byte[20];
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 132);
            // Get socket #
            ReceiveData(buf, 1);

            // A reply of 0 means the installed socket suits the device, and one more return byte
            // follows. A nonzero reply is the number of supported socket codes that follow, one
            // byte each.
            if (buf[0] != 0) {
                int NumSockets = (int) buf[0];

                // The list is printed only if all the codes arrived. Once the count is nonzero,
                // OperationError becomes 7 and false is returned either way.
                if (ReceiveData(buf, NumSockets)) {
                    CmdMessages.OutputMessage("Wrong Socket Module. Please Install one of the Following socket modules:", false);
                    for (int i = 0; i < NumSockets; i++) {
                        temp = buf[i];
                        // The mask gives 0..255 so that the case labels at 0x80 and above can
                        // match the signed byte.
                        temp &= 0x000000FF;

                        switch (temp) {
                            case 0xB1: // AC164359
                                CmdMessages.OutputMessage("\r\nAC164359", false);
                                break;
                            case 0xB2: // AC164358
                                CmdMessages.OutputMessage("\r\nAC164358", false);
                                break;
                            case 0xB3: // AC164355
                                CmdMessages.OutputMessage("\r\nAC164355", false);
                                break;
                            case 0xB4: // AC164351
                                CmdMessages.OutputMessage("\r\nAC164351", false);
                                break;
                            case 0xB5: // AC164356
                                CmdMessages.OutputMessage("\r\nAC164356", false);
                                break;
                            case 0xB6: // AC164357
                                CmdMessages.OutputMessage("\r\nAC164357", false);
                                break;
                            case 0xB7: // AC164353
                                CmdMessages.OutputMessage("\r\nAC164353", false);
                                break;
                            case 0xB8: // AC164347
                                CmdMessages.OutputMessage("\r\nAC164347", false);
                                break;
                            case 0xB9: // AC164352
                                CmdMessages.OutputMessage("\r\nAC164352", false);
                                break;
                            case 0xBA: // AC164348
                                CmdMessages.OutputMessage("\r\nAC164348", false);
                                break;
                            case 0xBB: // AC164345
                                CmdMessages.OutputMessage("\r\nAC164345", false);
                                break;
                            case 0xBC: // AC164346
                                CmdMessages.OutputMessage("\r\nAC164346", false);
                                break;
                            case 0xBD: // AC164349
                                CmdMessages.OutputMessage("\r\nAC164349", false);
                                break;
                            case 0xBE: // AC164344
                                CmdMessages.OutputMessage("\r\nAC164344", false);
                                break;
                            case 0xC0: // AC164343
                                CmdMessages.OutputMessage("\r\nAC164343", false);
                                break;
                            case 0xC2: // AC164316
                                CmdMessages.OutputMessage("\r\nAC164316", false);
                                break;
                            case 0xC3: // AC164318
                                CmdMessages.OutputMessage("\r\nAC164318", false);
                                break;
                            case 0xC5: // AC164317
                                CmdMessages.OutputMessage("\r\nAC164317", false);
                                break;
                            case 0xC8: // AC164342
                                CmdMessages.OutputMessage("\r\nAC164342", false);
                                break;
                            case 0xC9: // AC164341
                                CmdMessages.OutputMessage("\r\nAC164341", false);
                                break;
                            case 0xCA: // AC164340
                                CmdMessages.OutputMessage("\r\nAC164340", false);
                                break;
                            case 0xCB: // AC164315
                                CmdMessages.OutputMessage("\r\nAC164315", false);
                                break;
                            case 0xCC: // AC164339
                                CmdMessages.OutputMessage("\r\nAC164339", false);
                                break;
                            case 0xCD: // AC164338
                                CmdMessages.OutputMessage("\r\nAC164338", false);
                                break;
                            case 0xCE: // AC164337
                                CmdMessages.OutputMessage("\r\nAC164337", false);
                                break;
                            case 0xCF: // AC164336
                                CmdMessages.OutputMessage("\r\nAC164336", false);
                                break;
                            case 0xD0: // AC164335
                                CmdMessages.OutputMessage("\r\nAC164335", false);
                                break;
                            case 0xD1: // AC164334
                                CmdMessages.OutputMessage("\r\nAC164334", false);
                                break;
                            case 0xD2: // AC164333
                                CmdMessages.OutputMessage("\r\nAC164333", false);
                                break;
                            case 0xD3: // AC164332
                                CmdMessages.OutputMessage("\r\nAC164332", false);
                                break;
                            case 0xD4: // AC164331
                                CmdMessages.OutputMessage("\r\nAC164331", false);
                                break;
                            case 0xD5: // AC164330
                                CmdMessages.OutputMessage("\r\nAC164330", false);
                                break;
                            case 0xD6: // AC164329        
                                CmdMessages.OutputMessage("\r\nAC164329", false);
                                break;
                            case 0xD7: // AC164326
                                CmdMessages.OutputMessage("\r\nAC164326", false);
                                break;
                            case 0xd8: // AC164327
                                CmdMessages.OutputMessage("\r\nAC164327", false);
                                break;
                            case 0xd9: // AC164328
                                CmdMessages.OutputMessage("\r\nAC164328", false);
                                break;
                            case 0xda: // AC164325
                                CmdMessages.OutputMessage("\r\nAC164325", false);
                                break;
                            case 0xdb: // AC164324
                                CmdMessages.OutputMessage("\r\nAC164324", false);
                                break;
                            case 0xdc: // AC164323, use with AC164333
                                CmdMessages.OutputMessage("\r\nAC164323\r\nAC164333", false);
                                break;
                            case 0xdd: // AC164322
                                CmdMessages.OutputMessage("\r\nAC164322", false);
                                break;
                            case 0xde: // AC164321
                                CmdMessages.OutputMessage("\r\nAC164321", false);
                                break;
                            case 0xdf: // AC164320
                                CmdMessages.OutputMessage("\r\nAC164320", false);
                                break;
                            case 0xe0: // AC164319
                                CmdMessages.OutputMessage("\r\nAC164319", false);
                                break;
                            case 0xe1: // AC164312
                                CmdMessages.OutputMessage("\r\nAC164312", false);
                                break;
                            case 0xe2: // AC164311
                                CmdMessages.OutputMessage("\r\nAC164311", false);
                                break;
                            case 0xe3: // AC164310
                                CmdMessages.OutputMessage("\r\nAC164310", false);
                                break;
                            case 0xe4: // AC164308
                                CmdMessages.OutputMessage("\r\nAC164308", false);
                                break;
                            case 0xe5: // AC164309
                                CmdMessages.OutputMessage("\r\nAC164309", false);
                                break;
                            case 0xe7: // AC164314
                                CmdMessages.OutputMessage("\r\nAC164314", false);
                                break;
                            case 0xe8: // AC164313
                                CmdMessages.OutputMessage("\r\nAC164313", false);
                                break;
                            case 0xe9: // AC164304
                                CmdMessages.OutputMessage("\r\nAC164304", false);
                                break;
                            case 0xea: // AC164303
                                CmdMessages.OutputMessage("\r\nAC164303", false);
                                break;
                            case 0xeb: // AC164305
                                CmdMessages.OutputMessage("\r\nAC164305", false);
                                break;
                            case 0xec: // AC164306
                                CmdMessages.OutputMessage("\r\nAC164306", false);
                                break;
                            case 0xed: // AC164307
                                CmdMessages.OutputMessage("\r\nAC164307", false);
                                break;
                            case 0xee: // AC164302
                                CmdMessages.OutputMessage("\r\nAC164302", false);
                                break;
                            case 0x94: // AC164366
                                CmdMessages.OutputMessage("\r\nAC164366", false);
                                break;
                            case 0x95: // AC164367
                                CmdMessages.OutputMessage("\r\nAC164367", false);
                                break;
                            case 0x97: // AC164369
                                CmdMessages.OutputMessage("\r\nAC164369", false);
                                break;
                            case 0x98: // AC164370
                                CmdMessages.OutputMessage("\r\nAC164370", false);
                                break;
                            case 0x99: // AC164371
                                CmdMessages.OutputMessage("\r\nAC164371", false);
                                break;
                            case 0x9A: // AC164372
                                CmdMessages.OutputMessage("\r\nAC164372", false);
                                break;
                            case 0x9B: // AC164377
                                CmdMessages.OutputMessage("\r\nAC164377", false);
                                break;
                            case 0x9D: // AC164379
                                CmdMessages.OutputMessage("\r\nAC164379", false);
                                break;
                            case 0x9E: // AC164378
                                CmdMessages.OutputMessage("\r\nAC164378", false);
                                break;
                            case 0x9F: // AC164380
                                CmdMessages.OutputMessage("\r\nAC164380", false);
                                break;
                            case 0xA1: // AC164360
                                CmdMessages.OutputMessage("\r\nAC164360", false);
                                break;
                            case 0xA2: // AC164361
                                CmdMessages.OutputMessage("\r\nAC164361", false);
                                break;
                            case 0xA3: // AC164362
                                CmdMessages.OutputMessage("\r\nAC164362", false);
                                break;
                            case 0xA4: // AC164363
                                CmdMessages.OutputMessage("\r\nAC164363", false);
                                break;
                            case 0xA5: // AC164364
                                CmdMessages.OutputMessage("\r\nAC164364", false);
                                break;
                            case 0xA6: // AC164365
                                CmdMessages.OutputMessage("\r\nAC164365", false);
                                break;
                            case 0xA7: // AC164368
                                CmdMessages.OutputMessage("\r\nAC164368", false);
                                break;
                            case 0xA9: // AC164382
                                CmdMessages.OutputMessage("\r\nAC164382 ", false);
                                break;
                            case 0xAA: // AC164383
                                CmdMessages.OutputMessage("\r\nAC164383", false);
                                break;
                            case 0xAB: // AC164384
                                CmdMessages.OutputMessage("\r\nAC164384", false);
                                break;
                            // Code 0xFE prints its warning and then deliberately falls through to
                            // list the socket printed for code 0xEF.
                            case 0xFE:
                                CmdMessages.OutputMessage("The current hardware configuration does not support ICSP for PIC17C devices. Please contact Microchip support for the latest PM3 hardware revision. The following sockets are supported:", false);
                                // falls through to list the supported socket
                            case 0xef: // AC164301
                                CmdMessages.OutputMessage("AC164301", false);
                                break;
                            case 0xFF:  //In System Programming Loop Back
                                CmdMessages.OutputMessage("\r\nICSP Header", false);
                                break;
                            // An unknown code prints an empty message, so the list keeps one entry
                            // per code received.
                            default:
                                CmdMessages.OutputMessage("");
                                break;
                        }//end switch

                    }  //end for                      
                    // Errors, disconnect PM3.
                    PM3Data.SetErrCode(4);
                }

                OperationError = 7;
                RetVal1 = false;
            } // end if socket is valid
            else {
                // get the return byte
                ReceiveData(buf, 1);
            }
        }  // end if OperationError
        return RetVal1;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SafeModeOff
    // Description:  Tell the PM3 that safe mode is off.
    // Parameters:   none.
    // Return:       none
    ////////////////////////////////////////////////////////////////////////
    public void SafeModeOff() throws PM3Exceptions {
        int RetVal = -1;

        byte[] buf = new byte[1];
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 146);

            /* get the response */
            ReceiveData(buf, 1);
        }

    }


    ////////////////////////////////////////////////////////////////////////
    // Method Name:  PCToMonitor
    // Description:  Sends the monitor command to the PM3.
    // Parameters:   none.
    ////////////////////////////////////////////////////////////////////////
    public int PCToMonitor() throws PM3Exceptions {
        int RetVal = -1;

        byte[] buf = new byte[1];
        // Checksum starts again at 0 with each command that begins a transfer.
        Checksum = 0;
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 88);
        }
        // add a chance for PM3 to get ready for next command
        Sleep(1000);

        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  PCToOSSuite
    // Description:  Sends the OS suite command followed by the version numbers.
    // Parameters:   version to be updated to
    // Return:       none.
    ////////////////////////////////////////////////////////////////////////
    public int PCToOSSuite(PM3Ver Version) throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[1];
        Checksum = 0;

        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 128);
        }
        if (OperationError == 0) {
            // version numbers
            buf[0] = Version.Major;
            // The target version goes out as three single bytes, Major, Minor, Rev, each with a
            // timeout of 65000. They are sent only if the command itself raised no error.
            SendData(1, 1, buf, 65000);
            buf[0] = Version.Minor;
            SendData(1, 1, buf, 65000);
            buf[0] = Version.Rev;
            SendData(1, 1, buf, 65000);
        }
        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  JumpToOS
    // Description:  Used to start the OS.
    // Parameters:   none.
    ////////////////////////////////////////////////////////////////////////
    public int JumpToOS() throws PM3Exceptions {
        int RetVal = -1;

        byte[] buf = new byte[1];
        Checksum = 0;
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 111);
        }
        // add a chance for PM3 to get ready for next command
        Sleep(1000);

        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SendAll2PC
    // Description:  Sends all the device data from a uC to the PC
    // Parameters:   none
    ////////////////////////////////////////////////////////////////////////
    public int SendAll2PC() throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[1];
        Checksum = 0;
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 65);
        }

        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SendEEDATA2PC
    // Description:  Receive the eedata buffer from the pm3
    // Parameters:   none
    ////////////////////////////////////////////////////////////////////////
    public int SendEEDATA2PC() throws PM3Exceptions {
        // Unlike the other command methods, this one returns 0 rather than -1 when the command is
        // skipped.
        int RetVal = 0;
        byte[] buf = new byte[1];
        Checksum = 0;
        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 93);
        }

        return RetVal;
    }

    ////////////////////////////////////////////////////////
    //Received data from host
    ////////////////////////////////////////////////////////
    public int Receive(int NumByte) throws PM3Exceptions {
        int RetVal = -1;
        // Reads NumByte bytes and discards them, which keeps the stream in step. It returns 1
        // whether or not the read succeeded.
        byte[] buf = new byte[NumByte];
        ReceiveData(buf, NumByte);
        RetVal = 1;
        return RetVal;
    }

    ////////////////////////////////////////////////////////
    //Sends data to host
    ////////////////////////////////////////////////////////
    public int Send(byte[] buf, int NumByte) throws PM3Exceptions {
        int RetVal = -1;
        // Sends the first NumByte bytes of buf as one block with a timeout of 200 and returns 1.
        SendData(NumByte, 1, buf, 200);
        RetVal = 1;

        return RetVal;
    }

    ////////////////////////////////////////////////////////
    //Sends Command to Host
    ////////////////////////////////////////////////////////
    public int sendCommand(short Command) {
        int RetVal = -1;

        // Exceptions from the command are printed and swallowed, so the caller gets -1 on failure
        // instead of a PM3Exceptions.
        try {

            RetVal = SendCommandReceiveResponse(Command);

        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }
        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SendPC2All
    // Description:  Sends all the device data from the PC to a uC
    // Parameters:   none
    ////////////////////////////////////////////////////////////////////////
    public int SendPC2All() throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[1];
        Checksum = 0;

        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 82);
            // The echo of command 82 is discarded. The next byte comes only after the user acts,
            // hence the 0xFFFF (65535) timeout.
            RetVal = 0;

            RetVal = Com.BlockReceive(buf, 1, 1, 0xFFFF); // long timeout for user operation.

            // Command 85 follows only when exactly one byte arrived and it was 0. In that case the
            // method returns the reply to 85; otherwise it returns the receive count.
            if ((RetVal == 1) && (buf[0] == 0)) {
                RetVal = SendCommandReceiveResponse((short) 85);
            }
        }
        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  SendFuse2PC
    // Description:  Sends the fuse command; true when the PM3 echoes it.
    // Parameters:   none
    ///////////////////////////////////////////////////////////////////////
    public boolean SendFuse2PC() throws PM3Exceptions {
        int RetVal = -1;
        boolean RetValB = false;

        byte[] buf = new byte[1];
        Checksum = 0;

        if (OperationError == 0) {
            RetVal = SendCommandReceiveResponse((short) 102);
            // Success means the PM3 echoed 102 back.
            if (RetVal == 102) {
                RetValB = true;
            }
        }
        return RetValB;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  GetStatus
    // Description:  Get status from firmware.
    // Parameters:   none
    ////////////////////////////////////////////////////////////////////////
    public boolean GetStatus() throws PM3Exceptions {
         
        boolean RetVal = false;

        byte[] buf = new byte[1];

        // A first byte of 0 is success. Any other value is followed by 14 more status bytes, which
        // are read so the next command starts on a fresh reply.
        ReceiveData(buf, 1);

        if (buf[0] == 0) {
            RetVal = true;
        } else {
            // get the remaining status bytes
            ReceiveData(buf, 14);
        }


        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  ErrorRoutine 
    // Description:  Error routine for flash operation
    // Parameters:   none
    ////////////////////////////////////////////////////////////////////////
    public boolean ErrorRoutine() throws PM3Exceptions {
         
        int ErrorType;
        int NumOfErrorBytes = 0;
        boolean RetVal = true;
        int i = 0;

        // Holds the detail bytes of one error record. NumOfErrorBytes comes from the device data
        // and must fit in these 16 bytes.
        byte[] buf = new byte[16]; // make buf large enough to handle data
        NumOfErrorBytes = PM3Data.GetNumErrorBytes();

        // The PM3 streams one-byte codes, ending with 0. A failed read also ends the loop.
        while (ReceiveData(buf, 1)) {
            if (buf[0] == 0) {
                break;
            }
            // 0xEF, 0xE4 and 0xEC lie inside the 0xE0..0xEF write-error range. They must be tested
            // before the range check below, or they would be read as error records with detail
            // bytes.
            if ((buf[0] & 0xFF) == 0xEF) {
                continue;
            }
            // A parity error sets error 30 and stops reading, leaving any later codes unread.
            if ((buf[0] & 0xFF) == 0xE4) {
                CmdMessages.OutputMessage("Parity error detected", false);
                PM3Data.SetErrCode(30);
                break;
            }
            // Stops without an error code and without changing the return value.
            if ((buf[0] & 0xFF) == 0xEC) // calibration bits not valid
            {
                CmdMessages.OutputMessage("Calibration bits are invalid. The current operation cannot continue.", false);
                break;
            }
            if ((buf[0] & 0xF0) == 0xE0) {

                // The cast and mask turn the signed byte back into 0..255. For example, byte -32
                // becomes 0xE0.
                ErrorType = (int) buf[0];
                ErrorType &= 0xFF;
                // Every record in the range makes the result false, including kinds that have no
                // counter in the switch below.
                RetVal = false;                     // got an error so return false

                // Each write error is followed by NumOfErrorBytes detail bytes. These must be
                // consumed even when the code is not counted.
                ReceiveData(buf, NumOfErrorBytes);
                switch (ErrorType) {
                    case 0xE0:
                        NumPgmMemPgmingErrors++;
                        break;
                    case 0xE1:
                        NumUserIdPgmingErrors++;
                        break;
                    case 0xE2:
                        NumCfgPgmingErrors++;
                        break;
                    case 0xE3:
                        NumEEDataPgmingErrors++;
                        break;
                    case 0xE5:
                        NumTestMemPgmingErrors++;
                        break;
                    default:
                        // don't handle any other error now
                        break;
                }
                if (buf != null) {

                    // PIC32MX parts lay out the detail bytes differently, so the record is filled
                    // by a separate setter. The index i starts at 0 on every call, so earlier
                    // records are overwritten.
                    DataError[i] = new PM3ErrorData();
                    if (PM3Data.IsPIC32MXPart()) {
                        DataError[i].SetMemberByteDataForPic32(buf);
                    } else {
                        DataError[i].SetMemberByteData(buf);
                    }
                    i++;
                }
            } else {
                // codes outside the write-error range
                ExtraErrorCodes(buf);
            }
        }// end while
        return RetVal;
    }

    ////////////////////////////////////////////////////////////////////////
    // Method Name:  ExtraErrorCodes
    // Description:  This routine will handle additional Error codes
    // Parameters:   Data byte
    ////////////////////////////////////////////////////////////////////////
    public void ExtraErrorCodes(byte[] Buf) throws PM3Exceptions {
          
        byte[] buf = new byte[2];

        // Code 0xD3 carries two further bytes, which are read and dropped so the stream stays
        // aligned, and sets error 25. Any other code consumes nothing more.
        if ((Buf[0] & 0xFF) == 0xD3) {
            ReceiveData(buf, 2);
            PM3Data.SetErrCode(25);
        }
    }
}
