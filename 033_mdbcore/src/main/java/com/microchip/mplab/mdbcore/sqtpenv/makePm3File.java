/*
 * Builds two byte images for a programmer environment from the device and tool data handed to the
 * constructor. createFile writes a fixed-layout header record (description, device, file names,
 * checksum, memory range, option flags, voltages and serialization file name), and createBin
 * writes the device memory regions one after another. Both read everything written back into an
 * array from offset zero, close the file and return the array. The Buffy field is shared scratch
 * space: AdjPgmMemByteOrderForSend leaves its packed output there and createBin reads it. PIC32MZ
 * configuration is handled as six 64-byte regions located through the device's region map;
 * setConfigfromEnv stages each slice in configdata before writing it.
 */
package com.microchip.mplab.mdbcore.sqtpenv;

import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.checksum.Checksum;
import com.microchip.mplab.mdbcore.common.SharedData;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class makePm3File {

    private Assembly assembly;
    Properties p = new Properties();
    /**
     * createFile declares its own local int with this value and writes that, not this field.
     */
    long magic = 0xaa55aa55;
    byte major = 0x0;
    private CommonAssemblyData deviceInfo;

    private xPIC picdevicedb;
    byte minor = 0x0;
    byte revision = 0x1;
    /**
     * Cleared and replaced by each initConfigWordsXML call on a PIC device.
     */
    public Vector<ConfigWord> m_Words = null;
    byte pad = 00;
    String tag = "Microchip Programmers Environment";
    /**
     * Must be set before createFile, which encodes it into the 510-byte environment file name
     * slot.
     */
    String envName = null;
    /**
     * Shared output buffer: AdjPgmMemByteOrderForSend stores its reordered array here, and
     * createBin writes from it. Each memory section overwrites it, so its contents are only valid
     * right after the call that set it.
     */
    byte[] Buffy;
    /**
     * Must be set before createFile; the value "PM3" selects the three-voltage layout, and any
     * other value selects the single-voltage layout.
     */
    public String fileType;

    private boolean isSQTPFileSet;
    private String SQTPFileName;

    private ConfigBitsData m_DataConfigBits;

    /**
     * Staging buffer for one 64-byte PIC32MZ region; setConfigfromEnv fills it before each
     * initConfigWordsXML write.
     */
    private byte[] configdata = new byte[64];

    /**
     * Caches the device database and assembly from the shared data, so every later call uses the
     * device that was selected at construction time.
     */
    public makePm3File(CommonAssemblyData commonData) {
        this.deviceInfo = commonData;
        picdevicedb = deviceInfo.getDevice();
        assembly = deviceInfo.getAssembly();
    }

    public byte[] createFile(RandomAccessFile pm3, String desc, String miscFiles, long Sum) throws IOException {

        String[] misc = new String[10];

        // Example: "C:\x\a.hex;b.txt" yields two entries, which the loop reduces to "a.hex" and
        // "b.txt". An empty string yields one empty entry, which produces an all-zero slot.
        misc = miscFiles.split(";");

        for (int i = 0; i < misc.length; i++) {

            if (misc[i].contains("\\")) {
                misc[i] = misc[i].replace("\\", "/");
            }

            misc[i] = misc[i].substring(misc[i].lastIndexOf("/") + 1, misc[i].length());

        }

        int chks;
        int magic = 0xAA55AA55;
        // RandomAccessFile writes ints big-endian, so each reverseBytes before a write puts the
        // value in the file little-endian; the same holds for the shorts and the other ints below.
        magic = Integer.reverseBytes(magic);
        pm3.writeInt(magic);
        pm3.write(major);

        pm3.write(minor);
        pm3.write(revision);
        pm3.write(pad);

        byte[] tagg = new byte[40];
        // The tag uses the platform default charset and is zero-padded to 40 bytes; any text
        // longer than its slot makes arraycopy throw, and the same applies to the 510-byte and
        // 100-byte UTF-16LE slots below.
        System.arraycopy(tag.getBytes(), 0, tagg, 0, tag.getBytes().length);
        pm3.write(tagg);

        byte[] description = new byte[510];
        System.arraycopy(desc.getBytes("UTF-16LE"), 0, description, 0, desc.getBytes("UTF-16LE").length);
        pm3.write(description);

        short procID = (short) picdevicedb.getProcID();

        procID = Short.reverseBytes(procID);

        pm3.getFilePointer();
        pm3.writeShort(procID);

        byte[] deviceName = new byte[100];
        byte[] device = assembly.GetDeviceName().getBytes("UTF-16LE");
        System.arraycopy(device, 0, deviceName, 0, device.length);

        pm3.write(deviceName);

        pm3.write(0);
        pm3.write(0);

        byte[] binFileName = new byte[510];
        System.arraycopy(envName.getBytes("UTF-16LE"), 0, binFileName, 0, envName.getBytes("UTF-16LE").length);
        pm3.write(binFileName);

        // Exactly ten 510-byte slots are written: names beyond the tenth are dropped, and unused
        // slots stay zero.
        for (int miscIndex = 0; miscIndex < 10; miscIndex++) {

            byte[] miscf = new byte[510];
            if (miscIndex < misc.length) {
                System.arraycopy(misc[miscIndex].getBytes("UTF-16LE"), 0, miscf, 0, misc[miscIndex].getBytes("UTF-16LE").length);
            }
            pm3.write(miscf);
        }
        chks = 0;
        Checksum ckSum;
        // Any failure to find or compute the checksum leaves 0 in this field rather than aborting
        // the file.
        try {
            ckSum = assembly.lookup(Checksum.class);
            chks = (int) ckSum.getChecksum(false);
        } catch (Exception d) {

        }

        pm3.writeInt(Integer.reverseBytes(chks));

        int start;
        int endAddrs;

        p = assembly.GetToolProperties();

        if (p == null) {

            p = new Properties();

        }

        // The flag is true for any value other than "auto", but only "manual" selects the manual
        // branch below; every other value falls through to the auto layout.
        pm3.writeBoolean(p.getProperty("AutoSelectMemRanges", "auto").compareTo("auto") != 0);

        if (p.getProperty("AutoSelectMemRanges", "auto").compareTo("manual") == 0) {

            // In manual mode the start and the end are both written with byte reversal, and
            // the end field holds an address. In auto mode the second field holds a length
            // instead, end - 1 - start.
            pm3.writeInt(Integer.reverseBytes(Integer.decode(p.getProperty("memories.programmemory.start", Long.toHexString(deviceInfo.getProgramMemStartAdrs())))));
            endAddrs = (int) Integer.decode(p.getProperty("memories.programmemory.end", Long.toHexString(deviceInfo.getProgMemEndAddrs() - 1)));

            endAddrs = Integer.reverseBytes(endAddrs);

            pm3.writeInt(endAddrs);

        }
        else {

            pm3.writeInt(Integer.reverseBytes((int) deviceInfo.getProgramMemStartAdrs()));

            // Example: start 0 and end 0x8000 give 0x7FFF, which is written as the second field.
            start = (int) (deviceInfo.getProgMemEndAddrs() - 1 - deviceInfo.getProgramMemStartAdrs());

            start = Integer.reverseBytes(start);

            pm3.writeInt(start);

        }

        pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("memories.programmemory", "false")));
        pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("memories.configurationmemory", "false")));
        pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("memories.id", "false")));
        pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("memories.eeprom", "false")));
        pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("memories.calibration", "false")));
        pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("programoptions.eraseb4program", "false")));
        pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("programoptions.preserveeeprom", "false")));
        pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("memories.bootflash", "false")));
        // The boot flash flag is written a second time, but only keeps the property value when the
        // device has boot memory; otherwise this byte is false.
        if (deviceInfo.isBootMem()) {//for bootflash 

            pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("memories.bootflash", "false")));

        }
        else {

            pm3.writeBoolean(false);
        }

        pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("programoptions.donoteraseauxmem", "false")));

        byte[] skipBytes = new byte[6];
        pm3.write(skipBytes);

        pm3.getFilePointer();

        //units are 125mv
        pm3.writeByte((int) (assembly.GetDevice().getVddMinDefaultVoltage() * 1000) / 125);
        // Example: 5.5 V becomes 5500 mV, and 5500 / 125 = 44; fractions of a step are truncated
        // by the integer division.
        pm3.writeByte((int) (assembly.GetDevice().getVddMaxVoltage() * 1000) / 125);

        if (fileType.equals("PM3")) {
            pm3.writeByte(getVolt(p.getProperty("poweroptions.vddnom.value", Float.toString(assembly.GetDevice().getVddDefaultVoltage()))));
            pm3.writeByte(getVolt(p.getProperty("poweroptions.vddapp.value", Float.toString(assembly.GetDevice().getVddDefaultVoltage()))));
            pm3.writeByte(getVolt(p.getProperty("poweroptions.vpp.value", Float.toString(assembly.GetDevice().getVppDefaultVoltage()))));
        }
        else {

            pm3.writeByte(getVolt(p.getProperty("voltagevalue", Float.toString(assembly.GetDevice().getVddDefaultVoltage()))));
            pm3.writeByte(getVolt("0"));
            pm3.writeByte(getVolt("0"));
        }
        // On enhanced midrange parts this byte is false even when low-voltage programming is
        // requested; on other parts it mirrors the property. The three branches together always
        // write exactly one byte.
        if (Boolean.parseBoolean(p.getProperty("programoptions.uselvpprogramming", "false")) && picdevicedb.getSubFamily() == FamilyDefinitions.SubFamily.MidrangeEnh) {
            pm3.writeBoolean(false);
        }
        else if (Boolean.parseBoolean(p.getProperty("programoptions.uselvpprogramming", "false"))) {
            pm3.writeBoolean(true);
        }
        else if (!Boolean.parseBoolean(p.getProperty("programoptions.uselvpprogramming", "false"))) {
            pm3.writeBoolean(false);
        }

        pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("poweroptions.powerenable", "false")));
        pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("programoptions.usehighvoltageonmclr", "false")));

        // On PIC24 this byte is the inverse of the high-voltage-on-MCLR option; on other families
        // it repeats the low-voltage programming option.
        if (picdevicedb.getFamily() == FamilyDefinitions.Family.PIC24) {
            pm3.writeBoolean(!Boolean.parseBoolean(p.getProperty("programoptions.usehighvoltageonmclr", "false")));
        }
        else {
            pm3.writeBoolean(Boolean.parseBoolean(p.getProperty("programoptions.uselvpprogramming", "false")));
        }
        pm3.writeBoolean(true);

        byte[] skipBytes1 = new byte[9];
        pm3.write(skipBytes1);

        byte[] skipBytes2 = new byte[6];
        pm3.write(skipBytes2);

        pm3.writeBoolean(isSQTPFileSet);

        pm3.writeByte(0);

        // The name slot stays all zero unless SetSQTPFileName enabled it; a null name with the
        // flag set would throw here.
        byte[] sqtpFileName = new byte[510];
        if (isSQTPFileSet) {
            System.arraycopy(SQTPFileName.getBytes("UTF-16LE"), 0, sqtpFileName, 0, SQTPFileName.getBytes("UTF-16LE").length);
        }

        pm3.write(sqtpFileName);

        byte[] skipB = new byte[9];
        pm3.write(skipB);

        // writeShort is big-endian, so the bytes written are 0x01 then 0x00.
        pm3.writeShort(256);

        // Puts the low 16 bits of Sum in little-endian order, followed by two zero bytes. Example:
        // 0x1234 shifts to 0x12340000, which reverses to 0x0000341200000000, becomes 0x3412 after
        // >> 32 and 0x34120000 after << 16, and writeInt emits 34 12 00 00.
        Sum = Sum & 0xFFFF;
        Sum = Sum << 16;
        Sum = Long.reverseBytes(Sum);
        Sum = Sum >> 32;
        Sum = Sum << 16;
        pm3.writeInt((int) Sum);

        pm3.writeBoolean(false);

        // Only bytes from offset zero up to the current position are returned, so the record is
        // complete only if writing began at offset zero. The file is closed here, and the caller
        // must not use it afterwards.
        int pointer = (int) pm3.getFilePointer();

        byte[] fullpm3File = new byte[pointer];

        pm3.seek(0);

        pm3.readFully(fullpm3File);

        pm3.close();
        return fullpm3File;

    }

    /**
     * Swaps each adjacent byte pair in place, so the argument array itself is changed and also
     * returned. It needs an even length, because an odd length reads past the end.
     */
    private byte[] swapBytes(byte[] progMem) {
        byte[] byteArray = progMem;
        byte tempByte;

        for (int y = 0; y < byteArray.length; y++, y++) {
            tempByte = byteArray[y];
            byteArray[y] = byteArray[y + 1];
            byteArray[y + 1] = tempByte;
        }
        return byteArray;
    }

    byte[] createBin(RandomAccessFile binfile) throws IOException {

        FamilyDefinitions.Family f = assembly.GetDevice().getFamily();

        if (deviceInfo.isProgramMemory()) {

            byte[] Buffer = null;

            boolean isAddrUnit = false;

            // These families store program words in 8-byte groups that are packed to 6 bytes;
            // other families only swap pairs.
            if ((f == FamilyDefinitions.Family.PIC24) || (f == FamilyDefinitions.Family.DSPIC33)
                    || (f == FamilyDefinitions.Family.DSPIC30)) {
                isAddrUnit = true;

            }

            if (isAddrUnit == true) {
                AdjPgmMemByteOrderForSend(deviceInfo.getProgramMemoryData(), (int) deviceInfo.getPgmTotalMemoryInBytes());

                // AdjPgmMemByteOrderForSend leaves the full-length array in Buffy with the packed
                // data at the front. Three quarters of its length equals the packed size: 16 input
                // bytes give 12.
                Buffer = new byte[Buffy.length / 4 * 3];
                System.arraycopy(Buffy, 0, Buffer, 0, Buffy.length / 4 * 3);
            }
            else {
                Buffy = swapBytes(deviceInfo.getProgramMemoryData());
                Buffer = new byte[Buffy.length];
                System.arraycopy(Buffy, 0, Buffer, 0, Buffy.length);
            }

            binfile.write(Buffer);
        }

        if (deviceInfo.isAuxMem()) {
            Buffy = null;
            AdjPgmMemByteOrderForSend(deviceInfo.getAuxMemData(), (int) deviceInfo.getAuxMemTotalMemoryInBytes());

            byte[] Buffer1 = new byte[Buffy.length / 4 * 3];
            System.arraycopy(Buffy, 0, Buffer1, 0, Buffy.length / 4 * 3);

            binfile.write(Buffer1);
        }

        if (deviceInfo.isBootMem()) {
            Buffy = null;
            Buffy = swapBytes(deviceInfo.getBootMemData());
            binfile.write(Buffy);
        }

        if (deviceInfo.isEEMemory()) {
            Buffy = null;
            byte[] arra = null;
            deviceInfo.getEEmemoryRange();
            arra = deviceInfo.getEEMemoryData();
            String dev = assembly.GetDeviceName();
            // Single-byte EE words, except on SST-named parts and SEE and HCS families, are
            // widened to two bytes with a zero high byte: AB CD becomes 00 AB 00 CD. SST and SEE
            // data are pair-swapped, and everything else is written unchanged.
            if (deviceInfo.getEEBytesPerWord() == 1 && !dev.startsWith("SST") && f != FamilyDefinitions.Family.SEE && f != FamilyDefinitions.Family.HCS) {

                byte[] p = new byte[(int) (deviceInfo.getEETotalMemoryInBytes() * 2)];

                for (int i = 0; i < (p.length / 2); i++) {
                    p[i * 2] = 0;
                    p[(i * 2) + 1] = arra[i];
                }
                Buffy = p;
            }
            else if (dev.startsWith("SST") || f == FamilyDefinitions.Family.SEE) {
                Buffy = swapBytes(arra);
            }
            else {
                Buffy = arra;
            }

            binfile.write(Buffy);
        }

        if (deviceInfo.isFlashData()) {
            Buffy = null;
            byte[] arra = null;
            deviceInfo.getFlashDataRange();
            arra = deviceInfo.getFlashMemoryData();

            // Flash data with one byte per word is widened the same way as EE data, each byte
            // preceded by a zero.
            if (deviceInfo.getFlashBytesPerWord() == 1) {
                byte[] p = new byte[(int) (deviceInfo.getFlashTotalMemInBytes() * 2)];
                for (int i = 0; i < (p.length / 2); i++) {
                    p[i * 2] = 0;
                    p[(i * 2) + 1] = arra[i];
                }
                Buffy = p;
            }
            else {
                Buffy = arra;
            }
            binfile.write(Buffy);
        }

        if (deviceInfo.isUserID()) {

            byte[] Buffer = null;

            Buffy = swapBytes(deviceInfo.getUserIDdata());
            // User ID data of up to 8 bytes is written pair-swapped; larger blocks are repacked
            // from 8 to 6 bytes like PIC24-style program memory.
            if (Buffy.length <= 8) {
                Buffer = new byte[Buffy.length];
                System.arraycopy(Buffy, 0, Buffer, 0, Buffy.length);
            }
            else {
                AdjPgmMemByteOrderForSend(deviceInfo.getUserIDdata(), (int) deviceInfo.getuserIDTotalBytes());

                Buffer = new byte[Buffy.length / 4 * 3];
                System.arraycopy(Buffy, 0, Buffer, 0, Buffy.length / 4 * 3);
            }

            binfile.write(Buffer);
        }


        if ((deviceInfo.isConfigMemory() == true) && (picdevicedb.getSubFamily() != FamilyDefinitions.SubFamily.PIC32MZ)) {
            Buffy = null;
            if (deviceInfo.getBytesPerWord() == 4) {
                Buffy = swapBytes(deviceInfo.getConfigMemoryData());
                // With 4-byte words only the first length / getAddrInc() swapped bytes are
                // written. Example: 16 bytes with an increment of 4 write 4 bytes.
                byte[] dummyByte = new byte[(Buffy.length/deviceInfo.getAddrInc())];
                System.arraycopy(Buffy, 0, dummyByte, 0, dummyByte.length);
                binfile.write(dummyByte);
            }
            else {
                Buffy = swapBytes(deviceInfo.getConfigMemoryData());
                binfile.write(Buffy);
            }
        }
        else if (picdevicedb.getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {

            Buffy = null;
            // PIC32MZ configuration is written as the 384-byte concatenation of its six regions,
            // pair-swapped.
            Buffy = swapBytes(getConfigDataForEnv());
            binfile.write(Buffy);
        }

        int pointer = (int) binfile.getFilePointer();

        byte[] fullBinFile = new byte[pointer];

        binfile.seek(0);

        binfile.readFully(fullBinFile);

        binfile.close();

        return fullBinFile;
    }

    /**
     * Pads a copy by 8 bytes so that the read of offset i + 6 in the last group stays in bounds.
     * In each 8-byte group b0..b7 the output is b0 b1 b2 b6 b4 b5, packed contiguously into Buf.
     * It returns the packed byte count, for example 12 for 16 input bytes.
     */
    public int AdjPgmMemByteOrderForSend(byte[] Buf, int NumBytes) {
        byte Temp;
        int i = 0;
        int BufIndex;

        byte[] NewBuf = new byte[NumBytes + 8];
        System.arraycopy(Buf, 0, NewBuf, 0, NumBytes);
        // pack every 8 input bytes into 6 output bytes, dropping the unused upper bytes
        BufIndex = 0;
        try {
            for (i = 0; i < NumBytes; i += 8) {
                NewBuf[i + 3] = NewBuf[i + 6];
                System.arraycopy(NewBuf, i, Buf, BufIndex, 6);
                BufIndex += 6;        // increment the output buffer count by 6
            }

            // Now swap the bytes of each pair
            for (i = 0; i < NumBytes; i += 2) {
                Temp = Buf[i];
                Buf[i] = Buf[i + 1];
                Buf[i + 1] = Temp;
            }

            Buffy = Buf;
        }
        catch (Exception Ex) {
            int jeff = i;
        }
        return BufIndex;
    }

    public void SetSQTPFileName(boolean setFile, String pathName) {
        isSQTPFileSet = setFile;
        SQTPFileName = pathName;
    }

    /**
     * Converts a decimal volt string to 125 mV steps, for example "3.3" gives 3300 mV and then 26.
     * A non-numeric string throws NumberFormatException.
     */
    private int getVolt(String voltage) {

        float volt = Float.parseFloat(voltage);
        int Volt = (int) (volt * 1000); // volt in mv.
        Volt = Volt / 125;// in 125mv
        // For non-negative values the hex round trip returns the same number.
        return Volt = (int) Long.parseLong(Long.toHexString(Volt), 16);

    }

    protected byte[] getConfigDataForEnv() {
        // Regions are placed at fixed 64-byte offsets 0, 64, 128, 192, 256 and 320, in this order;
        // a region that is not found contributes zeros.
        byte[] totalconfig = new byte[384];

        byte[] dat = initConfigWordsXML("lowerbootaliasaltconfig", true);

        System.arraycopy(dat, 0, totalconfig, 0, dat.length);

        dat = initConfigWordsXML("lowerbootaliasconfig", true);
        System.arraycopy(dat, 0, totalconfig, 64, dat.length);

        dat = initConfigWordsXML("altboot1config", true);
        System.arraycopy(dat, 0, totalconfig, 128, dat.length);

        dat = initConfigWordsXML("boot1config", true);
        System.arraycopy(dat, 0, totalconfig, 192, dat.length);

        dat = initConfigWordsXML("altboot2config", true);
        System.arraycopy(dat, 0, totalconfig, 256, dat.length);

        dat = initConfigWordsXML("boot2config", true);
        System.arraycopy(dat, 0, totalconfig, 320, dat.length);

        return totalconfig;
    }

    /**
     * Expects at least 384 bytes laid out as getConfigDataForEnv produces them. Each slice must be
     * copied into configdata before its initConfigWordsXML call, because that call writes from
     * configdata.
     */
    protected void setConfigfromEnv(byte[] con) {

        System.arraycopy(con, 0, configdata, 0, 64);
        initConfigWordsXML("lowerbootaliasaltconfig", false);

        System.arraycopy(con, 64, configdata, 0, 64);
        initConfigWordsXML("lowerbootaliasconfig", false);

        System.arraycopy(con, 128, configdata, 0, 64);
        initConfigWordsXML("altboot1config", false);

        System.arraycopy(con, 192, configdata, 0, 64);
        initConfigWordsXML("boot1config", false);

        System.arraycopy(con, 256, configdata, 0, 64);
        initConfigWordsXML("altboot2config", false);

        System.arraycopy(con, 320, configdata, 0, 64);
        initConfigWordsXML("boot2config", false);

    }

    /**
     * Returns null when there is no configuration memory or the device is not a PIC. For
     * non-PIC32MZ PICs it returns an all-zero 64-byte array. In read mode it returns the 64 bytes
     * at the named region's start address. In write mode it writes configdata there and returns
     * zeros.
     */
    public byte[] initConfigWordsXML(String strRegisterPrefix, boolean read) {

        if (deviceInfo.getConfigMem() == null) {
            return null;
        }

        this.m_DataConfigBits = new ConfigBitsData(assembly);
        byte[] data = new byte[64];

        PhysicalMemory config = deviceInfo.getConfigMem();

        if (m_Words != null) {
            this.m_Words.clear();
        }
        xPIC m_pic = null;

        m_pic = picdevicedb;
        if ((Object) m_pic instanceof PIC) {

            m_Words = new Vector<ConfigWord>();

            FamilyDefinitions.SubFamily subFamily = m_pic.getSubFamily();

            long MZStart = 0;
            if (subFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                int limit = 0;
                // Scans every region entry whose key equals the prefix; a prefix not in the map
                // leaves data zeroed and memory untouched.
                Iterator iter = m_pic.getIDOntoRegion().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry Registerid = (Map.Entry) iter.next();
                    String regionid = (String) Registerid.getKey();

                    if (regionid.equals(strRegisterPrefix)) {
                        Node MZNode = (Node) Registerid.getValue();

                        String MZAttr = GetNodeAttributeText(MZNode, "edc:beginaddr");

                        // The begin address is parsed as hex when it contains "0x" and as decimal
                        // otherwise; for example "0x100" and "256" both give 256.
                        if (MZAttr.contains("0x")) {
                            MZStart = Long.parseLong(MZAttr.substring(2), 16);
                        }
                        else {
                            MZStart = Long.parseLong(MZAttr);
                        }

                        if (read) {
                            config.Read(MZStart, 64, data);
                            return data;
                        }
                        else {
                            config.Write(MZStart, 64, configdata);
                            // Publishes the updated configuration memory to the shared singleton
                            // so that other users of the common assembly data see the write.
                            SharedData.getSingletonObject().getCommonAssemblyData().setConfigMem(config);
                        }
                    }

                }

            }

        }
        else {
            return null;
        }

        return data;
    }

    /**
     * Maps region labels to their short codes.
     */
    public static final Map<String, String> Pic32MZConfigRegions = new HashMap<String, String>();

    static {
        Pic32MZConfigRegions.put("Active", "ACTIVE");
        Pic32MZConfigRegions.put("Alternate", "ADEV");
        Pic32MZConfigRegions.put("Boot Flash 1", "BF1");
        Pic32MZConfigRegions.put("Alt Boot Flash 1", "ABF1");
        Pic32MZConfigRegions.put("Boot Flash 2", "BF2");
        Pic32MZConfigRegions.put("Alt Boot Flash 2", "ABF2");

    }

    //gets the string of the parameter passed in of an XML Node. If that attribute is not contained in the node
    //a null string is passed back
    public String GetNodeAttributeText(Node node, String Attribute) {
        NamedNodeMap NNM = null;
        String Attr = null;

        // A node without attributes or without the named attribute makes a call inside this block
        // throw, which the catch turns into a null result.
        try {
            NNM = node.getAttributes();
            Node AttrNode = NNM.getNamedItem(Attribute);
            Attr = AttrNode.getNodeValue();
        }
        catch (Exception Ex) {
            Attr = null;
        }
        return Attr;
    }

}
