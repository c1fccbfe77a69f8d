package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.mdbcore.PM3.utils.CircularBinaryFileBuf;
import com.microchip.mplab.mdbcore.PM3.utils.Converters;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import java.io.IOException;

import org.openide.util.Exceptions;

/**
 * Drives the PM3 command protocol over Com. Responses are checked by echo and status word,
 * firmware images are sent as checksummed packets, and errors are reported through PM3Data error
 * codes.
 */
public class PM3ToolCommands implements PM3ToolCommandInterface {


    private PM3ToolComInterface Com;
    private PM3DataInterface PM3Data;
    
    private Converters Convert;
    
    
    /**
     * TryCount is shared by every polling and sending loop. After every 100 increments the thread
     * sleeps 1 ms before it is reset.
     */
    private int TryCount = 0;
    int ReceiveCount = 0;
    private int RICommandResponseSize, StandardComTimeout;
    private int DebugOutEPNum, DebugINEPNum;

   
    protected PM3MessagesInterface CmdMessages;

    /**
     * Needs at least two bytes. Buf[0] becomes the high byte and Buf[1] the low byte, so {0x12,
     * 0x34} gives 0x1234.
     */
    private short ByteBufToCommand(byte[] Buf) {
        short Command = (short)Buf[0];
        Command <<= 8;
        Command |= Buf[1];
        return Command;
    }
    
    
    /**
     * Sends one byte on endpoint 1 and expects it echoed. Returns 0 on success and -1 otherwise,
     * with error code 2 for a short send, 1 for a receive failure and 6 for a wrong echo.
     */
    private int SndAndRcvCommand(short Command) throws PM3Exceptions {
        byte[]        Buf = CommandToByteBuf(Command);
        int   RetVal = -1;
              
            if (Com.BlockSend(Buf, 1, 1, StandardComTimeout) != 1) {
                PM3Data.SetErrCode(2);
            }
            else {
                if (Com.BlockReceive(Buf, 1, 1, Com.CalculateTimeout(1)) != 0) {
                    PM3Data.SetErrCode(1);
                }
                else if (Buf[0] != Command) {
                    PM3Data.SetErrCode(6);
                }
                else {
                    RetVal = 0;
                } 
            }

        return RetVal;
    }
    
    private int SendCommandReceiveResponseWithData(short Command, int NumBytes, byte[] Buf) throws PM3Exceptions {
        int RetVal = -1;
        
        byte[] CommandBuf = CommandToByteBuf(Command);
        
        RetVal = SendCommandReceiveResponse(CommandBuf, CommandBuf.length, Buf, NumBytes);
        
        return RetVal;
    }
    
    /**
     * Failures show only in PM3Data's error code. The return value is the first response data
     * byte, sign-extended, and stays 0 if nothing was copied.
     */
    private int SendCommandReceiveResponse(short Command) throws PM3Exceptions {
        int   RetVal = -1;
        byte[] Buf = CommandToByteBuf(Command);
        byte[] ReceiveBuf = new byte[1];

        SendCommandReceiveResponse(Buf, 1, ReceiveBuf, 1);
        RetVal = ReceiveBuf[0];
        
        return RetVal;
    }
    
    
    /**
     * RICommandResponseSize header bytes are received on top of ReceiveLen. The data is copied
     * from the offset that ReceiveCommandResponse reports.
     */
    private int SendCommandReceiveResponse(byte[] CommandBuf, int CommandLen, byte[] ReceiveBuf, int ReceiveLen) throws PM3Exceptions {
        int   RetVal = -1;
        int ReceiveBytes = ReceiveLen + RICommandResponseSize;
        short Command = ByteBufToCommand(CommandBuf);
        byte[]         TempBuf = new byte[ReceiveBytes];
        byte[]         Buf = new byte[8];
        int[]   DataIndex = new int[1];
        
        if (Com.BlockSend(CommandBuf, CommandLen, 1, StandardComTimeout) != CommandLen) {
            PM3Data.SetErrCode(2);
        }
        else {
            if ( (RetVal = ReceiveCommandResponse(TempBuf, Command, ReceiveBytes, DataIndex)) >= 0) {
                for(int i = 0; i < ReceiveLen; i++) {
                    ReceiveBuf[i] = TempBuf[i + DataIndex[0]];
                } 
                // The first data byte must echo the first command byte, or error code 6 is set.
                if(ReceiveBuf[0] != CommandBuf[0]) {
                    PM3Data.SetErrCode(6);
                }
            }
            else {
                PM3Data.SetErrCode(1);
            }
        }

        return RetVal;
    }

