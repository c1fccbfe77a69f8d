/*
 * Manages programmer environments and their SQTP files for the tool session held in the SharedData
 * singleton. An environment is a header file (.pm3 or .pen) paired with a .bin memory image of the
 * same base name, usually in a folder named after it; it can live on the local disk or on a path
 * containing "MPLAB PM3 Card". Saving and creating use the shared makePm3File to write the .bin
 * first and then the header. Loading parses the header with pm3EnvExtractor, copies its options
 * into the user parameters, then reads the .bin region by region into the device memories in one
 * fixed order. The SQTP side keeps one sqtp object: LoadSQTPValue fills it, and each
 * LoadNextSQTPValue marks one record in the file as used and reloads it.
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
import org.openide.util.lookup.ServiceProvider;

/**
 * Published as the SQTPEnvironment provider so Lookup.getDefault() can find it, and also a Party,
 * so an Assembly can call Engage to hand over its session. Before the file and memory methods are
 * used, sharedData must be set by intializeEnvironment or Engage; the message output also needs
 * Engage.
 */
@ServiceProvider(service = SQTPEnvironment.class)
public class SQTPEnvImpl implements Party, SQTPEnvironment {

    /**
     * The SQTP file currently loaded. It is null until LoadSQTPValue runs and again after
     * UnloadSQTPFile; the three SQTP getters return null while it is null.
     */
    private sqtp sqtpObj;
    private File file;
    /**
     * Set only by viewEnvironment, and getEnvStructure reads it, so viewEnvironment must run
     * before getEnvStructure.
     */
    private pm3EnvExtractor envExt;
    /**
     * The process-wide SharedData singleton; it is re-fetched in several places, which always
     * yields the same object.
     */
    private SharedData sharedData;
    /**
     * The folder that receives copies of SQTP and misc files; add joins its path with each file
     * name, so it must be set before add runs.
     */
    private File fEnvFolder;
    /**
     * Found through Lookup in Engage; LoadEnvironment and deleteEnvironment send their output
     * window messages through it.
     */
    private MessageMediator msgmed;

    /**
     * Lookup creates the service through this public no-argument constructor; all setup happens
     * later in intializeEnvironment and Engage.
     */
    public SQTPEnvImpl() {

    }

    // initialize the environment
    public boolean intializeEnvironment() {
        boolean retVal = false;
        sharedData = SharedData.getSingletonObject();
        // The makePm3File that save and create later obtain with getMakePM3File is set from the
        // common assembly data only when createCommonAssemblyData reports success.
        retVal = sharedData.createCommonAssemblyData();
        if (retVal == true)
            sharedData.setMakePM3File(sharedData.getCommonAssemblyData());

        return retVal;
    }

    @Override
    public void Engage(Assembly assembly) throws PartyException {
        // The singleton is fetched here as well, so Engage works even when intializeEnvironment
        // has not run yet.
        sharedData = SharedData.getSingletonObject();
        //Store the Assembly Session
        sharedData.setAssemblySession(assembly);
        msgmed = Lookup.getDefault().lookup(MessageMediator.class);
        //Set Assembly Session in Common Assembly Data.
        CommonAssemblyData cData = sharedData.getCommonAssemblyData();
        // When the common assembly data does not exist yet, the session is kept only in SharedData
        // and the data object gets it later, if at all.
        if (cData != null)
            cData.setAssemblySession(assembly);
    }

