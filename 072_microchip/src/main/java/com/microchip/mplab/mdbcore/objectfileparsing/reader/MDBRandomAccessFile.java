package com.microchip.mplab.mdbcore.objectfileparsing.reader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * Read-only random access to a program or debug file, remembering its name.
 */
public class MDBRandomAccessFile extends RandomAccessFile {

    private final String fileName;

    public MDBRandomAccessFile(String fileName) throws FileNotFoundException {
        // Opened with mode "r", so any write throws IOException. A missing file throws
        // FileNotFoundException from super, before fileName is set.
        super(fileName, "r");
        this.fileName = fileName;
    }

    /** The file's path as given, or only its name when full is false. */
    public String getFileName(boolean full) {
        // getName keeps only the last path element, so "out/app.elf" gives "app.elf".
        return full ? fileName : new File(fileName).getName();
    }
}