    /**
     * Returns -1 when BlockSend reports nothing sent. Otherwise it returns the
     * ReceiveCommandResponse result.
     */
    private int SendCommandWithDataReceiveResponse(byte[] CommandBuf, int CommandBufLen) throws PM3Exceptions {
        int   RetVal = -1;
        byte[]         Buf = new byte[RICommandResponseSize];
        short Command = ByteBufToCommand(CommandBuf);
        int[]   Index = new int[1];

        if (Com.BlockSend(CommandBuf, CommandBufLen, DebugOutEPNum, StandardComTimeout) > 0) {
            TryCount++;
            if (TryCount >= 100) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                    CmdMessages.OutputMessage(String.format(CmdMessages.GetString("INTERUPTED_EXCEPTION_OCURRED"), " in SendCommandWithDataReceiveResponse " + Command));
                }
                TryCount = 0;    
            }
            RetVal = ReceiveCommandResponse(Buf, Command, RICommandResponseSize, Index);
        } 
        return RetVal;
    }
    
    
    
    /**
     * Status 63 means the tool is still working, so polling continues. 0 is success, with data
     * after the 2-byte status, and 255 is failure. Any other status returns false and leaves Index
     * unchanged.
     */
    private boolean SuccessFailOrWorking(byte[] Buf, int[] Index, int NumBytes, int Timeout) throws PM3Exceptions {
        boolean RetVal = false;
        short SuccessOrWorking;

        if (Com.BlockReceive(Buf, NumBytes, DebugINEPNum, Timeout) >= 2) {
            SuccessOrWorking = ByteBufToCommand(Buf);
            SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
            if(SuccessOrWorking == 63) {
                do{
                    TryCount++;
                    if(TryCount >= 100) {
                        TryCount = 0;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                            CmdMessages.OutputMessage(String.format(CmdMessages.GetString("INTERUPTED_EXCEPTION_OCURRED"), " in SuccessFailOrWorking"));
                        }
                    }
                    // A receive of fewer than 2 bytes leaves the status at 63, so the loop ends
                    // only when some other status arrives.
                    if (Com.BlockReceive(Buf, NumBytes, DebugINEPNum, Timeout) >= 2) {
                        SuccessOrWorking = ByteBufToCommand(Buf);
                        SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
                    }
                }while(SuccessOrWorking == 63);
            } 
            if (SuccessOrWorking == 0) {
                Index[0]=2;
                RetVal = true;
            }
            else if (SuccessOrWorking == 255) {
                RetVal = false;
            }
        }

        return RetVal;
    }
    
    private boolean BlankCheck() throws PM3Exceptions {
        boolean RetVal = false;
        int[] Index = new int[1];
        byte[] Buf = new byte[1];

        Com.BlockReceive(Buf, 1, 1, Com.CalculateTimeout(1));

        // The first status here is a single byte. Later polls are decoded the same way as in
        // SuccessFailOrWorking.
        short SuccessOrWorking = (short)Buf[0];
        if(SuccessOrWorking == 63) {
            do{
                TryCount++;
                if(TryCount >= 100) {
                    TryCount = 0;
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                        CmdMessages.OutputMessage(String.format(CmdMessages.GetString("INTERUPTED_EXCEPTION_OCURRED"), " in SuccessFailOrWorking"));
                    }
                }
                if (Com.BlockReceive(Buf, 1, 1, Com.CalculateTimeout(1)) >= 2) {
                    SuccessOrWorking = ByteBufToCommand(Buf);
                    SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
                }
            }while(SuccessOrWorking == 63);
        } 
        if (SuccessOrWorking == 0) {
            Index[0]=2;
            RetVal = true;
        }
        else if (SuccessOrWorking == 255) {
            RetVal = false;
        }      

        return RetVal;
    }
    
    /**
     * The response holds a 2-byte command echo, then a 2-byte length for command 65 only, then a
     * 2-byte status, then data. Returns 1 for status 0, 0 for status 255 and -1 otherwise. Data
     * offset example: for command 65 the status is at 4 and the data at 6. For other commands the
     * status is at 2 and the data at 4.
     */
    int ReceiveCommandResponse(byte[] Buf, short Command, int NumBytes, int[] DataIndex) throws PM3Exceptions {
        int NumRcvBytes, Temp;
        int    RetVal = -1, LengthOffset = 0;
        int     WorkingIndex;
        short   ReceiveCommand, SuccessOrWorking;
        byte[]  TempBuf = new byte[Buf.length];

        if (IsLengthParamIncluded(Command)) {
            LengthOffset = 2;
        }

        WorkingIndex = 2 + LengthOffset;

        if ((NumRcvBytes = Com.BlockReceive(Buf, NumBytes, 1, Com.CalculateTimeout(NumBytes))) >= 4) {
            ReceiveCommand = ByteBufToCommand(Buf);
            // A wrong echo is raised as a MINOR PM3Exceptions instead of an error code.
            if (ReceiveCommand != Command) {
                throw new PM3Exceptions(String.format(CmdMessages.GetString("INVALID_COMMAND_RESPONSE"),
                        Convert.ShortFlipEndian(Command), Convert.ShortFlipEndian(ReceiveCommand)), PM3Exceptions.Type.MINOR);
            }

            // Buf must hold at least 4 + LengthOffset bytes for the status to be read.
            SuccessOrWorking = ByteBufToCommand(Converters.copyOfRange(Buf, (2+LengthOffset), Buf.length));
            SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
            if(SuccessOrWorking == 63) {
                do{
                    ReceiveCount++;
                    // Follow-up poll packets start directly with the status, so the data moves to
                    // offset 2.
                    WorkingIndex = 0;
                    if(ReceiveCount >= 100) {
                        ReceiveCount = 0;
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                            CmdMessages.OutputMessage(String.format(CmdMessages.GetString("INTERUPTED_EXCEPTION_OCURRED"), " in ReceiveCommandResponse " + Command));
                        }
                    }
                    // A poll that returns fewer than 2 bytes ends the wait with -1.
                    if ((Temp = Com.BlockReceive(Buf, NumBytes, DebugINEPNum, Com.CalculateTimeout(NumBytes))) < 2) {
                        RetVal = -1;
                        break;
                    } else {
                        SuccessOrWorking = ByteBufToCommand(Buf);
                        SuccessOrWorking = Convert.ShortFlipEndian(SuccessOrWorking);
                    }
                }while(SuccessOrWorking == 63);
            } 
            if (SuccessOrWorking == 0) {
                DataIndex[0] = WorkingIndex + 2;            
                RetVal = 1;
            } else if (SuccessOrWorking == 255) {
                DataIndex[0] = WorkingIndex + 2;
                RetVal = 0;
            } 
            else
                RetVal = -1;
        } else {
            RetVal = 1;
        }
        return RetVal;
    }
    
    /**
     * Only the command whose ShortFlipEndian value is 65 carries a length field.
     */
    boolean IsLengthParamIncluded(short Command) {
        boolean RetVal = false; 

        Command = Convert.ShortFlipEndian(Command);

        if (Command == 65) {
            RetVal = true;
        }

        return RetVal;
    }

    public void TestReceiveFromFile() {
        byte[]               Buf = new byte[2816];
        int          NumBytes = 0;
        CircularBinaryFileBuf  CBFB;
        
        try {
            CBFB = new CircularBinaryFileBuf("C:\\PM3_350\\RIUSBData.bin", NumBytes);
            CBFB.WriteFile(Buf, NumBytes);
            CBFB.CloseFile();
        } catch (IOException ex) {

        }
    }

    
    /* -- Public Methods --------------------------------------------------- */

    public boolean SendData(int NumBytes, int Endpoint, byte[] Buf, int ExtraTimeout) throws PM3Exceptions {
        // Always returns true, whatever BlockSend reports.
        boolean RetVal = true;
        Com.BlockSend(Buf, NumBytes, Endpoint, ExtraTimeout);
        return RetVal;
    }
    
    /**
     * True only when exactly NumBytes arrive on endpoint 1.
     */
    public boolean ReceiveData(byte[] Buf, int NumBytes) throws PM3Exceptions {
        boolean RetVal = false;
     
        int NumBytes1 = Com.BlockReceive(Buf, NumBytes, 1, Com.CalculateTimeout(NumBytes));
        if (NumBytes == NumBytes1) {
            RetVal = true;
        }

        return RetVal;
    }
    
    PM3FirmwareDownloader PM3FWDownloader;
    
    public int GetFWInfo(PM3FirmwareDownloader FWDownloader) throws PM3Exceptions {
        int RetVal = -1;
        int NumUpgrades = 0;
        byte[] buf = new byte[50];
        byte NumVersions = 14; 
        int VersionNum = 0;
        PM3FWDownloader = FWDownloader;
        PCConnect(FWDownloader);
        // With a corrupted BIOS the status query is skipped and a single BIOS upgrade is forced.
        // Voltages are sent only outside BIOS mode. The method always returns 1.
        if(FWDownloader.BiosCorrupted == false) {
            NumUpgrades = StatusToPC(FWDownloader, true); 
            RetVal = 1;
            if(FWDownloader.BIOSMode == false) {
                SendVoltages();  
            }
        }
        else {
            FWDownloader.UpgradeBIOS = true;
            NumUpgrades = 1;    
            RetVal = 1; 
        }
        return RetVal;
    }
    
    short Checksum = 0;
    public void SendVoltages() throws PM3Exceptions {
        int RetVal = -1;
        byte[] buf = new byte[14];
        // Checksum is zeroed before the voltage bytes are written and the checksum is sent after
        // them.
        Checksum = 0;
        RetVal = SendCommandReceiveResponse((short) 140);
        buf = PM3Data.GetVoltages();
        WriteVoltages(buf.length, buf);
        WriteChecksum();     
        // A 1-byte acknowledgement is expected. Any nonzero value sets error code 23.
        ReceiveData(buf, 1);
        if (buf[0] != 0) {
            PM3Data.SetErrCode(23);
        }
    }

        /**
         * The order is command 88, command 0x25, a 3 s wait, two sync bytes, a 3 s wait, a 24-bit
         * word count, a 1-byte acknowledgement, then 64-byte packets. Each packet is followed by
         * its 16-bit checksum and a status byte.
         */
        public int WriteFPGA(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
            int RetVal = -1;
            
            int            j = 0, Cksum = 0, PacketSize = 64;
            int progress = 0, progress1 = 0;
            byte[] buf = new byte[PacketSize];
            
            CmdMessages.OutputFWMessage("Please wait...");
            
            RetVal = SendCommandReceiveResponse((short) 88);

            RetVal = SendCommandReceiveResponse((short) 0x25);

            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }

            // The sync pair depends on the BIOS revision: 0x5A then 0xA5 for rev 4, and 0x55 then
            // 0xAA otherwise.
            if (FWDownloader.GetBiosRev4()) {
                buf[0] = (byte)0x5A;
                SendData(1, 1, buf, 65000);
                buf[0] = (byte)0xA5;
                SendData(1, 1, buf, 65000);
            }
            else {                
                buf[0] = (byte)0x55;
                SendData(1, 1, buf, 65000);
                buf[0] = (byte)0xAA;
                SendData(1, 1, buf, 65000);
            }

            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }

            // Rounds up to whole 16-bit words. For example, 129 bytes gives 65 words, sent as
            // 0x00, 0x00, 0x41.
            long Words = NumBytes / 2;
            if (NumBytes % 2 != 0) {
                Words++;
            }
      
            buf[0] = (byte) ((Words >> 16) & 0xFF);
            SendData(1, 1, buf, 65000);
            buf[0] = (byte) ((Words >> 8) & 0xFF);
            SendData(1, 1, buf, 65000);
            buf[0] = (byte) (Words & 0xFF);
            SendData(1, 1, buf, 65000);
            
            ReceiveData(buf, 1);
            for (int i = 0; i < NumBytes;) {
                buf[j] = Buf[i];
                // The checksum sums the packet bytes as unsigned values. 64 bytes of 0xFF give
                // 16320 = 0x3FC0, which fits in 16 bits.
                Cksum += (buf[j] & 0xFF);
                i++;
                j++;
                progress = (int)(((float)i / (float)NumBytes) * 100.0f);
                if(progress1 != progress) {
                    progress1 = progress;
                    String msg = "Updating FPGA..." + String.valueOf(progress)+ "%";
                    CmdMessages.OutputFWMessage(msg);
                }
                if ((i % PacketSize == 0) || (i == NumBytes)) {
                    // The last packet is zero-padded to 64 bytes. The padding is added after
                    // summing, so it is not counted in the checksum.
                    while (i % PacketSize != 0) {
                        buf[j] = 0;
                        i++;
                        j++;
                    }

                    SendBulkData(buf, PacketSize);

                    // buf can be reused for the checksum because the packet has already been sent.
                    // The checksum goes high byte first.
                    buf[0] = (byte) ((Cksum >> 8) & 0xFF);
                    SendData(1, 1, buf, 65000);

                    buf[0] = (byte) (Cksum & 0xFF);
                    SendData(1, 1, buf, 65000);

                    Cksum = 0;
                    j = 0;

                    if(progress1 == 100)
                                    CmdMessages.OutputFWMessage("Please wait...");
                    if (ReceiveData(buf, 1)) {
                        if (buf[0] != 0) {
                            // A rejected packet sets error code 28, but the remaining packets are
                            // still sent.
                            PM3Data.SetErrCode(28);
                        } else {
                            ReceiveData(buf, 1);
                            RetVal = 1;
                        }
                    }
                }
            }

            Sleep(12000);
            CmdMessages.OutputProgressMessage("FPGA download is complete.");
            return RetVal;
        }

    public int WriteBIOS(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
        int RetVal = -1;
        int j = 0, Cksum = 0, PacketSize = 64;
        int progress = 0, progress1 = 0;
        byte[] buf = new byte[PacketSize];

        // An intact BIOS is first told to enter its loader with a revision-specific command. The
        // link is then reconnected after 2 s.
        if(FWDownloader.BiosCorrupted == false) {           
            RetVal = SendCommandReceiveResponse((short) 88);
            if (FWDownloader.GetBiosRev4()) {
                RetVal = SendCommandReceiveResponse((short) 0x48);
            } else {
                RetVal = SendCommandReceiveResponse((short) 0x42);
            }
            
            Sleep(2000);
            PCConnect(FWDownloader);
        }
        
        CmdMessages.OutputFWMessage("Please wait...");
        RetVal = SendCommandReceiveResponse((short) 0x42);
        Sleep(8000);
        
        // Each sync byte is followed by an 8 s wait.
        if (FWDownloader.GetBiosRev4()) {
            buf[0] = (byte)0x5A;
            SendData(1, 1, buf, 65000);
            Sleep(8000);

            buf[0] = (byte)0xA5;
            SendData(1, 1, buf, 65000);
            Sleep(8000);
        }
        else {
            buf[0] = (byte)0x55;
            SendData(1, 1, buf, 65000);
            Sleep(8000);

            buf[0] = (byte)0xAA;
            SendData(1, 1, buf, 65000);
            Sleep(8000);
        }

        // StartAddress is sent as 24 bits, high byte first. Any higher bits are dropped.
        buf[0] = (byte) ((StartAddress >> 16) & 0xFF);
        SendData(1, 1, buf, 65000);

        buf[0] = (byte) ((StartAddress >> 8) & 0xFF);
        SendData(1, 1, buf, 65000);

        buf[0] = (byte) (StartAddress & 0xFF);
        SendData(1, 1, buf, 65000);

        long Words = NumBytes / 2;
        if (NumBytes % 2 != 0) {
            Words++;
        }

        buf[0] = (byte) ((Words >> 16) & 0xFF);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words >> 8) & 0xFF);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) (Words & 0xFF);
        SendData(1, 1, buf, 65000);
        
        ReceiveData(buf, 1);

        for (int i = 0; i < NumBytes;) {
            buf[j] = Buf[i];
            Cksum += (buf[j] & 0xFF);
            i++;
            j++;
            if ((i % PacketSize == 0) || (i == NumBytes)) {
                while (i % PacketSize != 0) {
                    buf[j] = 0;
                    i++;
                    j++;
                }

                SendBulkData(buf, PacketSize);

                buf[0] = (byte) ((Cksum >> 8) & 0xFF);
                SendData(1, 1, buf, 65000);

                buf[0] = (byte) (Cksum & 0xFF);
                SendData(1, 1, buf, 65000);

                Cksum = 0;
                j = 0;

                if(progress1 == 100)
                            CmdMessages.OutputFWMessage("Please wait...");
                if (ReceiveData(buf, 1)) {
                    if (buf[0] == 0) {
                        ReceiveData(buf, 1);
                        RetVal = 1;
                    }
                    // Progress is reported only after a packet has been acknowledged.
                    progress = (int)(((float)i / (float)NumBytes) * 100.0f);
                    
                    if(progress1 != progress) {
                        progress1 = progress;
                        String msg = "Updating BIOS..." + String.valueOf(progress)+ "%";
                        CmdMessages.OutputFWMessage(msg);
                    }    
                }
             }
        }
        
        Sleep(12000);
        CmdMessages.OutputProgressMessage("Bios download is complete.");
        
        return RetVal;
    }

    public int WriteOS(PM3FirmwareDownloader FWDownloader, long StartAddress, int NumBytes, byte[] Buf) throws PM3Exceptions {
        int RetVal = -1;

        // PacketSize equals NumBytes, so the whole image goes out in one SendBulkData. The padding
        // loop below never runs.
        int j = 0, Cksum = 0, PacketSize = NumBytes, temp = 0, temp1 = 0;
        int progress = 0, progress1 = 0;
        byte[] buf = new byte[64];

        RetVal = SendCommandReceiveResponse((short) 88);
        RetVal = SendCommandReceiveResponse((short) 0x23);
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        if (FWDownloader.GetBiosRev4()) {
            buf[0] = (byte)0x5A;
            SendData(1, 1, buf, 65000);
            buf[0] = (byte)0xA5;
            SendData(1, 1, buf, 65000);
        }
        else {
            buf[0] = (byte)0x55;
            SendData(1, 1, buf, 65000);
            buf[0] = (byte)0xAA;
            SendData(1, 1, buf, 65000);
        }
        
        long Words = NumBytes / 2;
        if (NumBytes % 2 != 0) {
            Words++;
        }      
        
        buf[0] = (byte) ((Words >> 16) & 0xFF);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) ((Words >> 8) & 0xFF);
        SendData(1, 1, buf, 65000);
        buf[0] = (byte) (Words & 0xFF);
        SendData(1, 1, buf, 65000);

        ReceiveData(buf, 1);

        for (int i = 0; i < NumBytes;) {          
            // The checksum sums big-endian 16-bit words, so 0x12, 0x34 adds 0x1234. A trailing odd
            // byte is not counted.
            if (i%2 != 0){

                temp = ((Buf[i-1] << 8));
                temp1 = (Buf[i] & 0xFF);
                temp += temp1;
                Cksum += temp;
            }
            i++;
            progress = (int)(((float)i / (float)NumBytes) * 100.0f);

            if(progress1 != progress) {
                progress1 = progress;
                String msg = "Updating OS..." + String.valueOf(progress)+ "%";
                if (progress1 %33 == 0) { // progress is reported only at multiples of 33 percent
                    CmdMessages.OutputFWMessage(msg);
                }
            }
            if ((i % PacketSize == 0) || (i == NumBytes)) {
                while (i % PacketSize != 0) {
                    Buf[i] = 0;
                    i++;
                }
                SendBulkData(Buf, PacketSize);
                // Only the low 16 bits of the checksum are sent.
                buf[0] = (byte) ((Cksum >> 8) & 0xFF);
                SendData(1, 1, buf, 65000);
                buf[0] = (byte) (Cksum & 0xFF);
                SendData(1, 1, buf, 65000);
                Cksum = 0;
                j = 0;
                CmdMessages.OutputFWMessage("Please wait...");
                if (ReceiveData(buf, 1)) {
                    if (buf[0] == 0) {
                        ReceiveData(buf, 1);
                        RetVal = 1;
                     }
                }
            }
        }
        
        Sleep(12000);
        
        CmdMessages.OutputProgressMessage("OS download is complete.");
        return RetVal;
    }

    
}