    /**
     * Copies the SQTP settings from the properties into a createSQTP generator bound to the common
     * assembly data, then writes the file through the given handle. It returns false when the
     * generator fails or throws IOException.
     */
    public boolean CreateSQTPFile(RandomAccessFile sqtpFile, Properties SQTPprops) {
        createSQTP createSqtp = new createSQTP(sharedData.getCommonAssemblyData());
        boolean retVal = false;
        // The increment is kept as text and is read by the generator, not here.
        createSqtp.parameters.increment = SQTPprops.getProperty("increment.value", "1");

        try {
            // A missing number.of.bytes gives the default 1, but a value that does not parse as an
            // integer falls back to 2 in the handler below.
            createSqtp.parameters.noOfBytes = Integer.parseInt(SQTPprops.getProperty("number.of.bytes", "1"));
        } catch (Exception m) {
            createSqtp.parameters.noOfBytes = 2;
        }

        try {
            createSqtp.parameters.noOfParts = Integer.parseInt(SQTPprops.getProperty("number.of.parts", "1"));
        } catch (Exception m) {
            createSqtp.parameters.noOfParts = 1;
        }

        try {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so a value such
            // as "yes" or "1" turns the option off.
            createSqtp.parameters.programMem = Boolean.parseBoolean(SQTPprops.getProperty("program.memory", "false"));
            createSqtp.parameters.AuxMemory = Boolean.parseBoolean(SQTPprops.getProperty("auxiliary.memory", "false"));
            createSqtp.parameters.eeMemory = Boolean.parseBoolean(SQTPprops.getProperty("ee.memory", "false"));
            createSqtp.parameters.idMemory = Boolean.parseBoolean(SQTPprops.getProperty("id.memory", "false"));
            createSqtp.parameters.pseudoRandom = Boolean.parseBoolean(SQTPprops.getProperty("pseudo.random", "false"));
            createSqtp.parameters.psvFormat = Boolean.parseBoolean(SQTPprops.getProperty("psv.format", "false"));
            createSqtp.parameters.retlw = Boolean.parseBoolean(SQTPprops.getProperty("include.retlw", "false"));
            createSqtp.parameters.sequential = Boolean.parseBoolean(SQTPprops.getProperty("sequential", "false"));
            createSqtp.parameters.random = Boolean.parseBoolean(SQTPprops.getProperty("random", "false"));
            // Start address, seed and sequential start stay as strings; their parsing belongs to
            // createSQTP.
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

    // Marks the first unused record (':') as used (';') and reloads the SQTP file.
    private SQTPEnvironment.SQTPError modifyFile(String path) throws FileNotFoundException {
        // Error stays null when no ':' byte is found, so once every record is marked the caller
        // gets null, not an error code.
        SQTPEnvironment.SQTPError error = null;
        try {
            File file = null;
            if (path == null) {
                return SQTPEnvironment.SQTPError.FILE_EXHAUSTED;
            } else if (path.contains("MPLAB PM3 Card")) {
                file = new File(path);
            } else {
                file = new File(path);
            }
            RandomAccessFile fSQTP = new RandomAccessFile(file, "rw");
            fSQTP.seek(0);
            // The whole file is read so that the byte at index 8 can be tested; a file shorter
            // than nine bytes throws ArrayIndexOutOfBoundsException, which the IOException handler
            // does not catch.
            byte sq[] = new byte[(int) fSQTP.length()];
            fSQTP.read(sq);
            int start = 0;
            byte p;
            // When the byte at index 8 is 0x34, the scan starts at offset 9 and the first nine
            // bytes are never rewritten; otherwise it starts at offset 0.
            if (sq[8] == 0x34)
                start = 9;
            fSQTP.seek(start);
            // Each pass reads exactly one byte, so the loop counter and the file pointer move
            // together.
            for (long ui = start; ui < fSQTP.length(); ui++) {
                p = fSQTP.readByte();
                if (p == (byte) ':') {
                    // The pointer is already past the ':' that was just read, so it steps back one
                    // byte to overwrite that byte in place with ';'.
                    fSQTP.seek(fSQTP.getFilePointer() - 1);
                    fSQTP.writeBytes(";");
                    // The current sqtp object reloads the file, so its loaded address, memory type
                    // and data now reflect the file with this record marked.
                    error = sqtpObj.LoadSQTP(file.getAbsolutePath());
                    // Pushing the counter to the file length ends the loop, so each call marks
                    // exactly one record.
                    ui = fSQTP.length();
                }
            }
            fSQTP.close();
        } catch (IOException ex) {
            error = SQTPEnvironment.SQTPError.OTHER_ERROR;
        }
        return error;
    }

    /**
     * Does nothing: no file or state is released when the assembly dismisses this party.
     */
    @Override
    public void Dismiss() {
    }

    //Creates a new sqtp object and loads the given SQTP file into it.
    @Override
    public SQTPEnvironment.SQTPError LoadSQTPValue(String path) {
        SQTPEnvironment.SQTPError error;
        // Each call builds a new sqtp object and drops the old one. The flag is copied before
        // LoadSQTP, so a later Load_like_MPLAB8 call does not change a file that is already
        // loaded.
        sqtpObj = new sqtp(sharedData.getCommonAssemblyData());
        sqtpObj.loadLikeMPLAB8 = loadLikeMPLAB8;
        error = sqtpObj.LoadSQTP(path);

        return error;
    }

    /**
     * Defaults to false until Load_like_MPLAB8 sets it; only LoadSQTPValue reads it.
     */
    private boolean loadLikeMPLAB8;

    @Override
    public void Load_like_MPLAB8(boolean enable) {
        loadLikeMPLAB8 = enable;
    }

    @Override
    public boolean isUserIDSQTP(String path) {
        // Uses a throwaway sqtp object, so the currently loaded file and its values stay
        // unchanged.
        return new sqtp(sharedData.getCommonAssemblyData()).isUserIDFile(path);
    }

    @Override
    public Long getAddressValue() {
        return sqtpObj == null ? null : sqtpObj.loadedAddress;
    }

    @Override
    public String getmemType() {
        return sqtpObj == null ? null : sqtpObj.loadedMemType;
    }

    @Override
    public String getNextSqtpValuetobeLoaded() {
        return sqtpObj == null ? null : sqtpObj.loadedData;
    }

    public void UnloadSQTPFile() {
        // After this, LoadNextSQTPValue returns NO_FILE_FOUND until LoadSQTPValue runs again.
        sqtpObj = null;
    }

    @Override
    public SQTPEnvironment.SQTPError LoadNextSQTPValue() {
        if (sqtpObj != null) {
            SQTPEnvironment.SQTPError error = null;
            try {
                // Marks the next record of the file the sqtp object was loaded from; modifyFile
                // already turns I/O failures into OTHER_ERROR.
                error = modifyFile(sqtpObj.SQTPFile);
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
            return error;
        }
        return SQTPEnvironment.SQTPError.NO_FILE_FOUND;
    }

    /**
     * Builds an environment from properties: it copies the SQTP file and misc files beside the
     * target file, writes the .bin through makePm3File.createBin, then writes the header with
     * createFile. It returns the header bytes from createFile, or null if an IOException stops it
     * first.
     */
    public byte[] CreateEnvironmentFile(String pm3f, Properties EnvProps) {

        byte[] returnValue = null;
        //Local init of Strings
        String desc, miscFiles, sqtpFile, EnvName, csum, extension;

        desc = EnvProps.getProperty("environment.description", "N/A");
        miscFiles = EnvProps.getProperty("misc.files", "");
        sqtpFile = EnvProps.getProperty("sqtp.file", "");
        // No default is given, so a missing property is null; parseLong then throws, the exception
        // is swallowed, and the header checksum stays 0.
        csum = EnvProps.getProperty("binfile.checksum");
        // The folder holding the environment file; mkdir creates only that last level, so its
        // parent must already exist.
        fEnvFolder = new File(pm3f.replace("\\", "/")).getAbsoluteFile().getParentFile();
        fEnvFolder.mkdir();

        // The SQTP file is copied only when its path contains the platform separator, so a bare
        // file name is not copied.
        if (sqtpFile.contains(System.getProperty("file.separator"))) {

            String f = sqtpFile;

            File sFile = new File(f);

            // The substring keeps the leading separator, so the concatenated path holds a doubled
            // separator. The target is the folder that holds the environment file.
            File sf = new File(fEnvFolder.getAbsolutePath().concat("/" + f.substring(f.lastIndexOf(System.getProperty("file.separator")), f.length())));

            try {
                sf.createNewFile();
                FileChannel source=null;
                FileChannel destination=null;

                // The channel copy moves source.size() bytes from position 0 of the source into
                // the new file, which createNewFile has just made.
                source = new FileInputStream(sFile).getChannel();

                destination = new FileOutputStream(sf).getChannel();

                if (destination != null && source != null) {
                    destination.transferFrom(source, 0, source.size());
                }
                
                if(source!=null)
                    source.close();

                if(destination!=null)
                    destination.close();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);

            }
        }

        String y = miscFiles;

        // A semicolon-separated list of extra files; add copies each one into fEnvFolder.
        if (!y.contentEquals("")) {
            add(y);
        }

        long checksum = 0;
        try {
            // The header checksum comes from the binfile.checksum property as given; any value
            // that does not parse leaves it at 0.
            checksum = Long.parseLong(csum);
        } catch (Exception ex) {
        }

        EnvName = EnvProps.getProperty("environment.name", "env");
        extension = "PM3";

        // Only "pen", in any letter case, selects PEN; any other value or a missing property gives
        // PM3.
        if (EnvProps.getProperty("environment.type", "").equalsIgnoreCase("pen"))
            extension = "PEN";

        // This is the maker that intializeEnvironment stored; envName and fileType are set on this
        // shared object below and stay set for later calls.
        makePm3File pm3maker = sharedData.getMakePM3File();
        try {
            String Pm3ActualFile = pm3f;
            // Pm3ActualFile keeps the path as given for the final header file, while the
            // normalised copy is used only to derive the folder and .bin paths.
            pm3f = pm3f.replace("\\", "/");
            //create the folder that holds the environment file.
            File dir = new File(pm3f.substring(0, pm3f.lastIndexOf("/")));
            dir.mkdir();

            //derive the bin file name from the environment file name.
            String binFilePath = pm3f.substring(0, pm3f.lastIndexOf(".")).concat(".bin");

            //create the bin file to pass to pm3make class
            File binfile = new File(binFilePath);

            byte binf[] = null;
            RandomAccessFile bin = null;
            try {
                bin = new RandomAccessFile(binfile, "rw");
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }

            try {
                // createBin writes the memory image into the open file and returns its bytes; if
                // it throws, binf stays null.
                binf = pm3maker.createBin(bin);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);

            }

            calculateChecksum(binf);

            File pmf = new File(Pm3ActualFile);
            pmf.createNewFile();

            RandomAccessFile pm3fil = new RandomAccessFile(pmf, "rw");

            pm3maker.envName = EnvName;
            pm3maker.fileType = extension;

            // createFile writes the header with the description, misc file list and checksum, and
            // its bytes are the method's result.
            returnValue = pm3maker.createFile(pm3fil, desc, miscFiles, checksum);

        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);

        }

        return returnValue;
    }

