/*
 * Builds, saves, loads, views, copies and deletes device-programmer environments, each made of a
 * header file plus a .bin memory image, and manages serial-number (SQTP) value files. The methods
 * share the SharedData singleton, so intializeEnvironment or Engage has to run first; it supplies
 * the common assembly data and assembly session that most other methods read. Saving asks the
 * makePm3File object from SharedData to write the .bin image first, then the header with a 16-bit
 * checksum of that image. Loading parses the header with pm3EnvExtractor, turns its options into
 * user parameters, then reads the .bin region by region into the physical memory objects in a
 * fixed order. Paths naming "MPLAB PM3 Card" go through the SD-card object instead of the local
 * file system.
 */
package com.microchip.mplab.mdbcore.sqtpenv;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.SharedData;
import com.microchip.mplab.mdbcore.fileutilities.FileUtilities;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class SQTPEnvImpl implements Party, SQTPEnvironment {

    /**
     * Current SQTP object, created by LoadSQTPValue. While it is null, LoadNextSQTPValue returns
     * NO_FILE_FOUND.
     */
    private sqtp sqtpObj;
    private File file;
    /**
     * Header extractor kept by viewEnvironment. getEnvStructure reads it, so viewEnvironment has
     * to have run first.
     */
    private pm3EnvExtractor envExt;
    /**
     * Reference to the singleton, assigned in intializeEnvironment and Engage. The other methods
     * dereference it without a null check.
     */
    private SharedData sharedData;

    /**
     * Asks the singleton to create the common assembly data. Only when that succeeds is the new
     * data passed to setMakePM3File, which the save paths later read back through getMakePM3File.
     * The creation result is returned unchanged.
     */
    public boolean intializeEnvironment() {
        boolean retVal = false;
        sharedData = SharedData.getSingletonObject();
        retVal = sharedData.createCommonAssemblyData();
        if (retVal) {
            sharedData.setMakePM3File(sharedData.getCommonAssemblyData());
        }
        return retVal;
    }

    /**
     * Records the assembly as the session both in the singleton and in the common data. If this
     * runs before intializeEnvironment, the common data is still null and only the singleton
     * receives the session.
     */
    public void Engage(Assembly assembly) throws PartyException {
        sharedData = SharedData.getSingletonObject();
        sharedData.setAssemblySession(assembly);
        CommonAssemblyData cData = sharedData.getCommonAssemblyData();
        if (cData != null) {
            cData.setAssemblySession(assembly);
        }
    }

    /**
     * Copies the properties into the createSQTP parameters and runs the generator on the given
     * file. It returns false if a property step throws or the generator raises IOException;
     * otherwise it returns the generator's result.
     */
    public boolean CreateSQTPFile(RandomAccessFile sqtpFile, Properties SQTPprops) {
        createSQTP createSqtp = new createSQTP(sharedData.getCommonAssemblyData());
        boolean retVal = false;

        //populate parameters
        createSqtp.parameters.increment = SQTPprops.getProperty("increment.value", "1");
        try {
            // A missing key parses the default "1", but a value that is present and not numeric
            // falls back to 2. For example, "number.of.bytes=abc" gives 2 bytes, while no key
            // gives 1.
            createSqtp.parameters.noOfBytes = Integer.parseInt(SQTPprops.getProperty("number.of.bytes", "1"));
        } catch (Exception m) {
            createSqtp.parameters.noOfBytes = 2;
        }

        try {
            // For the part count, both a missing key and a bad number end up as 1.
            createSqtp.parameters.noOfParts = Integer.parseInt(SQTPprops.getProperty("number.of.parts", "1"));
        } catch (Exception m) {
            createSqtp.parameters.noOfParts = 1;
        }

        // Boolean.parseBoolean treats anything other than "true" (any case) as false, so these
        // lines do not throw on bad text. The address, seed and start value stay as strings for
        // createSQTP to interpret.
        try {
            createSqtp.parameters.programMem = Boolean.parseBoolean(SQTPprops.getProperty("program.memory", "false"));
            createSqtp.parameters.pseudoRandom = Boolean.parseBoolean(SQTPprops.getProperty("pseudo.random", "false"));
            createSqtp.parameters.psvFormat = Boolean.parseBoolean(SQTPprops.getProperty("psv.format", "false"));
            createSqtp.parameters.retlw = Boolean.parseBoolean(SQTPprops.getProperty("include.retlw", "false"));
            createSqtp.parameters.sequential = Boolean.parseBoolean(SQTPprops.getProperty("sequential", "false"));
            createSqtp.parameters.random = Boolean.parseBoolean(SQTPprops.getProperty("random", "false"));
            createSqtp.parameters.startAddrs = SQTPprops.getProperty("start.address", "0");
            createSqtp.parameters.seedValue = SQTPprops.getProperty("seed.value", "1");
            createSqtp.parameters.seqStartValue = SQTPprops.getProperty("sequential.start.value", "0");
        } catch (Exception s) {
            return false;
        }

        try {
            retVal = createSqtp.createSQTP(sqtpFile);
        } catch (IOException ex) {
            retVal = false;
            Exceptions.printStackTrace(ex);
        }

        return retVal;
    }

    /**
     * Marks the current record of the SQTP file as consumed by overwriting its first ':' with ';'
     * in place, then reloads the file through sqtpObj and returns that load's result. A null path
     * gives FILE_EXHAUSTED, and an I/O failure gives OTHER_ERROR. If no ':' is found, the result
     * stays null.
     */
    private SQTPError modifyFile(String path) throws FileNotFoundException {
        SQTPError error = null;
        try {
            File file = null;
            if (path == null) {
                return SQTPError.FILE_EXHAUSTED;
            } else {
                if (path.contains("MPLAB PM3 Card")) {
                    file = new File(path);
                } else {
                    file = new File(path);
                }
            }

            // The file is opened read-write because one byte is rewritten in place.
            RandomAccessFile fSQTP = new RandomAccessFile(file, "rw");
            fSQTP.seek(0);
            // The whole file is read once only to inspect byte 8, so the file needs at least nine
            // bytes.
            byte[] sq = new byte[(int) fSQTP.length()];
            fSQTP.read(sq);

            //when byte 8 is '4', scanning starts after the first 9 bytes
            int start = 0;
            if (sq[8] == '4') {
                start = 9;
            }
            // Seek back, because the bulk read left the pointer at the end of the file.
            fSQTP.seek(start);
            // ui mirrors the file position. Setting it to the length after the first replacement
            // ends the loop, so at most one ':' is changed per call.
            for (long ui = start; ui < fSQTP.length(); ui++) {
                byte p = fSQTP.readByte();
                if (p == ':') {
                    // Step back one byte, since readByte already moved past the ':'.
                    fSQTP.seek(fSQTP.getFilePointer() - 1);
                    fSQTP.writeBytes(";");
                    // Reloading by absolute path makes the loader see the file with the new ';'
                    // marker.
                    error = sqtpObj.LoadSQTP(file.getAbsolutePath());
                    ui = fSQTP.length();
                }
            }
            fSQTP.close();
        } catch (IOException ex) {
            error = SQTPError.OTHER_ERROR;
        }

        return error;
    }

    public void Dismiss() {
    }

    /**
     * Replaces any earlier SQTP object with a fresh one bound to the common data. The object is
     * kept even when the load fails, so LoadNextSQTPValue can still act on it.
     */
    public SQTPError LoadSQTPValue(String path) {
        sqtpObj = new sqtp(sharedData.getCommonAssemblyData());
        return sqtpObj.LoadSQTP(path);
    }

    public void UnloadSQTPFile() {
        // Dropping the reference makes later LoadNextSQTPValue calls return NO_FILE_FOUND.
        sqtpObj = null;
    }

    /**
     * Works on the path held by the loaded SQTP object. A FileNotFoundException from modifyFile is
     * logged and the method returns null.
     */
    public SQTPError LoadNextSQTPValue() {
        if (sqtpObj != null) {
            SQTPError error = null;
            try {
                error = modifyFile(sqtpObj.SQTPFile);
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
            return error;
        } else {
            return SQTPError.NO_FILE_FOUND;
        }
    }

    /**
     * Writes the .bin image next to pm3f and then the environment file itself. Copies the SQTP
     * file and the ';'-separated misc files into fEnvFolder, the folder that holds pm3f. A type of "pen" (any case) switches the extension to PEN.
     */
    public byte[] CreateEnvironmentFile(String pm3f, Properties EnvProps) {


        byte[] returnValue = null;
        // These are the defaults when a key is absent. binfile.checksum has no default, so a
        // missing key gives null here.
        String desc = EnvProps.getProperty("environment.description", "N/A");
        String miscFiles = EnvProps.getProperty("misc.files", "");
        String sqtpFile = EnvProps.getProperty("sqtp.file", "");
        String csum = EnvProps.getProperty("binfile.checksum");
        // Backslashes are turned into '/' before taking the parent, so Windows-style input
        // resolves the same way. add() reads fEnvFolder, so it must be set before the misc files
        // are copied.
        fEnvFolder = new File(pm3f.replace("\\", "/")).getAbsoluteFile().getParentFile();
        fEnvFolder.mkdir();

        // Only an SQTP path containing the platform separator is copied, so a bare file name is
        // skipped. The copied name keeps its leading separator: on Unix, "/home/u/s.txt" becomes
        // "<folder>//s.txt", and java.io.File folds the double slash.
        if (sqtpFile.contains(System.getProperty("file.separator"))) {
            String f = sqtpFile;
            File sFile = new File(f);
            File sf = new File(fEnvFolder.getAbsolutePath().concat("/" + f.substring(f.lastIndexOf(System.getProperty("file.separator")), f.length())));
            try {
                sf.createNewFile();
                FileChannel source = null;
                FileChannel destination = null;
                source = new FileInputStream(sFile).getChannel();
                destination = new FileOutputStream(sf).getChannel();
                if (destination != null && source != null) {
                    // transferFrom copies source.size() bytes starting at position 0 of the
                    // destination, so the destination ends up as a full copy.
                    destination.transferFrom(source, 0, source.size());
                }
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        String y = miscFiles;
        if (!y.contentEquals("")) {
            add(y);
        }
        long checksum = 0;
        try {
            // A null or non-numeric checksum text throws here and is swallowed, leaving 0. That
            // value is what goes into the header.
            checksum = Long.parseLong(csum);
        } catch (Exception ex) {
        }
        String EnvName = EnvProps.getProperty("environment.name", "env");

        String extension = "PM3";
        // Any type other than "pen" (in any case), including a missing one, keeps the PM3
        // extension.
        if (EnvProps.getProperty("environment.type", "").equalsIgnoreCase("pen")) {
            extension = "PEN";
        }
        // This maker comes from setMakePM3File, called in intializeEnvironment.
        makePm3File pm3maker = sharedData.getMakePM3File();
        try {
            // The path is kept exactly as given for creating the header file, while pm3f is
            // normalized to '/' for the substring work below.
            String Pm3ActualFile = pm3f;
            pm3f = pm3f.replace("\\", "/");
            File dir = new File(pm3f.substring(0, pm3f.lastIndexOf("/")));
            dir.mkdir();

            // The .bin path is everything before the last '.' plus ".bin". For example,
            // "C:/envs/A/A.pm3" becomes "C:/envs/A/A.bin".
            String binPath = pm3f.substring(0, pm3f.lastIndexOf(".")).concat(".bin");
            File binfile = new File(binPath);
            byte[] binf = null;
            
            RandomAccessFile bin = null;
            try {
                bin = new RandomAccessFile(binfile, "rw");
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
            try {
                // createBin fills the .bin file and returns the image bytes.
                binf = pm3maker.createBin(bin);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            calculateChecksum(binf);

            File pmf = new File(Pm3ActualFile);
            pmf.createNewFile();
            RandomAccessFile pm3fil = new RandomAccessFile(pmf, "rw");
            // The name and type are set on the maker before createFile runs, so that call sees
            // them.
            pm3maker.envName = EnvName;
            pm3maker.fileType = extension;
            // The returned header bytes are the method's result. If any step above throws
            // IOException, the result stays null.
            returnValue = pm3maker.createFile(pm3fil, desc, miscFiles, checksum);

        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }


        return returnValue;
    }

    /**
     * Adds the image as big-endian 16-bit words and keeps the low 16 bits. For example,
     * {0x12,0x34,0x56} is padded to {0x12,0x34,0x56,0x00}, giving 0x1234 + 0x5600 = 0x6834. binf
     * must not be null.
     */
    private long calculateChecksum(byte[] binf) {
        long Csum = 0;
        byte[] bd = null;
        bd = new byte[binf.length];
        System.arraycopy(binf, 0, bd, 0, binf.length);
        if (binf.length % 2 != 0) {
            // For an odd length, the working copy is replaced by one a byte longer; Java fills the
            // extra byte with zero.
            bd = new byte[binf.length + 1];
            System.arraycopy(binf, 0, bd, 0, binf.length);
        }

        //16-bit sum of big-endian words, padded to an even length
        for (int h = 0; h < bd.length / 2; h++) {
            // The masks undo sign extension of bytes: 0xFF counts as 255, not -1. For example,
            // {0xFF,0xFF,0x00,0x02} sums to 0x10001 and is then cut to 0x0001.
            Csum += (bd[h * 2] << 8) & 0x0000FF00;
            Csum += (bd[(h * 2) + 1]) & 0x000000FF;

        }
        Csum = Csum & 0x0000FFFF;
        return Csum;
    }

    /**
     * Copies each ';'-separated file into fEnvFolder under its own file name. fEnvFolder must
     * already be set by saveEnvironment or CreateEnvironmentFile. A failed copy is logged, and the rest of the files are
     * still copied.
     */
    private void add(String path) {
        // Each ';'-separated piece is treated as one file path.
        String[] manyFiles = path.split(";");


        for (int y = 0; y < manyFiles.length; y++) {
            String f = manyFiles[y];
            File sFile = new File(f);
            // The target name is the text from the last platform separator onward, joined to
            // fEnvFolder with '/'.
            File sf = new File(fEnvFolder.getAbsolutePath().concat("/" + f.substring(f.lastIndexOf(System.getProperty("file.separator")), f.length())));
            try {
                sf.createNewFile();
                FileChannel source = null;
                FileChannel destination = null;
                source = new FileInputStream(sFile).getChannel();
                destination = new FileOutputStream(sf).getChannel();
                if (destination != null && source != null) {
                    destination.transferFrom(source, 0, source.size());
                }
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }


        }
    }
    /**
     * Destination folder for copied SQTP and misc files. It is set by CreateEnvironmentFile and by
     * the computer branch of saveEnvironment.
     */
    private File fEnvFolder;
    /**
     * Maps the boolean option flags to the labels viewEnvironment prints.
     */
    private static final Map<Boolean, String> myMap = new HashMap<Boolean, String>();


    static {
        myMap.put(true, "Checked");
        myMap.put(false, "Unchecked");
    }

    /**
     * Picks one of three routes by whether each path names the card. Computer to card sends the
     * header and .bin bytes to the SD-card object. Computer to computer copies the source folder.
     * Any card source, whatever the destination, extracts the environment from the card and copies
     * it out. Returns true only on a reported success.
     */
    public boolean copyEnvironment(String srcPath, String dstPath, String srcEnvName, String dstEnvName) {
        boolean retVal = false;

        if ((!srcPath.contains("MPLAB PM3 Card")) && (dstPath.contains("MPLAB PM3 Card"))) {
            /* Save from Computer to card */
            String envName = srcPath;
            envName = envName.replace("\\", "/");
            // envPath keeps the trailing '/', and envName is the text between the last '/' and the
            // last '.'. For example, "C:\e\A\A.pm3" gives "C:/e/A/" and "A".
            String envPath = envName.substring(0, envName.lastIndexOf("/") + 1);
            envName = envName.substring((envName.lastIndexOf("/") + 1), envName.lastIndexOf("."));
            File pm3 = new File(srcPath);
            RandomAccessFile pmf = null;
            try {
                pmf = new RandomAccessFile(pm3, "rw");
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }

            byte[] b = null;
            try {
                // The whole header is read into memory so it can be handed to the card as bytes.
                b = new byte[(int) pmf.length()];
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            try {
                pmf.read(b);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }

            // The .bin is expected beside the header, under the same base name.
            File bin = new File(envPath.concat(envName.concat(".bin")));
            RandomAccessFile binf = null;
            try {
                binf = new RandomAccessFile(bin, "rw");
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }

            byte[] binArray = null;
            try {
                binArray = new byte[(int) binf.length()];
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            try {
                binf.read(binArray);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }

            // create array of files
            File[] f = new File[11];
            //sdCopy
            sharedData.CopyEnvironmentMode = true;
            if (sharedData.getSDCard().SaveEnvironmentToPM3SDCard(b, binArray, f, envName)) {
                System.out.print("IPE:Copy environment complete.");
                retVal = true;
            }
            sharedData.CopyEnvironmentMode = false;
        } else if ((!srcPath.contains("MPLAB PM3 Card")) && (!dstPath.contains("MPLAB PM3 Card"))) {
            /* Save from Computer to Computer */
            // copy file from folder to folder.which are source path to destination path
            String pm3Path = null;
            pm3Path = srcPath;
            pm3Path = pm3Path.replace("\\", "/");
            // The whole folder holding the source header is copied, so the .bin, SQTP and misc
            // files go with it.
            String envDir = pm3Path.substring(0, pm3Path.lastIndexOf("/"));
            File sourceDir = new File(envDir);
            String[] env = envDir.split("/");
            // dstPath is searched for '/' without normalizing backslashes, so it must use '/'. For
            // example, "D:/out/B/B.pm3" gives "D:/out/B".
            String destinationDir = dstPath.substring(0, dstPath.lastIndexOf("/"));
            File destDir = new File(destinationDir);
            try {
               FileUtilities.copyDirectory(sourceDir, destDir);  
               System.out.print("IPE:Copy environment complete.");
               retVal = true;
            } catch (IOException ex) {
                 System.out.print("IPE:Copy environment Failed.");
            }


        } else {
            /* Save from Card to Computer */
            String pm3Path = null;
            // The card object extracts the named environment to a local path list. Its first ';'
            // entry is the header, whose folder is copied to the destination and then deleted.
            pm3Path = sharedData.getSDCard().GetPM3EnvironmentFromPM3SDCard(srcEnvName, true);
            try {
                pm3Path = pm3Path.split(";")[0];
                pm3Path = pm3Path.replace("\\", "/");
                String envDir = pm3Path.substring(0, pm3Path.lastIndexOf("/"));
                File sourceDir = new File(envDir);
                String[] env = envDir.split("/");
                String destinationDir = dstPath.substring(0, dstPath.lastIndexOf("/"));
                File destDir = new File(destinationDir);
                FileUtilities.copyDirectory(sourceDir, destDir);
                FileUtilities.deleteDirectory(sourceDir);
                System.out.print("IPE:Copy environment complete.");
                retVal = true;
            } catch (IOException ex) {
                 System.out.print("IPE:Copy environment Failed.");
            }
        }


        return retVal;
    }

    /**
     * Expands packed 3-byte words into 4-byte words. Each 6-byte group b0..b5 becomes b0 b1 b2 0
     * b4 b5 b3 0. For example, NumBytes 12 gives a 16-byte result. Buf is modified in place, since
     * its fourth byte of each group is zeroed.
     */
    public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf, long NumBytes) {
        int Index;
        byte[] NewBuf = new byte[(int) (NumBytes * 4 / 3)];	// larger buffer for the pad bytes
        byte Temp;
        byte[] RetBuf = null;

        Index = 0;
        for (int i = 0; i < NumBytes; i += 6) {	// each 6-byte group is widened to 8 bytes
            Temp = Buf[i + 3];		// this byte is moved to the end of the group
            Buf[i + 3] = 0;				// this is the 4th byte for word alignment

            // i is 6g and Index is 2g for group g, so group g lands at offset 8g in NewBuf.
            System.arraycopy(Buf, i, NewBuf, i + Index, 6);

            NewBuf[i + 6 + Index] = Temp;
            NewBuf[i + 7 + Index] = 0;

            Index = Index + 2;		// two bytes added per group
        }
        // The result is NumBytes plus two bytes per group. For 3072 input bytes (512 groups), that
        // is 3072 + 1024 = 4096.
        RetBuf = new byte[(int) (NumBytes) + Index];
        System.arraycopy(NewBuf, 0, RetBuf, 0, RetBuf.length);
        return RetBuf;
    }

    /**
     * Swaps each adjacent byte pair in place and returns the same array; for example, {1,2,3,4}
     * becomes {2,1,4,3}. A single-byte array is returned untouched, and longer arrays are expected
     * to have even length.
     */
    private byte[] swapBytes(byte[] progMem) {
        byte[] byteArray = progMem;

        if (progMem.length == 1) {
            return progMem;
        }

        for (int y = 0; y < byteArray.length; y++, y++) {
            byte tempByte = byteArray[y];
            byteArray[y] = byteArray[y + 1];
            byteArray[y + 1] = tempByte;
        }
        return byteArray;
    }

    /**
     * Reads the program-memory section at the current file pointer. Every loader shares that
     * pointer, so LoadEnvironment's call order must match the section order inside the .bin file.
     */
    private void LoadProgMemFromBinFile(RandomAccessFile BinFile) throws IOException {
        PhysicalMemory pm = sharedData.getCommonAssemblyData().getProgramMemory();
        byte[] progMem = new byte[(int) sharedData.getCommonAssemblyData().getPgmTotalMemoryInBytes()];
        boolean IsFmly24Bit;
        FamilyDefinitions.Family f = sharedData.getAssemblySession().GetDevice().getFamily();

        // Only these three families store program memory as packed 3-byte words in the .bin file.
        IsFmly24Bit = (f == FamilyDefinitions.Family.PIC24 || f == FamilyDefinitions.Family.DSPIC33 || f == FamilyDefinitions.Family.DSPIC30);


        if (!IsFmly24Bit) {
            BinFile.read(progMem, 0, progMem.length);
            progMem = swapBytes(progMem);
        } else {
            // For a 24-bit family only three quarters of the buffer is read. For example, a
            // 0x1000-byte memory reads 0xC00 bytes, which the next steps swap and widen back to
            // 0x1000.
            BinFile.read(progMem, 0, ((progMem.length / 4) * 3));
            progMem = swapBytes(progMem);
            progMem = AdjPgmMemByteOrderAfterReceive(0, progMem, ((progMem.length / 4) * 3));
        }
        // The image is written at the program-memory start address, and the memory object is
        // stored back into the common data.
        pm.Write(sharedData.getCommonAssemblyData().getProgramMemStartAdrs(), progMem.length, progMem);

        // could use a check routine to make sure the file contents corresponds to programmemory.
        sharedData.getCommonAssemblyData().setProgramMemory(pm);
    }

    /**
     * Aux memory is always handled as packed 3-byte words, read at three quarters of its size and
     * widened without a byte swap.
     */
    private void LoadAuxMemFromBinFile(RandomAccessFile BinFile) throws IOException {
        PhysicalMemory pm = sharedData.getCommonAssemblyData().getProgramMemory();
        byte[] auxData = new byte[(int) sharedData.getCommonAssemblyData().getAuxMemTotalMemoryInBytes()];
        BinFile.read(auxData, 0, ((auxData.length / 4) * 3));

        auxData = AdjPgmMemByteOrderAfterReceive(0, auxData, ((auxData.length / 4) * 3));

        pm.Write(sharedData.getCommonAssemblyData().getAuxMemBeginAddr(), auxData.length, auxData);
        sharedData.getCommonAssemblyData().setProgramMemory(pm);
    }

    /**
     * Boot memory is read at its full size and pair-swapped.
     */
    private void LoadBootMemFromBinFile(RandomAccessFile rAcessBin) throws IOException {
        PhysicalMemory bootMem = sharedData.getCommonAssemblyData().getBootMem();
        byte[] bootMemByte = new byte[(int) sharedData.getCommonAssemblyData().getBootMemInBytes()];
        rAcessBin.read(bootMemByte);
        bootMemByte = swapBytes(bootMemByte);

        bootMem.Write(sharedData.getCommonAssemblyData().getBootMemBeginAddrs(), bootMemByte.length, bootMemByte);

        sharedData.getCommonAssemblyData().setBootMem(bootMem);

    }

    private void LoadFlashFromBinFile(RandomAccessFile rAcessBin) throws IOException {
        PhysicalMemory flashmem = sharedData.getCommonAssemblyData().getFlashMemory();
        byte[] flashBytes = null;
        // The file size is the memory size times (2 / word size) in integer math. Word size 1
        // reads twice the memory size (two file bytes per data byte), and word size 2 reads
        // exactly the memory size.
        flashBytes = new byte[(int) (sharedData.getCommonAssemblyData().getFlashTotalMemInBytes() * (2 / (int) sharedData.getAssemblySession().GetDevice().getMemTraits().getFlashDataWordTraits().getWordSize()))];

        rAcessBin.read(flashBytes);
        flashBytes = swapBytes(flashBytes);
        byte[] actualEE = new byte[(int) sharedData.getCommonAssemblyData().getFlashTotalMemInBytes()];

        // For byte-wide memory, only even-indexed bytes are kept after the swap, which are the
        // second byte of each file pair. For example, file bytes 0x00 0xAB swap to 0xAB 0x00 and
        // keep 0xAB.
        if (flashmem.GetMemoryModel().WordSize() == 1) {
            for (int h = 0; h < flashBytes.length; h++) {
                if (h % 2 == 0) {
                    actualEE[h / 2] = flashBytes[h];
                }
            }
            flashmem.Write(sharedData.getCommonAssemblyData().getFlashBeginAddr(), actualEE.length, actualEE);
        } else {
            flashmem.Write(sharedData.getCommonAssemblyData().getFlashBeginAddr(), flashBytes.length, flashBytes);
        }
        sharedData.getCommonAssemblyData().setFlashMemory(flashmem);
    }

    /**
     * Reads the EEPROM section. Devices whose name starts with "SST" and the SEE family store it
     * at raw size; all others use the same two-bytes-per-byte scheme as flash when the word size
     * is 1.
     */
    private void LoadEEMemFromBinFile(RandomAccessFile rAcessBin) throws IOException {
        PhysicalMemory eeMem = sharedData.getCommonAssemblyData().getEEMemory();
        String dev = sharedData.getAssemblySession().GetDeviceName();
        byte[] eeMemByte = null;
        if (!dev.startsWith("SST") && (sharedData.getAssemblySession().GetDevice().getFamily() != FamilyDefinitions.Family.SEE)) {
            eeMemByte = new byte[(int) (sharedData.getCommonAssemblyData().getEETotalMemoryInBytes() * (2 / (int) sharedData.getAssemblySession().GetDevice().getMemTraits().getEEDataWordTraits().getWordSize()))];
        } else {
            eeMemByte = new byte[(int) sharedData.getCommonAssemblyData().getEETotalMemoryInBytes()];
        }

        rAcessBin.read(eeMemByte);
        System.out.print(rAcessBin.getFilePointer());

        eeMemByte = swapBytes(eeMemByte);
        byte[] actualEE = new byte[(int) sharedData.getCommonAssemblyData().getEETotalMemoryInBytes()];

        // For byte-wide EEPROM on non-SST, non-SEE devices, every second byte is dropped, just as
        // in the flash loader.
        if ((eeMem.GetMemoryModel().WordSize() == 1) && (!dev.startsWith("SST")) && (sharedData.getAssemblySession().GetDevice().getFamily() != FamilyDefinitions.Family.SEE)) {
            for (int h = 0; h < eeMemByte.length; h++) {
                if (h % 2 == 0) {
                    actualEE[h / 2] = eeMemByte[h];
                }
            }
            eeMem.Write(sharedData.getCommonAssemblyData().getEEBeginAddr(), actualEE.length, actualEE);
        } else {
            // For wider words on non-SST, non-SEE devices, the swapped buffer is written as it
            // stands.
            if ((!dev.startsWith("SST") && (sharedData.getAssemblySession().GetDevice().getFamily() != FamilyDefinitions.Family.SEE))) {
                eeMem.Write(sharedData.getCommonAssemblyData().getEEBeginAddr(), eeMemByte.length, eeMemByte);
            } else {
                actualEE = swapBytes(actualEE);
                eeMem.Write(sharedData.getCommonAssemblyData().getEEBeginAddr(), eeMemByte.length, eeMemByte);
            }
        }
        sharedData.getCommonAssemblyData().setEEMemory(eeMem);
    }

    /**
     * User-ID memory counts as packed 24-bit data when it is larger than 8 bytes, judged by size
     * rather than family. For example, 8 bytes are read directly and swapped, while 16 bytes read
     * 12, swap them and widen back to 16.
     */
    private void LoadIDMemFromBinFile(RandomAccessFile BinFile) throws IOException {
        PhysicalMemory IDMem = sharedData.getCommonAssemblyData().getIDMem();
        byte[] idMemByte = new byte[(int) sharedData.getCommonAssemblyData().getuserIDTotalBytes()];

        FamilyDefinitions.Family f = sharedData.getAssemblySession().GetDevice().getFamily();
        boolean Is24Bit;
        Is24Bit = idMemByte.length > 8;
        if (!Is24Bit) {
            BinFile.read(idMemByte);
            idMemByte = swapBytes(idMemByte);
        } else {

            System.out.println(BinFile.getFilePointer());
            BinFile.read(idMemByte, 0, (idMemByte.length / 4) * 3);
            idMemByte = swapBytes(idMemByte);
            idMemByte = AdjPgmMemByteOrderAfterReceive(0, idMemByte, (idMemByte.length / 4) * 3);
        }

        IDMem.Write(sharedData.getCommonAssemblyData().getuserIDstartAddr(), idMemByte.length, idMemByte);
        // could use a check routine to make sure the file contents corresponds to userid
        sharedData.getCommonAssemblyData().setIDMem(IDMem);
    }

    /**
     * Config memory size is the config count times the config word size. This loader closes the
     * file, so it has to be the last one called, as it is in LoadEnvironment.
     */
    private void LoadConfigMemFromBinFile(RandomAccessFile rAcessBin) throws IOException {
        PhysicalMemory configMem = sharedData.getCommonAssemblyData().getConfigMem();
        long FuseSize = sharedData.getCommonAssemblyData().getConfigSize();
        FuseSize *= sharedData.getAssemblySession().GetDevice().getMemTraits().getConfigFuseWordTraits().getWordSize();
        byte configByte[] = new byte[(int) FuseSize];

        rAcessBin.read(configByte);

        configByte = swapBytes(configByte);
        configMem.Write(sharedData.getCommonAssemblyData().getConfigStart(), configByte.length, configByte);
        sharedData.getCommonAssemblyData().setConfigMem(configMem);
        rAcessBin.close();
    }

    /**
     * Copies the header's options into user parameters and then pushes all parameters into the
     * session. Addresses are byte-reversed first; a stored 0x00100000 reads as 0x1000.
     */
    private void loadSettingsFromPm3struct(pm3EnvExtractor pm3) {


        String tool = sharedData.getAssemblySession().GetToolName();
        if (tool == null) {
            // A null tool name is treated as PM3, so the voltage branch below uses the PM3 keys.
            tool = "PM3";
        }
        pm3EnvExtractor.EnvStructure pm3Struct = pm3.getEnvStructure();
        int rangeStart = Integer.reverseBytes(pm3Struct.memOptions.RangeStartAddrs);
        int rangeSize = Integer.reverseBytes(pm3Struct.memOptions.RangeSize);
        // A manual range sets end as start plus size; for example, start 0x1000 and size 0x200
        // give "0x1200". Otherwise the device instruction range is used with an inclusive end, and
        // the code range end replaces it when the device has aux code.
        if (pm3Struct.memOptions.RangeSet) {
            sharedData.setUserParameters("AutoSelectMemRanges", "manual");
            sharedData.setUserParameters("memories.programmemory.start", "0x" + Long.toHexString(rangeStart).toUpperCase());
            sharedData.setUserParameters("memories.programmemory.end", "0x" + Long.toHexString(rangeStart + rangeSize).toUpperCase());
        } else {
            sharedData.setUserParameters("AutoSelectMemRanges", "auto");
            if (sharedData.getAssemblySession().GetDevice().hasCode()) {
                sharedData.setUserParameters("memories.programmemory.start", "0x" + Long.toHexString(sharedData.getAssemblySession().GetDevice().getInstRange().first).toUpperCase());
                sharedData.setUserParameters("memories.programmemory.end", "0x" + Long.toHexString(sharedData.getAssemblySession().GetDevice().getInstRange().second - 1).toUpperCase());
                if (sharedData.getAssemblySession().GetDevice().hasAuxCode()) {
                    sharedData.setUserParameters("memories.programmemory.end", "0x" + Long.toHexString(sharedData.getAssemblySession().GetDevice().getCodeRange().second - 1).toUpperCase());
                }
            }
        }

        sharedData.setUserParameters("programoptions.eraseb4program", Boolean.toString(pm3Struct.memOptions.EraseAllB4Pgm));
        sharedData.setUserParameters("memories.programmemory", Boolean.toString(pm3Struct.memOptions.SelectPgmMemory));
        sharedData.setUserParameters("memories.id", Boolean.toString(pm3Struct.memOptions.SelectId));
        sharedData.setUserParameters("memories.bootflash", Boolean.toString(pm3Struct.memOptions.SelectFlashMem));
        sharedData.setUserParameters("memories.eeprom", Boolean.toString(pm3Struct.memOptions.SelectEEPROM));
        sharedData.setUserParameters("memories.configurationmemory", Boolean.toString(pm3Struct.memOptions.SelectConfigs));
        sharedData.setUserParameters("programoptions.pgmcalmem", Boolean.toString(pm3Struct.memOptions.SelectCalData));
        sharedData.setUserParameters("programoptions.preserveeeprom", Boolean.toString(pm3Struct.memOptions.PreserveEEPROM));
        sharedData.setUserParameters("programoptions.uselvpprogramming", Boolean.toString(pm3Struct.icsp.LowVoltageProgramming));
        //PM3 stuff
        sharedData.setUserParameters("poweroptions.powerenable", String.valueOf(pm3Struct.icsp.Pm3Powered));
        sharedData.setUserParameters("programoptions.usehighvoltageonmclr", String.valueOf(pm3Struct.icsp.HighVoltageOnMCLR));

        if (tool.contains("PM3")) {
            // Voltages are stored in eighths of a volt; a stored 40 becomes "5.0". Tools other
            // than PM3 get only the nominal VDD, under a different key.
            sharedData.setUserParameters("poweroptions.vddapp.value", Float.toString(pm3Struct.voltages.Vdd_App / 8.0f));
            sharedData.setUserParameters("poweroptions.vpp.value", Float.toString(pm3Struct.voltages.Vpp / 8.0f));
            sharedData.setUserParameters("poweroptions.vddnom.value", Float.toString(pm3Struct.voltages.Vdd_Nom / 8.0f));
        } else {
            sharedData.setUserParameters("voltagevalue", Float.toString(pm3Struct.voltages.Vdd_Nom / 8.0F));
        }

        sharedData.setUserPropertiesInSession(sharedData.getUserParameters());

    }

    /**
     * Parses the header, applies its settings and records the name and description, then reads the
     * .bin into memory regions. If the header enables SQTP, it also loads the SQTP file. It
     * returns false when the header parse fails or an I/O error occurs. A missing .bin leaves
     * memories untouched, and the result then reflects only the header load.
     */
    public boolean LoadEnvironment(String path) {
        String extension = null;
        String envInfo[] = new String[2];
        File file = null;

        String tool = sharedData.getAssemblySession().GetToolName();

        if (path.contains(";")) {
            // A path may hold several ';'-separated entries, and only the first names the header.
            // The full string is still passed to loadPM3file.
            file = new File(path.split(";")[0]);
        } else {
            file = new File(path);
        }
        // Takes the last four characters of the file's path, e.g. ".pm3", so the same text can be
        // swapped for ".bin" to find the memory image.
        extension = file.getPath().substring(file.getPath().length() - 4, file.getPath().length());
        RandomAccessFile rAcessBin = null;
        pm3EnvExtractor pm3Env = new pm3EnvExtractor();
        boolean pass = false;
        try {
            pm3Env.setType(pm3EnvExtractor.BROWSE_TYPE.LOAD);
            pass = pm3Env.loadPM3file(path);
            if (!pass) {
                return false;
            }
            String description = null;
            description = new String(pm3Env.getEnvStructure().Description, "UTF-8");
            if (description.contentEquals("")) {
                description = "N/A";
            }
            // An empty description is printed as "N/A".
            System.out.print("IPE:Environment loaded.\nDescription: " + description + "\nOperation Succeeded");
            loadSettingsFromPm3struct(pm3Env);
            envInfo[0] = file.getName();
            envInfo[1] = description;
            sharedData.setEnvInfo(envInfo);
            
        } catch (FileNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        } catch (IOException ex) {
            System.out.print("IPE:Could not open environment file for read.\nOperation Succeeded");
            pass = false;
            Exceptions.printStackTrace(ex);
        }

        // replace swaps every occurrence of the extension text in the absolute path. For example,
        // "C:/e/A/A.pm3" becomes "C:/e/A/A.bin".
        File binFile = new File(file.getAbsolutePath().replace(extension, ".bin"));

        if (binFile.exists() && pass) {
            try {
                byte[] entireBinFile = null;
                rAcessBin = new RandomAccessFile(binFile, "rw");
                rAcessBin.seek(0);

                // Each region is loaded only if the device has it. The order program, aux, boot,
                // EEPROM, flash, user ID, config must match the layout createBin wrote, because
                // the loaders read sequentially from one pointer.
                if (sharedData.getCommonAssemblyData().isProgramMemory()) {
                    LoadProgMemFromBinFile(rAcessBin);
                }
                if (sharedData.getCommonAssemblyData().isAuxMem()) {
                    LoadAuxMemFromBinFile(rAcessBin);
                }
                if (sharedData.getCommonAssemblyData().isBootMem()) {
                    LoadBootMemFromBinFile(rAcessBin);
                }

                if (sharedData.getCommonAssemblyData().isEEMemory()) {
                    LoadEEMemFromBinFile(rAcessBin);
                }
                if (sharedData.getCommonAssemblyData().isFlashData()) {
                    LoadFlashFromBinFile(rAcessBin);
                }
                if (sharedData.getCommonAssemblyData().isUserID()) {
                    LoadIDMemFromBinFile(rAcessBin);
                }

                if (sharedData.getCommonAssemblyData().isConfigMemory()) {
                    LoadConfigMemFromBinFile(rAcessBin);
                }
                if (pm3Env.getEnvStructure().sqtp.useSQTP) {
                    sharedData = SharedData.getSingletonObject();
                    String sqtpFile = sharedData.getSQTPPath();
                    // When the stored SQTP path is on the card, the local copy path kept in
                    // SharedData is loaded instead.
                    if (sqtpFile.contains("MPLAB PM3 Card")) {
                        sharedData = SharedData.getSingletonObject();
                        String copyOfSQTP = sharedData.getCopySQTPPath();
                        try {
                            if (LoadSQTPValue(copyOfSQTP) == SQTPError.SUCCESS) {
                                System.out.print("IPE:SQTP file loaded successfully.\n");
                            }
                        } catch (Exception e) {
                            System.out.print("IPE:Failed to load SQTP file.");
                        }
                    } else {
                        try {
                            if (LoadSQTPValue(sqtpFile) == SQTPError.SUCCESS) {
                                System.out.print("IPE:SQTP file loaded successfully.\n");
                            }
                        } catch (Exception e) {
                            System.out.print("IPE:Failed to load SQTP file.");
                        }
                    }
                }
            } catch (IOException ex) {
                pass = false;
                Exceptions.printStackTrace(ex);
            }
        }
        return pass;
    }

    /**
     * Card paths are recognized here only when they start with the card name. The card object
     * resolves such a path to a local file before loading.
     */
    public boolean LoadPM3File(String FinalPm3Path) {		//  it is  known that either a FinalPm3Path, by browsing ,
        //  or a path on the PM3 card was supplied.
        boolean IsManual = true;
        String pm3Path = "";

        if (FinalPm3Path.startsWith("MPLAB PM3 Card")) {
            pm3Path = sharedData.getSDCard().GetPM3EnvironmentFromPM3SDCard(FinalPm3Path, IsManual);
        } else {
            pm3Path = FinalPm3Path;
        }
        return LoadEnvironment(pm3Path);
    }

    /**
     * Prints "IPE:" + key padded with spaces to 30 characters, then " :" + value + CRLF, followed
     * by println's newline. For example, "Device" gets 24 spaces. Keys of 30 or more characters
     * get no padding, and arrays with one element print nothing.
     */
    public void printForIPECMD(String[] buf) {

        String key = buf[0];
        String space = "";
        String value = "";
        if (buf.length > 1) {
            for (int i = 0; i < (30 - key.length()); i++) {
                space = space + " ";
            }
            value = " :" + buf[1] + "\r\n";
            String printMe = "IPE:" + key + space + value;
            System.out.println(printMe);
        }

    }

    /**
     * envExt is set only by viewEnvironment, so this needs a prior view call.
     */
    public pm3EnvExtractor.EnvStructure getEnvStructure() {
        return envExt.getEnvStructure();
    }

    /**
     * Loads a header, resolving card paths to a local file first, and prints each field as a
     * padded key/value line. It returns false on IOException.
     */
    public boolean viewEnvironment(String path) {

        try {

            String tempPM3Path = "";
            if (path.startsWith("MPLAB PM3 Card")) {
                tempPM3Path = sharedData.getSDCard().GetPM3EnvironmentFromPM3SDCard(path, true);
            } else {
                tempPM3Path = path;
            }
            File pm3 = new File(tempPM3Path);

            envExt = new pm3EnvExtractor();
            envExt.loadPM3file(pm3.getAbsolutePath());
            String description = null;
            try {
                description = new String(envExt.getEnvStructure().Description, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (description.contentEquals("")) {
                description = "N/A";
            }

            //device
            String buf[] = {"", ""};
            buf[0] = "Device";
            buf[1] = new String(envExt.getEnvStructure().deviceName);
            try {
                // The raw name bytes go to a String in the default charset, back to bytes, and are
                // then decoded as UTF-16LE and trimmed.
                buf[1] = new String(buf[1].getBytes(), "UTF-16LE").trim();
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);
            }
            printForIPECMD(buf);


            //binfile
            buf[0] = "Memory File";
            try {
                buf[1] = new String(envExt.getEnvStructure().binFileName, "UTF-16LE").trim();
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);
            }
            printForIPECMD(buf);

            //checksum
            buf[0] = "Checksum";
            // Java masks an int shift distance to five bits, so >> 32 shifts by zero. The printed
            // value is just the byte-reversed field; for example, stored 0x34120000 prints "1234".
            int cksum = (Integer.reverseBytes((int) envExt.getEnvStructure().deviceChecksum) >> 32);
            buf[1] = Integer.toHexString(cksum).toUpperCase();
            printForIPECMD(buf);

            //MemOptions
            buf[0] = "Program Memory Start Address";
            buf[1] = Long.toHexString(Integer.reverseBytes(envExt.getEnvStructure().memOptions.RangeStartAddrs)).toUpperCase();
            printForIPECMD(buf);

            buf[0] = "Program Memory End Address";
            // The end shown is the byte-reversed range size plus the device's instruction range
            // start. For example, size 0x800 with start 0 prints "800".
            long range = (long) (Integer.reverseBytes(envExt.getEnvStructure().memOptions.RangeSize) >> 32);
            sharedData = SharedData.getSingletonObject();
            range += sharedData.getAssemblySession().GetDevice().getInstRange().first;
            buf[1] = Long.toHexString(range).toUpperCase();
            printForIPECMD(buf);

            buf[0] = "Program Memory";
            buf[1] = myMap.get(envExt.getEnvStructure().memOptions.SelectPgmMemory);
            printForIPECMD(buf);

            buf[0] = "Configuration Memory";
            buf[1] = myMap.get(envExt.getEnvStructure().memOptions.SelectConfigs);
            printForIPECMD(buf);

            buf[0] = "ID Memory";
            buf[1] = myMap.get(envExt.getEnvStructure().memOptions.SelectId);
            printForIPECMD(buf);

            buf[0] = "Calibration";
            buf[1] = myMap.get(envExt.getEnvStructure().memOptions.SelectCalData);
            printForIPECMD(buf);

            buf[0] = "Erase All before Program";
            buf[1] = myMap.get(envExt.getEnvStructure().memOptions.EraseAllB4Pgm);
            printForIPECMD(buf);

            //Voltages

            buf[0] = "VDD Min";
            buf[1] = getVoltAsString(envExt.getEnvStructure().voltages.Vdd_Min);
            printForIPECMD(buf);

            buf[0] = "VDD Max";
            buf[1] = getVoltAsString(envExt.getEnvStructure().voltages.Vdd_Max);
            printForIPECMD(buf);

            buf[0] = "VDD Nom";
            buf[1] = getVoltAsString(envExt.getEnvStructure().voltages.Vdd_Nom);
            printForIPECMD(buf);

            buf[0] = "VDD App";
            buf[1] = getVoltAsString(envExt.getEnvStructure().voltages.Vdd_App);
            printForIPECMD(buf);

            buf[0] = "VPP";
            buf[1] = getVoltAsString(envExt.getEnvStructure().voltages.Vpp);
            printForIPECMD(buf);


            //icsp

            buf[0] = "Low Voltage Programming";
            buf[1] = myMap.get(envExt.getEnvStructure().icsp.LowVoltageProgramming);
            printForIPECMD(buf);

            buf[0] = "High Voltage on MCLR";
            buf[1] = myMap.get(envExt.getEnvStructure().icsp.HighVoltageOnMCLR);
            printForIPECMD(buf);

            buf[0] = "Power target from device";
            buf[1] = myMap.get(envExt.getEnvStructure().icsp.Pm3Powered);
            printForIPECMD(buf);

            //SQTP
            buf[0] = "SQTP File";
            try {
                buf[1] = new String(envExt.getEnvStructure().sqtp.SQTPfileName, "UTF-16LE").trim();
                // An empty SQTP name, or one that cannot be decoded, prints as "N/A".
                if (buf[1].equals("")) {
                    buf[1] = "N/A";
                }
            } catch (UnsupportedEncodingException ex) {
                buf[1] = "N/A";
            }
            printForIPECMD(buf);

        } catch (IOException e) {
            System.out.print("IPE:Could not open environment file for read.\nOperation Succeeded");
            return false;
        }

        return true;
    }

    /**
     * Deletes an environment. Card paths are deleted through the SD-card object; for a local path,
     * the whole folder holding the header is removed, with everything in it. Returns true on
     * success.
     */
    public boolean deleteEnvironment(String envPath) {
        boolean retVal = false;
        File p3 = null;
        String pm3Path = null;
        String FinalPm3Path = envPath;
        //collect the environment name to be printed in the message after an operation
        int start1 = FinalPm3Path.lastIndexOf('/');
        int end1 = FinalPm3Path.lastIndexOf('.');
        // The text between the last '/' and the last '.'; for example, "MPLAB PM3 Card/ENV1.PM3"
        // gives "ENV1". Only the card messages use it.
        String pmfile = FinalPm3Path.substring(start1 + 1, end1);
        if (FinalPm3Path.startsWith("MPLAB PM3 Card")) {
            if (sharedData.getSDCard().DeletePM3SDcardFile(FinalPm3Path)) {
                System.out.print("IPE:Environment " + pmfile + " has been deleted.\nOperation Succeeded");
                retVal = true;
            } else {
                System.out.print("IPE:Could not find environment file,\"" + FinalPm3Path + "\"" + ".\nOperation Succeeded");
                retVal = false;
            }

        } else {
            pm3Path = FinalPm3Path;
            p3 = new File(pm3Path);
            int start = pm3Path.lastIndexOf('/');
            int end = pm3Path.lastIndexOf('.');
            String pfile = pm3Path.substring(start + 1, end);
            // The local success message uses the full file name, extension included.
            pfile = p3.getName();
            File folder = p3.getParentFile();
            boolean deletion = false;


            try {
                deletion = FileUtilities.deleteDirectory(folder);
            } catch (Exception s) {
                deletion = false;
                retVal = false;
            }
            if (deletion) {
                System.out.print("IPE:Environment " + pfile + " has been deleted.\nOperation Succeeded");
                retVal = true;
            } else {
                System.out.print("IPE:Could not find environment file,\"" + pm3Path + "\"");
                retVal = false;
            }
        }
        return retVal;
    }

    /**
     * Saves the current memory and options as a new environment, either on the card or in a new
     * local folder envPath/envName. It returns true only when the card reports success or the
     * local header image is non-empty.
     */
    public boolean saveEnvironment(String envPath, String envName, boolean isPM3File, String sqtpFile, String miscFile, String envDesc) {
        boolean retVal = false;
        boolean CardMessageMode = false;
        String ext;
        if (isPM3File == true) {
            ext = ".pm3";
        } else {
            ext = ".pen";
        }
        if (envPath.startsWith("MPLAB PM3 Card")) {
            // On the card route, an empty name does nothing and returns false.
            if (!envName.equalsIgnoreCase("")) {

                byte[] penByteArray = null;
                byte[] binByteArray = null;
                String EnvName = envName;
                EnvName = EnvName.replace(".pm3", "");

                makePm3File pm3Creator = sharedData.getMakePM3File();

                // Only the file name after the last platform separator is recorded as the SQTP
                // name in the header.
                if (sqtpFile.contains(System.getProperty("file.separator"))) {
                    String sFile = sqtpFile.substring(sqtpFile.lastIndexOf(System.getProperty("file.separator")) + 1, sqtpFile.length());
                    pm3Creator.SetSQTPFileName(true, sFile);
                }
                pm3Creator.envName = EnvName + ".bin";
                if (isPM3File == true) {
                    pm3Creator.fileType = "PM3";
                } else {
                    pm3Creator.fileType = ".PEN";
                }
                RandomAccessFile pm3 = null;
                RandomAccessFile bin = null;

                // The working file is created relative to the current directory. If it cannot be
                // created, an access-denied message is shown and the method returns false.
                File binfile = new File(EnvName.concat(ext));

                try {
                    binfile.createNewFile();
                } catch (IOException ex) {
                    MessageMediator msg = Lookup.getDefault().lookup(MessageMediator.class);
                    msg.handleMessage(new Message("Please run MPLABX IPE with administrator permission.", "Access denied", Color.RED, false, false), 12);
                    return false;
                }

                try {
                    bin = new RandomAccessFile(binfile, "rw");
                } catch (FileNotFoundException ex) {
                    System.out.print(ex.getMessage() + "creating random file failed @" + binfile.getAbsolutePath());
                    return false;
                }

                try {
                    // createBin returns the image bytes, so the working file can be deleted right
                    // away.
                    binByteArray = pm3Creator.createBin(bin);
                    binfile.delete();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }

                //Collect info neccessary to create actual pm3 file
                long Csum = calculateChecksum(binByteArray);
                File pm3file = new File(EnvName.concat(ext));
                try {
                    pm3 = new RandomAccessFile(pm3file, "rw");
                } catch (FileNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }
                try {
                    penByteArray = pm3Creator.createFile(pm3, envDesc, miscFile, Csum);
                    pm3file.delete();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }

                byte[] binArray = null;
                byte[] pm3Array = null;
                pm3Array = new byte[penByteArray.length];
                System.arraycopy(penByteArray, 0, pm3Array, 0, penByteArray.length);
                binArray = new byte[binByteArray.length];
                System.arraycopy(binByteArray, 0, binArray, 0, binByteArray.length);

                // Odd-length images are padded with one zero byte before going to the card; for
                // example, a 1001-byte header becomes 1002 bytes.
                if (penByteArray.length % 2 != 0) {
                    pm3Array = new byte[penByteArray.length + 1];
                    System.arraycopy(penByteArray, 0, pm3Array, 0, penByteArray.length);
                }
                if (binByteArray.length % 2 != 0) {
                    binArray = new byte[binByteArray.length + 1];
                    System.arraycopy(binByteArray, 0, binArray, 0, binByteArray.length);
                }

                File[] files = new File[11];
                String[] misc = miscFile.split(";");


                // Slots beyond the misc count stay null, and misc entries whose file does not
                // exist are cleared. For example, misc "a.txt;b.txt" with SQTP "s.txt" fills slots
                // 0 and 1, and the SQTP file goes into slot 2.
                for (int p = 0; p <= 10; p++) {
                    if (p < misc.length) {
                        files[p] = new File(misc[p]);
                    }

                    if (!(files[p] == null) && !(files[p].exists())) {
                        files[p] = null;
                    }
                }

                if (!(sqtpFile.equals(""))) {
                    files[misc.length] = new File(sqtpFile);
                }

                CardMessageMode = true;
                if (sharedData.getSDCard().SaveEnvironmentToPM3SDCard(pm3Array, binArray, files, EnvName)) {
                    System.out.print("IPE:Environment " + envName.toUpperCase() + " has been created..\nOperation Succeeded");
                    retVal = true;
                } else {
                    System.out.print("IPE:Could not create environment directory.");
                }
                CardMessageMode = false;
            }
        } else {
            byte[] binf = null;
            String envFolder = envPath + "/" + envName;
            // fEnvFolder is set before add() is called, because add() copies into it.
            fEnvFolder = new File(envFolder);
            // The local route proceeds only when the folder does not exist yet; otherwise it
            // prints a message and returns false.
            if (!fEnvFolder.exists()) {
                fEnvFolder.mkdir();
                File pm3file = new File(fEnvFolder.getAbsolutePath().concat("/" + envName + ext));
                File binfile = new File(fEnvFolder.getAbsolutePath().concat("/" + envName + ".bin"));


                //did they choose a new sqtp file
                sqtpFile = sqtpFile.replace("/", System.getProperty("file.separator"));
                if (sqtpFile.contains(System.getProperty("file.separator"))) {
                    String f = sqtpFile;
                    File sFile = new File(f);
                    File sf = new File(fEnvFolder.getAbsolutePath().concat("/" + f.substring(f.lastIndexOf(System.getProperty("file.separator")), f.length())));
                    try {
                        sf.createNewFile();
                        FileChannel source = null;
                        FileChannel destination = null;
                        source = new FileInputStream(sFile).getChannel();
                        destination = new FileOutputStream(sf).getChannel();
                        if (destination != null && source != null) {
                            destination.transferFrom(source, 0, source.size());
                        }
                        if (source != null) {
                            source.close();
                        }
                        if (destination != null) {
                            destination.close();
                        }
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }

                String y = miscFile;
                if (!y.contentEquals("")) {
                    add(y);
                }
                try {
                    pm3file.createNewFile();

                    makePm3File pm3Creator = sharedData.getMakePM3File();
                    if (pm3Creator != null) {
                        // The path is turned back to '/' here only to cut out the bare SQTP file
                        // name for the header.
                        sqtpFile = sqtpFile.replace("\\", "/");
                        if (sqtpFile.contains("/")) {
                            String sFile = sqtpFile.substring(sqtpFile.lastIndexOf("/") + 1, sqtpFile.length());
                            pm3Creator.SetSQTPFileName(true, sFile);
                        }
                        pm3Creator.envName = envName + ".bin";
                        if (isPM3File == true) {
                            pm3Creator.fileType = "PM3";
                        } else {
                            pm3Creator.fileType = "PEN";
                        }
                        RandomAccessFile pm3 = null;
                        RandomAccessFile bin = null;

                        try {
                            bin = new RandomAccessFile(binfile, "rw");
                        } catch (FileNotFoundException ex) {
                            Exceptions.printStackTrace(ex);
                        }

                        try {
                            // The .bin is built before the header because the header needs its
                            // checksum.
                            binf = pm3Creator.createBin(bin);
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                        long Csum = calculateChecksum(binf);
                        try {
                            pm3 = new RandomAccessFile(pm3file, "rw");
                        } catch (FileNotFoundException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                        byte[] envImage = null;
                        envImage = pm3Creator.createFile(pm3, envDesc, miscFile, Csum);
                        if (envImage.length > 0) {
                            System.out.print("IPE:Environment " + envName.toUpperCase() + " has been created..\nOperation Succeeded");
                            retVal = true;
                        }
                        return retVal;
                    }
                    // Without a maker in SharedData, nothing is written and the method returns
                    // false.
                    return false;
                } catch (IOException ex) {
                    System.out.print("IPE:Could not create environment directory.");
                    retVal = false;
                    Exceptions.printStackTrace(ex);
                    return retVal;
                }
            }
            System.out.print("IPE:Could not create environment directory, directory already exists.\nOperation Succeeded.");
        }
        return retVal;
    }

    /**
     * 5000 / 40 is integer 125, so volts equal the raw value times 0.125; for example, 40 gives
     * "5.0". This is the same scale as the divide by 8 in loadSettingsFromPm3struct.
     */
    private String getVoltAsString(byte Voltage) {
        float f;
        f = ((float) Voltage) * ((float) (5000 / 40)) / 1000.0F;
        return Float.toString(f);
    }
}
