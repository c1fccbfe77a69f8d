package com.microchip.mplab.mdbcore.objectfileparsing;

import com.microchip.mplab.mdbcore.objectfileparsing.exception.ProgramFileParsingException;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBRandomAccessFile;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Opens a program or debug file and tells its kind from its first bytes: ELF (by e_machine),
 * COFF (by file magic), Intel HEX, Motorola S-record or SVF. The open file is shared with the
 * readers made from this object until dispose().
 */
public class MDBFileMagic {

    private final String fileName;
    private MDBRandomAccessFile reader;
    private MDBMagic magic = MDBMagic.Unitialized;
    private int elfMachine = 0;
    private int elfFlags = 0;
    private int elfClass = 0;
    private int osAbi = 0;
    private final boolean verbose;

    /**
     * @param fileName the file to open
     * @param verbose when true, the detected kind is printed to standard output
     */
    public MDBFileMagic(String fileName, boolean verbose) throws ProgramFileParsingException {
        this.fileName = fileName;
        this.verbose = verbose;
        try {
            reader = new MDBRandomAccessFile(fileName);
            // detect() throws IOException only after the file is open, so that path closes it
            // through dispose().
            detect();
        } catch (FileNotFoundException ex) {
            throw new ProgramFileParsingException(ex);
        } catch (IOException ex) {
            dispose();
            throw new ProgramFileParsingException(ex);
        }
        if (verbose) {
            System.out.println(fileName + ": " + magic);
        }
    }

    private void detect() throws IOException {
        // 64 bytes cover every ELF header field read below.
        byte[] head = new byte[64];
        reader.seek(0);
        // A negative count becomes 0. An empty file then matches no kind and stays Unitialized.
        int n = Math.max(0, reader.read(head));
        // Rewinds so that readers handed getReader() start at byte 0.
        reader.seek(0);
        // Needs 52 bytes because a 64-bit header's e_flags ends at 52; a 32-bit header's e_flags
        // sits at 36..39. ELF is tested first, ahead of COFF.
        if (n >= 52 && head[0] == 0x7F && head[1] == 'E' && head[2] == 'L' && head[3] == 'F') {
            elfClass = head[4];
            // e_ident[5] == 2 means big-endian; any other value is read as little-endian.
            int order = (head[5] == 2) ? FormatUtils.eByteOrder.MSB.value() : FormatUtils.eByteOrder.LSB.value();
            osAbi = head[7] & 0xFF;
            elfMachine = FormatUtils.BytesToNumber(head, 18, 2, order).intValue();
            int flagsOffset = (elfClass == 2) ? 48 : 36;
            elfFlags = FormatUtils.BytesToNumber(head, flagsOffset, 4, order).intValue();
            magic = MDBMagic.get(elfMachine);
            return;
        }
        if (n >= 2) {
            int coffMagic = FormatUtils.BytesToNumber(head, 0, 2, FormatUtils.eByteOrder.LSB).intValue();
            // Only these four magics are accepted, because MDBMagic.get() would turn any other
            // value into Elf_Unknown rather than failing.
            if (coffMagic == MDBMagic.Coff18.value() || coffMagic == MDBMagic.Coff18_2.value()
                    || coffMagic == MDBMagic.Coff30.value() || coffMagic == MDBMagic.Coff.value()) {
                magic = MDBMagic.get(coffMagic);
                return;
            }
        }
        // ISO-8859-1 maps each byte to one char, so binary bytes cannot fail to decode. trim()
        // skips leading whitespace before the format tests.
        String text = new String(head, 0, n, StandardCharsets.ISO_8859_1).trim();
        if (text.startsWith(":")) {
            magic = MDBMagic.Hex;
        } else if (text.length() > 1 && text.charAt(0) == 'S' && Character.isDigit(text.charAt(1))) {
            magic = MDBMagic.SRecord;
        } else if (isSvf(text)) {
            magic = MDBMagic.Svf;
        }
    }

    // An SVF file is text whose statements start with SVF commands; "!" and "//" start comments.
    private static boolean isSvf(String text) {
        // Upper-casing lets lower-case commands match.
        String t = text.toUpperCase();
        if (t.startsWith("!") || t.startsWith("//")) {
            return true;
        }
        String[] commands = {"ENDDR", "ENDIR", "FREQUENCY", "HDR", "HIR", "PIO", "PIOMAP", "RUNTEST", "SDR", "SIR", "STATE", "TDR", "TIR", "TRST"};
        for (String c : commands) {
            // The command must be followed by a space, ';' or tab, so "PIOMAP" matches only as
            // itself, not as "PIO".
            if (t.startsWith(c + " ") || t.startsWith(c + ";") || t.startsWith(c + "\t")) {
                return true;
            }
        }
        return false;
    }

    public MDBMagic getMagic() {
        return magic;
    }

    public String getFileName() {
        return fileName;
    }

    /** The open file, positioned wherever the last reader left it; null after dispose(). */
    public MDBRandomAccessFile getReader() {
        return reader;
    }

    /** The ELF OSABI byte as an 8-bit PIC family. */
    public MicrochipPicOSABI getOSABI() {
        return MicrochipPicOSABI.get(osAbi);
    }

    public int getOSABIValue() {
        return osAbi;
    }

    public int getElfMachine() {
        return elfMachine;
    }

    public int getElfFlags() {
        return elfFlags;
    }

    public int getElfClass() {
        return elfClass;
    }

    public boolean is16bitDSPIC() {
        return is16bitDSPIC(elfMachine, elfFlags);
    }

    public boolean is32bitDSPIC() {
        return is32bitDSPIC(elfMachine, elfFlags);
    }

    /** A 16-bit dsPIC / PIC24 image. */
    public static boolean is16bitDSPIC(int machine, int flags) {
        return MDBMagic.is16bitDSPIC(machine) && !is32bitDSPIC(machine, flags);
    }

    /** A 32-bit dsPIC image. */
    public static boolean is32bitDSPIC(int machine, int flags) {
        return machine == MDBMagic.EM_DSPIC33A.value();
    }

    public static boolean is16or32bitDSPIC(int machine, int flags) {
        return is16bitDSPIC(machine, flags) || is32bitDSPIC(machine, flags);
    }

    /** Closes the file. */
    public void dispose() {
        // Once reader is null, further calls do nothing.
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ex) {
                // nothing left to release
            }
            // Cleared even when close() failed, so getReader() returns null afterwards.
            reader = null;
        }
    }
}
