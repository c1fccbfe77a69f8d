/*
 * Services a host file-I/O request from simulated code. W0 holds the data-RAM address of a
 * parameter block whose first word is an operation code, and getDataLoc maps each operation and
 * field to an address in that block. execute reads the arguments and calls the FileIO instance
 * from getInstance or java.io.File. It writes handles, counts, offsets or result codes back into
 * the same block. Unknown codes are ignored, and caught I/O exceptions are reported through the
 * message handler taken from the data store.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class URUN extends Instruction30xxxx {
    /**
     * Builds a string from consecutive RAM bytes, turning each byte straight into a char with no
     * charset decoding. The loop stops only at a zero byte, which is not included, so the name in
     * simulated memory must be zero-terminated.
     */
    private String readPathName(long nameLoc) {
        StringBuilder pathName = new StringBuilder();
        char pathC = '\0';
        do {
            pathC = (char)pr.doGetRamByte(nameLoc++);
            if (pathC==0) break;
            pathName.append(pathC);
        } while (true);
        return pathName.toString();
    }
    
    /**
     * Operation codes as they appear in the block's first word; getFileOperation scans values()
     * linearly and returns null for any code outside 0 to 6.
     */
    public static enum FileOperation {
          OPEN(0),
          CLOSE(1),
          READ(2),
          WRITE(3),
          LSEEK(4),
          UNLINK(5),
          RENAME(6);
        private final int value;
        private FileOperation(int value) {this.value = value;}
        public int value() {return value;}
        
        public static FileOperation getFileOperation(int code) {
            for (FileOperation fo: values()) if (fo.value()==code) {return fo;}
            return null;
        }
    };
    
    /**
     * Names the fields of a parameter block; their offsets depend on the operation and come from
     * getDataLoc.
     */
    public static enum IOData {
        SOURCE_FILENAME,
        DEST_FILENAME,
        ACCESS_MODE,
        HANDLE,
        BUFFER_DATA,
        BUFFER_LENGTH,
        SEEK_OFFSET_LOW,
        SEEK_OFFSET_HIGH,
        SEEK_ORIGIN,
        UNLINK_RESULT,
        RENAME_RESULT
    };
    
    /**
     * Returns a field's RAM address, or -1 when the operation does not use that field. For an OPEN
     * block at 0x1000, the name pointer is at 0x1002, the mode at 0x1004 and the handle at 0x1008.
     * DEST_FILENAME and UNLINK_RESULT share offset 4 with ACCESS_MODE, and RENAME_RESULT is at 6.
     * In CLOSE, READ, WRITE and LSEEK blocks, offset 4 is the buffer or low offset, 6 the length
     * or high offset, and 8 the seek origin.
     */
    public static long getDataLoc(FileOperation operation, IOData data, long origin) {
        switch (operation) {
            case OPEN: case UNLINK: case RENAME:
                switch (data) {
                    case SOURCE_FILENAME: return origin+2;
                    case DEST_FILENAME: case UNLINK_RESULT: case ACCESS_MODE: return origin+4;
                    case RENAME_RESULT: return origin+6;
                    case HANDLE: return origin+8;
                    default: return -1;
                }
            case CLOSE: case READ: case WRITE: case LSEEK:
                switch (data) {
                    case HANDLE: return origin+2;
                    case BUFFER_DATA: case SEEK_OFFSET_LOW: return origin+4;
                    case BUFFER_LENGTH: case SEEK_OFFSET_HIGH: return origin+6;
                    case SEEK_ORIGIN: return origin+8;
                    default: return -1;
                }
            default: break;
        }
        return -1;
    }
    
    private void handleError(String errorMessage) {
        messageHandler.outputError(errorMessage);
    }
    
    /**
     * Set once in the constructor from the data store; handleError sends each caught exception
     * message to it.
     */
    MessageHandler messageHandler = null;
    
    public URUN(SimulatorDataStore DS) {
        super(DS);
        messageHandler = DS.getMessageHandler();
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {
        int iolen;
        pr.ClearRAW();
        // W0 holds a pointer: its word is the block origin, and the operation code is the first
        // word at that origin.
        long origin = pr.doGetRamWord(GetWLoc(0));
        int method = (int) pr.doGetRamWord(origin);
        FileIO ioHandler = FileIO.getInstance();
        
        FileOperation fileOp = FileOperation.getFileOperation(method);
        // unknown operation codes are ignored
        if (fileOp == null) {
            return;
        }
        long address;
        switch (fileOp) {
            // The name pointer and mode word are read before opening; the handle field at origin+8
            // receives the FileIO handle, or -1 after any of the three caught exceptions.
            case OPEN: {
                address = getDataLoc(fileOp, IOData.SOURCE_FILENAME, origin);
                long nameLoc = pr.doGetRamWord(address);
                address = getDataLoc(fileOp, IOData.ACCESS_MODE, origin);
                int modeWithOptions = (int)pr.doGetRamWord(address);
                String pathName = readPathName(nameLoc);
                try {
                    File filePath = new File(pathName);
                    int handle = ioHandler.open(filePath, modeWithOptions);
                    address = getDataLoc(fileOp, IOData.HANDLE, origin);
                    pr.doSetRamWord(address, handle);
                }
                catch (FileNotFoundException ex) {
                    handleError(ex.getMessage());
                    address = getDataLoc(fileOp, IOData.HANDLE, origin);
                    pr.doSetRamWord(address, -1);
                }
                catch (IOException ex) {
                    handleError(ex.getMessage());
                    address = getDataLoc(fileOp, IOData.HANDLE, origin);
                    pr.doSetRamWord(address, -1);
                } catch (SecurityException ex) {
                    handleError(ex.getMessage());
                    address = getDataLoc(fileOp, IOData.HANDLE, origin);
                    pr.doSetRamWord(address, -1);
                }
                break;
            }
            case CLOSE: {
                try {
                    address = getDataLoc(fileOp, IOData.HANDLE, origin);
                    int handle = (int)pr.doGetRamWord(address);
                    // The value close returns overwrites the handle field; after an IOException
                    // the field keeps the old handle.
                    handle = ioHandler.close(handle);
                    pr.doSetRamWord(address, handle);
                }
                catch (IOException ex) {
                    handleError(ex.getMessage());
                }
                break;
            }
            case READ: {
                try {
                    address = getDataLoc(fileOp, IOData.HANDLE, origin);
                    int handle = (int)pr.doGetRamWord(address);
                    address = getDataLoc(fileOp, IOData.BUFFER_LENGTH, origin);
                    int len = (int)pr.doGetRamWord(address);
                    // The length field gets -1 when read returns -1, the byte count actually read
                    // otherwise, and an unchanged negative length when the request was negative.
                    // For example, a 16-byte request that reads 5 bytes copies 5 bytes to the
                    // buffer pointer and stores 5.
                    iolen = -1;
                    if (len>=0) {
                        byte readBuffer[] = new byte[len];
                        iolen = ioHandler.read(handle, readBuffer, len);
                        if (iolen==-1) len = -1;
                        else {
                            len = iolen;
                            address = getDataLoc(fileOp, IOData.BUFFER_DATA, origin);
                            long buffer = pr.doGetRamWord(address);
                            for (int i=0; i<iolen; i++)
                                pr.doSetRamByte(buffer++, readBuffer[i]);
                        }
                    }
                    address = getDataLoc(fileOp, IOData.BUFFER_LENGTH, origin);
                    pr.doSetRamWord(address, len);
                } 
                catch (IOException ex) {
                    handleError(ex.getMessage());
                }
                break;
            }
            case WRITE: {
                address = getDataLoc(fileOp, IOData.HANDLE, origin);
                int handle = (int)pr.doGetRamWord(address);
                address = getDataLoc(fileOp, IOData.BUFFER_DATA, origin);
                long bufferIndex = pr.doGetRamWord(address);
                address = getDataLoc(fileOp, IOData.BUFFER_LENGTH, origin);
                int len = (int)pr.doGetRamWord(address);
                // Bytes are gathered from RAM starting at the buffer pointer. The length field
                // then gets write's return value, -1 for a negative length, or the requested
                // length if write throws.
                if (len>=0) {
                    byte writeBuffer[] = new byte[len];
                    for (int i=0; i<len; i++) {
                        writeBuffer[i] = (byte) pr.doGetRamByte(bufferIndex+i);
                    }
                    try {
                        len = ioHandler.write(handle, writeBuffer, len);
                    }
                    catch (IOException ex) {
                        handleError(ex.getMessage());
                    }
                } else
                    len = -1;
                pr.doSetRamWord(address, len);
                break;
            }
            case LSEEK: {
                address = getDataLoc(fileOp, IOData.HANDLE, origin);
                int handle = (int)pr.doGetRamWord(address);
                address = getDataLoc(fileOp, IOData.SEEK_OFFSET_LOW, origin);
                long offsetLow = pr.doGetRamWord(address);
                address = getDataLoc(fileOp, IOData.SEEK_OFFSET_HIGH, origin);
                long offsetHigh = pr.doGetRamWord(address);
                address = getDataLoc(fileOp, IOData.SEEK_ORIGIN, origin);
                int seekOrigin = (int)pr.doGetRamWord(address);
                // The offset is split over two words, so low 0x0010 and high 0x0002 give 0x20010.
                // The position seek returns is split back the same way, and on IOException both
                // words stay unchanged.
                long offset = offsetLow + (offsetHigh<<16);
                try {
                    offset = ioHandler.seek(handle, offset, seekOrigin);
                    offsetLow = offset & 0xffff;
                    offsetHigh = (offset>>16) & 0xffff;
                    address = getDataLoc(fileOp, IOData.SEEK_OFFSET_LOW, origin);
                    pr.doSetRamWord(address, offsetLow);
                    address = getDataLoc(fileOp, IOData.SEEK_OFFSET_HIGH, origin);
                    pr.doSetRamWord(address, offsetHigh);
                }
                catch (IOException ex) {
                    handleError(ex.getMessage());
                }
                break;
            }
            case UNLINK: {
                address = getDataLoc(fileOp, IOData.SOURCE_FILENAME, origin);
                long nameIndex = pr.doGetRamWord(address);
                String pathName = readPathName(nameIndex);
                File pathFile = new File(pathName);
                int returnCode = -1;
                // The result is 0 only when the file existed and delete succeeded; otherwise it is
                // -1, written at origin+4.
                if (pathFile.exists())
                    returnCode = pathFile.delete()?0:-1;
                address = getDataLoc(fileOp, IOData.UNLINK_RESULT, origin);
                pr.doSetRamWord(address, returnCode);
                break;
            }
            case RENAME: {
                address = getDataLoc(fileOp, IOData.SOURCE_FILENAME, origin);
                long nameIndex = pr.doGetRamWord(address);
                String oldName = readPathName(nameIndex);
                address = getDataLoc(fileOp, IOData.DEST_FILENAME, origin);
                nameIndex = pr.doGetRamWord(address);
                String newName = readPathName(nameIndex);
                File oldFile = new File(oldName);
                File newFile = new File(newName);
                int returnCode = -1;
                // The rename is attempted only when the source exists and the destination does
                // not; the result is 0 on success, otherwise -1, stored at origin+6.
                if (oldFile.exists() && !newFile.exists())
                    returnCode = oldFile.renameTo(newFile)?0:-1;
                address = getDataLoc(fileOp, IOData.RENAME_RESULT, origin);
                pr.doSetRamWord(address, returnCode);
                break;
            }
            default:
                break;
        }
    }
 }