    /**
     * Sums the image as big-endian 16-bit words and keeps the low 16 bits. For bytes
     * {0x12,0x34,0x56} the copy is padded to {0x12,0x34,0x56,0x00}, giving 0x1234 + 0x5600 =
     * 0x6834. A sum of 0xFFFF + 0x0002 = 0x10001 is masked to 0x0001. A null array throws
     * NullPointerException.
     */
    private long calculateChecksum(byte[] binf) {
        long Csum = 0;
        byte bd[] = null;

        bd = new byte[binf.length];
        System.arraycopy(binf, 0, bd, 0, binf.length);

        // For an odd length the copy is rebuilt one byte longer; the new last byte is 0, so every
        // word has two bytes.
        if ((binf.length % 2) != 0) {
            bd = new byte[binf.length + 1];
            System.arraycopy(binf, 0, bd, 0, binf.length);
        }

        for (int h = 0; h < bd.length / 2; h++) {
            // The byte is promoted to a signed int before the shift, so the 0xFF00 mask drops
            // sign-extension bits: 0x80 adds 0x8000, not a negative value.
            Csum = Csum + (long) (((bd[h * 2]) << 8) & 0xFF00);
            // Masking with 0xFF makes the low byte count as 0 to 255, so 0x80 adds 128.
            Csum = Csum + (long) (bd[h * 2 + 1] & 0xFF);
        }
        Csum &= 0xFFFF;
        return Csum;
    }

