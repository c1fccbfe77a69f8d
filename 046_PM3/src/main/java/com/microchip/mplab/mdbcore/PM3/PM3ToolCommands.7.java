package com.microchip.mplab.mdbcore.PM3;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.openide.util.Exceptions;

public class PM3ToolCommands implements PM3ToolCommandInterface {

    /**
     * 0xFFFF is the "no handle" value, the same one NavigatePM3Card and MMCFindFile return for not
     * found.
     */
    private int DirHandle = 0xFFFF;
    private int ATTR_NORMAL_FILE = 0x20;  // Normal file attribute
    private int ATTR_DIRECTORY = 0x10;  // Sub-directory attribute
    /**
     * Sizes MMCFILEDESCRIPTOR.Name. A received entry longer than 12 + 300 bytes does not fit.
     */
    private int PROGRAMMER_MAX_FILENAME_CHARACTERS = 300;
    private ArrayList fileNames = new ArrayList<>();
    private MMCFILEDESCRIPTOR fdes;

    public class FILEDESLINK {

        MMCFILEDESCRIPTOR FilDes;
        FILEDESLINK Next;
    }

    public class MMCFILEDESCRIPTOR {

        byte[] FileHandle = new byte[2];
        byte[] Attributes = new byte[2];
        byte[] DateModified = new byte[2];
        byte[] TimeModified = new byte[2];
        byte[] Size = new byte[4];
        byte[] Name = new byte[PROGRAMMER_MAX_FILENAME_CHARACTERS];
    }

