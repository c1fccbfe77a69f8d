/*
 * Maps small integer handles to open random-access files so that simulated code can open, read,
 * write, seek and close host files by number. One shared instance holds the handle table. open
 * parses a flag word into read-only or read-write access plus append or truncate, opens and
 * positions the file, and only then stores it under a free handle. The other calls look the handle
 * up and return -1 or 0 when it is unknown, instead of throwing.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

class FileIO {

    private static FileIO singleton;
    /**
     * Handles are issued only from 1 to MAX_HANDLES - 1. The field is not final, so changing it
     * moves both the issue limit and the lookup range.
     */
    public static int MAX_HANDLES = 20;
    private final Map<Integer, FileState> fileHandles = new HashMap<Integer, FileState>(MAX_HANDLES);
    public static final int ERROR_CODE = -1;

    // returns the lowest free handle starting at 1, or ERROR_CODE when none is left
    private int getNewHandle() {
        int handleSearch = 1;
        // Scans from 1 up to the table size for a gap; if there is none, the next number is size +
        // 1. For example, {1, 2, 4} yields 3, {1, 2, 3} yields 4, and 1 to 19 yields 20, which is
        // rejected.
        for (handleSearch = 1; handleSearch <= fileHandles.size(); handleSearch++) {
            if (!fileHandles.containsKey(handleSearch)) {
                return handleSearch;
            }
        }

        if (handleSearch < MAX_HANDLES) {
            return handleSearch;
        }

        return ERROR_CODE;
    }

    /**
     * Bit codes of the open flag word; only the first three carry a RandomAccessFile mode string.
     */
    public enum FileModeFlag {

        READ_ONLY(0, "r"),
        WRITE_ONLY(1, "rw"),
        READ_WRITE(2, "rw"),
        READ_OR_WRITE(3, ""),
        WRITE_APPEND(8, ""),
        WRITE_CREATE(256, ""),
        TRUNCATE(512, ""),
        EXCLUSIVE(1024, ""),
        CHARACTER_STREAM(16384, ""),
        BYTE_STREAM(32768, "");
        private final int code;
        private final String mode;

        FileModeFlag(int code, String mode) {
            this.code = code;
            this.mode = mode;
        }

        public int code() {
            return code;
        }

        public String mode() {
            return mode;
        }

        /**
         * ORs the codes together, so READ_WRITE and TRUNCATE give 2 | 512 = 514.
         */
        public static int aggregateCodes(FileModeFlag... flags) {
            int code = 0;
            for (FileModeFlag f : flags) {
                code |= f.code();
            }
            return code;
        }
    }

    /**
     * Keeps the path and mode until openFile creates the RandomAccessFile.
     */
    private static class FileState {

        private RandomAccessFile file;
        private boolean truncate;
        private final File filePath;
        private final String mode;

        public FileState(File filePath, String mode, boolean truncate, boolean binary) {
            this.filePath = filePath;
            this.truncate = truncate;
            this.mode = mode;
        }

        public void openFile() throws FileNotFoundException {
            file = new RandomAccessFile(filePath, mode);
        }

        public RandomAccessFile getFile() {
            return file;
        }

        public void setFile(RandomAccessFile file) {
            this.file = file;
        }

        public boolean isTruncated() {
            return truncate;
        }

        public void setTruncated(boolean truncate) {
            this.truncate = truncate;
        }
    }

    private FileIO() {
    }

    /**
     * Creates the instance on the first call, after which all callers share one handle table.
     */
    public static FileIO getInstance() {
        if (singleton == null) {
            singleton = new FileIO();
        }
        return singleton;
    }

    public int open(File filePath, int openFlag) throws FileNotFoundException, IOException, SecurityException {
        int handle = -1;
        int readWriteEval;
        FileModeFlag fileMode = FileModeFlag.READ_ONLY;
        boolean truncate = false;
        boolean append = false;

        if (fileHandles.size() < MAX_HANDLES + 1) {
            handle = getNewHandle();

            // The low two bits pick access: 0 is read-only, 1 or 2 is read-write, and 3 keeps the
            // read-only default and ignores append and truncate.
            readWriteEval = openFlag & FileModeFlag.READ_OR_WRITE.code();

            if (readWriteEval == FileModeFlag.READ_ONLY.code()) {
                fileMode = FileModeFlag.READ_ONLY;
            } else if (readWriteEval == FileModeFlag.READ_WRITE.code()
                    || readWriteEval == FileModeFlag.WRITE_ONLY.code()) {
                fileMode = FileModeFlag.READ_WRITE;
                // Append takes precedence over truncate, so 2 | 8 | 512 appends.
                if ((openFlag & FileModeFlag.WRITE_APPEND.code()) > 0) {
                    truncate = false;
                    append = true;
                } else if ((openFlag
                        & FileModeFlag.TRUNCATE.code()) > 0) {
                    // truncate the file once it is opened
                    truncate = true;
                    append = false;
                } else {
                    append = false;
                    truncate = false;
                }
            }
        } else {
            handle = ERROR_CODE;
        }

        if (handle != ERROR_CODE) {
            FileState fs;
            boolean binary = false;

            if ((openFlag & FileModeFlag.BYTE_STREAM.code()) > 0) {
                binary = true;
            } else {
                binary = false;
            }
            fs = new FileState(filePath, fileMode.mode(), truncate, binary);
            // A file that cannot be opened throws here, before any handle is stored.
            fs.openFile();
            // we will need to use getFD().valid() to determine if the open
            // was successful
            if (!fs.getFile().getFD().valid()) {
                return ERROR_CODE;
            }

            // Read-write files are emptied, moved to the end or moved to the start; read-only
            // files keep their opening position.
            switch (fileMode) {
                case READ_WRITE:
                case WRITE_ONLY:
                    if (truncate) {
                        fs.getFile().setLength(0);
                    } else if (append) {
                        fs.getFile().seek(fs.getFile().length());
                    } else {
                        fs.getFile().seek(0);
                    }
                    break;
            }
            // A handle is taken only here, after a successful open and positioning.
            fileHandles.put(handle, fs);
        }

        return handle;
    }

    private FileState getFileState(int handle) {
        FileState fs = null;
        // A handle outside 0 to MAX_HANDLES - 1, or one not in the table, gives null.
        if (0 <= handle && handle < MAX_HANDLES) {
            if (fileHandles.containsKey(handle)) {
                fs = fileHandles.get(handle);
            }
        }
        return fs;
    }

    public int read(int handle, byte[] buffer, int len) throws IOException {
        FileState fs = null;
        int iolen = -1;

        if ((fs = getFileState(handle)) != null) {
            // Returns RandomAccessFile's count, which is -1 at end of file; an unknown handle also
            // gives -1.
            iolen = fs.getFile().read(buffer, 0, len);
        }

        return iolen;
    }

    // return the number of bytes written
    public int write(int handle, byte[] buffer, int len) throws IOException {
        int iolen = 0;
        long aPos;

        FileState fs = null;

        if ((fs = getFileState(handle)) != null) {
            aPos = fs.getFile().getFilePointer();
            fs.getFile().write(buffer, 0, len);
            // The byte count is how far the file pointer moved, so a full write of 10 bytes
            // returns 10.
            iolen = (int) (fs.getFile().getFilePointer() - aPos);
        }

        return iolen;

    }

    public long seek(int handle, long offset, int origin) throws IOException {
        FileState fs = null;
        long returnValue = -1;

        if ((fs = getFileState(handle)) != null) {
            // The origin selects the base of the offset: 0 for the start of file, 1 for the
            // current position and 2 for the end of file.
            long base = 0;
            if (origin == 1) {
                base = fs.getFile().getFilePointer();
            } else if (origin == 2) {
                base = fs.getFile().length();
            }
            // Any origin other than 1 or 2 counts from the start. For example, on a 100-byte file,
            // origin 2 with offset -10 lands at 90; a negative target makes seek throw.
            fs.getFile().seek(base + offset);
            returnValue = fs.getFile().getFilePointer();
        }

        return returnValue;
    }

    public int close(int handle) throws IOException {
        int returnCode = ERROR_CODE;
        FileState fs = null;
        if ((fs = getFileState(handle)) != null) {
            fs.getFile().close();
            // a closed file no longer has a valid descriptor
            if (!fs.getFile().getFD().valid()) {
                returnCode = 0;
                // The handle is freed only when the descriptor reports invalid; otherwise close
                // returns ERROR_CODE and keeps the entry.
                fileHandles.remove(handle);
            }
        }

        return returnCode;
    }
}