    /**
     * Copies each file named in a ';' list into fEnvFolder under its own file name. Every entry
     * must contain the platform separator; otherwise lastIndexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException, which the IOException handler does not catch. Trailing
     * empty entries are dropped by split.
     */
    private void add(String path) {

        String[] manyFiles = path.split(";");

        for (int y = 0; y < manyFiles.length; y++) {
            String f = manyFiles[y];

            File sFile = new File(f);

            // fEnvFolder is set by saveEnvironment or CreateEnvironmentFile before add is
            // called.
            File sf = new File(fEnvFolder.getAbsolutePath().concat("/" + f.substring(f.lastIndexOf(System.getProperty("file.separator")), f.length())));

            try {
                sf.createNewFile();
                FileChannel source=null;
                FileChannel destination=null;

                source = new FileInputStream(sFile).getChannel();

                destination = new FileOutputStream(sf).getChannel();

                if (destination != null && source != null) {
                    destination.transferFrom(source, 0, source.size());
                }
                
                if(source!=null)
                    source.close();

                if(destination!=null)
                    destination.close();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);

            }
        }

    }
    /**
     * Turns the environment's boolean options into the words that viewEnvironment prints; the
     * static block fills both keys, so either flag value finds a label.
     */
    private static final Map<Boolean, String> myMap = new HashMap<Boolean, String>();

    static {
        myMap.put(true, "Checked");
        myMap.put(false, "Unchecked");
    }

    /**
     * Returns true only when a copy completes. The branch is chosen by which paths contain "MPLAB
     * PM3 Card": local to card sends the header and .bin bytes; local to local copies the whole
     * environment folder; any card source fetches the environment from the card, copies its
     * folder, then deletes the fetched folder.
     */
    public boolean copyEnvironment(String srcPath, String dstPath, String srcEnvName, String dstEnvName) {
        boolean retVal = false;
        if (!srcPath.contains("MPLAB PM3 Card") && dstPath.contains("MPLAB PM3 Card")) {
            // transfer from local machine to SD card
            String envName = srcPath;
            envName = envName.replace("\\", "/");
            // For "C:/envs/abc/abc.pm3", envPath becomes "C:/envs/abc/" with the trailing slash
            // kept and envName becomes "abc", so the .bin is looked up as "C:/envs/abc/abc.bin".
            String envPath = envName.substring(0, envName.lastIndexOf("/") + 1);
            envName = envName.substring(envName.lastIndexOf("/") + 1, envName.lastIndexOf("."));

            File pm3 = new File(srcPath);
            RandomAccessFile pmf = null;
            try {
                pmf = new RandomAccessFile(pm3, "rw");
            } catch (FileNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }

            byte b[] = null;

            try {
                b = new byte[(int) pmf.length()];
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }

            try {
                pmf.read(b);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);

            }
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
            // The eleven file slots stay null here, so this path sends only the header and .bin
            // bytes to the card.
            File[] f = new File[11];

            // CopyEnvironmentMode is true only while the card save runs, and is reset right after
            // it returns.
            sharedData.CopyEnvironmentMode = true;
            if (sharedData.getSDCard().SaveEnvironmentToPM3SDCard(b, binArray, f, envName)) {
                System.out.print("IPE:Copy environment complete.");
                retVal = true;
            }
            sharedData.CopyEnvironmentMode = false;

        } else if (!srcPath.contains("MPLAB PM3 Card") && !dstPath.contains("MPLAB PM3 Card")) {// transfer between local folders
            String pm3Path = null;
            pm3Path = srcPath;
            pm3Path = pm3Path.replace("\\", "/");
            String envDir = pm3Path.substring(0, pm3Path.lastIndexOf("/"));
            File sourceDir = new File(envDir);
            String temp[] = envDir.split("/");
            // Keeps the source folder's own name: source "C:/envs/abc/abc.pm3" with destination
            // "D:/out" copies "C:/envs/abc" to "D:/out/abc".
            String destinationDir = dstPath.concat("/").concat(temp[temp.length - 1]);
            File destDir = new File(destinationDir);

            try {
                FileUtilities.copyDirectory(sourceDir, destDir);
                System.out.print("IPE:Copy environment complete.");
                retVal = true;
            } catch (IOException ex) {
                System.out.print("IPE:Copy environment Failed.");
            }
        } else {// transfer from SD card to local machine
            String pm3Path = null;
            // Also runs when both paths are on the card. The card call returns a path string; only
            // the text before the first ';' is used as the environment file path.
            pm3Path = sharedData.getSDCard().GetPM3EnvironmentFromPM3SDCard(srcEnvName, true);
            try {
                pm3Path = pm3Path.split(";")[0];
                pm3Path = pm3Path.replace("\\", "/");
                String envDir = pm3Path.substring(0, pm3Path.lastIndexOf("/"));
                File sourceDir = new File(envDir);
                String temp[] = envDir.split("/");
                String destinationDir = dstPath.concat("/").concat(temp[temp.length - 1]);
                File destDir = new File(destinationDir);

                FileUtilities.copyDirectory(sourceDir, destDir);
                // The folder returned by the card call is removed once copied, so only the
                // destination copy remains.
                FileUtilities.deleteDirectory(sourceDir);
                System.out.print("IPE:Copy environment complete.");
                retVal = true;
            } catch (IOException ex) {
                System.out.print("IPE:Copy environment Failed.");
            }
        }


        // retVal is true only when the copy completed.
        return retVal;
    }

    //Reorders received program memory bytes, inserting padding bytes after every 6 bytes.
    public byte[] AdjPgmMemByteOrderAfterReceive(long StartAddress, byte[] Buf, long NumBytes) {

        // Output is four thirds of the input, e.g. 12 input bytes give a 16-byte buffer. NumBytes
        // is expected to be a multiple of 6, and Buf must hold at least that many bytes.
        byte[] NewBuf = new byte[(((int) NumBytes * 4) / 3)];
        byte[] RetBuf = null;
        byte Temp;
        int Index = 0;

        // Each group b0..b5 becomes b0 b1 b2 0 b4 b5 b3 0: byte 3 is saved, zeroed in the caller's
        // own Buf, and written after the group followed by a 0. Index adds 2 for each group
        // because of those two extra bytes.
        for (int i = 0; i < NumBytes; i = i + 6) {
            Temp = Buf[i + 3];
            Buf[i + 3] = 0;

            /* Move 6 bytes to their final location        */
            System.arraycopy(Buf, i, NewBuf, i + Index, 6);
            NewBuf[i + 6 + Index] = Temp;
            NewBuf[i + 7 + Index] = 0;
            Index = Index + 2;

        }

        // The result length is NumBytes plus 2 per group, e.g. 12 bytes in two groups give 16.
        RetBuf = new byte[(int) NumBytes + Index];
        System.arraycopy(NewBuf, 0, RetBuf, 0, RetBuf.length);

        return RetBuf;
    }

    /**
     * Swaps each adjacent byte pair in place and returns the same array, so the caller's array is
     * changed: {A,B,C,D} becomes {B,A,D,C}. An array of length 1 is returned as it is, and an
     * empty array passes through the loop unchanged. Any other odd length throws
     * ArrayIndexOutOfBoundsException on the last pair.
     */
    private byte[] swapBytes(byte progMem[]) {
        byte byteArray[] = progMem;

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
     * Reads the program memory image from the current file position and writes it into the program
     * memory at its start address. For PIC24, dsPIC33 and dsPIC30 the file holds 3 of every 4
     * bytes: a 16-byte memory reads 12 bytes, swaps them, then AdjPgmMemByteOrderAfterReceive
     * widens the result back to 16. Other families read the full size and only swap pairs.
     */
    private void LoadProgMemFromBinFile(RandomAccessFile BinFile) throws IOException {

        PhysicalMemory pm = sharedData.getCommonAssemblyData().getProgramMemory();
        byte progMem[] = new byte[(int) sharedData.getCommonAssemblyData().getPgmTotalMemoryInBytes()];
        FamilyDefinitions.Family f = sharedData.getAssemblySession().GetDevice().getFamily();
        boolean check = f == FamilyDefinitions.Family.PIC24 || f == FamilyDefinitions.Family.DSPIC33
                || f == FamilyDefinitions.Family.DSPIC30;
        if (check == false) {
            BinFile.read(progMem, 0, progMem.length);
            progMem = swapBytes(progMem);
        } else {
            BinFile.read(progMem, 0, (progMem.length / 4) * 3);
            progMem = swapBytes(progMem);
            progMem = AdjPgmMemByteOrderAfterReceive(0, progMem, (progMem.length / 4) * 3);
        }
        pm.Write(sharedData.getCommonAssemblyData().getProgramMemStartAdrs(), progMem.length, progMem);
        sharedData.getCommonAssemblyData().setProgramMemory(pm);
    }

    /**
     * The auxiliary region uses the same 3-of-4 layout but is not pair-swapped. It is written into
     * the program memory object at the auxiliary start address.
     */
    private void LoadAuxMemFromBinFile(RandomAccessFile BinFile) throws IOException {

        PhysicalMemory pm = sharedData.getCommonAssemblyData().getProgramMemory();
        byte auxData[] = new byte[(int) sharedData.getCommonAssemblyData().getAuxMemTotalMemoryInBytes()];

        BinFile.read(auxData, 0, (auxData.length / 4) * 3);
        auxData = AdjPgmMemByteOrderAfterReceive(0, auxData, (auxData.length / 4) * 3);
        pm.Write(sharedData.getCommonAssemblyData().getAuxMemBeginAddr(), auxData.length, auxData);
        sharedData.getCommonAssemblyData().setProgramMemory(pm);

    }

    /**
     * Reads the whole boot region from the current position, swaps byte pairs and writes it at the
     * boot start address.
     */
    private void LoadBootMemFromBinFile(RandomAccessFile rAcessBin) throws IOException {

        PhysicalMemory bootMem = sharedData.getCommonAssemblyData().getBootMem();
        byte bootMemByte[] = new byte[(int) sharedData.getCommonAssemblyData().getBootMemInBytes()];
        rAcessBin.read(bootMemByte);
        bootMemByte = swapBytes(bootMemByte);
        bootMem.Write(sharedData.getCommonAssemblyData().getBootMemBeginAddrs(), bootMemByte.length, bootMemByte);

        sharedData.getCommonAssemblyData().setBootMem(bootMem);

    }

    /**
     * The byte count is multiplied by 2 divided by the flash word size in integer arithmetic: word
     * size 1 doubles it, 2 keeps it, and anything above 2 gives 0.
     */
    private void LoadFlashFromBinFile(RandomAccessFile rAcessBin) throws IOException {

        PhysicalMemory flashmem = sharedData.getCommonAssemblyData().getFlashMemory();
        byte flashBytes[] = null;
        flashBytes = new byte[(int) sharedData.getCommonAssemblyData().getFlashTotalMemInBytes()
                * (2 / (int) sharedData.getAssemblySession().GetDevice().getMemTraits().getFlashDataWordTraits().getWordSize())];
        rAcessBin.read(flashBytes);
        flashBytes = swapBytes(flashBytes);
        byte actualEE[] = new byte[(int) sharedData.getCommonAssemblyData().getFlashTotalMemInBytes()];

        // With one-byte words each value fills a two-byte slot in the file. After the swap the
        // even indices hold the wanted bytes: file {0x00,0xAA,0x00,0xBB} becomes
        // {0xAA,0x00,0xBB,0x00} and yields {0xAA,0xBB}.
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
     * Reads EEPROM from the current position. Devices whose name starts with "SST", and the SEE
     * family, read the plain byte count. Other devices read 2/wordSize times as many bytes, as
     * flash does, and keep every other byte when the memory word size is 1.
     */
    private void LoadEEMemFromBinFile(RandomAccessFile rAcessBin) throws IOException {

        PhysicalMemory eeMem = sharedData.getCommonAssemblyData().getEEMemory();
        String dev = sharedData.getAssemblySession().GetDeviceName();
        byte eeMemByte[] = null;
        if (!dev.startsWith("SST") && sharedData.getAssemblySession().GetDevice().getFamily()!= FamilyDefinitions.Family.SEE) {
            eeMemByte = new byte[(int) sharedData.getCommonAssemblyData().getEETotalMemoryInBytes()
                    * (2 / (int) sharedData.getAssemblySession().GetDevice().getMemTraits().getEEDataWordTraits().getWordSize())];
        } else {
            eeMemByte = new byte[(int) sharedData.getCommonAssemblyData().getEETotalMemoryInBytes()];
        }
        rAcessBin.read(eeMemByte);
        eeMemByte = swapBytes(eeMemByte);

        byte actualEE[] = new byte[(int) sharedData.getCommonAssemblyData().getEETotalMemoryInBytes()];
        if (eeMem.GetMemoryModel().WordSize() == 1 && !dev.startsWith("SST") && sharedData.getAssemblySession().GetDevice().getFamily()!= FamilyDefinitions.Family.SEE) {
            for (int h = 0; h < eeMemByte.length; h++) {
                if (h % 2 == 0) {
                    actualEE[h / 2] = eeMemByte[h];
                }

            }
            eeMem.Write(sharedData.getCommonAssemblyData().getEEBeginAddr(), actualEE.length, actualEE);
        } else if (!dev.startsWith("SST") && sharedData.getAssemblySession().GetDevice().getFamily()!= FamilyDefinitions.Family.SEE) {
            eeMem.Write(sharedData.getCommonAssemblyData().getEEBeginAddr(), eeMemByte.length, eeMemByte);
        } else {
            actualEE = swapBytes(actualEE);
            eeMem.Write(sharedData.getCommonAssemblyData().getEEBeginAddr(), eeMemByte.length, eeMemByte);
        }
        sharedData.getCommonAssemblyData().setEEMemory(eeMem);
    }

    /**
     * An ID region larger than 8 bytes uses the 3-of-4 layout with widening, as program memory
     * does on PIC24 and dsPIC. Regions of 8 bytes or fewer are read in full and pair-swapped.
     */
    private void LoadIDMemFromBinFile(RandomAccessFile BinFile) throws IOException {

        PhysicalMemory IDMem = sharedData.getCommonAssemblyData().getIDMem();
        byte idMemByte[] = new byte[(int) sharedData.getCommonAssemblyData().getuserIDTotalBytes()];
        sharedData.getAssemblySession().GetDevice().getFamily();
        boolean check = idMemByte.length > 8 ? true : false;
        if (check == false) {
            BinFile.read(idMemByte);
            idMemByte = swapBytes(idMemByte);
        } else {
            BinFile.read(idMemByte, 0, (idMemByte.length / 4) * 3);
            idMemByte = swapBytes(idMemByte);
            idMemByte = AdjPgmMemByteOrderAfterReceive(0, idMemByte, (idMemByte.length / 4) * 3);
        }
        IDMem.Write(sharedData.getCommonAssemblyData().getuserIDstartAddr(), idMemByte.length, idMemByte);
        sharedData.getCommonAssemblyData().setIDMem(IDMem);
    }

    private void LoadConfigMemFromBinFile(RandomAccessFile rAcessBin) throws IOException {

        PhysicalMemory configMem = sharedData.getCommonAssemblyData().getConfigMem();
        long FuseSize = sharedData.getCommonAssemblyData().getConfigSize();
        // The size is the configuration count times the fuse word size, e.g. 7 entries of 2 bytes
        // read 14 bytes.
        FuseSize = FuseSize * sharedData.getAssemblySession().GetDevice().getMemTraits().getConfigFuseWordTraits().getWordSize();
        byte configByte[] = new byte[(int) FuseSize];
        rAcessBin.read(configByte);
        configByte = swapBytes(configByte);
        configMem.Write(sharedData.getCommonAssemblyData().getConfigStart(), configByte.length, configByte);
        sharedData.getCommonAssemblyData().setConfigMem(configMem);
        // Closing here ends the shared .bin handle, so configuration must be the last region read.
        rAcessBin.close();
    }

    /**
     * Reads a fixed 384-byte block and hands it, swapped, to the makePm3File rather than to
     * configuration memory. It also closes the shared .bin handle, so it must be read last.
     */
    private void LoadPIC32MZconfig(RandomAccessFile rAcessBin) throws IOException {

        byte configByte[] = new byte[384];
        rAcessBin.read(configByte);

        configByte = swapBytes(configByte);
        sharedData.getMakePM3File().setConfigfromEnv(configByte);
        rAcessBin.close();
    }

    /**
     * Copies the header options into user parameters and then pushes all of them into the session.
     * A null tool name is treated as PM3 and gets the three-voltage branch.
     */
    private void loadSettingsFromPm3struct(pm3EnvExtractor pm3) {

        String tool = sharedData.getAssemblySession().GetToolName();
        if (tool == null) {
            tool = "PM3";
        }

        pm3EnvExtractor.EnvStructure pm3Struct = pm3.getEnvStructure();
        // The header stores these ints in the opposite byte order; reverseBytes turns stored
        // 0x00100000 into 0x00001000.
        int rangeStart = Integer.reverseBytes(pm3Struct.memOptions.RangeStartAddrs);
        int rangeSize = Integer.reverseBytes(pm3Struct.memOptions.RangeSize);

        if (pm3Struct.memOptions.RangeSet) {
            sharedData.setUserParameters("AutoSelectMemRanges", "manual");
            sharedData.setUserParameters("memories.programmemory.start", "0x" + Long.toHexString(rangeStart).toUpperCase());
            // The end is start plus size, e.g. start 0x1000 and size 0x200 give "0x1200".
            // Long.toHexString receives a widened int, so a negative value prints as sixteen hex
            // digits.
            sharedData.setUserParameters("memories.programmemory.end", "0x" + Long.toHexString(rangeStart + rangeSize).toUpperCase());
        } else {
            sharedData.setUserParameters("AutoSelectMemRanges", "auto");
            // Without a manual range, the device's instruction range is used with an inclusive
            // end. For a device with auxiliary code, the end is replaced by the end of its code
            // range.
            if (sharedData.getAssemblySession().GetDevice().hasCode()) {
                sharedData.setUserParameters("memories.programmemory.start", "0x" + Long.toHexString(sharedData.getAssemblySession().GetDevice().getInstRange().first.longValue()).toUpperCase());
                sharedData.setUserParameters("memories.programmemory.end", "0x" + Long.toHexString(sharedData.getAssemblySession().GetDevice().getInstRange().second.longValue() - 1).toUpperCase());

                if (sharedData.getAssemblySession().GetDevice().hasAuxCode()) {
                    sharedData.setUserParameters("memories.programmemory.end", "0x" + Long.toHexString(sharedData.getAssemblySession().GetDevice().getCodeRange().second.longValue() - 1).toUpperCase());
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
        // Both branches below overwrite uselvpprogramming, so the value taken from
        // LowVoltageProgramming here never reaches the session.
        sharedData.setUserParameters("programoptions.uselvpprogramming", Boolean.toString(pm3Struct.icsp.LowVoltageProgramming));
        sharedData.setUserParameters("poweroptions.powerenable", String.valueOf(pm3Struct.icsp.Pm3Powered));

        // Newer headers store an inverted flag. Either way, high voltage on MCLR and LVP are set
        // to opposite values.
        if (pm3Struct.icsp.newEnv) {
            sharedData.setUserParameters("programoptions.usehighvoltageonmclr", Boolean.toString(!pm3Struct.icsp.nHighVoltageOnMCLR));
            sharedData.setUserParameters("programoptions.uselvpprogramming", Boolean.toString(pm3Struct.icsp.nHighVoltageOnMCLR));
        } else {
            sharedData.setUserParameters("programoptions.usehighvoltageonmclr", Boolean.toString(pm3Struct.icsp.HighVoltageOnMCLR));
            sharedData.setUserParameters("programoptions.uselvpprogramming", Boolean.toString(!pm3Struct.icsp.HighVoltageOnMCLR));
        }

        if (tool.contains("PM3")) {

            // Each stored voltage count is divided by 8, so a count of 40 becomes "5.0".
            sharedData.setUserParameters("poweroptions.vddapp.value", Float.toString( pm3Struct.voltages.Vdd_App / 8.0f));
            sharedData.setUserParameters("poweroptions.vpp.value", Float.toString( pm3Struct.voltages.Vpp / 8.0f) );
            sharedData.setUserParameters("poweroptions.vddnom.value",  Float.toString( pm3Struct.voltages.Vdd_Nom / 8.0f));
        } else {

            // For tools other than PM3, only the nominal VDD is stored, under a single key.
            sharedData.setUserParameters("voltagevalue", Float.toString(pm3Struct.voltages.Vdd_Nom / 8.0f));
        }

        sharedData.setUserPropertiesInSession(sharedData.getUserParameters());

    }

    /**
     * Returns true when the header loads; the memory image is applied only if the matching .bin
     * exists. A path containing ';' is one returned by the card, and the text before the first ';'
     * is the local file. The whole string is still passed to loadPM3file.
     */
    public boolean LoadEnvironment(String path) {

        String extension = null, envInfo[] = new String[2];
        File file = null;
        sharedData.getAssemblySession().GetToolName();
        if (path.contains(";")) {
            sharedData.setResidesinCard(true);
            file = new File(path.split(";")[0]);
        } else {
            sharedData.setResidesinCard(false);
            file = new File(path);
        }
        // This assumes a four-character extension such as ".pm3" on the file's path. Shorter paths
        // throw StringIndexOutOfBoundsException.
        extension = file.getPath().substring(file.getPath().length() - 4, file.getPath().length());        
        RandomAccessFile rAcessBin = null;
        pm3EnvExtractor pm3Env = new pm3EnvExtractor();
        boolean pass = false;

        //Load PM3 Zone Data
        try {
            // The extractor is set to LOAD before parsing; a false result returns at once, before
            // any settings or memory change.
            pm3Env.setType(pm3EnvExtractor.BROWSE_TYPE.LOAD);
            pass = pm3Env.loadPM3file(path);
            if (pass == false)
                return false;
            // Only a zero-length Description array becomes "N/A"; any bytes present, zero bytes
            // included, are kept in the text.
            String description = new String(pm3Env.getEnvStructure().Description, "UTF-8");
            if (description.contentEquals(""))
                description = "N/A";

            // msgmed comes from Engage, so this needs Engage to have run.
            Message Msg = new Message("Environment loaded.\nEnvironment description: " + description, "", "", 1);
            Msg.setTextColorForOutputWindow(Color.BLUE);
            msgmed.handleMessage(Msg, 2);

            loadSettingsFromPm3struct(pm3Env);
            envInfo[0] = file.getName();
            envInfo[1] = description;
            sharedData.setEnvInfo(envInfo);
        } catch (FileNotFoundException ex) {
            Exceptions.printStackTrace(ex);

        } catch (IOException ex) {
            System.out.print("IPE:Could not open environment file for read.");
            pass = false;
            Exceptions.printStackTrace(ex);
        }


        File binFile = new File(file.getAbsolutePath().replace(extension, ".bin"));


        // A missing .bin still returns true with the memories unchanged; a header that failed to
        // load skips the image.
        if (binFile.exists() && pass) {
            try {

                byte[] entireBinFile = null;
                rAcessBin = new RandomAccessFile(binFile, "rw");
                rAcessBin.seek(0);

                // Every loader reads onward from the current pointer of one handle, so this order
                // (program, aux, boot, EEPROM, flash, ID, configuration) must match the .bin
                // layout. Configuration comes last because its loaders close the file.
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
                    if (sharedData.getAssemblySession().GetDevice().getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                        LoadPIC32MZconfig(rAcessBin);
                    } else {
                        LoadConfigMemFromBinFile(rAcessBin);
                    }
                }

                if (pm3Env.getEnvStructure().sqtp.useSQTP) {
                    sharedData = SharedData.getSingletonObject();
                    String sqtpFile = sharedData.getSQTPPath();
                    // An SQTP file on the card is not loaded directly; the local copy path kept in
                    // SharedData is loaded instead.
                    if (sqtpFile.contains("MPLAB PM3 Card")) {
                        sharedData = SharedData.getSingletonObject();
                        String copyOfSQTP = sharedData.getCopySQTPPath();
                        try {
                            // A success line is printed only for SUCCESS; any other error code
                            // prints nothing, and only a thrown exception prints the failure line.
                            if (LoadSQTPValue(copyOfSQTP) == SQTPEnvironment.SQTPError.SUCCESS) {
                                System.out.print("IPE:SQTP file loaded successfully.\n");
                            }
                        } catch (Exception e) {
                            System.out.print("IPE:Failed to load SQTP file.");
                        }
                    } else {
                        try {
                            if (LoadSQTPValue(sqtpFile) == SQTPEnvironment.SQTPError.SUCCESS) {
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

    public boolean LoadPM3File(String FinalPm3Path) {

        String pm3Path = "";
        // A card path is first resolved by the card, whose returned string LoadEnvironment may
        // split on ';'; any other path is loaded as given.
        if (FinalPm3Path.startsWith("MPLAB PM3 Card")) {
            pm3Path = sharedData.getSDCard().GetPM3EnvironmentFromPM3SDCard(FinalPm3Path, true);
        } else {
            pm3Path = FinalPm3Path;
        }
        return LoadEnvironment(pm3Path);
    }

    /**
     * Pads the key with spaces to 30 characters before " :value", so "Device" gets 24 spaces. A
     * longer key gets none, and a one-element array prints nothing. println adds its own line end
     * after the "\r\n".
     */
    public void printForIPECMD(String[] buf) {

        String key, space, value, printMe;
        key = buf[0];
        space = "";
        value = "";
        if (buf.length > 1) {
            for (int i = 0; i < (30 - key.length()); i++) {

                space = space + " ";
            }
            value = " :" + buf[1] + "\r\n";
            printMe = "IPE:" + key + space + value;
            System.out.println(printMe);
        }
    }

    @Override
    public pm3EnvExtractor.EnvStructure getEnvStructure() {
        // Returns the header parsed by the last viewEnvironment call.
        return envExt.getEnvStructure();

    }

    /**
     * Parses a header into envExt and prints its fields as padded lines. It returns false only on
     * IOException; any other exception propagates.
     */
    @Override
    public boolean viewEnvironment(String path) {

        String tempPM3Path = "";
        try {
            if (path.startsWith("MPLAB PM3 Card")) {
                path = path.replace("\\", "/");
                tempPM3Path = sharedData.getSDCard().GetPM3EnvironmentFromPM3SDCard(path, true);

            } else {
                tempPM3Path = path;
            }
            File pm3 = new File(tempPM3Path);

            envExt = new pm3EnvExtractor();
            envExt.loadPM3file(pm3.getAbsolutePath());

            String[] buf = {"", ""};
            String description = null;
            buf[0] = "Description";
            try {
                // A failed decode leaves description null, and the next line then throws
                // NullPointerException.
                description = new String(envExt.getEnvStructure().Description, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);

            }
            if (description.contentEquals(""))
                description = "N/A";
            buf[1] = description;

            printForIPECMD(buf);

            buf[0] = "Device";
            // The device name is made into a String, and its bytes in the platform default charset
            // are decoded as UTF-16LE; trim removes the NUL padding with the spaces.
            buf[1] = new String(envExt.getEnvStructure().deviceName);
            try {
                buf[1] = new String(buf[1].getBytes(), "UTF-16LE").trim();
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);

            }

            printForIPECMD(buf);

            buf[0] = "Memory File";
            try {
                // The file name field is UTF-16LE; trim drops every trailing character up to
                // U+0020, NUL padding included.
                buf[1] = new String(envExt.getEnvStructure().binFileName, "UTF-16LE").trim();
            } catch (UnsupportedEncodingException ex) {
                Exceptions.printStackTrace(ex);

            }

            printForIPECMD(buf);

            buf[0] = "Checksum";
            // Java masks an int shift count to its low five bits, so >> 32 leaves the reversed
            // value as it is. A stored 0x12340000 prints as "3412".
            int cksum = (Integer.reverseBytes((int) envExt.getEnvStructure().deviceChecksum)) >> 32;
            buf[1] = (Integer.toHexString(cksum)).toUpperCase();

            printForIPECMD(buf);

            buf[0] = "Program Memory Start Address";
            buf[1] = Long.toHexString((Integer.reverseBytes(envExt.getEnvStructure().memOptions.RangeStartAddrs))).toUpperCase();

            printForIPECMD(buf);

            buf[0] = "Program Memory End Address";
            // The end shown is the device's instruction range start plus the reversed RangeSize,
            // e.g. start 0 and size 0x200 print "200". The start address above is printed without
            // the 0x prefix.
            long range = (Integer.reverseBytes(envExt.getEnvStructure().memOptions.RangeSize)) >> 32;
            sharedData = SharedData.getSingletonObject();
            range = sharedData.getAssemblySession().GetDevice().getInstRange().first.longValue() + range;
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

            buf[0] = "EEPROM Memory";
            buf[1] = myMap.get(envExt.getEnvStructure().memOptions.SelectEEPROM);

            printForIPECMD(buf);

            buf[0] = "Calibration";
            buf[1] = myMap.get(envExt.getEnvStructure().memOptions.SelectCalData);

            printForIPECMD(buf);

            buf[0] = "Erase All before Program";
            buf[1] = myMap.get(envExt.getEnvStructure().memOptions.EraseAllB4Pgm);

            printForIPECMD(buf);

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

            buf[0] = "Low Voltage Programming";
            buf[1] = myMap.get(envExt.getEnvStructure().icsp.LowVoltageProgramming);

            printForIPECMD(buf);

            buf[0] = "High Voltage on MCLR";
            buf[1] = myMap.get(envExt.getEnvStructure().icsp.HighVoltageOnMCLR);

            printForIPECMD(buf);

            buf[0] = "Power target from device";
            buf[1] = myMap.get(envExt.getEnvStructure().icsp.Pm3Powered);

            printForIPECMD(buf);

            buf[0] = "SQTP File";
            try {
                // A blank name or a decoding failure both show "N/A".
                buf[1] = new String(envExt.getEnvStructure().sqtp.SQTPfileName, "UTF-16LE").trim();
                if (buf[1].equals("")) {
                    buf[1] = "N/A";
                }
            } catch (UnsupportedEncodingException ex) {
                buf[1] = "N/A";
            }


            printForIPECMD(buf);
        } catch (IOException e) {
            System.out.print("IPE:Could not open environment file for read.");
            return false;
        }
        return true;
    }

    /**
     * True only when the file's base name matches its folder name, ignoring case:
     * "envs/Abc/abc.pm3" passes and "envs/x/abc.pm3" fails. deleteEnvironment removes the whole
     * parent folder, so this limits it to folders named after the environment. A name without a
     * dot, or a path without a parent, throws.
     */
    private boolean CheckForValidDeletion(String path) {

        boolean retVal = false;
        File file = new File(path);
        String parentFile = file.getParentFile().getName();

        String fileName = file.getName().substring(0, file.getName().lastIndexOf("."));

        retVal = fileName.equalsIgnoreCase(parentFile);


        return retVal;
    }

    public boolean deleteEnvironment(String envPath) {
        boolean retVal = false;
        File p3 = null;

        String pfile, pm3Path, FinalPm3Path;
        pm3Path = null;
        FinalPm3Path = envPath;

        FinalPm3Path = FinalPm3Path.replace("\\", "/");
        // Paths that fail the check are refused with a red message before anything is deleted;
        // msgmed must be set by Engage.
        if (!CheckForValidDeletion(FinalPm3Path)) {
            Message Msg = new Message("Environment is invalid, cannot delete.\n", "", "", 1);
            Msg.setTextColorForOutputWindow(Color.RED);
            msgmed.handleMessage(Msg, 2);
            return false;
        }

        int start1 = FinalPm3Path.lastIndexOf('/');
        int end1 = FinalPm3Path.lastIndexOf('.');
        String pmfile = FinalPm3Path.substring(start1 + 1, end1);

        if (FinalPm3Path.startsWith("MPLAB PM3 Card")) {
            // Card environments are deleted by the card with the normalised path; the message
            // shows the bare environment name.
            if (sharedData.getSDCard().DeletePM3SDcardFile(FinalPm3Path.replace("\\", "/"))) {
                System.out.print("IPE:Environment " + pmfile + " has been deleted.\nOperation Succeeded");
                retVal = true;
            } else {
                System.out.print("IPE:Could not find environment file,\"" + FinalPm3Path + "\"");
                retVal = false;
            }
        } else {
            pm3Path = FinalPm3Path;

            p3 = new File(pm3Path);

            int start = pm3Path.lastIndexOf('/');
            int end = pm3Path.lastIndexOf('.');
            pfile = pm3Path.substring(start + 1, end);
            // pfile is reassigned to the full file name, so the success message shows, for
            // example, "abc.pm3".
            pfile = p3.getName();
            File folder = p3.getParentFile();
            boolean deletion = false;
            try {
                // The whole folder holding the environment is deleted, including its .bin and any
                // copied SQTP and misc files.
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
//save the Environment to the MPLAB PM3 Card or to the local machine.

    public boolean saveEnvironment(String envPath, String envName, boolean isPM3File,
            String sqtpFile, String miscFile, String envDesc) {
        // Returns true only when the environment was written. isPM3File picks ".pm3" or ".pen" for
        // the header file's extension.
        boolean retVal = false;
        String ext;
        boolean CardMessageMode = false;
        if (isPM3File) {
            ext = ".pm3";
        } else {
            ext = ".pen";
        }

        if (envPath.startsWith("MPLAB PM3 Card")) {
            // An empty name on the card path returns false without any message.
            if (!envName.equalsIgnoreCase("")) {
                byte[] penByteArray = null, binByteArray = null;


                String EnvName = envName;

                // Removes every ".pm3" in the name, not just a trailing one.
                EnvName = EnvName.replace(".pm3", "");

                makePm3File pm3Creator = sharedData.getMakePM3File();


                if (sqtpFile.contains(System.getProperty("file.separator"))) {

                    // Only the bare SQTP file name goes into the header, and only when the path
                    // contains the platform separator.
                    String sFile = sqtpFile.substring(sqtpFile.lastIndexOf(System.getProperty("file.separator")) + 1, sqtpFile.length());
                    pm3Creator.SetSQTPFileName(true, sFile);
                }
                pm3Creator.envName = EnvName + ".bin";
                if (isPM3File) {
                    pm3Creator.fileType = "PM3";
                } else {
                    pm3Creator.fileType = ".PEN";
                }

                RandomAccessFile pm3 = null, bin = null;

                // A scratch file named after the environment is created in the working directory
                // for createBin and deleted afterwards. The header below reuses the same name and
                // is deleted too, so only the byte arrays reach the card. A createNewFile failure
                // shows the permission message and returns false.
                File binfile = new File(EnvName.concat(ext));
                try {
                    binfile.createNewFile();
                } catch (IOException ex) {
                    MessageMediator msg = Lookup.getDefault().lookup(MessageMediator.class);
                    msg.handleMessage(new Message("Please run MPLABX IPE with administrator permission.", "Access denied",  Color.RED, false, false), 12);
                    return false;
                }
                try {
                    bin = new RandomAccessFile(binfile, "rw");
                } catch (FileNotFoundException ex) {
                    return false;
                }
                try {
                    binByteArray = pm3Creator.createBin(bin);
                    binfile.delete();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);

                }

                // The checksum covers the .bin bytes as createBin returned them, before the
                // padding below.
                long b = calculateChecksum(binByteArray);

                File pm3file = new File(EnvName.concat(ext));

                try {
                    pm3 = new RandomAccessFile(pm3file, "rw");

                } catch (FileNotFoundException ex) {
                    Exceptions.printStackTrace(ex);

                }

                try {
                    penByteArray = pm3Creator.createFile(pm3, envDesc, miscFile, b);
                    pm3file.delete();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);

                }


                byte[] binArray = null, pm3Array = null;
                pm3Array = new byte[penByteArray.length];
                System.arraycopy(penByteArray, 0, pm3Array, 0, penByteArray.length);

                binArray = new byte[binByteArray.length];
                System.arraycopy(binByteArray, 0, binArray, 0, binByteArray.length);

                // Both arrays are padded to an even length with a trailing 0 byte, e.g. 1001 bytes
                // become 1002.
                if ((penByteArray.length % 2) != 0) {
                    pm3Array = new byte[penByteArray.length + 1];
                    System.arraycopy(penByteArray, 0, pm3Array, 0, penByteArray.length);
                }
                if ((binByteArray.length % 2) != 0) {
                    binArray = new byte[binByteArray.length + 1];
                    System.arraycopy(binByteArray, 0, binArray, 0, binByteArray.length);
                }

                File[] files = new File[11];
                String[] misc = miscFile.split(";");
                // Up to 11 misc entries fill the slots and later entries are ignored; files that
                // do not exist become null. With no misc files, "".split gives one empty entry
                // whose file does not exist, so slot 0 is null.
                for (int p = 0; p <= 10; p++) {
                    if (p < misc.length) {
                        files[p] = new File(misc[p]);
                    }
                    if (files[p] != null && (!files[p].exists())) {
                        files[p] = null;
                    }
                }
                if (!sqtpFile.equals("")) {
                    // The SQTP file goes in the slot right after the misc entries: slot 1 with no
                    // misc files. With 11 misc entries this index is out of range.
                    files[misc.length] = new File(sqtpFile);
                }
                CardMessageMode = true;
                if (sharedData.getSDCard().SaveEnvironmentToPM3SDCard(pm3Array, binArray, files, EnvName)) {
                    System.out.print("IPE:Environment " + envName + " has been created..");
                    retVal = true;

                } else {
                    System.out.print("IPE:Could not create environment directory.");

                }

                CardMessageMode = false;
            }
        } else {//save the environment into a folder on the local machine.

            RandomAccessFile pm3 = null, bin = null;
            byte binf[] = null;
            // the environment folder is named after the environment

            String envFolder = envPath + "/" + envName;

            // The folder is envPath/envName; an existing folder is never reused, so saving over an
            // existing environment fails with a message.
            fEnvFolder = new File(envFolder);
            if (!fEnvFolder.exists()) {
                fEnvFolder.mkdir();
                //the pm3 file
                File pm3file = new File(fEnvFolder.getAbsolutePath().concat("/" + envName + ext));

                //the .bin file for the environment
                File binfile = new File(fEnvFolder.getAbsolutePath().concat("/" + envName + ".bin"));



                // Forward slashes become the platform separator first, so a path written with '/'
                // on Windows still passes the contains check and is copied.
                sqtpFile = sqtpFile.replace("/", System.getProperty("file.separator"));
                if (sqtpFile.contains(System.getProperty("file.separator"))) {

                    String f = sqtpFile;
                    File sFile = new File(f);

                    // A '/' is used to join the path here, as elsewhere, and the substring keeps
                    // a leading separator.
                    File sf = new File(fEnvFolder.getAbsolutePath().concat("/" + f.substring(f.lastIndexOf(System.getProperty("file.separator")), f.length())));
                    try {
                        sf.createNewFile();
                        FileChannel source=null;
                        FileChannel destination=null;

                        source = new FileInputStream(sFile).getChannel();
                        

                        destination = new FileOutputStream(sf).getChannel();

                        if (destination != null && source != null) {
                            destination.transferFrom(source, 0, source.size());
                        }

                        if(source!=null)
                            source.close();

                        if(destination!=null)
                            destination.close();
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

                        // Converted back to '/' so the bare SQTP file name can be cut out for the
                        // header.
                        sqtpFile = sqtpFile.replace("\\", "/");
                        if (sqtpFile.contains("/")) {
                            String sFile = sqtpFile.substring(sqtpFile.lastIndexOf("/") + 1, sqtpFile.length());
                            pm3Creator.SetSQTPFileName(true, sFile);
                        }
                        // The header records the .bin name, e.g. "abc.bin", next to which the
                        // image is written.
                        pm3Creator.envName = envName + ".bin";
                        if (isPM3File) {
                            pm3Creator.fileType = "PM3";
                        } else {
                            pm3Creator.fileType = "PEN";
                        }

                        try {
                            bin = new RandomAccessFile(binfile, "rw");
                        } catch (FileNotFoundException ex) {
                            Exceptions.printStackTrace(ex);

                        }
                        try {
                            binf = pm3Creator.createBin(bin);

                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);

                        }

                        long b = calculateChecksum(binf);

                        try {
                            pm3 = new RandomAccessFile(pm3file, "rw");

                        } catch (FileNotFoundException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                        byte temp[] = null;
                        temp = pm3Creator.createFile(pm3, envDesc, miscFile, b);
                        // The environment counts as created only when createFile returns a
                        // non-empty header.
                        if (temp.length > 0) {
                            System.out.print("IPE:Environment " + envName + " has been created..");
                            retVal = true;
                        }
                    } else {
                        return false;
                    }
                } catch (IOException ex) {
                    System.out.print("IPE:Could not create environment directory.");
                    retVal = false;
                    Exceptions.printStackTrace(ex);
                }
            } else {
                System.out.print("IPE:Could not create environment directory, directory already exists..");
            }
        }
        return retVal;
    }

    /**
     * Multiplying by 125 and dividing by 1000 is the same as dividing by 8, so 40 gives 5.0 and 26
     * gives 3.25. The byte is signed, so stored values above 127 print as negative voltages.
     */
    private String getVoltAsString(byte Voltage) {
        float f = (float) (Voltage * 125) / 1000;
        return Float.toString(f);

    }
}