    public String GetPM3Environment(String Path, boolean delete) throws PM3Exceptions {
        String retPath = "";
        boolean RetVal = false;
        List FilesBuf = new ArrayList();

        for (int i = 0; i < 15; i++){
            FilesBuf.add(new BUFFERANDLEN());
        }
        File pFile = new File(System.getProperty("user.home"));
        String[] FileList = new String[15];
        byte[] TempDir = new byte[PROGRAMMER_MAX_FILENAME_CHARACTERS];
        int FileHandle;

        int FileCount = 0;
        BUFFERANDLEN pl = null;
        if ((FileHandle = NavigatePM3Card(Path)) != 0xFFFF && OperationError == 0) {
            pl = (BUFFERANDLEN) FilesBuf.get(0);

            long FilesBufLen = 0;
            // The local directory is named after the last path segment with ".pm3" removed, e.g.
            // "envs/Foo.pm3" gives user.home + "/Foo". replace removes every ".pm3" in the
            // segment, not only the suffix.
            String pathEnv = System.getProperty("user.home") + "/" + Path.substring(Path.lastIndexOf("/") + 1);
            pathEnv = pathEnv.replace(".pm3", "");
            String pm3File = Path.substring(Path.lastIndexOf("/") + 1);
            //Create temporary environment directory
            File envDir = new File(pathEnv);
            envDir.mkdir();
            // File.deleteOnExit only succeeds on an empty directory, so the directory survives JVM
            // exit while it still holds the copied files.
            envDir.deleteOnExit();
            pl.Buffer = MMCGetFile(FileHandle, FilesBufLen);
            pl.Buffer = swapBytes(pl.Buffer);

            RandomAccessFile pm3 = null;
            try {
                pm3 = new RandomAccessFile(pathEnv + "/" + pm3File, "rw");
                retPath = pathEnv + "/" + pm3File;
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
            try {
                pm3.write(pl.Buffer);
                // The primary file name sits at byte 661 as a 510-byte UTF-16 field. The ten reads
                // that follow continue from there, at 1171, 1681 and so on, and the eleventh field
                // ends at 6271.
                pm3.seek(661);

                byte[] binFile = new byte[510];
                pm3.read(binFile);
                // The field is decoded after swapBytes, so these offsets apply to the swapped
                // buffer. trim() also strips the trailing NUL padding, since it removes every char
                // up to U+0020.
                String bFile = new String(binFile, "UTF-16").trim();

                // This keeps the text up to three characters past the last '.', for example
                // "prog.hex" followed by leftover text becomes "prog.hex". With no '.',
                // lastIndexOf gives -1 and only the first three characters remain.
                bFile = bFile.substring(0, bFile.lastIndexOf(".") + 4);

                FileCount++;
                // FileList is filled from index 1, and slot 0 stays unused. At most 1 + 10 + 1 =
                // 12 names are stored, which fits the 15 slots.
                FileList[FileCount] = bFile;

                for (int files = 0; files < 10; files++) {
                    byte[] misc = new byte[510];
                    pm3.read(misc);
                    String miscFile = new String(misc, "UTF-16").trim();
                    // An empty field marks an unused slot and adds no name.
                    if (miscFile.compareToIgnoreCase("") != 0) {
                        miscFile = miscFile.substring(0, miscFile.lastIndexOf(".") + 4);

                        FileCount++;
                        FileList[FileCount] = miscFile;
                    }
                }

                // sqtp file
                byte[] sqtp = new byte[510];
                // The SQTP name field has its own fixed offset, separate from the sequential slots
                // above.
                pm3.seek(6327);
                pm3.read(sqtp);
                String sqtpFile = new String(sqtp, "UTF-16").trim();
                if (sqtpFile.compareToIgnoreCase("") != 0) {
                    sqtpFile = sqtpFile.substring(0, sqtpFile.lastIndexOf(".") + 4);

                    FileCount++;
                    FileList[FileCount] = sqtpFile;
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            try {
                pm3.close();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }

            if (pl.Buffer != null && OperationError == 0) {
                // Go through the other files
                int i;
                for (i = 1; i <= FileCount; i++) {
                    // Names in FileList come from the card's environment file. A name that would
                    // land outside envDir is reported and skipped, never written.
                    if (!isWithinDirectory(envDir, new File(pathEnv + "/" + FileList[i]))) {
                        System.out.println("Invalid file name " + FileList[i] + " in environment file.");
                        continue;
                    }
                    // MMCFindFile returns 0xFFFF when the name is not on the card, and such a file
                    // is skipped without a message.
                    if ((FileHandle = MMCFindFile(FileList[i])) != 0xFFFF) {
                        pl.Buffer = MMCGetFile(FileHandle, 0);

                        RandomAccessFile bin = null;
                        try {
                            bin = new RandomAccessFile(pathEnv + "/" + FileList[i], "rw");
                        } catch (FileNotFoundException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                        try {
                            bin.write(swapBytes(pl.Buffer));
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }

                        try {
                            bin.close();
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }

                        // The first card error ends the copy loop, and the remaining names are not
                        // fetched.
                        if (OperationError != 0) {
                            System.out.println("Error reading file from PM3 SD Card");
                            break;
                        }

                    }
                }
                if (i == FileCount) {
                    String tempDir = new String(TempDir);

                    if (CreateDirectory(TempDir)) {
                        for (i = 0; i < FileCount; i++) { // Copy environment files to temp directory.
                            tempDir = tempDir.concat("/").concat(new String(FileList[i]));

                            if ((pFile = new File(tempDir)) == null) {
                                System.out.println("Error copying file " + FileList[i] + " to temporary directory.");
                                break;
                            }

                            RandomAccessFile xp = null;
                            BUFFERANDLEN siz1 = (BUFFERANDLEN) FilesBuf.get(i);
                            try {
                                xp = new RandomAccessFile(pFile, "rw");
                            } catch (FileNotFoundException ex) {
                                Exceptions.printStackTrace(ex);
                            }
                            try {
                                xp.write(siz1.Buffer);
                            } catch (IOException ex) {
                               Exceptions.printStackTrace(ex);
                            }
                            try {
                                xp.close();
                            } catch (IOException ex) {
                              Exceptions.printStackTrace(ex);
                            }
                        }
                        if (i == FileCount) { // All copies successful?
                            RetVal = true;
                        } else {
                            System.out.println("Error Creating temporary environment directory.");
                        }
                    }
                }
            } else {
                System.out.println("Could not read environment file on PM3 card.");
            }

            // Each list slot is replaced with null here, so FilesBuf holds no buffers after this
            // point.
            for (int i = 0; i < 15; i++) {

                BUFFERANDLEN obj = (BUFFERANDLEN) FilesBuf.get(i);

                if (obj.Buffer != null) {
                    obj.Buffer = null;
                }
                FilesBuf.set(i, obj.Buffer);
            }
        } else {
            System.out.println("Error retrieving file" + Path);
        }

        // The result is "localPath;cardPath". localPath is empty when navigation failed or the
        // local file could not be opened, giving ";" + Path.
        return retPath.concat(";").concat(Path);
    }

    /**
     * Canonical forms resolve "..", "." and symbolic links before the prefix test, so a name such
     * as "../x" is rejected. The base directory itself is rejected too, and any IOException counts
     * as outside.
     */
    private static boolean isWithinDirectory(File baseDir, File target) {
        try {
            java.nio.file.Path base = baseDir.getCanonicalFile().toPath();
            java.nio.file.Path child = target.getCanonicalFile().toPath();
            return child.startsWith(base) && !child.equals(base);
        } catch (IOException ex) {
            return false;
        }
    }

    public boolean DeletePM3SDcardFile(String Path) throws PM3Exceptions, UnsupportedEncodingException {
        boolean RetVal = false;
        // Takes the part between the last '/' and the last '.', e.g. "dir/Foo.pm3" gives "Foo".
        // This name is later looked up as the environment directory.
        String EnvFileName = Path.substring(Path.lastIndexOf("/") + 1, Path.lastIndexOf("."));

        List FilesBuf = new ArrayList();
        MMCFILEDESCRIPTOR MFD = new MMCFILEDESCRIPTOR();

        for (int i = 0; i < 15; i++){
            BUFFERANDLEN buff = new BUFFERANDLEN();
            FilesBuf.add(buff);
        }

        String[] FileList = new String[15];
        int FileCount = 0;
        BUFFERANDLEN pl = null;
        int FileHandle;
        if ((FileHandle = NavigatePM3Card(Path)) != 0xFFFF && OperationError == 0) {
            // Add .pm3 file to the list
            FileCount++;
            FileList[FileCount] = Path.substring(Path.lastIndexOf("/") + 1, Path.length());
            pl = (BUFFERANDLEN) FilesBuf.get(0);
            long FilesBufLen = 0;
            // Get the file
            pl.Buffer = MMCGetFile(FileHandle, FilesBufLen);
            pl.Buffer = swapBytes(pl.Buffer);

            // go through it's file list
            byte[] binFile = new byte[510];
            // The same offset 661 as in GetPM3Environment, read from memory here. Only the .pm3
            // file and this primary file are queued for erasing.
            System.arraycopy(pl.Buffer, 661, binFile, 0, binFile.length);
            String bFile = new String(binFile, "UTF-16").trim();

            bFile = bFile.substring(0, bFile.lastIndexOf(".") + 4);
            FileCount++;
            FileList[FileCount] = bFile;

            if (pl.Buffer != null && OperationError == 0) {
                // Go through the other files

                for (int i = 1; i <= FileCount; i++) {
                    if ((FileHandle = MMCFindFile(FileList[i])) != 0xFFFF) {
                        MMCErase(FileHandle);

                        if (OperationError != 0) {
                            System.out.println("Error erasing file from PM3 SD Card");
                            break;
                        }

                    }
                }
            } else {
                System.out.println("Could not erase environment file on PM3 card.");
            }

            // The filter is three spaces with normal-file attributes.
            MMCSetFilter("   ", ATTR_NORMAL_FILE, 0);

            if (!MMCGetEntry(MFD)) // We are in root directory look for the file
            {
                if (MMCChangeDir(1)) // Change to the environment directory.
                {
                    int Handle = 0xFFFF;
                    if ((Handle = MMCFindFile(EnvFileName)) != 0xFFFF) // Find the env file
                    {
                        // RetVal becomes true only when erasing the environment directory entry
                        // reports code 0. Erasing the listed files does not affect it.
                        if (MMCErase(Handle) == 0) {
                            RetVal = true;		// erased env file

                        }
                    }
                }
            }

            for (int i = 0; i < 15; i++) {
                BUFFERANDLEN obj = (BUFFERANDLEN) FilesBuf.get(i);
                if (obj.Buffer != null) {
                    obj.Buffer = null;
                }
                FilesBuf.set(i, obj.Buffer);
            }
        } else {
            System.out.println("Error deleting file" + Path);
        }

        return RetVal;
    }

    /**
     * Returns 238 when OperationError was already set, so the handle was never sent. Otherwise it
     * returns the GetMMCResponse code, where 0 means success. The handle goes big-endian, e.g.
     * 0x1234 is sent as 0x12, 0x34.
     */
    private int MMCErase(int handle) throws PM3Exceptions {

        int RetVal = 0;
        RetVal = 238;

        byte[] buf = new byte[2];

        try {
            SendCommandReceiveResponse((short) 42); // erase file command
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }

        try {
            Thread.sleep(800);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (OperationError == 0) {
            buf[0] = (byte) ((handle >> 8) & 0xFF);
            buf[1] = (byte) (handle & 0xFF);
            Send(buf, 2);
            RetVal = GetMMCResponse();
        }

        return RetVal;
    }

    /**
     * Sends command 46 with the file handle, then command 48. The value returned is the response
     * to 48, which overwrites the first response.
     */
    public int MMCUpdateSQTPFile(String path) throws PM3Exceptions {

        int RetVal = 0;
        RetVal = 238;

        byte[] buf = new byte[2];

        int handle = NavigatePM3Card(path);

        try {
            SendCommandReceiveResponse((short) 46); // update SQTP command
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }

        try {
            Thread.sleep(800);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (OperationError == 0) {
            buf[0] = (byte) ((handle >> 8) & 0xFF);
            buf[1] = (byte) (handle & 0xFF);
            Send(buf, 2);
            RetVal = GetMMCResponse();
        }

        try {
            Thread.sleep(800);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }

        try {
            SendCommandReceiveResponse((short) 48);
        } catch (PM3Exceptions ex) {
            Exceptions.printStackTrace(ex);
        }
        RetVal = GetMMCResponse();

        return RetVal;
    }

    /**
     * The Type and pOrigFileDesLink arguments are overwritten, so callers cannot choose them. The
     * method returns the shared fileNames list, which is cleared first and reused on each call, or
     * null when no entry was read.
     */
    public ArrayList MMCGetAllEntries(FILEDESLINK pOrigFileDesLink, String Filter, int Type) throws PM3Exceptions {
        int Count = 0;
        int Status = 0;

        Type = ATTR_NORMAL_FILE | ATTR_DIRECTORY;
        // We look for normal files and directories.

        pOrigFileDesLink = new FILEDESLINK();

        FILEDESLINK pFileDesLink = pOrigFileDesLink;

        if (OperationError == 0) {

            try {
                Status = MMCGetStatus();
            } catch (PM3Exceptions ex) {
                Exceptions.printStackTrace(ex);
            }
            // The card must have status bit 0 set and bits 3 and 4 clear. Otherwise 0x22 is
            // recorded and nothing is listed.
            if (((Status & 0x0001) == 0) || ((Status & 0x0008) != 0) || ((Status & 0x0010) != 0)) {
                OperationError = 0x22;
            }

            if (OperationError == 0) {

                MMCSetFilter(Filter, Type, 0);

                fileNames.clear();
                while (MMCGetEntry(pFileDesLink.FilDes)) {

                    pFileDesLink.FilDes = getupdatetd();

                    pFileDesLink.Next = new FILEDESLINK();

                    pFileDesLink = pFileDesLink.Next;
                    Count++;
                }

                pFileDesLink = pOrigFileDesLink;
            }
        }

        if (Count > 0) {
            return fileNames;
        } else {
            return null;
        }

    }

    /**
     * The frame is 9 bytes: the 16-bit handle big-endian, then the first three filter bytes each
     * preceded by a zero byte, then the type. Filter must encode to at least three bytes in the
     * platform charset.
     */
    public void MMCSetFilter(String Filter, int Type, int Handle) throws PM3Exceptions {
        if (OperationError == 0) {
            SendCommandReceiveResponse((short) 35); // set filter command
            if (OperationError == 0) {
                byte[] m_TransmitBuf = new byte[9];
                m_TransmitBuf[0] = (byte) ((Handle >> 8) & 0xFF);
                m_TransmitBuf[1] = (byte) (Handle & 0xFF);
                m_TransmitBuf[2] = (byte) (0);
                m_TransmitBuf[3] = (Filter.getBytes()[0]);
                m_TransmitBuf[4] = (byte) (0);
                m_TransmitBuf[5] = (Filter.getBytes()[1]);
                m_TransmitBuf[6] = (byte) (0);
                m_TransmitBuf[7] = (Filter.getBytes()[2]);
                m_TransmitBuf[8] = (byte) Type;

                try {
                    Thread.sleep(800);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }

                Send(m_TransmitBuf, 9);
                GetMMCResponse();
            }
        }
    }

    /**
     * The reply carries a 2-byte big-endian length, then a record (handle 0-1, attributes 2-3,
     * date 4-5, time 6-7, size 8-11, name from 12), then a 2-byte checksum. True means all three
     * reads succeeded. A null argument gets a fresh descriptor, and either way the descriptor is
     * kept in fdes.
     */
    public boolean MMCGetEntry(MMCFILEDESCRIPTOR fdesa) throws PM3Exceptions {
        boolean RetVal = false;
        long Checksum=0;
        long RecChecksum = 0;
        byte[] buf = new byte[2];

        SendCommandReceiveResponse((short) 34); // get file entry command
        int Val = 0;
        fdes=fdesa;
        if(fdes==null)
        {
            fdes = new MMCFILEDESCRIPTOR();
        }
        if (OperationError == 0 && GetMMCResponse() == 0) {
            if (OperationError == 0) {
                if(ReceiveData(buf, 2))
                {
                    // For example, bytes 0x01, 0x2C give a length of 300.
                    int RecLen=((buf[0] & 0xFF) << 8) + (buf[1]&0xFF);
                    byte[] dat_buf=new byte[RecLen];
                    if(ReceiveData(dat_buf, RecLen))
                    {
                        System.arraycopy(dat_buf, 0, fdes.FileHandle, 0,2);
                        System.arraycopy(dat_buf, 2, fdes.Attributes, 0,2);
                        System.arraycopy(dat_buf, 4, fdes.DateModified, 0,2);
                        System.arraycopy(dat_buf, 6, fdes.TimeModified, 0,2);
                        System.arraycopy(dat_buf, 8, fdes.Size, 0,4);
                        System.arraycopy(dat_buf, 12, fdes.Name, 0,RecLen-12);
                         if(ReceiveData(buf, 2))
                         {
                             Checksum=GetReceivedChecksum(RecLen,dat_buf );
                             int Checksum1 = (buf[0] << 8 & 0xFF) + (buf[1] &0xFF);
                             RetVal=true;
                         }
                         else
                         {
                             RetVal=false;
                         }

                    }
                    else
                    {
                        RetVal=false;
                    }
                }

            }

        }
        return RetVal;

    }

    /**
     * Sums big-endian 16-bit words, e.g. bytes 0x01, 0x02 add 258. An odd trailing byte is
     * ignored, and bytes enter as signed Java values.
     */
    public long GetReceivedChecksum(int BytesReceived, byte[] Buf) {
        int Checksum=0;
        for(int i=0; i<BytesReceived/2; i++)
            {
                int temp=(int)Buf[i*2];
                temp<<=8;
                temp+=Buf[i*2+1];
                Checksum+=temp;
            }
        return Checksum;
    }

    /**
     * True only for response code 13. Code 0 and every other code give false.
     */
    public boolean MMCGetEntry() throws PM3Exceptions {
        boolean RetVal = false;
        SendCommandReceiveResponse((short) 34); // get file entry command
        if (OperationError == 0) {
            int resp = GetMMCResponse();
            if (resp == 0) {
                RetVal = false;
            } else if (resp == 0x0000000D) {
                RetVal = true;
            }
        }
        return RetVal;
    }


    /**
     * Reads bytes until one is not 0xEF. Code 0 returns 0, and codes 11 and 13 are returned as
     * they are. Every other code prints its message, if any, sets OperationError to 0x22 and
     * returns the raw byte.
     */
    protected int GetMMCResponse() throws PM3Exceptions {
        boolean RetVal = false;

        byte[] buf = new byte[1];

        while (ReceiveData(buf, 1)) {
            int val = (int) buf[0];
            val = val & 0xFF;

            // 0xEF bytes are skipped while waiting for the real response code
            if (val == 0xEF) {
                continue;
            } else {
                switch (val) {
                    case 0:
                        return 0;
                    case 1:
                        CmdMessages.OutputMessage(Color.RED, "Internal card erase failed.", false);
                        break;
                    case 2:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card not present.", false);
                        break;
                    case 3:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card not formatted.", false);
                        break;
                    case 4:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card contains an invalid partition.", false);
                        break;
                    case 5:
                        CmdMessages.OutputMessage(Color.RED, "An Error occurred while initializing the MPLAB PM3 Card", false);
                        break;
                    case 6:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card is not initialized.", false);
                        break;
                    case 7:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card bad sector read occurred.", false);
                        break;
                    case 8:
                        CmdMessages.OutputMessage(Color.RED, "Could not write MPLAB PM3 Card sector.", false);
                        break;
                    case 9:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card contains an invalid cluster.", false);
                        break;
                    case 10:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card file not found.", false);
                        break;
                    case 11:
                        return val;
                    case 12:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card file is corrupt.", false);
                        break;
                    case 13:
                        return buf[0];
                    case 14:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card file name is too long. File names, including paths must be no longer than 255 characters.", false);
                        break;
                    case 15:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card file name already exists.", false);
                        break;
                    case 17:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card directoy contains the maximum number of files allowed.", false);
                        break;
                    case 18:
                        CmdMessages.OutputMessage(Color.RED, "No more space is available on MPLAB PM3 Card.", false);
                        break;
                    case 19:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card directory is not empty.", false);
                        break;
                    case 20:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card is too large to format as FAT16.", false);
                        break;
                    case 21:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card temporary mount failed.", false);
                        break;
                    case 22:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card is write protected.", false);
                        break;
                    case 23:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card unlock failed.", false);
                        break;
                    case 24:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card invalid checksum.", false);
                        break;
                    case 25:
                        CmdMessages.OutputMessage(Color.RED, "Environment failed to load.", false);
                        break;
                    case 26:
                        CmdMessages.OutputMessage(Color.RED, "PM3 external RAM full.", false);
                        break;
                    case 27:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card file not opened for write.", false);
                        break;
                    case 28:
                        CmdMessages.OutputMessage(Color.RED, "Invalid MPLAB PM3 Card SQTP file.", false);
                        break;
                    case 29:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card FAT - 32 not supported", false);
                        break;
                    case 32:
                        CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card FAT - 12 not supported", false);
                        break;

                    default:
                        break;

                }
                break;

            }
        }

        // Reached both after an error code and when ReceiveData fails before any code arrives.
        OperationError = 0x22;

        return buf[0];

    }

    public class BUFFERANDLEN {

        byte[] Buffer;
        long Len;
    }
    int OperationError = 0;
    protected PM3MessagesInterface CmdMessages;


    /*
     * Creates a new environment directory on the card.
     * Stores its handle in DirHandle if successful.
     */
    public boolean CreatePM3Environment(String EnvName) throws PM3Exceptions {
        boolean RetVal = false;

        // In order to use the new MMC functions the card must be initialized
        StandardMMCCardConnect();

        // First make sure mass storage device is ready for us

        int Status = MMCGetStatus();//send command and receive status
        if (((Status & 0x0001) == 0) || ((Status & 0x0008) != 0) || ((Status & 0x0010) != 0)) {
            OperationError = 0x22;
            CmdMessages.OutputMessage(Color.RED, "MPLAB PM3 Card is not ready for writing.", false);
        }


        if (OperationError == 0) {
            // Reset MASS storage
            if (MMCReset() != 0) {
                OperationError = 0x22;
            }
        }

        if (OperationError == 0) {
            // UpLoad File name
            // Send name size (including the null byte)

            SendCommandReceiveResponse((short) 41); // create environment command
            if (OperationError == 0) {
                byte[] bb = new byte[1];

                // The count includes the terminator, e.g. "ABC" gives 4. It is stored in one byte,
                // so values above 255 wrap.
                bb[0] = (byte) (EnvName.length()+1);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    Exceptions.printStackTrace(ex);
                }

                Send(bb, 1);
                 try {
                     byte[] e=EnvName.getBytes("UTF-16");
                     byte[] yp=new byte[e.length];
                     // getBytes("UTF-16") starts with a 2-byte byte-order mark, which is dropped
                     // here. For "ABC", e has 8 bytes and yp holds 6 name bytes plus two zero
                     // bytes. The 3*2+2 = 8 bytes sent therefore end with a 16-bit zero
                     // terminator.
                     System.arraycopy(e, 2, yp, 0, e.length-2);
                     SendBulkData(yp,EnvName.length()*2+2);
                } catch (UnsupportedEncodingException ex) {
                    Exceptions.printStackTrace(ex);
                }

                 byte[] g=new byte[2];
                if (GetMMCResponse() == 0) {
                    if (ReceiveData(g, 2) ){
                    // The handle arrives big-endian and is kept in DirHandle only when the
                    // response code is 0.
                    DirHandle = g[0] & 0xFF;
                    DirHandle = (DirHandle << 8) + (g[1] & 0xFF);
                    RetVal = true;
                }
                } else {
                    RetVal = false;
                }
            }
        }
        return RetVal;
    }
}
