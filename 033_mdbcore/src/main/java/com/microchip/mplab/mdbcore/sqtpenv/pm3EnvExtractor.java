/*
 * Parses a PM3 environment file, a fixed binary layout of name, path, memory, voltage, ICSP and
 * SQTP settings, into EnvStructure and its nested option classes. loadPM3file reads every field in
 * file order with one RandomAccessFile, so its reads, skips and buffer sizes fix the offsets.
 * getDeviceNameUsingPM3file seeks straight to the device-name offset that this layout gives.
 * setType must be called first, because only LOAD rejects a file made for another device and
 * publishes the SQTP path in SharedData.
 */
package com.microchip.mplab.mdbcore.sqtpenv;

import com.microchip.mplab.mdbcore.common.SharedData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class pm3EnvExtractor {

    /**
     * Replaced by loadPM3file before the device check, so after a false return it holds only what
     * was read so far, with version, the option objects and the checksum type still null.
     */
    EnvStructure eStruct = null;
    SharedData sharedData;
    /**
     * Null until setType is called; any mode other than LOAD skips both the device rejection and
     * the SQTP path publication in loadPM3file.
     */
    private BROWSE_TYPE type = null;

    public enum BROWSE_TYPE {

        VIEW,
        COPY,
        UPDATE,
        DELETE,
        LOAD
    };

    /**
     * Filled by loadPM3file field by field, though miscFiles, SelectBootFlashMem and Features are
     * not set there.
     */
    public class EnvStructure {

        long MagicKey; /*0-3*/
        public Version version; /*4-7*/
        char[] Tag = new char[40];
        public byte[] Description = new byte[510];
        byte[] ProcID = new byte[2];
        public char[] deviceName = new char[50];
        byte source;
        byte reserved;
        public byte[] binFileName = new byte[510];
        byte[] miscFile1 = new byte[510];
        byte[] miscFile2 = new byte[510];
        byte[] miscFile3 = new byte[510];
        byte[] miscFile4 = new byte[510];
        byte[] miscFile5 = new byte[510];
        byte[] miscFile6 = new byte[510];
        byte[] miscFile7 = new byte[510];
        byte[] miscFile8 = new byte[510];
        byte[] miscFile9 = new byte[510];
        byte[] miscFile10 = new byte[510];
        char[][] miscFiles = new char[10][255]; /*miscFile1 through miscFile10.*/
        public long deviceChecksum;
        public MemoryOptions memOptions;
        public Voltages voltages;
        public ICSPoptions icsp;
        public PM3Options pm3Options;
        public SQTPOptions sqtp;
        public checksumType chkSumType;
    }

    public class Version {

        byte major;
        byte minor;
        byte revision;
        byte pad;
    }

    public class MemoryOptions {

        public boolean RangeSet;
        public int RangeStartAddrs;
        public int RangeSize;
        public boolean SelectPgmMemory;
        public boolean SelectConfigs;
        public boolean SelectId;
        public boolean SelectEEPROM;
        public boolean SelectCalData;
        public boolean EraseAllB4Pgm;
        public boolean PreserveEEPROM;
        public boolean SelectFlashMem;
        public boolean SelectBootFlashMem;
        public boolean[] Features = new boolean[7];
    }

    public class Voltages {

        public byte Vdd_Min;
        public byte Vdd_Max;
        public byte Vdd_Nom;
        public byte Vdd_App;
        public byte Vpp;
    }

    public class ICSPoptions {

        public boolean LowVoltageProgramming;
        public boolean Pm3Powered;
        public boolean HighVoltageOnMCLR;
        public boolean nHighVoltageOnMCLR;
        public boolean newEnv;
        byte[] futures = new byte[8];
    }

    public class PM3Options {

        boolean safeMode;
        byte[] futures = new byte[10];
    }

    public class SQTPOptions {

        public boolean useSQTP;
        byte align;
        public byte[] SQTPfileName = new byte[510];
        char[] futures = new char[521];
    }

    public class checksumType {

        byte[] type = new byte[2];
        public long value;
    }

    public EnvStructure getEnvStructure() {
        return eStruct;
    }

    /*returns only the device name stored in the PM3 environment file*/
    public String getDeviceNameUsingPM3file(String path) throws FileNotFoundException, IOException {
        File pm3File = null;
        if (path.contains(";")) {
            pm3File = new File(path.split(";")[0]);
        } else {
            pm3File = new File(path);
        }

        RandomAccessFile pm3 = new RandomAccessFile(pm3File, "rw");
        // 560 is where loadPM3file reaches the device name: 4 magic + 4 version + 40 tag + 510
        // description + 2 ProcID bytes.
        pm3.seek(560);
        byte[] deviceName = new byte[100];
        pm3.read(deviceName);
        pm3.close();
        // Decoded with the platform default charset and not trimmed, so the zero bytes of the name
        // and its padding stay in the string; loadPM3file decodes the same bytes as UTF-16LE
        // instead.
        return new String(deviceName);
    }

    /**
     * Returns true once every field is read, and false when LOAD mode finds another device or
     * building the SQTP path throws. The sub-objects are attached to eStruct only at the end.
     */
    public boolean loadPM3file(String path) throws FileNotFoundException, IOException {
        File pm3File = null;
        // Only the text before the first ';' is opened, so a "source;destination" pair reads the
        // source file.
        if (path.contains(";")) {
            pm3File = new File(path.split(";")[0]);
        } else {
            pm3File = new File(path);
        }

        RandomAccessFile pm3 = new RandomAccessFile(pm3File, "rw");
        pm3.seek(0); /*goes to start of file*/
        eStruct = new EnvStructure();
        Version version = new Version();
        MemoryOptions memOptions = new MemoryOptions();
        Voltages voltages = new Voltages();
        SQTPOptions sqtp = new SQTPOptions();
        ICSPoptions icsp = new ICSPoptions();
        PM3Options pm3Options = new PM3Options();
        checksumType chkSumType = new checksumType();
        /*start reading the file based on below address*/
        eStruct.MagicKey = pm3.readInt(); /*reading Magic*/
        // The read order is major, minor, pad, revision, so the third stored byte lands in pad and
        // the fourth in revision.
        version.major = pm3.readByte();
        version.minor = pm3.readByte();
        version.pad = pm3.readByte();
        version.revision = pm3.readByte();
        byte[] be = new byte[40];
        pm3.read(be);
        eStruct.Tag = new String(be).toCharArray();
        /*reading Tag*/
        byte[] desc = new byte[510];
        pm3.read(desc);
        String p = "";
        // Keeps only bytes above zero; Java bytes are signed, so zero bytes and any byte of 0x80
        // or above are dropped, e.g. 'A',0,'B',0 becomes "AB".
        for (int b = 0; b < 510; b++) {
            if (desc[b] > 0) {
                p = p.concat(new Character((char) desc[b]).toString());
            }
        }
        desc = p.getBytes();
        /*reading Description*/
        eStruct.Description = desc;
        long tx = pm3.getFilePointer();
        pm3.read(eStruct.ProcID);
        byte[] deviceName = new byte[100];
        /*reading device name*/
        pm3.read(deviceName);
        eStruct.deviceName = new String(deviceName).toCharArray();

        sharedData = SharedData.getSingletonObject();
        String dev = sharedData.getAssemblySession().GetDeviceName();
        byte[] nm = new byte[100];
        // Builds the session name in the file's 100-byte, zero-padded UTF-16LE form; an ASCII name
        // of n characters copies 2n bytes, so the name must fit in 50 characters.
        System.arraycopy(dev.getBytes("UTF-16LE"), 0, nm, 0, dev.getBytes().length * 2);
        boolean res = Arrays.equals(deviceName, nm);
        String devinEnv = new String(deviceName, "UTF-16LE");
        devinEnv = devinEnv.trim();
        // Rejection needs LOAD mode, a byte mismatch and a case-insensitive mismatch of the
        // trimmed name, so "pic16f877" in the file still loads into a "PIC16F877" session.
        if (!res && type == type.LOAD && !dev.equalsIgnoreCase(devinEnv)) {
            pm3.close();
            return false;
        }
        eStruct.source = pm3.readByte();  /*reading source*/
        eStruct.reserved = pm3.readByte();  /*reading resereved*/

        // binFileName keeps its raw 510 bytes, while each misc path is compacted by setBytes.
        pm3.read(eStruct.binFileName);  /*reading binary file path*/
        pm3.read(eStruct.miscFile1); /*reading MiscFile1 path*/
        eStruct.miscFile1 = setBytes(eStruct.miscFile1);
        pm3.read(eStruct.miscFile2); /*reading MiscFile2 path*/
        eStruct.miscFile2 = setBytes(eStruct.miscFile2);
        pm3.read(eStruct.miscFile3); /*reading MiscFile3 path*/
        eStruct.miscFile3 = setBytes(eStruct.miscFile3);
        pm3.read(eStruct.miscFile4); /*reading MiscFile4 path*/
        eStruct.miscFile4 = setBytes(eStruct.miscFile4);
        pm3.read(eStruct.miscFile5); /*reading MiscFile5 path*/
        eStruct.miscFile5 = setBytes(eStruct.miscFile5);
        pm3.read(eStruct.miscFile6); /*reading MiscFile6 path*/
        eStruct.miscFile6 = setBytes(eStruct.miscFile6);
        pm3.read(eStruct.miscFile7); /*reading MiscFile7 path*/
        eStruct.miscFile7 = setBytes(eStruct.miscFile7);
        pm3.read(eStruct.miscFile8); /*reading MiscFile8 path*/
        eStruct.miscFile8 = setBytes(eStruct.miscFile8);
        pm3.read(eStruct.miscFile9); /*reading MiscFile9 path*/
        eStruct.miscFile9 = setBytes(eStruct.miscFile9);
        pm3.read(eStruct.miscFile10); /*reading MiscFile10 path*/
        eStruct.miscFile10 = setBytes(eStruct.miscFile10);
        /*reading miscFiles*/
        eStruct.deviceChecksum = pm3.readInt(); /*reading deviceChecksum*/
        /*reading MemoryOptions*/
        memOptions.RangeSet = pm3.readBoolean();
        memOptions.RangeStartAddrs = pm3.readInt();
        memOptions.RangeSize = pm3.readInt();
        memOptions.SelectPgmMemory = pm3.readBoolean();
        memOptions.SelectConfigs = pm3.readBoolean();
        memOptions.SelectId = pm3.readBoolean();
        memOptions.SelectEEPROM = pm3.readBoolean();
        memOptions.SelectCalData = pm3.readBoolean();
        memOptions.EraseAllB4Pgm = pm3.readBoolean();
        memOptions.PreserveEEPROM = pm3.readBoolean();
        memOptions.SelectFlashMem = pm3.readBoolean();
        // The boot-flash flag is read past rather than stored, and then 7 padding bytes are
        // skipped.
        pm3.readBoolean();/*skipping SelectBootFlashMem*/
        pm3.seek(pm3.getFilePointer() + 7);/*pad of 7*/
        /*MemoryOptions memory alignment*/
        /*Voltage information*/
        tx = pm3.getFilePointer();
        voltages.Vdd_Min = pm3.readByte();
        voltages.Vdd_Max = pm3.readByte();
        voltages.Vdd_Nom = pm3.readByte();
        voltages.Vdd_App = pm3.readByte();
        voltages.Vpp = pm3.readByte();
        /*ICSPoptions*/
        icsp.LowVoltageProgramming = pm3.readBoolean();
        icsp.Pm3Powered = pm3.readBoolean();
        icsp.HighVoltageOnMCLR = pm3.readBoolean();
        icsp.nHighVoltageOnMCLR = pm3.readBoolean();
        icsp.newEnv = pm3.readBoolean();
        pm3.seek(pm3.getFilePointer() + 4);
        tx = pm3.getFilePointer();
        pm3Options.safeMode = pm3.readBoolean();
        pm3.read(pm3Options.futures);
        /*reading SQTP options*/
        tx = pm3.getFilePointer();
        sqtp.useSQTP = pm3.readBoolean();
        sqtp.align = pm3.readByte();
        tx = pm3.getFilePointer();
        byte[] sqtpFile = new byte[255];
        // Only 255 bytes are read; when SQTP is enabled they fill the first half of the 510-byte
        // SQTPfileName.
        pm3.read(sqtpFile);

        if (sqtp.useSQTP) {
            try {
                System.arraycopy(sqtpFile, 0, sqtp.SQTPfileName, 0, sqtpFile.length);
                String numFile = new String(sqtpFile, "UTF-16LE");
                numFile = numFile.trim();
                String ext = ".NUM";
                if (numFile.contains(".num")) {
                    ext = ".num";
                }
                // Cuts the name after the last extension. ".num" is used only if it is present, so
                // a name ending ".Num" or lacking an extension makes lastIndexOf return -1;
                // substring then throws and the method returns false through the catch.
                numFile = numFile.substring(0, numFile.lastIndexOf(ext)).concat(ext);
                numFile = numFile.replace("\\", "");

                String pa = null;
                if (!path.contains(";")) {
                    // Without a copy pair, the NUM file is taken from the environment file's own
                    // directory.
                    pa = (pm3File.getAbsolutePath()).substring(0, pm3File.getAbsolutePath().lastIndexOf(System.getProperty("file.separator"))).concat(System.getProperty("file.separator") + numFile);
                } /*path holds source;destination when copying*/ else {
                    // With a copy pair, the source directory plus the NUM name is published as the
                    // copy path, and the destination directory plus the same name becomes pa; both
                    // use forward slashes.
                    String copyofsqtp = path.split(";")[0];
                    copyofsqtp = copyofsqtp.replace("\\", "/");
                    copyofsqtp = copyofsqtp.substring(0, copyofsqtp.lastIndexOf("/") + 1).concat(numFile);
                    sharedData = SharedData.getSingletonObject();
                    sharedData.setCopySQTPPath(copyofsqtp);
                    pa = path.split(";")[1];
                    pa = pa.replace("\\", "/");
                    pa = pa.substring(0, pa.lastIndexOf("/") + 1);
                    pa = pa.concat(numFile);
                }
                if (type == BROWSE_TYPE.LOAD) {
                    sharedData = SharedData.getSingletonObject();
                    sharedData.setSQTPPath(pa);
                }
            } catch (Exception ex) {
                System.out.println("IPE:Failed to load SQTP from environment");
                return false;
            }
        }
        pm3.seek(pm3.getFilePointer() + 264);
        tx = pm3.getFilePointer();
        pm3.read(chkSumType.type);
        chkSumType.value = pm3.readInt();
        pm3.close();
        eStruct.version = version;
        eStruct.memOptions = memOptions;
        eStruct.voltages = voltages;
        eStruct.sqtp = sqtp;
        eStruct.pm3Options = pm3Options;
        eStruct.icsp = icsp;
        eStruct.chkSumType = chkSumType;
        return true;
    }

    void setType(BROWSE_TYPE browseType) {
        type = browseType;
    }

    /**
     * Compacts a buffer the same way as the description: bytes above zero are kept and re-encoded
     * in the platform charset. The input must hold at least 510 bytes.
     */
    private byte[] setBytes(byte[] data) {
        String p = "";
        for (int b = 0; b < 510; b++) {
            if (data[b] > 0) {
                p = p.concat(new java.lang.Character((char) data[b]).toString());
            }
        }
        data = p.getBytes();
        return data;
    }
}
