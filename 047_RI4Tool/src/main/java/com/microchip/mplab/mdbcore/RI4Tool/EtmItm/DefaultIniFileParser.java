/*
 * Turns text lines into MemWordOperation entries. Each line is lowercased and stripped of spaces,
 * and comment and empty lines are skipped. Lines that start with write, readmwrite or poll are
 * split into fields and built by createWordWriteFromStrings. Any other line, a wrong field count
 * or a bad number ends parsing with an EtmException.
 */
package com.microchip.mplab.mdbcore.RI4Tool.EtmItm;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Default parser for emulation memory writes for ARM devies.
 */
public class DefaultIniFileParser implements EtmIniFileParser{
    public static final String writeOp = "write";
    public static final String readModWriteOp = "readmwrite";
    public static final String pollOp = "poll";
    /**
     * Span of each operation: the end address is address + addrInc - 1, so an increment of 4 at
     * 0xe0001000 ends at 0xe0001003.
     */
    private final int addrInc;
    private final int bPerWord;


    public DefaultIniFileParser(int addressIncrement, int bytesPerWord){
        addrInc = addressIncrement;
        this.bPerWord = bytesPerWord;
    }

    @Override
    public List<MemWordOperation> parseIniFile(BufferedReader iniData) throws EtmException {
        try {
            List<MemWordOperation> writes = new ArrayList<>();
            String line;
            while((line = iniData.readLine())!= null){
                line = line.toLowerCase();  // ensures that cases match
                // Only space characters are removed, so a line holding just a tab is not empty and
                // reaches the error branch.
                line = line.replaceAll(" ","");  // remove white space
                if(line.startsWith(writeOp) || line.startsWith(readModWriteOp) || line.startsWith(pollOp)) {
                    String[]lines = line.split(";"); // remove comments starting with ;
                    lines = lines[0].split("#");  // remove comments starting with #
                    line = lines[0];

                    // For example, "Write, 0xE0001000, 0x1, 0xFFFFFFFF" becomes four fields and
                    // takes the mask branch. The operation name must be its own field;
                    // "write0x10,..." yields an unknown name.
                    lines = line.split(","); // split on commas

                    if (lines.length == 3) {
                        writes.add(createWordWriteFromStrings(lines[0], lines[1], lines[2], null, null));
                    } else if (lines.length == 4) {
                        writes.add(createWordWriteFromStrings(lines[0], lines[1], lines[2], lines[3],null));
                    } else if (lines.length == 5) {
                        writes.add(createWordWriteFromStrings(lines[0], lines[1], lines[2], lines[3],lines[4]));
                    }  else {
                        throw new EtmException(line);
                    }
                }else if(line.startsWith(";") || line.startsWith("#") || line.isEmpty()) {//check to see if the line is commented out
                    continue;
                }else{
                    throw new EtmException(line);
                }
            }
            return writes;
        } catch (Exception ex) {
            throw new EtmException(ex.getLocalizedMessage());
        }
    }

    private MemWordOperation createWordWriteFromStrings(String operation, String address, String value, String mask, String pollTimeout) throws EtmException {
        try{
            MemWordOperation op= null;
            // replace strips every "0x"; the text is already lowercase, and values above
            // 0x7fffffffffffffff fail Long.parseLong.
            address = address.replace("0x","");
            value = value.replace("0x","");
            if(mask!=null)
                mask = mask.replace("0x","");
            long addr = Long.parseLong(address, 16);
            long val = Long.parseLong(value, 16);
            long bitMask = 0;
            // Long.MAX_VALUE marks that no timeout field was given; a timeout without the 0x
            // prefix is read as decimal.
            long timeout = Long.MAX_VALUE;
            if(mask!=null)
                bitMask = Long.parseLong(mask, 16);
            if(pollTimeout!=null){
                if(pollTimeout.toLowerCase().startsWith("0x")) {
                    pollTimeout = pollTimeout.replace("0x", "");
                    timeout = Long.parseLong(pollTimeout, 16);
                }else{
                    timeout = Long.parseLong(pollTimeout);
                }
            }

            // For write and readmwrite a fifth field is parsed but not used; a missing mask
            // becomes 0.
            if(operation.equals("write")) {
                op = new MemWordOperation(MemWordOperation.opType.write, addr, addr + addrInc -1, val, bitMask,this.bPerWord);
            }else if(operation.equals("readmwrite")){
                op = new MemWordOperation(MemWordOperation.opType.readmwrite, addr, addr + addrInc -1, val, bitMask,this.bPerWord);
            }else if(operation.equals("poll")){
                op = new MemWordOperation(MemWordOperation.opType.poll, addr, addr + addrInc -1, val, bitMask,this.bPerWord);
                // A timeout of Long.MAX_VALUE leaves the operation's default; with no timeout
                // field, the default is kept.
                if(timeout != Long.MAX_VALUE)
                    op.setPollTimeout(timeout);
            }else{
                throw new Exception();
            }
            return op;
        }catch (Exception ex) {
            // The message lists the operation, the address with 0x removed and the mask, but not
            // the value.
            throw new EtmException(operation + "," + address + "," + mask);
        }
    }
}
